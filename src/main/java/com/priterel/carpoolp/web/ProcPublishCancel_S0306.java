/*
 * Cancels a published boarding request by boarding index; success only requires the base check and
 * a well-formed JSON reply, and nothing from the reply is stored.
 */
package com.priterel.carpoolp.web;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 탑승요청취소
 */
public class ProcPublishCancel_S0306 extends ProcBase {
    public static final String URL = "/proc/consumer/publish_cancel.php";
    public static final String CMD = "publishcancel";

    public HashMap<String, String> GetParm(String ltk, String idx_boarding) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ltk", ltk);
        params.put("idx_boarding", idx_boarding);
        return params;
    }


    @Override
    public boolean Parsing(String strJson) {
        boolean result = false;
        if (!super.Parsing(strJson)) {
            return result;
        }

        try{
            // The object is built only to confirm the body is valid JSON; a malformed body is
            // logged and gives false.
            JSONObject jsonObject = new JSONObject(strJson);
            result = true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }
}
