/*
 * Test helpers that launch MainActivity with a stored customer, cut the network, and poll the main
 * looper until a condition holds. They also find dialogs by tag and read or tap their list rows.
 */
package evnelia.com.evnelia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ordertiger.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import evnelia.com.evnelia.activity.MainActivity;

/** Helpers for the Robolectric tests: start the app as its launcher does, wait for work, read lists. */
public final class Screens {

    private Screens() {
    }

    /** Stores a signed-in customer as the app does, then launches MainActivity from its launcher intent. */
    public static ActivityController<MainActivity> start(String customerJson) {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes at once, so onCreate already sees the customer. A null customerJson
        // removes the key, which starts the app signed out.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("customer", customerJson).commit();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup drives the activity from creation through to resumed and visible.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    public static MainActivity launch(String customerJson) {
        return start(customerJson).get();
    }

    public static void offline() {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network, CheckConnectInternet reports false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds, while AsyncTasks and filters work on their threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Deadline of 10 s. Each pass idles the main looper so that results posted from other
        // threads run, checks the condition, then sleeps 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in 10 s");
    }

    public static DialogFragment dialog(MainActivity activity, String tag) {
        // Idles first so that a pending show or dismiss transaction is applied; a dismissed dialog
        // then gives null.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The names a list dialog shows, as its adapter binds them. */
    public static List<String> names(DialogFragment dialog) {
        ListView listView = (ListView) dialog.getView().findViewById(R.id.list_view);
        ListAdapter adapter = listView.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds each row from the adapter with no recycled view, so the names can be read
            // even when the ListView has laid out no rows.
            names.add(text(adapter.getView(i, null, listView), R.id.tv_city_area_name));
        }
        return names;
    }

    /** Taps a row of a list dialog, by the name it shows. */
    public static void pick(DialogFragment dialog, String name) {
        ListView listView = (ListView) dialog.getView().findViewById(R.id.list_view);
        int position = names(dialog).indexOf(name);
        // Clicks ln_container on a freshly built row rather than clicking the list item. It then
        // idles so the pick's effects, such as closing the dialog, run.
        listView.getAdapter().getView(position, null, listView).findViewById(R.id.ln_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
