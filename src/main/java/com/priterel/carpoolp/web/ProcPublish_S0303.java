/*
 * Registers a ride request with start, destination, seat count, date, pay, bonus and remark, and
 * stores the boarding index the server assigns in the CarPoolDataManager singleton. A false result
 * leaves the manager's previous boarding index unchanged.
 */
package com.priterel.carpoolp.web;

import com.priterel.carpoolp.services.CarPoolDataManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 탑승등록 : 0303
 */
public class ProcPublish_S0303 extends ProcBase {
    public static final String URL = "/proc/consumer/publish.php";
    public static final String CMD = "publish";

    /**
     * All values travel as strings; the date and remark keys come from WEBDefine, the other keys
     * are literals, and each call builds a new map.
     */
    public HashMap<String, String> GetParm(String ltk, String start, String destination, String people,
            String tran_date, String pay, String bonus, String remark) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ltk",ltk);
        params.put("start", start);
        params.put("destination",destination);
        params.put("people",people);
        params.put(WEBDefine.REQ_PRM_TRANDATE,tran_date);
        params.put("pay",pay);
        params.put("bonus",bonus);
        params.put(WEBDefine.REQ_PRM_REMARK,remark);
        return params;
    }

    /**
     *
     * @param strJson is a String to parse
     */
    @Override
    public boolean Parsing(String strJson) {
        boolean result = false;
        if (!super.Parsing(strJson)) {
            return result;
        }
        try {
            JSONObject jobject = new JSONObject(strJson);
            // A reply without the boarding index throws before the manager is touched, so the
            // method returns false and the earlier index stays.
            String idx_boarding = jobject.getString(WEBDefine.RES_PRM_IDX_BOARDING);
            CarPoolDataManager.getIntance().setIdx_boarding(idx_boarding);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
