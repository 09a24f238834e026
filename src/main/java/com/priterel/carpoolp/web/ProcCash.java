/*
 * Requests the consumer's deposit balance with the login token and stores it in the shared
 * CarPoolDataManager.
 */
package com.priterel.carpoolp.web;

import com.priterel.carpoolp.services.CarPoolDataManager;

import java.util.HashMap;

import org.json.JSONObject;

public class ProcCash extends ProcBase {
	public static final String URL = "/app/proc/deposit/view_consumer.php";
	public static final String CMD = "cash";

	public ProcCash() {}
	
	public HashMap<String, String> GetParm(String ltk//logic token
			) {
		HashMap<String, String> htPrm = new HashMap<String, String>();

		htPrm.put("ltk", ltk);
		return htPrm;
	}

	public boolean Parsing(String celData) {
		boolean tf = super.Parsing(celData);
		if (!tf) {
			return tf;
		}
		try {
			JSONObject json = new JSONObject(celData);
			// Runs only after ProcBase.Parsing reported success; a missing cash field throws,
			// leaves the stored balance unchanged and makes Parsing return false.
			CarPoolDataManager.getIntance().setCash(json.getString(WEBDefine.RES_PRM_CASH));
			tf = true;
		} catch (Exception e) {
			e.printStackTrace();
			tf = false;
		}
		return tf;
	}
}
