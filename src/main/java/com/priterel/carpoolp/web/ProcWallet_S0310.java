/*
 * Requests the wallet for a login token and, when the base parser accepts the reply, stores the
 * cash balance and the list of money entries in CarPoolDataManager.
 */
package com.priterel.carpoolp.web;

import com.priterel.carpoolp.items.MoneyItem;
import com.priterel.carpoolp.services.CarPoolDataManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcWallet_S0310 extends ProcBase {
	public static final String CMD = "wallet";
	public static final String URL = "/proc/cash/consumer/";

	public HashMap<String, String> GetParm(String strUid) {
		HashMap<String, String> hmParm = new HashMap<String, String>();
		hmParm.put(WEBDefine.REQ_PRM_LTK, strUid);
		return hmParm;
	}

	@Override
	public boolean Parsing(String strXml) {
		// The base parser decides whether the reply is a success; a failed reply returns before
		// the manager is touched.
		boolean success = super.Parsing(strXml);
		if (success == false) {
			return false;
		}

		try {
			JSONObject jobj = new JSONObject(strXml);

			String cash = jobj.getString(WEBDefine.RES_PRM_CASH);
			CarPoolDataManager manager = CarPoolDataManager.getIntance();
			manager.setCash(cash);

			ArrayList<MoneyItem> array = new ArrayList<MoneyItem>();

			// If the items list is missing, or an entry lacks regdate, flg_proc or amount, the
			// error is only printed and the earlier list in the manager stays. The method still
			// returns true, because cash was already stored.
			try {
				JSONArray jarr = jobj.getJSONArray(WEBDefine.RES_PRM_ITEMS);
				for (int i = 0; i < jarr.length(); i++) {
					JSONObject json2 = jarr.getJSONObject(i);

					String regdate = json2.getString("regdate");
					String flg = json2.getString("flg_proc");
					String money = json2.getString("amount");

					MoneyItem item = new MoneyItem(regdate, flg, money);

					array.add(item);
				}
				// This is set only after the whole loop, so an empty array stores an empty list
				// and an array with a bad entry stores nothing.
				CarPoolDataManager.getIntance().setAlMoney(array);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
