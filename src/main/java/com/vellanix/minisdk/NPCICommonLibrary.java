/*
 * Wraps the CLServices common library: it binds to the service, fetches a challenge, registers the
 * app with an HMAC built from a base64 token, builds the JSON inputs for a credential-capture
 * request, and turns the returned credential bundle into a CLResponseParams. The service handle,
 * the registration flag, the last challenge and the last payload and CredAllowed strings are
 * static, so every instance shares them. CommonLibraryInit must have bound the service before
 * getChallenge, callGetCredential or appRegistration_CL can reach it. A successful
 * appRegistration_CL sets clInitialized, which stops later init calls from fetching a new
 * challenge. The bundle delivered to the receiver given to callGetCredential is meant for
 * parseResult.
 */
package com.vellanix.minisdk;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.npci.upi.security.services.CLRemoteResultReceiver;
import org.npci.upi.security.services.CLServices;
import org.npci.upi.security.services.ServiceConnectionStatusNotifier;

public class NPCICommonLibrary {

    private static String token = "";
    /**
     * Set when the service connects and cleared on disconnect; while null, CommonLibraryInit takes
     * the binding path.
     */
    public static CLServices clServices;
    /**
     * Holds the result of registerApp; while true, neither init path fetches a new challenge.
     */
    public static boolean clInitialized = false ;
    public static String PSPHandle = "";
    /**
     * List-keys payload from the most recent callGetCredential; when empty, that call returns
     * before contacting the service.
     */
    private static String xmlPayloadString = "";
    /**
     * JSON of the form {"CredAllowed":[...]} built per request; it is reset to empty when building
     * fails, which also aborts the request.
     */
    private static String credAllowedString = "";
    /**
     * Passed as the first argument of every getCredential call.
     */
    private static String keyCode = "NPCI";

    HashMap<String, String> storeHeaderDatas;
    /**
     * Last "initial" challenge from the service; stays null until a challenge has been fetched
     * successfully.
     */
    public static String challengeGen = null;
    HashMap<String, String> TokenDatasHashMap;

