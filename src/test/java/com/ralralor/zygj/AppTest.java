/*
 * Base of the Robolectric tests. Before each test it starts a local ApiServer, points
 * Constants.URL_BASE at it, and clears the login, token and xUtils application. After each test it
 * stops the server and closes the database, so no state carries from one test to the next. The
 * helpers run the main looper while real threads answer requests, and drive screens by clicks,
 * typing, back presses and login the way a user would. next() opens each screen that another
 * screen started.
 */
package com.ralralor.zygj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import apistub.ApiServer;
import apphost.ProcessName;

import com.ralralor.zygj.activity.DetailActivity;
import com.ralralor.zygj.activity.HourseActivity;
import com.ralralor.zygj.activity.LoginActivity;
import com.ralralor.zygj.comment.Constants;
import com.ralralor.zygj.comment.Token;
import com.ralralor.zygj.dbMode.JDb;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

/**
 * Each test gets a fresh API stand-in and app state; screens are driven as a user drives them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProcessName.class)
public abstract class AppTest {
    protected static final String MOBILE = "13912345678";
    protected ApiServer api;
    protected Application app;

    @Before
    public void startApi() throws Exception {
        // Port 0 leaves the choice of port to the server; restartApi reads back the one it took.
        api = new ApiServer(0).begin();
        Constants.URL_BASE = api.url();
        // The login and the token singleton are cleared, so every test starts logged out, with no
        // token left over from an earlier test.
        Constants.login = null;
        Token.tokenInstance = null;
        app = RuntimeEnvironment.getApplication();
        // x.Ext.init keeps the first Application it sees, which in one JVM is an earlier test's.
        Field xApp = x.Ext.class.getDeclaredField("app");
        xApp.setAccessible(true);
        xApp.set(null, app);
    }

    @After
    public void stopApi() throws Exception {
        api.stop();
        // The database singleton outlives the test's app: close it so the next test opens its own.
        Field field = JDb.class.getDeclaredField("jDb");
        field.setAccessible(true);
        JDb jDb = (JDb) field.get(null);
        if (jDb != null) {
            jDb.db.close();
            field.set(null, null);
        }
    }

    /** Restarts the stand-in on its port: it forgets the tokens it issued, as an expiry would. */
    protected void restartApi() throws Exception {
        // The same port is reused because Constants.URL_BASE still points at it.
        int port = api.getListeningPort();
        api.stop();
        api = new ApiServer(port).begin();
    }

    /** Runs the main looper, its clock going on, until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round runs 20 ms of looper time so delayed posts come due, then sleeps 25 ms so
        // background request threads can reply; 400 rounds of 25 ms make up the 10 s.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /** Lets the replies of requests that the stand-in has logged land on the main looper. */
    protected static void settle() throws InterruptedException {
        // Sleeps 500 ms of wall time for the replies, then idle() runs only what is due now
        // without moving the looper clock, so posts delayed into the future stay queued.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast(String text) throws Exception {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screen that from started last, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each started screen is opened
        // once; the assert fails if a different screen was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    private static long lastClick;

    /** xUtils' @Event drops a click within 300 ms (wall clock) of the last one, as a double tap. */
    protected static void click(View view) throws InterruptedException {
        // Sleeps until 350 ms after the last click, 50 ms more than xUtils' 300 ms. A click at
        // 1000 ms followed by a call at 1200 ms waits 150 ms. lastClick is static, so the gap
        // holds across screens and tests.
        Thread.sleep(Math.max(0, lastClick + 350 - System.currentTimeMillis()));
        lastClick = System.currentTimeMillis();
        view.performClick();
    }

    protected static void click(Activity activity, int id) throws InterruptedException {
        click(activity.findViewById(id));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Asks for a code, types the one the SMS brings, and logs in. */
    protected void logIn(LoginActivity login, String mobile) throws Exception {
        type(login, R.id.moblie_edidtxt, mobile);
        click(login, R.id.get_yzm_text);
        // The code is read from what the server records as sent to this number, so the wait ends
        // only once the code request has reached it.
        waitFor(() -> api.smsTo(mobile) != null);
        type(login, R.id.code_edidtxt, api.smsTo(mobile));
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
    }

    /** Taps the row and opens the house's detail screen, once it knows the favourite state. */
    protected DetailActivity openDetail(Activity from, ListView list, int position) throws Exception {
        // Counting type=2 requests before the tap keeps requests from screens opened earlier from
        // ending the wait; settle then lets the reply land.
        long asked = api.log().stream().filter(l -> l.contains("type=2")).count();
        list.performItemClick(null, position, position);
        DetailActivity detail = next(from, DetailActivity.class);
        waitFor(() -> api.log().stream().filter(l -> l.contains("type=2")).count() == asked + 1);
        settle();
        return detail;
    }

    /** The app's first start: the login screen, then the house list with its first page. */
    protected HourseActivity loggedIn() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("login", true));
        logIn(login, MOBILE);
        HourseActivity list = next(login, HourseActivity.class);
        waitFor(() -> ((ListView) list.findViewById(R.id.content_list)).getCount() > 0);
        return list;
    }
}
