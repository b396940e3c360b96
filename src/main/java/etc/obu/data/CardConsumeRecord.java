/*
 * Holds one consumption record decoded from a hex response string, keeping each field as the raw
 * hex text of its byte range. parseFromString checks the length and the trailing status "9000",
 * then slices fixed byte offsets into the fields. getString writes them one per CRLF-separated
 * line for logging. Fields start as empty strings, so an instance that was never parsed returns ""
 * everywhere.
 */
package etc.obu.data;

import etc.obu.util.XDebug;

import java.io.Serializable;

/**
 * 消费记录解析类
 *
 */
public class CardConsumeRecord implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Each field is a substring of the hex response, so one card byte takes two characters here.
     */
    private String applicationId = "";// 应用标识

    private String recordLength = "";// 消费记录长度

    private String applicationLockFlag = "";// 应用锁定标识

    private String tollRoadNetworkId = "";// 收费公路联网中心ID

    private String tollStationId = "";// 收费站ID

    private String tollLaneId = "";// 车道ID

    private String timeUnix = "";// 交易时间

    private String vehicleModel = "";// 车辆型号

    private String passStatus = "";// 通过状态

    private String reserve1 = "";// 保留

    private String staffNo = "";// 工号

    private String mtcSequenceNo = "";// MTC流水号

    private String vehicleNumber = "";// 车牌号码

    private String reserve2 = "";// 保留

    public CardConsumeRecord() {
        super();
    }

    public String getString() {
        String ret = "";
        ret += "applicationId      =" + applicationId;
        ret += "\r\nrecordLength       =" + recordLength;
        ret += "\r\napplicationLockFlag=" + applicationLockFlag;
        ret += "\r\ntollRoadNetworkId  =" + tollRoadNetworkId;
        ret += "\r\ntollStationId      =" + tollStationId;
        ret += "\r\ntollLaneId         =" + tollLaneId;
        ret += "\r\ntimeUnix           =" + timeUnix;
        ret += "\r\nvehicleModel       =" + vehicleModel;
        ret += "\r\npassStatus         =" + passStatus;
        ret += "\r\nreserve1           =" + reserve1;
        ret += "\r\nstaffNo            =" + staffNo;
        ret += "\r\nmtcSequenceNo      =" + mtcSequenceNo;
        ret += "\r\nvehicleNumber      =" + vehicleNumber;
        ret += "\r\nreserve2           =" + reserve2;
        return ret;
    }

    /**
     * Returns false and leaves every field unchanged on null input, on fewer than 80 characters,
     * or when the response does not end in "9000"; only a full pass sets the fields and returns
     * true.
     */
    public boolean parseFromString(String response) {
        boolean ret = false;
        if (response != null) {
            int len = response.length();
            // 40 * 2 turns a 40-byte minimum into hex characters: 80.
            if (len < 40 * 2) {
                logErr("response=" + response);
            } else {
                // The last four hex characters, two bytes, must equal "9000"; anything else is
                // logged and rejected.
                if (!response.substring(len - 4, len).equals("9000")) {
                    logErr("response=" + response);
                } else {
                    // Each range is (offset * 2, offset * 2 + size * 2), with offset and size in
                    // bytes; for example, tollStationId at byte 5 with size 2 takes characters 10
                    // to 14. The ranges run back to back from byte 0 through byte 43.
                    applicationId = response.substring(0, 0 + 1 * 2);
                    recordLength = response.substring(1 * 2, 1 * 2 + 1 * 2);
                    applicationLockFlag = response.substring(2 * 2, 2 * 2 + 1 * 2);
                    tollRoadNetworkId = response.substring(3 * 2, 3 * 2 + 2 * 2);
                    tollStationId = response.substring(5 * 2, 5 * 2 + 2 * 2);
                    tollLaneId = response.substring(7 * 2, 7 * 2 + 1 * 2);
                    // Four bytes, eight hex characters, copied as text without conversion to a
                    // number.
                    timeUnix = response.substring(8 * 2, 8 * 2 + 4 * 2);
                    vehicleModel = response.substring(12 * 2, 12 * 2 + 1 * 2);
                    passStatus = response.substring(13 * 2, 13 * 2 + 1 * 2);
                    reserve1 = response.substring(14 * 2, 14 * 2 + 9 * 2);
                    staffNo = response.substring(23 * 2, 23 * 2 + 3 * 2);
                    mtcSequenceNo = response.substring(26 * 2, 26 * 2 + 1 * 2);
                    // Twelve bytes from byte 27 map to characters 54 to 78 and are kept as hex,
                    // not decoded to plate text.
                    vehicleNumber = response.substring(27 * 2, 27 * 2 + 12 * 2);
                    reserve2 = response.substring(39 * 2, 39 * 2 + 4 * 2);
                    ret = true;
                }
            }
        }
        return ret;
    }

    private void logErr(String err) {
        // Errors are logged under the tag "CardRecord".
        XDebug.log_e("CardRecord", err);
    }

    private void logOut(String out) {
        XDebug.log_i("CardRecord", out);
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getRecordLength() {
        return recordLength;
    }

    public String getApplicationLockFlag() {
        return applicationLockFlag;
    }

    public String getTollRoadNetworkId() {
        return tollRoadNetworkId;
    }

    public String getTollStationId() {
        return tollStationId;
    }

    public String getTollLaneId() {
        return tollLaneId;
    }

    public String getTimeUnix() {
        return timeUnix;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public String getPassStatus() {
        return passStatus;
    }

    public String getReserve1() {
        return reserve1;
    }

    public String getStaffNo() {
        return staffNo;
    }

    public String getMtcSequenceNo() {
        return mtcSequenceNo;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public String getReserve2() {
        return reserve2;
    }

    public void setApplicationId(String thisString) {
        this.applicationId = thisString;
    }

    public void setRecordLength(String thisString) {
        this.recordLength = thisString;
    }

    public void setApplicationLockFlag(String thisString) {
        this.applicationLockFlag = thisString;

    }

    public void setTollRoadNetworkId(String thisString) {
        this.tollRoadNetworkId = thisString;

    }

    public void setTollStationId(String thisString) {
        this.tollStationId = thisString;
    }

    public void setTollLaneId(String thisString) {
        this.tollLaneId = thisString;
    }

    public void setTimeUnix(String thisString) {
        this.timeUnix = thisString;
    }

    public void setVehicleModel(String thisString) {
        this.vehicleModel = thisString;
    }

    public void setPassStatus(String thisString) {
        this.passStatus = thisString;
    }

    public void setReserve1(String thisString) {
        this.reserve1 = thisString;
    }

    public void setStaffNo(String thisString) {
        this.staffNo = thisString;

    }

    public void setMtcSequenceNo(String thisString) {
        this.mtcSequenceNo = thisString;

    }

    public void setVehicleNumber(String thisString) {
        this.vehicleNumber = thisString;

    }

    public void setReserve2(String thisString) {
        this.reserve2 = thisString;
    }

}
