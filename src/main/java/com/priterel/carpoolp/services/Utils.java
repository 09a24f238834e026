/*
 * Holds shared constants: coordinate-type names, a five-step weight table and a mutable app state
 * string.
 */
package com.priterel.carpoolp.services;

public class Utils {
	public static final String CoorType_BD09LL = "bd09ll";
	public static final String CoorType_BD09MC = "bd09";
	public static final String CoorType_GCJ02 = "gcj02";
	
	public static float[] EARTH_WEIGHT = {0.1f,0.2f,0.4f,0.6f,0.8f};
	
	public static String APP_STATE = "";
}
