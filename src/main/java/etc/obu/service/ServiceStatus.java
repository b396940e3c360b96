/*
 * Adds an error message and a key-value map of read data to the base code and text.
 */
package etc.obu.service;

import java.util.Map;

/**
 * Result of an OBUManager call: the code and text of etc.obu.data.ServiceStatus, plus an error
 * message and the data read (for example obuid, obusn and newactstate, or rvapdu and sw).
 */
public class ServiceStatus extends etc.obu.data.ServiceStatus {
    private String message = "";
    /**
     * null until setMapData is called, while the message starts empty.
     */
    private Map<String, String> mapData;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, String> getMapData() {
        return mapData;
    }

    public void setMapData(Map<String, String> mapData) {
        this.mapData = mapData;
    }
}
