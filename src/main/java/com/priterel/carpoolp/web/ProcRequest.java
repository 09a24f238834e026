/*
 * Sends a boarding request tied to an existing call index, with start, destination and the current
 * coordinates, and stores the boarding index from the reply both in this object and in the
 * CarPoolDataManager singleton.
 */
package com.priterel.carpoolp.web;

import com.priterel.carpoolp.services.CarPoolDataManager;

import java.util.HashMap;

import org.json.JSONObject;

public class ProcRequest extends ProcBase {
    public static final String URL = "/app/proc/consumer/boarding.php";
    public static final String CMD = "request";

    public HashMap<String, String> GetParm(String ltk, String idx_call, String start, String destination, float latitude, float longitude){
        HashMap<String, String> params = new HashMap<>();
        params.put("ltk",ltk);
        params.put("idx_call",idx_call);
        params.put("start", start);
        params.put("destination",destination);
        // Coordinates are turned into text with String.valueOf, so 37.5f is sent as "37.5" and
        // 127.0f as "127.0".
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));

        return  params;
    }

    /**
     * Holds the index from the last reply read, which can be from a call that later failed.
     */
    String idx_boarding;

    @Override
    public boolean Parsing(String strJson) {
        boolean result = false;
        if (!super.Parsing(strJson)) {
            return result;
        }
        try {
            JSONObject jobject = new JSONObject(strJson);
            CarPoolDataManager manager = CarPoolDataManager.getIntance();
            // A missing index key throws here, before setIdx_boarding, so the method returns false
            // and the manager keeps its previous boarding index.
            idx_boarding = jobject.getString(WEBDefine.RES_PRM_IDX_BOARDING);
            manager.setIdx_boarding(idx_boarding);
            result = true;

        } catch (Exception e) {

            e.printStackTrace();
        }
        return result;
    }


}
