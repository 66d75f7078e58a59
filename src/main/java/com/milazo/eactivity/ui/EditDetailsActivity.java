/*
 * Shows one screen for changing a single detail of an event, chosen by the integer position extra:
 * 1 the title in a text field, 2 the HTML description in a read-only web view, 3 the province,
 * city and street address, and 4 the start and end times. onCreate reads the current values from
 * the intent extras and loads the province list, then initViews binds the views, seeds the pickers
 * and shows only the section for that position. One shared listener handles every picker and
 * rewrites either the city text or the focused time field. The confirm button builds a parameter
 * map for the position, and submitEdit posts it with the stored token and cookie, closing the
 * screen only when the reply's code counts as success.
 */
package com.milazo.eactivity.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.milazo.eactivity.R;
import com.milazo.eactivity.model.Default;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.example.proguard.ProvinceCityData;
import com.umeng.fb.example.proguard.SessionHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity for user to edit details of activity
 */
public class EditDetailsActivity extends BaseActivity implements NumberPicker.Formatter{
    private static String logTag = "EditDetailsActivity";

    /**
     * Each save endpoint takes the event id plus the fields for one position; the confirm handler
     * picks one of these four URLs by position.
     */
    private static String saveTitleUrl = baseUrl + "/app/yl_api/save_title";
    private static String saveDescriptionUrl = baseUrl + "/app/yl_api/save_description";
    private static String saveAddressUrl = baseUrl + "/app/yl_api/save_address";
    private static String saveEventDateUrl = baseUrl + "/app/yl_api/save_event_date";

    private ImageButton backButton;
    private TextView titleView;
    private TextView confirmButton;

    /**
     * Plain text editor used for the title at position 1; it is hidden for the address and time
     * sections and replaced by the web view for the description.
     */
    private EditText contentEdit;

    private WebView webView;

    private LinearLayout addressLayout;
    private EditText cityEdit;
    private EditText locationEdit;

    /**
     * Holds the province and city pickers; shown only while cityEdit has focus.
     */
    private LinearLayout cityPickerLayout;
    private NumberPicker provincePicker;
    private NumberPicker cityPicker;

    private LinearLayout timeLayout;
    private EditText startTimeEdit;
    private EditText endTimeEdit;
    /**
     * Shared by both time fields: whichever of startTimeEdit and endTimeEdit has focus receives
     * the picked value.
     */
    private LinearLayout datePickerLayout;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;

    /**
     * Sent as event_id with every save.
     */
    private String eventId = "";
    private String versionId = "";

    // event info
    private String title;
    private String description;
    private String htmlDescription;
    /**
     * Names from the extras; the pickers are positioned on them, and the address text shows them
     * joined with no separator.
     */
    private String province;
    private String city;
    private String location;
    private String startTime;
    private String endTime;

    // position of item being edited
    private int position;

    private ProvinceCityData regionHelper;
    /**
     * Province names in picker order: a province picker value is an index into this list.
     */
    private ArrayList<String> provinces = new ArrayList<>();
    /**
     * City names of the currently selected province. It is replaced whenever the province picker
     * moves, so cityPicker's value always indexes this list.
     */
    private ArrayList<String> cities = new ArrayList<>();

