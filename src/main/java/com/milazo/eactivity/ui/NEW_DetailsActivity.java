/*
 * Shows one event, identified by the "id" extra of the launching intent, and lets the user sign up
 * for it, favorite it and share it. initViews binds the views and adapters, then loadEventDetails
 * sends a cookie-carrying GET whose callback fills the header, the guest and interest lists and
 * the signup form lists, sets the status flags and prepares the share content. One click listener
 * routes every button: the signup button picks login, management, the pay dialog, the inline form
 * or an overdue dialog from isOwner, payRequired and loginRequired. Submitting the form validates
 * it and POSTs it, then reloads the details. refreshOnResume makes onResume reload once after the
 * user returns from login.
 */
package com.milazo.eactivity.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.milazo.eactivity.R;
import com.milazo.eactivity.adapter.GuestsListAdapter;
import com.milazo.eactivity.adapter.NEW_InterestEventsListAdapter;
import com.milazo.eactivity.adapter.SignupListAdapter;
import com.milazo.eactivity.model.Default;
import com.milazo.eactivity.model.EventDetails;
import com.milazo.eactivity.view.MultiLineRadioGroup;
import com.milazo.eactivity.view.MyListView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import android.support.v4.util.LruCache;
import com.umeng.fb.example.proguard.SessionHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 详情页
 */
public class NEW_DetailsActivity extends  BaseActivity{

    private static String logTag = "DetailsActivity";
    /**
     * The four endpoint URLs are built once, when the class loads, by appending a fixed path to
     * baseUrl inherited from BaseActivity.
     */
    private static String eventApiUrl = baseUrl + "/app/yl_api/event";
    private static String signupApiUrl = baseUrl + "/app/yl_api/event_signup";
    private static String favoriteApiUrl = baseUrl + "/app/yl_api/favorite";
    private static String shareIncreaseApiUrl = baseUrl + "/app/yl_api/share_increase";
    /**
     * One queue per activity instance, created in initViews and stopped in onDestroy; the detail,
     * signup, favorite and share-count requests and both list adapters all use it.
     */
    private RequestQueue requestQueue;
    private Gson gson;
    private ImageLoader imageLoader;
    /**
     * Replaced on every successful load so that each poster request targets posterImage with the
     * default background drawable.
     */
    private ImageLoader.ImageListener posterImageListener;

    private ImageButton backButton;
    private TextView signupStatusText;
    private ImageView dimBackgroundImage;
    private LinearLayout rootLayout;

    private GuestsListAdapter guestsAdapter;
    private NEW_InterestEventsListAdapter interestEventsAdapter;

    private View signupView;
    private RelativeLayout signupBgLayout;
    private MyListView signupListView;
    private Button signupNowButton, signupCancelButton;
    private String signupMode; // 报名模式，0 - 内部报名，1 - 链接报名
    private SignupListAdapter signupAdapter;
    private EditText signupEditText;
    private MultiLineRadioGroup signupRadioGroup;
    private AutoCompleteTextView signupAutoCompleteText;
    /**
     * Read from the intent in onCreate and sent as event_id by every request in this class; also
     * passed on to the members and management screens.
     */
    private String eventId = "";
    /**
     * Stays empty until a detail response arrives; the pay dialog, the copy button and every share
     * content read it when they run, so they use the latest loaded URL.
     */
    private String eventUrl = "";
    private PopupWindow sharePopupWindow;

    private LinearLayout shareLayout;
    private Button shareWeChatCircleButton, shareWeChatButton, shareQZoneButton, shareQQButton, shareWeiboButton, shareCopyButton, shareCancelButton;
    private ImageButton shareButton;
    private CheckBox favoriteCheckBox;

    // 通用控件
    private TextView titleText;

    // 顶部部分
    private String eventTitle, startDateString, fullAddress, posterUrl;
    private ImageView posterImage;
    private TextView activityTitleText, startDateText, endDateText, locationText, joinLine, joinVerticalLine, guestTitleText, interestTitleText
            ,clickToDescText;
    private RelativeLayout dateLayout, locationLayout;
    private ImageView dateArrowImage;
    private LinearLayout joinInfoLayout, joinDataLayout, joinMembersLayout, signupButtonLayout;
    private MyListView guestsList, interestList;

    private String longitude;
    private String latitude;

    /**
     * The adapter holds this same list object, so it is filled in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private ArrayList<HashMap<String, String>> guestsData = new ArrayList<>();
    private ArrayList<EventDetails.Event.InterestEvents> interestEventsData = new ArrayList<>();
    /**
     * These three lists are filled together by fillForms; index i in each one, in signupAnswers
     * and in the event's forms refers to the same form field and to the i-th row of
     * signupListView. Each answer map carries a "Key" and a "Value".
     */
    private ArrayList<HashMap<String, String>> signupFormsData = new ArrayList<>();
    private ArrayList<ArrayList<String>> signupFormElements = new ArrayList<>();
    private ArrayList<HashMap<String, String>> signupAnswers = new ArrayList<>();
    /**
     * Type code of the field being checked in the submit loop; it chooses which widget of the row
     * is read ("0"/"1" an EditText, "2"/"3" a MultiLineRadioGroup, "4" an AutoCompleteTextView).
     */
    private String currentFormType = "";

    private MaterialDialog payDialog;
    private EventDetails eventDetails;
    private Default defaultResponse;
    /**
     * Compiled once in onCreate; only the matchers are recreated for each check on submit.
     */
    private Pattern phonePattern, emailPattern;
    private Matcher phoneMatcher, emailMatcher;

