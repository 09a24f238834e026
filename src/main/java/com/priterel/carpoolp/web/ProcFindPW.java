package com.priterel.carpoolp.web;

import com.priterel.carpoolp.services.CarPoolDataManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcFindPW extends ProcBase
{
	public static final String URL = "/proc/account/consumer/find.php";
	public static final String CMD = "find_password";
			
	String upw;
	
	CarPoolDataManager manager = CarPoolDataManager.getIntance(); 
	
	public HashMap<String, String> GetParm(String auth_num, String uid)
	{
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("auth_num", auth_num);
		param.put("uid", uid);
		return param;
	}
	
	@Override
	public boolean Parsing(String msg)
	{
		if(!super.Parsing(msg))
			return false;

		try {
			final JSONObject json = new JSONObject(msg);
			upw =	 		json.getString(WEBDefine.RES_PRM_UPW);
			
			manager.setUpw(upw);			//비밀번호
			
		}catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
