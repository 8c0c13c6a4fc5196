/*
 * Robolectric tests of the launcher's first screen against the stub server: one on a fresh
 * install, and one with a saved logged-in profile that has only a name.
 */
package in.calbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import in.calbevio.preferences.CalbeVioPreferences;
import in.calbevio.ui.HomeActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J1: the launcher opens on a fresh install with its drawer open and Mumbai's malls listed. */
public class AppStartTest extends StubServerTest {

    @Test
    public void freshInstallOpensTheDrawerAndListsMumbaiMalls() {
        // setup() takes the activity through create, start and resume, so the drawer and the city
        // header are in place when the asserts run.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        assertEquals("Mumbai", ((TextView) activity.findViewById(R.id.currentCity)).getText().toString());

        // The malls come from a background load, so the test waits for the two stub rows before it
        // checks the title and their order.
        waitFor(() -> rows(activity.getWindow().getDecorView()).size() == 2);
        assertEquals("Mumbai Malls", activity.getTitle().toString());
        List<String> rows = rows(activity.getWindow().getDecorView());
        assertTrue(rows.get(0).startsWith("Harbour Point Mall"));
        assertTrue(rows.get(1).startsWith("Sea Breeze Centre"));
    }

    @Test
    public void aSavedProfileWithoutPicturesStillOpensTheHomeScreen() {
        CalbeVioPreferences preferences = new CalbeVioPreferences(RuntimeEnvironment.getApplication());
        // A logged-in profile JSON with no picture fields checks that the home screen still builds
        // and shows the profile name.
        preferences.setLoggedIn(true);
        preferences.setFacebookProfile("{\"name\":\"Asha\"}");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Asha", ((TextView) activity.findViewById(R.id.userNameTextView)).getText().toString());
    }
}
