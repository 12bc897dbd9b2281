/*
 * Sets up and drives the notice screens in Robolectric tests. loginAs must run first: it starts
 * StubServer, resets the notice routes and clears the listed singletons, then logs in and blocks
 * until the login succeeds. After that, openNotices, addReceiver and the finders work on the
 * resulting activities. They share no state of their own; every wait goes through
 * TestSupport.waitFor, and layout is what makes list rows exist for items and findText to see.
 */
package com.elnoren.mobile.notify;

import static com.elnoren.TestSupport.forget;
import static com.elnoren.TestSupport.forgetAccountManager;
import static com.elnoren.TestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.account.AppAccountUi;
import com.elnoren.mobile.account.AppVersionProvider;
import com.elnoren.mobile.chat.manager.CourseCacheManager;
import com.elnoren.mobile.contacts.ContactStatusManager;
import com.elnoren.mobile.contacts.data.ContactDataManager;
import com.elnoren.mobile.database.DatabaseManager;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.notify.dao.FolderStore;
import com.elnoren.mobile.notify.dao.NoticeDao;
import com.elnoren.mobile.notify.dao.NoticeDraftStore;
import com.elnoren.mobile.notify.widget.WordWrapViewReceiver;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.NoticeRoutes;
import stubserver.StubServer;

/**
 * Starts each notice test logged in as a user, with the stand-in server's notices seeded afresh
 * and the stores bound to this test's application.
 */
class NoticeTestSupport {

    /**
     * Logs in with the given account and returns only once onSuccess has run. The order matters:
     * the server, routes and singletons are reset before AccountManager.init, and init comes
     * before getInstance is called.
     */
    static void loginAs(String account) throws Exception {
        StubServer.start();
        NoticeRoutes.reset();
        forgetAccountManager();
        // Each class listed here is handed to forget before the account manager is set up again
        // below. A further store the notice screens depend on would need adding to this array.
        for (Class<?> c : new Class<?>[]{NoticeDao.class, FolderStore.class, NoticeDraftStore.class,
                ContactDataManager.class, ContactStatusManager.class, CourseCacheManager.class, DatabaseManager.class}) {
            forget(c);
        }
        // The clock starts again with each test; the last tap of an earlier test is forgotten.
        Field lastClick = CommonUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // Half of Long.MIN_VALUE lies far in the past, yet subtracting it from any non-negative
        // time still fits in a long. Long.MIN_VALUE itself would overflow in that subtraction.
        lastClick.set(null, Long.MIN_VALUE / 2);
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.init(app, new AppAccountUi(app), new AppVersionProvider(app));
        // login needs an activity as owner, so a set-up FragmentActivity is built only for that
        // call.
        FragmentActivity owner = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-element array lets the anonymous listener set a flag that this method can poll,
        // since captured locals must be final.
        final boolean[] done = {false};
        AccountManager.getInstance().login(owner, account, "123456", new LoginListener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(String message) {
                // A failed login throws from inside the listener rather than leaving the wait
                // below to spin.
                throw new AssertionError(message);
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }

    /** Opens the main screen's Notices tab and waits for the inbox's first rows. */
    static MainTabActivity openNotices() throws Exception {
        final MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The tap switches the main screen to the Notices tab, whose list is then filled
        // asynchronously.
        main.findViewById(R.id.tab_notice).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Layout is repeated on every poll, because the list makes no rows until it is
                // measured and laid out after its data arrives.
                layout(main);
                ListView inbox = main.findViewById(R.id.listView);
                // Each of the view, the adapter and the rows may still be missing on an early
                // poll, hence the chain of checks.
                return inbox != null && inbox.getAdapter() != null && items(inbox).size() > 0;
            }
        });
        return main;
    }

    /** Types {@code name} into the compose screen's receiver field and picks the first contact suggested. */
    static void addReceiver(Activity create, String name) throws Exception {
        final WordWrapViewReceiver receivers = create.findViewById(R.id.receiverView);
        // The receiver field's adapter must be Filterable, or the cast below throws
        // ClassCastException.
        final ListAdapter suggestions = receivers.inputView.getAdapter();
        ((Filterable) suggestions).getFilter().filter(name);
        // Filtering finishes asynchronously, so the wait is what makes the first suggestion exist.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return suggestions.getCount() > 0;
            }
        });
        // A new ListView carrying the suggestions is passed as the parent, so position 0 refers to
        // the first suggestion; the clicked view itself is null.
        ListView popup = new ListView(create);
        popup.setAdapter(suggestions);
        receivers.onItemClick(popup, null, 0, 0);
    }

    /** Lays the activity's window out on a 480x800 screen, so that lists make their rows. */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // layout must follow measure, and it uses the same 480x800 bounds that were measured
        // exactly.
        root.layout(0, 0, 480, 800);
    }

    /** The items of the list (headers and footers left out). */
    static List<Object> items(ListView list) {
        List<Object> items = new ArrayList<>();
        // The count includes header and footer positions. Those come back null from
        // getItemAtPosition when added without data, and are dropped here, as a null row would be.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Delegates to TestSupport.waitFor unchanged.
        waitFor(condition);
    }

    /** Lets a second pass, so that the next tap is not taken for a repeated one. */
    static void pause() {
        // Advances the main looper's clock by one second, running every task that falls due in
        // that span.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** The next activity the app started, as an intent that names it. */
    static Intent nextStarted(Activity activity, Class<?> expected) {
        // Each call takes the next recorded intent off the shadow's queue, so a second call sees
        // the one after it.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue("nothing started", next != null);
        // The failure message is the class name that actually started.
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().equals(expected.getName()));
        return next;
    }

    /** The first view under {@code root} showing {@code text}. */
    static TextView findText(View root, String text) {
        // Searches depth-first in child order. contentEquals compares against any CharSequence,
        // including styled text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
