/*
 * Robolectric tests that start idfcupicl with requests built by WrapperClientExample and read the
 * result intent it sets. CLServices.keypad stands for what the user types, and each test fills it
 * before starting the activity. The tests expect each credential extra in a result to be Base64
 * RSA ciphertext under the public half of keys, so decrypt recovers the typed digits with the
 * private half.
 */
package com.vellanix.idfc;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.vellanix.minisdk.NPCICommonLibrary;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.npci.upi.security.services.CLServices;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IdfcupiclTest {

    /**
     * One RSA pair for the whole class; its public key goes into the keys XML of every request.
     */
    private static KeyPair keys;

    /**
     * These empty classes are used by createIntentPrefersTheOtpVariant: one class, and one with
     * the same name plus OTP.
     */
    static class Screen {
    }

    static class ScreenOTP {
    }

    @BeforeClass
    public static void makeKeys() throws Exception {
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    @Before
    public void resetLibrary() {
        // These static fields and the shared keypad map would otherwise carry over from an earlier
        // test, so each test starts with the library uninitialized and the keypad empty.
        NPCICommonLibrary.clServices = null;
        NPCICommonLibrary.clInitialized = false;
        NPCICommonLibrary.challengeGen = null;
        CLServices.keypad.clear();
    }

    private static Intent request(String inputType) throws Exception {
        return WrapperClientExample.request(inputType, keys.getPublic());
    }

    private static idfcupicl start(Intent request) {
        // setup() runs the activity through create, start and resume, so by get() it has had its
        // chance to set a result.
        return Robolectric.buildActivity(idfcupicl.class, request).setup().get();
    }

    private static Intent resultOf(Intent request) {
        // The result intent is null when the activity never called setResult, which several tests
        // assert.
        return shadowOf(start(request)).getResultIntent();
    }

    private static String decrypt(String block) throws Exception {
        // This must match the padding that the stub CLServices encrypts with, or doFinal throws.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        return new String(cipher.doFinal(Base64.getDecoder().decode(block)), UTF_8);
    }

    @Test
    public void capturesTheCredentialsOfEachInputType() throws Exception {
        // MPIN, ATMPIN and NMPIN have 4 digits and OTP has 6, matching the lengths the request
        // gives; CLServices refuses a subtype whose digit count differs from its dLength.
        Map<String, String> typed = Map.of("MPIN", "1234", "OTP", "654321", "ATMPIN", "4321", "NMPIN", "5678");
        // input type -> result extra -> the subtype whose digits it carries
        Map<String, Map<String, String>> expected = Map.of(
                "M", Map.of("PIN", "MPIN"),
                "O", Map.of("OTP", "OTP"),
                "B", Map.of("PIN", "MPIN", "OTP", "OTP"),
                "A", Map.of("PIN", "MPIN", "OTP", "OTP", "ATMPIN", "ATMPIN"),
                "C", Map.of("PIN", "MPIN", "NEWPIN", "NMPIN"));
        CLServices.keypad.putAll(typed);
        // For example, type B expects PIN to decrypt to 1234 and OTP to 654321, and every type
        // expects keyCode NPCI and the request's KEY_INDEX.
        for (Map.Entry<String, Map<String, String>> type : expected.entrySet()) {
            Intent result = resultOf(request(type.getKey()));
            assertEquals(type.getKey(), "NPCI", result.getStringExtra("keyCode"));
            assertEquals(type.getKey(), WrapperClientExample.KEY_INDEX, result.getStringExtra("keyIndex"));
            for (Map.Entry<String, String> block : type.getValue().entrySet()) {
                assertEquals(type.getKey() + " " + block.getKey(), typed.get(block.getValue()),
                        decrypt(result.getStringExtra(block.getKey())));
            }
        }
        // The bank name is expected to be optional: an M request without it still yields the MPIN.
        Intent noBankName = request("M");
        noBankName.removeExtra("payerbankname");
        assertEquals("no bank name", "1234", decrypt(resultOf(noBankName).getStringExtra("PIN")));
    }

    @Test
    public void aTamperedRequestFails() throws Exception {
        CLServices.keypad.put("MPIN", "1234");
        // Changing amount after signing leaves mcm and mcs computed over 150.00, so the test
        // expects Resultcode 1 with empty keyCode and PIN.
        Intent result = resultOf(request("M").putExtra("amount", "999.00"));
        assertEquals(1, result.getIntExtra("Resultcode", 0));
        assertEquals("", result.getStringExtra("keyCode"));
        assertEquals("", result.getStringExtra("PIN"));
    }

    @Test
    public void theLibrarysErrorFails() throws Exception {
        // Five digits where the request asks for 4 make CLServices send INVALID_LENGTH, which is
        // expected to surface as Resultcode 1 with no PIN.
        CLServices.keypad.put("MPIN", "12345");
        Intent result = resultOf(request("M"));
        assertEquals(1, result.getIntExtra("Resultcode", 0));
        assertEquals("", result.getStringExtra("PIN"));
    }

    @Test
    public void resendOtpStartsReSend() throws Exception {
        // An action entry makes the stub answer with code 2 and that action before any key lookup;
        // the test expects idfcupicl to start ReSend.
        CLServices.keypad.put("action", "resendOTP");
        idfcupicl activity = start(request("O"));
        assertEquals(ReSend.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFails() throws Exception {
        CLServices.keypad.put("action", "resendOTP");
        idfcupicl activity = start(request("O"));
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("Resultcode", 0));
    }

    @Test
    public void anEmptyTokenLeavesTheAppUnregistered() throws Exception {
        CLServices.keypad.put("MPIN", "1234");
        Intent noToken = request("M");
        noToken.removeExtra("token");
        // The test tries both an empty and a missing token. For each it expects the failure toast,
        // clInitialized still false, and no result intent.
        for (Intent request : new Intent[] {request("M").putExtra("token", ""), noToken}) {
            idfcupicl activity = start(request);
            assertFalse(NPCICommonLibrary.clInitialized);
            assertEquals("Library Initialization failed, Please retry again", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getResultIntent());
        }
    }

    @Test
    public void noKeysXmlAsksForNoCredentials() throws Exception {
        CLServices.keypad.put("MPIN", "1234");
        Intent noKeys = request("M");
        // Without listkeysxmlstring, the test expects the activity to set no result at all.
        noKeys.removeExtra("listkeysxmlstring");
        assertNull(shadowOf(start(noKeys)).getResultIntent());
    }

    @Test
    public void commonLibraryInitFillsTheChallenge() {
        // Calls CommonLibraryInit directly with app id, mobile and device id, and expects
        // challengeGen to be set afterwards.
        new NPCICommonLibrary().CommonLibraryInit(RuntimeEnvironment.getApplication(), "M", "com.example.shop", "9876543210", "device-0042");
        assertNotNull(NPCICommonLibrary.challengeGen);
    }

    @Test
    public void createIntentPrefersTheOtpVariant() {
        // createIntent is expected to pick the OTP-suffixed class when given Screen, and to keep
        // ReSend as it is.
        assertEquals(ScreenOTP.class.getName(),
                ActivityUtil.createIntent(RuntimeEnvironment.getApplication(), Screen.class).getComponent().getClassName());
        assertEquals(ReSend.class.getName(),
                ActivityUtil.createIntent(RuntimeEnvironment.getApplication(), ReSend.class).getComponent().getClassName());
    }
}
