package com.vellanix.minisdk;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TripleDesImplementation {

    // The DEK comes encrypted under the KEK (DESede/ECB)
    public String decryptedDEKKey(String encryptedDek, String kek) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(kek.getBytes(StandardCharsets.UTF_8), "DESede"));
        // The DEK comes back as a String and is re-encoded as UTF-8 in decryptText. This only
        // works if its plain bytes are valid UTF-8.
        return new String(cipher.doFinal(Base64.decode(encryptedDek, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    // The text comes encrypted under the plain DEK (DESede/CBC), its IV the first 8 bytes of the KEK
    public String decryptText(String text, String dek, String kek) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        // A KEK shorter than 8 bytes is padded with zero bytes to make the IV.
        byte[] iv = Arrays.copyOf(kek.getBytes(StandardCharsets.UTF_8), 8);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(dek.getBytes(StandardCharsets.UTF_8), "DESede"), new IvParameterSpec(iv));
        // Base64.DEFAULT also accepts input that contains line breaks.
        return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
