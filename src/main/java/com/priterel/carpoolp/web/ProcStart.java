/*
 * Downloads the list of reference locations, without parameters, and sorts each entry into start
 * points when loc_kind is "0" and destinations for any other value. Each side is kept both as a
 * flat list in reply order and as a map from direction to the entries with that direction. All
 * four collections are built locally and handed to CarPoolDataManager together after the loop, so
 * readers never see a mix of old and new data.
 */
package com.priterel.carpoolp.web;

import com.priterel.carpoolp.items.DriverAreaitem;
import com.priterel.carpoolp.services.CarPoolDataManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 출발지/도착지 정보요청 : 0203
 */
public class ProcStart extends ProcBase {
    public static final String URL = "/proc/ref/destination.php";
    public static final String CMD = "start";

    public HashMap<String, String> GetParm() {
        HashMap<String, String> params = new HashMap<>();
        return params;
    }

    /**
     * Overwritten on every loop pass, so after parsing they hold the last entry read.
     */
    String idx_refa, title, loc_kind, latitude, longitude, direction;

    @Override
    public boolean Parsing(String strJson) {
        // 결과 처리 - 서버 오류 메시지
        if (!super.Parsing(strJson)) {
            return false;
        }
        // 결과 처리 - 아래 부분을 적절히 변경해야 한다.
        try {
            CarPoolDataManager manager = CarPoolDataManager.getIntance();
            ArrayList<DriverAreaitem> arrayList_start = new ArrayList<>();
            HashMap<String, ArrayList<DriverAreaitem>> currentitem_start = new HashMap<>();
            ArrayList<DriverAreaitem> arrayList_dest = new ArrayList<>();
            HashMap<String, ArrayList<DriverAreaitem>> currentitem_dest = new HashMap<>();
            JSONObject jsonObject = new JSONObject(strJson);
            currentitem_start.clear();
            currentitem_dest.clear();
            // If the items array is missing or any entry lacks a field, the exception is swallowed
            // here, none of the four setters run, and the method still returns true with the
            // manager's earlier lists intact.
            try {
                JSONArray items = jsonObject.getJSONArray(WEBDefine.RES_PRM_ITEMS);
                for (int i = 0; i < items.length(); i++) {
                    JSONObject jobject = items.getJSONObject(i);
                    idx_refa = jobject.getString(WEBDefine.RES_PRM_IDX_REFS);
                    title = jobject.getString(WEBDefine.RES_PRM_TITLE);
                    loc_kind = jobject.getString(WEBDefine.RES_PRM_LOC_KIND);
                    latitude = jobject.getString(WEBDefine.RES_PRM_LATITUDE);
                    longitude = jobject.getString(WEBDefine.RES_PRM_LONGITUDE);
                    direction = jobject.getString(WEBDefine.RES_PRM_DIRECTION);


                    // Example: entries (A, "0", "N"), (B, "0", "N") and (C, "1", "S") give start
                    // list [A, B], start map {N: [A, B]}, destination list [C] and destination map
                    // {S: [C]}.
                    if (loc_kind.equals("0")) {
                        ArrayList<DriverAreaitem> onestartitems = currentitem_start.get(direction);
                        if (onestartitems == null) {
                            onestartitems = new ArrayList<>();
                        }
                        DriverAreaitem driverAreaitem =new DriverAreaitem(idx_refa, title, loc_kind, latitude, longitude, direction);

                        onestartitems.add(driverAreaitem);
                        // The put is needed the first time a direction appears, because the new
                        // list exists only locally until stored; later puts store the same list
                        // again.
                        currentitem_start.put(direction, onestartitems);
                        // The flat list receives its own DriverAreaitem instance, separate from
                        // the one in the map.
                        arrayList_start.add(new DriverAreaitem(idx_refa, title, loc_kind, latitude, longitude, direction));
                    } else {
                        System.out.println(" "+direction+" "+title);
                        ArrayList<DriverAreaitem> onedestitems = currentitem_dest.get(direction);

                        if (onedestitems == null) {
                            onedestitems = new ArrayList<>();
                        }
                        onedestitems.add(new DriverAreaitem(idx_refa, title, loc_kind, latitude, longitude, direction));
                        currentitem_dest.put(direction, onedestitems);
                        arrayList_dest.add(new DriverAreaitem(idx_refa, title, loc_kind, latitude, longitude, direction));
                    }
                }
                manager.setStartItems(arrayList_start);
                manager.setDesitems(arrayList_dest);
                manager.setStartItemMaps(currentitem_start);
                manager.setDestItemMaps(currentitem_dest);
            } catch (Exception e) {

            }
        } catch (Exception e) {
            // Only failures outside the inner block, such as a body that is not valid JSON, reach
            // here and produce false.
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
