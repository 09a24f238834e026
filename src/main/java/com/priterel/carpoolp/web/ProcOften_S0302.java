/*
 * Requests the user's frequently used trips with only the session token, and turns the reply's
 * item array into CustomerItem objects stored as the manager's often list. The list is built
 * locally and handed over only after every item has parsed, so a failure partway keeps whatever
 * list the manager held before. A false result means either the base check failed or the body
 * could not be read.
 */
package com.priterel.carpoolp.web;

import com.priterel.carpoolp.items.CustomerItem;
import com.priterel.carpoolp.services.CarPoolDataManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 자주 쓰는 주소 : 0302
 */
public class ProcOften_S0302 extends ProcBase {
    public static final String URL = "/app/proc/customer/often.php";
    public static final String CMD = "often";

    public HashMap<String, String> GetParm(String ltk) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ltk",ltk);
        return params;
    }

    @Override
    public boolean Parsing(String strJson) {
        boolean result = false;
        if (!super.Parsing(strJson)) {
            return result;
        }
        try {
            JSONObject jobject = new JSONObject(strJson);
            // The loop count comes from the total field, not from the array length; total must not
            // exceed the array's size, otherwise getJSONObject throws and nothing is stored.
            int total = jobject.getInt(WEBDefine.RES_PRM_TOTAL);
            ArrayList<CustomerItem> customeritems = new ArrayList<>();
            JSONArray jArray = jobject.getJSONArray(WEBDefine.RES_PRM_ITEMS);
            for (int i=0; i<total; i++){
                JSONObject jsonObject = jArray.getJSONObject(i);
                String date = jsonObject.getString(WEBDefine.RES_PRM_TIME);
                String start = jsonObject.getString(WEBDefine.RES_PRM_START);

                String destination = jsonObject.getString(WEBDefine.RES_PRM_DESTINATION);
                int people = jsonObject.getInt(WEBDefine.RES_PRM_SIT);
                // The remark is optional: when the key is missing the item keeps an empty string
                // and parsing continues.
                String remarck = "";
                try {
                    remarck = jsonObject.getString(WEBDefine.RES_PRM_REMARK);
                }catch(Exception e){
                    e.printStackTrace();
                }
                // The first constructor argument is always an empty string here, and the reply's
                // time value goes into the second.
                CustomerItem customerItem = new CustomerItem("",date,start,destination,people,remarck);
                customeritems.add(customerItem);
            }
            CarPoolDataManager.getIntance().setAlOftenCustomerItem(customeritems);
            result = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
