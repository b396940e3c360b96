// Small replacement for the Lannovio OBU SDK class com.lannovio.bluetooth.manage.ProtoBufProtocol,
// which is not to be had. Only the members the app calls. The stand-in OBUs (see ServiceControl)
// speak no protobuf link.
package com.lannovio.bluetooth.manage;

public class ProtoBufProtocol {

    /**
     * Whether the protobuf link (used in areas 2 and 4) is up and can carry data.
     */
    public static boolean canSendData() {
        return false;
    }
}
