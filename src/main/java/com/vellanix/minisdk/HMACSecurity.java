package com.vellanix.minisdk;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMACSecurity {

    // HmacSHA256 of the message, in lowercase hex; empty when it can't be computed (an empty key)
    public String HMACSecurityFunc(String key, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // A new Mac on each call means no state is shared between callers.
            return new CryptLib().byteArrayToHex(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is swallowed, so callers must treat "" as a failure.
            return "";
        }
    }
}
