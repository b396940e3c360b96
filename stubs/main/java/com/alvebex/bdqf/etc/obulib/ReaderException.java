// Small replacement for the QianFang OBU SDK class com.alvebex.bdqf.etc.obulib.ReaderException,
// which is not to be had. Only the members the app calls.
package com.alvebex.bdqf.etc.obulib;

public class ReaderException extends Exception {
    private static final long serialVersionUID = 1L;

    public ReaderException(String message) {
        super(message);
    }
}
