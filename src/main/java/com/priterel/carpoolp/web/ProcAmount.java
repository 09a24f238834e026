/*
 * Builds the deposit-add request parameters, login token and amount, and checks its reply. Parsing
 * succeeds only when ProcBase.Parsing sees the success flag; the reply is then re-parsed, but no
 * field is read.
 */
package com.priterel.carpoolp.web;

import java.util.HashMap;

import org.json.JSONObject;

public class ProcAmount extends ProcBase {
	public static final String URL = "/app/proc/deposit/add_consumer.php";
	public static final String CMD = "amount";

	public ProcAmount() {}
	
	public HashMap<String, String> GetParm(
			String ltk,//logic token
			String amount) {//충전금액
		HashMap<String, String> htPrm = new HashMap<String, String>();

		htPrm.put("ltk", ltk);
		htPrm.put("amount", amount);
		return htPrm;
	}

	public boolean Parsing(String celData) {
		boolean tf = super.Parsing(celData);
		if (!tf) {
			return tf;
		}
		try {
			JSONObject json = new JSONObject(celData);
			tf = true;
		} catch (Exception e) {
			e.printStackTrace();
			tf = false;
		}
		return tf;
	}
}
