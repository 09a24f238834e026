package com.priterel.carpoolp.web;

import com.priterel.carpoolp.items.DriverPositem;
import com.priterel.carpoolp.services.CarPoolDataManager;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class ProcDriverLoc extends ProcBase
{
	public static final String URL = "/app/proc/consumer/trace.php";
	public static final String CMD = "driver_loc";
	
	String name;
	String car_numb;
	String car_color;
	String car_type;
	String latitude;
	String longitude;
	String distance;
	String img_url;
	String rid;
	
	public HashMap<String, String> GetParm(String ltk, String idx_call, float slat, float slon)
	{
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("ltk", ltk);
		param.put("idx_call", idx_call);
		param.put("latitude", String.valueOf(slat));
		param.put("longitude", String.valueOf(slon));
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
			
			{
				name = json.getString(WEBDefine.RES_PRM_NAME);
				car_numb = json.getString(WEBDefine.RES_PRM_CAR_NUMBER);
				car_color = json.getString(WEBDefine.RES_PRM_CAR_COLOR);
				car_type = json.getString(WEBDefine.RES_PRM_CAR_TYPE);
				latitude = json.getString(WEBDefine.RES_PRM_LATITUDE);
				longitude = json.getString(WEBDefine.RES_PRM_LONGITUDE);
				distance = json.getString(WEBDefine.RES_PRM_DISTANCE);
				img_url = json.getString(WEBDefine.RES_PRM_IMG_URL);
				rid = json.getString(WEBDefine.RES_PRM_RID);
				manager.setDriverPositem(new DriverPositem(name, car_numb, car_color, car_type, Double.parseDouble(latitude), Double.parseDouble(longitude),distance,img_url,rid));
			}
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	
}
