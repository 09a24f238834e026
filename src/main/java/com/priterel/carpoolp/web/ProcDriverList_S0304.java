package com.priterel.carpoolp.web;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.priterel.carpoolp.LocationApplication;
import com.priterel.carpoolp.LogicManager;
import com.priterel.carpoolp.items.DriverInfoItem;
import com.priterel.carpoolp.items.DriverListItem;
import com.priterel.carpoolp.items.ListCurrentItem;
import com.priterel.carpoolp.services.CarPoolDataManager;
import com.priterel.imchat.IMChatHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcDriverList_S0304 extends ProcBase
{
	public static final String URL = "/proc/consumer/drivers.php";
	public static final String CMD = "driverlist";

	public HashMap<String, String> GetParm(String ltk, String idx_boarding, String page)
	{
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("ltk", ltk);
		param.put("idx_boarding", idx_boarding);
		param.put("page", page);
		return param;
	}
	
	@Override
	public boolean Parsing(String msg)
	{
		if(!super.Parsing(msg))
			return false;

		try {
			final JSONObject json = new JSONObject(msg);
			CarPoolDataManager manager = CarPoolDataManager.getIntance(); 

			String idx = "";
			try
			{
				ListCurrentItem item;
				
				final JSONObject jcurrent = json.getJSONObject(WEBDefine.RES_PRM_CURRENT);
				idx  		 = jcurrent.getString(WEBDefine.RES_PRM_IDX);
				String trandate  	 = jcurrent.getString(WEBDefine.RES_PRM_TRANDATE);
				String start  		 = jcurrent.getString(WEBDefine.RES_PRM_START);
				String destination  = jcurrent.getString(WEBDefine.RES_PRM_DESTINATION);
				String people  		 = jcurrent.getString(WEBDefine.RES_PRM_PEOPLE);
				String pay  		 = jcurrent.getString("pay");
				String bonus  		 = jcurrent.getString("bonus");
				String remark  		 = "";
				try{	remark   = jcurrent.getString(WEBDefine.RES_PRM_REMARK);	}
				catch(Exception e)	{	e.printStackTrace();	}
				
				item = new ListCurrentItem(idx, trandate, start, destination, people, pay, bonus, remark); 
				manager.setListCurrentItem(item);	
				manager.setIdx_boarding(idx);
			}catch (Exception e) 
			{ e.printStackTrace();}
		
			DriverListItem item;
			ArrayList<DriverListItem> items = manager.getDriverListItems();
			
			try
			{
				Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
				
				JSONArray notices = json.getJSONArray(WEBDefine.RES_PRM_ITEMS);
				for(int i=0;i<notices.length();++i)
				{
					final JSONObject jitem = notices.getJSONObject(i);
					String idx_call 	 = jitem.getString(WEBDefine.RES_PRM_IDX_CALL);
					String trandate 	 = jitem.getString(WEBDefine.RES_PRM_TRANDATE);
					String sit 			 = jitem.getString(WEBDefine.RES_PRM_SIT);
					String people 		 = jitem.getString(WEBDefine.RES_PRM_PEOPLE);
					String starts 		= jitem.getString(WEBDefine.RES_PRM_STARTS);
					String destinations  = jitem.getString(WEBDefine.RES_PRM_DESTINATIONS);
					int road 			 = jitem.getInt(WEBDefine.RES_PRM_ROAD);
					String state 		  = jitem.getString(WEBDefine.RES_PRM_FLG_PROC);
					String remark 		  = "";
					try{	remark   = jitem.getString(WEBDefine.RES_PRM_REMARK);	}
					catch(Exception e)	{	e.printStackTrace();	}
					DriverInfoItem info =null;
					try
					{
						JSONObject driver = jitem.getJSONObject(WEBDefine.RES_PRM_DRIVER);
						String fpath = driver.getString(WEBDefine.RES_PRM_FPATH);
						String id = driver.getString(WEBDefine.RES_PRM_ID); 
						String phone = driver.getString(WEBDefine.RES_PRM_PHONE); 
						String name = driver.getString(WEBDefine.RES_PRM_NAME); 
						String gender = driver.getString(WEBDefine.RES_PRM_GENDER); 
						String imchat_username = LogicManager.getInstance().imchat_contactNameFormat(id, phone);
				        IMChatHelper.getInstance().addNicknameForUsername(name, imchat_username);
				        
				        
			        	int new_count = 0;
						String lastmsg = "";
						synchronized (conversations)
						{
							EMConversation conversation = conversations.get(imchat_username);
							if(conversation != null)
							{
								new_count = conversation.getUnreadMsgCount();
								EMMessage msg_last = conversation.getLastMessage();
								if(msg_last != null)
								{
									lastmsg = EaseCommonUtils.getMessageDigest(msg_last, (LocationApplication.getInstance().getApplicationContext()));
								}
							}
						}
						
						
						
						info = new DriverInfoItem(fpath, id, phone, name, gender, imchat_username, new_count, lastmsg);
					} catch (Exception e) 
					{e.printStackTrace();}
					
					item = new DriverListItem(idx_call, idx, trandate, sit, people, starts, destinations, state, road, info, remark);

					items.add(item);
				}
			} catch (Exception e) 
			{ 
				e.printStackTrace();
			}
			
		manager.setDriverListItems(items);
			
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
}