    /**
     * Binding is asynchronous: on the first call the challenge is fetched only inside
     * serviceConnected, so challengeGen is not yet set when this method returns. Later calls with
     * a bound service fetch it directly.
     */
    public void CommonLibraryInit(final Context mContext, final String inputType, final String app_id, final String mobile, final String device_id) {
        if(clServices == null) {
            CLServices.initService(mContext, new ServiceConnectionStatusNotifier() {
                @Override
                public void serviceConnected(CLServices services) {
                    clServices = services;
                    try {
                        // Once the app is registered, a reconnect does not replace the existing
                        // challenge.
                        if (!clInitialized) {
                            CommonLibrary_GenerateToken(mContext, inputType, app_id, mobile, device_id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void serviceDisconnected() {
                    // Clearing the handle makes the next CommonLibraryInit bind again instead of
                    // using a dead service.
                    clServices = null;
                }
            });
        } else {
            CommonLibrary_GenerateToken(mContext, inputType, app_id, mobile, device_id);
        }
    }

    /**
     * Only fetches an "initial" challenge for device_id into challengeGen, skipped once
     * registered; any exception is printed and challengeGen keeps its previous value.
     */
    public void CommonLibrary_GenerateToken(final Context mContext, final String inputType, final String app_id, final String mobile, final String device_id){
        try{
            if(!clInitialized) {
                challengeGen = getChallenge(device_id, "initial");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public String getChallenge(String device_id, String type) {
        // The service takes the type first and the device id second, the reverse of this method's
        // parameters.
        return clServices.getChallenge(type, device_id);
    }

    /**
     * Builds the message "app_id|mobile|deviceId", for example "A1|98|D7", hashes it with
     * CryptLib.SHA256 and encrypts the hash using the decoded token bytes as the key. The result
     * is base64 without line wraps; any failure is printed and null is returned.
     */
    public String populateHMAC(String app_id, String mobile, String token, String deviceId) {
        String hmac = null;

        try {
            CryptLib cryptLib = new CryptLib();
            String message = app_id + "|" + mobile + "|" + deviceId;

            byte[] byteArrToken = Base64.decode(token, Base64.NO_WRAP);
            String tokenString = cryptLib.byteArrayToHex(byteArrToken);
            byte[] tokenBytes = cryptLib.hexStringToByteArray(tokenString);
            byte[] hmacBytes = cryptLib.encrypt(cryptLib.SHA256(message), tokenBytes);
            hmac = Base64.encodeToString(hmacBytes, Base64.NO_WRAP);
            return hmac;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hmac;
    }

    /**
     * Assembles the CredAllowed list, UI configuration, salt, trust and pay-info JSON, then asks
     * the service to capture credentials; the result reaches remoteResultReceiver. It returns
     * silently without calling the service when the list-keys payload or the CredAllowed string is
     * empty.
     */
    public void callGetCredential(CLRemoteResultReceiver remoteResultReceiver, Context mContext, CLRequestParams reqParams) {
        try {
            xmlPayloadString = reqParams.getListKeys_Wr_Merch();
            JSONObject object1 = new JSONObject();
            JSONObject object2 = new JSONObject();
            JSONObject object3 = new JSONObject();
            JSONObject credAllowedObject = new JSONObject();
            JSONArray arrayObject = new JSONArray();

            // "M" asks for the MPIN only, "O" for the OTP only, "B" for the OTP then the MPIN, "A"
            // for the OTP, ATM PIN and MPIN, and "C" for the MPIN plus an NMPIN of the same
            // length. Any other type leaves the array empty, yet {"CredAllowed":[]} is not empty,
            // so the request still goes ahead.
            if (reqParams.getClInputType().equals("M")) {
                object1.put("type", "PIN");
                object1.put("subtype", "MPIN");
                object1.put("dType", "NUM");
                object1.put("dLength", reqParams.getClInputLength());
                arrayObject.put(object1);
            } else if (reqParams.getClInputType().equals("O")) {
                object1.put("type", "OTP");
                object1.put("subtype", "OTP");
                object1.put("dType", "NUM");
                // A null or empty OTP length falls back to "6".
                if (reqParams.getOTPLength() == null || reqParams.getOTPLength().equalsIgnoreCase("")) {
                    object1.put("dLength", "6");
                } else {
                    object1.put("dLength", reqParams.getOTPLength());
                }

                arrayObject.put(object1);
            } else if (reqParams.getClInputType().equals("B")  ) {
                object1.put("type", "PIN");
                object1.put("subtype", "MPIN");
                object1.put("dType", "NUM");
                object1.put("dLength", reqParams.getClInputLength());
                object2.put("type", "OTP");
                object2.put("subtype", "OTP");
                object2.put("dType", "NUM");
                if (reqParams.getOTPLength() == null || reqParams.getOTPLength().equalsIgnoreCase("")) {
                    object2.put("dLength", "6");
                } else {
                    object2.put("dLength", reqParams.getOTPLength());
                }
                // Insertion order sets the order of the entries in the CredAllowed array: here the
                // OTP comes before the MPIN.
                arrayObject.put(object2);
                arrayObject.put(object1);
            } else if (reqParams.getClInputType().equals("A")) {
                object1.put("type", "PIN");
                object1.put("subtype", "MPIN");
                object1.put("dType", "NUM");
                object1.put("dLength", reqParams.getClInputLength());
                object2.put("type", "OTP");
                object2.put("subtype", "OTP");
                object2.put("dType", "NUM");
                if (reqParams.getOTPLength() == null || reqParams.getOTPLength().equalsIgnoreCase("")) {
                    object2.put("dLength", "6");
                } else {
                    object2.put("dLength", reqParams.getOTPLength());
                }
                object3.put("type", "PIN");
                object3.put("subtype", "ATMPIN");
                object3.put("dType", "NUM");
                object3.put("dLength", reqParams.getATMPinLength());
                arrayObject.put(object2);
                arrayObject.put(object3);
                arrayObject.put(object1);

            } else if (reqParams.getClInputType().equals("C")) {
                object1.put("type", "PIN");
                object1.put("subtype", "MPIN");
                object1.put("dType", "NUM");
                object1.put("dLength", reqParams.getClInputLength());
                object2.put("type", "PIN");
                object2.put("subtype", "NMPIN");
                object2.put("dType", "NUM");
                object2.put("dLength", reqParams.getClInputLength());
                arrayObject.put(object1);
                arrayObject.put(object2);
            }

            credAllowedObject.put("CredAllowed", arrayObject);
            credAllowedString = credAllowedObject.toString();

        } catch (Exception e) {
            e.printStackTrace();
            // Emptying the string makes the check below abort the request instead of sending a
            // partial list.
            credAllowedString = "";
        }
        if (TextUtils.isEmpty(xmlPayloadString)) {
            return;
        }
        if (credAllowedString.isEmpty()) {
            return;
        }

        JSONObject configuration = new JSONObject();
        try {
            // The background colour is sent only together with a bank name.
            if (reqParams.getPayerBankName_Library() != null) {
                configuration.put("payerBankName", reqParams.getPayerBankName_Library());
                configuration.put("backgroundColor", reqParams.getNPCI_BANK_COLOR_HardCoded());
            }

            // Any non-null value, even "false", switches the feature on as "true".
            if (reqParams.getResendOTPfeature() != null) {
                configuration.put("resendOTPFeature", "true");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Salt parameter
        JSONObject salt = null;
        try {
            salt = new JSONObject();
            salt.put("txnId", reqParams.getTxnID());
            salt.put("txnAmount", reqParams.getTxnAmt());
            salt.put("deviceId", reqParams.getDeviceId());
            salt.put("appId", reqParams.getAppId());
            // The country prefix is prepended, so mobile "9876543210" is sent as "919876543210";
            // the trust string below uses the same form.
            salt.put("mobileNumber", "91"+reqParams.getMobileNo());
            salt.put("payerAddr", reqParams.getPayerAddress());
            salt.put("payeeAddr", reqParams.getPayeeAddress());

            Log.i("MINI_SDK", "salt:" + salt.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //trust
        String trustStr = null;
        try{
            CryptLib cryptLib = new CryptLib();
            StringBuilder trustParamBuilder = new StringBuilder(100);
            // Trust input is amount|txnId|payer|payee|appId|91mobile|deviceId, for example
            // "10.00|T1|a@x|b@y|APP|919876543210|D7". trustStr stays null if any step throws.
            trustParamBuilder.append(reqParams.getTxnAmt())
                    .append("|")
                    .append(reqParams.getTxnID())
                    .append("|")
                    .append(reqParams.getPayerAddress())
                    .append("|")
                    .append(reqParams.getPayeeAddress())
                    .append("|")
                    .append(reqParams.getAppId())
                    .append("|")
                    .append("91"+reqParams.getMobileNo())
                    .append("|")
                    .append(reqParams.getDeviceId());
            // The token is decoded with DEFAULT here but with NO_WRAP in populateHMAC. It is
            // passed on to TrustCreator as a hex string.
            byte[] byteArrToken = Base64.decode(reqParams.getToken(), Base64.DEFAULT);
            String tokenString = cryptLib.byteArrayToHex(byteArrToken);
            trustStr = TrustCreator.createTrust(trustParamBuilder.toString(), tokenString);

        }catch (Exception e){
            e.printStackTrace();
        }

        //PayInfoList
        JSONArray payInfoArray = new JSONArray();
        try{
            // The amount entry is left out only for null or exactly "0.00"; values such as "0" or
            // "0.0" are still sent.
            if (reqParams.getTxnAmt() != null && !reqParams.getTxnAmt().equals("0.00")) {
                JSONObject txnAmount = new JSONObject();
                txnAmount.put("name", "txnAmount");
                txnAmount.put("value", reqParams.getTxnAmt());
                payInfoArray.put(txnAmount);
            }
            if (reqParams.getNote() != null) {
                JSONObject jsonNote = new JSONObject();
                jsonNote.put("name", "note");
                jsonNote.put("value", reqParams.getNote());
                payInfoArray.put(jsonNote);
            }
            // The refId entry is always added and carries the transaction id.
            JSONObject jsonRefId=new JSONObject();
            jsonRefId.put("name", "refId");
            jsonRefId.put("value", reqParams.getTxnID());
            payInfoArray.put(jsonRefId);

            if (reqParams.getAccountNo() != null) {
                JSONObject jsonAccount = new JSONObject();
                jsonAccount.put("name", "account");
                jsonAccount.put("value", reqParams.getAccountNo());
                payInfoArray.put(jsonAccount);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

        // The prompt language is fixed to "en_US".
        clServices.getCredential(keyCode, xmlPayloadString, credAllowedString, configuration.toString(),
                salt.toString(), payInfoArray.toString(),trustStr, "en_US", remoteResultReceiver);
    }



    /**
     * When the bundle carries a non-empty "error", it returns null whatever the error JSON holds,
     * even if it is malformed. Otherwise it maps each credential block, keyed by subtype, onto one
     * CLResponseParams.
     */
    public CLResponseParams parseResult(Bundle data, final Context mContext) {
        String errorMsgStr = data.getString("error");
        if (errorMsgStr != null && !errorMsgStr.isEmpty()) {
            try {
                JSONObject error = new JSONObject(errorMsgStr);
                error.getString("errorCode");
                error.getString("errorText");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        HashMap<String, String> credListHashMap = (HashMap<String, String>) data.getSerializable("credBlocks");
        CLResponseParams responseParams = new CLResponseParams();

        // Code to iterate over the credblocks
        for (String cred : credListHashMap.keySet()) {

            JSONObject credBlock = null;
            try {
                credBlock = new JSONObject(credListHashMap.get(cred));
                responseParams.setClOutputType(cred);
                responseParams.setKeyCode(credBlock.getJSONObject("data").getString("code"));
                responseParams.setKeyIndex(credBlock.getJSONObject("data").getString("ki"));

                // The encrypted value goes to the field matching the subtype after newlines and
                // the \x13 and \x10 control characters are stripped. An unknown subtype sets only
                // the type and key fields.
                if (responseParams.getClOutputType().equals("MPIN")) {
                    responseParams.setEncryptedPIN(credBlock.getJSONObject("data").getString("encryptedBase64String"));
                    responseParams.setEncryptedPIN(responseParams.getEncryptedPIN().replaceAll("\\n", ""));
                    responseParams.setEncryptedPIN(responseParams.getEncryptedPIN().replaceAll("\\x13", ""));
                    responseParams.setEncryptedPIN(responseParams.getEncryptedPIN().replaceAll("\\x10", ""));
                }
                if (responseParams.getClOutputType().equals("ATMPIN")) {
                    responseParams.setEncryptedATMPIN(credBlock.getJSONObject("data").getString("encryptedBase64String"));
                    responseParams.setEncryptedATMPIN(responseParams.getEncryptedATMPIN().replaceAll("\\n", ""));
                    responseParams.setEncryptedATMPIN(responseParams.getEncryptedATMPIN().replaceAll("\\x13", ""));
                    responseParams.setEncryptedATMPIN(responseParams.getEncryptedATMPIN().replaceAll("\\x10", ""));
                }
                if (responseParams.getClOutputType().equals("OTP")) {
                    responseParams.setEncryptedOTP(credBlock.getJSONObject("data").getString("encryptedBase64String"));
                    responseParams.setEncryptedOTP(responseParams.getEncryptedOTP().replaceAll("\\n", ""));
                    responseParams.setEncryptedOTP(responseParams.getEncryptedOTP().replaceAll("\\x13", ""));
                    responseParams.setEncryptedOTP(responseParams.getEncryptedOTP().replaceAll("\\x10", ""));
                }
                if (responseParams.getClOutputType().equals("NMPIN")) {
                    responseParams.setEncryptedNPIN(credBlock.getJSONObject("data").getString("encryptedBase64String"));
                    responseParams.setEncryptedNPIN(responseParams.getEncryptedNPIN().replaceAll("\\n", ""));
                    responseParams.setEncryptedNPIN(responseParams.getEncryptedNPIN().replaceAll("\\x13", ""));
                    responseParams.setEncryptedNPIN(responseParams.getEncryptedNPIN().replaceAll("\\x10", ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return responseParams;
    }

    /**
     * Does nothing for an empty token. When the HMAC cannot be built, clInitialized is left
     * unchanged; otherwise it takes the service's registration result.
     */
    public void appRegistration_CL(Context mContext, String app_id, String mobileno, String device_id, String token) {
        if (!TextUtils.isEmpty(token)) {
            String hmac = populateHMAC(app_id, mobileno, token, device_id);
            if (hmac != null)
                clInitialized = clServices.registerApp(app_id, mobileno, device_id, hmac);
        }
    }

}
