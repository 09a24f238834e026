/*
 * Builds the account edit request (token, user id, name, password, gender as text) plus a separate
 * photo map for the encoded image. On a successful reply Parsing keeps the returned fpath in
 * img_url and in CarPoolDataManager.
 */
package com.priterel.carpoolp.web;

import com.priterel.carpoolp.services.CarPoolDataManager;

import java.util.HashMap;

import org.json.JSONObject;

public class ProcChange extends ProcBase {
	public static final String URL = "/proc/account/consumer/edit.php";
	public static final String CMD = "change_pass";
	
	String img_url;
	
	public ProcChange(){}
	
	public HashMap<String, String> GetParm(
			String ltk,
			String uid,//사용자아이디
			String name,//이름
			String upw,//비밀번호
			String gender) {//성별
		HashMap<String, String> htPrm = new HashMap<String, String>();

		htPrm.put("ltk", ltk);
		htPrm.put("uid", uid);
		htPrm.put("name", name);
		htPrm.put("upw", upw);
		htPrm.put("gender", gender);

		return htPrm;
	}
	
	/**
	 * The photo goes in its own map under "photo", apart from the text fields of GetParm.
	 */
	public HashMap<String, String> GetFileParm(
			String encData) {//이미지 저장
		HashMap<String, String> htPrm = new HashMap<String, String>();
		htPrm.put("photo", encData);
		return htPrm;
	}
	

	public boolean Parsing(String celData) {
		boolean tf = super.Parsing(celData);
		if (!tf)
			return tf;
		try {
			CarPoolDataManager manager = CarPoolDataManager.getIntance();
			JSONObject json = new JSONObject(celData);
			// A missing fpath throws here, so even a successful reply returns false and the stored
			// image URL stays as it was.
			img_url = json.getString(WEBDefine.RES_PRM_FPATH);
			manager.setImg_url(img_url);
			tf = true;
		} catch (Exception e) {
			e.printStackTrace();
			tf = false;
		}
		return tf;
	}
	
	
}
