/*
 * Asks for a refund of the given amount to the given openid. Success needs only the base check and
 * a well-formed JSON reply, and no reply data is stored.
 */
package com.priterel.carpoolp.web;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 환분 : 0311
 */
public class ProcRefund_S0311 extends ProcBase {
    public static final String URL = "/proc/cash/consumer/refund.php";
    public static final String CMD = "refund";

    public HashMap<String, String> GetParm(String ltk, String refund, String openid ) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ltk", ltk);
        params.put("refund", refund);
        params.put("openid", openid);
        return params;
    }

    @Override
    public boolean Parsing(String strJson) {
        boolean result = false;
        if (!super.Parsing(strJson)) {
            return result;
        }

        try {
            // The object serves only as a JSON validity check; an unparsable body is logged and
            // returns false.
            JSONObject jobject = new JSONObject(strJson);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
