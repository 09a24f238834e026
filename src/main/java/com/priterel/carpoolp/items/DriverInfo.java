package com.priterel.carpoolp.items;

/**
 * Driver data; only named as a type by CarPoolDataManager.
 */
public class DriverInfo {
}
