package com.brarorex;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts an app's MainActivity on the Android host (Robolectric), opens each tab in turn, waits
 * for the Parse server's answer or failure, and prints each tab's rows and then the toasts.
 * Run as: mvn -q test -Dtest=Start#goldcup2015 (or Start#ca2015).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Before
    public void setUp() throws Exception {
        Host.prepare();
    }

    @Test
    public void goldcup2015() throws Exception {
        show(com.brarorex.goldcup2015.MainActivity.class);
    }

    @Test
    public void ca2015() throws Exception {
        show(com.brarorex.ca2015.MainActivity.class);
    }

    private static void show(Class<? extends FragmentActivity> activityClass) throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(activityClass).setup().get();
        List<String> titles = Host.tabTitles(activity);
        for (int i = 0; i < titles.size(); i++) {
            ListFragment fragment = Host.tab(activity, i);
            Host.awaitToasts(i + 1, activity.getString(com.brarorex.goldcup2015.R.string.matches_updated),
                    activity.getString(com.brarorex.goldcup2015.R.string.error_loading_matches));
            System.out.println("== " + titles.get(i));
            for (String row : Host.rows(fragment)) System.out.println(row);
        }
        System.out.println("== toasts");
        for (String toast : Host.toasts()) System.out.println(toast);
    }
}
