/*
 * Validates a merchant payment intent in two stages. First, an HMAC over payer#payee#amount, keyed
 * by the transaction id, must match mcm. Second, mcs decrypted with triple-DES, using the DEK
 * recovered with Key, must equal payee#payer#txnid#amount. The state is static, and SplitingIntent
 * is synchronized because it writes that state.
 */
package com.vellanix.minisdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class SplitAndEncryption {

	public static HashMap<String, String> storeMerchantFlow_PayeeDetails_Test;
	
	static ArrayList<String> storeMerchantFlow_PayeeDetails_List ;
	private static String hmacMessage="";
	private static String MCM ="";
	private static  String MCS = "";
	private static String Hmacvalue = "";
	static String TXN_ID = "";
	static HMACSecurity hmacSecurity = new HMACSecurity();
	static boolean decCheck ;
	private static TripleDesImplementation tripleDesImplementation = new TripleDesImplementation();
	
	
	/**
	 * Returns false when the HMAC differs from mcm (compared ignoring case) or when decryption
	 * throws; otherwise it returns the result of decrypted.
	 */
	public static synchronized final boolean SplitingIntent(String payeeviraddr,String payerviraddr,String pay_txnid,String Amount,
		                         String mcm,String mcs,String Key,String DekKey)
	{
		MCM = mcm;
		MCS = mcs;
		TXN_ID = pay_txnid;
		
		hmacMessage = payerviraddr+"#"+payeeviraddr+"#"+Amount;
		Log.i("merchant", "after Merging"+hmacMessage);
		Hmacvalue = hmacSecurity.HMACSecurityFunc(TXN_ID,hmacMessage);
		if(Hmacvalue.equalsIgnoreCase(MCM))
		{
			try
			{
				decCheck = decrypted(payeeviraddr, payerviraddr, pay_txnid, Amount, MCS,Key,DekKey);
			} catch (Exception e) {
				return false;
			}
			return decCheck;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Returns false when the DEK cannot be decrypted. If the MCS cannot be decrypted, the empty
	 * result can never equal the expected string, which always contains three "#", so the check
	 * fails.
	 */
	public static final boolean decrypted(String payeeviraddr,String payerviraddr,String pay_txnid,String Amount,
							String mcs,String Key,String dekKey)
	{
		String decryptedMCS="";
		String plainDEK = "";
		try {
			plainDEK = tripleDesImplementation.decryptedDEKKey(dekKey,Key);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		try {
			decryptedMCS = tripleDesImplementation.decryptText(mcs,plainDEK,Key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The order differs from the HMAC message: here the payee comes first and the transaction
		// id is included, for example "b@y#a@x#T1#10.00".
		String plainuuri = payeeviraddr + "#" +payerviraddr + "#" + pay_txnid +"#" +Amount ;
		
		if(decryptedMCS.equalsIgnoreCase(plainuuri))
		{
			return true;
		}
		else
		{
			return false;
		}
		
	}
	
}
