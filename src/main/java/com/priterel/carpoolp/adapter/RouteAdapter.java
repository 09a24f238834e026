/*
 * Supplies one titled section of routes to a sectioned RecyclerView: a header row that shows the
 * title, then one item_route row per RouteItem with time, seats, start, end, remark and an
 * in-progress or finished badge. When the section flag set by setIng is on and the tapped route is
 * itself in progress, the current item's flg_proc chooses between MapActivity and
 * DriverListActivity; the route is stored as the previous customer item and the target opens in a
 * cleared task. When the flag is off and the stored no-limit count is below 3, the route is stored
 * and AreaActivity opens; otherwise a limit dialog appears.
 */
package com.priterel.carpoolp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.priterel.carpoolp.AreaActivity;
import com.priterel.carpoolp.DriverListActivity;
import com.priterel.carpoolp.MapActivity;
import com.priterel.carpoolp.R;
import com.priterel.carpoolp.UserUtil.UtilCarPool;
import com.priterel.carpoolp.dialog.CarPoolDialog;
import com.priterel.carpoolp.items.CurrentItem;
import com.priterel.carpoolp.items.CustomerItem;
import com.priterel.carpoolp.items.RouteItem;
import com.priterel.carpoolp.services.CarPoolDataManager;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;

public class RouteAdapter extends StatelessSection {

    private ArrayList<RouteItem> mDataset;
    private Context mContext;
    String title;
    /**
     * A section-level flag; true sends taps down the in-progress path and false down the
     * AreaActivity path.
     */
    private boolean isIng = false;
    public RouteAdapter(Context context, String title, ArrayList<RouteItem> items) {
        super(new SectionParameters.Builder(R.layout.item_route)
                .headerResourceId(R.layout.item_route_header)
                .build());
        mContext = context;
        this.title = title;
        mDataset = items;
    }

    public boolean isIng() {
        return isIng;
    }

    public void setIng(boolean ing) {
        isIng = ing;
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        headerHolder.tvTitle.setText(title);
    }

    @Override
    public int getContentItemsTotal() {
        return mDataset.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // The position within this section is stored on the root view so the shared click listener
        // can find the item.
        itemHolder.rootView.setTag(position);
        itemHolder.rootView.setOnClickListener(clickListener);

        itemHolder.mTvTime.setText(mDataset.get(position).getStrTime());
        itemHolder.mTvSeat.setText(mDataset.get(position).getStrSeat());
        itemHolder.mTvStart.setText(mDataset.get(position).getStrStart());
        itemHolder.mTvEnd.setText(mDataset.get(position).getStrEnd());

        itemHolder.mTvRemark.setText(mDataset.get(position).getRemark());

        // The badge text and background follow the route's own isIng flag, not the section flag.
        if(mDataset.get(position).isIng()){
            itemHolder.mTv_logo.setText(mContext.getString(R.string.publish_ing));
            itemHolder.mTv_logo.setBackgroundResource(R.color.btn_seat);
        }else{
            itemHolder.mTv_logo.setText(mContext.getString(R.string.publish_ed));
            itemHolder.mTv_logo.setBackgroundResource(R.drawable.main_dri_start_boxbg);
        }

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int pos = (Integer)v.getTag();
            RouteItem item = mDataset.get(pos);
            if(isIng){
				if(item.isIng()){
					CurrentItem currentItem = CarPoolDataManager.getIntance().getItem();
					// flg_proc "21", "33" or "70" opens the map, "30" or "41" opens the driver
					// list, and any other value does nothing.
					if(currentItem.getFlg_proc().equals("21")
							|| currentItem.getFlg_proc().equals("33")
							|| currentItem.getFlg_proc().equals("70")){
						Intent intent = new Intent(mContext, MapActivity.class);
						// Only the first character of the seat text is parsed; for example, text
						// starting with 3 gives 3. A non-digit first character throws a
						// NumberFormatException, which is not caught on this path.
						CarPoolDataManager.getIntance().setCustomerItemPrev(new CustomerItem("",
								item.getStrTime(),
								item.getStrStartCode(),
								item.getStrEndCode(),
								Integer.parseInt(item.getStrSeat().substring(0, 1)),
								item.getRemark()));
						// NEW_TASK combined with CLEAR_TASK clears the existing activities, so the
						// target becomes the only screen in its task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						mContext.startActivity(intent);
					}else if(currentItem.getFlg_proc().equals("30") || currentItem.getFlg_proc().equals("41")){
						Intent intent = new Intent(mContext, DriverListActivity.class);
						CarPoolDataManager.getIntance().setCustomerItemPrev(new CustomerItem("",
								item.getStrTime(),
								item.getStrStartCode(),
								item.getStrEndCode(),
								Integer.parseInt(item.getStrSeat().substring(0, 1)),
								item.getRemark()));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						mContext.startActivity(intent);
					}
				}
            }else{
                // Reusing a route is allowed only while getNoLimit is below 3; for example, 2
                // proceeds and 3 shows the LIMIT dialog.
                if(CarPoolDataManager.getNoLimit(mContext) < 3){
                    final CarPoolDataManager cm = CarPoolDataManager.getIntance();
                    // A bad seat string is caught here, unlike on the in-progress path, so
                    // AreaActivity still opens without a new previous item being stored.
                    try {
                        cm.setCustomerItemPrev(new CustomerItem("", item.getStrTime(),
                                item.getStrStartCode(),
                                item.getStrEndCode(),
                                Integer.parseInt(item.getStrSeat().substring(0, 1)),
                                item.getRemark()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(mContext, AreaActivity.class);
                    // Sends type 1 when UtilCarPool.isArea accepts the start code, and 2
                    // otherwise.
                    intent.putExtra("type", UtilCarPool.isArea(item.getStrStartCode())? 1:2);
                    mContext.startActivity(intent);
                }else{
                    CarPoolDialog dialog = new CarPoolDialog(mContext);
                    dialog.setType(CarPoolDialog.LIMIT);
                    dialog.show();
                }
            }
        }
    };

    /**
     * Finds the row's views once, when the holder is created; rootView is the view that receives
     * the click listener.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        public TextView mTvTime;
        public TextView mTvSeat;
        public TextView mTvStart;
        public TextView mTv_logo;
        public TextView mTvEnd;
        public TextView mTvRemark;

        ItemViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            mTv_logo = (TextView)itemView.findViewById(R.id.tv_logo);
            mTvTime = (TextView)itemView.findViewById(R.id.tv_time);
            mTvSeat = (TextView)itemView.findViewById(R.id.tv_seat);
            mTvStart = (TextView)itemView.findViewById(R.id.tv_start);
            mTvEnd = (TextView)itemView.findViewById(R.id.tv_end);
            mTvRemark = (TextView)itemView.findViewById(R.id.tv_remark);
        }
    }

    /**
     * Holds the section header's title view, which onBindHeaderViewHolder fills with the section
     * title.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvTitle;

        HeaderViewHolder(View view) {
            super(view);

            tvTitle = (TextView) view.findViewById(R.id.tv_title);
        }
    }
}
