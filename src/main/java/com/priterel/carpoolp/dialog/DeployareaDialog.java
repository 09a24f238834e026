/*
 * Shows a list of areas grouped under section headers and hands the adapter's data to a listener
 * when OK is pressed. A caller fills the list with setAlArea, which follows the map's own key
 * order, or setAlAreaForBj, which uses seven fixed group titles in resource order. Each call
 * builds a fresh Area2Adapter that replaces the previous one. Pressing OK passes that adapter's
 * data to the optional StateListener, then closes the dialog.
 */
package com.priterel.carpoolp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.priterel.carpoolp.R;
import com.priterel.carpoolp.adapter.Area2Adapter;
import com.priterel.carpoolp.items.DriverAreaitem;

import java.util.ArrayList;
import java.util.HashMap;

public class DeployareaDialog extends Dialog implements OnClickListener {
	private Context mContext;
	private ListView list;
	private TextView tv_title;
	private Area2Adapter driverAreaAdapter;
	Button btn_ok,btn_cancel;
	private int nType = 1;
	StateListener listener;
	private ArrayList<DriverAreaitem> alArea = new ArrayList<DriverAreaitem>();

	public interface StateListener {
		public void onState(ArrayList<DriverAreaitem> mData);
	}

	public DeployareaDialog(Context context) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.popup_area_sel);
		initResource();
	}

	private void initResource() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		list = (ListView) findViewById(R.id.list);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
	}

	public void setTitle(String text) {
		tv_title.setText(text);
	}

	/**
	 * Each key becomes a header item followed by its group's items. Sections follow HashMap
	 * iteration order, which does not match insertion order.
	 */
	public void setAlArea(HashMap<String, ArrayList<DriverAreaitem>> vArea){
		alArea = alArea;
		System.out.println("alArea" + alArea.size());
		driverAreaAdapter = new Area2Adapter(mContext);
		for (String key : vArea.keySet()){
			ArrayList<DriverAreaitem> datas = vArea.get(key);
			driverAreaAdapter.addSectionHeaderItem(new DriverAreaitem(key));
			for (DriverAreaitem data : datas){
				driverAreaAdapter.addItem(data);
			}
		}
		list.setAdapter(driverAreaAdapter);
		driverAreaAdapter.notifyDataSetChanged();
	}

	/**
	 * Section order comes from the seven titles below, each used as a map key. Every title must be
	 * a key in vArea2, because a missing key gives null and the inner loop then throws
	 * NullPointerException.
	 */
	public void setAlAreaForBj(HashMap<String, ArrayList<DriverAreaitem>> vArea2) {
		System.out.println("alArea" + vArea2.size());
		driverAreaAdapter = new Area2Adapter(mContext);
		ArrayList<String> vTmepTitle = new ArrayList<String>();
		vTmepTitle.add(getContext().getString(R.string.baejing_1));
		vTmepTitle.add(getContext().getString(R.string.baejing_2));
		vTmepTitle.add(getContext().getString(R.string.baejing_3));
		vTmepTitle.add(getContext().getString(R.string.baejing_4));
		vTmepTitle.add(getContext().getString(R.string.baejing_5));
		vTmepTitle.add(getContext().getString(R.string.baejing_6));
		vTmepTitle.add(getContext().getString(R.string.baejing_7));

		for (int i = 0; i < vTmepTitle.size(); i++){
			ArrayList<DriverAreaitem> datas = vArea2.get(vTmepTitle.get(i));
			driverAreaAdapter.addSectionHeaderItem(new DriverAreaitem(vTmepTitle.get(i)));
			for (DriverAreaitem data : datas){
				driverAreaAdapter.addItem(data);
			}
		}
		list.setAdapter(driverAreaAdapter);
		driverAreaAdapter.notifyDataSetChanged();
	}

	public void setType(int type) {
		nType = type;
	}

	@Override
	public void onClick(View v) {
		// driverAreaAdapter stays null until setAlArea or setAlAreaForBj has run, so a list must
		// be set before OK is pressed. The listener is optional, and the dialog closes either way.
		if (v == btn_ok) {
				if (listener != null) {
					listener.onState(driverAreaAdapter.getmData());
				}
				dismiss();
		} else if (v == btn_cancel) {
			dismiss();
		}
	}

	public void setListener(StateListener listener) {
		this.listener = listener;
	}
}
