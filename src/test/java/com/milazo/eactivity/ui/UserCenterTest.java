/*
 * Tests the "Me" tab (NEW_FragmentUserCenter) and EditUserInfoActivity, which edits one profile
 * row chosen by its list position. editRow logs alice in, starts the main tabs, clicks the row and
 * builds the edit screen from the intent it started. Each saved edit is then checked in the
 * server's users data via alice(), and in the login preferences. Pickers are moved through
 * NumberPicker's internal setter so their change listeners run as they would on a real scroll.
 * Birthdays reach the server as epoch seconds, so the birthday test sets the default time zone to
 * UTC and restores it afterwards.
 */
package com.milazo.eactivity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.milazo.eactivity.AppTestBase;
import com.milazo.eactivity.R;
import com.milazo.eactivity.fragment.NEW_FragmentUserCenter;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class UserCenterTest extends AppTestBase {

    /** The view of the main screen's "Me" tab. */
    static View userCenter(NEW_MainActivity main) {
        // Finds the tab by fragment type; fails the test if no NEW_FragmentUserCenter is attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NEW_FragmentUserCenter) {
                return f.getView();
            }
        }
        throw new AssertionError("no user centre tab");
    }

    /** Logs alice in, opens her profile row and returns EditUserInfoActivity as the row starts it. */
    static EditUserInfoActivity editRow(int position) {
        LoginTest.login("alice", "alice-pass");
        NEW_MainActivity main = LaunchTest.startMain();
        ((ListView) userCenter(main).findViewById(R.id.userInfoList)).performItemClick(null, position, position);
        Intent edit = shadowOf(main).getNextStartedActivity();
        // The row position travels in the "position" extra; the default of -1 makes a missing
        // extra fail here.
        assertEquals(position, edit.getIntExtra("position", -1));
        return Robolectric.buildActivity(EditUserInfoActivity.class, edit).setup().get();
    }

    static JsonObject alice() {
        // Alice is entry 1 of the server's users array, so reordering that data breaks every check
        // that uses this.
        return server().data().getAsJsonArray("users").get(1).getAsJsonObject();
    }

    /** Moves a picker as a user's scroll does: its value-change listener hears it. */
    static void pick(EditUserInfoActivity activity, int pickerId, int value) {
        // setValueInternal with true notifies the value-change listener, which the public setValue
        // does not do.
        ReflectionHelpers.callInstanceMethod(activity.findViewById(pickerId), "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    static void confirm(EditUserInfoActivity activity) {
        // The screen finishes only after the server accepts the edit, so returning means the
        // change is stored.
        activity.findViewById(R.id.editUserInfoTitleConfirm).performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void theLoginEntryFillsTheUserCentreAndLogoutEmptiesIt() {
        NEW_MainActivity main = LaunchTest.startMain();
        View tab = userCenter(main);
        // Logged out, the user block is hidden.
        assertEquals(View.GONE, tab.findViewById(R.id.userLay).getVisibility());
        tab.findViewById(R.id.loginBtn).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        LoginActivity login = LoginTest.login(request, "alice", "alice-pass");
        // Delivers the login result to the main screen as the system would; that is what fills the
        // tab.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(login).getResultIntent());

        assertEquals(View.VISIBLE, tab.findViewById(R.id.userLay).getVisibility());
        assertEquals("Alice", ((TextView) tab.findViewById(R.id.nicknameText)).getText().toString());
        ListView rows = (ListView) tab.findViewById(R.id.userInfoList);
        // Row 5 shows the company.
        View company = rows.getAdapter().getView(5, null, rows);
        assertEquals("Pixel Studio", ((TextView) company.findViewById(R.id.userInfoItemContent)).getText().toString());

        tab.findViewById(R.id.myJoinedBtn).performClick();
        Intent joined = shadowOf(main).getNextStartedActivity();
        assertEquals(MyEventsActivity.class.getName(), joined.getComponent().getClassName());
        // The joined-events button opens MyEventsActivity with the tag "2".
        assertEquals("2", joined.getStringExtra("tag"));

        // Logging out brings the login button back, empties the stored token and sets the static
        // token to null.
        tab.findViewById(R.id.logoutBtn).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.loginBtn).getVisibility());
        assertEquals("", main.getSharedPreferences(BaseActivity.LOGIN_PREFS_NAME, 0).getString("token", ""));
        assertNull(BaseActivity.token);
    }

    @Test
    public void aUserWithNoBirthdayHasAnEmptyBirthdayRow() {
        // An empty birthday on the server gives an empty row rather than a formatted date.
        alice().addProperty("birthday", "");
        LoginTest.login("alice", "alice-pass");
        ListView rows = (ListView) userCenter(LaunchTest.startMain()).findViewById(R.id.userInfoList);
        View birthday = rows.getAdapter().getView(4, null, rows);
        assertEquals("", ((TextView) birthday.findViewById(R.id.userInfoItemContent)).getText().toString());
    }

    @Test
    public void aProfileEditReachesTheServerAndThePrefs() {
        EditUserInfoActivity activity = editRow(0);
        EditText text = (EditText) activity.findViewById(R.id.editUserInfoEditText);
        assertEquals("Alice", text.getText().toString());
        text.setText("Ali");
        confirm(activity);
        assertEquals("Ali", alice().get("nick_name").getAsString());
        SharedPreferences prefs = activity.getSharedPreferences(BaseActivity.LOGIN_PREFS_NAME, 0);
        assertEquals("Ali", prefs.getString("nickname", ""));
    }

    @Test
    public void theEmailRowAsksTheKeyboardForText() {
        EditText text = (EditText) editRow(3).findViewById(R.id.editUserInfoEditText);
        // Only the class bits of the input type are compared, so flags such as an email variation
        // do not affect the check.
        assertEquals(InputType.TYPE_CLASS_TEXT, text.getInputType() & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void theBirthdayPickersOfferOnlyRealDatesAndDatesUpTo1970AreSentAsTheirSeconds() {
        TimeZone zone = TimeZone.getDefault();
        // UTC is set for the whole run, and finally restores the old zone even when an assertion
        // fails, so other tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // where 1970-01-01 is 0 ms
        try {
            birthdays();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static void birthdays() {
        EditUserInfoActivity activity = editRow(4);
        NumberPicker month = (NumberPicker) activity.findViewById(R.id.birthdayMonthPicker);
        NumberPicker day = (NumberPicker) activity.findViewById(R.id.birthdayDayPicker);
        assertEquals(1, month.getMinValue());
        assertEquals(1, day.getMinValue());
        // The year is picked before the month and day because the day limit depends on both;
        // February 2001 is not a leap month, so the maximum day is 28.
        pick(activity, R.id.birthdayYearPicker, 2001);
        pick(activity, R.id.birthdayMonthPicker, 2);
        assertEquals(28, day.getMaxValue());
        pick(activity, R.id.birthdayDayPicker, 28);
        // The edit field shows the picked date as year-month-day.
        assertEquals("2001-02-28", ((EditText) activity.findViewById(R.id.editUserInfoEditText)).getText().toString());
        confirm(activity);
        // The server holds the seconds of that day's midnight; in UTC, 2001-02-28 is 11381 days
        // after the epoch, which gives 983318400.
        assertEquals(midnight(2001, 2, 28), Long.parseLong(alice().get("birthday").getAsString()));

        // A date before 1970 is sent as negative seconds and must still parse as a long.
        assertEquals(midnight(1968, 6, 15), Long.parseLong(saveBirthday(1968, 6, 15)));
        // The epoch day itself is 0 seconds; the test expects it sent padded to ten digits, as
        // "0000000000".
        assertEquals(String.format("%010d", midnight(1970, 1, 1)), saveBirthday(1970, 1, 1));
    }

    /** Picks a birthday on its row as a user would and saves it; returns what the server now holds. */
    private static String saveBirthday(int year, int month, int day) {
        EditUserInfoActivity activity = editRow(4);
        pick(activity, R.id.birthdayYearPicker, year);
        pick(activity, R.id.birthdayMonthPicker, month);
        pick(activity, R.id.birthdayDayPicker, day);
        confirm(activity);
        return alice().get("birthday").getAsString();
    }

    /** The epoch seconds of that day's midnight in the default time zone. */
    private static long midnight(int year, int month, int day) {
        // Uses the system default zone, which is UTC while birthdays runs.
        return LocalDate.of(year, month, day).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    @Test
    public void theProfessionIsPickedFromTheServersList() {
        EditUserInfoActivity activity = editRow(6);
        NumberPicker picker = (NumberPicker) activity.findViewById(R.id.professionPicker);
        // The profession names arrive from the server asynchronously. The picker's current value
        // indexes them, and "Designer" is alice's current profession.
        waitFor(() -> picker.getDisplayedValues() != null);
        assertEquals("Designer", picker.getDisplayedValues()[picker.getValue()]);
        // Value 2 is the list entry "Teacher", which is what the server must then hold.
        pick(activity, R.id.professionPicker, 2);
        confirm(activity);
        assertEquals("Teacher", alice().get("profession").getAsString());
    }
}
