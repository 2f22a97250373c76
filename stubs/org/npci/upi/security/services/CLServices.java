// Stand-in for the UPI common library (org.npci.upi.security.services), which no registry serves.
// It runs in-process instead of binding a service, and its keypad is the map `keypad`, which only
// the example and the tests fill: what the user typed, subtype to digits; an "action" entry means
// that the user pressed resend OTP.
package org.npci.upi.security.services;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CLServices {

    public static final Map<String, String> keypad = new HashMap<>();

    private final SecureRandom random = new SecureRandom();

    public static void initService(Context context, ServiceConnectionStatusNotifier notifier) {
        notifier.serviceConnected(new CLServices());
    }

    public String getChallenge(String type, String deviceId) {
        byte[] challenge = new byte[32];
        random.nextBytes(challenge);
        return Base64.encodeToString(challenge, Base64.NO_WRAP);
    }

    /**
     * This stub only checks that the four strings are non-empty and never verifies the HMAC,
     * whereas the real common library validates the HMAC it is given before registering the app.
     */
    public boolean registerApp(String appId, String mobile, String deviceId, String hmac) {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(mobile)
                && !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(hmac);
    }

    public void getCredential(String keyCode, String keysXml, String credAllowed, String configuration, String salt,
                              String payInfo, String trust, String languagePref, CLRemoteResultReceiver receiver) {
        Bundle result = new Bundle();
        if (keypad.containsKey("action")) {
            result.putString("action", keypad.get("action"));
            receiver.send(2, result);
            return;
        }
        try {
            Element key = findKey(keysXml, keyCode);
            if (key == null) {
                receiver.send(1, error("KEY_NOT_FOUND", "No public key for code " + keyCode));
                return;
            }
            byte[] keyValue = Base64.decode(key.getElementsByTagName("keyValue").item(0).getTextContent().trim(), Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyValue));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            JSONArray allowed = new JSONObject(credAllowed).getJSONArray("CredAllowed");
            HashMap<String, String> credBlocks = new HashMap<>();
            for (int i = 0; i < allowed.length(); i++) {
                JSONObject cred = allowed.getJSONObject(i);
                String subtype = cred.getString("subtype");
                String digits = keypad.get(subtype);
                if (digits == null || digits.length() != cred.optInt("dLength", -1)) {
                    receiver.send(1, error("INVALID_LENGTH", subtype + " must have " + cred.optString("dLength") + " digits"));
                    return;
                }
                JSONObject data = new JSONObject()
                        .put("code", keyCode)
                        .put("ki", key.getAttribute("ki"))
                        .put("encryptedBase64String", Base64.encodeToString(cipher.doFinal(digits.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));
                credBlocks.put(subtype, new JSONObject()
                        .put("type", cred.getString("type"))
                        .put("subType", subtype)
                        .put("data", data).toString());
            }
            result.putSerializable("credBlocks", credBlocks);
        } catch (Exception e) {
            result = error("ENCRYPTION_FAILED", String.valueOf(e.getMessage()));
        }
        receiver.send(1, result);
    }

    // The <key code="..." ki="..."> of the keys XML that holds a <keyValue>, or null
    private static Element findKey(String keysXml, String keyCode) throws Exception {
        NodeList keys = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(keysXml))).getElementsByTagName("key");
        for (int i = 0; i < keys.getLength(); i++) {
            Element key = (Element) keys.item(i);
            if (keyCode.equals(key.getAttribute("code")) && key.getElementsByTagName("keyValue").getLength() > 0) {
                return key;
            }
        }
        return null;
    }

    // A result whose "error" is JSON with errorCode and errorText
    private static Bundle error(String errorCode, String errorText) {
        JSONObject error = new JSONObject();
        try {
            error.put("errorCode", errorCode).put("errorText", errorText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Bundle result = new Bundle();
        result.putString("error", error.toString());
        return result;
    }
}
