/*
 * Sends a payment for a call and boarding with a pay type and amount, and saves the payment URL
 * from the reply into CarPoolDataManager.
 */
package com.priterel.carpoolp.web;

import com.priterel.carpoolp.services.CarPoolDataManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 결제
 */
public class ProcPayment_S0308 extends ProcBase {
    public static final String URL = "/proc/consumer/fin.php";
    public static final String CMD = "payment";

    /**
     * The amount is sent under the literal key "pay", while the pay type key comes from WEBDefine.
     */
    public HashMap<String, String> GetParm(String ltk, String idx_call, String idx_boarding, String paytype, String amount) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ltk", ltk);
        params.put("idx_call", idx_call);
        params.put("idx_boarding", idx_boarding);
        params.put(WEBDefine.REQ_PRM_PAYTYPE, paytype);
        params.put("pay", amount);
        return params;
    }


    @Override
    public boolean Parsing(String strJson) {
        // 결과 처리 - 서버 오류 메시지
        if (!super.Parsing(strJson)) {
            return false;
        }
        // 결과 처리 - 아래 부분을 적절히 변경해야 한다.
        try {
            JSONObject jobject = new JSONObject(strJson);
            CarPoolDataManager manager = CarPoolDataManager.getIntance();

            // A reply without the URL field is only logged and the manager keeps its earlier URL.
            manager.setPayUrl(jobject.getString(WEBDefine.RES_PRM_URL));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true whenever the base check passes, even when the URL could not be read, so the
        // result alone does not show whether setPayUrl ran.
        return true;
    }
}
