/*
 * Defines the wire format shared by SocketFrame and LocPacket. A frame is the STX byte, a kind
 * byte, a command byte, a 4-byte payload length, the payload, and the ETX byte.
 */
package com.priterel.carpoolp.SOCKET;

public class DefSocketFrame
{
    // byte sequence
    public static boolean isBigEndian = true;

    public static String charsetName = "UTF-8";



    // STX IDX
    public static final byte STX = 0x02;
    // ETX IDX
    public static final byte ETX = 0x03;

    // appFrame idx
    public static final int IDX_MKIND         = 1;
    public static final int IDX_CMD         = 2;
    /**
     * The length sits at bytes 3 to 6, so the payload always starts at byte 7.
     */
    public static final int IDX_LEN = 3;
    public static final int IDX_PAYLOAD = 7;

    // appFrame max length
    public static final int MAX_LEN = 2 * 1024 * 1024;
    /**
     * MIN_LEN is the frame with an empty payload: 1 STX + 1 kind + 1 cmd + 4 length + 1 ETX = 8
     * bytes.
     */
    public static final int MIN_LEN = 8;

    // 송신 후, 응답 받을 때 까지 대기 시간
    public static int sendWaitTimeOut   = 5000; // ms

    public static final byte ID_DRIVER = 0;
    public static final byte ID_PASSINGER = 1;

    // receive buffer size
    public static final int RECEIVE_BUF_SIZE = 512512;
    public static final int CHUNK_SIZE = 512000;


    // CMD
    public static final byte CMD_CNNT    = (byte) 0x00;
    /** 위치 정보 */
    public static final byte CMD_LOC    = (byte) 0x01;
    public static final byte CMD_LOC_RES    = (byte) 0x11;
    /** 알림 */
    public static final byte CMD_NOTI = (byte) 0x02;
    /** 접속 */
    public static final byte CMD_CONN = (byte) 0x03;

    /** ERROR CMD */
    public static final byte CMD_ERROR = (byte) -0x01;

    // CMD ERROR VALUE RESERVE
    /** 성공 */
    public static final byte ERR_VAL_SUCCESS    = (byte) 0x00;
    /** 접속 실패 */
    public static final byte ERR_VAL_NOT_CNNT = (byte) 0x01;
    public static final byte ERR_VAL_FAIL = (byte) 0x10;
}
