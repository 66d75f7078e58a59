/*
 * Shows one event's detail page and drives the actions on it. onCreate reads the event id from the
 * launching intent, then initViews sets up the Volley queue and image loader, binds the views,
 * wires them to one shared click listener, prepares the share popup and starts the first detail
 * request. Request results are delivered to listener objects constructed with this activity, and
 * the activity keeps the screen's state in its own fields: status flags, guest and signup lists,
 * and share texts. The signup form is inflated only on first use, and setupShareContent must run
 * after the share fields are set because it reads them when called.
 */
package com.milazo.eactivity.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.milazo.eactivity.R;
import com.milazo.eactivity.adapter.GuestsListAdapter;
import com.milazo.eactivity.adapter.SignupListAdapter;
import com.milazo.eactivity.view.MyListView;
import com.milazo.eactivity.view.MyWebView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.example.proguard.SessionHelper;
import android.support.v4.util.LruCache;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.HashMap;

public class DetailsActivity extends BaseActivity {
    
    static String TAG = "DetailsActivity";
    
    // event details view
    ImageButton backBtn, shareBtn;
    CheckBox favoriteCheckBox;
    TextView titleText;
    ImageView coverImage;
    TextView activityTitleText;
    RelativeLayout dateLayout;
    ImageView dateArrowImage;
    TextView dateUpText, dateDownText;
    RelativeLayout locationLayout;
    TextView locationText;
    LinearLayout joinInfoLayout;
    TextView joinVerLine;
    LinearLayout joinDataLayout, joinMembersLayout;
    private MyListView guestsListView;
    private MyWebView introduceWebView;
    LinearLayout signupBtnLayout;
    TextView signupBtnText;
    ImageView dimBackgroundImage;
    LinearLayout bgLayout;
    
    // guest items
    GuestsListAdapter guestsAdapter;
    /**
     * Passed by reference to GuestsListAdapter in initViews, so filling this list and notifying
     * the adapter changes the guest rows shown.
     */
    ArrayList<HashMap<String, String>> guestItems = new ArrayList<HashMap<String, String>>();
    
    // signup view
    private View signupView;
    private RelativeLayout signupBgLayout;
    MyListView signupListView;
    Button signupNowBtn, signupCancelBtn;
    private SignupListAdapter signupAdapter;
    /**
     * This list and signupFormElements are handed to SignupListAdapter when the form is first
     * inflated, so they must be filled in place rather than reassigned; a new list assigned to the
     * field would not reach the adapter.
     */
    ArrayList<HashMap<String, String>> signupForms = new ArrayList<HashMap<String, String>>();
    ArrayList<ArrayList<String>> signupFormElements = new ArrayList<ArrayList<String>>();
    /**
     * One map per form answer; setItemValue writes into these by index, so this list needs an
     * entry for every index the form may report.
     */
    ArrayList<HashMap<String, String>> signupAnswers = new ArrayList<HashMap<String, String>>();
    
    /**
     * These three URLs are built once, from baseUrl, when the class is initialized.
     */
    private static String EVENT_URL = baseUrl + "/app/event_api/event";
    private static String EVENT_SIGNUP_URL = baseUrl + "/app/event_api/event_signup";
    private static String FAVORITE_URL = baseUrl + "/app/event_api/favorite";
    
    private RequestQueue requestQueue;
    ImageLoader imageLoader;
    ImageLoader.ImageListener imageListener;
    
