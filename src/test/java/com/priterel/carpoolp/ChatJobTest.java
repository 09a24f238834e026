/*
 * Plays the driver in an in-app chat with the passenger. ride() prepares a request and a matching
 * offer through the server and the API, then logs the passenger in through the UI and waits for
 * the chat client to log in too. driverSays delivers one message from the driver's chat id and
 * steps once, and chat() checks what the opened ChatActivity was given and that opening it marked
 * everything read. The tests open the chat from the driver list and from the map screen and check
 * the unread badge before and after.
 */
package com.priterel.carpoolp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.priterel.imchat.ui.ChatActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Chat with the driver (the test plays the driver through the chat stand-in). */
public class ChatJobTest extends AppTest {
    /**
     * Passenger phone and password and the driver's phone; the chat ids are built from these
     * together with the ids the server assigns.
     */
    static final String ME = "13800138002", PW = "secret1", DRIVER = "13900000008";
    /**
     * Chat ids of passenger and driver, set by ride() and used by driverSays, conversation() and
     * chat().
     */
    String me, him;

    /**
     * A request for 2 in 20 minutes asked of a matching driver's offer, accepted or not; then the app
     * from its start through login, which logs the chat session in.
     */
    void ride(boolean accepted) throws Exception {
        server.passengerRegist(ME, PW, "小赵", "1");
        // An API login first yields the ltk token that publish and pickme require.
        String ltk = post("/proc/account/consumer/login.php", null, "uid", ME, "upw", PW, "clientid", "", "regkind", "1").getString("ltk");
        // Twenty minutes ahead with seconds zeroed: at 10:05:37 this gives 10:25:00 the same day.
        // The driver's offer uses the same string, so the two match.
        String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(new Date(System.currentTimeMillis() + 20 * 60000));
        int boarding = post("/proc/consumer/publish.php", null, "ltk", ltk, "start", "1", "destination", "13", "people", "2",
                "trandate", when, "pay", "30.0", "bonus", "0", "remark", "").getInt("idx_boarding");
        int driver = server.driverRegist(DRIVER, "dpw123", "王师傅", "1", "京B54321", "黑色", "丰田");
        // Four seats from start 1 to destination 13 at the same time, enough for the 2 people
        // requested.
        int call = server.driverCall(driver, "1", "13", when, 4, 0, "");
        post("/proc/consumer/pickme.php", null, "ltk", ltk, "idx_call", "" + call, "idx_boarding", "" + boarding);
        // With accepted the app goes on to the map screen, without it to the driver list, as the
        // two tests expect.
        if (accepted) server.accept(driver, call, boarding);
        launch();
        await(LoginActivity.class);
        typeLogin(ME, PW);
        // The chat login follows the app login asynchronously, so the test waits for it.
        until(() -> EMClient.getInstance().isLoggedInBefore());
        me = EMClient.getInstance().getCurrentUser();
        // The passenger's chat id is c, the server's user id, then the phone; user id 7 would give
        // c713800138002. The driver's id below has the same shape with d.
        assertEquals("c" + server.userId(ME) + ME, me);
        him = "d" + driver + DRIVER;
    }

    /** The driver sends a message. */
    void driverSays(String text) {
        EMClient.getInstance().chatManager().deliverMessage(new EMMessage(him, me, text));
        step();
    }

    EMConversation conversation() {
        // Null until a message to or from the driver's id exists.
        return EMClient.getInstance().chatManager().getAllConversations().get(him);
    }

    /** The open chat: extras for the driver, the conversation on screen, all read. */
    ChatActivity chat(int messages) {
        ChatActivity c = await(ChatActivity.class);
        Intent i = c.getIntent();
        assertEquals(1, i.getIntExtra("chatType", 0));
        assertEquals(him, i.getStringExtra("userId"));
        assertEquals("王师傅", i.getStringExtra("nickname"));
        assertEquals("", i.getStringExtra("fpath"));
        assertEquals("王师傅", ((TextView) c.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(messages, ((ListView) c.findViewById(R.id.list)).getAdapter().getCount());
        // Opening the chat must have marked the driver's earlier messages read.
        assertEquals(0, conversation().getUnreadMsgCount());
        return c;
    }

    @Test
    public void chatFromDriverListRowSendsAndReceivesAndLoginScreenLogsOut() throws Exception {
        ride(false);
        DriverListActivity list = await(DriverListActivity.class);
        final ListView lv = (ListView) list.findViewById(R.id.lv_list);
        // Child 0 is the list header, so a second child means the first driver row is laid out.
        until(() -> lv.getChildCount() > 1);
        driverSays("我到路口了");
        View row = lv.getChildAt(1);
        // The row's badge counts the one message delivered.
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());

        row.findViewById(R.id.btn_im).performClick();
        ChatActivity c = chat(1);
        ListView msgs = (ListView) c.findViewById(R.id.list);
        ((EditText) c.findViewById(R.id.et_msg)).setText("马上到");
        click(R.id.btn_send);
        // The sent text is added at once after the one received message.
        assertEquals(2, msgs.getAdapter().getCount());
        EMMessage sent = conversation().getLastMessage();
        assertEquals(me, sent.getFrom());
        assertEquals(him, sent.getTo());
        assertEquals("马上到", sent.getText());
        driverSays("好的");
        assertEquals(3, msgs.getAdapter().getCount());
        assertEquals("好的", ((EMMessage) msgs.getAdapter().getItem(2)).getText());
        // Messages that arrive while the chat is open are counted as read.
        assertEquals(0, conversation().getUnreadMsgCount());
        screenshot("chat");

        click(R.id.back);
        await(DriverListActivity.class);
        // Back on the list the badge disappears, since everything was read.
        until(() -> lv.getChildAt(1).findViewById(R.id.tv_count).getVisibility() != View.VISIBLE);

        // home, then log out in the drawer: the login screen logs the chat session out
        list.onBackPressed();
        await(MainScreenActivity.class);
        click(R.id.btn_logout);
        await(LoginActivity.class);
        until(() -> !EMClient.getInstance().isLoggedInBefore());
    }

    @Test
    public void chatFromMapScreenWithUnreadCountOnlyWhenLoggedIn() throws Exception {
        ride(true);
        final MapActivity m = await(MapActivity.class);
        // A filled driver name shows that the accepted ride has loaded on the map screen.
        until(() -> ((TextView) m.findViewById(R.id.tv_name)).length() > 0);
        driverSays("我快到了");
        driverSays("白色车");
        // Two messages delivered while the map is open give a badge of 2.
        assertEquals("2", ((TextView) m.findViewById(R.id.tv_count)).getText().toString());

        click(R.id.btn_im);
        chat(2);
        click(R.id.back);
        await(MapActivity.class);
        until(() -> m.findViewById(R.id.tv_count).getVisibility() != View.VISIBLE);

        // without a chat session the button opens nothing
        EMClient.getInstance().logout(true, null);
        click(R.id.btn_im);
        // Several steps give any start time to happen; the same map screen must still be on top.
        for (int i = 0; i < 5; i++) step();
        assertTrue(top() == m);
    }
}
