package com.priterel.carpoolp.items;

/**
 * A nearby car; only named as a type by CarPoolDataManager.
 */
public class DriverItem {
}
