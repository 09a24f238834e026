/*
 * Sends passenger frames to the server from background AsyncTasks, through one shared
 * SocketThread_02 behind a lazily built singleton. SendConn packs an int id into a four-byte
 * payload. SendNotification sends a frame with no payload. Each task first connects through the
 * socket thread, then sends, and on a zero result posts empty message 0 to the Handler given to
 * set_handler. The same Handler is passed on to the socket thread as its receive handler. exit
 * closes the socket thread and drops the singleton, so a later getInstance builds a new manager.
 */
package com.priterel.carpoolp.SOCKET;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.priterel.carpoolp.UserUtil.Util_Byte;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SocketManager_02 {
	private final SocketReceiveHandler _handler;
	private static SocketManager_02 instance;
	SocketThread_02 _socketThread;
	public Context mContext;
	Handler handler;
	public static final String TAG = "SOCKETMANAGER_02";
	
	/**
	 * Keeps the Handler for task results and, when the socket thread exists, also makes it that
	 * thread's receive handler in place of the internal SocketReceiveHandler.
	 */
	public void set_handler(Handler handler){
		this.handler = handler;
		if (_socketThread!= null) {
			_socketThread.SetReceiveHandler(handler);
		}
			
		
	}

	/**
	 * Not synchronized. Only the first caller's context is kept; later arguments are ignored, so
	 * setContext is how to change it.
	 */
	public static SocketManager_02 getInstance(Context context) {
		if (instance == null)
			instance = new SocketManager_02(context);
		return instance;
	}
	
	public void setContext(Context ctx){
		mContext=ctx;
	}

	/**
	 * The internal handler is built before the socket thread is fetched, so a newly created thread
	 * reports to it; an existing SocketThread_02 singleton keeps whatever handler it already had.
	 */
	private SocketManager_02(Context context) {
		mContext=context;
		_handler = new SocketReceiveHandler();
		_socketThread = SocketThread_02.getInstance(mContext, _handler);
	}
	
	class SocketReceiveHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 10: socket error reported by the receive thread
			if (msg.what == DefApp.MSG_ERROR) {
				msg.getData().getInt(DefApp.KEY_ERR);
			}
		}
	}

	/**
	 * Clearing the singleton after closing makes the next getInstance build a new manager, which
	 * fetches the socket thread again.
	 */
	public void exit() {
		if (_socketThread != null)
			_socketThread.Exit();
		instance = null;
	}

	public void SendNotification() {
            SocketFrame sf = new SocketFrame();
            sf._mkind = DefSocketFrame.ID_PASSINGER;
            sf._cmd = DefSocketFrame.CMD_NOTI;
            new SendNotification(mContext, sf).execute();
	}

	public void SendConn(int id) {

		SocketFrame sf = new SocketFrame();
		sf._mkind = DefSocketFrame.ID_PASSINGER;
		sf._cmd = DefSocketFrame.CMD_CONN;
		// Payload is the id as four bytes in the order DefSocketFrame.isBigEndian selects, e.g. id
		// 1 in big-endian gives 00 00 00 01.
		byte[] payload = new byte[4];
		ByteBuffer byteBuffer = ByteBuffer.wrap(payload);
		byteBuffer.order(DefSocketFrame.isBigEndian ? ByteOrder.BIG_ENDIAN
				: ByteOrder.LITTLE_ENDIAN);
		byteBuffer.putInt(id);
		sf._payload = payload;
		new SendConnection(mContext, sf).execute();
	}


	/**
	 * Runs connect and a request/reply exchange off the main thread. It returns an Integer code:
	 * 0, a connect or send error, or the first payload byte of a CMD_ERROR reply.
	 */
	class SendConnection extends AsyncTask {
		private Context mContext;
		SocketFrame _sf;

		public SendConnection(Context context, SocketFrame sf) {
			mContext = context;
			_sf = sf;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Object doInBackground(Object... params) {
			// Returns 0 at once if the socket is already open; otherwise it opens one and starts
			// the receive thread.
			int rtn = _socketThread.Connect(true);
			Log.d(TAG,"rtn = " + rtn);
			Log.e(TAG,"rtn = " + rtn + "SendConn");
			if (rtn == 0) {
                            byte[] arr = _sf.MakeFrame();
                            Util_Byte.LogToHexString("가나다", arr, arr.length);
				// Blocks up to the given 5000 for the receive loop to signal a parsed packet; the
				// frame returned is the thread's shared receive frame.
				SocketFrame rf = _socketThread.SendSync(_sf.MakeFrame(),
						5000);
				rtn = _socketThread.getLastError();
				Log.e(TAG,"rtn = " + rtn);
				switch (rtn) {
				// Closing after a failed write nulls the thread's socket, so the next Connect
				// opens a new one.
				case DefError.SOCKET_SEND_FAIL:
					_socketThread.Close();
					break;
				default:
					break;
				}

				// Only a CMD_ERROR reply with a non-empty payload changes the result, e.g. a first
				// payload byte of 5 turns rtn into 5.
				if (rf != null) {
					if (rtn == 0) {
						if (rf._cmd == DefSocketFrame.CMD_ERROR) {
							if (rf._payload != null && rf._payload.length != 0) {
								rtn = rf._payload[0];
							}
						}
					}
				}
			}
			return rtn;
		}

		@Override
		protected void onPostExecute(Object param) {
			super.onPostExecute(param);
			System.out.println("progress exit");
			
			int err = (Integer) param;
			Log.d(TAG,"err = " + err);
			
			
			// Runs on the main thread; the handler gets message 0 only when both connect and send
			// returned 0.
			if(err == 0 && handler!=null)
				handler.sendEmptyMessage(0);

			

		}

	}

	/**
	 * Same connect-then-send steps as SendConnection, but Send does not wait for any reply.
	 */
	class SendNotification extends AsyncTask {
		private Context mContext;
		SocketFrame _sf;

		public SendNotification(Context context, SocketFrame sf) {
                    mContext = context;
                    _sf = sf;
		}

		@Override
		protected void onPreExecute() {
                    super.onPreExecute();

		}

		@Override
		protected Object doInBackground(Object... params) {
                    int rtn = _socketThread.Connect(true);
                    Log.e(TAG,"rtn = " + rtn);
                    Log.e(TAG,"rtn = " + rtn + "SendLocation");
                    if (rtn == 0) {
                        byte[] arr = _sf.MakeFrame();
                        Util_Byte.LogToHexString("가나다", arr, arr.length);
                        _socketThread.Send(_sf.MakeFrame());
                        rtn = _socketThread.getLastError();
                        Log.e(TAG,"rtn = " + rtn);
                        switch (rtn) {
                        case DefError.SOCKET_SEND_FAIL:
                            _socketThread.Close();
                            break;
                        default:
                            break;
                        }
                    }
                    return rtn;
		}

		@Override
		protected void onPostExecute(Object param) {
                    super.onPostExecute(param);
                    System.out.println("progress exit");
                    int err = (Integer) param;
                    Log.d( TAG,"err = " + err);
                    if(err == 0 && handler != null)
			handler.sendEmptyMessage(0);
		} 
	}
}
