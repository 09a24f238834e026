/*
 * Singleton that builds chat user names from phonenumber and cphone and returns a fixed chat
 * password. It prefixes "d" for driver names and "c" for passenger names. The user's own name and
 * a contact's name take opposite prefixes, chosen by ProjectManager's current role.
 */
package com.priterel.carpoolp;

public class LogicManager {


    public static final String IMChatPassword       = "IMCHAT_PASSWORD_PLACEHOLDER";

    private LogicManager() {

    }

    private static final LogicManager ourInstance = new LogicManager();

    public static LogicManager getInstance() {
        return ourInstance;
    }


    /**
     * im chat format 格式化
     * */
    public String         imchat_userNameFormat         (String phonenumber , String cphone) {
        // The driver role is checked first, and an empty string is returned when neither role is
        // set. For example, a driver with "123" and "45" gets "d12345".
        if (ProjectManager.getInstance().isUserForDriver()) {
            return imchat_driverNameFormat(phonenumber , cphone);

        } else if (ProjectManager.getInstance().isUserForPassenger()) {
            return imchat_passengerNameFormat(phonenumber , cphone);

        }
        return "";
    }
    public String         imchat_driverNameFormat         (String phonenumber , String cphone) {
        return ("d" + phonenumber + cphone);
    }
    public String         imchat_passengerNameFormat         (String phonenumber , String cphone) {
        return ("c" + phonenumber + cphone);
    }
    /**
     * Mirrors imchat_userNameFormat: a driver's contact gets the "c" prefix and a passenger's
     * contact gets "d", so both sides derive the same names.
     */
    public String imchat_contactNameFormat (String phonenumber , String cphone) {
        if (ProjectManager.getInstance().isUserForDriver()) {
            return imchat_passengerNameFormat(phonenumber , cphone);

        } else if (ProjectManager.getInstance().isUserForPassenger()) {
            return imchat_driverNameFormat(phonenumber , cphone);

        }
        return "";
    }

    public String imchat_password() {
        return IMChatPassword;
    }



}
