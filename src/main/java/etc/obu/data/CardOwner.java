/*
 * Reads cardholder data from a hex response ending in the status "9000". The name and license
 * number come from a byte array through MyUtil.byteToString, while the id, staff id and license
 * type stay as two-character hex substrings. Until parseFromString succeeds every field is an
 * empty string. printData and getString emit the same five values to the log or as CRLF-separated
 * text.
 */
package etc.obu.data;

import com.lannovio.bluetooth.manage.MyUtil;

import etc.obu.util.XDebug;

import java.io.Serializable;

/**
 * 持卡人信息解析类
 *
 */
public class CardOwner implements Serializable {
    private static final long serialVersionUID = 1L;
    private String ownerId = "";
    private String staffId = "";
    private String ownerName = "";// 姓名

    private String ownerLicenseNumber = "";// 证件号码

    private String ownerLicenseType = "";

    public CardOwner() {
        super();
    }

    public void printData() {
        logOut("ownerId = " + ownerId);
        logOut("staffId = " + staffId);
        logOut("ownerName = " + ownerName);
        logOut("ownerLicenseNumber = " + ownerLicenseNumber);
        logOut("ownerLicenseType = " + ownerLicenseType);
    }

    private void logErr(String err) {
        XDebug.log_e("CardRecord", err);
    }

    private void logOut(String out) {
        XDebug.log_i("CardOwner", out);
    }

    public String getString() {
        String ret = "";
        ret += "ownerId = " + ownerId;
        ret += "\r\nstaffId = " + staffId;
        ret += "\r\nownerName = " + ownerName;
        ret += "\r\nownerLicenseNumber = " + ownerLicenseNumber;
        ret += "\r\nownerLicenseType = " + ownerLicenseType;
        return ret;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getStaffId() {
        return staffId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getOwnerLicenseNumber() {
        return ownerLicenseNumber;
    }

    public String getOwnerLicenseType() {
        return ownerLicenseType;
    }


    public void setOwnerId(String thisString) {
        this.ownerId = thisString;
    }

    public void setStaffId(String thisString) {
        this.staffId = thisString;

    }

    public void setOwnerName(String thisString) {
        this.ownerName = thisString;

    }

    public void setOwnerLicenseNumber(String thisString) {
        this.ownerLicenseNumber = thisString;

    }

    public void setOwnerLicenseType(String thisString) {
        this.ownerLicenseType = thisString;

    }


    /**
     * Returns false without changing any field on null input, on fewer than 110 characters (55
     * bytes), or when the "9000" suffix is missing.
     */
    public boolean parseFromString(String response) {
        boolean ret = false;
        if (response != null) {
            int len = response.length();
            if (len < 55 * 2) {
                logErr("response=" + response);
            } else {
                if (!response.substring(len - 4, len).equals("9000")) {
                    logErr("response=" + response);
                } else {
                    // The whole response, status bytes included, becomes a byte array, and byte
                    // offsets 2 and 22 are passed to MyUtil.byteToString with 20 and 32.
                    byte[] responseBytes = MyUtil.hexToBin(response);
                    ownerName = MyUtil.byteToString(responseBytes, 2, 20);
                    ownerLicenseNumber = MyUtil.byteToString(responseBytes, 2 + 20, 32);
                    // Byte 0 is kept as the hex pair at characters 0 to 2, and byte 1 as the pair
                    // at 2 to 4.
                    ownerId = response.substring(0 * 2, 0 + 1 * 2);
                    staffId = response.substring(1 * 2, 1 * 2 + 1 * 2);
                    // Byte 54 maps to characters 108 to 110.
                    ownerLicenseType = response.substring(54 * 2, 54 * 2 + 1 * 2);
                    ret = true;
                }
            }
        }
        return ret;
    }
}
