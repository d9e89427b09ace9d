/*
 * Robolectric tests of the profile dialog. A successful save updates the server, the stored
 * customer and the screen, and validation stops at the first failing field. Refused, unreachable
 * and offline saves leave everything as it was, and a save survives rotation and leaving the
 * screen.
 */
package evnelia.com.evnelia.dialog;

import static evnelia.com.evnelia.Screens.dialog;
import static evnelia.com.evnelia.Screens.launch;
import static evnelia.com.evnelia.Screens.offline;
import static evnelia.com.evnelia.Screens.start;
import static evnelia.com.evnelia.Screens.text;
import static evnelia.com.evnelia.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.ordertiger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import evnelia.com.evnelia.activity.MainActivity;
import stub.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UserInfoDialogTest {
    /**
     * FIELDS and LAYOUTS run in parallel: index i is an input and the TextInputLayout that shows
     * its error.
     */
    private static final int[] FIELDS = {R.id.edt_first_name, R.id.edt_last_name, R.id.edt_email, R.id.edt_phone};
    private static final int[] LAYOUTS = {R.id.text_input_first_name, R.id.text_input_last_name,
            R.id.text_input_email, R.id.text_input_phone};

    private ApiServer server;
    private MainActivity activity;
    /**
     * The server's JSON for customer 7 at the start of each test, used as the baseline for
     * checking that nothing changed.
     */
    private String stored;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
        stored = server.customer(7);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private DialogFragment open(String customer) {
        // Each call launches a new activity with this customer stored, then opens the account
        // dialog.
        activity = launch(customer);
        activity.findViewById(R.id.btn_my_account).performClick();
        return dialog(activity, "user_info");
    }

    private void save(DialogFragment dialog, String... values) {
        // Fills only the first values.length fields, in FIELDS order, so save(dialog, "Augusta")
        // changes just the first name.
        for (int i = 0; i < values.length; i++) {
            ((EditText) dialog.getView().findViewById(FIELDS[i])).setText(values[i]);
        }
        dialog.getView().findViewById(R.id.btn_save).performClick();
    }

    private String storedCustomer() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("customer", null);
    }

    @Test
    public void savesTheEditedProfileAndTheScreenShowsIt() {
        DialogFragment dialog = open(stored);
        View view = dialog.getView();
        assertEquals("Ada", text(view, R.id.edt_first_name));
        assertEquals("ada@example.com", text(view, R.id.edt_email));
        assertEquals(View.GONE, view.findViewById(R.id.fab).getVisibility());

        save(dialog, "Augusta", "King", "augusta@example.com", "0999");
        ProgressDialog progress = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
        // A progress dialog shows while the update is in flight.
        assertTrue(progress.isShowing());
        waitFor(() -> dialog(activity, "user_info") == null);
        assertEquals("Your details were saved", ShadowToast.getTextOfLatestToast());
        // After success, the stored preference must equal what the server now holds for customer
        // 7.
        assertEquals(server.customer(7), storedCustomer());
        assertTrue(storedCustomer().contains("\"firstName\":\"Augusta\""));
        assertEquals("Augusta King\naugusta@example.com\n0999",
                text(activity.getWindow().getDecorView(), R.id.tv_customer));
    }

    @Test
    public void saveShowsTheFirstFailingCheckOnItsOwnFieldAndSendsNothing() {
        DialogFragment dialog = open(stored);
        String[][] cases = {
                {"", "", "", ""},
                {"Ada", "", "", ""},
                {"Ada", "Byron", "", ""},
                {"Ada", "Byron", "ada@", ""},
                {"Ada", "Byron", "ada@example.com", ""}};
        String[] messages = {"First name is required", "Last name is required", "Email is required",
                "Email is not valid", "Phone is required"};
        // Index of the field each case expects the error on; e.g. case 4, "ada@", fails the email
        // format check on field 2.
        int[] field = {0, 1, 2, 2, 3};
        for (int c = 0; c < cases.length; c++) {
            save(dialog, cases[c]);
            for (int i = 0; i < LAYOUTS.length; i++) {
                CharSequence error = ((TextInputLayout) dialog.getView().findViewById(LAYOUTS[i])).getError();
                // Only the first failing field shows an error and every other layout must have
                // none, so errors from the previous case are cleared.
                assertEquals(i == field[c] ? messages[c] : null, error == null ? null : error.toString());
            }
        }
        // No progress dialog ever appeared, so nothing was sent, and the server's customer is
        // unchanged.
        assertFalse(ShadowProgressDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(stored, server.customer(7));
    }

    @Test
    public void aRefusedOrUnreachableUpdateKeepsTheDialogAndTheStoredCustomer() {
        // With id 99 in place of 7, the save is expected to fail: the toast appears, the dialog
        // stays open and the stored customer is untouched.
        String unknown = stored.replace("\"id\":7", "\"id\":99");
        DialogFragment dialog = open(unknown);
        save(dialog, "Augusta");
        waitFor(() -> "Your details could not be saved".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(unknown, storedCustomer());

        server.stop();
        // Cleared so that the wait below needs a new toast from the unreachable server.
        ShadowToast.reset();
        dialog = open(stored);
        save(dialog, "Augusta");
        waitFor(() -> "Your details could not be saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(stored, storedCustomer());
        dialog.getView().findViewById(R.id.img_back).performClick();
        assertNull(dialog(activity, "user_info"));
    }

    @Test
    public void offlineSaveToastsAndSendsNothing() {
        offline();
        DialogFragment dialog = open(stored);
        save(dialog, "Augusta");
        // The toast is checked at once, with no wait, and no progress dialog is shown.
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProgressDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(stored, server.customer(7));
    }

    @Test
    public void theDialogSurvivesRotationAndASaveThatEndsAfterTheScreenIsLeft() throws Exception {
        ActivityController<MainActivity> controller = start(stored);
        controller.get().findViewById(R.id.btn_my_account).performClick();
        activity = controller.recreate().get();
        DialogFragment dialog = dialog(activity, "user_info");
        assertEquals("Ada", text(dialog.getView(), R.id.edt_first_name));

        save(dialog, "Augusta");
        // Polls the server without idling the main looper, so the save's result stays queued until
        // after the re-creation below.
        while (!server.customer(7).contains("Augusta")) {
            Thread.sleep(10);
        }
        activity = controller.recreate().get();
        // The result arrives in the re-created activity, so both the preference and the restored
        // dialog show Augusta.
        waitFor(() -> storedCustomer().contains("Augusta"));
        DialogFragment restored = dialog(activity, "user_info");
        assertEquals("Augusta", text(restored.getView(), R.id.edt_first_name));

        save(restored, "Grace");
        // This save finishes while the activity is stopped. After resuming, the dialog is gone and
        // the label shows Grace with the untouched last name, email and phone.
        controller.pause().stop();
        waitFor(() -> storedCustomer().contains("Grace"));
        controller.start().resume();
        assertNull(dialog(activity, "user_info"));
        assertEquals("Grace Byron\nada@example.com\n0123456789",
                text(activity.getWindow().getDecorView(), R.id.tv_customer));
    }
}
