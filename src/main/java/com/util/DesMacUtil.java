/*
 * Declares Java entry points into the native library "DesMac", which the static block loads once,
 * when the class is first initialised; each method body lives in that library.
 */
package com.util;

public class DesMacUtil {

    static {
        System.loadLibrary("DesMac");
    }

    public native void Hello();

    public native byte[] CalDesMac(byte[] key, byte[] hexDate, byte[] initVector);

    public native byte[] CalDesMacSingle(byte[] key, byte[] hexDate, byte[] initVector);

    public native byte[] De3Des(byte[] key, byte[] hexDate);

    public native byte[] En3Des(byte[] key, byte[] hexDate);

    public native byte[] DeliverKey(byte[] key, byte[] hexDate);

    public native char GetCrc(char crcValue, byte[] hexData);

}
