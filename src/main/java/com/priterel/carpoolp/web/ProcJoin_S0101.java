package com.priterel.carpoolp.web;

import java.util.HashMap;

import org.json.JSONObject;

public class ProcJoin_S0101 extends ProcBase
{
	public static final String URL = "/proc/account/consumer/regist.php";
	public static final String CMD = "join_pass";

	public HashMap<String, String> GetParm(String uid, String name, String upw, int gender)
	{
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", uid);
		param.put("name", name);
		param.put("upw", upw);
		param.put("gender", String.valueOf(gender));
		
		return param;
	}
	public HashMap<String, String> GetFileParm(String fpath)
	{
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("fpath", fpath);
		return param;
	}

	@Override
	public boolean Parsing(String msg)
	{
		if(!super.Parsing(msg))
			return false;

		try {
			// only checks that the response is valid JSON
			new JSONObject(msg);
			
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	
}
