/*
 * Contract for response objects, each reporting its response type byte.
 */
package com.dratetia.blesdk.cmd;

public interface ICmdResponse {
	/**
	 * GetType
	 */
	byte GetType();
}
