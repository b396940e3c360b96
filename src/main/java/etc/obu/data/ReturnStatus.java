/*
 * Holds a status code and a sub-status code, always set together, and renders them as a message.
 */
package etc.obu.data;

/**
 * 最近一次设备操作的返回状态：status为0表示成功，subStatus为附加的设备状态码
 */
public class ReturnStatus {
    private int status = 0;
    private int subStatus = 0;

    public ReturnStatus() {
        super();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status, int subStatus) {
        this.status = status;
        this.subStatus = subStatus;
    }

    public String getErrString() {
        String ret;
        switch (status) {
            case 0:
                ret = "操作成功";
                break;
            case 0x00010000:
                ret = "操作失败";
                break;
            case 0x00010001:
                ret = "没有找到设备";
                break;
            case 0x00010002:
                ret = "设备未连接";
                break;
            case 0x00010004:
                ret = "参数错误";
                break;
            default:
                // Codes without a message show as eight hex digits, so 0x10003 becomes
                // 错误代码:00010003.
                ret = String.format("错误代码:%08X", status);
                break;
        }
        if (subStatus != 0) {
            // A non-zero sub-status is appended as four hex digits, so 5 adds (0005).
            ret += String.format("(%04X)", subStatus);
        }
        return ret;
    }
}
