/*
 * Robolectric test that launches the app signed in. It checks the initial labels, the customer
 * text, and that the city and account buttons open their dialogs.
 */
package evnelia.com.evnelia.activity;

import static evnelia.com.evnelia.Screens.dialog;
import static evnelia.com.evnelia.Screens.launch;
import static evnelia.com.evnelia.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;

import com.ordertiger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evnelia.com.evnelia.dialog.SelectCityDialog;
import evnelia.com.evnelia.dialog.UserInfoDialog;
import stub.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startsFromLauncherShowingTheCustomerAndItsButtonsOpenTheDialogs() {
        // The JSON that server.customer(7) returns is stored as the signed-in customer, and the
        // customer label must show its name, email and phone.
        MainActivity activity = launch(server.customer(7));
        View root = activity.findViewById(android.R.id.content);
        assertEquals("City: not chosen", text(root, R.id.tv_city));
        assertEquals("Ada Byron\nada@example.com\n0123456789", text(root, R.id.tv_customer));
        // No city is chosen yet, so the area button must be disabled.
        assertFalse(activity.findViewById(R.id.btn_choose_area).isEnabled());

        activity.findViewById(R.id.btn_choose_city).performClick();
        DialogFragment city = dialog(activity, "select_city");
        assertTrue(city instanceof SelectCityDialog && city.getDialog().isShowing());
        // Closed before the next button is tapped, so only the account dialog is open when it is
        // checked.
        city.dismiss();

        activity.findViewById(R.id.btn_my_account).performClick();
        DialogFragment account = dialog(activity, "user_info");
        assertTrue(account instanceof UserInfoDialog && account.getDialog().isShowing());
    }
}
