/*
 * Holds the server base addresses and the key names shared by the request builders and the reply
 * parsers. REQ_PRM_ keys are sent as request parameters and RES_PRM_ keys are read from JSON
 * replies, and several names appear in both sets with the same text. The address fields are
 * mutable statics that receive their final values when the class loads.
 */
package com.priterel.carpoolp.web;

public class WEBDefine {

    public static String VER = "3.06";
    public static String URL = "https://service.example/app2";
    public static String URL2 = "https://service.example/cp/c/?idx=";
    public static String HELP_URL = "https://carpool.example/app2/com/help/c/";

    /**
     * The override below does not touch the Debug_ fields, so they keep their built-in values.
     */
    public static String Debug_URL = "https://service.example/app2";
    public static String Debug_URL2 = "https://service.example/cp/c/?idx=";

    // -Dcarpool.url=http://127.0.0.1:<port> points the app at a server on this machine
    static {
        // Static initializers run in textual order, so this block must stay after URL, URL2 and
        // HELP_URL; otherwise their initializers would overwrite what it assigns. When the
        // property is unset or empty, the built-in addresses stay.
        String url = System.getProperty("carpool.url", "");
        if (!url.isEmpty()) {
            // Each override appends the same path suffix as the built-in value: a base B gives
            // B/app2, B/cp/c/?idx= and B/app2/com/help/c/. URL2 ends in idx=, so a value appended
            // to it becomes that query parameter.
            URL = url + "/app2";
            URL2 = url + "/cp/c/?idx=";
            HELP_URL = url + "/app2/com/help/c/";
        }
    }

    public static final String REQ_PRM_IDX_BOARDING = "idx_boarding";
    public static final String REQ_PRM_IDX_CALL = "idx_call";

    public static final String REQ_PRM_PAY = "pay";
    public static final String REQ_PRM_SIT = "sit";
    public static final String REQ_PRM_BONUS = "bonus";
    public static final String REQ_PRM_PEOPLE = "people";
    public static final String REQ_PRM_STATE = "state";
    public static final String REQ_PRM_PAGE = "page";
    public static final String REQ_PRM_START = "start";
    public static String REQ_PRM_TRANDATE = "trandate";
    public static final String REQ_PRM_DESTINATION = "destination";
    public static final String REQ_PRM_IDX_DEST1 = "idx_dest1";
    public static final String REQ_PRM_IDX_DEST2 = "idx_dest2";
    public static String REQ_PRM_REMARK = "remark";
    public static String REQ_PRM_PAYTYPE = "paytype";
    public static final String REQ_PRM_REFUND = "refund";

    public static final String REQ_PRM_RE_USER_NAME = "re_user_name";
    public static final String REQ_PRM_OPENID = "openid";
    /**
     * The login token goes out under this key, and ProcWallet_S0310 puts its argument here.
     */
    public static final String REQ_PRM_LTK = "ltk";

    public static String RES_PRM_TITLE = "title";

    public static String RES_PRM_REGID = "regid";
    public static String RES_PRM_IP = "ip";
    public static String RES_PRM_PORT = "port";

    public static String RES_PRM_NAME = "name";
    public static String RES_PRM_UID = "uid";
    public static String RES_PRM_UPW = "upw";

    public static String RES_PRM_GENDER = "gender";
    public static String RES_PRM_PHONE = "phone";

    public static String RES_PRM_LATITUDE = "latitude";

    public static String RES_PRM_LONGITUDE = "longitude";
    public static String RES_PRM_IDX = "idx";
    public static String RES_PRM_RID = "rid";
    public static String RES_PRM_DIRECTION = "direction";
    public static String RES_PRM_DRIVER = "driver";

    public static String RES_PRM_CALL = "call";
    public static String RES_PRM_BOARDING = "boarding";
    public static String RES_PRM_RECENT = "recent";
    public static String RES_PRM_LOC_KIND = "loc_kind";

    public static String RES_PRM_ID = "id";

    public static String RES_PRM_DISTANCE = "distance";
    public static String RES_PRM_TOTAL = "total";
    public static String RES_PRM_CURRENT = "current";
    public static String RES_PRM_TIME = "time";
    public static String RES_PRM_PEOPLE = "people";

    public static String RES_PRM_CASH = "cash";
    public static String RES_PRM_COST = "cost";
    public static String RES_PRM_ITEMS = "items";
    public static String RES_PRM_URL = "url";

    public static String RES_PRM_VERSION = "version";
    /**
     * The reply key for the update method is update_method, so this constant's name and its value
     * differ.
     */
    public static String RES_PRM_UPDATE = "update_method";
    public static String RES_PRM_SITE = "site";

    public static String RES_PRM_LTK = "ltk";
    public static String RES_PRM_DESTINATION = "destination";
    public static String RES_PRM_START = "start";

    public static String RES_PRM_ROAD = "road";
    public static String RES_PRM_STARTS = "starts";
    public static String RES_PRM_DESTINATIONS = "destinations";
    public static String RES_PRM_IDX_CALL = "idx_call";

    public static String RES_PRM_REMARK = "remark";

    public static final String RES_PRM_PAY = "pay";
    public static String RES_PRM_TRANDATE = "trandate";
    public static String RES_PRM_CAR_COLOR = "car_color";
    public static String RES_PRM_CAR_TYPE = "car_type";

    /**
     * Likewise, the car number arrives under car_numb rather than a key matching the constant
     * name.
     */
    public static String RES_PRM_CAR_NUMBER = "car_numb";
    public static String RES_PRM_SIT = "sit";
    public static String RES_PRM_IDX_BOARDING = "idx_boarding";
    public static String RES_PRM_IDX_REFA = "idx_refa";
    public static String RES_PRM_IDX_REFS = "idx_refs";

    public static String RES_PRM_IMG_URL = "img_url";

    public static String RES_PRM_AUTH_NUM = "auth_num";

    public static String RES_PRM_ISCALL = "iscall";

    public static String RES_PRM_FLAG = "flag";

    public static String RES_PRM_ACCEPT = "accept";

    /**
     * This is the same text as the literal flg_proc that ProcWallet_S0310 reads for each money
     * entry.
     */
    public static String RES_PRM_FLG_PROC = "flg_proc";

    public static String RES_PRM_FPATH = "fpath";

}
