/*
 * Shows a paged, pull-to-refresh list of houses loaded from server URLs held in Constants.login,
 * and lets the user narrow it by sort tab, price option, grouped "more" filters, area and a search
 * key. Each filter handler changes shared state (currentUrl, ac, searchKey, morLink) and then
 * calls mRefreshView.startRefresh(), whose listener clears mData and calls getHourseData(1).
 * getHourseData adds the paging and search parameters and the token header, then fills the
 * adapter. getPrice, getMore and getAreas fetch the option lists behind the popups. A token error
 * sends the user to LoginActivity for a result, and a successful login reloads the options and the
 * list.
 */
package com.ralralor.zygj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.ralralor.zygj.R;
import com.ralralor.zygj.adpter.HourseAdapter;
import com.ralralor.zygj.comment.Constants;
import com.ralralor.zygj.comment.Token;
import com.ralralor.zygj.model.AreaOption;
import com.ralralor.zygj.model.AreaOptionModel;
import com.ralralor.zygj.model.House;
import com.ralralor.zygj.model.Houses;
import com.ralralor.zygj.model.MoreModel;
import com.ralralor.zygj.model.Options;
import com.ralralor.zygj.model.Rent;
import com.ralralor.zygj.model.Rents;
import com.ralralor.zygj.utils.ToastUtils;
import com.ralralor.zygj.view.AreaChoseInterface;
import com.ralralor.zygj.view.AreaPopupWindow;
import com.ralralor.zygj.view.MorePopupWindow;
import com.ralralor.zygj.view.PricePopupWindow;
import com.githang.statusbar.StatusBarCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_hourse)
public class HourseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both request codes are told apart in onActivityResult: a search result sets or clears
     * searchKey, and a login result reloads options and the list.
     */
    private final int SEARCG_CODE = 1;
    private final int LOGIN_CODE = 2;
    /**
     * Time of the back press that last showed the exit toast; starting at 0 means the first press
     * always shows the toast.
     */
    private long mExitTime;

    @ViewInject(R.id.place_button)
    TextView placebutton;
    @ViewInject(R.id.refresh_alarm_install_current)
    XRefreshView mRefreshView;
    @ViewInject(R.id.content_list)
    ListView contentList;
    @ViewInject(R.id.tab)
    private LinearLayout tabLinearLayout;
    @ViewInject(R.id.textView)
    TextView historyTextView;
    @ViewInject(R.id.cover)
    LinearLayout coverGroup;
   @ViewInject(R.id.cover2)
    LinearLayout coverGroup2;
    /**
     * Built anew each time placeButton opens it, and set to null by onTouchEvent, so it is only a
     * handle to the popup currently open.
     */
    private AreaPopupWindow areaPopupWindow;
    @ViewInject(R.id.more)
    LinearLayout moreText;
    @ViewInject(R.id.btn_search)
    LinearLayout btn_search;
    @ViewInject(R.id.btn_clear_search)
    Button btn_clear_search;
    @ViewInject(R.id.relativeLayout)
    RelativeLayout relativeLayout;
    /**
     * Base URL for the "more" filters, set by getMore from the server reply; the filter dismiss
     * listener appends the chosen groups to it.
     */
    private String morLink = null;
    /**
     * Area code sent as "&ac=" with every list request; it keeps this default until an area is
     * picked in the area popup.
     */
    private String ac = "2";
    private MorePopupWindow morePopupWindow;
    /**
     * Filled by getAreas; while it is empty, tapping the place button opens nothing.
     */
    private List<AreaOption> areasOption = new LinkedList<>();
    @Event(R.id.personal)
    private void login(View v) {

        String tokenString = Token.getInstance(x.app()).getToken();
        if (tokenString.length() > 0) {
            Intent intent = new Intent(this, PersonalActvity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }

    }
    @Event(R.id.cover2)
    private void cover2(View v) {

        if (areaPopupWindow != null && areaPopupWindow.isShowing()) {
            areaPopupWindow.dismiss();
        }

    }
    @Event({R.id.btn_search})
    private void search(View v) {

        Intent intent = new Intent(this, SearchActivity.class);
        startActivityForResult(intent, SEARCG_CODE);
        overridePendingTransition(0, 0);

    }

    @Event({R.id.btn_clear_search})
    private void clearSearch(View v) {

        btn_clear_search.setVisibility(View.INVISIBLE);
        if (searchKey != null) {
            searchKey = null;
            historyTextView.setText(getResources().getString(R.string.text_searh));
            mRefreshView.startRefresh();
        }
    }
    @Event(R.id.place_button)
    private void placeButton(View view) {

        if (areaPopupWindow != null && areaPopupWindow.isShowing()) {
            areaPopupWindow.dismiss();

        } else if (areasOption.size() > 0) {

            float width = btn_search.getX();

            areaPopupWindow = new AreaPopupWindow(this, areasOption, width);
            coverGroup2.setVisibility(View.VISIBLE);
            areaPopupWindow.setOutsideTouchable(true);

            areaPopupWindow.setChoseInterface(new AreaChoseInterface() {
                @Override
                public void onAreaChoose(String code, String values) {

                    placebutton.setText(values);
                    ac = code;
                    mRefreshView.startRefresh();
                }
            });
            areaPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                    coverGroup2.setVisibility(View.GONE);
                }
            });
            areaPopupWindow.showPopupWindow(relativeLayout);
        }

    }

    @ViewInject(R.id.price_text)
    TextView priceText;


    @ViewInject(R.id.hots)
    private LinearLayout hotLinearLayout;
    @ViewInject(R.id.news)
    private LinearLayout newLinearLayout;
    @ViewInject(R.id.price)
    private LinearLayout priceLinearLayout;
    @ViewInject(R.id.more)
    private LinearLayout moreLinearLayout;

    private PricePopupWindow pricePopupWindow;
    private HourseAdapter hourseAdapter;

    private List<Rent> prices = new LinkedList<>();
    private List<House> mData = new LinkedList<>();
    private List<Options> options = new LinkedList<>();
    /**
     * Index into prices of the chosen price option, read back from the price popup when it closes.
     */
    int currentprice = 0;
    int[] currentMore=null;
    /**
     * Base list URL for the current tab or filter; while it is null or shorter than 2 characters,
     * getHourseData sends no request.
     */
    private String currentUrl = null;
    /**
     * Null means no search; otherwise it is URL-encoded and sent as "&search=" with each page
     * request.
     */
    private String searchKey = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,
                R.color.colorAccent), false);
        setStatusBarLightMode(this, false);
        hotLinearLayout.setSelected(true);
        hotLinearLayout.setOnClickListener(this);
        newLinearLayout.setOnClickListener(this);
        priceLinearLayout.setOnClickListener(this);
        moreLinearLayout.setOnClickListener(this);

        if (pricePopupWindow == null) {
            /**
             * popupwindow 都是唯一的，所以只在这里未null的时候申请、后面就可以直接showOrDismiss了。
             */
            pricePopupWindow = new PricePopupWindow(this, currentprice);
            pricePopupWindow.setOutsideTouchable(true);

            // Closing the price popup always commits its current index: the label, currentUrl and
            // a reload all follow, even if the choice did not change. The popup is only shown when
            // prices is non-empty, so prices.get(currentprice) has entries to read.
            pricePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    currentprice = pricePopupWindow.currentIndex;
                    coverGroup.setVisibility(View.GONE);
                    priceText.setText(prices.get(currentprice).name);
                    currentUrl = prices.get(currentprice).jsonUrl;
                    mRefreshView.startRefresh();
                }
            });
            // Both filter lists start as the same empty options list; getMore later hands the
            // popup the server's groups and a fresh list of empty groups through setData.
            morePopupWindow = new MorePopupWindow(HourseActivity.this, options, options);
            morePopupWindow.setOutsideTouchable(true);
            morePopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            morePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                   // The loop below reads the groups in the activity's options list, which getMore
                   // creates with empty lists.
                   coverGroup.setVisibility(View.GONE);

                   // Builds one "&paramName=code1|code2..." pair per filter group that has
                   // selections. For example, a group "room" with codes 1 and 3 gives "&room=1|3".
                   // Groups with an empty list add nothing.
                   String fliter="";
                    for(Options options:options){
                        if(options.list.size()>0) {
                            fliter += "&" + options.paramName + "=" + options.list.get(0).code;
                        }
                        for(int i=1;i<options.list.size();i++){
                            fliter+="|"+ options.list.get(i).code;
                        }
                    }
                    // Filter results replace currentUrl, so the next page requests build on
                    // morLink plus the chosen filters.
                    currentUrl=morLink+fliter;
                    mRefreshView.startRefresh();
                }
            });
        }

        // The adapter is given mData, the list that refresh clears and each page appends to.
        hourseAdapter = new HourseAdapter(this, mData);
        contentList.setAdapter(hourseAdapter);
        // initView attaches the refresh listener, so it must run before startRefresh below or the
        // first load would never start.
        initView();
        // The hot tab is selected at start, so its URL is the default; if it is absent, currentUrl
        // stays null and the first refresh only stops the spinners.
        if (Constants.login != null) {
            if (Constants.login.houseListBestJsonUrl != null) {
                currentUrl = Constants.login.houseListBestJsonUrl;

            }
        }
        mRefreshView.startRefresh();
        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped house's jsonUrl is the only data passed to DetailActivity.
                House house = (House) hourseAdapter.getItem(position);
                Intent intent = new Intent(HourseActivity.this, DetailActivity.class);
                intent.putExtra("jsonUrl", house.jsonUrl);
                startActivity(intent);
            }
        });
        btn_clear_search.setVisibility(View.INVISIBLE);
        // Price and filter options load in the background here; passing false keeps their popups
        // closed when the requests finish.
        getPrice(false);
        getMore(false);
        getAreas();
    }

    private void initView() {

        initRefreshView(mRefreshView);
    }

    /**
     * Auto refresh is off, so a load starts only from startRefresh, a pull-down or a pull-up at
     * the end of the list.
     */
    private void initRefreshView(XRefreshView ptrFrame) {
        ptrFrame.setPullRefreshEnable(true);
        ptrFrame.setPullLoadEnable(true);

        ptrFrame.setAutoRefresh(false);

        ptrFrame.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing mData and resetting load-complete lets load-more work again after an
                // earlier page marked the end.
                mData.clear();
                mRefreshView.setLoadComplete(false);
                getHourseData(1);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // The next page follows from how many items are held: 20 items give page 2, 40
                // give page 3, and 0 gives page 1.
                getHourseData(mData.size() / 20 + 1);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (areaPopupWindow != null && areaPopupWindow.isShowing()) {
            areaPopupWindow.dismiss();
            areaPopupWindow = null;
        }
            return super.onTouchEvent(event);
    }

    /**
     * On every path, including a skipped request, the adapter gets mData and both spinners stop,
     * so the refresh view never stays in its loading state.
     */
    private void getHourseData(int page) {



        if (currentUrl != null && currentUrl.length() >= 2) {
            // currentUrl must already hold a query string, since every parameter here is appended
            // with "&". page is the 1-based number of the page of 20 to load, so after two full
            // pages (40 items) this sends page=3.
            String url = currentUrl + "&ac=" + ac + "&psize=20&page=" + page;
            if (searchKey != null) {
                try {
                    url += "&search=" + URLEncoder.encode(searchKey, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            Log.e("NSM", url);
            RequestParams params = new RequestParams(url);
            // Every request in this class sends the stored token as the "token" header.
            params.addHeader("token", Token.getInstance(x.app()).getToken());
            x.http().get(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    Houses houses = Constants.GSON.fromJson(result, Houses.class);
                    if (houses.code == Constants.HTTP_SUCESS) {
                        // A page shorter than 20 marks the end and stops further load-more; its
                        // items are still appended.
                        if (houses.data.houseList.size() < 20) {
                            mRefreshView.setLoadComplete(true);
                        }
                        mData.addAll(houses.data.houseList);
                    } else if (houses.code == Constants.HTTP_TOKEN_ERROR) {
                        ToastUtils.showToast(HourseActivity.this, getResources().getString(R.string.token_error), 1);
                        Intent intent = new Intent(HourseActivity.this, LoginActivity.class);
                        startActivityForResult(intent, LOGIN_CODE);
                        overridePendingTransition(0, 0);
                    } else {
                        ToastUtils.showToast(HourseActivity.this, houses.message, 1);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showToast(HourseActivity.this, ex.getMessage(), 1);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    // onFinished runs after the success or error callback, so the adapter is
                    // refreshed and the spinners stop whatever the outcome.
                    hourseAdapter.setData(mData);
                    mRefreshView.stopLoadMore();
                    mRefreshView.stopRefresh();
                }
            });

        } else {
            // With no usable URL no request is made, but the view is still reset so a started
            // refresh ends.
            hourseAdapter.setData(mData);
            mRefreshView.stopLoadMore();
            mRefreshView.stopRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        // The hot and newest tabs switch only when their URL exists in Constants.login, and they
        // reset the price label. The price and more tabs fetch their options first when none are
        // loaded yet, showing the popup once the request finishes.
        switch (v.getId()) {
            case R.id.hots:
                if (Constants.login != null) {
                    if (Constants.login.houseListBestJsonUrl != null) {
                        currentUrl = Constants.login.houseListBestJsonUrl;
                        hotLinearLayout.setSelected(true);
                        newLinearLayout.setSelected(false);
                        priceLinearLayout.setSelected(false);
                        moreLinearLayout.setSelected(false);
                        priceText.setText(getResources().getString(R.string.price_text));
                        mRefreshView.startRefresh();
                    }
                }

                break;
            case R.id.news:
                if (Constants.login != null) {
                    if (Constants.login.houseListNewestJsonUrl != null) {
                        currentUrl = Constants.login.houseListNewestJsonUrl;
                        newLinearLayout.setSelected(true);
                        hotLinearLayout.setSelected(false);
                        priceLinearLayout.setSelected(false);
                        moreLinearLayout.setSelected(false);
                        priceText.setText(getResources().getString(R.string.price_text));
                        mRefreshView.startRefresh();
                    }
                }
                break;
            case R.id.price:
                priceLinearLayout.setSelected(true);
                newLinearLayout.setSelected(false);
                hotLinearLayout.setSelected(false);
                moreLinearLayout.setSelected(false);
                // With no price options yet, getPrice(true) fetches them and opens the popup from
                // its onFinished only if some arrived.
                if (prices.size() == 0) {
                    getPrice(true);

                } else {
                    if (pricePopupWindow != null && !pricePopupWindow.isShowing()) {
                        coverGroup.setVisibility(View.VISIBLE);
                        pricePopupWindow.showPopupWindow(tabLinearLayout);
                    }
                }
                break;
            case R.id.more:

                priceText.setText(getResources().getString(R.string.price_text));
                priceLinearLayout.setSelected(false);
                newLinearLayout.setSelected(false);
                hotLinearLayout.setSelected(false);
                moreLinearLayout.setSelected(true);

                if (options.size() == 0) {
                    getMore(true);

                } else {
                    if (morePopupWindow != null && !morePopupWindow.isShowing()) {

                        morePopupWindow.showPopupWindow(tabLinearLayout, this);
                    }
                }

                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; any other result leaves search and login state unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SEARCG_CODE) {
                String k = data.getStringExtra("key");
                // SearchActivity must return a non-null "key" extra; an empty key clears the
                // search, and any other key becomes searchKey and the label text.
                if (k.length() > 0) {
                    searchKey = data.getStringExtra("key");
                    historyTextView.setText(data.getStringExtra("key"));
                    btn_clear_search.setVisibility(View.VISIBLE);
                } else {
                    searchKey = null;
                    btn_clear_search.setVisibility(View.INVISIBLE);
                    historyTextView.setText(getResources().getString(R.string.text_searh));
                }

                mRefreshView.startRefresh();
            } else if (requestCode == LOGIN_CODE) {

                // After login the token has changed, so price and filter options are fetched again
                // and the list reloads.
                getPrice(false);
                getMore(false);
                mRefreshView.startRefresh();

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getPrice(final boolean isShow) {
        // Without a login or a price URL, this opens LoginActivity instead of making a request.
        if (Constants.login != null && Constants.login.rentOptionsJsonUrl != null) {
            Log.e("NSM", Constants.login.rentOptionsJsonUrl);
            RequestParams params = new RequestParams(Constants.login.rentOptionsJsonUrl);
            params.addHeader("token", Token.getInstance(x.app()).getToken());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Rents rents = Constants.GSON.fromJson(result, Rents.class);
                    if (rents.code == Constants.HTTP_SUCESS) {
                        prices.clear();
                        prices.addAll(rents.data.rentOptions);
                        // The popup is given the activity's prices list, the same list the dismiss
                        // listener reads the chosen entry from.
                        pricePopupWindow.setPrices(prices);
                    } else if (rents.code == Constants.HTTP_TOKEN_ERROR || rents.code == 400) {
                        ToastUtils.showToast(HourseActivity.this, getResources().getString(R.string.token_error), 1);
                        Intent intent = new Intent(HourseActivity.this, LoginActivity.class);
                        startActivityForResult(intent, LOGIN_CODE);
                        overridePendingTransition(0, 0);
                    } else {
                        ToastUtils.showToast(HourseActivity.this, rents.message, 1);
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showToast(HourseActivity.this, ex.getMessage(), 1);

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // The popup opens only when asked for and when at least one price option is
                    // held, whether or not this request itself succeeded.
                    if (isShow) {
                        if (prices.size() > 0) {

                            coverGroup.setVisibility(View.VISIBLE);
                            pricePopupWindow.showPopupWindow(tabLinearLayout);
                        }
                    }


                }
            });
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, LOGIN_CODE);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Loads the area list for the place popup; with no area URL in the login data, a fixed query
     * on Constants.URL_BASE is used instead. Failures are ignored, leaving any earlier list in
     * place.
     */
    private void getAreas() {


        if (Constants.login != null) {
            String url;
            if (Constants.login.houseAreaJsonUrl == null) {
                url = Constants.URL_BASE + "?s=2001&p=houseArea&k=1&v=1";
            } else {
                url = Constants.login.houseAreaJsonUrl;
            }
            RequestParams params = new RequestParams(url);
            params.addHeader("token", Token.getInstance(x.app()).getToken());
            x.http().get(params, new Callback.CacheCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    if (result != null) {
                        AreaOptionModel areaOptionModel = Constants.GSON.fromJson(result, AreaOptionModel.class);
                        if (areaOptionModel.code == Constants.HTTP_SUCESS) {
                            areasOption.clear();
                            areasOption.addAll(areaOptionModel.data);

                        }


                    }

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

                @Override
                public boolean onCache(String result) {
                    return false;
                }
            });

        }


    }

    /**
     * Rebuilds the activity's options as one group per server group, copying label and paramName
     * and giving each an empty list, and stores the server's base filter URL in morLink. Unlike
     * getPrice, token errors here only show a toast.
     */
    private void getMore(final boolean isShow) {
        if (Constants.login != null) {
            if (Constants.login.filterOptionsJsonUrl != null) {
                RequestParams params = new RequestParams(Constants.login.filterOptionsJsonUrl);
                params.addHeader("token", Token.getInstance(x.app()).getToken());
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        MoreModel moreModel = Constants.GSON.fromJson(result, MoreModel.class);
                        if (moreModel.code == Constants.HTTP_SUCESS) {
                            // The loop variable shadows the field, so the field is named through
                            // HourseActivity.this.
                            HourseActivity.this.options.clear();
                            for(Options options: moreModel.data.options){
                                Options opt=new Options();
                                opt.label=options.label;
                                opt.paramName=options.paramName;
                                opt.list=new LinkedList<>();
                                HourseActivity.this.options.add(opt);
                            }
                            morLink=moreModel.data.jsonUrl;
                            // The popup gets the server's groups and the fresh empty groups; the
                            // filter dismiss listener later reads the codes held in the second
                            // list.
                            morePopupWindow.setData(moreModel.data.options,HourseActivity.this.options);

                        } else if (moreModel.code == Constants.HTTP_TOKEN_ERROR || moreModel.code == 400) {
                            ToastUtils.showToast(HourseActivity.this, getResources().getString(R.string.token_error), 1);

                        } else {
                            ToastUtils.showToast(HourseActivity.this, moreModel.message, 1);
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ToastUtils.showToast(HourseActivity.this, ex.getMessage(), 1);

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        if (isShow) {
                            // Outside the loop, options refers to the field again, so the popup
                            // opens only when at least one filter group was loaded.
                            if (options.size() > 0) {

                                coverGroup.setVisibility(View.VISIBLE);
                                morePopupWindow.showPopupWindow(tabLinearLayout, HourseActivity.this);
                            }
                        }
                    }
                });

            }

        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is taken; repeats from a held key go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A press more than 2000 ms after the last toast shows the toast again and records its time; a
     * press within 2000 ms exits. For example, a toast at 10,000 ms and a press at 11,500 ms
     * (1,500 apart) exit, while a press at 12,500 ms (2,500 apart) shows the toast again.
     */
    public void exit(){
        if ((System.currentTimeMillis()- mExitTime) >2000){
            Toast.makeText(this,getResources().getString(R.string.exit_info), Toast.LENGTH_SHORT).show();
            mExitTime=System.currentTimeMillis();
        }else{
            exitApp();
            System.exit(0);
        }
    }



}
