/*
 * Drives each package's MainActivity under Robolectric, reads the tab titles, switches tabs
 * through Host and checks how many rows each list fragment shows. Before each test, setUp points
 * Parse at an address where no server answers and shortens the SDK's first retry delay. After each
 * test, tearDown runs Host.settle and only then restores the saved delay.
 */
package com.brarorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.brarorex.goldcup2015.R;
import com.parse.Parse;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each package's MainActivity: three tabs, each showing its own fragment. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Holds the SDK's first retry delay from before setUp changed it, so tearDown can put it back
     * for whatever runs next.
     */
    private long retryDelay;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        // No server answers here, so each tab keeps what it shows before a query returns. The
        // SDK retries a refused connection, waiting a second and then twice as long each time;
        // shorter waits let each query fail within its test rather than call back into a later one.
        Parse.initialize(new Parse.Configuration.Builder(RuntimeEnvironment.getApplication())
                .applicationId("YOUR_PARSE_APPLICATION_ID").clientKey("YOUR_PARSE_CLIENT_KEY")
                .server("http://localhost:9/parse/").build());
        // With a 1 ms first wait that doubles each time, retries come after 1, 2, 4, 8 ms rather
        // than 1, 2, 4, 8 seconds.
        retryDelay = retryDelay(1);
    }

    @After
    public void tearDown() throws Exception {
        // Settling comes first, so any retries still pending then keep the short delay.
        Host.settle();
        retryDelay(retryDelay);
    }

    /** Sets the Parse SDK's first retry delay and returns the one it had. */
    private static long retryDelay(long millis) throws Exception {
        // The two methods are found by name, so a renamed method makes getDeclaredMethod throw and
        // setUp fail; setAccessible lets them be called even if they are not public.
        Class<?> request = Class.forName("com.parse.ParseRequest");
        java.lang.reflect.Method get = request.getDeclaredMethod("getDefaultInitialRetryDelay");
        java.lang.reflect.Method set = request.getDeclaredMethod("setDefaultInitialRetryDelay", long.class);
        get.setAccessible(true);
        set.setAccessible(true);
        // Both methods are static, so invoke takes null as its target, and the boxed Long is
        // unboxed.
        long old = (Long) get.invoke(null);
        set.invoke(null, millis);
        return old;
    }

    @Test
    public void goldcup2015OpensThreeTabsAndSwitchesBetweenTheirFragments() {
        // setup() takes the activity through create, start and resume, so the tabs and the first
        // fragment exist before any assertion.
        FragmentActivity activity = Robolectric.buildActivity(com.brarorex.goldcup2015.MainActivity.class).setup().get();
        assertEquals(Arrays.asList("Calendar", "Groups", "Scorers"), Host.tabTitles(activity));
        ListFragment calendar = Host.tab(activity, 0);
        // No ad loads in the test, so the banner stays GONE.
        assertEquals(View.GONE, calendar.getView().findViewById(R.id.adView).getVisibility());
        ((com.brarorex.goldcup2015.FragmentTab1) calendar).loadOriginalMatches();
        ((com.brarorex.goldcup2015.FragmentTab1) calendar).updateListView();
        // Calling the load and update methods directly fills the list from data on hand without
        // waiting for a query.
        assertEquals(31, Host.rows(calendar).size());
        ListFragment groups = Host.tab(activity, 1);
        // Selecting another tab detaches the previous fragment instead of destroying it.
        assertTrue(calendar.isDetached());
        ((com.brarorex.goldcup2015.FragmentTab2) groups).loadOriginalMatches();
        ((com.brarorex.goldcup2015.FragmentTab2) groups).updateListView();
        assertEquals(15, Host.rows(groups).size());
        ListFragment scorers = Host.tab(activity, 2);
        assertTrue(groups.isDetached());
        ((com.brarorex.goldcup2015.FragmentTab3) scorers).loadOriginalPlayers();
        ((com.brarorex.goldcup2015.FragmentTab3) scorers).updateListView();
        // With no server reply, the scorers list still leads with its loading row.
        assertTrue(Host.rows(scorers).get(0).contains("Loading..."));
    }

    @Test
    public void ca2015TabsShowTheirBuiltInRowsWithNoCacheAndNoServer() {
        FragmentActivity activity = Robolectric.buildActivity(com.brarorex.ca2015.MainActivity.class).setup().get();
        assertEquals(Arrays.asList("Calendar", "Groups", "Scorers"), Host.tabTitles(activity));
        ListFragment calendar = Host.tab(activity, 0);
        assertTrue(calendar instanceof com.brarorex.ca2015.FragmentTab1);
        assertEquals(View.GONE, calendar.getView().findViewById(R.id.adView).getVisibility());
        List<String> rows = Host.rows(calendar);
        assertEquals(31, rows.size());
        // Rows without a "|" are section headings, so of 31 rows, five are headings and 26 are
        // match rows.
        assertEquals(Arrays.asList("Group stage", "Quarter-finals", "Semi-finals", "Third place", "Final"),
                rows.stream().filter(row -> !row.contains("|")).collect(Collectors.toList()));
        ListFragment groups = Host.tab(activity, 1);
        assertTrue(groups instanceof com.brarorex.ca2015.FragmentTab2);
        assertTrue(calendar.isDetached());
        assertEquals(15, Host.rows(groups).size());
        // The scorers tab holds a single row, the loading text.
        rows = Host.rows(Host.tab(activity, 2));
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).contains("Loading..."));
        // A tab's view is built again on each visit; its built-in rows replace the earlier ones.
        assertEquals(31, Host.rows(Host.tab(activity, 0)).size());
        assertEquals(15, Host.rows(Host.tab(activity, 1)).size());
        assertEquals(1, Host.rows(Host.tab(activity, 2)).size());
    }
}
