/*
 * Base for Robolectric tests that drive the app against a local stub API server, started once per
 * JVM with its address put in the calbevio.api property, with LocalBroadcastManager reset before
 * each test. Tests run synchronously through waitFor, which idles the main looper until a
 * condition holds; run and clickDrawerItem build on it. row, rows and texts read the first shown
 * list by binding its adapter's views, and RecordingLoader logs the callbacks a paginated task
 * makes.
 */
package in.calbevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import in.calbevio.interfaces.PaginatedDataLoader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

/** Base of the tests: the stub API server, once per run, with calbevio.api pointing at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {

    /**
     * Static and created lazily, so one server serves every test class in the same JVM.
     */
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = ApiServer.start(0);
        }
        // Set again for every class, even when the server already runs, so the property always
        // names the running server's port.
        System.setProperty("calbevio.api", "http://127.0.0.1:" + server.getPort());
    }

    /** A new LocalBroadcastManager per test: the screens of earlier tests must not hear "city_changed". */
    @Before
    public void forgetEarlierReceivers() throws ReflectiveOperationException {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Clearing the static singleton makes the next getInstance build a new manager with no
        // receivers registered.
        instance.set(null, null);
    }

    /** Records what a task reports. */
    static class RecordingLoader implements PaginatedDataLoader {
        /**
         * Only the five reporting callbacks are logged, in call order; the other
         * PaginatedDataLoader methods are empty so a task can call them without effect.
         */
        final List<String> calls = new ArrayList<>();
        int rows = -1;

        public void setFirstPageData(Cursor cursor) { calls.add("first"); rows = cursor.getCount(); }
        public void setNextPageData(Cursor cursor) { calls.add("next"); rows = cursor.getCount(); }
        public void onNoData() { calls.add("noData"); }
        public void onNoMoreData() { calls.add("noMore"); }
        public void somethingWentWrong() { calls.add("wrong"); }
        public void onNoInternet() { }
        public void getFirstPageData() { }
        public void getNextPageData() { }
        public void setCursor(Cursor cursor) { }
        public void loadLocalData() { }
        public void onNoLocalData() { }
        public void executeAsyncTask() { }
    }

    /** Runs a task of the app and waits until it has reported. */
    protected static void run(AsyncTask<String, ?, ?> task, String... params) {
        task.execute(params);
        // AsyncTask sets FINISHED on the main thread after onPostExecute, so waiting for it means
        // the task's results have been delivered.
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** Runs the main looper until the condition holds: background tasks post their results there. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs everything posted to the main looper so far, including results posted by
            // background threads since the last pass, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps item i of a navigation drawer. */
    protected static void clickDrawerItem(Activity activity, int i) {
        ((ViewGroup) activity.findViewById(R.id.navdrawer_items_list)).getChildAt(i).performClick();
        // An always-true condition still idles the main looper once, running what the tap posted.
        waitFor(() -> true);
    }

    /** Row i of the first list on screen, bound as the list shows it, to tap. */
    protected static View row(View root, int i) {
        AbsListView list = firstList(root);
        // convertView is null, so a fresh view is bound: not the one on screen, but with the
        // listeners the adapter sets on it.
        return list.getAdapter().getView(i, null, list);
    }

    /** The rows of the first list on screen, each as its visible texts. */
    static List<String> rows(View root) {
        List<String> rows = new ArrayList<>();
        AbsListView list = firstList(root);
        // No shown list gives an empty list rather than null, so waitFor conditions can poll
        // size() before the screen has loaded.
        Adapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(String.join(" | ", texts(adapter.getView(i, null, list), new ArrayList<>())));
        }
        return rows;
    }

    private static AbsListView firstList(View view) {
        // isShown needs the view and all its ancestors visible, so a list inside a GONE or
        // INVISIBLE container is skipped; the search is depth-first in child order.
        if (view instanceof AbsListView && view.isShown()) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AbsListView list = firstList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    static List<String> texts(View view, List<String> texts) {
        // A TextView's children are never visited, and empty or non-VISIBLE TextViews add nothing.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), texts);
            }
        }
        return texts;
    }
}
