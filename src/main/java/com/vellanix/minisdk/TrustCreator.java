/*
 * Builds a trust value: the SHA-256 of the message is AES-encrypted under the hex token and
 * Base64-encoded without line breaks.
 */
package com.vellanix.minisdk;

import android.util.Base64;

public class TrustCreator {

    public static String createTrust(String message, String tokenHex) throws Exception {
        CryptLib cryptLib = new CryptLib();
        byte[] trustBytes = cryptLib.encrypt(cryptLib.SHA256(message), cryptLib.hexStringToByteArray(tokenHex));
        return Base64.encodeToString(trustBytes, Base64.NO_WRAP);
    }
}
