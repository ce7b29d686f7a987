/*
 * Shows the logged-in user's favourite houses in a list and keeps it current. onCreate binds an
 * adapter to an empty list and calls getCollect(). getCollect() asks the server for the favourites
 * with the user's token and id, then either replaces the adapter's data, sends the user to login
 * on a token error, or toasts the server's message. A tap opens DetailActivity for result. Both
 * that screen and the login screen come back through onActivityResult, which fetches the list
 * again.
 */
package com.ralralor.zygj.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralralor.zygj.R;
import com.ralralor.zygj.adpter.HourseAdapter;
import com.ralralor.zygj.comment.Constants;
import com.ralralor.zygj.comment.Token;
import com.ralralor.zygj.model.House;
import com.ralralor.zygj.model.Houses;
import com.ralralor.zygj.utils.ToastUtils;
import com.githang.statusbar.StatusBarCompat;

import java.util.LinkedList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The logged-in user's favourite houses. A house opened from here that comes back no longer a
 * favourite (DetailActivity's RESULT_OK) reloads the list, and so does a login after a 403.
 */
@ContentView(R.layout.activity_collect)
public class CollectActivity extends BaseActivity {
    /**
     * Request codes that let onActivityResult tell a returning detail screen from a returning
     * login screen; either one with RESULT_OK triggers the same refetch.
     */
    private final int DETAIL_CODE = 1;
    private final int LOGIN_CODE = 2;

    @ViewInject(R.id.collect_list)
    ListView collectList;
    private HourseAdapter hourseAdapter;
    /**
     * Replaced with a new list on every successful fetch, so hold on to the adapter's items rather
     * than this reference.
     */
    private List<House> mData = new LinkedList<>();

    @Event(R.id.back)
    private void back(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE, true);
        hourseAdapter = new HourseAdapter(this, mData);
        // collectList is already set here because BaseActivity.onCreate injected the views during
        // the super call above.
        collectList.setAdapter(hourseAdapter);
        collectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter, which holds the list from the latest fetch.
                House house = (House) hourseAdapter.getItem(position);
                Intent intent = new Intent(CollectActivity.this, DetailActivity.class);
                // The detail screen loads the house from this address.
                intent.putExtra("jsonUrl", house.jsonUrl);
                startActivityForResult(intent, DETAIL_CODE);
            }
        });
        getCollect();
    }

    private void getCollect() {
        // Called on first show and again after any RESULT_OK; each call replaces the whole list
        // rather than appending.
        RequestParams params = new RequestParams(Constants.URL_BASE + "?s=2001&p=houseFavoriteList&k=1&v=1");
        params.addHeader("token", Token.getInstance(x.app()).getToken());
        // Constants.login must be set before this screen opens, because its userId is read
        // directly.
        params.addQueryStringParameter("userId", Constants.login.userId + "");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Houses houses = Constants.GSON.fromJson(result, Houses.class);
                if (houses.code == Constants.HTTP_SUCESS) {
                    // The reply's list is copied into a fresh LinkedList and handed to the
                    // adapter, which then shows exactly the server's current favourites.
                    mData = new LinkedList<>(houses.data.list);
                    hourseAdapter.setData(mData);
                } else if (houses.code == Constants.HTTP_TOKEN_ERROR) {
                    ToastUtils.showToast(CollectActivity.this, getResources().getString(R.string.token_error), 1);
                    Intent intent = new Intent(CollectActivity.this, LoginActivity.class);
                    startActivityForResult(intent, LOGIN_CODE);
                    // Passing 0 for both animations opens the login screen without a transition.
                    overridePendingTransition(0, 0);
                } else {
                    ToastUtils.showToast(CollectActivity.this, houses.message, 1);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or parse failures are reported only as a toast, and the list keeps what
                // it last showed.
                ToastUtils.showToast(CollectActivity.this, ex.getMessage(), 1);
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
        // A detail screen closed with the house still a favourite, or a login that was cancelled,
        // returns another code and leaves the list as it is.
        if (resultCode == RESULT_OK && (requestCode == DETAIL_CODE || requestCode == LOGIN_CODE)) {
            getCollect();
        }
        // The base class still receives every result after the refetch decision.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
