/*
 * Mutable pair of a result code and a text.
 */
package etc.obu.data;

/**
 * 服务调用结果：结果码（0为成功）和说明
 */
public class ServiceStatus {
    /**
     * Starts at -1, so a status that was never filled in never reads as success.
     */
    private int serviceCode = -1;
    private String serviceInfo = "";

    public ServiceStatus() {
        super();
    }

    public int getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(int serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(String serviceInfo) {
        this.serviceInfo = serviceInfo;
    }
}
