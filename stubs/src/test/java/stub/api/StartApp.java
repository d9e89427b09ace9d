package stub.api;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evnelia.com.evnelia.Screens;
import evnelia.com.evnelia.activity.MainActivity;

/**
 * Stand-in for the device that hosts the app: starts the stand-in API server, stores its customer 7
 * under "customer" as sign-in (not in this code) does, launches MainActivity from its launcher
 * intent inside Robolectric and prints what its screen shows. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start();
        try {
            MainActivity activity = Screens.launch(server.customer(7));
            System.out.println("API server: " + System.getProperty("core.api.url"));
            print(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            System.out.println((view.isEnabled() ? "" : "(disabled) ") + ((TextView) view).getText());
        }
    }
}
