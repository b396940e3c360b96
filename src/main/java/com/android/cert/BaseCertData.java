/*
 * Holds fixed certificate field values and joins them in one set order for file 15.
 */
package com.android.cert;

public class BaseCertData {
	/**
	 * 主体标识
	 */
	private String Provider = "B9E3B6AB44010001";
	/**
	 * 证书类型 1字节
	 */
	private String Type = "1A";
	/**
	 * 证书版本号 1字节
	 */
	private String Version = "01";
	/**
	 * 证书ID
	 */
	private String ID = "44014401164910000001";
	/**
	 * 签发时间：20160106
	 */
	private String SignedDate = "20160106";

	public void BaseCertData(){
	}


	public String getProvider() {
		return Provider;
	}

	public String getType() {
		return Type;
	}

	public String getVersion() {
		return Version;
	}

	public String getID() {
		return ID;
	}

	public String getSignedDate() {
		return SignedDate;
	}
	
	/**
	 * 文件15内容：Provider + Type + Version + ID + SignedDate
	 */
	public String build15File(){
		// Field lengths are 16, 2, 2, 20 and 8 characters, so the result is 48 characters long.
		return Provider + Type + Version + ID + SignedDate;
	}
}
