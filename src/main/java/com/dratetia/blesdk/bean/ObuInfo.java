package com.dratetia.blesdk.bean;

/**
 * Obu信息
 */
public class ObuInfo {
	/**
	 * Each field stores whatever the setter is given, including null, with no checks or
	 * conversion.
	 */
	private String ver;
    //电池电量
    private String batlev;
    //obuid
    private String obuId;
    //obusn
    private String obuSn;
    private String obuNumb;
    //obu 状态
    private String newActState;

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
    /**
     * @return the batlev
     */
    public String getBatlev() {
        return batlev;
    }

    /**
     * @param batlev the batlev to set
     */
    public void setBatlev(String batlev) {
        this.batlev = batlev;
    }

    /**
     * @return the obuId
     */
    public String getObuId() {
        return obuId;
    }

    /**
     * @param obuId the obuId to set
     */
    public void setObuId(String obuId) {
        this.obuId = obuId;
    }

    /**
     * @return the obuSn
     */
    public String getObuSn() {
        return obuSn;
    }

    /**
     * @param obuSn the obuSn to set
     */
    public void setObuSn(String obuSn) {
        this.obuSn = obuSn;
    }

    /**
     * @return the obuNumb
     */
    public String getObuNumb() {
        return obuNumb;
    }

    /**
     * @param obuNumb the obuNumb to set
     */
    public void setObuNumb(String obuNumb) {
        this.obuNumb = obuNumb;
    }

    /**
     * The OBU state is kept as text. Nothing here maps it to a numeric code.
     */
    public String getNewActState() {
        return newActState;
    }

    public void setNewActState(String newActState) {
        this.newActState = newActState;
    }
}
