/*
 * Integration tests that run each app against a Parse server on this machine. Every test resets
 * the SDK, empties four classes, seeds rows through the REST API with the master key, launches a
 * MainActivity and opens tabs, waiting on toasts because answers are handled only as the main
 * looper runs. Checks then read the drawn rows, the SharedPreferences caches and timestamps, and
 * the ErrorCopa rows saved when queries are refused. Toasts pile up over a whole test, so every
 * wait counts from its start.
 */
package com.brarorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;

import com.brarorex.goldcup2015.R;
import com.parse.Parse;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The tabs' refreshes from the Parse server on this machine (server/start). */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    /**
     * Keys of a Matches row in the order add takes its values; tipo "etiqueta" marks a header,
     * whose estadio names its string.
     */
    private static final String[] MATCH = {"pais1", "pais2", "score1", "score2", "dia", "hora", "minuto", "mes", "estadio", "tipo"};
    /**
     * Twelve keys: addGroupA passes twelve values, the last a number for Pos_total.
     */
    private static final String[] PAIS = {"pais", "gc", "gf", "grupo", "pe", "pg", "pj", "pos", "pp", "pts", "dg", "Pos_total"};
    private static final String[] GOLEADOR = {"nombre", "pais", "goles", "posicion", "Pos"};
    /**
     * The goldcup row for addUsaHaiti's match under UTC: 20:30 on day 7 shows as 0:30 on day 8.
     */
    private static final String USA_HAITI_GOLDCUP = "Wed 8 July | 0:30 |  (UTC) | 20:30 | usa_flag | USA | 1 | 0 | Haiti | haiti_flag | Gillette";

    /** Class-level permissions that let no client find, read or write a class's rows. */
    private static final String REFUSING = "{\"classLevelPermissions\":{\"find\":{},\"get\":{},\"count\":{},"
            + "\"create\":{},\"update\":{},\"delete\":{},\"addField\":{},\"protectedFields\":{}}}";

    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        // ErrorCopa is emptied too, so refusedQueries sees only its own test's errors; dropping
        // the schemas also undoes any REFUSING permissions an earlier test set.
        Host.clear("Matches", "Paises", "Goleadores", "ErrorCopa");
        // Saved, then pinned to UTC, the zone every expected hour and " (UTC)" label assumes.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() throws Exception {
        // Restoring the zone first puts it back even if settle is interrupted.
        TimeZone.setDefault(zone);
        Host.settle();
    }

    /**
     * Pairs keys[i] with values[i] and posts the row; values may be shorter than keys, never
     * longer. The answer is not read, so a refused insert shows only later as a missing row.
     */
    private static void add(String className, String[] keys, Object... values) throws Exception {
        JSONObject row = new JSONObject();
        for (int i = 0; i < values.length; i++) row.put(keys[i], values[i]);
        Host.server("POST", "/classes/" + className, row.toString());
    }

    private static void addUsaHaiti() throws Exception {
        add("Matches", MATCH, "USA", "Haiti", "1", "0", "7", "20", "30", "Julio", "Gillette", "grupo");
    }

    private static void addGroupA() throws Exception {
        // Pos_total runs 0, 1, 2; the groups tests expect this "dropped" row in neither rows nor
        // cache, and the "etiqueta" row "A" to draw as "Group A".
        add("Paises", PAIS, "dropped", "-", "-", "-", "-", "-", "-", "-", "-", "-", "-", 0);
        add("Paises", PAIS, "A", "-", "-", "etiqueta", "-", "-", "-", "-", "-", "-", "-", 1);
        add("Paises", PAIS, "Mexico", "2", "6", "a", "1", "2", "3", "1", "0", "7", "4", 2);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    private static <A extends FragmentActivity> ActivityController<A> launch(Class<A> activityClass) {
        // setup() takes the activity through create, start and resume to a visible window.
        return Robolectric.buildActivity(activityClass).setup();
    }

    /**
     * Opens a tab and waits until the app has toasted matches_updated `updates` times. The calendar
     * toasts only while it is shown, so a test awaits its answer before it opens another tab.
     */
    private static ListFragment refreshed(FragmentActivity activity, int tab, int updates) throws Exception {
        ListFragment fragment = Host.tab(activity, tab);
        // The count is a running total over the test, so successive tabs pass 1, 2, 3; only
        // matches_updated counts, so an error toast never satisfies it.
        boolean answered = Host.awaitToasts(updates, text(R.string.matches_updated));
        // On timeout the message lists every toast shown, errors included.
        assertTrue(Host.toasts().toString(), answered);
        return fragment;
    }

    @Test
    public void goldcupCalendarRefreshesOnResumeThenWaitsTwoMinutesAndShowsTheCache() throws Exception {
        addUsaHaiti();
        add("Matches", MATCH, "-", "-", "-", "-", "-", "-", "-", "-", "cuartos_final", "etiqueta");
        ActivityController<com.brarorex.goldcup2015.MainActivity> controller = launch(com.brarorex.goldcup2015.MainActivity.class);
        ListFragment calendar = refreshed(controller.get(), 0, 1);
        // Group stage heads the list though no row for it was seeded; the seeded header follows
        // the match.
        List<String> rows = Arrays.asList("Group stage", USA_HAITI_GOLDCUP, "Quarter-finals");
        assertEquals(rows, Host.rows(calendar));
        assertEquals(Arrays.asList(text(R.string.updating_results), text(R.string.matches_updated)), Host.toasts());
        assertTrue(prefs("copaAmericaData").getString("jsonMatches", "").contains("Gillette"));
        // The refresh time lives in another file, MyPrefs, and must be under a minute old.
        assertTrue(System.currentTimeMillis() - prefs("MyPrefs").getLong("lastUpdateTab1", 0) < 60000);

        // A row a further query would return, so its absence below shows that no query ran.
        add("Matches", MATCH, "Cuba", "Panama", "-", "-", "8", "18", "00", "Julio", "Toyota Park", "grupo");
        controller.pause().resume();
        ActivityController<com.brarorex.goldcup2015.MainActivity> again = launch(com.brarorex.goldcup2015.MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Still two toasts after a resume, a second launch and one second of looper time: neither
        // queried, and both calendars show the cached rows without Cuba against Panama.
        assertEquals(2, Host.toasts().size());
        assertEquals(rows, Host.rows(calendar));
        assertEquals(rows, Host.rows(Host.tab(again.get(), 0)));
    }

    @Test
    public void goldcupCalendarPullToRefreshQueriesAndStopsTheSpinnerAfterTwoSeconds() throws Exception {
        FragmentActivity activity = launch(com.brarorex.goldcup2015.MainActivity.class).get();
        ListFragment calendar = refreshed(activity, 0, 1);
        // An empty Matches class still draws the Group stage header alone.
        assertEquals(Arrays.asList("Group stage"), Host.rows(calendar));
        addUsaHaiti();

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
        long t = SystemClock.uptimeMillis();
        // A touch near the top, moves down to 600 in steps of 20, then a release: a drag long
        // enough to start a refresh, every event sharing one timestamp.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 600; y += 20) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(swipe.isRefreshing());
        // The host draws no frames, so the spinner's animation never ends; call the listener that
        // its end calls, the one the calendar registered.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // This second matches_updated comes from the pull's query, which now finds USA against
        // Haiti.
        assertTrue(Host.awaitToasts(2, text(R.string.matches_updated)));
        assertEquals(Arrays.asList("Group stage", USA_HAITI_GOLDCUP), Host.rows(calendar));
        // The spinner outlasts the answer and stops only after 2.1 seconds of looper time, so it
        // is ended on a delay, not by the answer.
        assertTrue(swipe.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(swipe.isRefreshing());
    }

    /** Sets the Parse SDK up for this machine's server, with every request passing through interceptor. */
    private static void initializeParse(Interceptor interceptor) {
        // The server URL gets a trailing slash; the tests call this before launch, after
        // Host.prepare has destroyed the earlier set-up.
        Parse.initialize(new Parse.Configuration.Builder(RuntimeEnvironment.getApplication())
                .applicationId("YOUR_PARSE_APPLICATION_ID").clientKey("YOUR_PARSE_CLIENT_KEY").server(Host.SERVER + "/")
                .clientBuilder(new OkHttpClient.Builder().addInterceptor(interceptor)).build());
    }

    @Test
    public void goldcupAppOpenIsSentToTheServerWhenTheCalendarIsCreated() throws Exception {
        // Interceptors run on OkHttp's threads while runUntil polls on the test thread, hence the
        // lock on both sides.
        List<String> paths = new ArrayList<>();
        initializeParse(chain -> {
            synchronized (paths) {
                paths.add(chain.request().url().encodedPath());
            }
            return chain.proceed(chain.request());
        });
        launch(com.brarorex.goldcup2015.MainActivity.class);
        // The SDK's events/AppOpened request must be seen within 15 seconds of launch.
        assertTrue(Host.runUntil(() -> {
            synchronized (paths) {
                return paths.contains("/parse/events/AppOpened");
            }
        }, 15000));
    }

    @Test
    public void goldcupGroupsDropTheFirstRowAndAreCached() throws Exception {
        addGroupA();
        FragmentActivity activity = launch(com.brarorex.goldcup2015.MainActivity.class).get();
        refreshed(activity, 0, 1);
        ListFragment groups = refreshed(activity, 1, 2);
        assertEquals(Arrays.asList("Group A", "mexico_flag | Mexico | 3 | 2 | 1 | 0 | 6 | 2 | 4 | 7"), Host.rows(groups));
        String cached = prefs("copaAmericaData").getString("jsonPaises", "");
        assertTrue(cached.contains("Mexico") && !cached.contains("dropped"));
        assertTrue(prefs("MyPrefs2").getLong("lastUpdateTab2", 0) > 0);
    }

    @Test
    public void goldcupGroupsAndScorersAnsweredAfterTheActivityIsGoneStoreNoTime() throws Exception {
        addGroupA();
        add("Goleadores", GOLEADOR, "Dempsey", "USA", "7", "1", 2);
        CountDownLatch gone = new CountDownLatch(1);
        // Every request waits on the latch, up to 30 seconds, so no answer arrives before the
        // activity is destroyed below.
        initializeParse(chain -> {
            try {
                gone.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // intercept may throw only IOException, so an interrupt is wrapped in one.
                throw new java.io.IOException(e);
            }
            return chain.proceed(chain.request());
        });
        ActivityController<com.brarorex.goldcup2015.MainActivity> controller = launch(com.brarorex.goldcup2015.MainActivity.class);
        ListFragment groups = Host.tab(controller.get(), 1);
        ListFragment scorers = Host.tab(controller.get(), 2);
        controller.pause().stop().destroy();
        gone.countDown();
        // Read by reflection as the only sign the late answers were handled: two Paises rows, the
        // header and Mexico, and one scorer.
        List<?> paises = ReflectionHelpers.getField(groups, "paises_actualizados");
        List<?> jugadores = ReflectionHelpers.getField(scorers, "jugadores_actualizados");
        assertTrue(Host.runUntil(() -> paises.size() == 2 && jugadores.size() == 1, 30000));
        // No refresh time is stored for either tab when the answer comes after the activity is
        // gone.
        assertEquals(0, prefs("MyPrefs2").getLong("lastUpdateTab2", 0));
        assertEquals(0, prefs("MyPrefs3").getLong("lastUpdateTab3", 0));
    }

    @Test
    public void groupsAnsweredWithNoPaisesRowsShowNone() throws Exception {
        // Toasts carry over from the first app to the second within this test, so the count goes
        // 1, 2, then 3, 4.
        int updates = 0;
        for (Class<? extends FragmentActivity> app : Arrays.asList(
                com.brarorex.goldcup2015.MainActivity.class, com.brarorex.ca2015.MainActivity.class)) {
            FragmentActivity activity = launch(app).get();
            refreshed(activity, 0, ++updates);
            // With Paises emptied by setUp, the groups tab draws nothing, not even a header.
            assertEquals(0, Host.rows(refreshed(activity, 1, ++updates)).size());
        }
    }

    @Test
    public void goldcupScorersFollowPosicionAndTheMenuRefreshesAndRates() throws Exception {
        // Vargas has posicion 2 but Pos 1, Dempsey the reverse; the expected order puts Dempsey
        // first, following posicion, which is also each row's first column.
        add("Goleadores", GOLEADOR, "Vargas", "Chile", "4", "2", 1);
        add("Goleadores", GOLEADOR, "Dempsey", "USA", "7", "1", 2);
        FragmentActivity activity = launch(com.brarorex.goldcup2015.MainActivity.class).get();
        refreshed(activity, 0, 1);
        ListFragment scorers = refreshed(activity, 2, 2);
        assertEquals(Arrays.asList("1 | usa_flag | Dempsey | USA | 7", "2 | transparent_flag | Vargas | Chile | 4"), Host.rows(scorers));
        assertTrue(prefs("copaAmericaData").getString("jsonGoleadores", "").contains("Dempsey"));
        assertTrue(prefs("MyPrefs3").getLong("lastUpdateTab3", 0) > 0);

        add("Goleadores", GOLEADOR, "Tejada", "Panama", "3", "3", 3);
        int before = Host.toasts().size();
        // The refresh item toasts loading_matches at once, before its query brings the third
        // matches_updated and three rows.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals(text(R.string.loading_matches), Host.toasts().get(before));
        assertTrue(Host.awaitToasts(3, text(R.string.matches_updated)));
        assertEquals(3, Host.rows(scorers).size());

        shadowOf(activity).clickMenuItem(R.id.help_us_rate_us);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.brarorex.goldcup2015", intent.getDataString());
    }

    @Test
    public void ca2015CalendarReplacesTheFixtureAndRefreshesOnEveryResume() throws Exception {
        addUsaHaiti();
        ActivityController<com.brarorex.ca2015.MainActivity> controller = launch(com.brarorex.ca2015.MainActivity.class);
        ListFragment calendar = refreshed(controller.get(), 0, 1);
        // The same seeded 20:30 match reads 23:30 on day 7 here, three hours later, where
        // USA_HAITI_GOLDCUP reads 0:30 on day 8.
        List<String> rows = new ArrayList<>(Arrays.asList("Group stage",
                "Tue 7 July | 23:30 |  (UTC) | 20:30 | usa_flag | USA | 1 | 0 | Haiti | haiti_flag | Gillette"));
        assertEquals(rows, Host.rows(calendar));
        assertTrue(prefs("copaAmericaData").getString("jsonMatches", "").contains("Gillette"));

        add("Matches", MATCH, "-", "-", "-", "-", "-", "-", "-", "-", "la_final", "etiqueta");
        // A plain pause and resume queries again, unlike goldcup's calendar, and the rows become
        // the server's full answer, now ending with the Final header.
        controller.pause().resume();
        assertTrue(Host.awaitToasts(2, text(R.string.matches_updated)));
        rows.add("Final");
        assertEquals(rows, Host.rows(calendar));

        shadowOf(controller.get()).clickMenuItem(R.id.help_us_rate_us);
        assertEquals("https://play.google.com/store/apps/details?id=com.brarorex.ca2015",
                shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void ca2015GroupsAndScorersComeFromTheServer() throws Exception {
        addGroupA();
        add("Goleadores", GOLEADOR, "Vargas", "Chile", "4", "1", 2);
        add("Goleadores", GOLEADOR, "Guerrero", "Peru", "4", "2", 1);
        FragmentActivity activity = launch(com.brarorex.ca2015.MainActivity.class).get();
        refreshed(activity, 0, 1);
        List<String> group = Arrays.asList("Group A", "mexico_flag | Mexico | 3 | 2 | 1 | 0 | 6 | 2 | 4 | 7");
        assertEquals(group, Host.rows(refreshed(activity, 1, 2)));
        assertTrue(prefs("copaAmericaData").getString("jsonPaises", "").contains("Mexico"));
        // Here the order follows Pos, Guerrero's 1 before Vargas's 2, while the first column still
        // shows posicion.
        assertEquals(Arrays.asList("2 | transparent_flag | Guerrero | Peru | 4", "1 | transparent_flag | Vargas | Chile | 4"),
                Host.rows(refreshed(activity, 2, 3)));
        assertTrue(prefs("copaAmericaData").getString("jsonGoleadores", "").contains("Guerrero"));
        // With the server refusing, a second visit shows the cached rows once.
        Host.server("PUT", "/schemas/Paises", REFUSING);
        ListFragment groups = Host.tab(activity, 1);
        assertTrue(Host.awaitToasts(1, text(R.string.error_loading_matches)));
        assertEquals(group, Host.rows(groups));
    }

    @Test
    public void ca2015RefusedQueriesKeepTheRowsToastAndRecordErrorCopa() throws Exception {
        refusedQueries(com.brarorex.ca2015.MainActivity.class, 31, 15, 1);
    }

    @Test
    public void goldcupRefusedQueriesKeepTheRowsToastAndRecordErrorCopa() throws Exception {
        refusedQueries(com.brarorex.goldcup2015.MainActivity.class, 0, 0, 0);
    }

    /**
     * counts holds the rows each tab must keep after its refused query, in tab order.
     */
    private static void refusedQueries(Class<? extends FragmentActivity> activityClass, int... counts) throws Exception {
        for (String className : new String[]{"Matches", "Paises", "Goleadores"}) {
            // Each class is created afresh with permissions refusing every client operation;
            // Host's master-key requests still get through.
            Host.server("POST", "/schemas/" + className, REFUSING);
        }
        FragmentActivity activity = launch(activityClass).get();
        for (int tab = 0; tab < 3; tab++) {
            ListFragment fragment = Host.tab(activity, tab);
            // Error toasts pile up too, so tab i waits for i + 1 of them.
            assertTrue(Host.awaitToasts(tab + 1, text(R.string.error_loading_matches)));
            // ca2015 still draws 31, 15 and 1 rows with every query refused; goldcup draws none.
            assertEquals(counts[tab], Host.rows(fragment).size());
        }
        // The ErrorCopa saves need not be done by the last toast, so the class is polled for up to
        // 15 seconds until rows naming all three fragments appear.
        assertTrue(Host.runUntil(() -> {
            try {
                String errors = Host.server("GET", "/classes/ErrorCopa", null);
                return errors.contains("\"frag1\"") && errors.contains("\"frag2\"") && errors.contains("\"frag3\"");
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so a failed request ends the
                // poll unchecked.
                throw new IllegalStateException(e);
            }
        }, 15000));
    }
}
