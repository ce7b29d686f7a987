/*
 * Drives the personal page, its profile edit screen and the about screen through Robolectric
 * against the test API, checking both the views and the JSON the app caches under the "UserModel"
 * preference. Most tests start from personal(), which logs in, opens the page from the house list
 * and waits for the nickname to load; mine() then goes one screen further. The dialog helpers
 * always act on the latest dialog, so each must be called right after the click that opens it.
 * After each edit the main looper is idled so that posted callbacks and toasts run before anything
 * is asserted.
 */
package com.ralralor.zygj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralralor.zygj.activity.AboutActivity;
import com.ralralor.zygj.activity.HourseActivity;
import com.ralralor.zygj.activity.LoginActivity;
import com.ralralor.zygj.activity.MineActivity;
import com.ralralor.zygj.activity.PersonalActvity;
import com.ralralor.zygj.comment.Constants;
import com.ralralor.zygj.model.UserModel;
import com.ralralor.zygj.utils.PreUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PersonalTest extends AppTest {

    /**
     * Waiting for a non-empty nickname ties the return to the user detail reply having been
     * rendered, so callers can read profile views without a wait of their own.
     */
    private PersonalActvity personal() throws Exception {
        HourseActivity houses = loggedIn();
        click(houses, R.id.personal);
        PersonalActvity personal = next(houses, PersonalActvity.class);
        waitFor(() -> text(personal, R.id.nickname).length() > 0);
        return personal;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the resource id the shadow recorded when the drawable was created, which lets tests
     * compare against R.drawable constants; it assumes the image was set from a resource.
     */
    private static int drawable(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * When the key is missing, Gson returns null for the null string, so callers use this only
     * while a user is cached.
     */
    private UserModel saved() {
        return Constants.GSON.fromJson(PreUtils.getString(app, "UserModel", null), UserModel.class);
    }

    @Test
    public void personalPage() throws Exception {
        PersonalActvity personal = personal();
        assertEquals("用户5678", text(personal, R.id.nickname));
        assertEquals(MOBILE, text(personal, R.id.mobile));
        assertEquals(R.drawable.male, drawable(personal, R.id.sex_image));
        assertEquals(MOBILE, saved().data.mobile);

        // A second page opened straight from an intent shows the nickname at once, which the test
        // takes as the page filling from the cached user.
        PersonalActvity cached = open(PersonalActvity.class, new Intent(app, PersonalActvity.class));
        assertEquals("用户5678", text(cached, R.id.nickname));

        // After the API restart the stored token is refused, so the page must toast the token
        // error and start the login screen.
        restartApi();
        PersonalActvity expired = open(PersonalActvity.class, new Intent(app, PersonalActvity.class));
        waitForToast(expired.getString(R.string.token_error));
        assertEquals(LoginActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
        // The refused answer leaves the cached user for the edit screen.
        mine(expired);
        // With no cached user and a refused token the page has nothing to show and finishes
        // itself.
        PreUtils.remove(app, "UserModel");
        PersonalActvity uncached = open(PersonalActvity.class, new Intent(app, PersonalActvity.class));
        waitFor(uncached::isFinishing);
    }

    @Test
    public void firstOpeningShowsTheLoadingDialog() throws Exception {
        // Opening the page without going through the house list shows a loading dialog first; it
        // must be gone once the nickname appears, and the page must stay open.
        loggedIn();
        PersonalActvity personal = open(PersonalActvity.class, new Intent(app, PersonalActvity.class));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("用户5678", text(personal, R.id.nickname));
        assertFalse(personal.isFinishing());
    }

    @Test
    public void clearTheImageCache() throws Exception {
        PersonalActvity personal = personal();
        // Clearing reports the cache as "0M" and toasts success synchronously, with no wait in
        // between.
        click(personal, R.id.clear_cache_layout);
        assertEquals("0M", text(personal, R.id.cache_num));
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutAndUpdateCheck() throws Exception {
        PersonalActvity personal = personal();
        click(personal, R.id.about_layout);
        AboutActivity about = next(personal, AboutActivity.class);
        click(about, R.id.check_version);
        // One second of looper time lets the work posted by the update check run before the screen
        // is left via back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(about, R.id.back);
        assertTrue(about.isFinishing());
    }

    @Test
    public void logOut() throws Exception {
        PersonalActvity personal = personal();
        // Logging out must clear the in-memory login and all three preference keys, then move on
        // to the login screen and finish.
        click(personal, R.id.exit_layout);
        assertNull(Constants.login);
        assertNull(PreUtils.getString(app, "UserModel", null));
        assertNull(PreUtils.getString(app, "token", null));
        assertNull(PreUtils.getString(app, "Constants_login", null));
        next(personal, LoginActivity.class);
        assertTrue(personal.isFinishing());
    }

    private MineActivity mine(PersonalActvity personal) throws Exception {
        click(personal, R.id.mine_layout);
        MineActivity mine = next(personal, MineActivity.class);
        assertEquals(MOBILE, text(mine, R.id.mobile));
        return mine;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search of the view tree that returns the first EditText, or null when there is
     * none; for a view that is not a ViewGroup the loop guard stops at once.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void rename(MineActivity mine, String name) throws Exception {
        click(mine, R.id.nickname_layout);
        // Types into the first text field in the latest dialog's window and confirms with the
        // positive button; idling afterwards lets the request's callback run.
        editText(dialog().getWindow().getDecorView()).setText(name);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses 男 (0) or 女 (1) in the sex dialog and confirms. */
    private void chooseSex(MineActivity mine, int index) throws Exception {
        click(mine, R.id.sex_layout);
        dialog().getListView().performItemClick(null, index, index);
        // Confirmation goes through the negative button, so this helper depends on the dialog's
        // button order.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editNicknameAndSex() throws Exception {
        PersonalActvity personal = personal();
        MineActivity mine = mine(personal);
        assertEquals("男", text(mine, R.id.sex));
        rename(mine, "小明");
        waitForToast("修改成功");
        // Resetting the toast stops the next waitForToast from matching the toast left over from
        // the rename.
        ShadowToast.reset();
        chooseSex(mine, 1);
        assertEquals("女", text(mine, R.id.sex));
        waitForToast("修改成功");
        // Going back must set RESULT_OK; the result is then handed to the personal page by hand,
        // which must show the new name and the female icon.
        pressBack(mine);
        assertEquals(Activity.RESULT_OK, shadowOf(mine).getResultCode());
        shadowOf(personal).receiveResult(mine.getIntent(), Activity.RESULT_OK, null);
        assertEquals("小明", text(personal, R.id.nickname));
        assertEquals(R.drawable.female, drawable(personal, R.id.sex_image));

        // A fresh page makes a second userDetail request; the test waits until the API log holds
        // two such calls, then idles 100 ms so the reply is rendered, showing the rename was
        // stored on the server.
        PersonalActvity reloaded = open(PersonalActvity.class, new Intent(app, PersonalActvity.class));
        waitFor(() -> api.log().stream().filter(l -> l.contains("p=userDetail&")).count() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("小明", text(reloaded, R.id.nickname));
    }

    @Test
    public void sexLabelAndValueFollowTheDialog() throws Exception {
        PersonalActvity personal = personal();
        MineActivity mine = mine(personal);
        chooseSex(mine, 1);
        waitForToast("修改成功");
        click(mine, R.id.sex_layout);
        // Reopening the dialog must pre-check index 1, so the dialog follows the current sex; it
        // is then dismissed without a choice.
        assertEquals(1, dialog().getListView().getCheckedItemPosition());
        dialog().dismiss();
        ShadowToast.reset();
        // Switching back to 男 (dialog index 0) shows at once, and after leaving, the saved sex is
        // 1; index 0 therefore ends up stored as 1.
        chooseSex(mine, 0);
        assertEquals("男", text(mine, R.id.sex));
        waitForToast("修改成功");
        pressBack(mine);
        assertEquals(1, saved().data.sex);
    }

    @Test
    public void savedUserHoldsOnlyWhatTheServerAccepted() throws Exception {
        PersonalActvity personal = personal();
        MineActivity mine = mine(personal);
        // An empty name is refused by the server with its length message, and the cached user must
        // keep the old name, so the cache is written only from accepted replies.
        rename(mine, "");
        waitForToast("昵称须为1到16个字");
        pressBack(mine);
        assertEquals("用户5678", saved().data.name);
    }

    /** The device's media scanner, which a camera intent's file:// output goes through. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Registered under the media authority, this stub answers every call with nothing: call
         * returns an empty Bundle, and the rest return null or 0.
         */
        public boolean onCreate() {
            return true;
        }

        public Bundle call(String method, String arg, Bundle extras) {
            return new Bundle();
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void changeThePortrait() throws Exception {
        // Registered before any screen opens, so that media-store calls made during the portrait
        // flow reach the stub.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        PersonalActvity personal = personal();
        MineActivity mine = mine(personal);
        // Without the storage and camera permissions, the portrait click shows a dialog titled 帮助
        // instead of the choice list.
        click(mine, R.id.portrait_layout);
        assertEquals("帮助", ((TextView) dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        dialog().dismiss();

        // Once both permissions are granted, the list has two entries, and index 1 starts an image
        // capture intent.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(mine, R.id.portrait_layout);
        assertEquals(2, dialog().getListView().getCount());
        assertEquals("相册", dialog().getListView().getItemAtPosition(0));
        dialog().getListView().performItemClick(null, 1, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(mine).getNextStartedActivity().getAction());

        click(mine, R.id.portrait_layout);
        dialog().getListView().performItemClick(null, 0, 0);
        Intent gallery = shadowOf(mine).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery result points at an empty temp file; the app must pass its uri to a crop
        // intent, whose EXTRA_OUTPUT path the test then fills with known bytes in place of a
        // cropper.
        File picked = File.createTempFile("picked", ".jpg");
        shadowOf(mine).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(mine).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picked), crop.getData());
        byte[] cropped = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, 0, 4, (byte) 0xff, (byte) 0xd9};
        File output = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(output.toPath(), cropped);
        // Returning from crop uploads the output file; the saved picUrl must lie under the API's
        // upload path and download back as exactly the bytes that were written.
        shadowOf(mine).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitForToast("上传成功");
        pressBack(mine);
        String picUrl = saved().data.picUrl;
        assertTrue(picUrl, picUrl.startsWith(api.url() + "upload/"));
        try (InputStream in = new URL(picUrl).openStream()) {
            assertArrayEquals(cropped, in.readAllBytes());
        }
    }
}
