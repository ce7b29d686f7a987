/*
 * Shows one house listing loaded from the URL in the "jsonUrl" intent extra. onCreate starts
 * getDetail under the loading dialog. A successful reply stores the listing in detail; init then
 * fills the text views, photo pager and configuration grid, and collect(2) fetches the starting
 * favorite state. The favorite button flips locally and sends collect(1) or collect(0), and both
 * back buttons and the Back key return RESULT_OK only when the button ends unselected. A slide-up
 * panel opens the dialer for detail.guanjia.mobile once CALL_PHONE is granted.
 */
package com.ralralor.zygj.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralor.zygj.R;
import com.ralralor.zygj.adpter.ConfigAdapter;
import com.ralralor.zygj.comment.Constants;
import com.ralralor.zygj.comment.Token;
import com.ralralor.zygj.model.CollectMode;
import com.ralralor.zygj.model.Detail;
import com.ralralor.zygj.model.HDetail;
import com.ralralor.zygj.utils.ToastUtils;
import com.ralralor.zygj.view.JGridView;
import com.ralralor.zygj.view.JScrollView;
import com.makeramen.roundedimageview.RoundedImageView;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_detail)
public class DetailActivity extends BaseActivity {

    /**
     * Read once in onCreate, before getDetail builds the request from it.
     */
    private String jsonUrl;

    @ViewInject(R.id.back_white)
    Button backButton;
    @ViewInject(R.id.toolView)
    LinearLayout toolView;

    @ViewInject(R.id.inditor)
    TextView inditorText;
    @ViewInject(R.id.viewpager)
    ViewPager mViewPager;

    /**
     * Stays null until a reply with code HTTP_SUCESS arrives. The dismiss listener, the delayed
     * onFinished check, init and the pager's getCount all treat null as "the listing never
     * loaded".
     */
    private Detail detail;

    @ViewInject(R.id.text_serid)
    TextView seridTextView;
    @ViewInject(R.id.title_text)
    TextView titleTextView;
    @ViewInject(R.id.price_text)
    TextView priceTextView;
    @ViewInject(R.id.apartment_text)
    TextView apartmentTextView;
    @ViewInject(R.id.area_text)
    TextView areaTextView;
    @ViewInject(R.id.renovation_text)
    TextView renovationTextView;
    @ViewInject(R.id.release_text)
    TextView releaseTextView;
    @ViewInject(R.id.orientation_text)
    TextView orientationTextView;
    @ViewInject(R.id.floor_text)
    TextView floorTextView;
    @ViewInject(R.id.toilet_text)
    TextView toiletTextView;
    @ViewInject(R.id.fire_control)
    ImageView fireControlIcon;
    @ViewInject(R.id.detail_text)
    TextView detailTextView;
    @ViewInject(R.id.address_text)
    TextView addressTextView;

    @ViewInject(R.id.gi_icon)
    RoundedImageView gjImageView;
    @ViewInject(R.id.gj_name)
    TextView gjTextView;
    @ViewInject(R.id.desc_gj)
    TextView gjDescTextView;

    @ViewInject(R.id.scrollView)
    JScrollView mScrollView;

    @ViewInject(R.id.btn_collect)
    Button collectButton;

    /**
     * Created in init, after detail is set, because its pages read detail.pics.
     */
    private JPagerAdapter pagerAdapter;

    @ViewInject(R.id.gridview_configure)
    JGridView mConfigureGridView;
    private ConfigAdapter configAdapter;

    /**
     * callContentView is the part that slides; callView is the part that fades, and its visibility
     * marks the panel as open.
     */
    @ViewInject(R.id.call_content_view)
    RelativeLayout callContentView;
    @ViewInject(R.id.call_view)
    RelativeLayout callView;

