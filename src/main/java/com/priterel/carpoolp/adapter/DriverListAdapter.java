/*
 * Backs a ListView of drivers' trips. getView inflates or reuses an item_list row through
 * ViewHolder and fills it with the driver's name and gender, the time, free seats, route, road
 * type and unread chat count. It also starts an ImgTask that fetches the driver's photo into a
 * file cache under the app's external Pictures directory. Each row button carries its position as
 * a tag, and shared listeners read that tag to dial the driver, confirm a pickup through a
 * CallDialog that messages the Handler given to setHandler, or open a chat, logging in to EMClient
 * first when needed. imchat_refreshChatData copies conversation data into the items for getView to
 * show.
 */
package com.priterel.carpoolp.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.priterel.carpoolp.DriverListActivity;
import com.priterel.carpoolp.LocationApplication;
import com.priterel.carpoolp.LogicManager;
import com.priterel.carpoolp.R;
import com.priterel.carpoolp.UserUtil.UtilCarPool;
import com.priterel.carpoolp.dialog.CallDialog;
import com.priterel.carpoolp.items.DriverListItem;
import com.priterel.carpoolp.services.CarPoolDataManager;
import com.priterel.imchat.IMChatHelper;
import com.priterel.imchat.db.IMChatDBManager;
import com.priterel.imchat.ui.ChatActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

public class DriverListAdapter extends BaseAdapter {
	public static final String TAG = "DriverListAdapter";
	
	/**
	 * The list shown by the adapter. getCount, getView and every click listener index into it by
	 * position, so it must not be null.
	 */
	private ArrayList<DriverListItem> items = null;
	private LayoutInflater layoutInflater = null;
	private Context context;
	CarPoolDataManager manager;
	/**
	 * Receives the PICKME message from the pickup dialog; it stays null until setHandler is
	 * called.
	 */
	Handler handler;
	
	public DriverListAdapter(Context context, ArrayList<DriverListItem> items){
		this.context = context;
		this.items = items;
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		manager = CarPoolDataManager.getIntance();
		
	}
	public void setHandler(Handler handler){
		this.handler = handler;
	}
	/**
	 * Swaps in the caller's list rather than copying it, then notifies the view so the visible
	 * rows bind again.
	 */
	public void setItem(ArrayList<DriverListItem> items){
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
		
		// Ids are simply positions, so they change meaning whenever setItem replaces the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh holder is built on every call, but recycled rows discard it and use the one
		// stored in the view's tag.
		ViewHolder holder = new ViewHolder();
		
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_list, parent, false);
			holder.iv_photo = (CircleImageView)convertView.findViewById(R.id.iv_photo);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_gender = (TextView) convertView.findViewById(R.id.tv_gender);
			holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			holder.tv_sit = (TextView)convertView.findViewById(R.id.tv_sit);
			
			holder.tv_start = (TextView)convertView.findViewById(R.id.tv_start);
			holder.tv_des = (TextView)convertView.findViewById(R.id.tv_des);
			holder.tv_state = (TextView)convertView.findViewById(R.id.tv_state);
			holder.tv_road = (TextView)convertView.findViewById(R.id.tv_road);
			
			holder.btn_get = (Button)convertView.findViewById(R.id.btn_get);
			holder.btn_call = (Button)convertView.findViewById(R.id.btn_call);

			holder.tv_remark = (TextView)convertView.findViewById(R.id.tv_remark);
			
			holder.btn_im = (ImageView)convertView.findViewById(R.id.btn_im);
			holder.tv_count = (TextView)convertView.findViewById(R.id.tv_count);

			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DriverListItem item = items.get(position);
		
		// Only a non-empty photo path that does not contain fpath.png starts a download. Otherwise
		// both the image and the view's tag are cleared, so a recycled row drops its old picture
		// and any pending task for that view loses its claim.
		if (item.getItems() != null && !item.getItems().getFpath().equals("") && !item.getItems().getFpath().contains("fpath.png")) {
		
			if(position < items.size()){
				// A new task is made for each bind; setImageView tags the view with it, so any
				// earlier task still running for this recycled view skips its result.
				ImgTask task = new ImgTask();
				task.setImageView(holder.iv_photo);
				task.execute(items.get(position).getItems().getFpath());		
			}
		}else{
			holder.iv_photo.setTag(null);
			holder.iv_photo.setImageDrawable(null);
		}
		if (item.getItems() != null) {
			holder.tv_name.setText(item.getItems().getName());
			// Gender code "1" shows male and "2" shows female; any other value hides the label.
			// getGender must not return null.
			if(item.getItems().getGender().equals("1")){
				holder.tv_gender.setText(context.getResources().getString(R.string.male));
				holder.tv_gender.setVisibility(View.VISIBLE);
			}else if(item.getItems().getGender().equals("2")){
				holder.tv_gender.setText(context.getResources().getString(R.string.female));
				holder.tv_gender.setVisibility(View.VISIBLE);
			}else{
				holder.tv_gender.setVisibility(View.GONE);
			}
		}
		
