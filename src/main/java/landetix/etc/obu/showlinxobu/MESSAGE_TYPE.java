/*
 * Integer codes for message kinds: 1 to 5 for BLE search, connection and service discovery, 6 to 8
 * for OBU requests, and 100 for log info.
 */
package landetix.etc.obu.showlinxobu;

class MESSAGE_TYPE {
    public final static int MESSAGE_APP_LOGINFO = 100;

    public final static int MESSAGE_BLE_SEARCHED = 1;
    public final static int MESSAGE_BLE_STATECONNECT = 2;
    public final static int MESSAGE_BLE_STATEDISCONNECTED = 3;
    public final static int MESSAGE_BLE_DISCOVEROK = 4;
    public final static int MESSAGE_BLE_DISCOVERFAILD = 5;

    public final static int MESSAGE_OBU_REQAUTH = 6;
    public final static int MESSAGE_OBU_REQINIT = 7;
    public final static int MESSAGE_OBU_RETURNACTSTATE = 8;

}
