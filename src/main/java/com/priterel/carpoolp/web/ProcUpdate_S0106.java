/*
 * Parses the version-check reply into three strings and copies them into the shared
 * CarPoolDataManager, where later code can read the version, update method and site.
 */
package com.priterel.carpoolp.web;

import com.priterel.carpoolp.services.CarPoolDataManager;

import java.util.HashMap;

import org.json.JSONObject;

public class ProcUpdate_S0106 extends ProcBase {
	public static final String CMD = "update";
	public static final String URL = "/proc/ref/version.php";

	String version, update, site;

	public HashMap<String, String> GetParm(String strNum) {
		HashMap<String, String> hmParm = new HashMap<String, String>();
		// The request always carries the single pair regkind=1.
		hmParm.put("regkind", "1");
		return hmParm;
	}

	@Override
	public boolean Parsing(String strXml) {
		// A missing key or malformed JSON throws, the trace is printed and false is returned; the
		// manager is only written after all three keys were read.
		try {
			CarPoolDataManager manager = CarPoolDataManager.getIntance();
			JSONObject jobj = new JSONObject(strXml);

			version = jobj.getString(WEBDefine.RES_PRM_VERSION);
			update = jobj.getString(WEBDefine.RES_PRM_UPDATE);
			site = jobj.getString(WEBDefine.RES_PRM_SITE);

			manager.setVersion(version);
			manager.setUpdate(update);
			manager.setSite(site);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