    /**
     * Single share service; setupShareContent registers one content object per platform on it, and
     * shareTo posts through it.
     */
    final UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.share");
    /**
     * Set when the user is sent to the login screen or shown the overdue dialog, so onResume
     * reloads the details once and clears it.
     */
    private boolean refreshOnResume = false;
    /**
     * Copied from eventDetails.isLogin() on each load; when it is true and neither ownership nor
     * payment applies, the signup button opens the inline form, otherwise it shows the overdue
     * dialog.
     */
    private boolean loginRequired = false;
    /**
     * Set true by a load when the price is not "0.00" or when the user signed up but has not paid
     * before the deadline; no line in this class sets it back to false.
     */
    private boolean payRequired = false;

    /**
     * Description from the last load, handed unchanged to DetailsDesActivity when the "click to
     * description" text is tapped.
     */
    private String descriptionHtml="";
    /**
     * True when the event owner's user_id equals the stored uid; it then makes the signup button
     * open the management screen.
     */
    private boolean isOwner = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // The launching intent must carry extras with an "id" string, since getExtras() is
        // dereferenced directly here.
        eventId = getIntent().getExtras().getString("id");
        // Accepts an optional 3–4 digit area code plus hyphen followed by 7–8 digits, or an
        // 11-digit number starting with 1 and then 3–9; "010-12345678" and "13812345678" both
        // match, "12812345678" does not.
        String phoneRegex = "(^(\\d{3,4}-)?\\d{7,8}$)|(^1[3-9][0-9]{9}$)";
        phonePattern = Pattern.compile(phoneRegex);
        String emailRegex = "^[0-9a-z_][_.0-9a-z-]{0,31}@([0-9a-z][0-9a-z-]{0,30}\\.){1,4}[a-z]{2,4}$";
        emailPattern = Pattern.compile(emailRegex);
        // Runs after both patterns are compiled; initViews starts the first detail request, whose
        // results the submit path validates against these patterns.
        initViews();
    }

    public void initViews() {
        gson = new Gson();
        requestQueue = Volley.newRequestQueue(this);
        // A plain LruCache counts each entry as 1, so this cache holds at most 20 bitmaps before
        // evicting the least recently used one.
        LruCache<String, Bitmap> bitmapCache = new LruCache<>(20);
        ImageLoader.ImageCache imageCache = new DetailsImageCache(this, bitmapCache);
        imageLoader = new ImageLoader(requestQueue, imageCache);


        backButton = (ImageButton) findViewById(R.id.detailsBackBtn);
        shareButton = (ImageButton) findViewById(R.id.detailsShareBtn);
        favoriteCheckBox = (CheckBox) findViewById(R.id.detailsTitleFavorite);
        titleText = (TextView) findViewById(R.id.detailsTitle);
        posterImage = (ImageView) findViewById(R.id.detailsImg);
        activityTitleText = (TextView) findViewById(R.id.detailsActivityTitle);
        dateLayout = (RelativeLayout) findViewById(R.id.detailsDateLay);
        dateArrowImage = (ImageView) findViewById(R.id.detailsDateArrowImg);
        startDateText = (TextView) findViewById(R.id.detailsDateUp);
        endDateText = (TextView) findViewById(R.id.detailsDateDown);
        locationLayout = (RelativeLayout) findViewById(R.id.detailsLocationLay);
        locationText = (TextView) findViewById(R.id.detailsLocationText);
        joinInfoLayout = (LinearLayout) findViewById(R.id.detailsJoinInfoLay);
        joinLine = (TextView) findViewById(R.id.detailsJoinLine);
        joinVerticalLine = (TextView) findViewById(R.id.detailsJoinVerLine);
        joinDataLayout = (LinearLayout) findViewById(R.id.detailsJoinDataLay);
        joinMembersLayout = (LinearLayout) findViewById(R.id.detailsJoinMembersLay);
        guestTitleText = (TextView) findViewById(R.id.guestTitle);
        guestsList = (MyListView) findViewById(R.id.detailsGuestsList);
        interestTitleText = (TextView) findViewById(R.id.interestEventsTitle);
        interestList = (MyListView) findViewById(R.id.detailsInterestList);
        signupButtonLayout = (LinearLayout) findViewById(R.id.detailsBaomingBtn);
        signupStatusText = (TextView) findViewById(R.id.detailsBaomingText);
        rootLayout = (LinearLayout) findViewById(R.id.detailsBgLay);
        dimBackgroundImage = (ImageView) findViewById(R.id.detailsGaoSiImg);

        clickToDescText=(TextView)findViewById(R.id.clickToDes);
        LinearLayout.LayoutParams posterImageLayoutParams=
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, screenWidth*3/4);
        posterImage.setLayoutParams(posterImageLayoutParams);


        // Every clickable view, including the share and signup buttons bound later, goes through
        // the single clickListener, which tells them apart by identity.
        backButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        locationLayout.setOnClickListener(clickListener);
        signupButtonLayout.setOnClickListener(clickListener);
        favoriteCheckBox.setOnClickListener(clickListener);
        joinDataLayout.setOnClickListener(clickListener);
        joinMembersLayout.setOnClickListener(clickListener);
        clickToDescText.setOnClickListener(clickListener);

        interestList.setOnItemClickListener(interestItemClickListener);

        // Both adapters receive the shared request queue and the same list objects that
        // loadEventDetails later fills in place.
        guestsAdapter = new GuestsListAdapter(guestsData, this,requestQueue);
        guestsList.setAdapter(guestsAdapter);

        interestEventsAdapter=new NEW_InterestEventsListAdapter(this,requestQueue,interestEventsData);
        interestList.setAdapter(interestEventsAdapter);

        // The popup and its buttons must exist before any share click; the texts they send are set
        // only after a detail response arrives.
        initSharePopup();
        loadEventDetails();
        // Gives focus to the poster, so no focusable view further down the page holds it when the
        // screen opens.
        posterImage.setFocusable(true);
        posterImage.setFocusableInTouchMode(true);
        posterImage.requestFocus();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The flag is cleared after the reload starts, so coming back from another screen without
        // a new login reload does not reload again.
        if (refreshOnResume) {
            loadEventDetails();
            refreshOnResume = false;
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
        // Stops the queue's dispatchers, so requests still waiting are not sent after the activity
        // is gone.
        requestQueue.stop();
    }

    public void showSignupForm() {
        // A ViewStub can be inflated only once, so the inflated view is kept and later calls just
        // make it visible again with the widget state it had.
        if (signupView != null) {
            signupView.setVisibility(View.VISIBLE);
        } else {
            signupView = ((ViewStub) findViewById(R.id.signUpLayout)).inflate();
            signupBgLayout = (RelativeLayout) signupView.findViewById(R.id.signupBgLay);
            signupListView = (MyListView) signupView.findViewById(R.id.signupListView);
            signupNowButton = (Button) signupView.findViewById(R.id.baomingNowBtn);
            signupCancelButton = (Button) signupView.findViewById(R.id.baomingCancelBtn);

            signupNowButton.setOnClickListener(clickListener);
            signupCancelButton.setOnClickListener(clickListener);

            // The adapter shares the lists that fillForms fills on each load, so it shows the
            // fields of the latest response.
            signupAdapter = new SignupListAdapter(signupFormsData, signupFormElements, this);
            signupListView.setAdapter(signupAdapter);
        }
    }




    /**
     * 初始化分享弹出
     */
    public void initSharePopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent because the PopupWindow, not the activity layout, owns this
        // view.
        shareLayout = (LinearLayout) inflater.inflate(R.layout.layout_share, null);
        sharePopupWindow = new PopupWindow(shareLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        //点击空白区域关闭分享窗口
        sharePopupWindow.setOutsideTouchable(false);
        sharePopupWindow.setFocusable(true);
        // With a non-null background the focusable popup handles the back key and touches itself,
        // so it can be dismissed without the cancel button.
        sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        sharePopupWindow.setAnimationStyle(R.style.sharePopAnim);

        shareWeChatCircleButton = (Button) shareLayout.findViewById(R.id.weChatFriendsShareBtn);
        shareWeChatButton = (Button) shareLayout.findViewById(R.id.weChatShareBtn);
        shareQZoneButton = (Button) shareLayout.findViewById(R.id.qqZoneShareBtn);
        shareQQButton = (Button) shareLayout.findViewById(R.id.qqShareBtn);
        shareWeiboButton = (Button) shareLayout.findViewById(R.id.weiboShareBtn);
        shareCopyButton = (Button) shareLayout.findViewById(R.id.copyShareBtn);
        shareCancelButton = (Button) shareLayout.findViewById(R.id.shareCancelBtn);

        shareWeChatCircleButton.setOnClickListener(clickListener);
        shareWeChatButton.setOnClickListener(clickListener);
        shareQZoneButton.setOnClickListener(clickListener);
        shareQQButton.setOnClickListener(clickListener);
        shareWeiboButton.setOnClickListener(clickListener);
        shareCopyButton.setOnClickListener(clickListener);
        shareCancelButton.setOnClickListener(clickListener);

        // Every dismissal goes through this listener, whether it comes from the cancel button, the
        // copy button, a finished share or the back key.
        sharePopupWindow.setOnDismissListener(new SharePopupDismissListener(this));
    }

    public void hideSignupForm() {
        if (signupView != null) {
            // Only hides the form; the inflated rows keep what the user entered, so reopening it
            // shows the earlier entries.
            signupView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示付费提示对话框
     */
    public void showPayDialog() {
        // Built lazily once and reused; the positive callback reads the eventUrl field when
        // tapped, so it opens the URL from the latest load.
        if (payDialog == null) {
            payDialog = new MaterialDialog.Builder(this)
                    .content(R.string.pay_notice)
                    .positiveText(android.R.string.ok)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog materialDialog) {
                            super.onPositive(materialDialog);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(eventUrl));
                            startActivity(intent);
                        }
                    })
                    .build();
        }
        // Guards against stacking a second show on a dialog that is already visible.
        if (!payDialog.isShowing()) {
            payDialog.show();
        }
    }

    /**
     * 校验报名表字段，将合法数据写入答案数组
     */
    public boolean validateSignupField(int position, String value, HashMap<String, String> answer) {
        boolean valid = false;
        // Only an exact empty string counts as missing, so a value of spaces passes; position must
        // index the event's forms in the same order as signupAnswers.
        if (value.equals("") && eventDetails.getEvent().getForms().get(position).getRequired().equals("1")) {
            Toast.makeText(this, getResources().getString(R.string.please_insert_) + eventDetails.getEvent().getForms().get(position).getName(), Toast.LENGTH_SHORT).show();
            // The submit path showed the loading indicator before validating and returns at once
            // on false, so it has to be hidden here.
            hideLoading();

        } else {
            // The same map is written back at its index; types 2 and 3 may already have had "[]"
            // appended to their "Key" in the caller.
            answer.put("Value", value);
            signupAnswers.set(position, answer);
            valid = true;
        }
        return valid;
    }

    /**
     * 事件监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views of the signup form stay null until showSignupForm inflates them, so their
            // branches cannot match before the form is first opened.
            if (v.equals(backButton)) {
                finish();
            } else if (v.equals(shareButton)) {

                sharePopupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
                // Covers the page with black at alpha 190 out of 255 behind the popup while it is
                // shown.
                dimBackgroundImage.setBackgroundColor(getResources().getColor(android.R.color.black));
                dimBackgroundImage.getBackground().setAlpha(190);
                dimBackgroundImage.setVisibility(View.VISIBLE);

            } else if (v.equals(locationLayout)) {
                Intent intent = new Intent(NEW_DetailsActivity.this, MapActivity.class);
                // Coordinates and address come from the last successful load; before one arrives
                // all three are still null.
                intent.putExtra("longitude", longitude);
                intent.putExtra("latitude", latitude);
                intent.putExtra("address", fullAddress);
                startActivity(intent);

            }
            else if(v.equals(clickToDescText)){
                Intent intentToDescActivity=new Intent(NEW_DetailsActivity.this,DetailsDesActivity.class);
                intentToDescActivity.putExtra("detailsDes",descriptionHtml);
                startActivity(intentToDescActivity);
            }
            else if (v.equals(signupButtonLayout)) {
                // An empty stored authentication value is treated as logged out, and the user is
                // sent to log in instead of signing up.
                String token = getSharedPreferences(BaseActivity.LOGIN_PREFS_NAME, MODE_PRIVATE).getString("authentication", "");
                if (token.equals("")) {
                    Intent intent = new Intent(NEW_DetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                    refreshOnResume = true;
                } else {
                    // Priority: owners always go to management, then unpaid or paid events show
                    // the pay dialog, then the inline form opens only if the response allowed it.
                    if (isOwner) {
                        Intent intent = new Intent(NEW_DetailsActivity.this, MyEventsDetailsActivity.class);
                        intent.putExtra("id", eventId);
                        startActivity(intent);
                    } else if (payRequired) {
                        showPayDialog();
                    } else if (loginRequired) {
                        showSignupForm();
                    } else {
                        // Reached when the response's login flag was false even though a token is
                        // stored; the next resume reloads to pick up a fresh state.
                        SessionHelper.showOverdueDialog(NEW_DetailsActivity.this);
                        refreshOnResume = true;
                    }
                }
            } else if (v.equals(favoriteCheckBox)) {
                String token = getSharedPreferences(BaseActivity.LOGIN_PREFS_NAME, MODE_PRIVATE).getString("authentication", "");
                if (token.equals("")) {
                    // The checkbox has already toggled itself by the time this click runs, so it
                    // is flipped back while the user is sent to log in.
                    favoriteCheckBox.setChecked(!favoriteCheckBox.isChecked());
                    Intent intent = new Intent(NEW_DetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                    refreshOnResume = true;
                } else {

                    // The checkbox keeps its new state optimistically; toggleFavorite flips it
                    // back if the request or its response code fails.
                    toggleFavorite();
                }
            } else if (v.equals(signupNowButton)) { // 立即报名按钮
                // Every early return below hides this indicator again, either inside
                // validateSignupField or before returning; on success submitSignup hides it once
                // the response arrives.
                showLoading();
                // 数据校验
                for (int i = 0; i < signupAnswers.size(); i++) {
                    HashMap<String, String> answer = signupAnswers.get(i);
                    currentFormType = signupFormsData.get(i).get("type");
                    if (currentFormType.equals("0") || currentFormType.equals("1")) {
                        // Assumes row i of the form is the i-th child of signupListView, so every
                        // row must be laid out for this lookup to return the right widget.
                        signupEditText = (EditText) signupListView.getChildAt(i).findViewById(R.id.signUpItemEditText);
                        if (!validateSignupField(i, signupEditText.getText().toString(), answer)) {
                            return;
                        }
                    } else if (currentFormType.equals("2") || currentFormType.equals("3")) {
                        StringBuilder checkboxCheckedItems = new StringBuilder();
                        signupRadioGroup = (MultiLineRadioGroup) signupListView.getChildAt(i).findViewById(R.id.signUpItemRadioGroup);
                        // Appends "[]" to the key once; the contains check stops a second submit
                        // from producing "name[][]".
                        if (!signupAnswers.get(i).get("Key").contains("[]")) {
                            answer.put("Key", signupAnswers.get(i).get("Key") + "[]");
                        }
                        // Joins the checked values with commas: checked "a", "b", "c" gives
                        // "a,b,c"; nothing checked gives "", which fails only when the field is
                        // required.
                        for (int x = 0; x < signupRadioGroup.getCheckedValues().size(); x++) {
                            checkboxCheckedItems.append(signupRadioGroup.getCheckedValues().get(x));
                            if (x < signupRadioGroup.getCheckedValues().size() - 1) {
                                checkboxCheckedItems.append(",");
                            }
                        }
                        if (!validateSignupField(i, checkboxCheckedItems.toString(), answer)) {
                            return;
                        }
                    } else if (currentFormType.equals("4")) {
                        signupAutoCompleteText = (AutoCompleteTextView) signupListView.getChildAt(i).findViewById(R.id.signUpItemAutoCompleteTextView);
                        if (!validateSignupField(i, signupAutoCompleteText.getText().toString(), answer)) {
                            return;
                        }
                    }
                }
                // 验证手机号码和邮箱
                for (int i = 0; i < signupAnswers.size(); i++) {
                    if (eventDetails.getEvent().getForms().get(i).getName().equals(getResources().getString(R.string.dianhua))) {
                        // Only the matched copy is trimmed; the stored Value is submitted with any
                        // surrounding spaces.
                        phoneMatcher = phonePattern.matcher(signupAnswers.get(i).get("Value").trim());
                        // An empty value passed validateSignupField only if the field is optional.
                        if (!phoneMatcher.matches() && !signupAnswers.get(i).get("Value").isEmpty()) {
                            Toast.makeText(NEW_DetailsActivity.this, R.string.phone_format_error, Toast.LENGTH_SHORT).show();
                            hideLoading();
                            return;
                        }
                    } else if (eventDetails.getEvent().getForms().get(i).getName().equals(getResources().getString(R.string.youxiang))) {
                        emailMatcher = emailPattern.matcher(signupAnswers.get(i).get("Value").trim());
                        if (!emailMatcher.matches() && !signupAnswers.get(i).get("Value").isEmpty()) {
                            Toast.makeText(NEW_DetailsActivity.this, R.string.email_format_error, Toast.LENGTH_SHORT).show();
                            hideLoading();
                            return;
                        }
                    }
                }
                // Sends the collected answers; the loading indicator stays on until the response
                // or error arrives.
                submitSignup();

            } else if (v.equals(signupCancelButton)) {
                hideSignupForm();
            } else if (v.equals(joinDataLayout)) {
                Intent intent = new Intent(NEW_DetailsActivity.this, EventDataActivity.class);
                // The attachments are copied into a new ArrayList because the extra needs one;
                // this needs eventDetails from a completed load.
                intent.putParcelableArrayListExtra("attachments", new ArrayList<>(eventDetails.getEvent().getAttachments()));
                startActivity(intent);
            } else if (v.equals(joinMembersLayout)) {
                Intent intent = new Intent(NEW_DetailsActivity.this, EventMembersActivity.class);
                intent.putExtra("id", eventId);
                startActivity(intent);
            } else if (v.equals(shareCancelButton)) {
                // Dismissal runs the listener set in initSharePopup.
                sharePopupWindow.dismiss();
            } else if (v.equals(shareWeChatCircleButton)) {
                shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
            } else if (v.equals(shareWeChatButton)) {
                shareTo(SHARE_MEDIA.WEIXIN);
            } else if (v.equals(shareQZoneButton)) {
                shareTo(SHARE_MEDIA.QZONE);
            } else if (v.equals(shareQQButton)) {
                shareTo(SHARE_MEDIA.QQ);
            } else if (v.equals(shareWeiboButton)) {
                shareTo(SHARE_MEDIA.SINA);
            } else if (v.equals(shareCopyButton)) {
                // Copies the URL from the latest load and closes the popup without waiting for any
                // share callback.
                NoticeDialogCallback.copyUrl(NEW_DetailsActivity.this, eventUrl);
                sharePopupWindow.dismiss();
            }
        }
    };

    /**
     * 点击兴趣活动，跳转至该活动详情
     */
    public AdapterView.OnItemClickListener interestItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Opens a new instance of this same activity for the clicked interest event, so the
            // back key returns to this one.
            Intent intent = new Intent();
            intent.setClass(NEW_DetailsActivity.this, NEW_DetailsActivity.class);
            intent.putExtra("id", interestEventsData.get(position).getId());
            startActivity(intent);
        }
    };

    /**
     * 获取并显示详情
     */
    public void loadEventDetails() {
        // The indicator is hidden on every outcome: after a success, after a rejected response
        // code and on a network error.
        showLoading();
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_id", eventId);
        // event_id is passed to buildUrl, which builds the GET URL from the endpoint and this map.
        String url = SessionHelper.buildUrl(eventApiUrl, params);

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(logTag, "details info = " + response);
                // Replaces the shared eventDetails that the click handlers, validation and submit
                // code all read.
                eventDetails = gson.fromJson(response, EventDetails.class);
                // The whole page is refreshed only when handleResponseCode accepts the code;
                // otherwise the previous content and flags stay as they were.
                if (SessionHelper.handleResponseCode(eventDetails.getCode(), eventDetails.getDetails(), NEW_DetailsActivity.this)) {
                    // 判断内部报名还是链接报名
                    if (eventDetails.getEvent().forms != null) {
                        signupMode = "0";
                    } else {
                        signupMode = "1";
                    }
                    // 根据报名模式及其他状态禁用报名按钮
                    if (signupMode.equals("1")) {
                        signupStatusText.setText(R.string.baoming_enabled);
                        signupButtonLayout.setEnabled(false);
                    } else if (!eventDetails.getEvent().getMax_user_num().equals("0")) {
                        if (eventDetails.getEvent().getMax_user_num().equals(eventDetails.getEvent().getPayment_num())) {
                            signupStatusText.setText(R.string.full_members);
                            signupButtonLayout.setEnabled(false);
                        }
                    }

                    // 表头界面
                    longitude=eventDetails.getEvent().getLongitude();
                    latitude=eventDetails.getEvent().getLatitude();

                    // A missing price counts as free, and only the exact string "0.00" is free;
                    // "0" would set payRequired.
                    if (eventDetails.getEvent().price != null) {
                        if (!eventDetails.getEvent().getPrice().equals("0.00")) {
                            payRequired = true;
                        }
                    }
                    eventTitle = eventDetails.getEvent().getTitle();
                    titleText.setText(eventTitle);
                    activityTitleText.setText(eventTitle);
                    posterUrl = eventDetails.getEvent().getPoster();
                    posterImageListener = ImageLoader.getImageListener(posterImage, R.drawable.bg_default, R.drawable.bg_default);
                    imageLoader.get(posterUrl, posterImageListener);
                    // The API gives seconds as a string, and appending "000" turns them into
                    // milliseconds: "1400000000" becomes 1400000000000.
                    long startdatetime = Long.parseLong(eventDetails.getEvent().getStart_time() + "000");
                    long enddatetime = Long.parseLong(eventDetails.getEvent().getEnd_time() + "000");
                    long deadline = Long.parseLong(eventDetails.getEvent().getSignup_deadline() + "000"); // 报名截止时间
                    startDateString = DateFormat.format("yyyy-MM-dd kk:mm", startdatetime).toString();
                    startDateText.setText(startDateString);
                    endDateText.setText(DateFormat.format("yyyy-MM-dd kk:mm", enddatetime).toString());

                    // When province and city are the same, the name is written once: province "A",
                    // city "A", location "B" gives "AB" instead of "AAB".
                    if (eventDetails.getEvent().getProvince().equals(eventDetails.getEvent().getCity())) {
                        fullAddress = eventDetails.getEvent().getCity() + eventDetails.getEvent().getLocation();
                    } else {
                        fullAddress = eventDetails.getEvent().getProvince() + eventDetails.getEvent().getCity() + eventDetails.getEvent().getLocation();
                    }
                    locationText.setText(fullAddress);
                    //将desc传递给活动详情界面
                    descriptionHtml=eventDetails.getEvent().getDescription();

                    // 已报名优先级高于报名已截至
                    if (System.currentTimeMillis() > deadline) {
                        signupStatusText.setText(R.string.baoming_forbidden);
                        signupButtonLayout.setEnabled(false);
                    }
                    SharedPreferences prefs = getSharedPreferences(LOGIN_PREFS_NAME, MODE_PRIVATE);
                    String uid = prefs.getString("uid", "");
                    // Compared with the uid saved at login; with no stored uid the default "" is
                    // used.
                    if (eventDetails.getEvent().getOwner().getUser_id().equals(uid)) {
                        isOwner = true;
                        signupStatusText.setText(R.string.manage);
                        signupButtonLayout.setEnabled(true);
                        // 将部分布局调整位置
                        if (eventDetails.getEvent().attachments == null) {
                            joinVerticalLine.setVisibility(View.GONE);
                            joinDataLayout.setVisibility(View.GONE);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            joinMembersLayout.setGravity(Gravity.CENTER_VERTICAL);
                            joinMembersLayout.setLayoutParams(params);
                        } else {
                            if (eventDetails.getEvent().getAttachments().size() == 0) {
                                joinVerticalLine.setVisibility(View.GONE);
                                joinDataLayout.setVisibility(View.GONE);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                joinMembersLayout.setGravity(Gravity.CENTER_VERTICAL);
                                joinMembersLayout.setLayoutParams(params);
                            }
                        }
                        joinInfoLayout.setVisibility(View.VISIBLE);
                        joinLine.setVisibility(View.VISIBLE);
                    } else {
                        isOwner = false;
                        if (eventDetails.getEvent().attachments == null) {
                            joinVerticalLine.setVisibility(View.GONE);
                            joinDataLayout.setVisibility(View.GONE);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            joinMembersLayout.setGravity(Gravity.CENTER_VERTICAL);
                            joinMembersLayout.setLayoutParams(params);
                        } else {
                            if (eventDetails.getEvent().getAttachments().size() == 0) {
                                joinVerticalLine.setVisibility(View.GONE);
                                joinDataLayout.setVisibility(View.GONE);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                joinMembersLayout.setGravity(Gravity.CENTER_VERTICAL);
                                joinMembersLayout.setLayoutParams(params);
                            }
                        }
                        // Non-owners see the members panel only when is_signin is true; otherwise
                        // the data panel takes the full width.
                        if (!eventDetails.getEvent().is_signin()) {
                            joinVerticalLine.setVisibility(View.GONE);
                            joinMembersLayout.setVisibility(View.GONE);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            joinDataLayout.setGravity(Gravity.CENTER_VERTICAL);
                            joinDataLayout.setLayoutParams(params);
                        }
                        joinInfoLayout.setVisibility(View.VISIBLE);
                        joinLine.setVisibility(View.VISIBLE);
                    }

                    // A signed-up user who has not paid and is still before the deadline keeps an
                    // enabled button that leads to the pay dialog; every other signed-up user gets
                    // a disabled "already signed up" button.
                    if (eventDetails.getEvent().is_signup()) {
                        if (!eventDetails.getEvent().is_paid() && System.currentTimeMillis() <= deadline) {
                            signupStatusText.setText(R.string.baoming_already_need_pay);
                            signupButtonLayout.setEnabled(true);
                            payRequired = true;
                        } else {
                            signupStatusText.setText(R.string.baoming_already);
                            signupButtonLayout.setEnabled(false);
                        }
                    }
                    // 嘉宾组
                    if (eventDetails.getEvent().getGuests().size() == 0) {
                        guestTitleText.setVisibility(View.GONE);
                        guestsList.setVisibility(View.GONE);
                    }

                    // 兴趣活动
                    if (eventDetails.getEvent().getInterest_events().size() == 0) {
                        interestTitleText.setVisibility(View.GONE);
                        interestList.setVisibility(View.GONE);
                    }

                    // 是否登录、是否收藏
                    loginRequired = eventDetails.isLogin();
                    if (eventDetails.getEvent().is_favorited()) {
                        favoriteCheckBox.setChecked(true);
                    } else {
                        favoriteCheckBox.setChecked(false);
                    }
                    eventUrl = eventDetails.getEvent().getUrl();
                    // 填充嘉宾
                    if (eventDetails.getEvent().getGuests().size() > 0) {
                        // fillGuests writes into the shared guestsData, and the adapter is then
                        // told to redraw from it.
                        EventDetailsListener.fillGuests(eventDetails.getEvent(), guestsData);
                        guestsAdapter.notifyDataSetChanged();
                    }

                    // 填充兴趣活动
                    if (eventDetails.getEvent().getInterest_events().size() > 0) {
                        // Clearing first keeps a reload from adding the same interest events a
                        // second time.
                        interestEventsData.clear();
                        interestEventsData.addAll(eventDetails.getEvent().getInterest_events());
                        interestEventsAdapter.notifyDataSetChanged();
                    }

                    // 解析报名表字段
                    EventDetailsListener.fillForms(eventDetails.getEvent(), signupFormsData, signupFormElements, signupAnswers);
                    // Must come after title, URL, poster, start date and address are set, since
                    // every share content is built from those fields.
                    setupShareContent();
                }
                hideLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
            }
        }) {
            // 发送Cookie
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request in this class sends the cookie saved at login, or an empty header
                // value when none is saved.
                SharedPreferences prefs = getSharedPreferences(LOGIN_PREFS_NAME, MODE_PRIVATE);
                Map<String, String> headers = new HashMap<>();
                headers.put(BaseActivity.COOKIE_HEADER, prefs.getString("cookie", ""));
                return headers;
            }
        };
        requestQueue.add(request);
    }

    /**
     * 提交报名
     */
    public void submitSignup() {

        // The body is form-encoded from getParams, which Volley calls when it sends the request,
        // so it reads signupAnswers at send time.
        StringRequest request = new StringRequest(Request.Method.POST, signupApiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(logTag, "doSignup response : " + response);
                defaultResponse = gson.fromJson(response, Default.class);
                if (SessionHelper.handleResponseCode(defaultResponse.getCode(), defaultResponse.getDetails(), NEW_DetailsActivity.this)) {
                    Toast.makeText(NEW_DetailsActivity.this, R.string.baoming_successfully, Toast.LENGTH_SHORT).show();
                    hideSignupForm();
                    signupStatusText.setText(R.string.baoming_already);
                    signupButtonLayout.setEnabled(false);
                    loadEventDetails();
                }
                hideLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                Toast.makeText(NEW_DetailsActivity.this, R.string.net_work_error, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                SharedPreferences prefs = getSharedPreferences(LOGIN_PREFS_NAME, MODE_PRIVATE);
                Map<String, String> params = new HashMap<>();
                params.put("event_id", eventId);
                // published_at is copied from the loaded event alongside event_id.
                params.put("published_at", eventDetails.getEvent().getPublished_at());
                for (int i = 0; i < signupAnswers.size(); i++) {
                    // Answers go into a HashMap, so a field key equal to "event_id",
                    // "published_at" or another answer's key replaces the earlier value.
                    params.put(signupAnswers.get(i).get("Key"), signupAnswers.get(i).get("Value"));
                }
                // Put last, so the token always overrides any answer whose key is "token".
                params.put("token", prefs.getString("token", ""));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences prefs = getSharedPreferences(LOGIN_PREFS_NAME, MODE_PRIVATE);
                Map<String, String> headers = new HashMap<>();
                headers.put(BaseActivity.COOKIE_HEADER, prefs.getString("cookie", ""));
                return headers;
            }
        };
        requestQueue.add(request);
    }

    /**
     * 收藏/取消收藏
     */
    public void toggleFavorite() {
        StringRequest request = new StringRequest(Request.Method.POST, favoriteApiUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(logTag, "doSave response : " + response);
                defaultResponse = gson.fromJson(response, Default.class);
                if (SessionHelper.handleResponseCode(defaultResponse.getCode(), defaultResponse.getDetails(), NEW_DetailsActivity.this)) {
                    // The server's value decides the toast: 1 means favorited, 0 means removed,
                    // and any other value shows nothing.
                    if (defaultResponse.getIs_favorited() == 1) {
                        Toast.makeText(NEW_DetailsActivity.this, R.string.save_successfully, Toast.LENGTH_SHORT).show();
                    } else if (defaultResponse.getIs_favorited() == 0) {
                        Toast.makeText(NEW_DetailsActivity.this, R.string.cancel_save_successfully, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A rejected response code or a network error flips the checkbox back to the
                    // state it had before the click.
                    favoriteCheckBox.setChecked(!favoriteCheckBox.isChecked());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                favoriteCheckBox.setChecked(!favoriteCheckBox.isChecked());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                SharedPreferences prefs = getSharedPreferences(LOGIN_PREFS_NAME, MODE_PRIVATE);
                Map<String, String> params = new HashMap<>();
                params.put("event_id", eventId);
                params.put("token", prefs.getString("token", ""));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences prefs = getSharedPreferences(LOGIN_PREFS_NAME, MODE_PRIVATE);
                Map<String, String> headers = new HashMap<>();
                headers.put(BaseActivity.COOKIE_HEADER, prefs.getString("cookie", ""));
                return headers;
            }
        };
        requestQueue.add(request);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // 报名表显示时，返回键只关闭报名表
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && signupView != null && signupView.isShown()) {
            hideSignupForm();
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    //设置分享内容
    private void setupShareContent() {
        // Registers Sina single sign-on on the service so the Weibo share can authorize; its
        // result comes back through onActivityResult.
        socialService.getConfig().setSsoHandler(new SinaSsoHandler());

        // The QQ, QZone and WeChat contents are registered first; each setShareMedia call stores
        // the content for its own platform type.
        setupQZoneAndQQShare();
        setupWeChatShare();

        SinaShareContent sinaContent = new SinaShareContent();
        // The Weibo text is the share prefix followed by the title, a space and the event URL,
        // with the poster URL as the image.
        sinaContent.setShareContent(getResources().getString(R.string.share_content) + eventTitle + " " + eventUrl);
        sinaContent.setShareMedia(new UMImage(NEW_DetailsActivity.this, posterUrl));
        socialService.setShareMedia(sinaContent);

        // Turns off attaching the device location to shares by default.
        socialService.getConfig().setDefaultShareLocation(false);
        socialService.getConfig().setSinaCallbackUrl("http://sns.whalecloud.com/sina2/callback");
    }

    private void setupQZoneAndQQShare() {
        // QQ and QZone use the same app id and key, both read from BaseActivity.
        String qZoneQQAppId = BaseActivity.shareAppId;
        String qZoneQQAppKey = BaseActivity.shareAppKey;

        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, qZoneQQAppId, qZoneQQAppKey);
        qqSsoHandler.addToSocialSDK();

        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, qZoneQQAppId, qZoneQQAppKey);
        qZoneSsoHandler.addToSocialSDK();

        QZoneShareContent qZoneShareContent = new QZoneShareContent();
        // The text is the date label plus startDateString, a full-width comma, then the location
        // label plus fullAddress; WeChat and Moments reuse this same text.
        qZoneShareContent.setShareContent(getResources().getString(R.string.share_date) + startDateString + "，" +
                getResources().getString(R.string.share_location) + fullAddress);
        qZoneShareContent.setTargetUrl(eventUrl);
        qZoneShareContent.setTitle(eventTitle);
        qZoneShareContent.setShareMedia(new UMImage(this, posterUrl));
        socialService.setShareMedia(qZoneShareContent);

        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(getResources().getString(R.string.share_date) + startDateString + "，" +
                getResources().getString(R.string.share_location) + fullAddress);
        qqShareContent.setTitle(eventTitle);
        qqShareContent.setShareMedia(new UMImage(this, posterUrl));
        qqShareContent.setTargetUrl(eventUrl);
        socialService.setShareMedia(qqShareContent);
    }

    private void setupWeChatShare() {
        String weChatAppId = BaseActivity.shareWxAppId;
        String weChatAppSecret = BaseActivity.shareWxAppSecret;

        // Two handlers with the same credentials: the first covers chats and carries the target
        // URL, the second is switched to Moments by setToCircle.
        UMWXHandler weChatHandler = new UMWXHandler(this, weChatAppId, weChatAppSecret);
        weChatHandler.setTargetUrl(eventUrl);
        weChatHandler.addToSocialSDK();

        UMWXHandler weChatCircleHandler = new UMWXHandler(this, weChatAppId, weChatAppSecret);
        weChatCircleHandler.setToCircle(true);
        weChatCircleHandler.addToSocialSDK();

        WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
        weiXinShareContent.setShareContent(getResources().getString(R.string.share_date) + startDateString + "，" +
                getResources().getString(R.string.share_location) + fullAddress);
        weiXinShareContent.setTitle(eventTitle);
        weiXinShareContent.setTargetUrl(eventUrl);
        weiXinShareContent.setShareMedia(new UMImage(this, posterUrl));
        socialService.setShareMedia(weiXinShareContent);

        CircleShareContent circleShareContent = new CircleShareContent();
        circleShareContent.setShareContent(getResources().getString(R.string.share_date) + startDateString + "，" +
                getResources().getString(R.string.share_location) + fullAddress);
        circleShareContent.setTitle(eventTitle);
        circleShareContent.setShareMedia(new UMImage(this, posterUrl));
        circleShareContent.setTargetUrl(eventUrl);
        socialService.setShareMedia(circleShareContent);
    }

    private void shareTo(SHARE_MEDIA platform) {
        // Posts the content registered for the chosen platform in setupShareContent.
        socialService.postShare(NEW_DetailsActivity.this, platform, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // Runs whatever eCode the platform reports, so the server count is increased and
                // the popup closed even when a share did not succeed.
                increaseShareCount();
                sharePopupWindow.dismiss();
            }
        });
    }

    public void increaseShareCount() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_id", eventId);
        // Sends event_id as a query parameter; the response is only logged and errors are ignored.
        String url = SessionHelper.buildUrl(shareIncreaseApiUrl, params);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(logTag, "shareIncrease : " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences prefs = getSharedPreferences(LOGIN_PREFS_NAME, MODE_PRIVATE);
                Map<String, String> headers = new HashMap<>();
                headers.put(BaseActivity.COOKIE_HEADER, prefs.getString("cookie", ""));
                return headers;
            }
        };
        requestQueue.add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign-in flows started for sharing return here; the SSO handler registered for the
        // request code completes the authorization.
        UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Each char equal to 12288 becomes a space, and each char strictly between 65280 and 65375 is
     * shifted down by 65248, e.g. 65281 becomes 33; every other char is kept, and a new string is
     * returned.
     */
    public static String toHalfWidth(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == 12288) {
                chars[i] = ' ';
            } else if (chars[i] > 65280 && chars[i] < 65375) {
                chars[i] = (char) (chars[i] - 65248);
            }
        }
        return new String(chars);
    }
}
