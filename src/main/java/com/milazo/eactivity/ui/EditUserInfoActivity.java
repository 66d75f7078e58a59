/*
 * Edits one profile field chosen by the "position" extra (0 to 7), showing the stored value from
 * the login preferences in an EditText and saving it with a POST to a per-field URL. initViews
 * maps the position to a server field key and a preference key. For birthday (4) and profession
 * (6) it hides the keyboard, and the text is instead driven by NumberPickers through
 * valueChangeListener. The confirm click builds the parameter map, converting the birthday text to
 * Unix seconds, and hands it to saveInfo; on success that writes the same value back to
 * preferences and closes the screen. Profession choices arrive asynchronously from
 * loadProfessions.
 */
package com.milazo.eactivity.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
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
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.example.proguard.SessionHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserInfoActivity extends BaseActivity implements NumberPicker.Formatter{

    private static String TAG = EditUserInfoActivity.class.getSimpleName();
    /**
     * GET endpoint whose JSON "data.profession_list" object supplies the profession picker
     * entries.
     */
    private static String formDataUrl = baseUrl + "/app/user_api/formdata";
    /**
     * Prefix completed by the field key, so position 0 posts to baseUrl +
     * "/app/user_api/save_nick_name".
     */
    private static String saveUrl = baseUrl + "/app/user_api/save_";
    //title info
    private ImageButton backButton;
    /**
     * A TextView used as the confirm button; it shares clickListener with backButton.
     */
    private TextView confirmButton;
    private TextView titleView;
    //info input
    private EditText editText;
    //Birthday pickers
    private LinearLayout birthdayPickerLayout;
    /**
     * The month picker holds 1 to 12, one more than Calendar.MONTH, and the day picker's maximum
     * follows the chosen month through updateDayRange.
     */
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;
    //Profession picker
    private NumberPicker professionPicker;
    /**
     * Profession names in the order they were read from the response; a picker value is an index
     * into this list.
     */
    private ArrayList<String> professions = new ArrayList<String>();

    private SharedPreferences sharedPreferences;
    private RequestQueue requestQueue;

    /**
     * Row index from the intent, -1 if absent; it selects the field in initViews and the
     * preference key in saveInfo.
     */
    private int position;
    /**
     * Server field name, used both as the suffix of the save URL and as the key of the posted
     * value.
     */
    private String fieldKey;
    /**
     * Text first shown in the EditText; for the birthday it first holds the stored seconds string,
     * then the formatted date.
     */
    private String value;

    /**
     * Stored birthday in milliseconds, derived from the seconds kept in preferences.
     */
    private long birthdayMillis;

    /**
     * Back closes the screen without saving; confirm sends the current EditText text under
     * fieldKey.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(backButton)) {
                EditUserInfoActivity.this.finish();
            } else if (v.equals(confirmButton)) {
                HashMap<String, String> params = new HashMap<String, String>();
                // The birthday is posted as epoch seconds, not as the displayed yyyy-MM-dd text.
                if (position == 4) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        // Parsed at midnight in the device's default time zone, so the same text
                        // yields different seconds in different zones.
                        Date date = sdf.parse(editText.getText().toString());
                        Calendar c = Calendar.getInstance();
                        c.setTime(date);

                        // The milliseconds divided by 1000 give whole seconds, e.g. 631152000000
                        // becomes "631152000", and 0 (1970-01-01 in UTC) becomes "0".
                        String timeSeconds = c.getTimeInMillis() / 1000 + "";
                        // Left-pads to 10 digits: "631152000" becomes "0631152000". A date before
                        // 1970 is negative and stays as it is.
                        if (timeSeconds.length() < 10 && !timeSeconds.startsWith("-")) {
                            for (int i = 10 - timeSeconds.length(); i > 0; i--) {
                                timeSeconds = "0" + timeSeconds;
                            }
                        }
                        params.put(fieldKey, timeSeconds);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Other fields post the text exactly as it stands, empty text included.
                    params.put(fieldKey, editText.getText().toString());
                }
                // For example saveUrl + "phone" for position 2; the token is added to this map
                // later, in getParams.
                saveInfo(saveUrl + fieldKey, params);
            }
        }
    };

    /**
     * Rebuilds the EditText text whenever a picker moves, so the confirm click reads the picker
     * choice in the yyyy-MM-dd form the birthday parser expects.
     */
    private NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            switch (picker.getId()) {
                case R.id.birthdayYearPicker:
                    // The day range is updated before the text is built. Lowering the maximum
                    // pulls a too-large day down, e.g. 31 to 28 on moving to a non-leap February,
                    // so getValue reads the corrected day. Month picker values are 1-based and
                    // Calendar months 0-based, hence the minus one.
                    updateDayRange(yearPicker.getValue(), monthPicker.getValue() - 1);
                    editText.setText(yearPicker.getValue() + "-" + String.format("%02d", monthPicker.getValue())
                            + "-" + String.format("%02d", dayPicker.getValue()));
                    break;
                case R.id.birthdayMonthPicker:
                    updateDayRange(yearPicker.getValue(), monthPicker.getValue() - 1);
                    editText.setText(yearPicker.getValue() + "-" + String.format("%02d", monthPicker.getValue())
                            + "-" + String.format("%02d", dayPicker.getValue()));
                    break;
                case R.id.birthdayDayPicker:
                    editText.setText(yearPicker.getValue() + "-" + String.format("%02d", monthPicker.getValue())
                            + "-" + String.format("%02d", dayPicker.getValue()));
                    break;
                case R.id.professionPicker:
                    // The picker value indexes professions, whose order matches the displayed
                    // values set in loadProfessions.
                    editText.setText(professions.get(professionPicker.getValue()));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);
        // The screen must be started with an extras bundle; a missing position gives -1, which
        // matches no switch case and leaves the title unchanged.
        position = getIntent().getExtras().getInt("position", -1);
        initViews();
    }

    public void initViews() {
        // A queue private to this screen; onDestroy stops it.
        requestQueue = Volley.newRequestQueue(EditUserInfoActivity.this);
        sharedPreferences = getSharedPreferences(LOGIN_PREFS_NAME, Context.MODE_PRIVATE);

        backButton = (ImageButton) findViewById(R.id.editUserInfoBackBtn);
        confirmButton = (TextView) findViewById(R.id.editUserInfoTitleConfirm);
        titleView = (TextView) findViewById(R.id.editUserInfoTitle);
        editText = (EditText) findViewById(R.id.editUserInfoEditText);
        birthdayPickerLayout = (LinearLayout) findViewById(R.id.birthdayPickerLay);
        yearPicker = (NumberPicker) findViewById(R.id.birthdayYearPicker);
        monthPicker = (NumberPicker) findViewById(R.id.birthdayMonthPicker);
        dayPicker = (NumberPicker) findViewById(R.id.birthdayDayPicker);
        professionPicker = (NumberPicker) findViewById(R.id.professionPicker);

        backButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);

        yearPicker.setOnValueChangedListener(valueChangeListener);
        monthPicker.setOnValueChangedListener(valueChangeListener);
        dayPicker.setOnValueChangedListener(valueChangeListener);

        professionPicker.setOnValueChangedListener(valueChangeListener);

        if (position != -1) {
            // Titles come from the userInfo string array, indexed by the same position.
            titleView.setText(getResources().getStringArray(R.array.userInfo)[position]);
        }
        // Each case pairs a server field key with a preference key. They differ for 0 and 1
        // (nick_name vs nickname, real_name vs realname), and saveInfo mirrors this when storing.
        switch (position) {
            case 0://nickname
                fieldKey = "nick_name";
                value = sharedPreferences.getString("nickname", "");
                break;
            case 1://realName
                fieldKey = "real_name";
                value = sharedPreferences.getString("realname", "");
                break;
            case 2://phone
                fieldKey = "phone";
                value = sharedPreferences.getString("phone", "");
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case 3://phoneEmail
                fieldKey = "phone_email";
                value = sharedPreferences.getString("phone_email", "");
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case 4://birthday
                fieldKey = "birthday";
                value = sharedPreferences.getString("birthday", "");

                // Preferences keep seconds, so appending three zeros gives milliseconds, e.g.
                // "631152000" becomes 631152000000.
                birthdayMillis = Long.parseLong(value + "000");
                value = DateFormat.format("yyyy-MM-dd", birthdayMillis).toString();

                // TYPE_NULL keeps the soft keyboard away, so the date changes only through the
                // pickers.
                editText.setInputType(InputType.TYPE_NULL);

                birthdayPickerLayout.setVisibility(View.VISIBLE);
                // The pickers start at today's date, not at the stored birthday; the EditText
                // keeps showing the stored date until a picker moves.
                Calendar calendar = Calendar.getInstance();

                yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                // Years run from 1902 up to the current year, so no future year can be picked.
                yearPicker.setMinValue(1902);
                yearPicker.setMaxValue(calendar.get(Calendar.YEAR));
                yearPicker.setValue(calendar.get(Calendar.YEAR));

                monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                // Month and day both use format() to show two digits, e.g. 7 as "07".
                monthPicker.setFormatter(this);
                monthPicker.setMinValue(1);
                monthPicker.setMaxValue(12);
                monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);

                dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                dayPicker.setFormatter(this);
                dayPicker.setMinValue(1);
                // Calendar.MONTH is 0-based, matching updateDayRange's parameter. The maximum is
                // set before setValue, so today's day is within range.
                updateDayRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
                dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
                break;
            case 5://company
                fieldKey = "company";
                value = sharedPreferences.getString("company", "");
                break;
            case 6://profession
                fieldKey = "profession";
                value = sharedPreferences.getString("profession", "");
                // As with the birthday there is no keyboard; the text changes only through the
                // profession picker once loadProfessions fills it.
                editText.setInputType(InputType.TYPE_NULL);

                // The request is asynchronous: the picker is shown at once but gets its entries
                // and selection only when the response arrives.
                loadProfessions();
                professionPicker.setVisibility(View.VISIBLE);
                break;
            case 7://address
                fieldKey = "address";
                value = sharedPreferences.getString("address", "");
                break;
        }

        editText.setText(value);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports each resume and pause of this screen to MobclickAgent.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue created in initViews so it does not keep dispatching after the screen is
        // destroyed.
        requestQueue.stop();
    }

    /**
     * Formatter for the month and day pickers: one-digit values get a leading zero, e.g. 9 gives
     * "09" while 12 stays "12".
     */
    @Override
    public String format(int i) {
        String tmpStr = String.valueOf(i);
        if (i < 10) {
            tmpStr = "0" + tmpStr;
        }
        return tmpStr;
    }

    /**
     * Sets the day picker's maximum to the length of the given month, with selectedMonth 0-based;
     * (2000, 1) is February 2000 and gives 29, and (2001, 1) gives 28.
     */
    public void updateDayRange(int selectedYear, int selectedMonth) {
        Calendar selectedMonthCalendar = Calendar.getInstance();
        selectedMonthCalendar.set(Calendar.YEAR, selectedYear);
        selectedMonthCalendar.set(Calendar.MONTH, selectedMonth); //Java月份才0开始算
        // Without this, the day carried over from getInstance(), e.g. 31, could roll a short month
        // into the next under lenient fields and report the wrong month's length.
        selectedMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
        dayPicker.setMaxValue(selectedMonthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * Fetches the profession list with the saved token and cookie and fills professionPicker. A
     * network failure, a missing key or malformed JSON leaves the picker unfilled.
     */
    public void loadProfessions() {
        SharedPreferences sharedPreferences = getSharedPreferences(BaseActivity.LOGIN_PREFS_NAME, Context.MODE_PRIVATE);

        HashMap<String, Object> params = new HashMap<String, Object>();
        // The token goes into the query string through buildUrl; the cookie goes in the header set
        // below.
        params.put("token", sharedPreferences.getString("token", ""));

        String url = SessionHelper.buildUrl(formDataUrl, params);

        StringRequest request = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "getProfessionData : " + response);
                        JSONObject responseObject;
                        try {
                            responseObject = new JSONObject(response);
                            if (responseObject.has("data")) {
                                JSONObject dataObject = responseObject.getJSONObject("data");
                                if (dataObject.has("profession_list")) {
                                    JSONObject professionsObject = dataObject.getJSONObject("profession_list");
                                    // Only the values of the profession_list object are kept; its
                                    // keys are not used.
                                    Iterator<String> it = professionsObject.keys();
                                    while (it.hasNext()) {
                                        professions.add(professionsObject.getString(it.next()));
                                    }

                                    professionPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                                    professionPicker.setDisplayedValues(professions.toArray(new String[professions.size()]));
                                    // The range 0 to size-1 matches the displayed array, so a
                                    // picker value indexes professions directly.
                                    professionPicker.setMinValue(0);
                                    professionPicker.setMaxValue(professions.size() - 1);
                                    // Preselects the entry equal to the shown stored text, or the
                                    // first entry when that text is empty.
                                    if (! TextUtils.isEmpty(editText.getText().toString())) {
                                        professionPicker.setValue(professions.indexOf(editText.getText().toString()));
                                    } else {
                                        professionPicker.setValue(0);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences sharedPreferences = getSharedPreferences(BaseActivity.LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
                Map<String, String> headers = new HashMap<String, String>();
                // Sends the stored cookie under COOKIE_HEADER, or an empty string if none was
                // saved.
                headers.put(COOKIE_HEADER, sharedPreferences.getString("cookie", ""));
                return headers;
            }
        };

        requestQueue.add(request);
    }

    /**
     * POSTs params plus the token. On status "1" it writes the same value to preferences under
     * this position's key and closes the screen. Other outcomes show a toast or pass error code
     * "40040" to showOverdueDialog.
     */
    public void saveInfo(String url, final Map<String, String> params) {
        // The loading indicator is hidden again on every response branch, in the JSON failure path
        // and in the error listener.
        showLoading();
        StringRequest request = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "postEditInfo :" + response);
                        JSONObject responseObject;
                        try {
                            responseObject = new JSONObject(response);
                            // A body without "status" is an error reply: code "40040" opens the
                            // overdue dialog, any other error code shows nothing, and a missing
                            // error object shows the failure toast.
                            if (! responseObject.has("status")) {
                                if (responseObject.has("error")) {
                                    if (responseObject.getJSONObject("error").getString("code").equals("40040")) {
                                        SessionHelper.showOverdueDialog(EditUserInfoActivity.this);
                                    }
                                } else {
                                    Toast.makeText(EditUserInfoActivity.this, R.string.edit_failed, Toast.LENGTH_SHORT).show();
                                }
                            } else if (! responseObject.isNull("status")) {
                                if (responseObject.getString("status").equals("1")) {
                                    Toast.makeText(EditUserInfoActivity.this, R.string.edit_successful, Toast.LENGTH_SHORT).show();
                                    //保存到本地
                                    SharedPreferences sharedPreferences = getSharedPreferences(BaseActivity.LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    // Maps position back to the preference key used in initViews,
                                    // taking the value under its field key; the birthday is stored
                                    // as the seconds string, which initViews reads back.
                                    switch (position) {
                                        case 0://nickname
                                            editor.putString("nickname", params.get("nick_name"));
                                            break;
                                        case 1://realName
                                            editor.putString("realname", params.get("real_name"));
                                            break;
                                        case 2://phone
                                            editor.putString("phone", params.get("phone"));
                                            break;
                                        case 3://phoneEmail
                                            editor.putString("phone_email", params.get("phone_email"));
                                            break;
                                        case 4://birthday
                                            editor.putString("birthday", params.get("birthday"));
                                            break;
                                        case 5://company
                                            editor.putString("company", params.get("company"));
                                            break;
                                        case 6://profession
                                            editor.putString("profession", params.get("profession"));
                                            break;
                                        case 7://address
                                            editor.putString("address", params.get("address"));
                                            break;
                                    }
                                    // commit() writes synchronously, so the new value is stored
                                    // before finish() closes the screen.
                                    editor.commit();

                                    EditUserInfoActivity.this.finish();
                                } else {
                                    Toast.makeText(EditUserInfoActivity.this, R.string.edit_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                            hideLoading();
                        } catch (JSONException e) {
                            // An answer that is not the expected JSON counts as a failed save.
                            e.printStackTrace();
                            hideLoading();
                            Toast.makeText(EditUserInfoActivity.this, R.string.edit_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure only hides the loading indicator; no message is shown
                        // and the screen stays open.
                        hideLoading();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                SharedPreferences sharedPreferences = EditUserInfoActivity.this.getSharedPreferences(BaseActivity.LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
                params.put("token", sharedPreferences.getString("token", ""));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                SharedPreferences sharedPreferences = getSharedPreferences(BaseActivity.LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(COOKIE_HEADER, sharedPreferences.getString("cookie", ""));
                return headers;
            }
        };

        requestQueue.add(request);
    }
}
