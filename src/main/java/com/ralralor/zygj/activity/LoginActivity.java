/*
 * Drives a login screen where the user enters a phone number, asks the server for an SMS code and
 * then logs in with both. Requesting a code starts a one-minute countdown, and isLimit blocks new
 * requests until it ends. A successful login stores the token, keeps the returned login data in
 * Constants.login and in preferences, sets RESULT_OK and finishes, first opening HourseActivity if
 * the intent asked for it. Constants.login also sets whether the close button shows and what the
 * back key does: with no login data, back must be pressed twice to exit the app.
 */
package com.ralralor.zygj.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralor.zygj.R;
import com.ralralor.zygj.comment.Constants;
import com.ralralor.zygj.comment.Token;
import com.ralralor.zygj.model.LoginModel;
import com.ralralor.zygj.utils.PreUtils;
import com.ralralor.zygj.utils.ToastUtils;
import com.ralralor.zygj.view.Loading.ZLoadingDialog;
import com.ralralor.zygj.view.Loading.Z_TYPE;
import com.githang.statusbar.StatusBarCompat;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activty_login)
public class LoginActivity extends BaseActivity {
    /**
     * Time in milliseconds of the last back press that showed the exit hint. It starts at 0, so
     * the first press always shows the hint.
     */
    private long mExitTime;
    @ViewInject(R.id.moblie_edidtxt)
    EditText mobileEditText;
    @ViewInject(R.id.code_edidtxt)
    EditText codeEditText;
    @ViewInject(R.id.time_text)
    TextView timeTextView;
    @ViewInject(R.id.scrollView)
    ScrollView scrollView;
    @ViewInject(R.id.inner_view)
    LinearLayout innerView;
    @ViewInject(R.id.close)
    Button closeButton;
    private ZLoadingDialog zLoadingDialog;
    private CountDownTimer timer;
    /**
     * True while the resend countdown runs. getCode(View) does nothing while it is set, and the
     * timer's onFinish clears it.
     */
    private boolean isLimit = false;
    /**
     * Read from the "login" intent extra, defaulting to false. It decides whether a successful
     * login also starts HourseActivity.
     */
    private boolean login;

    @Event(value = R.id.close)
    private void close(View v) {
        finish();
    }

    @Event(value = R.id.protocol_btn)
    private void protocol(View v) {
        Intent intent = new Intent(LoginActivity.this, ProtocolActivity.class);
        startActivity(intent);
    }

