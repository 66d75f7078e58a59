/*
 * Robolectric tests of screens reached from the main tabs: the ticket list with its expired stamp
 * and enlarged QR code, the problems list that opens one answer at a time, and check-in from the
 * code scanner. open clicks a tab and a button, checks which screen the click started, and builds
 * that screen. tapCodeArea draws the scanner and touches the spot below its framing rectangle. The
 * check-in test depends on the phone-sized qualifier so that this spot lies inside the view.
 */
package com.milazo.eactivity.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravilix.library.zxing.android.CaptureActivity;
import com.bravilix.library.zxing.view.ViewfinderView;
import com.google.gson.JsonObject;
import com.milazo.eactivity.AppTestBase;
import com.milazo.eactivity.R;
import com.milazo.eactivity.ui.LaunchTest;
import com.milazo.eactivity.ui.LoginActivity;
import com.milazo.eactivity.ui.LoginTest;
import com.milazo.eactivity.ui.MyTicketsActivity;
import com.milazo.eactivity.ui.NEW_MainActivity;
import com.milazo.eactivity.ui.ProblemsActivity;
import com.umeng.fb.example.proguard.CameraManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TicketsTest extends AppTestBase {

    /** Opens a screen from the main tabs: tab, then button; returns the screen it starts. */
    private static <T extends Activity> T open(Class<T> screen, int tab, int button) {
        NEW_MainActivity main = LaunchTest.startMain();
        ((ViewGroup) main.findViewById(R.id.tabmain_indicator)).getChildAt(tab).performClick();
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails early if the button started some other screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theTicketsListShowsTheUsersTicketsAndTheQrTapEnlargesOne() {
        LoginTest.login("alice", "alice-pass");
        MyTicketsActivity activity = open(MyTicketsActivity.class, 3, R.id.myTicketsBtn);
        ListView list = (ListView) activity.findViewById(R.id.ticketsList);
        // Alice has three tickets.
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Alice's sign-ups, soonest event first: the past concert's ticket shows the expired stamp.
        shadowOf(list).populateItems();
        View past = list.getChildAt(0);
        assertEquals("Winter Concert", text(past, R.id.myTicketsItemTitle));
        assertEquals(View.VISIBLE, past.findViewById(R.id.myTicketsDeprecatedImg).getVisibility());
        View next = list.getChildAt(1);
        assertEquals("Spring Tech Meetup", text(next, R.id.myTicketsItemTitle));
        // The activation key sits on its own line at the end of the text.
        assertTrue(text(next, R.id.myTicketsItemActivationKey).endsWith("\nA1B2C3D4"));
        assertEquals(View.GONE, next.findViewById(R.id.myTicketsDeprecatedImg).getVisibility());

        ImageView qr = (ImageView) next.findViewById(R.id.myTicketsItemImg);
        // The QR image loads asynchronously; it must be set before it is tapped.
        waitFor(() -> qr.getDrawable() != null);
        qr.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
        // The dialog shows the very same drawable object as the list row.
        assertSame(qr.getDrawable(), ((ImageView) content.getChildAt(0)).getDrawable());
    }

    @Test
    public void theProblemsListExpandsOneAnswerAtATime() {
        LoginTest.login("bob", "bob-pass");
        ProblemsActivity activity = open(ProblemsActivity.class, 3, R.id.problemsBtn);
        ListView list = (ListView) activity.findViewById(R.id.problemsList);
        // Four problems; index 1 is "Where is my ticket?".
        waitFor(() -> list.getAdapter().getCount() == 4);
        shadowOf(list).populateItems();
        assertEquals("Where is my ticket?", text(list.getChildAt(1), R.id.itemProblemsQ));
        // Taps row 1 and then row 3. After each tap only the tapped row shows its answer, so
        // opening row 3 closes row 1.
        for (int tap : new int[]{1, 3}) {
            shadowOf(list).performItemClick(tap);
            shadowOf(list).populateItems();
            for (int i = 0; i < 4; i++) {
                assertEquals(i == tap ? View.VISIBLE : View.GONE,
                        list.getChildAt(i).findViewById(R.id.itemProblemsA).getVisibility());
            }
        }
        assertEquals("Contact the organiser of the event.", text(list.getChildAt(3), R.id.itemProblemsA));
    }

    /** Draws the scanner once and taps its check-in code area. */
    private static void tapCodeArea(CaptureActivity activity) {
        ViewfinderView view = (ViewfinderView) activity.findViewById(R.id.viewfinderView);
        // Draws once into an offscreen bitmap so the view runs its drawing code before it is
        // touched.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        Rect frame = new CameraManager(activity).getFramingRect();
        // The code area is taken as the frame's center column, 185 pixels below its bottom. The
        // assertion checks that this point lies inside the view at this screen size.
        assertTrue(frame.bottom + 185 < view.getHeight());
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                frame.centerX(), frame.bottom + 185, 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone: the code area lies inside the scanner view
    public void loggedOutTheCodeAreaOpensTheLoginAndAnOrganisersCheckInSucceedsOnceThenIsRefused() {
        // No one is logged in at this point.
        CaptureActivity activity = open(CaptureActivity.class, 1, R.id.scannerBtn);
        tapCodeArea(activity);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Logs in while the scanner screen stays open, then taps the code area again.
        LoginTest.login("organizer", "organizer-pass");
        tapCodeArea(activity);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View ok = dialog.getActionButton(DialogAction.POSITIVE);
        // OK stays disabled until an activation key is typed.
        assertFalse(ok.isEnabled());
        ((EditText) dialog.findViewById(R.id.activation)).setText("A1B2C3D4");
        assertTrue(ok.isEnabled());
        ok.performClick();
        // "A1B2C3D4" is Alice's key for the Spring Tech Meetup, so the toast names both.
        waitFor(() -> "Checked in: Alice, Spring Tech Meetup".equals(ShadowToast.getTextOfLatestToast()));
        // The server marks signup 0 of event 0 as signed in.
        JsonObject signup = server().data().getAsJsonArray("events").get(0).getAsJsonObject()
                .getAsJsonArray("signups").get(0).getAsJsonObject();
        assertTrue(signup.get("signin").getAsBoolean());

        tapCodeArea(activity);
        // Submitting again for the same ticket is refused, and the already-checked-in toast shows.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "This ticket has already been checked in".equals(ShadowToast.getTextOfLatestToast()));
    }
}
