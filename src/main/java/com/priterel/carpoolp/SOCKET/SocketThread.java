/*
 * Keeps one TCP socket to the IP and port held by CarPoolDataManager, plus a background loop that
 * rebuilds framed packets from the bytes it reads. Connect opens the socket and starts that loop
 * on a new thread. SendSync clears the assembly buffer, writes a frame and blocks on a WaitEvent;
 * the loop sets the event after each packet it handles, and SendSync then returns the shared
 * receive frame. Packets with command CMD_NOTI post message 9 to the current handler. Every other
 * packet's payload is read as a count followed by position entries, which are stored in
 * CarPoolDataManager. The caller's thread and the receive thread share the last error, the sync
 * flag and the receive frame.
 */
package com.priterel.carpoolp.SOCKET;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.priterel.carpoolp.UserUtil.WaitEvent;
import com.priterel.carpoolp.items.Positionsitem;
import com.priterel.carpoolp.services.CarPoolDataManager;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

public class SocketThread {
    int rtn;
    private final String TAG = "SocketThread";
    Context _context;
    Handler _handler;
    /**
     * Set by SendSync and cleared by Send; read only by the private Receive.
     */
    boolean _isSendSync = false;
    /**
     * Reset by SendSync before it writes, and set by the receive loop after each popped packet;
     * this is how SendSync learns that a packet arrived.
     */
    WaitEvent _waitEvent = new WaitEvent();
    private Socket _client = new Socket();
    UserProtocol _up = new UserProtocol();
    SocketFrame _sendFrame = new SocketFrame();
    /**
     * Reused for every parsed packet, so a frame returned by SendSync is overwritten when the next
     * packet is parsed.
     */
    SocketFrame _rcvFrame = new SocketFrame();
    /**
     * Written by SendSync. Connect with isSync true returns this value in place of its own 0.
     */
    int _lastErr = 0;
    /**
     * Once Exit sets this, SocketSend refuses every write with SOCKET_CNNT_FAIL; nothing in the
     * class sets it back.
     */
    boolean _isExit = false;
    private static volatile SocketThread singletonInstance = null;

    private SocketThread(String param, Context context, Handler h) {
        _context = context;
        _handler = h;
    }

    /**
     * Double-checked locking on the volatile field. The context and handler from the first call
     * are kept; SetReceiveHandler is how to change the handler later.
     */
    public static SocketThread getInstance(Context context, Handler h) {
        if (singletonInstance == null) {
            synchronized (SocketThread.class) {
                if (singletonInstance == null) {
                    singletonInstance = new SocketThread("PetsaferSocketThread", context, h);
                }
            }
        }
        return singletonInstance;
    }

    /**
     * Only forgets the singleton; the old object's socket and receive thread are left running.
     */
    public static void releaseInstance() {
        synchronized (SocketThread.class) {
            singletonInstance = null;
        }
    }

    public void SetReceiveHandler(Handler h) {
        _handler = h;
    }

    /**
     * Socket.isConnected stays true after close once the socket has connected, so a closed socket
     * counts as not connected.
     */
    public boolean IsConnected() {
        if (_client != null) {
            return _client.isConnected() && !_client.isClosed();
        }
        return false;
    }

