/*
 * Stand-in for the SMS gateway the app's backend sends verification codes through. It sends
 * nothing: it prints "SMS to <mobile>: <code>" and keeps the last code per mobile so a run or a
 * test can read it.
 */
package com.pelrimex.stub.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A later send to the same mobile replaces the kept code.
 */
public class SmsGateway {

    private final Map<String, String> mLastCodes = new ConcurrentHashMap<>();

    public void send(String mobile, String code) {
        mLastCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
    }

    /**
     * The last code sent to this mobile, or null when none was sent.
     */
    public String lastCode(String mobile) {
        return mLastCodes.get(mobile);
    }
}
