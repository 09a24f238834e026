package com.priterel.carpoolp.web;

import com.priterel.carpoolp.items.CustomerDriversItem;
import com.priterel.carpoolp.services.CarPoolDataManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ProcDriverList extends ProcBase
{
	public static final String URL = "/app/proc/consumer/";
	public static final String CMD = "driverlist";

	public static int total = 0;
	String id; 
	String name;
	String start;
	String people;
	String distance;
	String sit;
	String latitude;
	String longitude;
	String iscall;
	String idx_call;
	
	public HashMap<String, String> GetParm(String ltk, String start, String destination, float latitude, float longitude, String page, String linePerPage)
	{
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("ltk", ltk);
		param.put("start", start);
		param.put("destination", destination);
		
		param.put("latitude", String.valueOf(latitude));
		param.put("longitude", String.valueOf(longitude));
		
		param.put("page", page);
		param.put("LinePerPage", linePerPage);
		return param;
	}
	
	@Override
	public boolean Parsing(String msg)
	{
		if(!super.Parsing(msg))
			return false;

		CarPoolDataManager manager = CarPoolDataManager.getIntance(); 
		ArrayList<CustomerDriversItem> items = new ArrayList<CustomerDriversItem>();
		try {
			final JSONObject json = new JSONObject(msg);
			
			total = json.getInt(WEBDefine.RES_PRM_TOTAL);
			if(total>0)
			{
				JSONArray notices = json.getJSONArray(WEBDefine.RES_PRM_ITEMS);
				for(int i=0;i<total;++i)
				{
					try	{
						final JSONObject jitem = notices.getJSONObject(i);
						id = jitem.getString(WEBDefine.RES_PRM_ID);
						name = jitem.getString(WEBDefine.RES_PRM_NAME);
						start = jitem.getString(WEBDefine.RES_PRM_START);
						people = jitem.getString(WEBDefine.RES_PRM_PEOPLE);
						distance = jitem.getString(WEBDefine.RES_PRM_DISTANCE);
						sit = jitem.getString(WEBDefine.RES_PRM_SIT);
						latitude = jitem.getString(WEBDefine.RES_PRM_LATITUDE);
						longitude = jitem.getString(WEBDefine.RES_PRM_LONGITUDE);
						iscall = jitem.getString(WEBDefine.RES_PRM_ISCALL);
						idx_call = jitem.getString(WEBDefine.RES_PRM_IDX_CALL);
						
						items.add(new CustomerDriversItem(id,name,start,people,distance,sit,Float.parseFloat(latitude),Float.parseFloat(longitude),iscall,idx_call));
					} catch (Exception e) {}
				}
			}
			manager.setCustomerDriversItems(items);
		}catch (Exception e) {
			e.printStackTrace();
			manager.setCustomerDriversItems(items);
			return false;
		}
		return true;
	}
	
}
