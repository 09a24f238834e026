/*
 * Owns the socket used by SocketManager_02. It connects to the CarPoolDataManager IP on a fixed
 * port and runs the same framed receive loop as SocketThread. This loop acts only on CMD_NOTI
 * packets, posting message 9 to the handler. It still signals the WaitEvent after every popped
 * packet, so SendSync can return the shared receive frame. Close drops both the socket reference
 * and the singleton, so IsConnected turns false and the next Connect builds a new socket.
 */
package com.priterel.carpoolp.SOCKET;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.priterel.carpoolp.UserUtil.Util_Byte;
import com.priterel.carpoolp.UserUtil.WaitEvent;
import com.priterel.carpoolp.services.CarPoolDataManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class SocketThread_02 {
    int rtn;
    private final String TAG = "SocketThread";
    Context _context;
    Handler _handler;
    /**
     * Set by SendSync and cleared by Send; read only by the private Receive.
     */
    boolean _isSendSync = false;
    WaitEvent _waitEvent = new WaitEvent();
    private Socket _client = new Socket();
    UserProtocol _up = new UserProtocol();
    SocketFrame _sendFrame = new SocketFrame();
    SocketFrame _rcvFrame = new SocketFrame();
    /**
     * Written by SendSync. Connect with isSync true returns it in place of its own 0.
     */
    int _lastErr = 0;
    /**
     * Once Exit sets this, every SocketSend returns SOCKET_CNNT_FAIL for the life of this object.
     */
    boolean _isExit = false;
    private static volatile SocketThread_02 singletonInstance = null;

    private SocketThread_02(String param, Context context, Handler h) {
        _context = context;
        _handler = h;
    }

    /**
     * Double-checked locking on the volatile field; later context and handler arguments are
     * ignored once the instance exists.
     */
    public static SocketThread_02 getInstance(Context context, Handler h) {
        if (singletonInstance == null) {
            synchronized (SocketThread_02.class) {
                if (singletonInstance == null) {
                    singletonInstance = new SocketThread_02("PetsaferSocketThread", context, h);
                }
            }
        }
        return singletonInstance;
    }

    public static void releaseInstance() {
        synchronized (SocketThread_02.class) {
            singletonInstance = null;
        }
    }

    public void SetReceiveHandler(Handler h) {
        _handler = h;
    }

    /**
     * Returns false once Close has nulled the client, which lets Connect build a new socket.
     */
    public boolean IsConnected() {
        if (_client != null) {
            return _client.isConnected() && !_client.isClosed();
        }
        return false;
    }

    /**
     * Same steps as SocketThread.Connect, except for the fixed port; with isSync true, success
     * becomes the result of the latest SendSync.
     */
    public int Connect(boolean isSync) {
        if (IsConnected()) {
            return 0;
        }
        int err = DefError.SOCKET_CNNT_FAIL;

        try {
            _client = new Socket();

            // The port is a literal here, not the data manager's port.
            SocketAddress sc = new InetSocketAddress(CarPoolDataManager.getIntance().getIp(), 15434);
            System.out.println("CarPoolDataManager.getIntance().getIp()" + CarPoolDataManager.getIntance().getIp() + " ");
            _client.connect(sc, DefApp.cnntTimeOut);

            if (_client.isConnected()) {
                err = 0;
                _up.Clear();
                Thread th = new Thread(null, ReceiveRunnable, "ReceiveRunnable");
                th.start();
                if (isSync)
                    err = _lastErr;
            } else
                err = DefError.SOCKET_CNNT_FAIL;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return err;
    }

    /**
     * Nulling the client makes IsConnected false.
     * Releasing the singleton makes the next getInstance build a new object, while existing
     * references can still reconnect.
     */
    public void Close() {
        if (_client != null) {
            try {
                if (_client.isConnected())
                    _client.close();
                releaseInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        _client = null;
    }

    public void Exit() {
        _isExit = true;
        Close();
    }

    /**
     * Started by each successful Connect, so every new socket gets its own reading thread.
     */
    Runnable ReceiveRunnable = new Runnable() {
        public void run() {
            ReceiveWhile();
        }
    };

    private void ReceiveWhile() {

        Log.d(TAG, "run");
        byte[] bufSocktEvent = new byte[DefSocketFrame.RECEIVE_BUF_SIZE];
        int nRcv = 0;
        int err = 0;
        try {
            // If Close has nulled the client, this access throws, and the catch ends the loop.
            while (_client.isConnected()) {

                Log.e(TAG, "연결중 데이터 대기중 02");
                nRcv = _client.getInputStream().read(bufSocktEvent);
                Log.d(TAG, "nRcv = " + nRcv);
                if (nRcv < 0) {
                    Log.e(TAG, "연결끊김1");
                    _client.close();
                    return;
                }

                err = _up.Receive(bufSocktEvent, nRcv);

                // 0: one complete packet, 203: more data follows the packet
                if (err == 0 || err == DefError.SOCKET_OVER_PACKET) {
                    // The hex dump covers only the bytes of this read, not the whole assembled
                    // buffer.
                    Util_Byte.LogToHexString("커맨드recvPass", bufSocktEvent, nRcv);
                    do {
                        _rcvFrame.Parsing(_up.GetBuffer());
                        Log.e("_rcvFrame", _rcvFrame._cmd + "커맨드");

                        if (_rcvFrame._cmd == DefSocketFrame.CMD_NOTI) {
                            _handler.sendEmptyMessage(9);
                        }
                        _up.PopPacket();
                        // Signalled for every popped packet whatever its command; this is what
                        // wakes a waiting SendSync.
                        _waitEvent.setEvent();
                        err = (_up._nReceive >= DefSocketFrame.MIN_LEN) ? _up.CheckReceivePacket() : DefError.SOCKET_READING;
                    } while (err == 0 || err == DefError.SOCKET_OVER_PACKET);
                    // A malformed remainder discards all buffered bytes so the next read starts a
                    // new frame.
                    if (err == DefError.SOCKET_UNABLE_DATA) {
                        _up.Clear();
                    }
                }
                if (_client.isClosed()) {
                    break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (_client != null) {
                    _client.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        Log.e(TAG, "Send 연결끊김2");
    }


    private void Receive(byte[] payload) {
        _rcvFrame.Parsing(payload);


        if (_isSendSync)
            _waitEvent.setEvent();
        else {
            ReceiveApp(_rcvFrame);
        }
    }

    private int SocketSend(byte[] payload) {
        if (!_isExit) {
            // The null check is needed because Close clears the client.
            if (_client == null || !_client.isConnected()) {
                return DefError.SOCKET_CNNT_FAIL;
            }

            rtn = DefError.SOCKET_SEND_FAIL;
            try {
                _client.getOutputStream().write(payload);
                rtn = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rtn;
        }
        return DefError.SOCKET_CNNT_FAIL;
    }

    /**
     * Routes location replies and error frames; other commands fall through.
     */
    private void ReceiveApp(SocketFrame sn) {
        switch (sn._cmd) {
            case DefSocketFrame.CMD_LOC_RES:
                ReceiveApp_Loc_R(sn);
                break;
            case DefSocketFrame.CMD_ERROR:
                Receive_ERROR(sn);
                break;
            default:
                break;
        }
    }

    private void ReceiveApp_Loc_R(SocketFrame sn) {
        if (sn._payload[0] == 0) {
            String list_name = sn.GetPayloadToString(0, sn._payloadSize);
            Log.d(TAG, list_name);
        } else {
            Log.d(TAG, "파일 전송 실패");
        }
    }


    /**
     * Puts the first payload byte into a MSG_ERROR message under KEY_ERR; SocketManager_02's
     * internal handler is the one that checks for it.
     */
    private void Receive_ERROR(SocketFrame sock) {
        Log.d(TAG, "return err = " + sock._payload[0]);
        if (_handler != null) {
            Bundle bd = new Bundle();
            bd.putInt(DefApp.KEY_ERR, sock._payload[0]);
            Message msg = new Message();
            msg.what = DefApp.MSG_ERROR;
            msg.setData(bd);
            _handler.sendMessage(msg);
        }

    }


    private void Send(byte mkind, byte cmd, byte payload) {
        Send(mkind, cmd, new byte[] {payload});
    }

    public int Send(byte mkind, byte cmd, byte[] payload) {
        byte[] sn = _sendFrame.MakeFrame(mkind, cmd, payload);
        return Send(sn);
    }

    public int Send(byte[] payload) {
        _isSendSync = false;
        return SocketSend(payload);
    }

    /**
     * Blocks the caller until a packet is popped or the time passes. Clearing the assembly buffer
     * first drops partial input, so the reply is read from offset 0.
     */
    public SocketFrame SendSync(byte[] payload, int time) {
        SocketFrame rtnFrame = null;
        _isSendSync = true;

        _up.Clear();
        _waitEvent.resetEvent();

        _lastErr = SocketSend(payload);
        if (_lastErr != 0) return rtnFrame;
        if (_waitEvent.waitEvent(time)) {
            _lastErr = 0;
            Log.d("lasterr", "one");
        } else {
            _lastErr = DefError.SOCKET_TIME_OUT;
            Log.d("lasterr", "two");
        }
        // The frame handed back is the shared receive frame, not a copy.
        if (_lastErr == 0)
            rtnFrame = _rcvFrame;

        return rtnFrame;
    }

    public SocketFrame SendSync(byte mkind, byte cmd, byte[] payload,
                                int time) {
        byte[] sn = _sendFrame.MakeFrame(mkind, cmd, payload);
        return SendSync(sn, time);
    }


    /**
     * Holds the result of the latest SendSync: 0, a send error or SOCKET_TIME_OUT.
     */
    public int getLastError() {
        return _lastErr;
    }
}