    /**
     * Returns 0 without reconnecting while the current socket is open. Any exception during
     * address lookup or connect leaves the result at SOCKET_CNNT_FAIL. With isSync true, success
     * is replaced by _lastErr, which holds the outcome of the latest SendSync.
     */
    public int Connect(boolean isSync) {
        if (IsConnected()) {
            return 0;
        }
        int err = DefError.SOCKET_CNNT_FAIL;

        try {
            _client = new Socket();

            // The port is parsed from the data manager's value here; a non-numeric port throws and
            // is caught, so Connect returns SOCKET_CNNT_FAIL.
            SocketAddress sc = new InetSocketAddress(CarPoolDataManager.getIntance().getIp(), Integer.valueOf(CarPoolDataManager.getIntance().getPort()));
            _client.connect(sc, DefApp.cnntTimeOut);

            if (_client.isConnected()) {
                err = 0;
                // Clearing before the loop starts discards bytes left over from the previous
                // connection.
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
     * Closing makes IsConnected false, and a read blocked in the receive loop then throws, which
     * ends that thread.
     */
    public void Close() {
        if (_client != null) {
            try {
                _client.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void Exit() {
        _isExit = true;
        Close();
    }

    Runnable ReceiveRunnable = new Runnable() {
        public void run() {
            ReceiveWhile();
        }
    };

    /**
     * Reads chunks into a 512512-byte buffer and appends them to _up. While a whole packet sits at
     * the front, it is parsed, handled and popped. End of stream closes the socket and
     * returns.
     */
    private void ReceiveWhile() {

        Log.d(TAG, "run");
        byte[] bufSocktEvent = new byte[DefSocketFrame.RECEIVE_BUF_SIZE];
        int nRcv = 0;
        int err = 0;
        try {
            // isConnected stays true after close, so the loop actually ends through the isClosed
            // check below, the end-of-stream return, or an exception.
            while (_client.isConnected()) {

                Log.e(TAG, "연결중 데이터 대기중 01");
                nRcv = _client.getInputStream().read(bufSocktEvent);
                Log.d(TAG, "nRcv = " + nRcv);
                // A negative count means end of stream.
                if (nRcv < 0) {
                    _client.close();
                    return;
                }

                err = _up.Receive(bufSocktEvent, nRcv);

                // 0: one complete packet, 203: more data follows the packet
                if (err == 0 || err == DefError.SOCKET_OVER_PACKET) {
                    // Handles each whole packet at the front of the buffer in turn: parse,
                    // dispatch, pop, signal, then check what is left. For example, with 20 bytes
                    // holding one 12-byte packet and the start of another, the first pass handles
                    // 12 bytes. The remaining 8 make CheckReceivePacket report SOCKET_READING,
                    // which ends the loop until more data is read.
                    do {
                        // Parsing reads from offset 0 of the assembly buffer, where PopPacket has
                        // moved the next packet.
                        _rcvFrame.Parsing(_up.GetBuffer());
                        Log.e("_rcvFrame", _rcvFrame._cmd + "커맨드");

                        if (_rcvFrame._cmd == DefSocketFrame.CMD_NOTI) {
                            _handler.sendEmptyMessage(9);
                        } else {
                            ByteBuffer byteBuffer = ByteBuffer.wrap(_rcvFrame._payload);
                            CarPoolDataManager pm = CarPoolDataManager.getIntance();

                            // ByteBuffer.wrap reads big-endian by default. The loop also stops
                            // when fewer than 12 bytes remain; e.g. count 3 followed by 28 bytes
                            // reads two entries, because 4 bytes are left.
                            int count = byteBuffer.getInt();
                            // each position entry is 12 bytes: int id, float, float
                            for (int i = 0; i < count && byteBuffer.remaining() >= 12; i++) {
                                int id = byteBuffer.getInt();
                                float latitude = byteBuffer.getFloat();
                                float longitude = byteBuffer.getFloat();
                                // An entry with a zero latitude or longitude is logged but not
                                // stored.
                                if (latitude != 0.0F && longitude != 0.0F) {
                                    pm.setPositionsitem(new Positionsitem(id, latitude, longitude));
                                }
                                Log.e("_rcvFrame", id + " " + latitude + " " + longitude);
                            }
                        }

                        _up.PopPacket();

                        // Signalled for every packet, not only replies, so a waiting SendSync gets
                        // whichever packet was parsed last.
                        _waitEvent.setEvent();
                        err = (_up._nReceive >= DefSocketFrame.MIN_LEN) ? _up.CheckReceivePacket() : DefError.SOCKET_READING;
                    } while (err == 0 || err == DefError.SOCKET_OVER_PACKET);
                    // A malformed remainder throws away all buffered bytes, so assembly restarts
                    // with the next read.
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
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        Log.e(TAG, "연결끊김 01");
    }


    private void Receive(byte[] payload) {
        _rcvFrame.Parsing(payload);


        if (_isSendSync)
            _waitEvent.setEvent();
        else {
            ReceiveApp(_rcvFrame);
        }
    }

    /**
     * Returns 0 when the write completes, SOCKET_SEND_FAIL when it throws, and SOCKET_CNNT_FAIL
     * when the socket never connected or after Exit.
     */
    private int SocketSend(byte[] payload) {
        if (!_isExit) {
            if (!_client.isConnected()) {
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
     * Only location replies and error frames are routed; any other command is ignored.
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

    /**
     * A first payload byte of 0 logs the whole payload as a string; any other value logs a
     * failure.
     */
    private void ReceiveApp_Loc_R(SocketFrame sn) {
        if (sn._payload[0] == 0) {
            String list_name = sn.GetPayloadToString(0, sn._payloadSize);
            Log.d(TAG, list_name);
        } else {
            Log.d(TAG, "파일 전송 실패");
        }
    }


    /**
     * Sends the first payload byte to the handler as KEY_ERR in a MSG_ERROR message, e.g. a
     * payload starting with 4 gives err 4.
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

    /**
     * Builds the bytes in the shared send frame, then writes them without waiting for a reply.
     */
    public int Send(byte mkind, byte cmd, byte[] payload) {
        byte[] sn = _sendFrame.MakeFrame(mkind, cmd, payload);
        return Send(sn);
    }

    public int Send(byte[] payload) {
        _isSendSync = false;
        return SocketSend(payload);
    }

    /**
     * Blocks the calling thread until the receive loop signals or the time runs out. The assembly
     * buffer is cleared first so the awaited packet starts at offset 0.
     */
    public SocketFrame SendSync(byte[] payload, int time) {
        SocketFrame rtnFrame = null;
        _isSendSync = true;

        _up.Clear();
        _waitEvent.resetEvent();

        _lastErr = SocketSend(payload);
        // A failed write returns null at once, with its error left in _lastErr.
        if (_lastErr != 0) return rtnFrame;
        if (_waitEvent.waitEvent(time)) {
            _lastErr = 0;
            Log.d("lasterr", "one");
        } else {
            _lastErr = DefError.SOCKET_TIME_OUT;
            Log.d("lasterr", "two");
        }
        // Returns the shared receive frame itself, so callers must read it before another packet
        // overwrites it.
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
     * 0, a send error, or SOCKET_TIME_OUT from the latest SendSync.
     */
    public int getLastError() {
        return _lastErr;
    }
}