    @Event(value = R.id.login_btn)
    private void login(View v) {
        // Only lengths are checked: a mobile number under 10 characters or a code under 6 is
        // rejected with a toast and a field error, and no request is sent.
        if (mobileEditText.getText().toString().length() < 10) {
            ToastUtils.showToast(LoginActivity.this, getResources().getString(R.string.mobile_error), 1);
            mobileEditText.setError(getResources().getString(R.string.mobile_error));
        } else if (codeEditText.getText().toString().length() < 6) {
            ToastUtils.showToast(LoginActivity.this, getResources().getString(R.string.code_error), 1);
            codeEditText.setError(getResources().getString(R.string.code_error));
        } else {
            zLoadingDialog.show();
            ToastUtils.showToast(LoginActivity.this, "登录中", 1);
            // Both values go out in one GET request. The loading dialog shown above is dismissed
            // in onSuccess, onError and onCancelled.
            RequestParams params = new RequestParams(Constants.URL_BASE + "?s=2000&p=login&k=1&v=1");
            params.addParameter("mobile", mobileEditText.getText().toString());
            params.addParameter("code", codeEditText.getText().toString());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String json) {
                    // Success needs two checks: the top-level code and then data.status must both
                    // equal HTTP_SUCESS. Otherwise the matching message is shown.
                    LoginModel result = Constants.GSON.fromJson(json, LoginModel.class);
                    zLoadingDialog.dismiss();
                    if (result.code == Constants.HTTP_SUCESS) {
                        if (result.data.status == Constants.HTTP_SUCESS) {
                            // The token is stored, and the login data is kept both in memory and
                            // as JSON under the "Constants_login" preference key.
                            Token.getInstance(LoginActivity.this).setToken(LoginActivity.this, result.token);
                            Constants.login = result.data;
                            PreUtils.putString(x.app(), "Constants_login", Constants.GSON.toJson(result.data));
                            // The result is set before finish() so that a caller started for a
                            // result sees RESULT_OK.
                            setResult(RESULT_OK);
                            if(login){
                                Intent intent = new Intent(LoginActivity.this, HourseActivity.class);
                                startActivity(intent);
                            }
                            LoginActivity.this.finish();
                        } else {
                            ToastUtils.showToast(LoginActivity.this, result.data.msg, 1);
                        }
                    } else {
                        ToastUtils.showToast(LoginActivity.this, result.message, 1);
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    zLoadingDialog.dismiss();
                    ToastUtils.showToast(x.app(), ex.getMessage(), 1);
                    if (ex instanceof HttpException) { // 网络错误
                        ToastUtils.showToast(LoginActivity.this, ex.getMessage(), 1);
                    } else { // 其他错误
                        ToastUtils.showToast(LoginActivity.this, "登录失败", 1);
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    zLoadingDialog.dismiss();
                    ToastUtils.showToast(LoginActivity.this, "取消登录", 1);
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 改变状态栏颜色
        StatusBarCompat.setStatusBarColor(this, Color.WHITE,true);
        // Read once on create. The success callback reads it later.
        login = getIntent().getBooleanExtra("login",false);
        mobileEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The scroll is posted through x.task() instead of running inside the focus
                    // callback, so it happens after the focus change is handled.
                    x.task().post(new Runnable() {
                        @Override
                        public void run() {
                            scrollToBottom(scrollView, innerView);
                        }
                    });
                }
            }
        });
        codeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    x.task().post(new Runnable() {
                        @Override
                        public void run() {
                            scrollToBottom(scrollView, innerView);
                        }
                    });
                }
            }
        });
        // Built once here and reused. login() shows it, and the login callbacks dismiss it.
        zLoadingDialog = new ZLoadingDialog(this);
        zLoadingDialog.setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE);//设置类型
        zLoadingDialog.setLoadingColor(ContextCompat.getColor(this, R.color.colorAccent))//颜色
                .setHintText("登录中...")
                .setHintTextSize(14) // 设置字体大小 dp
                .setHintTextColor(Color.GRAY);

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Cancelling the countdown stops its onTick and onFinish from updating the views after the
        // activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }


    /**
     * 定义一个使scrollview滑动底部的方法
     */
    public static void scrollToBottom(final View scroll, final View inner) {
        // The offset is the inner content's measured height minus the visible scroll height. For
        // example, inner 1800 and scroll 1200 scroll to y=600. If the content is shorter, the
        // offset is negative.
        int offset = inner.getMeasuredHeight() - scroll.getHeight();
        scroll.scrollTo(0, offset);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) is handled here. Returning true consumes it,
        // so the default back handling does not also run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // With stored login data, back just closes this screen. Without it, back goes through
            // the double-press exit.
            if(Constants.login!=null){
                finish();
            }else{
                exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 两次点击退出应用程序
     */
    public void exit() {
        // For example, a press at t=10000 shows the hint and records the time. A press at 11500
        // (1500 ms later) calls exitApp(). A press at 12500 (2500 ms later) would show the hint
        // again instead.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, getResources().getString(R.string.exit_info),
                    Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            exitApp();
        }
    }


    @Event(value = R.id.get_yzm_text)
    private void getCode(View view) {
        // The phone number must have at least 10 characters before a code can be requested. After
        // that, a new request is allowed only when no countdown is running.
        if (mobileEditText.getText().toString().length() < 10) {
            ToastUtils.showToast(LoginActivity.this, getResources().getString(R.string.mobile_error), 1);
        } else {
            if (!isLimit) {
                isLimit = true;
                // The countdown runs 60,000 ms with 1,000 ms ticks. onTick shows the remaining
                // whole seconds by integer division, so 59,400 ms shows 59.
                timer = new CountDownTimer(1 * 60 * 1000, 1000) {
                    @Override
                    public void onTick(long l) {
                        timeTextView.setText("（" + l / 1000 + "）秒后可重发");
                    }

                    @Override
                    public void onFinish() {
                        isLimit = false;
                        timeTextView.setEnabled(true);
                        timeTextView.setText(getResources().getString(R.string.code));
                    }
                };
                // The code request is sent and then the countdown starts. The countdown runs
                // whatever the request returns.
                getCode();
                timer.start();
            }
        }


    }

    /**
     * This repeats the length check so it can also be called directly. The mobile number is sent
     * as a query-string parameter.
     */
    public void getCode() {
        if (mobileEditText.getText().toString().length() < 10) {
            ToastUtils.showToast(LoginActivity.this, getResources().getString(R.string.mobile_error), 1);
            mobileEditText.setError(getResources().getString(R.string.mobile_error));
        } else {
            RequestParams params = new RequestParams(Constants.URL_BASE + "?s=2000&p=mobileCode&k=1&v=1");
            params.addQueryStringParameter("mobile", mobileEditText.getText().toString());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String json) {
                    // The response is read with the same two-level status check as login, and it
                    // reports whether the code was sent.
                    LoginModel result = Constants.GSON.fromJson(json, LoginModel.class);
                    zLoadingDialog.dismiss();
                    if (result.code == Constants.HTTP_SUCESS) {
                        if (result.data.status == Constants.HTTP_SUCESS) {
                            ToastUtils.showToast(LoginActivity.this, "验证码发送成功", 1);
                        } else {
                            ToastUtils.showToast(LoginActivity.this, result.data.msg, 1);
                        }

                    } else {
                        ToastUtils.showToast(LoginActivity.this, result.message, 1);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // As in login, an HttpException shows its own message, and other failures show
                    // a generic send-failed toast.
                    ToastUtils.showToast(x.app(), ex.getMessage(), 1);
                    if (ex instanceof HttpException) { // 网络错误
                        ToastUtils.showToast(LoginActivity.this, ex.getMessage(), 1);
                    } else { // 其他错误
                        ToastUtils.showToast(LoginActivity.this, "验证码发送失败", 1);
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    ToastUtils.showToast(LoginActivity.this, "验证码发送失败C", 1);
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    @Override
    protected void onResume() {
        // The close button is visible only when login data exists. This is checked on every resume
        // because Constants.login can change while the activity is in the background.
        if (Constants.login == null) {
            closeButton.setVisibility(View.INVISIBLE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }
}
