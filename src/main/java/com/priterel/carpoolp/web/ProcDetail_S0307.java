package com.priterel.carpoolp.web;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.priterel.carpoolp.LocationApplication;
import com.priterel.carpoolp.LogicManager;
import com.priterel.carpoolp.items.BoardingDetailItem;
import com.priterel.carpoolp.items.CallDetailItem;
import com.priterel.carpoolp.items.DriverDetailItem;
import com.priterel.carpoolp.services.CarPoolDataManager;
import com.priterel.imchat.IMChatHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProcDetail_S0307 extends ProcBase
{
	public static final String URL = "/proc/consumer/detail.php";
	public static final String CMD = "detail";
	private String idx_call = ""; 
	
	
	public HashMap<String, String> GetParm(String ltk, String idx_call, String idx_boarding)
	{
		HashMap<String, String> param = new HashMap<String, String>();

		param.put("ltk", ltk);
		param.put("idx_call", idx_call);
		
		this.idx_call = idx_call;
		param.put("idx_boarding", idx_boarding);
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
			try { 
				final JSONObject jdriver = json.getJSONObject(WEBDefine.RES_PRM_DRIVER);
				final String id = jdriver.getString(WEBDefine.RES_PRM_ID);
				final String fpath = jdriver.getString(WEBDefine.RES_PRM_FPATH);
				final String gender = jdriver.getString(WEBDefine.RES_PRM_GENDER);
				final String name = jdriver.getString(WEBDefine.RES_PRM_NAME);
				final String phone = jdriver.getString(WEBDefine.RES_PRM_PHONE);
				final String car_color = jdriver.getString(WEBDefine.RES_PRM_CAR_COLOR); 
				final String car_number = jdriver.getString(WEBDefine.RES_PRM_CAR_NUMBER);
				final String car_type = jdriver.getString(WEBDefine.RES_PRM_CAR_TYPE);
				String imchat_username = LogicManager.getInstance().imchat_contactNameFormat(id, phone);
		        IMChatHelper.getInstance().addNicknameForUsername(name, imchat_username);
						
				int new_count = 0;
				String lastmsg = "";
				//获得会话列表
				Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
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
				
		        manager.setId(id);
				manager.setDriverDetailItem(new DriverDetailItem(id, fpath, gender, name, phone, car_color ,car_number, car_type, imchat_username, new_count, lastmsg));
			} catch (Exception e) 
			{
				e.printStackTrace();
			}

			try {
				final JSONObject jboarding = json.getJSONObject(WEBDefine.RES_PRM_BOARDING);
				String people = jboarding.getString(WEBDefine.RES_PRM_PEOPLE);
				String start = jboarding.getString("start");
				String destination = jboarding.getString(WEBDefine.RES_PRM_DESTINATION);
				double pay = jboarding.getDouble("pay");
				double bonus = jboarding.getDouble("bonus");
				String trandate = jboarding.getString(WEBDefine.RES_PRM_TRANDATE);
				manager.setBoardingDetailItem(new BoardingDetailItem(people, start, destination, pay, bonus, trandate));
			} catch (Exception e) 
			{ e.printStackTrace();}

					
			try {
				final JSONObject jcall = json.getJSONObject(WEBDefine.RES_PRM_CALL);
				final String starts = jcall.getString(WEBDefine.RES_PRM_STARTS);
				final String destinations = jcall.getString(WEBDefine.RES_PRM_DESTINATIONS);
				final String trandate = jcall.getString(WEBDefine.RES_PRM_TRANDATE);
				final String sit = jcall.getString(WEBDefine.RES_PRM_SIT);
				final String people = jcall.getString(WEBDefine.RES_PRM_PEOPLE);
				final int road = jcall.getInt(WEBDefine.RES_PRM_ROAD);
				manager.setCallDetailItem(new CallDetailItem(starts, destinations, trandate, sit, people, road));
			} catch (Exception e) 
			{ e.printStackTrace();}
			
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
}
