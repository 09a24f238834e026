/*
 * Builds the finish request parameters (login token, idx_call, idx_boarding) for the consumer fin
 * endpoint. Parsing returns true only when ProcBase.Parsing finds the success flag and the reply
 * parses as a JSON object.
 */
package com.priterel.carpoolp.web;

import java.util.HashMap;

import org.json.JSONObject;

public class ProcComplete extends ProcBase {
	public static final String URL = "/app/proc/consumer/fin.php";
	public static final String CMD = "complete";

	public ProcComplete() {
	}

	public HashMap<String, String> GetParm(
			String ltk,
			String idx_call,
			String idx_boarding) {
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
