/*
 * Splash screen that restores a saved session before routing. A login JSON stored under the
 * preference "Constants_login" is parsed into the shared Constants.login, which later screens
 * read. When none is stored, the "token" preference is cleared instead. The delayed route decision
 * depends only on whether Constants.login is null.
 */
package com.ralralor.zygj;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ralralor.zygj.activity.HourseActivity;
import com.ralralor.zygj.activity.LoginActivity;
import com.ralralor.zygj.comment.Constants;
import com.ralralor.zygj.model.Login;
import com.ralralor.zygj.utils.PreUtils;

import org.xutils.x;

public class MainActivity extends AppCompatActivity {
    /**
     * Held so onDestroy can remove this exact Runnable from the xUtils task handler, since removal
     * matches the same instance.
     */
    private Runnable next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The empty default sends a missing preference to the else branch, as does a stored empty
        // string.
        String login = PreUtils.getString(x.app(), "Constants_login", "");
        if (login.length()>0){
            Constants.login= Constants.GSON.fromJson(login,Login.class);
        }else{
            PreUtils.putString(x.app(),"token", "");
        }
        // After a 2000 ms splash, this opens LoginActivity (with "login"=true) when no session was
        // restored, otherwise HourseActivity. The splash then finishes, so Back never returns to
        // it. Leaving the splash earlier cancels the switch.
        x.task().postDelayed(next = new Runnable() {
            @Override
            public void run() {
                if (Constants.login == null){
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    intent.putExtra("login",true);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(MainActivity.this, HourseActivity.class);
                    startActivity(intent);
                }
                MainActivity.this.finish();
                // Called right after finish so the fade animations replace the default transition
                // between the splash and the next screen.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        x.task().removeCallbacks(next);
        super.onDestroy();
    }
}