    /**
     * Starts empty and is replaced in onCreate by the intent's "id" extra before any request is
     * queued.
     */
    String eventId = "";
    String joinStatus;
    String shareTitle, shareImageUrl;
    String eventDetailsBody = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_details);
        
        // getExtras() returns null when the intent carries no extras, so this screen must be
        // started with an "id" string; a missing key leaves eventId null.
        eventId = getIntent().getExtras().getString("id");
        
        initViews();
    }
    
    /****************************** views ******************************/
    
    public void initViews() {
        // The queue must exist before the image loader, the guest adapter and loadEventData, all
        // of which use it.
        requestQueue = Volley.newRequestQueue(this);
        
        // With LruCache's default sizeOf of one per entry, 20 is a count of bitmaps, not bytes.
        LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
        DetailsImageCache imageCache = new DetailsImageCache(DetailsActivity.this, cache);
        imageLoader = new ImageLoader(requestQueue, imageCache);
        
        backBtn = (ImageButton) findViewById(R.id.detailsBackBtn);
        shareBtn = (ImageButton) findViewById(R.id.detailsShareBtn);
        favoriteCheckBox = (CheckBox) findViewById(R.id.detailsTitleFavorite);
        
        titleText = (TextView) findViewById(R.id.detailsTitle);
        coverImage = (ImageView) findViewById(R.id.detailsImg);
        activityTitleText = (TextView) findViewById(R.id.detailsActivityTitle);
        dateLayout = (RelativeLayout) findViewById(R.id.detailsDateLay);
        dateArrowImage = (ImageView) findViewById(R.id.detailsDateArrowImg);
        dateUpText = (TextView) findViewById(R.id.detailsDateUp);
        dateDownText = (TextView) findViewById(R.id.detailsDateDown);
        
        locationLayout = (RelativeLayout) findViewById(R.id.detailsLocationLay);
        locationText = (TextView) findViewById(R.id.detailsLocationText);
        
        joinInfoLayout = (LinearLayout) findViewById(R.id.detailsJoinInfoLay);
        joinVerLine = (TextView) findViewById(R.id.detailsJoinVerLine);
        joinDataLayout = (LinearLayout) findViewById(R.id.detailsJoinDataLay);
        joinMembersLayout = (LinearLayout) findViewById(R.id.detailsJoinMembersLay);
        guestsListView = (MyListView) findViewById(R.id.detailsGuestsList);
        
        introduceWebView = (MyWebView) findViewById(R.id.detailsIntroduceWebView);
        
        signupBtnLayout = (LinearLayout) findViewById(R.id.detailsBaomingBtn);
        signupBtnText = (TextView) findViewById(R.id.detailsBaomingText);
        
        bgLayout = (LinearLayout) findViewById(R.id.detailsBgLay);
        dimBackgroundImage = (ImageView) findViewById(R.id.detailsGaoSiImg);
        
        // Height is three quarters of the screen width, a 4:3 box; multiplying first keeps
        // precision, e.g. 1079 * 3 / 4 = 809, whereas 1079 / 4 * 3 would give 807.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth * 3 / 4);
        coverImage.setLayoutParams(params);
        
        // These views, the share popup buttons and the signup form buttons all share
        // clickListener, which is already set here because field initializers run before onCreate.
        backBtn.setOnClickListener(clickListener);
        shareBtn.setOnClickListener(clickListener);
        dateLayout.setOnClickListener(clickListener);
        locationLayout.setOnClickListener(clickListener);
        signupBtnLayout.setOnClickListener(clickListener);
        favoriteCheckBox.setOnClickListener(clickListener);
        joinDataLayout.setOnClickListener(clickListener);
        joinMembersLayout.setOnClickListener(clickListener);
        
        guestsAdapter = new GuestsListAdapter(guestItems, DetailsActivity.this, requestQueue);
        guestsListView.setAdapter(guestsAdapter);
        
        initSharePopup();
        
        // The first detail load happens here; onResume reloads only when needRefresh is set.
        loadEventData();
    }
    
    /**
     * Starts false so the onResume that follows onCreate does not repeat the load initViews just
     * queued.
     */
    boolean needRefresh = false;
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        
        // The flag is cleared after the reload is queued, so one refresh request triggers exactly
        // one reload.
        if (needRefresh) {
            loadEventData();
            needRefresh = false;
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads so requests still waiting are not processed after
        // the activity is gone.
        requestQueue.stop();
    }
    
    public void showSignupView() {
        // A ViewStub can be inflated only once and then leaves the hierarchy, so after the first
        // call the inflated view is kept and simply made visible again.
        if (signupView != null) {
            signupView.setVisibility(View.VISIBLE);
        } else {
            signupView = ((ViewStub) findViewById(R.id.signUpLayout)).inflate();
            
            signupBgLayout = (RelativeLayout) signupView.findViewById(R.id.signupBgLay);
            signupListView = (MyListView) signupView.findViewById(R.id.signupListView);
            signupNowBtn = (Button) signupView.findViewById(R.id.baomingNowBtn);
            signupCancelBtn = (Button) signupView.findViewById(R.id.baomingCancelBtn);
            
            signupNowBtn.setOnClickListener(clickListener);
            signupCancelBtn.setOnClickListener(clickListener);
            
            // The adapter gets the live signupForms and signupFormElements lists, so it reflects
            // whatever they hold when the form is shown.
            signupAdapter = new SignupListAdapter(signupForms, signupFormElements, this);
            signupListView.setAdapter(signupAdapter);
        }
    }
    
    private LinearLayout shareLayout;
    PopupWindow sharePopup;
    Button weChatFriendsShareBtn, weChatShareBtn, qqZoneShareBtn, qqShareBtn, weiboShareBtn, copyShareBtn, shareCancelBtn;
    
    public void initSharePopup() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the PopupWindow hosts it; the popup is only created
        // here, not shown.
        shareLayout = (LinearLayout) inflater.inflate(R.layout.layout_share, null);
        sharePopup = new PopupWindow(shareLayout, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        
        // With focusable set and a non-null background drawable, the popup takes key input and can
        // be dismissed with the back key.
        sharePopup.setOutsideTouchable(false);
        sharePopup.setFocusable(true);
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        sharePopup.setAnimationStyle(R.style.sharePopAnim);
        
        weChatFriendsShareBtn = (Button) shareLayout.findViewById(R.id.weChatFriendsShareBtn);
        weChatShareBtn = (Button) shareLayout.findViewById(R.id.weChatShareBtn);
        qqZoneShareBtn = (Button) shareLayout.findViewById(R.id.qqZoneShareBtn);
        qqShareBtn = (Button) shareLayout.findViewById(R.id.qqShareBtn);
        weiboShareBtn = (Button) shareLayout.findViewById(R.id.weiboShareBtn);
        copyShareBtn = (Button) shareLayout.findViewById(R.id.copyShareBtn);
        shareCancelBtn = (Button) shareLayout.findViewById(R.id.shareCancelBtn);
        
        weChatFriendsShareBtn.setOnClickListener(clickListener);
        weChatShareBtn.setOnClickListener(clickListener);
        qqZoneShareBtn.setOnClickListener(clickListener);
        qqShareBtn.setOnClickListener(clickListener);
        weiboShareBtn.setOnClickListener(clickListener);
        copyShareBtn.setOnClickListener(clickListener);
        shareCancelBtn.setOnClickListener(clickListener);
        
        sharePopup.setOnDismissListener(new SharePopupDismissListener(this));
    }
    
    public void hideSignupView() {
        // Does nothing if the form has never been inflated.
        if (signupView != null) {
            signupView.setVisibility(View.GONE);
        }
    }
    
    boolean isSignedUp = false;
    boolean isFavorite = false;
    private View.OnClickListener clickListener = new DetailsClickListener(this);
    
    String pendingTitle = "";
    String pendingContent = "";
    
    private MaterialDialog dialog;
    
    public void showNoticeDialog() {
        // The dialog is built once and reused; the isShowing check keeps repeated calls from
        // stacking a second copy.
        if (dialog == null) {
            dialog = new MaterialDialog.Builder(this).content(R.string.pay_notice).positiveText(android.R.string.ok)
                    .negativeText(R.string.copy_url).callback(new NoticeDialogCallback(this)).build();
        }
        
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
    
    String extraInfo;
    String signupStatus;
    
    /**
     * answerIndex must be within signupAnswers. The stored map is updated in place under the key
     * "Value".
     */
    public void setItemValue(int answerIndex, String value) {
        // An index outside signupAnswers throws IndexOutOfBoundsException here.
        HashMap<String, String> map = signupAnswers.get(answerIndex);
        map.put("Value", value);
        signupAnswers.set(answerIndex, map);
    }
    
    /*************************** data handling *************************/
    
    // load details
    public void loadEventData() {
        showLoading();
        
        // A missing login token falls back to an empty string, so the token parameter is always in
        // the map.
        SharedPreferences prefs = getSharedPreferences(LOGIN_PREFS_NAME, MODE_PRIVATE);
        
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("eventId", eventId);
        // Page is fixed at 1 for this request.
        paramsMap.put("page", 1);
        paramsMap.put("token", prefs.getString("token", ""));
        
        String url = SessionHelper.buildUrl(EVENT_URL, paramsMap);
        
        // Success and failure go to separate listener objects built with this activity once the
        // request completes; Volley delivers them on the main thread by default.
        EventDetailsRequest eventRequest = new EventDetailsRequest(this, Request.Method.GET, url,
                new EventDetailsListener(this), new EventDetailsErrorListener(this));
        
        requestQueue.add(eventRequest);
    }
    
    // signup
    public void signUp(final String postBody) {
        // The body is built by the caller; this method only queues the POST, and its outcome
        // reaches SignupListener or SignupErrorListener.
        SignupRequest signupRequest = new SignupRequest(this, Request.Method.POST, EVENT_SIGNUP_URL,
                new SignupListener(this), new SignupErrorListener(this), postBody);
        
        requestQueue.add(signupRequest);
    }
    
    public void requestFavorite() {
        // This method only queues the POST; the result reaches FavoriteListener or
        // FavoriteErrorListener.
        FavoriteRequest favoriteRequest = new FavoriteRequest(this, Request.Method.POST, FAVORITE_URL,
                new FavoriteListener(this), new FavoriteErrorListener(this));
        
        requestQueue.add(favoriteRequest);
    }
    
    public void showIntroduce(String introduceText) {
        // The static overload needs no activity state, only a WebView to render into.
        showIntroduce(introduceWebView, introduceText);
    }

    public static void showIntroduce(WebView introduceWebView, String introduceText) {
        // Style rules that cap image and embed widths, set the page background, line height and
        // padding, and border table cells so wide content stays within the screen.
        String header = "<div><style type=\"text/css\">img {max-width:100%;height:auto;}"
                + "embed{max-width:280px;height:auto;}"
                + "body{background:#f5f7f7;text-align: justify;line-height: 1.4;font-family:'\\5FAE\\8F6F\\96C5\\9ED1',Arial;padding: 0px 10px 0px 10px;}"
                + "table td {border: 1px solid #ddd;vertical-align: top;padding: 5px;}"
                + "table {max-width: 100%;background-color: transparent;border-collapse: collapse;border-spacing: 0;border-color: gray;}"
                + "ul {list-style: none;margin: 0;padding: 0;}</style><font size =%d>";
        // The word-break style and then the header are appended after the event's own HTML, so
        // long words and URLs wrap instead of widening the page.
        introduceText = introduceText
                + "<style>div,p,body,table,tr,td{word-break: break-all;word-wrap: break-word;}</style>" + header;
        
        WebSettings settings = introduceWebView.getSettings();
        // SINGLE_COLUMN asks the WebView to fit content into the view width.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDefaultTextEncodingName("utf-8");
        
        // With a null base URL, relative links and images in the HTML resolve against about:blank,
        // so only absolute URLs load.
        introduceWebView.loadDataWithBaseURL(null, introduceText, "text/html", "utf-8", null);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press counts, and only while the signup form is
        // inflated and on screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && signupView != null && signupView.isShown()) {
            hideSignupView();
            // Skipping the super call keeps this back press from reaching the activity's default
            // back handling; the form is hidden instead.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    /**
     * Created with the instance, before onCreate; setupShareContent, doShare and onActivityResult
     * all work on this same service.
     */
    final UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.share");
    String eventUrl = "";
    String shareDate;
    String shareLocation;
    
    /**
     * Reads shareTitle, shareDate, shareLocation, eventUrl and shareImageUrl at call time, so it
     * must run after they are set; calling it again rebuilds every platform's content from the
     * current values.
     */
    final void setupShareContent() {
        // Registering the SSO handlers here and in the helpers below is what lets onActivityResult
        // find one for an authorization result.
        socialService.getConfig().setSsoHandler(new SinaSsoHandler());
        
        setupQZoneAndQQShare();
        setupWeChatShare();
        
        SinaShareContent sinaShareContent = new SinaShareContent();
        // If shareTitle or eventUrl is still null, the text contains the word "null".
        sinaShareContent.setShareContent(getResources().getString(R.string.share_content) + shareTitle + " " + eventUrl);
        
        sinaShareContent.setShareMedia(new UMImage(this, shareImageUrl));
        socialService.setShareMedia(sinaShareContent);
        
        socialService.getConfig().setDefaultShareLocation(false);
        socialService.getConfig().setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");
    }
    
    private void setupQZoneAndQQShare() {
        String appId = BaseActivity.shareAppId;
        String appKey = BaseActivity.shareAppKey;
        
        // QQ and QZone use the same app credentials and receive the same text, title, image and
        // target URL.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
        qqSsoHandler.addToSocialSDK();
        
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId, appKey);
        qZoneSsoHandler.addToSocialSDK();
        
        QZoneShareContent qzoneShareContent = new QZoneShareContent();
        // Date and location follow their label strings and are joined by a comma; a null shareDate
        // or shareLocation shows up as the text "null".
        String shareText = getResources().getString(R.string.share_date) + shareDate + "，"
                + getResources().getString(R.string.share_location) + shareLocation;
        qzoneShareContent.setShareContent(shareText);
        qzoneShareContent.setTargetUrl(eventUrl);
        qzoneShareContent.setTitle(shareTitle);
        
        qzoneShareContent.setShareMedia(new UMImage(this, shareImageUrl));
        socialService.setShareMedia(qzoneShareContent);
        
        QQShareContent qqShareContent = new QQShareContent();
        shareText = getResources().getString(R.string.share_date) + shareDate + "，"
                + getResources().getString(R.string.share_location) + shareLocation;
        qqShareContent.setShareContent(shareText);
        qqShareContent.setTitle(shareTitle);
        qqShareContent.setShareMedia(new UMImage(this, shareImageUrl));
        qqShareContent.setTargetUrl(eventUrl);
        socialService.setShareMedia(qqShareContent);
    }
    
    private void setupWeChatShare() {
        String appId = BaseActivity.shareWxAppId;
        String appSecret = BaseActivity.shareWxAppSecret;
        
        // Both WeChat handlers use the same app id and secret; the second becomes the Circle
        // handler only through setToCircle(true).
        UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
        wxHandler.setTargetUrl(eventUrl);
        wxHandler.addToSocialSDK();
        
        UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        
        WeiXinShareContent weixinShareContent = new WeiXinShareContent();
        String shareText = getResources().getString(R.string.share_date) + shareDate + "，"
                + getResources().getString(R.string.share_location) + shareLocation;
        weixinShareContent.setShareContent(shareText);
        weixinShareContent.setTitle(shareTitle);
        weixinShareContent.setTargetUrl(eventUrl);
        weixinShareContent.setShareMedia(new UMImage(this, shareImageUrl));
        socialService.setShareMedia(weixinShareContent);
        
        // The Circle content mirrors the friends content, so both WeChat targets get the same
        // title, text, image and link.
        CircleShareContent circleMedia = new CircleShareContent();
        shareText = getResources().getString(R.string.share_date) + shareDate + "，"
                + getResources().getString(R.string.share_location) + shareLocation;
        circleMedia.setShareContent(shareText);
        circleMedia.setTitle(shareTitle);
        circleMedia.setShareMedia(new UMImage(this, shareImageUrl));
        circleMedia.setTargetUrl(eventUrl);
        socialService.setShareMedia(circleMedia);
    }
    
    /**
     * This posts to the chosen platform whatever content setupShareContent last set on the service.
     */
    void doShare(SHARE_MEDIA platform) {
        socialService.postShare(this, platform, new SharePostListener(this));
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        /** 使用SSO授权必须添加如下代码 */
        UMSsoHandler handler = socialService.getConfig().getSsoHandler(requestCode);
        // The lookup returns null when requestCode belongs to no registered SSO handler, such as a
        // result from another started activity; those results pass through untouched.
        if (handler != null) {
            handler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    
    /**
     * Converts full-width ASCII forms to their ordinary counterparts and copies every other
     * character, including CJK text, unchanged; a null argument throws NullPointerException at
     * toCharArray.
     */
    public static String toHalfWidth(String string) {
        char[] c = string.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // The ideographic space lies outside the shifted block, so it needs its own case.
            if (c[i] == '\u3000') { // 全角空格
                c[i] = ' ';
            } else if (c[i] > '\uff00' && c[i] < '\uff5f') { // 全角字符（除空格）根据关系转化
                c[i] -= 65248;
            }
        }
        return new String(c);
    }
    
}
