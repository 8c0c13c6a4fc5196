/*
 * Checks the home screen's Malls tab. Typing in its search box filters the loaded malls, and when
 * the API cannot be reached the list shows an error text instead of rows. Both tests use the base
 * class's waitFor and rows helpers.
 */
package in.calbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import in.calbevio.ui.HomeActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J3: the Malls tab's filter box, and its error when the server is down. */
public class MallsTabTest extends StubServerTest {

    @Test
    public void typingAMallNameNarrowsTheList() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        waitFor(() -> rows(root).size() == 2);

        ((EditText) activity.findViewById(R.id.searchEditText)).setText("breeze");
        List<String> rows = rows(root);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).startsWith("Sea Breeze Centre"));
    }

    @Test
    public void withTheServerDownTheListSaysItCouldNotLoadMalls() {
        // The API base comes from a system property. The old value is saved and put back in
        // finally, so later tests in the same JVM still reach the stub server even if an assert
        // fails.
        String api = System.getProperty("calbevio.api");
        // The API is pointed at a loopback port where the test expects no server, so the load
        // fails.
        System.setProperty("calbevio.api", "http://127.0.0.1:1");
        try {
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
            TextView empty = (TextView) activity.findViewById(R.id.listEmptyTextView);
            waitFor(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals(activity.getString(R.string.could_not_load_malls), empty.getText().toString());
        } finally {
            System.setProperty("calbevio.api", api);
        }
    }
}
