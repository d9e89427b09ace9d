/*
 * Robolectric tests of the city and area dialogs against the test API server. They cover loading,
 * choosing, search, the chosen language, offline use of cached lists, error toasts, the
 * new-address flow and re-creation on rotation. Each test starts signed out and keeps the
 * ActivityController so it can re-create the activity.
 */
package evnelia.com.evnelia.dialog;

import static evnelia.com.evnelia.Screens.dialog;
import static evnelia.com.evnelia.Screens.names;
import static evnelia.com.evnelia.Screens.offline;
import static evnelia.com.evnelia.Screens.pick;
import static evnelia.com.evnelia.Screens.start;
import static evnelia.com.evnelia.Screens.text;
import static evnelia.com.evnelia.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.ordertiger.R;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import evnelia.com.evnelia.activity.MainActivity;
import stub.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SelectCityAreaDialogTest {
    /**
     * City names the server gives for language 1, in the order the dialog lists them.
     */
    private static final List<String> CITIES = Arrays.asList("London", "New Town", "West Sussex");

    private ApiServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startApp() throws Exception {
        server = ApiServer.start();
        controller = start(null);
        activity = controller.get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Taps the button, finds the dialog by its tag, and waits until its list equals loaded, since
     * the list fills after a background fetch.
     */
    private DialogFragment open(int button, String tag, List<String> loaded) {
        activity.findViewById(button).performClick();
        DialogFragment dialog = dialog(activity, tag);
        waitFor(() -> names(dialog).equals(loaded));
        return dialog;
    }

    /**
     * Typing into the search field filters off the main thread, so the helper waits for the
     * expected names.
     */
    private void search(DialogFragment dialog, String query, List<String> expected) {
        ((EditText) dialog.getView().findViewById(R.id.edt_search)).setText(query);
        waitFor(() -> names(dialog).equals(expected));
    }

    @Test
    public void choosesACityThenOneOfItsAreas() {
        DialogFragment cities = open(R.id.btn_choose_city, "select_city", CITIES);
        assertEquals("Select city", text(cities.getView(), R.id.tv_title));
        pick(cities, "London");
        // Picking closes the dialog and updates the screen's label.
        assertNull(dialog(activity, "select_city"));
        assertEquals("City: London", text(activity.getWindow().getDecorView(), R.id.tv_city));

        DialogFragment areas = open(R.id.btn_choose_area, "select_area", Arrays.asList("Camden", "North Side"));
        assertEquals("Select area", text(areas.getView(), R.id.tv_title));
        pick(areas, "North Side");
        assertNull(dialog(activity, "select_area"));
        assertEquals("Area: North Side", text(activity.getWindow().getDecorView(), R.id.tv_area));
    }

    @Test
    public void searchIgnoresCaseAndSpacesInBothDialogs() {
        DialogFragment cities = open(R.id.btn_choose_city, "select_city", CITIES);
        // Case is ignored: "NEW town" matches only New Town. Below, "old m" matches only Old
        // Market, and an empty query brings back the whole list.
        search(cities, "NEW town", Arrays.asList("New Town"));
        pick(cities, "New Town");
        DialogFragment areas = open(R.id.btn_choose_area, "select_area", Arrays.asList("Old Market", "Riverside"));
        search(areas, "old m", Arrays.asList("Old Market"));
        search(areas, "", Arrays.asList("Old Market", "Riverside"));
    }

    @Test
    public void listsAndSearchesTheNamesOfTheChosenLanguage() {
        // With intLanguage 2 the dialog shows and searches name2, so "ville" matches Villeneuve.
        // Language 3 then gives the areas' name3.
        activity.intLanguage = 2;
        DialogFragment cities = open(R.id.btn_choose_city, "select_city",
                Arrays.asList("Londres", "Villeneuve", "Sussex de l'Ouest"));
        search(cities, "ville", Arrays.asList("Villeneuve"));
        pick(cities, "Villeneuve");
        activity.intLanguage = 3;
        open(R.id.btn_choose_area, "select_area", Arrays.asList("Mercato Vecchio", "Lungofiume"));
    }

    @Test
    public void offlineShowsAndSearchesTheCachedLists() {
        DialogFragment cities = open(R.id.btn_choose_city, "select_city", CITIES);
        pick(cities, "London");
        // The first online load fills the cached lists, and the back button closes the area
        // dialog.
        open(R.id.btn_choose_area, "select_area", Arrays.asList("Camden", "North Side")).getView()
                .findViewById(R.id.img_back).performClick();
        assertNull(dialog(activity, "select_area"));
        offline();

        // Offline, the dialog toasts, hides its loading view, and still lists and searches the
        // cities cached earlier. The area dialog likewise shows London's cached areas.
        cities = open(R.id.btn_choose_city, "select_city", CITIES);
        assertEquals("Internet not available", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, cities.getView().findViewById(R.id.layout_loading).getVisibility());
        search(cities, "sussex", Arrays.asList("West Sussex"));
        cities.dismiss();

        DialogFragment areas = open(R.id.btn_choose_area, "select_area", Arrays.asList("Camden", "North Side"));
        assertEquals(View.VISIBLE, areas.getView().findViewById(R.id.list_view).getVisibility());
        search(areas, "north", Arrays.asList("North Side"));
    }

    @Test
    public void anEmptyListOrAnUnreachableServerToastsResponseError() {
        // West Sussex has no areas on the server, and an empty list is expected to toast RESPONSE
        // ERROR and hide the loading view.
        pick(open(R.id.btn_choose_city, "select_city", CITIES), "West Sussex");
        activity.findViewById(R.id.btn_choose_area).performClick();
        DialogFragment areas = dialog(activity, "select_area");
        waitFor(() -> "RESPONSE ERROR".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, areas.getView().findViewById(R.id.layout_loading).getVisibility());
        areas.dismiss();

        server.stop();
        // Clears the earlier toast so that the wait below passes only on a new toast from the
        // unreachable server.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_choose_city).performClick();
        DialogFragment cities = dialog(activity, "select_city");
        waitFor(() -> "RESPONSE ERROR".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, cities.getView().findViewById(R.id.layout_loading).getVisibility());
    }

    @Test
    public void newAddressHandsThePicksToItsFlowAndNotToTheScreen() {
        pick(open(R.id.btn_new_address, "select_city", CITIES), "New Town");
        // The new-address city pick itself opens the area dialog, so the dialog is found by tag
        // rather than opened with a button.
        DialogFragment areas = dialog(activity, "select_area");
        waitFor(() -> names(areas).equals(Arrays.asList("Old Market", "Riverside")));
        pick(areas, "Riverside");

        View screen = activity.getWindow().getDecorView();
        assertEquals("New address: New Town, Riverside", text(screen, R.id.tv_new_address));
        // The ordinary labels and the area button stay as they were at launch, so the picks
        // reached only the new-address label.
        assertEquals("City: not chosen", text(screen, R.id.tv_city));
        assertEquals("Area: not chosen", text(screen, R.id.tv_area));
        assertFalse(activity.findViewById(R.id.btn_choose_area).isEnabled());
    }

    /** Rotates the screen: the system re-creates the activity and the dialog that is open. */
    private DialogFragment rotate(String tag, List<String> loaded) {
        // The old activity is destroyed, so the field must point to the new one; the dialog is
        // then found again and reloads its list.
        activity = controller.recreate().get();
        DialogFragment dialog = dialog(activity, tag);
        waitFor(() -> names(dialog).equals(loaded));
        return dialog;
    }

    @Test
    public void dialogsRecreatedOnRotationKeepTheirCityAndWhereThePickGoes() {
        pick(open(R.id.btn_choose_city, "select_city", CITIES), "London");
        open(R.id.btn_choose_area, "select_area", Arrays.asList("Camden", "North Side"));
        // The re-created area dialog still lists London's areas, and its pick still reaches the
        // screen.
        pick(rotate("select_area", Arrays.asList("Camden", "North Side")), "North Side");

        open(R.id.btn_new_address, "select_city", CITIES);
        // Rotating between the new-address picks ends with "New Town, Riverside" only if the
        // listener is set in the new onCreate and newAddressCity is restored from the saved state.
        pick(rotate("select_city", CITIES), "New Town");
        pick(rotate("select_area", Arrays.asList("Old Market", "Riverside")), "Riverside");

        View screen = activity.getWindow().getDecorView();
        assertEquals("City: London", text(screen, R.id.tv_city));
        assertEquals("Area: North Side", text(screen, R.id.tv_area));
        assertEquals("New address: New Town, Riverside", text(screen, R.id.tv_new_address));
    }
}
