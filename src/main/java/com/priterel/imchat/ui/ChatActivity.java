/*
 * Shows a one-to-one conversation as a two-line list and sends typed text messages. onCreate reads
 * the extras, builds an adapter that labels and aligns each message as mine or theirs, and opens
 * the conversation with the other user. refresh reloads every message of the conversation into the
 * adapter. It runs after onCreate, after each send, on resume and whenever the message listener
 * reports new messages. The listener is registered only between onResume and onPause, so messages
 * that arrive while the screen is paused appear through the refresh in onResume.
 */
package com.priterel.imchat.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.priterel.carpoolp.R;
import com.priterel.imchat.IMChatHelper;

import java.util.List;

/**
 * Chat with one user. Extras: "chatType" (1 = single chat), "userId" (the other user's chat name),
 * "nickname" (title), "fpath" (their photo URL).
 */
public class ChatActivity extends AppCompatActivity implements View.OnClickListener {

    int chatType;
    String toChatUsername, nickname, fpath;
    ListView list;
    EditText et_msg;
    Button btn_send;
    TextView tv_title;
    EMConversation conversation;
    ArrayAdapter<EMMessage> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        chatType = getIntent().getIntExtra("chatType", 1);
        toChatUsername = getIntent().getStringExtra("userId");
        nickname = getIntent().getStringExtra("nickname");
        fpath = getIntent().getStringExtra("fpath");
        // Without a nickname extra, the title uses the stored nickname or, failing that, the chat
        // user name itself.
        if (nickname == null) nickname = IMChatHelper.getInstance().getNickname(toChatUsername);

        tv_title = (TextView) findViewById(R.id.tv_title);
        list = (ListView) findViewById(R.id.list);
        et_msg = (EditText) findViewById(R.id.et_msg);
        btn_send = (Button) findViewById(R.id.btn_send);
        tv_title.setText(nickname);
        setTitle(nickname);
        findViewById(R.id.back).setOnClickListener(this);
        btn_send.setOnClickListener(this);

        // The built-in two-line row is used, with text1 as the sender label and text2 as the
        // message text.
        adapter = new ArrayAdapter<EMMessage>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                EMMessage msg = getItem(position);
                // Any message not sent by the other user counts as mine, so the user's own sent
                // messages get the chat_me label.
                boolean mine = !toChatUsername.equals(msg.getFrom());
                TextView name = (TextView) v.findViewById(android.R.id.text1);
                TextView text = (TextView) v.findViewById(android.R.id.text2);
                name.setText(mine ? getString(R.string.chat_me) : nickname);
                text.setText(msg.getText());
                // Mine are aligned to the end and theirs to the start; both lines follow the same
                // side.
                name.setGravity(mine ? Gravity.END : Gravity.START);
                text.setGravity(mine ? Gravity.END : Gravity.START);
                return v;
            }
        };
        list.setAdapter(adapter);
        // The conversation is keyed by the other user's chat name, the same name the adapter
        // compares senders against.
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, true);
        refresh();
    }

    /** Shows all messages of the conversation and marks them read. */
    void refresh() {
        // Both refresh and sending do nothing while there is no conversation.
        if (conversation == null) return;
        conversation.markAllMessagesAsRead();
        List<EMMessage> messages = conversation.getAllMessages();
        adapter.clear();
        adapter.addAll(messages);
        // Scrolls to the last row so the newest message is in view.
        list.setSelection(adapter.getCount() - 1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v == btn_send) {
            String text = et_msg.getText().toString().trim();
            // Text is trimmed first, so blank or whitespace-only input is never sent.
            if (text.isEmpty() || conversation == null) return;
            String me = EMClient.getInstance().getCurrentUser();
            EMClient.getInstance().chatManager().sendMessage(new EMMessage(me, toChatUsername, text));
            et_msg.setText("");
            // The list is reloaded right after sending, so the user's own message appears without
            // waiting for the listener.
            refresh();
        }
    }

    EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // The adapter and list may only be changed on the UI thread, so the reload is posted
            // there.
            runOnUiThread(new Runnable() {
                public void run() {
                    refresh();
                }
            });
        }

        // Only onMessageReceived triggers a reload; all other events are ignored.
        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registering and then reloading catches messages that arrived while the screen was
        // paused.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is removed again so a paused screen is no longer refreshed; this pairs with
        // the add in onResume.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }
}
