package com.pelrimex.sdk.etc.data.bean;

/**
 "obu_id": "0987654321",                        // obu号
 "serial_no": "20191001VVBB",                   // 激活流水号
 "APDU": "80780000",                            // 激活指令
 "random": "123456"                             // esam 随机数
 */
public class OBUBean {


    /**
     * Field names match the keys in the sample above; obu_type is not in that sample.
     */
    public String obu_id;

    public String obu_type;

    public String APDU;

    public String random;

    public String serial_no;
}
