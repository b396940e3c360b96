/*
 * Plain data holder for one OBU activation record: identifiers, plate number, image and video
 * URLs, audit status and upload time. Fields are public and mutable. The no-argument constructor
 * leaves them null or zero, and the full constructor sets all ten.
 */
package com.pelrimex.sdk.etc.data.bean;

public class OBUActiveListBean {

    /**
     * 激活流水号
     */
    public String serial_no;

    /**
     * obu编号
     */
    public String obu_id;

    /**
     * 车牌号
     */
    public String plate_no;

    /**
     * 入口图片url
     */
    public String in_img;

    /**
     * 出口图片url
     */
    public String out_img;

    /**
     * 视频url
     */
    public String out_video;

    /**
     * 视频缩略图url
     */
    public String out_thumb;

    /**
     * 0不通过  1通过  2待审核
     */
    public String status;

    /**
     * 描述
     */
    public String audit_desc;

    /**
     * 上传时间
     */
    public long put_date;

    public OBUActiveListBean() {
    }

    /**
     * Arguments map one-to-one onto the same-named fields, so callers must pass them in field
     * declaration order.
     */
    public OBUActiveListBean(String serial_no, String obu_id, String plate_no, String in_img, String out_img, String out_video, String out_thumb, String status, String audit_desc, long put_date) {
        this.serial_no = serial_no;
        this.obu_id = obu_id;
        this.plate_no = plate_no;
        this.in_img = in_img;
        this.out_img = out_img;
        this.out_video = out_video;
        this.out_thumb = out_thumb;
        this.status = status;
        this.audit_desc = audit_desc;
        this.put_date = put_date;
    }
}
