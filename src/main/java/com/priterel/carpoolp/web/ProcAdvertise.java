/*
 * Describes the advertise request with an empty parameter map. Parsing skips ProcBase's flag
 * check, reads idx then fpath, and returns false on any exception; if fpath is missing, idx is
 * already updated.
 */
package com.priterel.carpoolp.web;

import java.util.HashMap;

import org.json.JSONObject;

public class ProcAdvertise extends ProcBase {
	public static final String URL = "/proc/advertise";
	public static final String CMD = "advertise";
	
	public int idx;
	public String fPath;
	
	public ProcAdvertise() {}
	
	public HashMap<String, String> GetParm() {
		HashMap<String, String> htPrm = new HashMap<String, String>();
		return htPrm;
	}

	public boolean Parsing(String celData) {
		boolean tf = false;
		try {
			JSONObject json = new JSONObject(celData);
			
			idx =  json.getInt("idx");
			fPath =  json.getString("fpath");
			
			tf = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tf;
	}
}
