/*
 * Singleton front end that sends frames to the socket server in the background through a shared
 * SocketThread. Callers get it with getInstance, register a UI Handler with set_handler, send with
 * SendLoc or SendCMD, and shut down with exit, which also discards the singleton. Each send runs
 * in its own AsyncTask that connects, builds the frame off the UI thread, sends it and reads the
 * thread's last error. Only a successful SendLoc reports back, by posting DefApp.LOCATION to the
 * registered handler.
 */
package com.priterel.carpoolp.SOCKET;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.priterel.carpoolp.services.CarPoolDataManager;

import java.util.ArrayList;

// Socket Manager 는 아래 적힌 메소드 만을 사용. -------------------------------------------------------
//
// 객체 생성 -------------------------------------------------------------
//1. getInstance(Context context)
//
// Thread Handler 수신 handler 지정 ---------------------------------------------------
//2. set_handler(Handler handler)
//
// socket, thread close
//3. exit()
//
// 위치 전송.
////// 좌표 송신.
//4. SendLoc(long id, float latitude, float longitude, int passCnt, ArrayList<String> passId)
////////////////////////////////////////////////////////////////////////////////////////////////////////////////
public class SocketManager
{
    public Context mContext;
    private static SocketManager instance;

    SocketThread                   _socketThread;
    /**
     * This internal handler goes to SocketThread at construction; set_handler later replaces the
     * thread's receive handler with the caller's handler.
     */
    private final SocketReceiveHandler   _handler;
    Handler handler;
    CarPoolDataManager manager;
    public final static String TAG = "SOCKETMANAGER";
    Boolean stop = false;
    Boolean use = false;
    public void setstop(Boolean _stop)
    {
        this.stop = _stop;
    }

    public void set_handler(Handler handler)
    {
        this.handler = handler;
        // The thread's receive handler is updated only when a thread exists; handler itself is
        // always stored for SetLoc to use.
        if(_socketThread != null)
        _socketThread.SetReceiveHandler(handler);
    }

    /**
     * The context is captured only on first creation; later calls return the existing instance and
     * ignore their argument unless setContext is used.
     */
    public static SocketManager getInstance(Context context)
    {
        if(instance == null)
            instance = new SocketManager(context);

        return instance;
    }

    public void setContext(Context context)
    {
        mContext = context;
    }

    private SocketManager(Context context)
    {
        this.mContext = context;
        _handler = new SocketReceiveHandler();
        _socketThread = SocketThread.getInstance(mContext,_handler);
    }

    /**
     * Stops the thread, releases the SocketThread singleton and clears this one, so the next
     * getInstance builds a fresh manager and thread.
     */
    public void exit()
    {
        if(_socketThread != null)
        {
            _socketThread.Exit();
        }

        SocketThread.releaseInstance();
        instance = null;
    }

    /**
     * Wraps the raw payload in a passenger frame; a null payload gives a zero-length frame, which
     * MakeFrame writes as MIN_LEN bytes.
     */
    public void SendCMD(long id, byte cmd, byte[] pay)
    {
        SocketFrame sf = new SocketFrame();
        sf._mkind = DefSocketFrame.ID_PASSINGER;
        sf._cmd = cmd;
        if(pay != null)
        {
            sf._payloadSize = pay.length;
            sf._payload = pay;
        }
        else
        {
            sf._payloadSize = 0;
            sf._payload = null;
        }
        use = false;
        SendCMD(sf);
    }

    /**
     * Every send uses a new task, because an AsyncTask can be executed only once.
     */
    public void SendCMD(SocketFrame pair)
    {

        SocketSendAsyncTask send = new SocketSendAsyncTask(mContext);
        send.setSocketFrame(pair);
        send.execute();

    }

