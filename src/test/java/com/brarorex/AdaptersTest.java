/*
 * Robolectric tests that build each adapter straight from hand-made rows, with no server, and
 * compare what it draws as text. Host.rows walks each row view's tree, so a row reads as its
 * TextViews' texts and its ImageViews' drawable names in layout order, joined by " | ", not in the
 * order getView sets them. setUp pins the default zone to UTC and tearDown restores it, since the
 * local hour and the zone label both depend on it.
 */
package com.brarorex;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;

import com.brarorex.goldcup2015.Pais;
import com.brarorex.goldcup2015.Player;
import com.brarorex.goldcup2015.R;
import com.brarorex.goldcup2015.countryCustomAdapter;
import com.brarorex.goldcup2015.matchCustomAdapter;
import com.brarorex.goldcup2015.playerCustomAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rows that the app's adapters draw from its resources. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private TimeZone zone;

    @Before
    public void setUp() {
        // Saved first so tearDown can restore whatever zone the JVM had.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * A fresh FrameLayout serves as the parent each row is inflated against.
     */
    private List<String> rows(android.widget.ListAdapter adapter) {
        return Host.rows(adapter, new FrameLayout(context));
    }

    @Test
    public void goldcupCalendarDrawsHeadersAndMatchesReadAsGmtMinus4() {
        ArrayList<com.brarorex.goldcup2015.Matches> partidos = new ArrayList<>(Arrays.asList(
                new com.brarorex.goldcup2015.Matches("-", "-", "-", "-", "-", "-", "-", "-", "cuartos_final", "etiqueta"),
                new com.brarorex.goldcup2015.Matches("USA", "Chile", "2", "1", "7", "20", "30", "Julio", "Gillette", "grupo"),
                new com.brarorex.goldcup2015.Matches("Costa Rica", "El Salvador", "0", "0", "11", "21", "00", "Junio", "Soldier Field", "grupo")));
        // The label " (UTC)" keeps its leading space, giving "|  (UTC) |". Hour 20, minute 30 on
        // day 7 is expected as 0:30 on day 8, four hours later; USA and El Salvador are listed
        // flags, Chile is not.
        assertEquals(Arrays.asList("Quarter-finals",
                "Wed 8 July | 0:30 |  (UTC) | 20:30 | usa_flag | USA | 2 | 1 | Chile | unknown_flag | Gillette",
                "Fri 12 June | 1:00 |  (UTC) | 21:00 | costarica_flag | Costa Rica | 0 | 0 | El Salvador | elsalvador_flag | Soldier Field"),
                rows(new matchCustomAdapter(context, partidos)));
    }

    @Test
    public void ca2015CalendarDrawsHeadersAndMatchesReadAsChileTime() {
        ArrayList<com.brarorex.ca2015.Matches> partidos = new ArrayList<>(Arrays.asList(
                new com.brarorex.ca2015.Matches("-", "-", "-", "-", "-", "-", "-", "-", "la_final", "etiqueta"),
                new com.brarorex.ca2015.Matches("Chile", "Mexico", "3", "3", "15", "20", "05", "Junio", "Estadio Nacional", "grupo"),
                new com.brarorex.ca2015.Matches("Jamaica", "Peru", "-", "-", "4", "17", "00", "Julio", "Estadio Nacional", "final")));
        // Here the hours read three hours later: 20:05 on day 15 shows 23:05, and 17:00 shows
        // 20:00.
        assertEquals(Arrays.asList("Final",
                "Mon 15 June | 23:05 |  (UTC) | 20:05 | unknown_flag | Chile | 3 | 3 | Mexico | mexico_flag | Estadio Nacional",
                "Sat 4 July | 20:00 |  (UTC) | 17:00 | jamaica_flag | Jamaica | - | - | Peru | unknown_flag | Estadio Nacional"),
                rows(new com.brarorex.ca2015.matchCustomAdapter(context, partidos)));
    }

    @Test
    public void standingsDrawGroupHeadersAndTeamRows() {
        ArrayList<Pais> paises = new ArrayList<>(Arrays.asList(
                new Pais("A", "-", "-", "etiqueta", "-", "-", "-", "-", "-", "-", "-"),
                new Pais("Panama", "1", "4", "a", "2", "3", "6", "1", "1", "11", "3"),
                new Pais("Chile", "0", "0", "a", "0", "0", "0", "2", "0", "0", "0")));
        // The "etiqueta" row "A" draws as "Group A". Panama's values 1, 4, 2, 3, 6, 1, 1, 11, 3
        // after its name come out as 6, 3, 2, 1, 4, 1, 3, 11, not in constructor order; unlisted
        // Chile draws transparent_flag, not unknown_flag.
        assertEquals(Arrays.asList("Group A",
                "panama_flag | Panama | 6 | 3 | 2 | 1 | 4 | 1 | 3 | 11",
                "transparent_flag | Chile | 0 | 0 | 0 | 0 | 0 | 0 | 0 | 0"),
                rows(new countryCustomAdapter(context, paises)));
    }

    @Test
    public void scorersDrawPositionNameTeamGoalsAndFlag() {
        ArrayList<Player> players = new ArrayList<>(Arrays.asList(
                new Player("Dempsey", "USA", "7", "1"), new Player("Vargas", "Chile", "4", "2")));
        assertEquals(Arrays.asList("1 | usa_flag | Dempsey | USA | 7", "2 | transparent_flag | Vargas | Chile | 4"),
                rows(new playerCustomAdapter(context, players)));
    }

    @Test
    public void getResIdReadsAStaticIntFieldByNameOrGivesMinusOne() {
        // A known name gives its R.string value; an unknown one gives -1 instead of throwing.
        assertEquals(R.string.la_final, matchCustomAdapter.getResId("la_final", R.string.class));
        assertEquals(-1, matchCustomAdapter.getResId("no_such_string", R.string.class));
    }
}
