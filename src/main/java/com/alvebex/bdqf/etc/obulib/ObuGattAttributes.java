/*
 * Maps Bluetooth GATT UUID strings to readable names, with a caller-supplied fallback.
 */
package com.alvebex.bdqf.etc.obulib;

import java.util.HashMap;

public class ObuGattAttributes {
	private static HashMap<String, String> attributes = new HashMap<>();
	public static String OBU_CHARACTERISTIC = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static String OBU_SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
	public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
	/**
	 * Holds the same string as CLIENT_CHARACTERISTIC_CONFIG, so a lookup of either gives the same
	 * name.
	 */
	public static String DESCRIPTOR_INDICATION = "00002902-0000-1000-8000-00805f9b34fb";
	
	static {
		attributes.put(OBU_CHARACTERISTIC, "OBU device");    // 0000ffe1-0000-1000-8000-00805f9b34fb
		attributes.put(OBU_SERVICE, "OBU readwrite Service");	// 0000ffe0-0000-1000-8000-00805f9b34fb
		attributes.put(CLIENT_CHARACTERISTIC_CONFIG, "OBU characteristic change id");
	}

    /**
     * Exact, case-sensitive HashMap match; an uppercase form of a listed UUID returns defaultName.
     */
    public static String lookup(String uuid, String defaultName) {
    	String name = attributes.get(uuid);
    	return name == null ? defaultName : name;
    }
}
