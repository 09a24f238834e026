/*
 * Builds the login request and, from the server's reply, copies the session token, profile fields,
 * socket address and boarding and call indexes into the shared CarPoolDataManager singleton and
 * the static DefApp connection settings. The base-class Parsing check must pass before any field
 * is read. The values also stay in the instance fields, so those reflect the last reply parsed.
 */
package com.priterel.carpoolp.web;

import com.priterel.carpoolp.SOCKET.DefApp;
import com.priterel.carpoolp.services.CarPoolDataManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 로긴 : 0103
 */
public class ProcLogin_S0103 extends ProcBase {
    public static final String URL = "/proc/account/consumer/login.php";
    public static final String CMD = "login";

    /**
     * Packs the four credentials under fixed keys into a fresh map on every call; HashMap accepts
     * null, so a null argument is sent as a null value rather than rejected.
     */
    public HashMap<String, String> GetParm(String uid, String upw, String clientid, String regkind) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("upw", upw);
        params.put("clientid", clientid);
        params.put("regkind", regkind);

        return params;
    }

    /**
     * Hold the text of the last reply parsed; state and port stay strings here and are converted
     * only when handed on.
     */
    String ltk, name, img_url, id, ip, port, cash, state,idx_boarding, idx_call, gender;


    @Override
    public boolean Parsing(String strJson) {
        boolean result = false;
        // A reply rejected by the base class leaves the manager and DefApp untouched.
        if (!super.Parsing(strJson)) {
            return result;
        }

        try {
            CarPoolDataManager manager = CarPoolDataManager.getIntance();
            JSONObject jobject = new JSONObject(strJson);
            ltk = jobject.getString(WEBDefine.RES_PRM_LTK);
            name = jobject.getString(WEBDefine.RES_PRM_NAME);
            img_url = jobject.getString(WEBDefine.RES_PRM_FPATH);
            id = jobject.getString(WEBDefine.RES_PRM_ID);
            ip = jobject.getString(WEBDefine.RES_PRM_IP);
            port = jobject.getString(WEBDefine.RES_PRM_PORT);
            cash = jobject.getString(WEBDefine.RES_PRM_CASH);
            state = jobject.getString("state");
            idx_boarding = jobject.getString("idx_boarding");
            idx_call = jobject.getString("idx_call");
            gender = jobject.getString(WEBDefine.RES_PRM_GENDER);
            manager.setLtk(ltk);
            manager.setName(name);
            manager.setImg_url(img_url);
            manager.setMyid(id);
            manager.setCash(cash);
            manager.setIp(ip);
            manager.setPort(port);
            // Integer.valueOf throws on a non-numeric state; the earlier setters have already run,
            // so the manager is left partly updated while the method returns false.
            manager.setState(Integer.valueOf(state));
            manager.setIdx_boarding(idx_boarding);
            manager.setIdx_call(idx_call);
            manager.setGender(gender);
            // The address is assigned before the port is parsed, so a non-numeric port updates
            // DefApp.serverIp but not DefApp.portNumber.
            DefApp.serverIp = ip;
            DefApp.portNumber = Integer.parseInt(port);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
