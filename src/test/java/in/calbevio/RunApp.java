/*
 * Launches the manifest's launcher activity with Robolectric, waits through StubServerTest's
 * waitFor until the first shown list has a row, then prints the title, the drawer's texts and
 * every row.
 */
package in.calbevio;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host: runs the manifest's launcher activity against the stub API server,
 * lets the loads finish and prints what the screen shows. Run with: mvn -q test -Dtest=RunApp
 */
public class RunApp extends StubServerTest {

    @Test
    public void run() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Follows whichever class the manifest names as launcher; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        View root = activity.getWindow().getDecorView();
        try {
            waitFor(() -> rows(root).size() > 0);
        } catch (AssertionError timedOut) {
            // print what is there
        }
        System.out.println("Title: " + activity.getTitle());
        // texts walks the drawer depth-first and keeps only visible, non-empty TextView texts.
        System.out.println("Drawer: " + texts(activity.findViewById(R.id.navdrawer), new ArrayList<>()));
        for (String row : rows(root)) {
            System.out.println("  " + row);
        }
    }
}
