/*
 * Checks NewDES.PBOC_3DES_MAC against a BouncyCastle reference MAC made with the same 16-byte key,
 * comparing the first four MAC bytes as uppercase hex.
 */
package com.pelrimex.sdk.common.utils;

import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.macs.ISO9797Alg3Mac;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NewDESTest {

    private static final String KEY = "0123456789ABCDEFFEDCBA9876543210";

    /** The same MAC by BouncyCastle's ISO 9797-1 algorithm 3 with the 80 00.. padding. */
    private static String reference(String data) {
        ISO9797Alg3Mac mac = new ISO9797Alg3Mac(new DESEngine(), new ISO7816d4Padding());
        // The 16-byte key is split into the two DES keys that algorithm 3 uses.
        mac.init(new KeyParameter(Hex.decode(KEY)));
        byte[] bytes = Hex.decode(data);
        mac.update(bytes, 0, bytes.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        // Only the first four bytes, eight hex characters, are compared.
        return Hex.toHexString(out, 0, 4).toUpperCase();
    }

    @Test
    public void macsAsPbocDoesForShortWholeAndLongData() throws Exception {
        // Covers 5, 8 and 17 bytes: less than one block, exactly one block (which still gets a
        // full padding block), and more than two blocks.
        for (String data : new String[]{"1122334455", "1122334455667788", "112233445566778899AABBCCDDEEFF0011"}) {
            assertEquals(reference(data), NewDES.PBOC_3DES_MAC(data, KEY));
        }
    }
}
