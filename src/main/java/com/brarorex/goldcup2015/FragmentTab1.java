/*
 * Shows a tournament match schedule in a swipe-to-refresh list, with a banner ad and an options
 * menu. Match rows come from the Parse class "Matches" in updateMatches(), which rebuilds the
 * list, caches it as JSON in the "copaAmericaData" preferences and rebinds the adapter through
 * updateListView(). On resume, getListLocally() reloads that cache when the list shows fewer than
 * two rows. checkIfUpdateNeeded() then starts a fresh query if the last successful fetch, stamped
 * in the MyPrefs file, is more than two minutes old. The partidos field is the list the adapter
 * displays, and partidos_actualizados is the list each load rebuilds before it is assigned to
 * partidos.
 */
package com.brarorex.goldcup2015;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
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

public class FragmentTab1 extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Name of the preferences file that holds only the last-update timestamp. Match data goes to
     * the separate "copaAmericaData" file.
     */
    public static final String MyPreferences = "MyPrefs";

    private ShareActionProvider mShareActionProvider;

    private SwipeRefreshLayout swipeLayout;

    /**
     * List bound to the list adapter. It is replaced by reference, not copied, whenever a load
     * produces new rows.
     */
    ArrayList<Matches> partidos = new ArrayList<Matches>();
    /**
     * Working list that getListLocally() and updateMatches() clear and refill. After either
     * assigns it to partidos, both fields point at the same list, so the next clear() also empties
     * partidos.
     */
    ArrayList<Matches> partidos_actualizados = new ArrayList<Matches>();

    boolean actualizados = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Inicializo Parse
        Parse.initialize(getActivity(), "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.activity_calendar, container, false);

        // The activity's launch intent is passed so that Parse analytics can record this opening.
        ParseAnalytics.trackAppOpened(getActivity().getIntent());

        //Inicializo mi custom adapter para los partidos
        matchCustomAdapter adapter = new matchCustomAdapter(getActivity(), partidos);
        // At this point partidos is normally still empty, so the list starts blank until onResume
        // loads cached or remote rows.
        setListAdapter(adapter);

        //Pongo el banner
        AdView mAdView = (AdView) rootView.findViewById(R.id.adView);

        // The banner starts hidden and is shown once an ad has loaded.
        mAdView.setVisibility(View.GONE);

        AdRequest adRequest = new AdRequest.Builder().build();
        // The request is sent while the view is hidden. Only the listener below makes it visible,
        // so if no ad loads the banner takes no space.
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked.
        setHasOptionsMenu(true);

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        // Four colours cycle in the refresh spinner, and orange is listed twice.
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        return rootView;
    }

    @Override
    public void onRefresh() {
        // The query runs in the background and this returns at once, so the spinner is not tied to
        // its completion.
        updateMatches();
        // The spinner is stopped after a fixed 2000 ms, whether or not the Parse query has
        // answered by then.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                swipeLayout.setRefreshing(false);
            }
        }, 2000);
    }

    //Guarda una lista de partidos en local como Shared Preferences, todo el array, en un string
    public void saveListLocally (ArrayList<Matches> partidos) {
        // Each match is turned into its own JSON string by Gson and stored as a string element.
        // The saved value is therefore an array of quoted JSON strings, not nested objects, and
        // getListLocally() depends on that shape.
        Gson gson = new Gson();
        JSONArray jsArray = new JSONArray();

        for (int i=0;i<partidos.size();i++) {
            String json = gson.toJson(partidos.get(i));
            jsArray.put(json);
        }

        String json_string_array = jsArray.toString();

        // The save needs an attached activity for its preferences. When detached the list is only
        // logged as lost, so a late Parse answer may leave the cache unchanged.
        if (isAdded()) {
            if (getActivity() != null) {
                SharedPreferences preferences = getActivity().getSharedPreferences("copaAmericaData", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefEditor = preferences.edit();
                prefEditor.putString("jsonMatches", json_string_array);
                // commit() writes synchronously, so the cache is on disk before updateListView()
                // runs in the caller.
                prefEditor.commit();
            }
        } else {
            Log.e("Cagaso", "muerte");
        }
    }

    /**
     * Rebuilds the list from the cached JSON. With no cache the default "" makes new JSONArray
     * throw JSONException, which is caught and printed, leaving partidos_actualizados empty.
     */
    public void getListLocally () {
        if (isAdded()) {
            Gson gson = new Gson();
            SharedPreferences preferences = getActivity().getSharedPreferences("copaAmericaData", Context.MODE_PRIVATE);
            String matches_string = preferences.getString("jsonMatches", "");
            Matches dummy_match;

            try {
                // The clear runs before parsing, so a parse failure still leaves this list empty.
                // Through the shared reference, that can also empty partidos.
                partidos_actualizados.clear();
                JSONArray jsonArray = new JSONArray(matches_string);

                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is one Gson string written by saveListLocally(). toString()
                    // returns that text, which Gson maps back to a Matches.
                    dummy_match = gson.fromJson(jsonArray.get(i).toString(), Matches.class);
                    partidos_actualizados.add(dummy_match);
                }

                // Only a non-empty cache replaces the shown list, so an empty stored array keeps
                // the current rows.
                if (partidos_actualizados.size() > 0) {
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

    //Inicializo el menú
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items that the host activity or another fragment already added, so
        // only menu_main2 appears.
        menu.clear();
        inflater.inflate(R.menu.menu_main2, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //Petición de actualizar cuadros
            case R.id.action_refresh:
                // The long toast comes before updateMatches(), which shows its own short toast
                // when the fragment is attached.
                Toast.makeText(getActivity(), R.string.loading_matches, Toast.LENGTH_LONG).show();
                updateMatches();
                break;

            case R.id.help_us_rate_us:
                String myUrl = "https://play.google.com/store/apps/details?id=com.brarorex.goldcup2015";
                // Opens the store page for this app in whatever app handles ACTION_VIEW for the
                // URL.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl));
                startActivity(i);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume () {
        super.onResume();

        // A count below 2 means the adapter holds at most the header row, for example the empty
        // list bound in onCreateView. Only then is the local cache read.
        if (getListAdapter().getCount() < 2) {
            getListLocally();
        }

        // Runs after the cache load, so cached rows appear at once and the network result replaces
        // them later.
        if (checkIfUpdateNeeded()) {
            updateMatches();
        }
    }

    public boolean checkIfUpdateNeeded () {
        //Obtengo preferencias de usuario
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences(MyPreferences, Context.MODE_PRIVATE);

        //Obtengo el tiempo actual
        long timeNow = System.currentTimeMillis();
        // A missing key reads as 0, so on first run timeNow - 0 is far above the limit and an
        // update always starts.
        long timeLastUpdate = sharedpreferences.getLong("lastUpdateTab1", 0);

        // The limit is 2*60*1000 = 120000 ms, two minutes. A fetch stamped 90000 ms ago returns
        // false, and one stamped 150000 ms ago returns true.
        if (timeNow - timeLastUpdate > 2*60*1000) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fills partidos with a fixed schedule: a header, then 26 matches with four more label rows,
     * 31 entries in total. The constructor arguments follow the same order updateMatches() reads
     * from Parse: pais1, pais2, score1, score2, dia, hora, minuto, mes, estadio and tipo.
     */
    public void loadOriginalMatches () {
        //PRIMERA RONDA DE PARTIDOS
        Matches partidoHeader = new Matches("-", "-", "-", "-", "-", "-", "-", "-", "fase_grupo", "etiqueta");
        // Scores are "-" because none of these matches have results in this built-in data.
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

        //Etiqueta de Cuartos de Final
        Matches partido19 = new Matches("-", "-", "-", "-", "-", "-", "-", "-", "cuartos_final", "etiqueta");

        //Cuartos de Final
        Matches partido20 = new Matches("1 grupo A", "1° 3ero", "-", "-", "24", "20", "30", "Junio", "Estadio Nacional de Santiago", "cuartosu");
        // Knockout rows hold placeholders such as group positions or "G 24/06" in place of team
        // names.
        Matches partido21 = new Matches("2 grupo A", "2 grupo C", "-", "-", "25", "20", "30", "Junio", "Estadio Germán Becker de Temuco", "cuartos");
        Matches partido22 = new Matches("1 grupo B", "2° 3ero", "-", "-", "26", "20", "30", "Junio", "Estadio Sausalito de Viña del Mar", "cuartos");
        Matches partido23 = new Matches("1 grupo C", "2 grupo B", "-", "-", "27", "18", "30", "Junio", "Estadio Municipal de Concepción", "cuartos");

        //Etiqueta de Semi Finales
        Matches partido24 = new Matches("-", "-", "-", "-", "-", "-", "-", "-", "semi_final", "etiqueta");

        //Semi Finales
        Matches partido25 = new Matches("G 24/06", "G 25/06", "-", "-", "29", "20", "30", "Junio", "Estadio Nacional de Santiago", "semifinales");
        Matches partido26 = new Matches("G 26/06", "G 27/06", "-", "-", "30", "20", "30", "Junio", "Estadio Municipal de Concepción", "semifinales");

        //Etiqueta de 3er y 4to Puesto
        Matches partido27 = new Matches("-", "-", "-", "-", "-", "-", "-", "-", "tercer_y_cuarto", "etiqueta");

        //3er y 4to Puesto
        Matches partido28 = new Matches("P 29/06", "P 30/06", "-", "-", "3", "20", "30", "Julio", "Estadio Municipal de Concepción", "3ery4to");

        //Etiqueta de La Final
        Matches partido29 = new Matches("-", "-", "-", "-", "-", "-", "-", "-", "la_final", "etiqueta");

        //La Final
        Matches partido30 = new Matches("G 29/06", "G 30/06", "-", "-", "4", "17", "00", "Julio", "Estadio Nacional", "final");

        //Añado todos los partidos a la lista de partidos
        //PRIMERA RONDA
        partidos.add(partidoHeader);
        // Appending keeps each label directly before its matches, since the adapter shows rows in
        // list order.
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
        partidos.add(partido19);
        partidos.add(partido20);
        partidos.add(partido21);
        partidos.add(partido22);
        partidos.add(partido23);
        partidos.add(partido24);
        partidos.add(partido25);
        partidos.add(partido26);
        partidos.add(partido27);
        partidos.add(partido28);
        partidos.add(partido29);
        partidos.add(partido30);
    }

    //Actualiza los partidos, buscando cambios en Parse
    public void updateMatches() {
        Log.d("tab", "Actualizando calendar");
        //Si ya está añadido el fragment
        if (isAdded()) Toast.makeText(getActivity().getApplicationContext(), R.string.updating_results, Toast.LENGTH_SHORT).show();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Matches");
        // Rows are shown in the order they were created in Parse, so the backend's insertion order
        // defines the schedule order.
        query.orderByAscending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                if (e == null) {

                    Matches partidoDummy;
                    //Limpio el array con todos partidos
                    partidos_actualizados.clear();

                    // The header is added locally because the Parse rows hold only matches. Its
                    // fields are "" here, unlike the "-" in loadOriginalMatches().
                    Matches partidoHeader = new Matches("", "", "", "", "", "", "", "", "fase_grupo", "etiqueta");
                    partidos_actualizados.add(partidoHeader);

                    // Each field is cast to String, so a Parse field of another type throws
                    // ClassCastException, while an absent field passes through as null.
                    for (int i=0;i<parseObjects.size();i++) {
                        //Paso a crear todos los partidos de una
                        partidoDummy = new Matches((String)parseObjects.get(i).get("pais1"), (String) parseObjects.get(i).get("pais2"),
                                (String) parseObjects.get(i).get("score1"), (String) parseObjects.get(i).get("score2"),
                                (String) parseObjects.get(i).get("dia"), (String) parseObjects.get(i).get("hora"), (String) parseObjects.get(i).get("minuto"),
                                (String) parseObjects.get(i).get("mes"), (String) parseObjects.get(i).get("estadio"), (String) parseObjects.get(i).get("tipo"));
                        partidos_actualizados.add(partidoDummy);
                    }

                    // The order is: replace the shown list, cache it, rebind the adapter, then
                    // stamp the time. The stamp is written only after a successful fetch, so a
                    // failure lets the next resume retry.
                    partidos = partidos_actualizados;

                    saveListLocally(partidos);
                    updateListView();
                    if (isAdded()) Toast.makeText(getActivity().getApplicationContext(), R.string.matches_updated, Toast.LENGTH_SHORT).show();
                    //Llamo a función de Actualizada
                    updateLastTimeUpdatedTab1();
                } else {
                    // On failure an "ErrorCopa" row is saved in Parse. Its "user" field holds the
                    // exception's cause as text, which is "null" when there is no cause.
                    ParseObject error = new ParseObject("ErrorCopa");
                    error.put("where", "frag1");
                    error.put("user", ""+e.getCause());
                    error.saveInBackground();
                    if (isAdded()) Toast.makeText(getActivity().getApplicationContext(), R.string.error_loading_matches, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void updateLastTimeUpdatedTab1 () {
        //Obtengo el tiempo actual
        long timeRightNow = System.currentTimeMillis();

        // El fragment puede estar desacoplado cuando llega la respuesta de Parse
        if (getActivity() == null) {
            // The time is taken before this check, but nothing is stored when detached. The next
            // resume then sees the old timestamp and fetches again.
            return;
        }

        //Obtengo preferencias de usuario
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences(MyPreferences, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();

        // This is the key that checkIfUpdateNeeded() reads, from the same MyPrefs file.
        editor.putLong("lastUpdateTab1", timeRightNow);
        editor.commit();
    }

    public void updateListView () {
        // The list is rebound only with rows to show and an attached activity. An empty list
        // leaves the previous adapter in place.
        if (partidos != null && isAdded() && partidos.size() > 0) {
            // A new adapter is built around the current partidos reference, because the field may
            // now point at a different list than the adapter built in onCreateView.
            matchCustomAdapter adapter = new matchCustomAdapter(getActivity(), partidos);
            setListAdapter(adapter);
        }
    }
}
