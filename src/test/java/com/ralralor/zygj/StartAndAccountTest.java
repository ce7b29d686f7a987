/*
 * Covers app start and sign-in with Robolectric: the splash's timed hand-off, login with an SMS
 * code against the test API, the agreement page, the double-back exit and the close button.
 * loginScreen() opens the login screen with the "login" extra set to true, as the splash does on
 * first start; a screen opened without that extra after logIn is the case where a user is already
 * signed in. Timed behaviour is checked by advancing the main looper clock instead of sleeping.
 */
package com.ralralor.zygj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralralor.zygj.activity.HourseActivity;
import com.ralralor.zygj.activity.LoginActivity;
import com.ralralor.zygj.activity.ProtocolActivity;
import com.ralralor.zygj.comment.Constants;
import com.ralralor.zygj.comment.Token;
import com.ralralor.zygj.utils.PreUtils;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartAndAccountTest extends AppTest {

    private LoginActivity loginScreen() {
        return open(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("login", true));
    }

    @Test
    public void startShowsTheSplashThenTheLoginScreen() {
        // The work directory must already exist before any activity of the app is built.
        assertTrue(new File(Constants.WORK_PATH).isDirectory());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity splash = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // At 1900 ms the splash has started nothing, and by 2100 ms it has started the login
        // screen with login=true and finished, so its delay lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("login", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startWithASavedLoginOpensTheHouseList() throws Exception {
        loggedIn();
        // Clearing the in-memory login makes the splash rebuild it during setup from what logging
        // in saved, with the house list URL built on the API base.
        Constants.login = null;
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(api.url() + "?s=2001&p=houseListBest&k=1&v=1", Constants.login.houseListBestJsonUrl);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        next(splash, HourseActivity.class);
    }

    @Test
    public void requestAnSmsCode() throws Exception {
        LoginActivity login = loginScreen();
        // A six-digit number fails the local format check with an immediate toast, before any
        // request is made.
        type(login, R.id.moblie_edidtxt, "139123");
        click(login, R.id.get_yzm_text);
        assertEquals(login.getString(R.string.mobile_error), ShadowToast.getTextOfLatestToast());
        type(login, R.id.moblie_edidtxt, MOBILE);
        click(login, R.id.get_yzm_text);
        waitForToast("验证码发送成功");
        String code = api.smsTo(MOBILE);
        assertEquals(6, code.length());
        TextView label = login.findViewById(R.id.time_text);
        // Two seconds after sending, the label reads 57 or 58, which allows for when the countdown
        // began; after 60 more seconds it is back to the plain code label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(label.getText().toString(), label.getText().toString().matches("（5[78]）秒后可重发"));
        // A click during the countdown sends nothing, so the server's too-frequent reply is never
        // toasted.
        click(login, R.id.get_yzm_text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowToast.showedToast("请求过于频繁，请稍后再试"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(login.getString(R.string.code), label.getText().toString());
    }

    @Test
    public void logIn() throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.moblie_edidtxt, "13912");
        click(login, R.id.login_btn);
        assertEquals(login.getString(R.string.mobile_error), ShadowToast.getTextOfLatestToast());
        type(login, R.id.moblie_edidtxt, MOBILE);
        click(login, R.id.get_yzm_text);
        waitForToast("验证码发送成功");
        // Three digits fail locally; then a six-digit code chosen to differ from the real one is
        // refused by the server, and the screen stays open.
        type(login, R.id.code_edidtxt, "123");
        click(login, R.id.login_btn);
        assertEquals(login.getString(R.string.code_error), ShadowToast.getTextOfLatestToast());
        String wrong = api.smsTo(MOBILE).equals("000000") ? "111111" : "000000";
        type(login, R.id.code_edidtxt, wrong);
        click(login, R.id.login_btn);
        waitForToast("验证码错误");
        assertFalse(login.isFinishing());
        // The real code finishes the screen with RESULT_OK and stores the token and the login JSON
        // in preferences before the house list starts.
        type(login, R.id.code_edidtxt, api.smsTo(MOBILE));
        click(login, R.id.login_btn);
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertFalse(Token.getInstance(app).getToken().isEmpty());
        assertEquals(Token.getInstance(app).getToken(), PreUtils.getString(app, "token", ""));
        assertEquals(Constants.GSON.toJson(Constants.login), PreUtils.getString(app, "Constants_login", ""));
        next(login, HourseActivity.class);
    }

    @Test
    public void readTheUserAgreement() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.protocol_btn);
        ProtocolActivity protocol = next(login, ProtocolActivity.class);
        WebView webView = protocol.findViewById(R.id.webview);
        assertEquals("file:///android_asset/portocol.htm", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(app.getAssets().open("portocol.htm"));
        click(protocol, R.id.back);
        assertTrue(protocol.isFinishing());
    }

    @Test
    public void leaveWithADoubleBack() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.protocol_btn);
        ProtocolActivity protocol = next(login, ProtocolActivity.class);
        // The first back only toasts the exit hint; the second finishes the login screen and also
        // the protocol page opened from it.
        pressBack(login);
        assertEquals(login.getString(R.string.exit_info), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        pressBack(login);
        assertTrue(login.isFinishing());
        assertTrue(protocol.isFinishing());

        // Once logged in, a login screen opened without the extra closes on a single back and
        // shows no toast.
        logIn(loginScreen(), MOBILE);
        LoginActivity again = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        ShadowToast.reset();
        pressBack(again);
        assertTrue(again.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replyIsCheckedAtBothLevels() throws Exception {
        // Each round uses a fresh screen: the ten-digit number passes the local check and is
        // refused by the server, the first valid request succeeds, and the immediate repeat from a
        // new screen with no countdown gets the server's rate-limit toast.
        String[] mobiles = {"1391234567", MOBILE, MOBILE};
        String[] toasts = {"手机号格式不正确", "验证码发送成功", "请求过于频繁，请稍后再试"};
        for (int i = 0; i < 3; i++) {
            LoginActivity login = loginScreen();
            type(login, R.id.moblie_edidtxt, mobiles[i]);
            click(login, R.id.get_yzm_text);
            waitForToast(toasts[i]);
        }
    }

    @Test
    public void closeButtonShowsOnlyWithALogin() throws Exception {
        // The close button stays invisible while no one is logged in, and it becomes visible and
        // finishes the screen once a login exists.
        assertEquals(View.INVISIBLE, loginScreen().findViewById(R.id.close).getVisibility());
        logIn(loginScreen(), MOBILE);
        LoginActivity again = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        assertEquals(View.VISIBLE, again.findViewById(R.id.close).getVisibility());
        click(again, R.id.close);
        assertTrue(again.isFinishing());
    }
}
