/*
 * Confirms boarding for a call and boarding index. Success means the base check passed and the
 * reply is a valid JSON object; no data from the reply is kept.
 */
package com.priterel.carpoolp.web;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 탑승확인
 */
public class ProcPickme_S0305 extends ProcBase {
    public static final String URL = "/proc/consumer/pickme.php";
    public static final String CMD = "pickme";

    public HashMap<String, String> GetParm(String ltk, String idx_call, String idx_boarding) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ltk", ltk);
        params.put("idx_call", idx_call);
        params.put("idx_boarding", idx_boarding);
        return params;
    }


    @Override
    public boolean Parsing(String strJson) {
        boolean result = false;
        if (!super.Parsing(strJson)) {
            return result;
        }
        try {
            // Building the object only checks that the body is well-formed JSON; a malformed body
            // is logged and gives false.
            JSONObject jobject = new JSONObject(strJson);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