    /**
     * Returns RESULT_OK only when the listing is not favorited at exit. When it is favorited no
     * result is set, so the caller gets the default RESULT_CANCELED.
     */
    @Event(R.id.btn_back)
    private void back1(View view) {
        if (!collectButton.isSelected()){
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Same exit rule as back1, for the white back button shown over the photos.
     */
    @Event(R.id.back_white)
    private void back(View view) {
        if (!collectButton.isSelected()){
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * The button flips at once, before the server answers. The reply in collect(int) then sets the
     * selection from isFavorite, so a successful reply overrides this flip while a failed one
     * leaves it.
     */
    @Event(R.id.btn_collect)
    private void collect(View view) {
        if (collectButton.isSelected()) {
            collect(0);
            collectButton.setSelected(false);
        } else {
            collect(1);
            collectButton.setSelected(true);
        }
    }

    /**
     * 打电话
     */
    @Event(R.id.call_phone)
    private void call(View view) {
        // The visibility guard keeps a second tap from restarting the show animation on an open
        // panel.
        if (callView.getVisibility() != View.VISIBLE)
            showCall();//弹出菜单
    }

    @Event(R.id.call_view)
    private void call_view(View view){
        // A tap on call_view itself closes the panel, just like the close button.
        if (callView.getVisibility() == View.VISIBLE)
            dismiss();//隐藏
    }

    @Event(R.id.close_call)
    private void close_call(View view) {
        if (callView.getVisibility() == View.VISIBLE)
            dismiss();//隐藏
    }

    /**
     * 打电话1
     */
    @Event(R.id.call)
    private void callManger(View view) {
        // With CALL_PHONE missing, a true rationale (the user refused once before) sends the user
        // to this app's system settings page rather than asking again. Otherwise the system prompt
        // is shown, and the answer comes back to onRequestPermissionsResult with
        // MY_PERMISSIONS_REQUEST_CALL_PHONE.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {//是否有权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                Toast.makeText(this, "请授权！", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            } else {
                //申请 CALL_PHONE 权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
            }
        } else {
            // The permission is already held, so the dial intent starts without prompting.
            CallPhone();//直接调用
        }
    }

    //添加动画效果
    private void showCall() {
        // The panel is made visible first so the animations below have something to draw.
        callView.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        callView.startAnimation(anim);

        AnimationSet set = new AnimationSet(true);
        // Y moves from 1 to 0 of the content's own height: the content starts one full height
        // below its place and slides up over 300 ms while callView fades in.
        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        translate.setDuration(300);
        set.addAnimation(translate);
        // Fill-after keeps the content at its end position once the slide finishes.
        set.setFillAfter(true);
        set.setFillBefore(false);
        set.setStartOffset(0);
        set.setRepeatCount(1);
        callContentView.startAnimation(set);
    }

    //添加动画效果
    private void dismiss() {
        Animation alpha = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        callView.startAnimation(alpha);

        AnimationSet set = new AnimationSet(true);
        // The reverse slide, from 0 to one own height down, while callView fades out.
        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        translate.setDuration(300);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set only after the slide ends. During the 300 ms exit the panel stays
                // visible and its VISIBLE checks still pass.
                callView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        set.addAnimation(translate);
        set.setFillAfter(true);
        set.setFillBefore(false);
        set.setStartOffset(0);
        set.setRepeatCount(1);
        callContentView.startAnimation(set);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before getDetail, which builds its request from it.
        jsonUrl = getIntent().getStringExtra("jsonUrl");
        getDetail();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Shows the leftmost visible page as a 1-based count, e.g. position 0 of 5 photos
                // gives "1/5". It reads detail.pics, which is set before the pager has any pages.
                inditorText.setText((position + 1) + "/" + detail.pics.size());
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        inditorText.setText("0/0");
        mScrollView.setOnScrollChanged(new JScrollView.OnScrollChanged() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                // Once the vertical offset t reaches the photo pager's height, e.g. t=600 with a
                // 600-pixel pager, the toolbar turns opaque and the white back button transparent;
                // above that point the reverse holds.
                if (t >= mViewPager.getHeight()) {
                    toolView.setAlpha(1);
                    backButton.setAlpha(0);
                } else {
                    toolView.setAlpha(0);
                    backButton.setAlpha(1);
                }
            }
        });
        // Closing the loading dialog before a listing has arrived closes the screen too, since
        // there is nothing to show.
        loading.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (detail == null) {
                    finish();
                }
            }
        });
    }

    private void getDetail() {
        // The showing dialog doubles as an in-flight flag, so a second call while it is up sends
        // no new request.
        if (!loading.isShowing()) {
            loading.show();
            RequestParams params = new RequestParams(jsonUrl);
            // The session token from the Token singleton goes in the "token" header.
            params.addHeader("token", Token.getInstance(x.app()).getToken());
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    HDetail hDetail = Constants.GSON.fromJson(result, HDetail.class);
                    if (hDetail.code == Constants.HTTP_SUCESS) {
                        // detail is set before init and collect(2), both of which read it.
                        // collect(2) sends type 2, unlike the 1 and 0 of the toggle, and its reply
                        // sets the button's starting state.
                        detail = hDetail.data;
                        init();
                        collect(2);
                    } else {
                        // A non-success code shows the server message and leaves detail null, so
                        // the delayed check in onFinished closes the screen.
                        ToastUtils.showToast(DetailActivity.this, hDetail.message, 1);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showToast(DetailActivity.this, ex.getMessage(), 1);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // onFinished runs after success or error. After a one-second wait the screen
                    // closes if detail is still null; otherwise the dialog is dismissed, and its
                    // dismiss listener sees a non-null detail and leaves the screen open.
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (detail == null) {
                                finish();
                            } else {
                                loading.dismiss();
                            }
                        }
                    }, 1000);
                }
            });
        }
    }

    /**
     * 收藏
     */
    private void collect(final int type) {
        // Needs detail and Constants.login to be set, since houseId and userId are read from them;
        // the numbers become strings by concatenation with "".
        RequestParams params = new RequestParams(Constants.URL_BASE + "?s=2001&p=houseFavorite&k=1&v=1");
        params.addHeader("token", Token.getInstance(x.app()).getToken());
        params.addQueryStringParameter("houseId", detail.detail.houseId + "");
        params.addQueryStringParameter("userId", Constants.login.userId + "");
        params.addQueryStringParameter("type", type + "");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                CollectMode collect = Constants.GSON.fromJson(result, CollectMode.class);
                if (collect.code == Constants.HTTP_SUCESS) {
                    // isFavorite 1 selects the button and any other value clears it. A non-success
                    // code or a failed request leaves the button unchanged.
                    collectButton.setSelected(collect.data.isFavorite == 1);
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
        });
    }

    /**
     * 打电话2
     */
    private void CallPhone() {
        // ACTION_DIAL only opens the dialer with the number filled in, e.g. mobile "123" becomes
        // the URI tel:123. isEmpty also catches a null number.
        String mobile = detail.guanjia.mobile;
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showToast(this, "号码不能为空", 3000);
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + mobile);
            intent.setData(data);
            startActivity(intent);
        }
    }

    /**
     * 打电话3
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1, the one sent from callManger, is handled; any other code is
        // ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // 如果请求被拒绝，那么通常grantResults数组为空
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //申请成功，进行设置
                    CallPhone();
                } else {    //申请失败
                    Toast.makeText(this, "授权失败！", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    private void init() {
        if (detail == null) {
            finish();
            return;
        }
        pagerAdapter = new JPagerAdapter();
        mViewPager.setAdapter(pagerAdapter);
        seridTextView.setText(detail.detail.code);
        titleTextView.setText(detail.detail.name);
        // Numbers are joined with unit text, e.g. price 1500 shows "1500元/月".
        priceTextView.setText(detail.detail.price + "元/月");
        apartmentTextView.setText(detail.detail.houseType);
        areaTextView.setText(detail.detail.square + "m2");
        renovationTextView.setText(detail.detail.fixtureLevel);
        releaseTextView.setText(detail.detail.publishDate);
        orientationTextView.setText(detail.detail.orientation);
        // e.g. floor 3 with floors 18 shows "3/18层".
        floorTextView.setText(detail.detail.floor + "/" + detail.detail.floors + "层");
        // A null or empty kitchen value falls back to a fixed default text.
        if (detail.detail.kitchen != null && detail.detail.kitchen.length() > 0) {
            toiletTextView.setText(detail.detail.kitchen);
        } else {
            toiletTextView.setText("独立生间、独立厨房");
        }
        // Only fireAuth 1 shows the fire-control icon; INVISIBLE keeps its layout space so
        // neighbouring views don't shift.
        if (detail.detail.fireAuth == 1) {
            fireControlIcon.setVisibility(View.VISIBLE);
        } else {
            fireControlIcon.setVisibility(View.INVISIBLE);
        }
        detailTextView.setText(detail.detail.describe);
        addressTextView.setText(detail.detail.area);
        //设备和配置
        detail.detail.elecList.addAll(detail.detail.furniList);
        configAdapter = new ConfigAdapter(this, detail.detail.elecList);
        mConfigureGridView.setAdapter(configAdapter);
        initGj();
        // Returns the scroll position to the top after the content has been refilled.
        mScrollView.smoothScrollTo(0, 0);
    }

    private void initGj() {
        // The default image serves as both the loading and the failure drawable.
        ImageOptions options = new ImageOptions.Builder()
                .setFadeIn(true)
                .setFailureDrawable(ContextCompat.getDrawable(this, R.drawable.gj_default))
                .setLoadingDrawableId(R.drawable.gj_default)
                .build();
        // The drawable is set only on success; on failure the view keeps what it already showed.
        x.image().loadDrawable(detail.guanjia.picUrl, options, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                gjImageView.setImageDrawable(result);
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
        gjTextView.setText(detail.guanjia.name);
        // The description replaces the layout's text only when it is non-null and non-empty.
        if (detail.guanjia.describe != null && detail.guanjia.describe.length() > 0) {
            gjDescTextView.setText(detail.guanjia.describe);
        }
    }

    /**
     * Builds one page per entry of detail.pics on demand. getCount is 0 while detail is null, so
     * no page is built before the listing loads.
     */
    private class JPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent, then added at index 0; the view itself is returned as the
            // page key.
            View view = getLayoutInflater().inflate(R.layout.imager, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.show_point);
            x.image().bind(imageView, detail.pics.get(position).picUrl);
            container.addView(view, 0);
            return view;
        }

        @Override
        public int getCount() {
            return detail == null ? 0 : detail.pics.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The identity check works because instantiateItem returns the page view itself as its
            // key.
            return view == object;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key follows the same result rule as the on-screen back buttons, and the super
        // call still handles the key as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && !collectButton.isSelected()){
            setResult(RESULT_OK);
        }
        return super.onKeyDown(keyCode, event);
    }
}
