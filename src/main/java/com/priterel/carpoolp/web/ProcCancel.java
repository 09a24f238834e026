/*
 * Builds the cancel request parameters (login token, idx_call, idx_boarding) for the consumer
 * cancel endpoint. Parsing returns true only when ProcBase.Parsing finds the success flag and the
 * reply still parses as a JSON object.
 */
package com.priterel.carpoolp.web;

import java.util.HashMap;

import org.json.JSONObject;

public class ProcCancel extends ProcBase {
	public static final String URL = "/app/proc/consumer/cancel.php";
	public static final String CMD = "cancel";
	
	public ProcCancel() {
	}

	public HashMap<String, String> GetParm(String ltk, String idx_call, String idx_boarding) {
		HashMap<String, String> htPrm = new HashMap<String, String>();

		htPrm.put("ltk", ltk);
		htPrm.put("idx_call", idx_call);
		htPrm.put("idx_boarding", idx_boarding);
		return htPrm;
	}
	
	@Override
	public boolean Parsing(String celData) {
		boolean tf = super.Parsing(celData);
		if (!tf)
			return tf;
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
