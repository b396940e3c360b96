package com.pelrimex.sdk.etc.device;

/**
 * 设备信息类
 */
public class DeviceInfoBean {

    //设备类型
    public String devType;

    //设备Id
    public String devId;

    //设备sn
    public String devSn;

    //蓝牙名称
    public String devName;

    // 防拆位状态
    public int plungerStatus;

    // 设备状态
    public int devStatus;


}
