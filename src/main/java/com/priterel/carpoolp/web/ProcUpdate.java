/*
 * Requests the current version details and stores the version, update and site strings into
 * CarPoolDataManager. A true result means all three values were read and stored.
 */
package com.priterel.carpoolp.web;

import com.priterel.carpoolp.services.CarPoolDataManager;

import java.util.HashMap;

import org.json.JSONObject;

public class ProcUpdate extends ProcBase {

    public static final String URL = "/proc/ref/version.php";
    public static final String CMD = "update";

    public HashMap<String, String> GetParm(String ltk) {
        HashMap<String, String> params = new HashMap<>();
        // The request always carries the fixed value "1" under regkind.
        params.put("regkind", "1");
        return params;
    }

    String version, update, site;

    @Override
    public boolean Parsing(String strJson) {
        // The base-class check is not called, so the result depends only on whether the body
        // parses and the three fields can be read.
        boolean result = false;
        try {
            CarPoolDataManager manager = CarPoolDataManager.getIntance();
            JSONObject jobject = new JSONObject(strJson);
            version = jobject.getString(WEBDefine.RES_PRM_VERSION);
            update = jobject.getString(WEBDefine.RES_PRM_UPDATE);
            site = jobject.getString(WEBDefine.RES_PRM_SITE);
            // The setters run only after all three reads succeed, so a missing field leaves the
            // manager unchanged even though earlier instance fields may already hold new values.
            manager.setVersion(version);
            manager.setUpdate(update);
            manager.setSite(site);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return result;
    }
}
