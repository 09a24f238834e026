/*
 * Lists integer result codes for the socket layer, grouped in ranges: 0 for success, low values
 * for server refusals, 200s for socket failures, 300s for frame handling, and 999 for other client
 * errors. SocketManager treats 0 as success and closes the socket on SOCKET_SEND_FAIL.
 */
package com.priterel.carpoolp.SOCKET;

public class DefError
{
    // Success Code
    public static final int SUCCESS               = 0;

    // Server Fail Code
    public static final int FAIL_LOGIN            = 1;

    // Client Fail Code
    public static final int FAIL_ETC              = 999;

    // Socket Connection Fail
    public static final int SOCKET_READING        = 200;
    public static final int SOCKET_TIME_OUT       = 201;
    public static final int SOCKET_UNABLE_DATA = 202;
    public static final int SOCKET_OVER_PACKET = 203;
    public static final int SOCKET_CNNT_FAIL      = 210;
    public static final int SOCKET_SEND_FAIL      = 211;

    // AppFrame Fail
    public static final int PASING_FAIL           = 300;
    public static final int CANCEL                = 301;

    // 내부에서만 사용
    public static final int NO_CCTV          = 199;
}
