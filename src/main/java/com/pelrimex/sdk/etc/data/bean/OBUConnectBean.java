/*
 * Public mutable holder for an OBU connection record: serial number, device name, id and serial,
 * key, plate details, flash counts and status, all as strings.
 */
package com.pelrimex.sdk.etc.data.bean;

public class OBUConnectBean {

    public String serial_no;

    public String devName;

    public String devId;

    public String devSn;

    public String obu_key;

    public String plate_no;

    public String plate_colo;

    public String car_model;

    public String in_flash_count;

    public String out_flash_count;

    public String status;

}
