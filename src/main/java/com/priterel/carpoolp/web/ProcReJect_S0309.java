/*
 * Rejects a passenger confirmation for a boarding and call index. Success means the base check
 * passed and the body is valid JSON; nothing from the reply is kept.
 */
package com.priterel.carpoolp.web;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 승객 확정 거절 : 0309
 */
public class ProcReJect_S0309 extends ProcBase {
    public static final String URL = "/proc/consumer/reject.php";
    public static final String CMD = "reject";

    public HashMap<String, String> GetParm(String ltk, String idx_boarding, String idx_call) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ltk", ltk);
        params.put("idx_boarding", idx_boarding);
        params.put("idx_call", idx_call);
        return params;
    }


    @Override
    public boolean Parsing(String strJson) {
        boolean result = false;
        if (!super.Parsing(strJson)) {
            return result;
        }
        try {
            // Parsing the body only confirms well-formed JSON; a malformed reply is logged and the
            // method returns false.
            JSONObject jobject = new JSONObject(strJson);
            result  = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
