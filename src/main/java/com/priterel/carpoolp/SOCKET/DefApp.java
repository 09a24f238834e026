/*
 * Holds app-wide socket settings: the server host and port, a connect timeout, the bundle key for
 * error values, and the message codes that are sent to a UI Handler.
 */
package com.priterel.carpoolp.SOCKET;

public class DefApp
{

    public static String   serverIp = "192.168.0.70";
    public static int      portNumber	= 15433;

    public static int      cnntTimeOut	= 1000;

    // callback KEY value
    public static String   KEY_ERR      = "ERR";

    // handler result code
    public static final int REFRESH      = 100;
    public static final int PLACE        = 101;
    public static final int LOCATION = 102;

    /**
     * MSG_ERROR is the message code SocketManager's internal handler checks before reading KEY_ERR
     * from the message data.
     */
    public static final int MSG_ERROR    = 10;

    public static long      cctvID    = 3;
    public static long      myID = 3;
    public static String    myName = "test app";
}
