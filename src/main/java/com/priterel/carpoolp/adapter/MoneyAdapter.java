/*
 * Backs a ListView of money records with one item_money row each, showing the record's date, a
 * content text that getFlacContent picks from its flg_proc, and its amount followed by RMB. Rows
 * are inflated once and reused through a ViewHolder kept in the view's tag. setItem swaps in a new
 * list and refreshes the view.
 */
package com.priterel.carpoolp.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priterel.carpoolp.R;
import com.priterel.carpoolp.items.MoneyItem;

import java.util.ArrayList;

public class MoneyAdapter extends BaseAdapter {
	private ArrayList<MoneyItem> items = null;
	private LayoutInflater layoutInflater = null;
	private Context context;
	Handler handler;
	
	public MoneyAdapter(Context context, ArrayList<MoneyItem> items){
		this.context = context;
		this.items = items;
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
	}
	public void setHandler(Handler handler){
		this.handler = handler;
	}
	public void setItem(ArrayList<MoneyItem> items){
		this.items = items;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows discard this new holder and use the one stored in the view's tag.
		ViewHolder holder = new ViewHolder();
		
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_money, parent, false);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_rmb = (TextView) convertView.findViewById(R.id.tv_rmb);
			holder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MoneyItem item = items.get(position);
		// Keeps only the first 10 characters of regdate; a shorter value throws
		// StringIndexOutOfBoundsException.
		holder.tv_date.setText(item.getRegdate().substring(0, 10));
		holder.tv_content.setText(item.getFlacContent(context,item.getFlg_proc()));
		// The amount is joined to the suffix with no space; for example, 25 shows as 25RMB.
		holder.tv_rmb.setText(item.getAmount()+"RMB");
		
		
		
		return convertView;
	}
	public class ViewHolder{
		
		TextView tv_date;
		TextView tv_rmb;
		TextView tv_content;
		
	}
	private View.OnClickListener set = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			int position = (Integer)v.getTag();
			
			
			
			
			notifyDataSetChanged();
        }
    };

	
}
