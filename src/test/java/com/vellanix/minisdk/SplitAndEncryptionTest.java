/*
 * Tests SplitAndEncryption against requests signed by WrapperClientExample. check passes a
 * request's payee, payer, transaction id, amount, mcm, mcs, key and dekkey to SplitingIntent in
 * that order. A signed request is expected to pass, and any change to a signed value, the MCS or
 * the keys is expected to fail.
 */
package com.vellanix.minisdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.vellanix.idfc.WrapperClientExample;

import java.security.KeyPairGenerator;
import java.security.PublicKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplitAndEncryptionTest {

    /**
     * A fresh key for each test, needed only to build the keys XML, which SplitingIntent is never
     * given.
     */
    private PublicKey publicKey;

    @Before
    public void makeKey() throws Exception {
        publicKey = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic();
    }

    private static boolean check(Intent request) {
        return SplitAndEncryption.SplitingIntent(request.getStringExtra("payeeviraddr"), request.getStringExtra("payerviraddr"),
                request.getStringExtra("pay_txnid"), request.getStringExtra("amount"), request.getStringExtra("mcm"),
                request.getStringExtra("mcs"), request.getStringExtra("key"), request.getStringExtra("dekkey"));
    }

    @Test
    public void acceptsASignedRequest() throws Exception {
        assertTrue(check(WrapperClientExample.request("M", publicKey)));
    }

    @Test
    public void refusesARequestThatDoesNotMatchItsSignature() throws Exception {
        assertFalse("amount changed", check(WrapperClientExample.request("M", publicKey).putExtra("amount", "999.00")));
        // mcm is still keyed by TXN_ID, so an empty transaction id is expected to fail the check.
        assertFalse("no transaction id", check(WrapperClientExample.request("M", publicKey).putExtra("pay_txnid", "")));
        // This is a well-formed MCS for amount 1.00 while mcm and the amount extra still say
        // 150.00, so it decrypts but does not match.
        String otherValues = WrapperClientExample.mcs(WrapperClientExample.PAYEE + "#" + WrapperClientExample.PAYER
                + "#" + WrapperClientExample.TXN_ID + "#1.00");
        assertFalse("MCS for other values", check(WrapperClientExample.request("M", publicKey).putExtra("mcs", otherValues)));
        // Both key and dekkey are set to the same literal string, and the test expects the request
        // to be refused.
        assertFalse("fallback DEK", check(WrapperClientExample.request("M", publicKey)
                .putExtra("key", "REPLACE_WITH_DEFAULT_KEY").putExtra("dekkey", "REPLACE_WITH_DEFAULT_KEY")));
    }

    @Test
    public void decryptedChecksTheMcsItIsGiven() throws Exception {
        Intent request = WrapperClientExample.request("M", publicKey);
        String values = WrapperClientExample.PAYEE + "#" + WrapperClientExample.PAYER + "#" + WrapperClientExample.TXN_ID + "#1.00";
        // decrypted gets amount 1.00 and an MCS made for 1.00, with no mcm. It is expected to
        // return true, because it checks the MCS against the values passed rather than against the
        // request's 150.00.
        assertTrue(SplitAndEncryption.decrypted(WrapperClientExample.PAYEE, WrapperClientExample.PAYER, WrapperClientExample.TXN_ID,
                "1.00", WrapperClientExample.mcs(values), request.getStringExtra("key"), request.getStringExtra("dekkey")));
    }
}
