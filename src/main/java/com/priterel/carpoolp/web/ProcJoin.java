package com.priterel.carpoolp.web;

import java.util.HashMap;

import org.json.JSONObject;

public class ProcJoin extends ProcBase
{
	public static final String URL = "/proc/account/consumer/regist.php";
	public static final String CMD = "join_pass";
	
	public String url = "";

	public HashMap<String, String> GetParm(String uid, String name, String upw, String gender, String recommender)
	{
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", uid);
		param.put("name", name);
		param.put("upw", upw);
		param.put("gender", gender);
		
		param.put("recommender", recommender);
		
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
			final JSONObject json = new JSONObject(msg);
			
			try {
				url = json.getString("url");
			} catch (Exception e) {}
			
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	
}
