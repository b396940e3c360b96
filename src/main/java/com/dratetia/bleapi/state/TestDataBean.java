/*
 * Plain holder for three strings: a serial number, secret data and a date. Each starts as an empty
 * string, and the setters store any value given, null included.
 */
package com.dratetia.bleapi.state;

public class TestDataBean {
    private String serialNum = "";
    private String secretData = "";
    private String date = "";

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public String getSecretData() {
        return secretData;
    }

    public void setSecretData(String secretData) {
        this.secretData = secretData;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
