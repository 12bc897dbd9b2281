/*
 * Drives ChattingActivity against the stub server with a logged-in student. open starts it for a
 * chat id and waits for a minimum row count. line reads one row's text view, using tvTip for view
 * type 1 and tvContent otherwise. send types into the input, presses send and waits for one extra
 * row, and clickLink fires a text view's first ClickableSpan. The tests cover the tips in a seeded
 * conversation, recall followed by re-edit, and refusal of a banned word.
 */
package com.elnoren.mobile.chat;

import static com.elnoren.TestSupport.forgetAccountManager;
import static com.elnoren.TestSupport.logIn;
import static com.elnoren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.account.AppAccountUi;
import com.elnoren.mobile.account.AppVersionProvider;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.study.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChattingActivityTest {
    private ChattingActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Replaces the AccountManager and initialises it with the app's account UI and version
        // provider before logging in, so each test starts from the same account state.
        forgetAccountManager();
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.init(app, new AppAccountUi(app), new AppVersionProvider(app));
        logIn("student1");
    }

    private void open(String chatId, int lines) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingActivity.class)
                .putExtra(ChattingActivity.EXTRA_CHAT_ID, chatId).putExtra(ChattingActivity.EXTRA_TITLE, "在线客服");
        activity = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.lvMessages);
        waitFor(linesAtLeast(lines));
    }

    private Callable<Boolean> linesAtLeast(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() >= count;
            }
        };
    }

    private TextView line(int position) {
        // Passing a null convertView inflates a fresh row on each call; view type 1 marks tip
        // rows, which hold their text in tvTip.
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(
                list.getAdapter().getItemViewType(position) == 1 ? R.id.tvTip : R.id.tvContent);
    }

    private List<String> lines() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(line(i).getText().toString());
        }
        return texts;
    }

    private static void clickLink(TextView view) {
        Spanned text = (Spanned) view.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
    }

    private void send(String text) throws Exception {
        int before = list.getAdapter().getCount();
        ((EditText) activity.findViewById(R.id.etInput)).setText(text);
        activity.findViewById(R.id.btnSend).performClick();
        waitFor(linesAtLeast(before + 1));
    }

    @Test
    public void theServiceConversationShowsItsTipsAndRedialsAnInterruptedCall() throws Exception {
        // The stub server seeds chat "199315" with at least five rows, among them join, leave and
        // invite tips and an interrupted-call tip.
        open("199315", 5);
        List<String> lines = lines();
        assertTrue(lines.toString(), lines.contains("张伟加入了课堂"));
        assertTrue(lines.toString(), lines.contains("王芳退出了课堂"));
        assertTrue(lines.toString(), lines.contains("\"韩梅梅\"邀请\"张伟、王芳\"加入了群聊"));
        // Clicking the redial link on the call tip must append a row at index before, showing a
        // voice call.
        int call = lines.indexOf("通话被其他应用中断 重新拨打");
        int before = list.getAdapter().getCount();
        clickLink(line(call));
        waitFor(linesAtLeast(before + 1));
        assertEquals("[语音通话]", line(before).getText().toString());
    }

    @Test
    public void aRecalledTextComesBackIntoTheInputThroughReEdit() throws Exception {
        // A random chat id gives an empty conversation, so rows from other tests cannot count and
        // the wait needs 0 rows.
        open("t-" + UUID.randomUUID(), 0);
        send("明天下午开会");
        ListAdapter adapter = list.getAdapter();
        int last = adapter.getCount() - 1;
        // A long press on the last row, with no menu choice made, must recall the message; the
        // test then waits for that row to become a tip.
        list.getOnItemLongClickListener().onItemLongClick(list, null, last, last);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemViewType(list.getAdapter().getCount() - 1) == 1;
            }
        });
        TextView tip = line(list.getAdapter().getCount() - 1);
        assertEquals("你撤回了一条消息 重新编辑\n（此提示仅自己可见）", tip.getText().toString());
        clickLink(tip);
        assertEquals("明天下午开会", ((EditText) activity.findViewById(R.id.etInput)).getText().toString());
    }

    @Test
    public void aTextWithABannedWordIsRefusedAndCanBeEditedAgain() throws Exception {
        open("t-" + UUID.randomUUID(), 0);
        // The banned word must not be sent: the last row becomes a tip with a re-edit link that
        // puts the text back into the input.
        send("有人代考吗");
        TextView tip = line(list.getAdapter().getCount() - 1);
        assertEquals("消息中包含违规词 重新编辑", tip.getText().toString());
        clickLink(tip);
        assertEquals("有人代考吗", ((EditText) activity.findViewById(R.id.etInput)).getText().toString());
    }
}