    /**
     * The payload is built later in SetLoc's background step; here only the kind and CMD_LOC
     * command are fixed on the frame.
     */
    public void SendLoc(long id, float latitude, float longitude, int passCnt, ArrayList<String> passId)
    {
        LocPacket pair= new LocPacket();
        pair.Init(id, latitude, longitude, passCnt,passId);
        Log.e("좌표",latitude+" "+longitude);

        final SocketFrame sf = new SocketFrame();
        sf._mkind  = DefSocketFrame.ID_PASSINGER;
        sf._cmd = DefSocketFrame.CMD_LOC;
        SetLoc set = new SetLoc(mContext,pair,sf);
        set.execute();
    }


    class SocketReceiveHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if( msg.what == DefApp.MSG_ERROR)
            {
                msg.getData().getInt( DefApp.KEY_ERR );
            }
        }
    }

    /**
     * Connects, sends one location frame and reports success to the registered handler on the UI
     * thread.
     */
    class SetLoc extends AsyncTask
    {
        ProgressDialog mProgressDialog;
        private Context mContext;
        SocketFrame _sf;
        LocPacket _packet;
        public SetLoc(Context c,LocPacket p, SocketFrame frame)
        {
            mContext = c;
            _packet = p;
            _sf = frame;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // A result of 0 means connected; any other value skips the send and is returned
            // unchanged.
            int rtn = _socketThread.Connect(true);
            Log.d(TAG,"rtn = "+rtn);
            if( rtn == 0)
            {
                _sf._payload = _packet.Make();
                _sf._payloadSize = _sf._payload.length;

                // Send's outcome is read back through getLastError rather than from a return
                // value.
                _socketThread.Send( _sf.MakeFrame() );
                rtn = _socketThread.getLastError();

                switch(rtn)
                {
                    // A failed send closes the socket, so the next task's Connect call starts
                    // over.
                    case DefError.SOCKET_SEND_FAIL:
                        _socketThread.Close();
                        break;
                }
            }

            return rtn;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            System.out.println("progress exit");

            int err5 = ((Integer)o).intValue();
            Log.d(TAG,"err5 = " + err5);
            if(err5 == 0)
            {
                // Requires set_handler to have been called first, because handler is used here
                // without a check.
                handler.sendEmptyMessage(DefApp.LOCATION);
            }
        }
    }
    // 앱프레임을 비동기로 송신합니다.
    class SocketSendAsyncTask extends AsyncTask
    {
        ProgressDialog mProgressDialog;
        private Context mContext;

        SocketFrame _sf;

        public void setSocketFrame( SocketFrame pair )
        {
            _sf = pair;
        }

        public SocketSendAsyncTask(Context c)
        {
            mContext = c;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            // Same connect-then-send sequence as SetLoc, except the frame is built before the task
            // runs, and the result is only logged.
            int rtn = _socketThread.Connect(true);
            Log.d(TAG,"rtn = " + rtn);
            if( rtn == 0 )
            {
                publishProgress(1);

                _socketThread.Send( _sf.MakeFrame() );
                rtn = _socketThread.getLastError();
            }
            // A raw 1, whether from connecting or sending, is reported as DefError.NO_CCTV.
            if(rtn == 1)
            {
                rtn = DefError.NO_CCTV;
            }
            return rtn;
        }

        private int ReceiveApp(SocketFrame rf )
        {
            switch(rf._cmd)
            {
                case DefSocketFrame.CMD_ERROR:
                    return Receive_ERROR(rf);
            }
            return 0;
        }

        private int Receive_ERROR(SocketFrame rf )
        {
            Log.d(TAG,"return err = " + rf._payload[0]);
            return rf._payload[0];
        }


        @Override
        protected void onProgressUpdate(Object[] values)
        {
            super.onProgressUpdate(values);

            switch( (Integer)values[0] ){
                case 0:
                    break;
                case 1:
                    break;
            }
        }

        @Override
        protected void onPostExecute(Object o)
        {
            super.onPostExecute(o);

            int err = ((Integer)o).intValue();
            Log.d(TAG,"err = " + err);
        }
    }
}