		holder.tv_time.setText(UtilCarPool.strTime(context, item.getTransdate()));
		// Free seats are the seats minus the people already riding, computed as an int before the
		// text is appended. For example, sit "4" and people "1" show 3 followed by list_sit. Both
		// strings must parse as integers, or a NumberFormatException is thrown.
		holder.tv_sit.setText( Integer.parseInt(item.getSit()) - Integer.parseInt(item.getPeople())+  context.getResources().getString(R.string.list_sit));
		
		holder.tv_start.setText(UtilCarPool.strArea(context, item.getStarts()));
		holder.tv_des.setText(UtilCarPool.strArea(context, item.getDestinations()));
		
		holder.tv_remark.setText(item.getRemark());
		
		
		// Only flg_proc "30" shows the state label and the pickup button; every other value hides
		// both.
		if(!item.getFlg_proc().equals("30")){
			holder.tv_state.setVisibility(View.GONE);
			holder.btn_get.setVisibility(View.GONE);
		}else{
			holder.btn_get.setVisibility(View.VISIBLE);
			holder.tv_state.setVisibility(View.VISIBLE);
		}
		
		// The pickup button is disabled on the user's own row, found when the stored uid equals
		// the driver's phone.
		if(item.getItems() != null && CarPoolDataManager.getUid(context).equals(item.getItems().getPhone())){
			holder.btn_get.setEnabled(false);
		}else{
			holder.btn_get.setEnabled(true);
		}
		// Road 0 selects the ex_road label; any other value selects nat_road.
		if(item.getRoad() == 0 ){
			holder.tv_road.setText(context.getString(R.string.ex_road));
		}else{
			holder.tv_road.setText(context.getString(R.string.nat_road));
		}
		

		// The listeners are shared by all rows, so the position tag is how a click finds its item;
		// rebinding a recycled view overwrites the tag.
		holder.btn_get.setTag(position);
		holder.btn_get.setOnClickListener(clicklistenerGet);
		holder.btn_call.setTag(position);
		holder.btn_call.setOnClickListener(clicklistenerCall);

		// Runs last because it also rewrites tv_name, using an empty name when the item has no
		// driver.
		imchat_getView(holder, position, item);
		
