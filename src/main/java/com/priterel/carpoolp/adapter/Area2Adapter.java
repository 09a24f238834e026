/*
 * Backs a ListView with two parallel lists: the row items and a header flag for each. addItem and
 * addSectionHeaderItem grow both lists together, so index i in each describes the same row. Header
 * rows use item_area_header and are disabled. Area rows use item_area with a checkbox that mirrors
 * ischeck. The adapter is the click listener of every area row: each bound row carries its item as
 * tag, and a click flips that object's ischeck and redraws. Callers read the selection through
 * getmData, which returns the live list, headers included.
 */
package com.priterel.carpoolp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.priterel.carpoolp.R;
import com.priterel.carpoolp.items.DriverAreaitem;

import java.util.ArrayList;

/**
 * Area list with section header rows. A tap on an area row toggles its ischeck.
 */
public class Area2Adapter extends BaseAdapter implements View.OnClickListener {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    private ArrayList<DriverAreaitem> mData = new ArrayList<DriverAreaitem>();
    /**
     * Must stay the same length as mData; getView and isEnabled index both lists by the same
     * position.
     */
    private ArrayList<Boolean> mHeader = new ArrayList<Boolean>();
    private LayoutInflater mInflater;

    public Area2Adapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void addItem(DriverAreaitem item) {
        mData.add(item);
        mHeader.add(false);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(DriverAreaitem item) {
        mData.add(item);
        mHeader.add(true);
        notifyDataSetChanged();
    }

    /**
     * All rows, headers included.
     */
    public ArrayList<DriverAreaitem> getmData() {
        return mData;
    }

    @Override
    public int getItemViewType(int position) {
        // With two view types, the ListView recycles header and area views separately, so any
        // convertView passed to getView matches the row's kind.
        return mHeader.get(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabled header rows take no list clicks or selection.
        return !mHeader.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DriverAreaitem item = mData.get(position);
        if (mHeader.get(position)) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_area_header, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getTitle());
        } else {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_area, parent, false);
                // The listener is attached once, at inflation; recycled views keep it.
                convertView.setOnClickListener(this);
            }
            ((TextView) convertView.findViewById(R.id.tv_area)).setText(item.getTitle());
            ((CheckBox) convertView.findViewById(R.id.cb_area)).setChecked(item.getIscheck());
            // The tag is reset on every bind, because a recycled view may have shown another item.
            convertView.setTag(item);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        DriverAreaitem item = (DriverAreaitem) v.getTag();
        // Changes the shared item object itself, so the new state is seen through getmData without
        // any copy-back.
        item.setIscheck(!item.getIscheck());
        notifyDataSetChanged();
    }
}
