/*
 * Splash screen that decides where the app starts. When the BOOT_OK preference is set, it reads
 * the saved account id and type, checks whether any member rows exist, asks the server for a
 * launch advert, and posts a message 800 ms later that routes to home, binding or login. If the
 * advert image loads first, that routing message is dropped and a one-second countdown drives the
 * route instead; tapping the countdown skips it and tapping the advert opens the advert page.
 * Without BOOT_OK, a policy dialog must be accepted, which starts the push and step services,
 * stores BOOT_OK and opens login.
 */
package com.teldatix.guardiancloud;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.teldatix.guardiancloud.activity.AdvertisementActivity;
import com.teldatix.guardiancloud.activity.LoginActivity;
import com.teldatix.guardiancloud.activity.StartBindActivity;
import com.teldatix.guardiancloud.bean.AdverReturn;
import com.teldatix.guardiancloud.dialog.CustomComplexDialog;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.service.HealthDayService;
import com.teldatix.guardiancloud.util.CheckUtil;
import com.teldatix.guardiancloud.util.ImageUtil;
import com.teldatix.push.PushService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.squareup.picasso.Callback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
    private static final String TAG = "WelcomeActivity";

    /**
     * Folder under external storage where the advert image is cached as adver.jpg between
     * launches.
     */
    private static final String FILEDIR = "/Watch/";

    private static final int MSG_HEALTHDAY_INIT_YES = 1;
    private static final int MSG_HEALTHDAY_INIT_NO = 2;
    private static final int MSG_TIME_COUNT = 3;

    /**
     * Set only when the members cursor has at least one row; together with the account preferences
     * it picks the screen in startToMainUI.
     */
    private boolean haveMembers = false;
    String accountId = null;
    String accountType = null;
    RelativeLayout firstBootRL;
    ImageView logoImageView;

    private RelativeLayout mLayout_adver;
    private ImageView mAdver;
    private TextView mTimeCount;
    private String url;
    private String adver_title = null;


    List<View> mPagerViewList = new ArrayList<View>(3);
    private LayoutInflater mFactory;

    ViewPager mViewpager;


    /**
     * Seconds left on the advert countdown. Shown as 4 when the advert appears, then 3, 2, 1 and 0
     * one second apart, and the route starts on reaching 0, about four seconds after the advert
     * shows.
     */
    private int count = 4;
    /**
     * The handler is created while the activity is constructed on the UI thread, so every message
     * below runs there and may touch views.
     */
    private Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_HEALTHDAY_INIT_YES:
                // Both messages lead to the same route; which one gets posted depends only on
                // whether the step service instance existed at startup.
                case MSG_HEALTHDAY_INIT_NO:
                    startToMainUI();
                    break;

                case MSG_TIME_COUNT:

                    count--;
                    mTimeCount.setText(String.format(getString(R.string.adver_time_count), count));
                    // Each tick reposts itself one second later until the count reaches 0;
                    // onDestroy clears any tick still pending.
                    if (count > 0) {
                        mHandler.sendEmptyMessageDelayed(MSG_TIME_COUNT, 1000);
                    } else {
                        startToMainUI();
                    }

                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_ui);
        HealthDayService healthDayService = HealthDayService.getInstance();

        firstBootRL = (RelativeLayout) findViewById(R.id.first_boot_rl);
        logoImageView = (ImageView) findViewById(R.id.boot_img_logo);

        mAdver = (ImageView) findViewById(R.id.iv_adver);
        mTimeCount = (TextView) findViewById(R.id.time_count);
        mLayout_adver = (RelativeLayout) findViewById(R.id.layout_adver);


        //首次尝试启动
        if (Util.getPrefKeyValue("BOOT_OK", false)) {
            //初始化首次启动界面隐藏
            firstBootRL.setVisibility(View.GONE);
            logoImageView.setVisibility(View.VISIBLE);
            initListener();
            checkAndShowAdver();

            accountId = Util.getPrefKeyValue("userid", null);
            accountType = Util.getPrefKeyValue("providerType", null);

            //判断是否有成员
            Cursor members = HealthControl.getInstance().getMembers();
            if (members != null) {
                if (members.moveToFirst()) {
                    haveMembers = true;
                }
                members.close();
            }
            // A non-null service posts INIT_NO and a null one posts INIT_YES; the difference
            // matters only to onKeyUp, which cancels INIT_NO alone.
            if (healthDayService != null) {
                mHandler.sendEmptyMessageDelayed(MSG_HEALTHDAY_INIT_NO, 800);
            } else {
                mHandler.sendEmptyMessageDelayed(MSG_HEALTHDAY_INIT_YES, 800);
            }


        } else {
            // INVISIBLE, unlike GONE, keeps these views' space in the layout while hiding them
            // until the policy dialog is answered.
            mLayout_adver.setVisibility(View.INVISIBLE);

            firstBootRL.setVisibility(View.INVISIBLE);
            logoImageView.setVisibility(View.VISIBLE);

            initFirstBoot();
        }
    }

    /**
     * 广告监听
     */
    private void initListener() {
        mAdver.setOnClickListener(view -> {
            // Taps do nothing until an advert link has been loaded; finishing afterwards keeps the
            // splash from returning when the advert page closes.
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent();
                intent.putExtra("url", url);
                intent.putExtra("title", adver_title);
                intent.setClass(WelcomeActivity.this, AdvertisementActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Tapping the countdown skips the remaining seconds and routes at once.
        mTimeCount.setOnClickListener(view -> startToMainUI());
    }

    /**
     * 从服务器查询是否有广告
     */
    private void checkAndShowAdver() {
        String json = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "1");
            jsonObject.put("seqnum", "1");
            jsonObject.put("user", "1");
            jsonObject.put("utype", "1");
            JSONObject body_object = new JSONObject();
            body_object.put("type", "qidongye");
            body_object.put("app", "android");
            jsonObject.put("body", body_object);
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity se = null;
        try {
            // If the body cannot be encoded, the advert request is skipped and the delayed route
            // proceeds as usual.
            se = new StringEntity(json);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        String requestUrl = "https://manage.vendor.example/mall/apk/m1.4/getadpic.php";

        HttpUtil.post(this, requestUrl, se, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String s = new String(bytes);
                HealthDayLog.i(TAG, "广告返回：" + s);
                //解析json
                Gson gson = new Gson();
                AdverReturn adverReturn = gson.fromJson(s, AdverReturn.class);

                if (adverReturn != null && adverReturn.getBody() != null) {
                    int num = adverReturn.getBody().getNum();
                    // With nothing stored the local version is 0, so any server number above 0
                    // counts as new.
                    int local_version = Util.getPrefKeyValue("ADVER_VERSION", 0);

                    // Status 0 switches adverts off, and an empty list means there is nothing to
                    // show, so no image appears and the 800 ms route runs unchanged.
                    if (adverReturn.getBody().getStatus() == 0 || adverReturn.getBody().getList().isEmpty()) {//status 0关闭 1开启
                        return;
                    }
                    //判断版本
                    if (num > local_version) {//有更新,立刻显示
                        AdverReturn.BodyBean.ListBean listBean = adverReturn.getBody().getList().get(0);
                        if (listBean != null && !TextUtils.isEmpty(listBean.getContent())) {
                            // The container is made visible before the image arrives; the
                            // countdown starts only once loading succeeds, and a failed load
                            // leaves the timed route in charge.
                            mLayout_adver.setVisibility(View.VISIBLE);
                            ImageUtil.getInstance().loadImage(WelcomeActivity.this,
                                    listBean.getContent(), mAdver,
                                    new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            showAdverAndStartCount();
                                        }

                                        @Override
                                        public void onError(Exception e) {

                                        }
                                    });

                            url = listBean.getUrl();
                            adver_title = listBean.getTitle();

                            // The version is saved only after this download succeeds, so a failed
                            // download makes the next launch treat the same advert as new again.
                            downloadAdver(num, listBean);
                        }

                    } else {
                        String adver_path = Util.getPrefKeyValue("ADVER_PATH", "");
                        File file = new File(adver_path);
                        // The stored path is reused only if the file still exists; only the link
                        // is restored, so adver_title stays null on this path.
                        if (!TextUtils.isEmpty(adver_path) && file.exists()) {//有文件  立刻显示
                            url = Util.getPrefKeyValue("ADVER_URL", "");
                            //显示图片
                            ImageUtil.getInstance().loadImage(WelcomeActivity.this,
                                    file,
                                    mAdver,
                                    new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            showAdverAndStartCount();
                                        }

                                        @Override
                                        public void onError(Exception e) {

                                        }
                                    });
                        } else {//没本地文件
                            // No cached copy: nothing is shown this launch, and the image is
                            // downloaded for the next one.
                            downloadAdver(num, adverReturn.getBody().getList().get(0));
                        }

                    }
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes,
                                  Throwable throwable) {

            }
        });
    }

    /**
     * 下载图片到本地
     *
     * @param bean
     */
    private void downloadAdver(final int net_num, final AdverReturn.BodyBean.ListBean bean) {

        // Without external storage nothing is cached and no preferences change, so each launch
        // repeats the network path.
        if (CheckUtil.hasSdcard()) {
            File file = new File(Environment.getExternalStorageDirectory()
                    + FILEDIR);
            if (!file.exists()) {
                file.mkdir();
            }
            File adver_jpg = new File(file.getAbsolutePath(), "adver.jpg");
            // The old image is deleted before downloading, so a failed download leaves no file;
            // the stale saved path then fails its exists check and triggers a fresh download.
            if (adver_jpg.exists()) {
                adver_jpg.delete();
            }

            if (!TextUtils.isEmpty(bean.getContent())) {
                HttpUtil.get(bean.getContent(), new FileAsyncHttpResponseHandler(adver_jpg) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        HealthDayLog.i(TAG, "广告下载成功");
                        // These three values are exactly what checkAndShowAdver reads on a later
                        // launch to show the cached advert.
                        Util.setPrefKeyValue("ADVER_PATH", file.getAbsolutePath());
                        Util.setPrefKeyValue("ADVER_VERSION", net_num);
                        Util.setPrefKeyValue("ADVER_URL", bean.getUrl());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        HealthDayLog.i(TAG, "广告下载失败");
                    }
                });
            }
        }


    }


    /**
     * Both account preferences present plus at least one member goes to home with NET_SYNC set;
     * both present without members goes to binding; either one missing goes to login. The splash
     * finishes in every case.
     */
    private void startToMainUI() {
        if (accountId != null && accountType != null) {
            if (haveMembers) {
                Intent intent = new Intent();
                intent.putExtra("NET_SYNC", "true");
                intent.setClass(WelcomeActivity.this, HomeActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setClass(WelcomeActivity.this, StartBindActivity.class);
                startActivity(intent);
            }
            finish();
        } else {
            Intent intent = new Intent();
            intent.setClass(WelcomeActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Releasing back cancels only a pending INIT_NO route; a pending INIT_YES message or a
            // running countdown still fires.
            mHandler.removeMessages(MSG_HEALTHDAY_INIT_NO);
        }
        return super.onKeyUp(keyCode, event);
    }

    private void initFirstBoot() {

        showPolicyConfirm();
    }

    private void showPolicyConfirm() {

        StringBuilder contentStrBuilder = new StringBuilder();

        contentStrBuilder
                .append("<p style=\"font-size: 90%; line-height: 150%; color: grey\" >")
                .append(getString(R.string.first_boot_user_should_konw_introduction))
                .append(getString(R.string.first_boot_user_should_konw_permissions_need))
                .append(getString(R.string.first_boot_user_should_konw_policy_to_go))
                .append("</p>");

        // The agree and decline labels are fixed Chinese text passed straight in, while the title
        // and body come from string resources.
        CustomComplexDialog mDialog = new CustomComplexDialog(this, getString(R.string.first_boot_user_should_konw_title),
                contentStrBuilder, "同意",
                "不同意", new CustomComplexDialog.OnButtonClickListener() {

            @Override
            public void onPositiveButtonClick() {
                //开启notifaiton service
                startService(new Intent(WelcomeActivity.this, PushService.class));
                //开启步数服务
                startService(new Intent(WelcomeActivity.this, HealthDayService.class));

                // Stored only on agreement, so the next launch skips the dialog and takes the
                // splash path in onCreate.
                Util.setPrefKeyValue("BOOT_OK", true);
                //进入登录注册界面
                Intent intent = new Intent();
                intent.setClass(WelcomeActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onNegativeButtonClick() {
                // Declining ends the whole process without storing BOOT_OK, so the dialog appears
                // again on the next launch.
                System.exit(0);
            }
        });


        // The dialog can be closed neither with back nor by touching outside, so one of the two
        // buttons must be chosen.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }


    /**
     * 显示广告并开始倒计时
     */
    private void showAdverAndStartCount() {
        // If the 800 ms route already ran and finished the activity before the image arrived, the
        // advert is not shown.
        if (isFinishing()) {
            return;
        }

        mLayout_adver.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(mLayout_adver, "alpha", 0.0f, 1.0f).setDuration(500);
        animator.start();


        mTimeCount.setText(String.format(getString(R.string.adver_time_count), count));
        mHandler.sendEmptyMessageDelayed(MSG_TIME_COUNT, 1000);
        // Removing the pending routes keeps the 800 ms timer from cutting the advert short, so
        // only the countdown decides when to leave.
        mHandler.removeMessages(MSG_HEALTHDAY_INIT_NO);
        mHandler.removeMessages(MSG_HEALTHDAY_INIT_YES);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every pending route and countdown tick, so none of them can start another screen
        // after this activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    //滑动监听器
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageSelected(int arg0) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }


    /**
     * 供ViewPager使用的适配器
     */
    class MyPagerAdapter extends PagerAdapter {


        /**
         * Each page view is added to the container in instantiateItem and removed in destroyItem;
         * positions are mapped into the list with a modulo on its size.
         */
        private List<View> mListView;

        public MyPagerAdapter(List<View> mListView) {
            this.mListView = mListView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The emptiness check comes before the modulo, since a modulo by a size of zero would
            // throw.
            if (!mListView.isEmpty()) {
                container.removeView(mListView.get(position % mListView.size()));
            }

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mListView.get(position % mListView.size()), 0);


            // The view itself serves as the page key, which is why isViewFromObject can compare
            // the two by identity.
            return mListView.get(position % mListView.size());
        }

        @Override
        public int getCount() {
            return mListView.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }


}
