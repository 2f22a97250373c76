/*
 * A mutable holder of request values that idfcupicl fills and passes to callGetCredential. Every
 * field is public, so it can be read directly as well as through its accessor. clInputType starts
 * as "M", txnID as empty, txnAmt as "0.00" and both addresses as sample values. Every other field
 * is null until its setter is called.
 */
package com.vellanix.minisdk;

public class CLRequestParams {


    public String getClInputLength() {
        return clInputLength;
    }

    public void setClInputLength(String clInputLength) {
        this.clInputLength = clInputLength;
    }

    /**
     * The credential length from the "pinlength" extra, kept as text.
     */
    public String clInputLength;

    /**
     * The "M" default holds only until setClInputType is called; idfcupicl always replaces it with
     * the caller's letter.
     */
    public String clInputType = "M";
    /**
     * idfcupicl sets this only for input type A, so it stays null for every other type.
     */
    public String ATMPinLength;
    /**
     * Held as a string flag; idfcupicl sets it to "true".
     */
    public String resendOTPfeature;

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public String getAppId() {
        return AppId;
    }

    public void setAppId(String appId) {
        AppId = appId;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public String getNPCI_BANK_COLOR_HardCoded() {
        return NPCI_BANK_COLOR_HardCoded;
    }

    public void setNPCI_BANK_COLOR_HardCoded(String NPCI_BANK_COLOR_HardCoded) {
        this.NPCI_BANK_COLOR_HardCoded = NPCI_BANK_COLOR_HardCoded;
    }

    public String getListKeys_Wr_Merch() {
        return ListKeys_Wr_Merch;
    }

    public void setListKeys_Wr_Merch(String listKeys_Wr_Merch) {
        ListKeys_Wr_Merch = listKeys_Wr_Merch;
    }

    /**
     * These six values come straight from Intent extras and may be null when an extra was absent.
     */
    public String Token, AppId, MobileNo, DeviceId, NPCI_BANK_COLOR_HardCoded, ListKeys_Wr_Merch;

    public String getPayerBankName_Library() {
        return PayerBankName_Library;
    }

    public void setPayerBankName_Library(String payerBankName_Library) {
        PayerBankName_Library = payerBankName_Library;
    }

    public String PayerBankName_Library;

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public String Note;

    public String getReferenceWebUrl() {
        return ReferenceWebUrl;
    }

    public void setReferenceWebUrl(String referenceWebUrl) {
        ReferenceWebUrl = referenceWebUrl;
    }

    /**
     * idfcupicl never sets this, so it stays null on the requests that class builds.
     */
    public String ReferenceWebUrl;

    public String getAccountNo() {
        return AccountNo;
    }

    public void setAccountNo(String accountNo) {
        AccountNo = accountNo;
    }

    public String AccountNo;

    public String getTxnID() {
        return txnID;
    }

    public void setTxnID(String txnID) {
        this.txnID = txnID;
    }

    /**
     * Starts empty, but idfcupicl always overwrites it with the "pay_txnid" extra, which may be
     * null.
     */
    public String txnID = "";

    public String getTxnAmt() {
        return txnAmt;
    }

    public void setTxnAmt(String txnAmt) {
        this.txnAmt = txnAmt;
    }

    /**
     * The amount is kept as text, so "0.00" reaches the library unparsed unless replaced.
     */
    public String txnAmt = "0.00";

    public String getPayerAddress() {
        return payerAddress;
    }

    public void setPayerAddress(String payerAddress) {
        this.payerAddress = payerAddress;
    }

    /**
     * A sample default that is replaced whenever setPayerAddress is called, as idfcupicl always
     * does.
     */
    public String payerAddress = "sample.payer@ubin";

    public String getPayeeAddress() {
        return payeeAddress;
    }

    public void setPayeeAddress(String payeeAddress) {
        this.payeeAddress = payeeAddress;
    }

    /**
     * Same pattern as payerAddress: idfcupicl always overwrites this sample value.
     */
    public String payeeAddress = "sample.payee@mypsp2";

    public String getClInputType() {
        return clInputType;
    }

    public void setClInputType(String clInputType) {
        this.clInputType = clInputType;
    }

    public String getATMPinLength() {
        return ATMPinLength;
    }

    public void setATMPinLength(String ATMPinLength) {
        this.ATMPinLength = ATMPinLength;
    }

    public String getResendOTPfeature() {
        return resendOTPfeature;
    }

    public void setResendOTPfeature(String resendOTPfeature) {
        this.resendOTPfeature = resendOTPfeature;
    }

    public String getOTPLength() {
        return OTPLength;
    }

    public void setOTPLength(String OTPLength) {
        this.OTPLength = OTPLength;
    }

    /**
     * Null until setOTPLength is called; idfcupicl calls it for every input type.
     */
    public String OTPLength;
}
