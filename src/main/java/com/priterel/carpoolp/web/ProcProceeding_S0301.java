/*
 * Fetches the current reservation and recent trip history with the session token. The reply's
 * current object becomes a single CurrentItem in the manager, and its recent array becomes a list
 * of RecentItem. Each part is parsed in its own try block, so a missing or broken part is cleared
 * to null without blocking the other. The result is true as soon as the base check passes and the
 * body parses as JSON, even if both parts ended up null.
 */
package com.priterel.carpoolp.web;

import com.priterel.carpoolp.items.CurrentItem;
import com.priterel.carpoolp.items.RecentItem;
import com.priterel.carpoolp.services.CarPoolDataManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 현재예약 : 0301
 */
public class ProcProceeding_S0301 extends ProcBase {
    public static final String URL = "/proc/consumer/";
    public static final String CMD = "proceeding";

    public HashMap<String, String> GetParm(String ltk) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ltk", ltk);
        return params;
    }



    @Override
    public boolean Parsing(String strJson) {
        boolean result = false;
        if (!super.Parsing(strJson)) {
            return result;
        }
        JSONObject jobject;
        try{
            CarPoolDataManager manager = CarPoolDataManager.getIntance();
            jobject = new JSONObject(strJson);
            // A missing current object, or any missing required field in it, lands in the catch
            // below and sets the manager's item to null, so readers of that item must handle the
            // no-reservation case.
            try {
                JSONObject json_current = jobject.getJSONObject(WEBDefine.RES_PRM_CURRENT);
                String idx_boarding = json_current.getString(WEBDefine.RES_PRM_IDX_BOARDING);
                String idx_call = json_current.getString(WEBDefine.RES_PRM_IDX_CALL);
                String date = json_current.getString(WEBDefine.RES_PRM_TRANDATE);
                String start = json_current.getString(WEBDefine.RES_PRM_START);
                String destinattion = json_current.getString(WEBDefine.RES_PRM_DESTINATION);
                String people = json_current.getString(WEBDefine.RES_PRM_PEOPLE);
                String flg_proc = json_current.getString(WEBDefine.RES_PRM_FLG_PROC);
                // The remark is optional; a missing key leaves an empty string instead of
                // discarding the reservation.
                String remark = "";
                try {
                    remark = json_current.getString(WEBDefine.RES_PRM_REMARK);
                }catch(Exception e){
                    e.printStackTrace();
                }
                // The call index is written only after every required field was read, so a failed
                // current object leaves the manager's previous call index in place.
                manager.setIdx_call(idx_call);
                CurrentItem currentItem = new CurrentItem(idx_boarding,date,start,destinattion,people,flg_proc,remark);
                manager.setItem(currentItem);
            } catch (Exception e) {
                manager.setItem(null);
                e.printStackTrace();
            }
            try {
                // Entries collect in a local list handed over after the loop; an error on any
                // entry discards the whole list and stores null instead of the entries read so
                // far, while an empty array stores an empty list.
                ArrayList<RecentItem> recentItems = new ArrayList<>();
                JSONArray jsonRecents = jobject.getJSONArray(WEBDefine.RES_PRM_RECENT);
                for (int i = 0; i < jsonRecents.length(); i++) {
                    JSONObject jsonrecent = jsonRecents.getJSONObject(i);
                    String date = jsonrecent.getString(WEBDefine.RES_PRM_TRANDATE);
                    String start = jsonrecent.getString(WEBDefine.RES_PRM_START);
                    String destinaion = jsonrecent.getString(WEBDefine.RES_PRM_DESTINATION);
                    String people = jsonrecent.getString(WEBDefine.RES_PRM_PEOPLE);
                    String flg_proc = jsonrecent.getString(WEBDefine.RES_PRM_FLG_PROC);
                    String remark = "";
                    try{
                        remark = jsonrecent.getString(WEBDefine.RES_PRM_REMARK);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    RecentItem recentItem =  new RecentItem(date, start, destinaion,people,flg_proc,remark);
                    recentItems.add(recentItem);
                }
                manager.setAlRecentItems(recentItems);
            } catch (Exception e) {
                manager.setAlRecentItems(null);
                e.printStackTrace();

            }
            // Reached once the body parsed, regardless of whether either part above was cleared.
            result  = true;
        }catch(Exception e){
            e.printStackTrace();
        }

        return result;
    }
}
