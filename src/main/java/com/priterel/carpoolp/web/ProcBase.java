package com.priterel.carpoolp.web;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for request classes. Parsing reads the response flag, and IsSuccess is true only when the
 * flag equals "true".
 */
public class ProcBase {
	public String mflag = "";
	public String mErrMsg = "fail!!";

	public boolean IsSuccess() {
		return mflag.equals("true");
	}

	public String GetLastErrMsg() {
		return mErrMsg;
	}

	/**
	 * The listed error codes replace the message; other failures keep the generic one. Bad JSON, no
	 * reply or a missing flag returns false.
	 */
	public boolean Parsing(String celData) {
		boolean tf = false;
		try {
			mErrMsg = "服务器通信不畅通，请稍后再运行。";
			if(celData != null){
				if(celData.length() < 1){
					mErrMsg += "\n(数据分析失败)";
				}
			}
			JSONObject json = new JSONObject(celData);
			mflag = json.getString(WEBDefine.RES_PRM_FLAG);
			tf = IsSuccess();
			switch (mflag) {
				case "E0101":
					mErrMsg = "登录失败";
					break;
				case "E0103":
					mErrMsg = "该用户名不存在";
					break;
				case "E0401":
					mErrMsg = "没有空余位置";
					break;
			}
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
		}
		return tf;
	}
}
