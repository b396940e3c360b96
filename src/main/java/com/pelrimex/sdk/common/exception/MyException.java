/*
 * Checked exception that carries only a message and no cause.
 */
package com.pelrimex.sdk.common.exception;

public class MyException extends Exception {

    public MyException(String message) {
        super(message);
    }

}
