/*
 * Shows the tournament fixture as a list, filled in three stages. Rows built into the code appear
 * when the view is created, then rows cached in shared preferences, then rows fetched from the
 * Parse "Matches" class each time the fragment resumes or the refresh item is chosen. A successful
 * fetch replaces the list, caches it as JSON and rebuilds the adapter, so the next start shows the
 * last fetched data before the network answers. partidos is what the adapter shows;
 * partidos_actualizados is where cache reads and fetches are built before they become partidos.
 * The banner ad stays hidden until one loads.
 */
package com.brarorex.ca2015;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ShareActionProvider;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FragmentTab1 extends ListFragment {

    /**
     * Rows the adapter shows, in display order. Section header rows are mixed in with match rows.
     */
    ArrayList<Matches> partidos = new ArrayList<Matches>();

    /**
     * Buffer filled by getListLocally and by each fetch, then assigned to partidos. After that
     * assignment both fields refer to the same list, so a later clear() of this field also empties
     * partidos.
     */
    ArrayList<Matches> partidos_actualizados = new ArrayList<Matches>();

    boolean actualizados = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs on every view creation, before any query in this fragment, because updateMatches
        // needs Parse set up.
        Parse.initialize(getActivity(), "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

        View view = inflater.inflate(R.layout.activity_calendar, container, false);

        // Replaces the rows of an earlier view with the built-in ones, so the adapter below
        // always has something to show before stored or remote data arrives.
        partidos.clear();
        loadOriginalMatches();
        ParseAnalytics.trackAppOpened(getActivity().getIntent());

        // The built-in rows are shown at once; getListLocally below may swap in cached rows.
        matchCustomAdapter adapter = new matchCustomAdapter(getActivity(), partidos);
        setListAdapter(adapter);

        // Look up the AdView as a resource and load a request.
        final AdView mAdView = (AdView) view.findViewById(R.id.adView);
        // Kept GONE so no empty ad space shows; if no ad loads, the view stays hidden.
        mAdView.setVisibility(View.GONE);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The listener shows the view only after an ad has actually arrived.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);

        // Runs after the built-in adapter is set; if the cache holds rows, it replaces them. The
        // network refresh follows later in onResume.
        getListLocally();


        return view;
    }

    /**
     * Each element is turned into a JSON string by Gson and stored as a string entry, so the
     * result is an array of strings, not of objects. For example, a 31-row list becomes a
     * 31-string array. getListLocally reverses this by parsing each entry with Gson again.
     */
    public void saveListLocally(ArrayList<Matches> list)
    {
        Gson gson = new Gson();

        JSONArray jsArray = new JSONArray();

        // Json obj convertion
        for(int i=0; i<list.size() ; i++)
        {
            String json = gson.toJson(list.get(i));
            jsArray.put(json);
        }
        // Converting json array to string
        String strJson = jsArray.toString();

        // Saving the reuslt in shared preference
        if(FragmentTab1.this.isAdded()){
            if(getActivity()!=null){
                SharedPreferences.Editor prefEditor = getActivity().getSharedPreferences("copaAmericaData", Context.MODE_PRIVATE).edit();
                prefEditor.putString("jsonMatches", strJson);
                // commit() writes synchronously, so the cache is on disk before updateListView
                // runs.
                prefEditor.commit();
            }

        }else{
            Log.e("Cagaso", "muerte");
        }

    }
    // This function will get the saved data from shared preference
    public void getListLocally()
    {
        // Does nothing before the fragment is attached, since getActivity() is needed for the
        // preferences.
        if(FragmentTab1.this.isAdded()) {

            Gson gson = new Gson();

            // The default is returned when nothing was saved yet. That text does not parse as an
            // array, so the catch below leaves the built-in rows in place.
            String matches_string = getActivity().getSharedPreferences("copaAmericaData", Context.MODE_PRIVATE).getString("jsonMatches", "");

            try {
                // instatntiating the list (this list contains all the details stored in it after parsing the Json

                partidos_actualizados.clear();
                // The buffer is already cleared at this point, so a parse failure leaves it empty
                // or partly filled but never assigned to partidos.
                JSONArray jsonArray = new JSONArray(matches_string);

                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each stored entry is itself a JSON string; toString() yields it for Gson to
                    // map back to a Matches row.
                    Matches dummy_match = gson.fromJson(jsonArray.get(i).toString(), Matches.class);
                    partidos_actualizados.add(dummy_match);
                }

                if (partidos_actualizados.size() > 0) {
                    // Only a non-empty cache replaces the shown rows; an empty array keeps the
                    // built-in list.
                    partidos = partidos_actualizados;
                    if (partidos.size() > 0) {
                        updateListView();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private ShareActionProvider mShareActionProvider;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops items already in the menu so that only menu_main2's items are shown for this tab.
        menu.clear();
        inflater.inflate(R.menu.menu_main2, menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Refresh starts a fetch, and the rating item opens the store page through ACTION_VIEW.
        // Handled items still return the base class result.
        switch (item.getItemId()) {
            case R.id.action_refresh:
                Toast.makeText(getActivity(), R.string.loading_matches, Toast.LENGTH_LONG).show();
                updateMatches();
                break;
            case R.id.help_us_rate_us:
                String myUrl = "https://play.google.com/store/apps/details?id=com.brarorex.ca2015";
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl)));
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Fetches on every resume, including the first one after onCreateView, so remote data
        // replaces the built-in or cached rows whenever the query succeeds.
        updateMatches();

    }

    /**
     * Appends to partidos without clearing it, so callers clear first, as onCreateView does.
     */
    public void loadOriginalMatches(){


        // Arguments follow the order of the Parse fields read in updateMatches: two teams, two
        // scores, day, hour, minute, month, stadium, type. Header rows fill the first eight with
        // "-", put a section key in the stadium slot and use "etiqueta" as type.
        Matches partidoHeader = new Matches("-", "-", "-", "-", "-", "-", "-", "-", "fase_grupo", "etiqueta");
        Matches partido1 = new Matches("Chile", "Ecuador", "-", "-", "11", "20", "30", "Junio", "Estadio Nacional de Santiago", "grupo");
        Matches partido2 = new Matches("Mexico", "Bolivia", "-", "-", "12", "20", "30", "Junio", "Estadio Sausalito de Viña del Mar", "grupo");
        Matches partido3 = new Matches("Uruguay", "Jamaica", "-", "-", "13", "16", "00", "Junio", "Estadio Calvo y Bascuñan de Antofagasta", "grupo");
        Matches partido4 = new Matches("Argentina", "Paraguay", "-", "-", "13", "18", "30", "Junio", "Estadio La Portada de La Serena", "grupo");
        Matches partido5 = new Matches("Colombia", "Venezuela", "-", "-", "14", "16", "00", "Junio", "Estadio El Teniente de Rancagua", "grupo");
        Matches partido6 = new Matches("Brasil", "Peru", "-", "-", "14", "18", "30", "Junio", "Estadio Germán Becker de Temuco", "grupo");
        Matches partido7 = new Matches("Ecuador", "Bolivia", "-", "-", "15", "18", "00", "Junio", "Estadio Elías Figueroa de Valparaiso", "grupo");
        Matches partido8 = new Matches("Chile", "Mexico", "-", "-", "15", "20", "30", "Junio", "Estadio Nacional de Santiago", "grupo");
        Matches partido9 = new Matches("Paraguay", "Jamaica", "-", "-", "16", "18", "00", "Junio", "Estadio Calvo y Bascuñan de Antofagasta", "grupo");
        Matches partido10 = new Matches("Argentina", "Uruguay", "-", "-", "16", "20", "30", "Junio", "Estadio de La Portada de La Serena", "grupo");
        Matches partido11 = new Matches("Brasil", "Colombia", "-", "-", "17", "20", "30", "Junio", "Estadio Monumental de Santiago", "grupo");
        Matches partido12 = new Matches("Peru", "Venezuela", "-", "-", "18", "20", "30", "Junio", "Estadio Elías Figueroa de Valparaiso", "grupo");
        Matches partido13 = new Matches("Mexico", "Ecuador", "-", "-", "19", "18", "00", "Junio", "Estadio El Teniente de Rancagua", "grupo");
        Matches partido14 = new Matches("Chile", "Bolivia", "-", "-", "19", "20", "30", "Junio", "Estadio Nacional de Santiago", "grupo");
        Matches partido15 = new Matches("Uruguay", "Paraguay", "-", "-", "20", "16", "00", "Junio", "Estadio La Portada de La Serena", "grupo");
        Matches partido16 = new Matches("Argentina", "Jamaica", "-", "-", "20", "18", "30", "Junio", "Estadio Sausalito de Viña del Mar", "grupo");
        Matches partido17 = new Matches("Colombia", "Peru", "-", "-", "21", "16", "00", "Junio", "Estadio Germán Becker de Temuco", "grupo");
        Matches partido18 = new Matches("Brasil", "Venezuela", "-", "-", "21", "18", "30", "Junio", "Estadio Monumental de Santiago", "grupo");

        Matches partidoHeader2 = new Matches("-", "-", "-", "-", "-", "-", "-", "-", "cuartos_final", "etiqueta");
        // Knockout rows name their sides by group position or by the date of an earlier match,
        // since the teams are not known yet.
        Matches partido19 = new Matches("1 grupo A", "1° 3ero", "-", "-", "24", "20", "30", "Junio", "Estadio Nacional de Santiago", "cuartosu");
        Matches partido20 = new Matches("2 grupo A", "2 grupo C", "-", "-", "25", "20", "30", "Junio", "Estadio Germán Becker de Temuco", "cuartos");
        Matches partido21 = new Matches("1 grupo B", "2° 3ero", "-", "-", "26", "20", "30", "Junio", "Estadio Sausalito de Viña del Mar", "cuartos");
        Matches partido22 = new Matches("1 grupo C", "2 grupo B", "-", "-", "27", "18", "30", "Junio", "Estadio Municipal de Concepción", "cuartos");

        Matches partidoHeader3 = new Matches("-", "-", "-", "-", "-", "-", "-", "-", "semi_final", "etiqueta");
        Matches partido23 = new Matches("G 24/06", "G 25/06", "-", "-", "29", "20", "30", "Junio", "Estadio Nacional de Santiago", "semifinales");
        Matches partido24 = new Matches("G 26/06", "G 27/06", "-", "-", "30", "20", "30", "Junio", "Estadio Municipal de Concepción", "semifinales");

        Matches partidoHeader4 = new Matches("-", "-", "-", "-", "-", "-", "-", "-", "tercer_y_cuarto", "etiqueta");
        Matches partido25 = new Matches("P 29/06", "P 30/06", "-", "-", "3", "20", "30", "Julio", "Estadio Municipal de Concepción", "3ery4to");

        Matches partidoHeader5 = new Matches("-", "-", "-", "-", "-", "-", "-", "-", "la_final", "etiqueta");
        Matches partido26 = new Matches("G 29/06", "G 30/06", "-", "-", "4", "17", "00", "Julio", "Estadio Nacional", "final");


        // The order of adds is the display order: each section header comes right before its
        // matches, 31 rows in all.
        partidos.add(partidoHeader);
        partidos.add(partido1);
        partidos.add(partido2);
        partidos.add(partido3);
        partidos.add(partido4);
        partidos.add(partido5);
        partidos.add(partido6);
        partidos.add(partido7);
        partidos.add(partido8);
        partidos.add(partido9);
        partidos.add(partido10);
        partidos.add(partido11);
        partidos.add(partido12);
        partidos.add(partido13);
        partidos.add(partido14);
        partidos.add(partido15);
        partidos.add(partido16);
        partidos.add(partido17);
        partidos.add(partido18);
        partidos.add(partidoHeader2);
        partidos.add(partido19);
        partidos.add(partido20);
        partidos.add(partido21);
        partidos.add(partido22);
        partidos.add(partidoHeader3);
        partidos.add(partido23);
        partidos.add(partido24);
        partidos.add(partidoHeader4);
        partidos.add(partido25);
        partidos.add(partidoHeader5);
        partidos.add(partido26);
    }

    /**
     * The query runs in the background, and the callback fills partidos_actualizados, caches it
     * and rebuilds the adapter. Each toast is shown only while attached, because the callback can
     * arrive after the fragment has left its activity.
     */
    public void updateMatches(){

        Log.d("tab", "Actualizando calendar");

        if(isAdded()){
            Toast.makeText(getActivity().getApplicationContext(), R.string.updating_results, Toast.LENGTH_SHORT).show();
        }
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Matches");
        // Rows are shown in creation order on the server, so that order decides the order of the
        // matches.
        query.orderByAscending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> partidos_parse, ParseException e) {
                if (e == null) {

                    // The buffer may be the same list as partidos, so clearing it here also
                    // empties the shown rows until the loop refills them.
                    partidos_actualizados.clear();

                    // Only one section header is added, and it comes before all fetched rows. Any
                    // other headers must come from the fetched rows themselves.
                    Matches partidoHeader = new Matches("", "", "", "", "", "", "", "", "fase_grupo", "etiqueta");
                    partidos_actualizados.add(partidoHeader);

                    for(int i = 0; i < partidos_parse.size(); i++){

                        // Each field is cast to String. A missing field becomes null, while a
                        // stored value of another type throws ClassCastException inside the
                        // callback.
                        Matches partidoDummy = new Matches(
                                (String) partidos_parse.get(i).get("pais1"),
                                (String) partidos_parse.get(i).get("pais2"),
                                (String) partidos_parse.get(i).get("score1"),
                                (String) partidos_parse.get(i).get("score2"),
                                (String) partidos_parse.get(i).get("dia"),
                                (String) partidos_parse.get(i).get("hora"),
                                (String) partidos_parse.get(i).get("minuto"),
                                (String) partidos_parse.get(i).get("mes"),
                                (String) partidos_parse.get(i).get("estadio"),
                                (String) partidos_parse.get(i).get("tipo")
                        );

                        partidos_actualizados.add(partidoDummy);

                    }

                    // From here on, partidos and partidos_actualizados refer to the same list.
                    partidos = partidos_actualizados;

                    // Caches before rebuilding the list, so the next onCreateView shows this data
                    // even without a network.
                    saveListLocally(partidos);
                    updateListView();
                    if(isAdded()){
                        Toast.makeText(getActivity().getApplicationContext(), R.string.matches_updated, Toast.LENGTH_SHORT).show();
                    }

                } else {

                    // On failure, the shown rows are kept and an ErrorCopa object is saved, tagged
                    // with this tab.
                    ParseObject matchError = new ParseObject("ErrorCopa");
                    matchError.put("where", "frag1");
                    // Concatenation gives the text "null" when the exception has no cause.
                    matchError.put("user", e.getCause() + "");
                    matchError.saveInBackground();

                    if(isAdded()){
                        Toast.makeText(getActivity().getApplicationContext(), R.string.error_loading_matches, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    public void updateListView(){

        // Builds a new adapter over the current list rather than notifying the old one. Empty
        // lists and detached fragments are skipped, so the previous rows stay on screen.
        if (partidos != null && isAdded() && partidos.size() > 0) {
            matchCustomAdapter adapter = new matchCustomAdapter(getActivity(), partidos);
            setListAdapter(adapter);
        }
    }
}