    private RequestQueue requestQueue;
    private Gson gson;
    /**
     * Last parsed save reply, reassigned on every successful response.
     */
    private Default saveResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_details);

        // Every value falls back to empty text except id and version_id. Position defaults to 0,
        // which matches no case in initViews, so all sections keep their layout visibility.
        Bundle bundle = getIntent().getExtras();
        eventId = bundle.getString("id");
        versionId = bundle.getString("version_id");
        title = bundle.getString("title", "");
        description = bundle.getString("description", "");
        htmlDescription = bundle.getString("htmlDescription", "");
        province = bundle.getString("province", "");
        city = bundle.getString("city", "");
        location = bundle.getString("location", "");
        startTime = bundle.getString("startTime", "");
        endTime = bundle.getString("endTime", "");
        position = bundle.getInt("position", 0);

        // The province list must be loaded before initViews, which sizes the province picker from
        // it.
        regionHelper = new ProvinceCityData(this);
        provinces = regionHelper.getProvinces();

        initViews();
    }

    public void initViews(){
        // The queue is created here and stopped in onDestroy, so onDestroy relies on initViews
        // having run.
        requestQueue = Volley.newRequestQueue(this);
        gson = new Gson();

        backButton = (ImageButton) findViewById(R.id.editDetailsBackBtn);
        titleView = (TextView) findViewById(R.id.editDetailsTitle);
        confirmButton = (TextView) findViewById(R.id.editDetailsTitleConfirm);

        contentEdit = (EditText) findViewById(R.id.editDetailsEditText);

        webView = (WebView) findViewById(R.id.editDetailsWebView);

        addressLayout = (LinearLayout) findViewById(R.id.editDetailsAddressLay);
        timeLayout = (LinearLayout) findViewById(R.id.editDetailsTimeLay);

        locationEdit = (EditText) findViewById(R.id.editDetailsLocation);

        cityEdit = (EditText) findViewById(R.id.editDetailsCity);

        cityPickerLayout = (LinearLayout) findViewById(R.id.cityPickerLay);
        provincePicker = (NumberPicker) findViewById(R.id.provincePicker);
        cityPicker = (NumberPicker) findViewById(R.id.cityPicker);

        startTimeEdit = (EditText) findViewById(R.id.editDetailsStartTime);
        endTimeEdit = (EditText) findViewById(R.id.editDetailsEndTime);

        datePickerLayout = (LinearLayout) findViewById(R.id.datePickerLay);
        yearPicker = (NumberPicker) findViewById(R.id.yearPicker);
        monthPicker = (NumberPicker) findViewById(R.id.monthPicker);
        dayPicker = (NumberPicker) findViewById(R.id.dayPicker);
        hourPicker = (NumberPicker) findViewById(R.id.hourPicker);
        minutePicker = (NumberPicker) findViewById(R.id.minutePicker);

        // Blocking descendant focus keeps the picker's inner text field from taking focus, so a
        // value is picked only by scrolling, not typed.
        provincePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Displayed names are set before the range. With min 0 and max size-1, each picker value
        // maps to the name at that index; for example, value 3 shows provinces.get(3).
        provincePicker.setDisplayedValues(provinces.toArray(new String[provinces.size()]));
        provincePicker.setMinValue(0);
        provincePicker.setMaxValue(provinces.size()-1);
        // The pickers start at the event's own province and city; at index 0 when a name is not
        // in the lists.
        int provinceIndex = Math.max(provinces.indexOf(province), 0);
        provincePicker.setValue(provinceIndex);

        // The city list follows the chosen province index, so a province missing from the list
        // shows the first province's cities.
        cities = regionHelper.getCities(provinces.get(provinceIndex));
        cityPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        cityPicker.setDisplayedValues(cities.toArray(new String[cities.size()]));
        cityPicker.setMinValue(0);
        cityPicker.setMaxValue(cities.size()-1);
        cityPicker.setValue(Math.max(cities.indexOf(city), 0));

        // The screen title is the defaultInfo entry at position, so that array needs an entry for
        // every position passed in.
        titleView.setText(getResources().getStringArray(R.array.defaultInfo)[position]);

        // Province and city are joined directly, the same way the picker listener joins them.
        cityEdit.setText(province + city);
        locationEdit.setText(location);
        startTimeEdit.setText(startTime);
        endTimeEdit.setText(endTime);

        // Date pickers start at the current moment, not at the event's own times. The time fields
        // keep startTime and endTime from the extras until a picker moves.
        initDatePickers();

        // Only cityEdit gets the focus listener, which toggles the province and city pickers.
        cityEdit.setOnFocusChangeListener(focusChangeListener);

        // One listener serves all seven pickers and branches on the picker's view id.
        provincePicker.setOnValueChangedListener(valueChangeListener);
        cityPicker.setOnValueChangedListener(valueChangeListener);
        yearPicker.setOnValueChangedListener(valueChangeListener);
        monthPicker.setOnValueChangedListener(valueChangeListener);
        dayPicker.setOnValueChangedListener(valueChangeListener);
        hourPicker.setOnValueChangedListener(valueChangeListener);
        minutePicker.setOnValueChangedListener(valueChangeListener);

        String content = "";
        // Each position shows one section. Position 1 leaves the text editor visible with the
        // title. Position 2 shows the description HTML read-only and hides the confirm button, so
        // nothing is submitted from it. Position 3 shows the address fields, and 4 shows the time
        // fields with the date pickers; any other value changes nothing.
        switch (position){
            case 1:
                content = title;
                addressLayout.setVisibility(View.GONE);
                timeLayout.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                break;
            case 2:
                content = description;
                confirmButton.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                contentEdit.setVisibility(View.GONE);
                addressLayout.setVisibility(View.GONE);
                timeLayout.setVisibility(View.GONE);
                break;
            case 3:
                contentEdit.setVisibility(View.GONE);
                addressLayout.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                break;
            case 4:
                webView.setVisibility(View.GONE);
                contentEdit.setVisibility(View.GONE);
                addressLayout.setVisibility(View.GONE);
                timeLayout.setVisibility(View.VISIBLE);
                datePickerLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // For positions 3 and 4 content stays empty, so the hidden editor is cleared.
        contentEdit.setText(content);
        // The HTML is loaded for every position, though the web view is visible only for position
        // 2.
        loadHtml(htmlDescription);

        backButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Reports this screen's resume to the analytics agent; it is paired with the call in
        // onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Stops the queue's dispatchers so no further requests are processed once the screen is
        // gone.
        requestQueue.stop();
    }

    public void initDatePickers(){
        // All pickers are seeded from this single snapshot of the current time.
        Calendar calendar = Calendar.getInstance();

        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Only the current year and the next one can be chosen.
        yearPicker.setMinValue(calendar.get(Calendar.YEAR));
        yearPicker.setMaxValue(calendar.get(Calendar.YEAR)+1);
        yearPicker.setValue(calendar.get(Calendar.YEAR));

        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The formatter is this activity's format method, which pads single digits to two, so 7
        // shows as 07.
        monthPicker.setFormatter(this);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar months are 0-based while the picker shows 1 to 12, hence the +1.
        monthPicker.setValue(calendar.get(Calendar.MONTH)+1);

        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dayPicker.setFormatter(this);
        dayPicker.setMinValue(1);
        // The day range is set before the value. Calendar.MONTH is passed unchanged because
        // updateDayRange takes a 0-based month.
        updateDayRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));

        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hourPicker.setFormatter(this);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));

        minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutePicker.setFormatter(this);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
    }

    public void setDateTimeText(int year, int month, int day, int hour, int minute){
        // The picked value goes to the start field only while that field has focus; in every other
        // case, including when neither field is focused, it overwrites the end field. For month 3,
        // day 7, hour 9 and minute 5, the text ends in -03-07 09:05, the shape the confirm handler
        // parses.
        if(startTimeEdit.hasFocus()){
            startTimeEdit.setText(year +"-" +String.format("%02d", month) +"-" +String.format("%02d", day) +" " + String.format("%02d", hour) +":" +String.format("%02d", minute));
        }else{
            endTimeEdit.setText(year +"-" +String.format("%02d", month) +"-" +String.format("%02d", day) +" " + String.format("%02d", hour) +":" +String.format("%02d", minute));
        }
    }

    /**
     * recalculate day range according to selected year and month
     */
    public void updateDayRange(int year, int month){
        // get the maximum of days in a month
        Calendar cal = Calendar.getInstance();
        // start from the first day so a short month does not roll over
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        // getActualMaximum gives the last day of that month: month 1 (February) gives 28, or 29 in
        // a leap year. When the new maximum is below the current day, the picker lowers its value
        // to the maximum.
        dayPicker.setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * Submit edit to server
     */
    public void submitEdit(String url, final Map<String,String> params) {
        // The loading indicator is hidden in both the success and the error listener, so every
        // outcome of the request clears it.
        showLoading();

        Response.Listener<String> stringListener =
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The raw reply is logged before parsing so the server's answer can be
                        // seen even when the save is refused.
                        Log.i(logTag, "postEditInfo :" + response);
                        // verify response
                        saveResult = gson.fromJson(response, Default.class);
                        // Success is decided by handleResponseCode from the returned code and details. Only on
                        // success does the screen close.
                        if(SessionHelper.handleResponseCode(saveResult.getCode(),
                                saveResult.getDetails(), EditDetailsActivity.this)) {
                            Toast.makeText(EditDetailsActivity.this, R.string.edit_successful, Toast.LENGTH_SHORT).show();
                            finish();
                        }else{
                            Toast.makeText(EditDetailsActivity.this, R.string.edit_failed, Toast.LENGTH_SHORT).show();
                        }

                        hideLoading();
                    }
                };

        Response.ErrorListener errorListener =
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server error only removes the loading indicator; the screen
                        // stays open and no message is shown.
                        hideLoading();
                    }
                };

        StringRequest saveRequest =
                new StringRequest(Request.Method.POST, url, stringListener, errorListener) {
                    @Override
                    protected Map<String, String> getParams() {
                        // The token comes from the login preferences and is added to the caller's
                        // map at send time; an empty string is sent when none is stored.
                        SharedPreferences prefs = getSharedPreferences(LOGIN_PREFS_NAME, MODE_PRIVATE);
                        params.put("token", prefs.getString("token", ""));
                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        SharedPreferences prefs = getSharedPreferences(LOGIN_PREFS_NAME, MODE_PRIVATE);
                        Map<String,String> headers = new HashMap<String, String>();
                        // The stored session cookie goes in the header under COOKIE_HEADER, as
                        // empty text when none is saved.
                        headers.put(COOKIE_HEADER, prefs.getString("cookie", ""));
                        return headers;
                    }
                };

        // Volley delivers both listeners on the main thread, so they can update views and finish
        // the activity directly.
        requestQueue.add(saveRequest);
    }

    /**
     * Listener for NumberPicker
     */
    private NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            boolean isTimeChange = true;

                switch (picker.getId()){
                    case R.id.provincePicker:
                        // The old names are cleared first so the range can be resized for a
                        // province with a different number of cities before the new names are set.
                        cityPicker.setDisplayedValues(null);
                        cities = regionHelper.getCities(provinces.get(newVal));
                        cityPicker.setMinValue(0);
                        cityPicker.setMaxValue(cities.size()-1);
                        cityPicker.setDisplayedValues(cities.toArray(new String[cities.size()]));
                        // The city resets to the first one of the new province. For example,
                        // moving from index 9 in a province with 12 cities to a province with 5
                        // cities puts the picker at 0.
                        cityPicker.setValue(0);
                        isTimeChange = false;
                        break;

                    case R.id.cityPicker:
                        isTimeChange = false;
                        break;

                    case R.id.yearPicker:
                        updateDayRange(yearPicker.getValue(), monthPicker.getValue() - 1);
                        break;

                    case R.id.monthPicker:
                        updateDayRange(yearPicker.getValue(), monthPicker.getValue() - 1);
                        break;

                    case R.id.dayPicker:
                        break;

                    case R.id.hourPicker:
                        break;

                    case R.id.minutePicker:
                        break;

                    default:
                        isTimeChange = false;
                        break;

                }
                // Province and city moves rewrite the address text from the pickers' current
                // indexes. Every time-picker move writes the full date and time into the focused
                // time field.
                if (!isTimeChange){
                    cityEdit.setText(provinces.get(provincePicker.getValue()) + cities.get(cityPicker.getValue()));
                }
                else {
                    setDateTimeText(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue()
                            , hourPicker.getValue(), minutePicker.getValue());
                }

        }
    };

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Any other view reaching this listener is ignored.
            if(v.equals(cityEdit)){
                if(hasFocus){
                    cityPickerLayout.setVisibility(View.VISIBLE);
                }else {
                    cityPickerLayout.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Listener for clicks
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.equals(backButton)){
                finish();
            }else if(v.equals(confirmButton)){
                // Every save carries event_id; the position then picks the endpoint and adds its
                // own fields.
                String url = "";
                Map<String, String> params = new HashMap<String, String>();
                params.put("event_id", eventId);
                switch (position){
                    case 1:
                        url = saveTitleUrl;
                        // The title is taken as typed, without trimming.
                        params.put("title", contentEdit.getText().toString());
                        break;
                    case 2:
                        url = saveDescriptionUrl;
                        params.put("description", contentEdit.getText().toString());
                        break;
                    case 3:
                        url = saveAddressUrl;
                        // The address sent is whatever the pickers hold. They start at the
                        // province and city from the extras.
                        params.put("province", provinces.get(provincePicker.getValue()));
                        params.put("city", cities.get(cityPicker.getValue()));
                        params.put("address", locationEdit.getText().toString());
                        break;
                    case 4:
                        url = saveEventDateUrl;
                        // The pattern matches the text setDateTimeText writes; kk is the
                        // hour-of-day field counted 1 to 24.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd kk:mm");
                        try {
                            Date startTimeDate = formatter.parse(startTimeEdit.getText().toString());
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(startTimeDate);
                            // getTimeInMillis is epoch time in milliseconds, turned into text.
                            String startTime = cal.getTimeInMillis()+"";
                            // keep seconds only, drop the millisecond digits
                            if(startTime.length() >10){
                                // A 13-digit millisecond value keeps its first 10 digits, so
                                // 1234567890123 becomes 1234567890, the same as dividing by 1000.
                                // Values of 10 digits or fewer are sent unchanged.
                                startTime = startTime.substring(0, 10);
                            }
                            params.put("start_time",startTime);

                            Date endTimeDate = formatter.parse(endTimeEdit.getText().toString());
                            // The same Calendar is reused; setTime replaces the start time
                            // completely.
                            cal.setTime(endTimeDate);
                            String endTime = cal.getTimeInMillis()+"";
                            if(endTime.length() >10){
                                endTime = endTime.substring(0, 10);
                            }
                            params.put("end_time", endTime);

                        } catch (ParseException e) {
                            // A time not in that shape is not sent: the save fails here.
                            e.printStackTrace();
                            Toast.makeText(EditDetailsActivity.this, R.string.edit_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        break;
                    default:
                        break;
                }

                // A parse failure returns before this point, so a time save is sent only when both
                // fields parsed.
                submitEdit(url, params);
            }
        }
    };

    @Override
    public String format(int value) {
        // Values below 10 get one leading zero, so 0 shows as 00 and 9 as 09, while 10 and above
        // stay unchanged.
        String content = String.valueOf(value);
        if(value<10){
            content = "0" +content;
        }
        return content;
    }

    public void loadHtml(String html){
        // The style block is appended after the given HTML rather than placed before it. Its CSS
        // keeps images within the view width and wraps long words.
        html += "<style>div,p,body,table,tr,td{word-break:normal;word-wrap:break-word;}</style>" +
                "<div><style type=\"text/css\">img {max-width:100%;height:auto;}" +
                "embed{max-width:280px;height:auto;}body{background:#f5f7f7;text-align: justify;line-height: 1.4;" +
                "font-family:'\\5FAE\\8F6F\\96C5\\9ED1',Arial;padding: 0px 10px 0px 10px;}" +
                "</style><font size =%d>";

        WebSettings ws = webView.getSettings();
        // Single-column layout fits the content to the view width.
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setDefaultTextEncodingName("utf-8");
        // The combined text is loaded as UTF-8 HTML, replacing whatever the web view showed
        // before.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
