package com.brarorex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** The Android host's part for the start runner and the tests: tabs, rows, the looper, the server. */
public final class Host {
    public static final String SERVER = "http://localhost:1337/parse";

    private Host() {
    }

    /**
     * Before an app starts: grants the permissions that its manifest asks for, as an install
     * does, and forgets the Parse SDK's set-up, which outlives a test's application.
     */
    public static void prepare() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
        java.lang.reflect.Method destroy = com.parse.Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }

    /** Runs the main looper until done holds or millis have passed; says whether it held. */
    public static boolean runUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    /**
     * After a test: runs the main looper for a second, so that the SDK's work still under way
     * (saves, analytics, retries) ends before the next test resets the SDK beneath it.
     */
    public static void settle() throws InterruptedException {
        runUntil(() -> false, 1000);
    }

    /** Runs the main looper until at least count toasts with one of these texts have been shown. */
    public static boolean awaitToasts(int count, String... texts) throws InterruptedException {
        List<String> wanted = List.of(texts);
        return runUntil(() -> toasts().stream().filter(wanted::contains).count() >= count, 30000);
    }

    /** The texts of the toasts shown so far, in order. */
    public static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            texts.add(ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        return texts;
    }

    /** The titles of an activity's tabs, in order. */
    public static List<String> tabTitles(FragmentActivity activity) {
        TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
        List<String> titles = new ArrayList<>();
        for (TabHost.TabSpec spec; (spec = shadowOf(tabHost).getSpecByTag("tab" + (titles.size() + 1))) != null; ) {
            titles.add(shadowOf(spec).getIndicatorLabel());
        }
        return titles;
    }

    /** Opens the tab at index and returns its fragment. */
    public static ListFragment tab(FragmentActivity activity, int index) {
        FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTab(index);
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("tab" + (index + 1));
    }

    /** The rows of a list fragment as text: each view's text, then each flag's resource name. */
    public static List<String> rows(ListFragment fragment) {
        return rows(fragment.getListAdapter(), fragment.getListView());
    }

    public static List<String> rows(ListAdapter adapter, ViewGroup parent) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            List<String> parts = new ArrayList<>();
            texts(adapter.getView(i, null, parent), parts);
            rows.add(String.join(" | ", parts));
        }
        return rows;
    }

    /** Empties these Parse classes on the server and drops their schemas, with their permissions. */
    public static void clear(String... classes) throws Exception {
        for (String c : classes) {
            server("DELETE", "/purge/" + c, null);
            String answer = server("DELETE", "/schemas/" + c, null);
            if (!answer.equals("{}")) throw new IllegalStateException("class " + c + " stays: " + answer);
        }
    }

    private static void texts(View view, List<String> parts) {
        if (view instanceof TextView) {
            parts.add(((TextView) view).getText().toString());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            parts.add(view.getResources().getResourceEntryName(id));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), parts);
        }
    }

    /** A request to the Parse server with the master key; returns the answer's body. */
    public static String server(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        c.setRequestProperty("X-Parse-Master-Key", "copaMasterKey");
        c.setRequestProperty("Content-Type", "application/json");
        if (json != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
