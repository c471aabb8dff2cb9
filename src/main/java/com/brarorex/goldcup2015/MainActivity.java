package com.brarorex.goldcup2015;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;

/**
 * Shows the calendar, groups and scorers fragments as three tabs. Only the shown tab's fragment
 * is attached, so its menu is the one in the action bar.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        int[] titles = {R.string.tab_calendar, R.string.tab_groups, R.string.tab_scorers};
        Class<?>[] tabs = tabs();
        for (int i = 0; i < tabs.length; i++) {
            tabHost.addTab(tabHost.newTabSpec("tab" + (i + 1)).setIndicator(getString(titles[i])), tabs[i], null);
        }
    }

    /** The fragments of this package's tabs, in tab order. */
    protected Class<?>[] tabs() {
        return new Class<?>[]{FragmentTab1.class, FragmentTab2.class, FragmentTab3.class};
    }
}