		return convertView;
	}
	/**
	 * Returns the path of a local JPEG for the image at url, downloading only when no cached file
	 * exists, or an empty string on failure. The cache name is the last token after splitting on
	 * slashes and backslashes, plus .jpg. For example, a url ending in /photos/p1.png is cached as
	 * p1.png.jpg, so two urls with the same last segment share one file. It does network and disk
	 * work and is called from ImgTask.doInBackground.
	 */
	public String imageDownload(String url){
	    try {
	    	StringTokenizer st = new StringTokenizer(url, "\\/");
	    	String imgNm = "";
	    	while (st.hasMoreTokens()){
	    		imgNm = st.nextToken();
	    		
	    	}
	    	
	    	File f = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/" + imgNm + ".jpg");
	    	System.out.println("fFile" + f.getPath() + f.exists());
	    	// Makes sure the Pictures directory exists before the file is written into it.
	    	File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/");
	    	if(!dir.exists()){
	    		dir.mkdirs();
	    	}
	    	
	    	Bitmap bitmap;
	    	// When the cached file already exists, the network is skipped entirely and the same
	    	// path is returned.
	    	if(f.exists()){
	    		bitmap = BitmapFactory.decodeFile(f.getPath());
	    	}else{
	    		URL imgUrl = new URL(url);
		        URLConnection conn = imgUrl.openConnection();
		        conn.connect();
		        
		        BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
		        // If the stream is not a decodable image, bitmap is null and nothing is cached.
		        bitmap = BitmapFactory.decodeStream(bis);
		        bis.close();
		        if(bitmap == null){
		        	return "";
		        }
		        if(!f.exists()){
		        	f.createNewFile();
		        }
		        FileOutputStream fos = new FileOutputStream(f);
		        // Re-encodes the image as JPEG at quality 100, whatever its source format, to
		        // match the .jpg name.
		        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		        fos.close();
	    	}
	        
	        
	        return f.getPath();
	    } catch (Exception e) {
	        // Any failure from the URL, the connection, decoding or file writes ends here, and the
	        // method falls through to return the empty path.
	        e.printStackTrace();
	    }
	    return "";
	}
	/**
	 * Downloads one image on a background thread and shows it on the UI thread. setImageView must
	 * be called before execute; it tags the view with this task.
	 */
	class ImgTask extends AsyncTask<String,Void,String>{
		private ImageView imv;
		int i = 0;
		Bitmap rotatedBitmap;
	    @Override
	    protected String doInBackground(String... params) {
	        // Exactly one url is expected in params; any extra values are ignored.
	        return imageDownload(params[0]);
	    }

	    @Override
	    protected void onPostExecute(String result) {
	       // A failed download yields an empty path, which decodes to null and clears the photo.
	       // A view whose row has since started another task or has no photo is left unchanged.
	       if(result!=null){
	           BitmapFactory.Options opts = new BitmapFactory.Options();
	           opts.inJustDecodeBounds = true;
	           
	            Bitmap bitMap = BitmapFactory.decodeFile(result);

	            if (imv.getTag() == this) {
	            		imv.setImageBitmap(bitMap);
	            }
	       }
	    }
	    
	    public void setImageView(ImageView imv){
	        this.imv = imv;
	        imv.setTag(this);
	    }
	}
	/**
	 * Holds a row's child views, found once per inflated row and stored in that row's tag, so
	 * getView skips repeated findViewById lookups.
	 */
	public class ViewHolder{
		
		CircleImageView iv_photo;
		TextView tv_name;
		TextView tv_gender;
		TextView tv_time;
		TextView tv_sit;
		TextView tv_start;
		TextView tv_des;
		TextView tv_state;
		TextView tv_road;
		Button btn_get;
		Button btn_call; 
		ImageView btn_im;
		TextView tv_count;

		TextView tv_remark;
	}
	private View.OnClickListener clicklistenerCall = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			// ACTION_DIAL opens the dialer with the driver's number filled in but does not place
			// the call. A row without a driver does nothing.
			int position = (Integer)v.getTag();
			if (items.get(position).getItems() == null) return;
			DriverListActivity.isDial = true;
			Intent it = new Intent(Intent.ACTION_DIAL);
			it.setData(Uri.parse("tel:"+ items.get(position).getItems().getPhone()));   
			context.startActivity(it);

        }
    };
	/**
	 * Shows a CallDialog with the trip's time, start and destination. Confirming sends what=PICKME
	 * with the row position under "pos" to the handler, so setHandler must have been called.
	 */
	private View.OnClickListener clicklistenerGet = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			// Declared final so the dialog's confirm callback can capture the row position.
			final int position = (Integer)v.getTag();

			CallDialog dialog = new CallDialog(context,
					UtilCarPool.strTime(context, items.get(position).getTransdate())
					, UtilCarPool.strArea(context, items.get(position).getStarts())
					, UtilCarPool.strArea(context, items.get(position).getDestinations()));
			dialog.setPositiveButton(new DialogInterface.OnClickListener() {


				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the position travels in the message, so the receiver has to look the
					// item up in the list that is current at that moment.
					Message msg = new Message();
					Bundle bd = new Bundle();
					bd.putInt("pos", position);
					msg.setData(bd);
					msg.what = DriverListActivity.PICKME;
					handler.sendMessage(msg);
				}
			});
			dialog.show();

			// Rebinds the visible rows as soon as the dialog is shown, before the user answers.
			notifyDataSetChanged();
        }
    };
    

    /**
     * Opens a chat with the row's driver. When EMClient reports no earlier login, imchat_login
     * runs first and gotoChat is called from its success callback.
     */
    private View.OnClickListener clicklistenerIMChat = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		final int pos = (Integer)v.getTag();
    		if (items.get(pos).getItems() == null) return;
    		if (!EMClient.getInstance().isLoggedInBefore()) {
    			imchat_login(pos);
    		} else {
    			gotoChat(pos);
    		}
    	}
    };
    
    /**
     * For each item that has a driver, looks up the conversation keyed by imchat_getUsername and
     * stores its unread count and the digest of its last message. When there is no conversation it
     * stores 0 and an empty string. It does not notify the view, so the new counts appear on the
     * next bind.
     */
    public void imchat_refreshChatData() {
    	Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
    	for (int i = 0; i < items.size(); i++) {
    		DriverListItem item = items.get(i);
    		if (item.getItems() == null) continue;
    		int unreadCount = 0;
    		String lastMessage = "";
    		// Each lookup is made while holding the lock on the conversations map returned by
    		// EMClient.
    		synchronized (conversations) {
    			EMConversation conversation = conversations.get(item.getItems().imchat_getUsername());
    			if (conversation != null) {
    				unreadCount = conversation.getUnreadMsgCount();
    				EMMessage msg = conversation.getLastMessage();
    				if (msg != null) {
    					lastMessage = EaseCommonUtils.getMessageDigest(msg, LocationApplication.getInstance().getApplicationContext());
    				}
    			}
    		}
    		item.getItems().imchat_setUnreadCount(unreadCount);
    		item.getItems().imchat_setLastMessage(lastMessage);
    	}


    }
    
    private void imchat_getView(ViewHolder holder, final int position, DriverListItem item) {
    	holder.btn_im.setTag(position);
    	holder.btn_im.setOnClickListener(clicklistenerIMChat);
    	
    	// A count of 0 hides the badge, 1 to 99 show as digits, and 100 or more show as 99+; for
    	// example, 150 shows 99+.
    	int count = item.getItems() == null ? 0 : item.getItems().imchat_getUnreadCount();
    	if (count == 0) {
    		holder.tv_count.setVisibility(View.GONE);
    		holder.tv_count.setText("");
    	} else if (count < 100) {
    		holder.tv_count.setVisibility(View.VISIBLE);
    		holder.tv_count.setText("" + count);
    	} else {
    		holder.tv_count.setVisibility(View.VISIBLE);
    		holder.tv_count.setText("99+");
    	}
    	
    	holder.tv_name.setText(item.getItems() == null ? "" : item.getItems().getName());
    }
    
    /**
     * Starts ChatActivity with chatType 1 and the driver's chat username, name and photo path,
     * then sets isChatActivityFromList on the application. The row must have a driver; the chat
     * click listener checks this before either path reaches here.
     */
    public void gotoChat(int pos) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chatType", 1);
        intent.putExtra("userId", items.get(pos).getItems().imchat_getUsername());
        intent.putExtra("nickname", items.get(pos).getItems().getName());
        intent.putExtra("fpath", items.get(pos).getItems().getFpath());
        context.startActivity(intent);
        LocationApplication.getInstance().isChatActivityFromList = true;
        
    }
    
    /**
     * With no network, it only shows a toast. Otherwise it builds the chat username from the
     * stored last id and the current uid, closes the chat database and records the username on
     * IMChatHelper, all before calling login. On success it loads groups and conversations,
     * updates the push nickname (logging a failure), then opens the chat. On error it shows a
     * toast with the returned message.
     */
    private void imchat_login(final int pos) {
    	if (!EaseCommonUtils.isNetWorkConnected(context)) {
    		Toast.makeText(context, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
    		return;
    	}


    	String lastLoginedUserId = CarPoolDataManager.getPrefMyid(context);
    	String myUserId = CarPoolDataManager.getUid(context);
    	String currentUsername = LogicManager.getInstance().imchat_userNameFormat(lastLoginedUserId, myUserId);
    	String currentPassword = LogicManager.getInstance().imchat_password();

    	Log.d(TAG, "currentUsername: " + currentUsername);

        IMChatDBManager.getInstance().closeDB();
        IMChatHelper.getInstance().setCurrentUserName(currentUsername);

    	long start = System.currentTimeMillis();
        Log.d(TAG, "EMClient.getInstance().login");
    	EMClient.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

            @Override
            public void onSuccess() {
            	Log.d(TAG, "login: onSuccess");
            	EMClient.getInstance().groupManager().loadAllGroups();
            	EMClient.getInstance().chatManager().loadAllConversations();

            	if(!EMClient.getInstance().pushManager().updatePushNickname(
            			CarPoolDataManager.getName(context))) {
            		Log.e("LoginActivity", "update current user nick fail");


            	}
            	gotoChat(pos);
            }

            @Override
            public void onProgress(int progress, String status) {
            	Log.d(TAG, "login: onProgress");


            }

            @Override
            public void onError(final int code, final String message) {
            	Log.d(TAG, "login: onError: " + code);

            	String imchat_notlogin = context.getString(R.string.imchat_notlogin);
            	Toast.makeText(context, imchat_notlogin + " " + message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
