/*
 * Reads payment and device values from the launching Intent and checks them with
 * SplitAndEncryption. It then asks the NPCI common library to collect the user's credentials and
 * hands the encrypted results back to the caller. Control runs from onCreate to
 * getWrapperSDK_Values, then startNPCI, then callGetCredential. The library's answer arrives in
 * the receiver's onReceiveResult, which uses the input type letter to choose the encrypted values.
 * go_back_to_wrapper_client_page sets them as the activity result and finishes. A failed split
 * step, a library error result and a back press each return result code 1 with all strings empty.
 */
package com.vellanix.idfc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.vellanix.minisdk.CLRequestParams;
import com.vellanix.minisdk.CLResponseParams;
import com.vellanix.minisdk.NPCICommonLibrary;
import com.vellanix.minisdk.SplitAndEncryption;

import java.util.HashMap;

import org.npci.upi.security.services.CLRemoteResultReceiver;
import org.npci.upi.security.services.CLServices;

public class idfcupicl extends Activity {

    /**
     * The activity itself, passed to the library for init, registration, the credential call and
     * parsing.
     */
    Context mContext = this;
    CLServices clservicesObject;
    int resultcode = 100;
    HashMap<String, String> storeBalEnq_TransferDetails, storeHeaderDatas, storeDeviceDetails;
    String selectedAccNoList = "123456789";
    String selectedBankName = "Punjab National Bank";
    private final String keyCode = "NPCI";
    Button btnClick;
    /**
     * One library instance shared by initialisation, registration, the credential request and
     * result parsing.
     */
    NPCICommonLibrary cl = new NPCICommonLibrary();
    CLRequestParams reqParams = new CLRequestParams();
    HashMap<String, String> TokenDatasHashMap;
    /**
     * Filled from Intent extras in getWrapperSDK_Values; an absent extra leaves the field null.
     */
    String PSPHandle, app_id, device_id, mobileno, Amount, payerVirAddr, payeeVirAddr, fromAcc, PayerBankName, PIN_LENGTH, xmlPayloadString, Pay_TxnId, NPCI_Bank_color_code, token, Input_Type_MPIN_OTP, MCM, MCS,Kekey,DekKey=null;
    String  remarks,ATM_PIN_LENGTH,OTP_LENGTH,miniMerchSDKParams;
    SplitAndEncryption splitAndEncryption = new SplitAndEncryption();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idfcupicl);
        getWrapperSDK_Values();
    }

    /**
     * Copies every extra into the fields before any of them is used. The library flow starts only
     * if the split step accepts them.
     */
    private void getWrapperSDK_Values() {
        xmlPayloadString = getIntent().getStringExtra("listkeysxmlstring");
        app_id = getIntent().getStringExtra("appid");
        device_id = getIntent().getStringExtra("deviceid");
        mobileno = getIntent().getStringExtra("mobileno");
        Amount = getIntent().getStringExtra("amount");
        payerVirAddr = getIntent().getStringExtra("payerviraddr");
        payeeVirAddr = getIntent().getStringExtra("payeeviraddr");
        fromAcc = getIntent().getStringExtra("fromacc");
        PayerBankName = getIntent().getStringExtra("payerbankname");
        PIN_LENGTH = getIntent().getStringExtra("pinlength");
        Input_Type_MPIN_OTP = getIntent().getStringExtra("input_type_mpin_otp");
        Pay_TxnId = getIntent().getStringExtra("pay_txnid");
        NPCI_Bank_color_code = getIntent().getStringExtra("npci_bank_color_code");
        token = getIntent().getStringExtra("token");
        MCM = getIntent().getStringExtra("mcm");
        MCS = getIntent().getStringExtra("mcs");
        Kekey = getIntent().getStringExtra("key");
        DekKey = getIntent().getStringExtra("dekkey");
        remarks = getIntent().getStringExtra("remarks");
        ATM_PIN_LENGTH = getIntent().getStringExtra("atmpinlength");
        OTP_LENGTH = getIntent().getStringExtra("otplength");

        // Fall back to default keys when no DEK key was passed in
        if (TextUtils.isEmpty(DekKey)) {
            DekKey = "REPLACE_WITH_DEFAULT_KEY";
            // The KEK key is overwritten together with the DEK key, even when a "key" extra was
            // supplied.
            Kekey="REPLACE_WITH_DEFAULT_KEY";
        }
        // A false result skips the library entirely and returns result code 1 with empty values.
        boolean respondhandsake = splitAndEncryption.SplitingIntent(payeeVirAddr, payerVirAddr, Pay_TxnId, Amount, MCM, MCS, Kekey,DekKey);
        if (respondhandsake)
            startNPCI(app_id, mobileno, device_id, token, Amount, payerVirAddr, payeeVirAddr, fromAcc, PayerBankName, PIN_LENGTH, xmlPayloadString, Input_Type_MPIN_OTP, Pay_TxnId, NPCI_Bank_color_code,remarks,ATM_PIN_LENGTH,OTP_LENGTH );
        else
            go_back_to_wrapper_client_page("", "", "", "", "", "", "", "", 1);

    }


    /**
     * The receiver is built first so it exists before the credential call. reqParams is then
     * filled, and the library is initialised and the app registered. getCredential runs only if
     * the static clInitialized flag is true afterwards. Otherwise a toast is shown and the
     * activity stays open with no result set.
     */
    public void startNPCI(final String app_id, final String mobileno, final String device_id,  final String token, final String SendAmount, String PayerVirAddr, String PayeeVirAddr, String fromAcc, String PayerBankName, String PIN_LENGTH, final String xmlPayloadString, final String inputType_MPIN_OTP, final String Pay_TxnId
    , final String NPCI_Bank_color_code, String remarks, final String ATM_PIN_LENGTH, final String OTP_LENGTH) {
        // Handler() binds to the current thread's Looper; since this runs from onCreate, results
        // are delivered on the main thread.
        final CLRemoteResultReceiver remoteResultReceiver = new CLRemoteResultReceiver(new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                Log.v("upi", "result code" + resultCode);
                Log.v("upi", "result Data" + (resultData == null ? "null" : resultData.keySet()));
                // Code 1 counts as an error only with a null bundle or an "error" key. Code 1 with
                // any other bundle falls through to parsing.
                if (resultCode == 1
                        && (resultData == null || resultData.containsKey("error"))) {
                    go_back_to_wrapper_client_page("", "", "", "", "", "", "", "", resultCode);

                } else if (resultCode == 2
                        && (resultData == null || resultData.containsKey("action"))) {
                    checkFinish();
                } else {

                    // Every other code or bundle is parsed into encrypted values.
                    CLResponseParams resParam = cl.parseResult(resultData, mContext);
                    String KeyCode = resParam.getKeyCode();
                    String KeyIndex = resParam.getKeyIndex();
                    // The letter chooses the returned fields: M gives PIN only, O gives OTP only,
                    // B gives OTP and PIN, A adds the ATM PIN, and C adds the new PIN. Any other
                    // letter sets no result and leaves the activity open.
                    if (inputType_MPIN_OTP.equalsIgnoreCase("M")) {
                        go_back_to_wrapper_client_page(KeyCode, KeyIndex, "", resParam.getEncryptedPIN(), "", "", "", "", resultCode);
                    } else if (inputType_MPIN_OTP.equalsIgnoreCase("O")) {
                        go_back_to_wrapper_client_page(KeyCode, KeyIndex, resParam.getEncryptedOTP(), "", "", "", "", "", resultCode);

                    } else if (inputType_MPIN_OTP.equalsIgnoreCase("B")) {
                        go_back_to_wrapper_client_page(KeyCode, KeyIndex, resParam.getEncryptedOTP(), resParam.getEncryptedPIN(), "", "", "", "", resultCode);

                    } else if (inputType_MPIN_OTP.equalsIgnoreCase("A")) {
                        go_back_to_wrapper_client_page(KeyCode, KeyIndex, resParam.getEncryptedOTP(), resParam.getEncryptedPIN(), resParam.getEncryptedATMPIN(), "", "", "", resultCode);
                    } else if (inputType_MPIN_OTP.equalsIgnoreCase("C")) {
                        // For C, the same key code and index are also sent as NewKeyCode and
                        // NewKeyIndex.
                        go_back_to_wrapper_client_page(KeyCode, KeyIndex, resParam.getEncryptedOTP(), resParam.getEncryptedPIN(), resParam.getEncryptedATMPIN(), resParam.getEncryptedNPIN(), KeyCode, KeyIndex, resultCode);
                    }
                }
            }
        }
        );

        reqParams.setTxnAmt(SendAmount);
        reqParams.setTxnID(Pay_TxnId);
        reqParams.setClInputType(inputType_MPIN_OTP);
        reqParams.setPayerAddress(PayerVirAddr);
        reqParams.setPayeeAddress(PayeeVirAddr);
        reqParams.setAccountNo(fromAcc);
        reqParams.setPayerBankName_Library(PayerBankName);
        reqParams.setListKeys_Wr_Merch(xmlPayloadString);
        reqParams.setNPCI_BANK_COLOR_HardCoded(NPCI_Bank_color_code);
        reqParams.setAppId(app_id);
        reqParams.setMobileNo(mobileno);
        reqParams.setDeviceId(device_id);
        reqParams.setToken(token);
        reqParams.setClInputLength(PIN_LENGTH);
        reqParams.setNote(remarks);
        // Resend OTP is requested on every call, as the string "true".
        reqParams.setResendOTPfeature("true");
        // The ATM PIN length is passed only for type A; the OTP length is set for every type, even
        // when its extra was absent.
        if (reqParams.getClInputType().equalsIgnoreCase("A"))
            reqParams.setATMPinLength(ATM_PIN_LENGTH);
        reqParams.setOTPLength(OTP_LENGTH);

        // Initialisation and registration both run before clInitialized is read, because the check
        // depends on their outcome.
        cl.CommonLibraryInit(mContext, inputType_MPIN_OTP, app_id, mobileno, device_id);
        cl.appRegistration_CL(mContext, app_id, mobileno, device_id, token);
        // A static flag, so its value is shared by every instance of the library class.
        if (!NPCICommonLibrary.clInitialized) {
            Toast.makeText(getApplicationContext(), "Library Initialization failed, Please retry again", Toast.LENGTH_SHORT).show();
        } else {

            cl.callGetCredential(remoteResultReceiver, mContext, reqParams);
        }
    }

    /**
     * The result is always RESULT_OK; the real outcome travels in the "Resultcode" extra. For
     * example, a back press yields Resultcode 1 with all eight strings empty.
     */
    private void go_back_to_wrapper_client_page(String keyCode, String keyIndex, String encryptedOTP, String encryptedPIN, String encryptedATMPIN, String NEW_PIN, String NewKeyCode, String NewKeyIndex, int Resultcode) {
        Intent responseintent = new Intent();
        responseintent.putExtra("keyCode", keyCode);
        responseintent.putExtra("keyIndex", keyIndex);
        responseintent.putExtra("OTP", encryptedOTP);
        responseintent.putExtra("PIN", encryptedPIN);
        responseintent.putExtra("ATMPIN", encryptedATMPIN);
        responseintent.putExtra("NEWPIN", NEW_PIN);
        responseintent.putExtra("NewKeyCode", NewKeyCode);
        responseintent.putExtra("NewKeyIndex", NewKeyIndex);
        responseintent.putExtra("Resultcode", Resultcode);
        responseintent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        setResult(RESULT_OK, responseintent);
        finish();
    }


    /**
     * Resolves ReSendOTP when present, otherwise ReSend, through ActivityUtil; this activity is
     * not finished.
     */
    private void checkFinish() {
        Intent intent = ActivityUtil.createIntent(this, ReSend.class);
        startActivity(intent);
    }



    /**
     * Reports code 1 and finishes, the same as a rejected split step.
     */
    @Override
    public void onBackPressed() {
        go_back_to_wrapper_client_page("", "", "", "", "", "", "", "", 1);

    }

}
