/*
 * Holds what the common library's result is parsed into: a key code, a key index and encrypted
 * OTP, PIN, ATM PIN and new PIN values. idfcupicl reads these through the getters to build its
 * result Intent.
 */
package com.vellanix.minisdk;

public class CLResponseParams {

	public String clOutputType = "";
	/**
	 * keyCode and keyIndex start as fixed non-empty strings, so their getters return them unless a
	 * setter replaced them. The encrypted fields start null.
	 */
	public String keyCode = "keyCode";
	public String keyIndex = "20150822";
	public String encryptedOTP;
	public String encryptedPIN;

	/**
	 * Read by idfcupicl only for input type C, where it is returned as the new PIN.
	 */
	public String encryptedNPIN;

	public String getEncryptedATMPIN() {
		return encryptedATMPIN;
	}

	public void setEncryptedATMPIN(String encryptedATMPIN) {
		this.encryptedATMPIN = encryptedATMPIN;
	}

	/**
	 * Read by idfcupicl only for input types A and C.
	 */
	public String encryptedATMPIN;

	public String getEncryptedOTP() {
		return encryptedOTP;
	}

	public void setEncryptedOTP(String encryptedOTP) {
		this.encryptedOTP = encryptedOTP;
	}

	public String getEncryptedPIN() {
		return encryptedPIN;
	}

	public void setEncryptedPIN(String encryptedPIN) {
		this.encryptedPIN = encryptedPIN;
	}

	public String getClOutputType() {
		return clOutputType;
	}

	public void setClOutputType(String clOutputType) {
		this.clOutputType = clOutputType;
	}

	public String getKeyCode() {
		return keyCode;
	}

	public void setKeyCode(String keyCode) {
		this.keyCode = keyCode;
	}

	public String getKeyIndex() {
		return keyIndex;
	}

	public void setKeyIndex(String keyIndex) {
		this.keyIndex = keyIndex;
	}

	public String getEncryptedNPIN() {
		return encryptedNPIN;
	}

	public void setEncryptedNPIN(String encryptedNPIN) {
		this.encryptedNPIN = encryptedNPIN;
	}


}
