package com.vellanix.idfc;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.npci.upi.security.services.CLServices;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The calling app's part: it signs a payment request, starts idfcupicl with it and prints what comes back.
 * Run it with: mvn -q test -Dtest=WrapperClientExample
 */
@RunWith(RobolectricTestRunner.class)
public class WrapperClientExample {

    // The KEK that the calling app shares with this library, and the DEK that it makes for its requests
    public static final String KEK = "Wr4pperClientKEK-24chars";
    /**
     * Both keys are 24 ASCII characters, so they give 24-byte DESede keys. The KEK's first 8 bytes
     * are also the MCS IV.
     */
    public static final String DEK = "Wr4pperClientDEK-24chars";
    /**
     * Sent as the ki attribute of the key. Results echo it back as keyIndex.
     */
    public static final String KEY_INDEX = "20261212";
    public static final String TXN_ID = "TXN20261212001", PAYER = "payer@bank", PAYEE = "shop@psp", AMOUNT = "150.00";

    /** The extras of a signed request to pay AMOUNT, with a keys XML that holds the given public key. */
    public static Intent request(String inputType, PublicKey publicKey) throws Exception {
        // A fresh random token for each request.
        byte[] token = new byte[32];
        new SecureRandom().nextBytes(token);
        // The code NPCI is the key code looked up in this XML. keyValue holds the X.509 encoding
        // in Base64, which the keypad stub parses.
        String keysXml = "<keys><key code=\"NPCI\" ki=\"" + KEY_INDEX + "\"><keyValue>"
                + Base64.getEncoder().encodeToString(publicKey.getEncoded()) + "</keyValue></key></keys>";
        // mcm is keyed by TXN_ID over payer#payee#amount, and mcs covers payee#payer#txnid#amount.
        // The two orders differ, so the checker must rebuild each one exactly. "key" carries the
        // KEK, and dekkey is the DEK encrypted under it.
        return new Intent()
                .putExtra("appid", "com.example.shop")
                .putExtra("deviceid", "device-0042")
                .putExtra("mobileno", "9876543210")
                .putExtra("token", Base64.getEncoder().encodeToString(token))
                .putExtra("listkeysxmlstring", keysXml)
                .putExtra("input_type_mpin_otp", inputType)
                .putExtra("pinlength", "4")
                .putExtra("otplength", "6")
                .putExtra("atmpinlength", "4")
                .putExtra("pay_txnid", TXN_ID)
                .putExtra("payerviraddr", PAYER)
                .putExtra("payeeviraddr", PAYEE)
                .putExtra("amount", AMOUNT)
                .putExtra("fromacc", "123456789")
                .putExtra("payerbankname", "Example Bank")
                .putExtra("npci_bank_color_code", "#1A237E")
                .putExtra("remarks", "Order 17")
                .putExtra("mcm", hmac(TXN_ID, PAYER + "#" + PAYEE + "#" + AMOUNT))
                .putExtra("key", KEK)
                .putExtra("dekkey", tripleDes("DESede/ECB/PKCS5Padding", KEK, null, DEK))
                .putExtra("mcs", mcs(PAYEE + "#" + PAYER + "#" + TXN_ID + "#" + AMOUNT));
    }

    /** The MCS of the given values: encrypted under the DEK, its IV the first 8 bytes of the KEK. */
    public static String mcs(String values) throws Exception {
        // Taking bytes 0 to 8 of the KEK matches Arrays.copyOf(kek, 8) in decryptText.
        return tripleDes("DESede/CBC/PKCS5Padding", DEK, new IvParameterSpec(KEK.getBytes(UTF_8), 0, 8), values);
    }

    private static String hmac(String key, String message) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(UTF_8), "HmacSHA256"));
        // The unsigned BigInteger padded to 64 digits keeps leading zero nibbles. Without the
        // padding, a MAC starting 0x0a would lose a character and differ from byteArrayToHex.
        return String.format("%064x", new BigInteger(1, mac.doFinal(message.getBytes(UTF_8))));
    }

    /**
     * iv is null for ECB, which takes no parameters.
     */
    private static String tripleDes(String transformation, String key, IvParameterSpec iv, String text) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "DESede"), iv);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(UTF_8)));
    }

    @Test
    public void payWithMpin() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // Four digits, matching the request's pinlength of 4.
        CLServices.keypad.put("MPIN", "1234"); // what the user types on the library's keypad
        idfcupicl activity = Robolectric.buildActivity(idfcupicl.class, request("M", keys.getPublic())).setup().get();
        Bundle result = shadowOf(activity).getResultIntent().getExtras();
        for (String key : result.keySet()) {
            System.out.println(key + ": " + result.get(key));
        }
    }
}
