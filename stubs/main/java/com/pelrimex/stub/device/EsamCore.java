/*
 * Stand-in for the ESAM (the secure chip) inside an OBU, shared by every stand-in OBU vendor
 * device: answers SELECT MF, GET CHALLENGE and the activation write built by the server
 * (obu/activate/exec), checks internal authentication with the OBU's key, and keeps the
 * activation state and the plunger (tamper) state the vendor stand-ins report.
 */
package com.pelrimex.stub.device;

import com.pelrimex.sdk.common.utils.NewDES;

import java.security.SecureRandom;
import java.util.Locale;

public class EsamCore {

    public static final String SW_OK = "9000";
    public static final String SW_MAC_WRONG = "6988";
    public static final String SW_UNKNOWN = "6D00";

    private static final String SELECT_MF = "00A40000023F00";
    private static final String GET_CHALLENGE = "0084000008";
    private static final String ACTIVATION_HEADER = "04D6811B05";

    private final String mKey;
    private final SecureRandom mRandom = new SecureRandom();
    private String mChallenge;
    private boolean mActivated;
    private boolean mTamperUp;

    /**
     * @param keyHex the OBU's key, 16 bytes in hex (the server's obu_key)
     */
    public EsamCore(String keyHex) {
        mKey = keyHex;
    }

    /**
     * @param hexCommand a command APDU in hex
     * @return response data + SW in upper-case hex
     */
    public synchronized String apdu(String hexCommand) {
        String command = hexCommand.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
        if (SELECT_MF.equals(command)) {
            return "6F00" + SW_OK;
        }
        if (GET_CHALLENGE.equals(command)) {
            byte[] challenge = new byte[8];
            mRandom.nextBytes(challenge);
            mChallenge = toHex(challenge);
            return mChallenge + SW_OK;
        }
        if (command.startsWith(ACTIVATION_HEADER) && command.length() == 20) {
            String challenge = mChallenge;
            // a challenge serves one write only
            mChallenge = null;
            String signed = command.substring(0, 12);
            String mac = command.substring(12);
            if (challenge != null && mac.equals(mac(challenge + signed))) {
                mActivated = true;
                return SW_OK;
            }
            return SW_MAC_WRONG;
        }
        return SW_UNKNOWN;
    }

    /**
     * Internal authentication: true when mac is the PBOC MAC of rnd under the OBU's key.
     */
    public boolean internalAuth(String rndHex, String macHex) {
        String mac = mac(rndHex);
        return mac != null && mac.equalsIgnoreCase(macHex);
    }

    public synchronized boolean isActivated() {
        return mActivated;
    }

    /**
     * True when the plunger is up: the OBU is not (or no longer) pressed against the windscreen.
     */
    public synchronized boolean isTamperUp() {
        return mTamperUp;
    }

    public synchronized void setTamperUp(boolean tamperUp) {
        mTamperUp = tamperUp;
    }

    private String mac(String hexData) {
        try {
            return NewDES.PBOC_3DES_MAC(hexData, mKey);
        } catch (Exception e) {
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }
}
