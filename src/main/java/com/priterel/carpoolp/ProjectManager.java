package com.priterel.carpoolp;

/**
 * singleton! call by getInstance()
 */
public class ProjectManager {
    /** 드라이버
     * */
    public static final int USER_DRIVER = 0;
    /** 승객
     * */
    public static final int USER_PASSENGER = 1;

    private final int USER_TYPE;

    private static final ProjectManager ourInstance = new ProjectManager();

    /**
     * create single instance
     * @return manager instance
     */
    public static ProjectManager getInstance() {
        return ourInstance;
    }

    /**
     * USER_TYPE is fixed by the build flavor when the class loads. Any flavor other than
     * "passenger" counts as driver, so exactly one of the two checks is true.
     */
    private ProjectManager() {
        if( BuildConfig.FLAVOR.equals("driver") ){
            USER_TYPE = USER_DRIVER;
        }else if( BuildConfig.FLAVOR.equals("passenger") ){
            USER_TYPE = USER_PASSENGER;
        }else{
            USER_TYPE = USER_DRIVER;
        }
    }

    /**
     * check driver user
     * @return true=driver user
     */
    public boolean isUserForDriver(){
        return ( USER_TYPE == USER_DRIVER );
    }

    /**
     * check passenger user
     * @return true=passenger user
     */
    public boolean isUserForPassenger(){
        return ( USER_TYPE == USER_PASSENGER );
    }
}
