/*
 * Shows the signed-in user's profile summary and settings rows, and launches the profile editor,
 * favorites, about and login screens. onCreate first shows cached "UserModel" JSON from
 * preferences, or the loading dialog when there is none, then always fetches fresh details through
 * getUserInfo. The fetch overwrites the cache only on a success code. When MineActivity returns
 * RESULT_OK for CHANGE_USER, the user is reloaded from the same preference key that MineActivity
 * writes on exit. Logging out clears Constants.login and the stored user, token and login keys
 * before opening LoginActivity.
 */
package com.ralralor.zygj.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralralor.zygj.R;
import com.ralralor.zygj.comment.Constants;
import com.ralralor.zygj.comment.Token;
import com.ralralor.zygj.model.UserModel;
import com.ralralor.zygj.utils.PreUtils;
import com.ralralor.zygj.utils.ToastUtils;
import com.githang.statusbar.StatusBarCompat;
import com.makeramen.roundedimageview.RoundedImageView;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_personal)
public class PersonalActvity extends BaseActivity {
    /**
     * Request code for MineActivity, matched in onActivityResult to reload the edited user.
     */
    public final static int CHANGE_USER = 1;
    @ViewInject(R.id.portrait)
    RoundedImageView portraitImageView;
    @ViewInject(R.id.nickname)
    TextView nicknameTextView;
    @ViewInject(R.id.mobile)
    TextView mobileTextView;
    @ViewInject(R.id.cache_num)
    TextView numCacheTextView;
    @ViewInject(R.id.collect_num)
    TextView numCollectTextView;
    @ViewInject(R.id.sex_image)
    ImageView sexImageView;
    /**
     * Null until the cache or the network supplies a user; the loading dialog's dismiss listener
     * uses that to close the screen.
     */
    private UserModel userModel;

    @Event(R.id.back)
    private void back(View view) {
        finish();
    }

    @Event(R.id.mine_layout)
    private void mine(View view) {
        Intent intent = new Intent(this, MineActivity.class);
        // MineActivity reads this extra in onCreate and needs it to fill its views.
        intent.putExtra("userModel", userModel);
        startActivityForResult(intent, CHANGE_USER);
    }

    @Event(R.id.collection_layout)
    private void collect(View view) {
        Intent intent = new Intent(this, CollectActivity.class);
        startActivity(intent);
    }

    @Event(R.id.clear_cache_layout)
    private void clearCache(View view) {
        // Clears both the disk and the memory image caches, then sets the shown size to 0M.
        x.image().clearCacheFiles();
        x.image().clearMemCache();
        numCacheTextView.setText("0M");
        ToastUtils.showToast(this, "清除成功", 3000);
    }

    @Event(R.id.about_layout)
    private void about(View view) {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    @Event(R.id.exit_layout)
    private void exitLogin(View view) {
        // Clears the in-memory login first, then the three stored keys, so nothing stale is
        // restored after LoginActivity.
        Constants.login = null;
        PreUtils.remove(this, "UserModel");
        PreUtils.remove(this, "token");
        PreUtils.remove(this, "Constants_login");
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE, true);
        initView();
        // A cached user fills the screen at once; the network fetch below still runs and refreshes
        // it.
        String user = PreUtils.getString(x.app(), "UserModel", null);
        if (user != null) {
            userModel = Constants.GSON.fromJson(user, UserModel.class);
            initUser();
        } else {
            loading.show();
            // Both fetch callbacks dismiss the loading dialog, so a fetch that leaves userModel
            // null closes this screen.
            loading.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (userModel == null) {
                        finish();
                    }
                }
            });
        }
        getUserInfo();
    }

    private void getUserInfo() {
        // Reads its URL from Constants.login, so that must already be set when this screen is
        // created.
        RequestParams params = new RequestParams(Constants.login.userDetailJsonUrl);
        params.addHeader("token", Token.getInstance(x.app()).getToken());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UserModel model = Constants.GSON.fromJson(result, UserModel.class);
                // Only a 200 answer replaces the user and is cached, as the raw JSON, so the
                // preference holds only successful responses.
                if (model.code == Constants.HTTP_SUCESS) {
                    userModel = model;
                    PreUtils.putString(x.app(), "UserModel", result);
                    // View updates are posted to the UI thread through x.task().
                    x.task().post(new Runnable() {
                        @Override
                        public void run() {
                            initUser();
                        }
                    });
                } else if (model.code == Constants.HTTP_TOKEN_ERROR) {
                    ToastUtils.showToast(PersonalActvity.this, getResources().getString(R.string.token_error), 1);
                    Intent intent = new Intent(PersonalActvity.this, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } else {
                    ToastUtils.showToast(PersonalActvity.this, model.message, 1);
                }
                // The dialog is dismissed after 1000 ms, which also triggers the onCreate
                // listener's null check.
                if (loading.isShowing()) {
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loading.dismiss();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A toast with the raw message is always shown, then a second one with the message
                // again for HttpException or a fixed text otherwise.
                ToastUtils.showToast(x.app(), ex.getMessage(), 1);
                if (ex instanceof HttpException) { // 网络错误
                    ToastUtils.showToast(PersonalActvity.this, ex.getMessage(), 1);
                } else { // 其他错误
                    ToastUtils.showToast(PersonalActvity.this, "登录失败", 1);
                }
                if (loading.isShowing()) {
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loading.dismiss();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                ToastUtils.showToast(PersonalActvity.this, "取消登录", 1);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initView() {
        // The shown size starts from the "cache" preference, default 2, and when it is below 70 it
        // gets, half the time, a random 0 to 39 added. For example, a stored 2 shows anywhere from
        // 2M to 41M, and the stored value is left as it was.
        int cache = PreUtils.getInt(this, "cache", 2);
        if (cache < 70 && Math.random() > 0.5) {
            cache = cache + (int) (Math.random() * 40);
        }
        numCacheTextView.setText(cache + "M");
    }

    /**
     * Same display rule as MineActivity (sex 1 is male), but this loader keeps the memory cache
     * on.
     */
    private void initUser() {
        nicknameTextView.setText(userModel.data.name);
        mobileTextView.setText(userModel.data.mobile);
        if (userModel.data.sex == 1) {
            sexImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.male));
        } else {
            sexImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.female));
        }
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setFadeIn(true)
                .setUseMemCache(true)
                .setFailureDrawable(ContextCompat.getDrawable(this, R.drawable.portrait))
                .setLoadingDrawableId(R.drawable.portrait)
                .build();
        x.image().loadDrawable(userModel.data.picUrl, imageOptions, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                portraitImageView.setImageDrawable(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // MineActivity sets RESULT_OK whenever it leaves through back, so any return from it
        // reloads the user.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHANGE_USER:
                    // Reads the key MineActivity wrote just before finishing, so the reload
                    // reflects its edits.
                    String user = PreUtils.getString(x.app(), "UserModel", null);
                    if (user != null) {
                        userModel = Constants.GSON.fromJson(user, UserModel.class);
                        initUser();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
