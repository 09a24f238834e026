/*
 * Asks the server for the fare between two destination indexes and stores the returned pay in
 * CarPoolDataManager.
 */
package com.priterel.carpoolp.web;

import com.priterel.carpoolp.services.CarPoolDataManager;

import java.util.HashMap;

import org.json.JSONObject;

public class Proccharge_S0903 extends ProcBase {
	public static final String CMD = "charge";
	public static final String URL = "/proc/ref/charge.php";

	public HashMap<String, String> GetParm(String destination, String refa) {
		HashMap<String, String> hmParm = new HashMap<String, String>();
		// destination is sent as idx_dest1 and refa as idx_dest2.
		hmParm.put(WEBDefine.REQ_PRM_IDX_DEST1, destination);
		hmParm.put(WEBDefine.REQ_PRM_IDX_DEST2, refa);
		return hmParm;
	}

	@Override
	public boolean Parsing(String strXml) {
		boolean success = super.Parsing(strXml);
		if (success == false) {
			return false;
		}

		try {
			JSONObject jobj = new JSONObject(strXml);
			// getDouble accepts a JSON number or a numeric string; a missing or non-numeric pay
			// throws, so false is returned and the manager keeps its earlier pay.
			double pay = jobj.getDouble(WEBDefine.RES_PRM_PAY);
			CarPoolDataManager manager = CarPoolDataManager.getIntance();
			manager.setPay(pay);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
