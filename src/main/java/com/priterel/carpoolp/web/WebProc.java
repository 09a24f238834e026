/*
 * Runs one HTTP POST per SendWeb call on an AsyncTask and reports the reply to an OnResultListener
 * twice. The first report is the raw body on the worker thread; the second comes on the UI thread
 * with a success flag and an error message. setURL must be called first, because each task copies
 * the current url when it is created. All tasks of one WebProc share a single loading dialog,
 * which is shown while a request runs.
 */
package com.priterel.carpoolp.web;

import android.content.Context;
import android.os.AsyncTask;

import com.priterel.carpoolp.R;

import java.util.HashMap;

public class WebProc {
	private String url;

	private boolean mShowErrMsgbox = false;
	LodingDialog mLoding = null;

	private Context mContext = null;
	private OnResultListener mResultListener;

	public WebProc(Context context, OnResultListener listener,
			boolean showErrMsgBox) {
		mContext = context;
		mResultListener = listener;
		mShowErrMsgbox = showErrMsgBox;
	}

	public void setURL(String url) {
		// This also closes any open loading dialog, so changing the address while a request runs
		// hides that request's spinner.
		setmLodingoff();
		this.url = url;
	}

	protected void OnWebReturn(String strCmd, String strXml) {
		String errMsg;
		boolean success;

		// A null or empty body is taken as a failure to reach the server and gets the connection
		// error text. Any other body is parsed by a plain ProcBase, whose result and last message
		// become the success flag and the error message.
		if (strXml == null || strXml.isEmpty()) {
			errMsg = mContext.getString(R.string.err_cnnt_server);
			success = false;
		} else {
			ProcBase procbase = new ProcBase();
			procbase.Parsing(strXml);

			success = procbase.IsSuccess();
			errMsg = procbase.GetLastErrMsg();
		}

		if (mShowErrMsgbox && success == false) {
			CommonDialogs dialog = new CommonDialogs(mContext);
			dialog.showAlertDialog(mContext, errMsg);
		}

		// The listener gets the raw body even on failure, together with the flag and the message.
		if (mResultListener != null)
			mResultListener.OnWebReturn(strCmd, strXml, success, errMsg);
	}

	/**
	 * This is called from doInBackground, so it runs off the UI thread and the listener must not
	 * touch views here.
	 */
	protected void OnWebReturnInBackground(String strCmd, String strXml) {
		System.out.println("strVal" + strXml);
		if (mResultListener != null)
			mResultListener.OnWebReturnInBackground(strCmd, strXml);
	}

	public void SendWeb(String strCmd, String mes) {
		SendWeb(strCmd, null, null, mes);
	}

	public void SendWeb(String strCmd, HashMap<String, String> hmParam,
			String mes) {
		SendWeb(strCmd, hmParam, null, mes);
	}

	public void SendWeb(String strCmd, HashMap<String, String> hmParam,
			HashMap<String, String> hmParamFile, String mes) {
		WebTask task = new WebTask();
		task.SetLoding(mContext, mes);
		task.SetParam(hmParam, hmParamFile);
		task.execute(strCmd);
	}

	private class WebTask extends AsyncTask<String, Void, String> {
		String mStrCmd = "";
		String mUrl = url;
		HashMap<String, String> mParm = null;
		HashMap<String, String> mParmFile = null;

		public void SetLoding(Context context, String mes) {
			// An existing dialog is reused, so concurrent requests share one. The first request to
			// finish dismisses and clears it, and the others then find it null.
			if (mLoding == null) {
				mLoding = new LodingDialog(context, mes);
			}
		}

		public void SetParam(HashMap<String, String> hmParm,
				HashMap<String, String> hmParmFile) {
			mParm = hmParm;
			mParmFile = hmParmFile;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mLoding != null) {
				mLoding.dismiss();
				mLoding.show();
				mLoding.setCancelable(false);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			mStrCmd = params[0];

			SendHttp send = new SendHttp();
			String strXml = send.postHttpClientToString(mUrl, mParm, mParmFile);
			OnWebReturnInBackground(mStrCmd, strXml);

			return strXml;
		}

		@Override
		protected void onPostExecute(String strXml) {
			super.onPostExecute(strXml);

			if (mLoding != null) {
				mLoding.dismiss();
				mLoding = null;
			}

			OnWebReturn(mStrCmd, strXml);
		}

	}

	public interface OnResultListener {
		void OnWebReturn(String strCmd, String strXml, boolean success,
				String errMsg);

		void OnWebReturnInBackground(String strCmd, String strXml);
	}
	
	public void setmLodingoff(){
		if(mLoding != null){
			mLoding.dismiss();
			mLoding = null;
		}
	}
}
