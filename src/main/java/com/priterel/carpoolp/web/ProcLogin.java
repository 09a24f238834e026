package com.priterel.carpoolp.web;

import com.priterel.carpoolp.SOCKET.DefApp;
import com.priterel.carpoolp.services.CarPoolDataManager;

import java.util.HashMap;

import org.json.JSONObject;

public class ProcLogin extends ProcBase
{
	public static final String URL = "/proc/account/consumer/login.php";
	public static final String CMD = "login";
	
	String ltk; 
	String name;
	String img_url;
	String id;
	String ip;
	String port;
	String cash;
	String state;
	String idx_boarding;
	String idx_call;
	
	public HashMap<String, String> GetParm(String uid, String upw, String clientid, String regkind)
	{
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", uid);			
		param.put("upw", upw);		
		param.put("clientid", clientid);
		param.put("regkind", regkind);		
		return param;
	}

	@Override
	public boolean Parsing(String msg)
	{
		if(!super.Parsing(msg))
			return false;

		try
		{
			CarPoolDataManager manager = CarPoolDataManager.getIntance(); 
			final JSONObject json = new JSONObject(msg);
			ltk = json.getString(WEBDefine.RES_PRM_LTK);

			name = json.getString(WEBDefine.RES_PRM_NAME);
			img_url = json.getString(WEBDefine.RES_PRM_FPATH);
			id = json.getString(WEBDefine.RES_PRM_ID);
			ip = json.getString(WEBDefine.RES_PRM_IP);
			port = json.getString(WEBDefine.RES_PRM_PORT);
			cash = json.getString(WEBDefine.RES_PRM_CASH);
			state = json.getString("state");
			idx_boarding =  json.getString("idx_boarding");
			idx_call =  json.getString("idx_call");

			manager.setLtk(ltk);				//키값
			manager.setName(name);				//이름
			manager.setImg_url(img_url);		//프로필 사진
			manager.setMyid(id);				//아이디
			manager.setCash(cash);				//캐시
			manager.setIp(ip);
			manager.setPort(port);
			manager.setState(Integer.valueOf(state));
			manager.setIdx_boarding(idx_boarding);
			manager.setIdx_call(idx_call);
			
			DefApp.serverIp = ip;
			DefApp.portNumber = Integer.parseInt(port);
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	
}
