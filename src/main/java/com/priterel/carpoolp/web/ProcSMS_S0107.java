/*
 * Sends a verification SMS request to a phone number and saves the authentication number from the
 * reply in CarPoolDataManager; it uses the same URL and command name as ProcSMS. The number is
 * read on both the rejected and accepted paths, but only the accepted path returns true.
 */
package com.priterel.carpoolp.web;

import com.priterel.carpoolp.services.CarPoolDataManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 회원가입 : 0107
 */
public class ProcSMS_S0107 extends ProcBase {
    public static final String URL = "/proc/utl/sms_sender.php";
    public static final String CMD = "sms";

    /**
     * Taken once at construction and reused by every Parsing call on this instance.
     */
    CarPoolDataManager manager = CarPoolDataManager.getIntance();

    public ProcSMS_S0107(){

    }

    String auth_num;

    /**
     * Sends a fixed cert literal together with the phone number, in a new map each call.
     */
    public HashMap<String, String> GetParm(String phonenumber){
        HashMap<String, String> params = new HashMap<>();
        params.put("cert","YOUR_SMS_CERT");
        params.put("phone",phonenumber);
        return params;
    }

    @Override
    public boolean Parsing(String strJson) {
        boolean result = false;
        // A rejected reply still has its authentication number copied to the manager when the key
        // exists, then returns false, so a caller seeing false may find a freshly stored number.
        if(!super.Parsing(strJson)){
            // 결과 처리 - 서버 오류 메시지
            try {
                JSONObject jobject = new JSONObject(strJson);
                auth_num = jobject.getString(WEBDefine.RES_PRM_AUTH_NUM);
                manager.setAuth_num(auth_num);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        try {
            JSONObject jobject = new JSONObject(strJson);
            auth_num = jobject.getString(WEBDefine.RES_PRM_AUTH_NUM);
            manager.setAuth_num(auth_num);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
