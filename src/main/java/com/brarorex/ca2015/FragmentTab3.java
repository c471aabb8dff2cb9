/*
 * Shows a ranked player list in a list fragment, starting with a single placeholder row and then
 * replacing it from a JSON copy cached in shared preferences and from a Parse query on the
 * "Goleadores" class. onCreateView builds the adapter and the banner ad and reads the cache.
 * onResume and the refresh menu item both call updateMatches, whose callback rebuilds the list,
 * writes it back to the cache through saveListLocally and redraws it through updateListView. After
 * any successful load, jugadores and jugadores_actualizados point to the same list object.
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

import com.brarorex.goldcup2015.Player;
import com.brarorex.goldcup2015.playerCustomAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FragmentTab3 extends ListFragment {


    /**
     * List bound to the adapter. It starts as the placeholder row and is reassigned to
     * jugadores_actualizados once rows arrive.
     */
    ArrayList<Player> jugadores = new ArrayList<Player>();
    /**
     * Buffer filled by both the cache read and the query callback before it is swapped into
     * jugadores.
     */
    ArrayList<Player> jugadores_actualizados = new ArrayList<Player>();
    boolean actualizados = false;

    private ShareActionProvider mShareActionProvider;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Parse has to be initialized before the query that onResume starts right after this view
        // is created.
        Parse.initialize(getActivity(), "YOUR_PARSE_APPLICATION_ID","YOUR_PARSE_CLIENT_KEY");

        View view = inflater.inflate(R.layout.activity_players, container, false);
        // Clearing before adding the placeholder means a recreated view shows one "Loading..." row
        // rather than several.
        jugadores.clear();
        loadOriginalPlayers();
        playerCustomAdapter adapter = new playerCustomAdapter(getActivity(), jugadores);
        setListAdapter(adapter);

        final AdView mAdView = (AdView) view.findViewById(R.id.adView);
        // The banner stays GONE, taking no layout space, until the listener below reports a loaded
        // ad.
        mAdView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);

            }
        });
        //Indicamos que la vista tiene su propio menu
        setHasOptionsMenu(true);
        // Runs after the adapter is set, so cached rows replace the placeholder. A missing entry
        // defaults to an empty string, which JSONArray rejects with a caught JSONException, so the
        // placeholder stays.
        getListLocally();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first makes this fragment's menu replace, rather than add to, items already in
        // the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_main2, menu);

        super.onCreateOptionsMenu(menu, inflater);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            // Opens the app's store listing in whatever app handles the view intent.
            case R.id.help_us_rate_us:

                String myUrl = "https://play.google.com/store/apps/details?id=com.brarorex.ca2015";

                Intent i = new Intent(Intent.ACTION_VIEW,  Uri.parse(myUrl));
                startActivity(i);
                break;
            // Shows a notice, then runs the same query that onResume runs.
            case R.id.action_refresh:
                Toast.makeText(getActivity(), R.string.loading_matches, Toast.LENGTH_LONG).show();
                updateMatches();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        // Handled items still return the superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Placeholder with empty country, goals and position, shown until data arrives.
     */
    public void loadOriginalPlayers()
    {
        Player player_dummy = new Player("Loading...","","","");
        jugadores.add(player_dummy);

    }

    public void updateListView()
    {
        // The query callback can arrive after the fragment is detached, when getActivity() would
        // return null.
        if(jugadores != null && isAdded())
        {
            playerCustomAdapter adapter = new playerCustomAdapter(getActivity(), jugadores);
            setListAdapter(adapter);
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A new query starts on every resume, including the first display, so data is refetched
        // each time the tab comes back.
        updateMatches();
    }

    /**
     * Each Player becomes its own JSON string through Gson, so the stored value is a JSON array of
     * strings rather than of objects. getListLocally reverses this by handing each element string
     * back to Gson.
     */
    public void saveListLocally(ArrayList<Player> jugadores)
    {
        Gson gson = new Gson();
        JSONArray jsArray = new JSONArray();
        for (int i = 0; i < jugadores.size(); i++) {
            String json = gson.toJson(jugadores.get(i));
            jsArray.put(json);
        }

        String str = jsArray.toString();

        // When the fragment is detached, nothing is written and only an error is logged.
        if(isAdded())
        {
            if(getActivity() != null)
            {
                SharedPreferences.Editor prefEditor =  getActivity().getSharedPreferences("copaAmericaData",Context.MODE_PRIVATE).edit();
                prefEditor.putString("jsonGoleadores", str);
                // commit writes synchronously, so the cache is updated before updateListView runs.
                prefEditor.commit();
            }

        }
        else
        {
            Log.e("Cagaso", "muerte");
        }

    }

    public void getListLocally()
    {
        // Reads only while attached, because the preferences come from the activity.
        if(isAdded())
        {
            Gson gson = new Gson();
            String jugadores_string = getActivity().getSharedPreferences("copaAmericaData",Context.MODE_PRIVATE).getString("jsonGoleadores","");
            try {
                // Cleared so cached rows do not append to a previous load.
                jugadores_actualizados.clear();
                JSONArray jsonArray = new JSONArray(jugadores_string);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Player dummy_player =gson.fromJson(jsonArray.get(i).toString(), Player.class);
                    jugadores_actualizados.add(dummy_player);
                }
                // An empty cached array leaves the current list, such as the placeholder, on
                // screen.
                if(jugadores_actualizados.size() > 0)
                {
                    jugadores = jugadores_actualizados;
                    updateListView();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public void updateMatches()
    {
        Log.d("tab","Actualizando GOL");
        // Rows are sorted ascending by the "Pos" column, while each Player's position below is
        // read from "posicion".
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Goleadores");
        query.orderByAscending("Pos");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                // A null exception means the query succeeded and parseObjects holds the rows.
                if(e == null)
                {
                    // Once jugadores already aliases jugadores_actualizados, this clear also
                    // empties the buffer that the loop below refills.
                    jugadores.clear();
                    for(int i = 0; i < parseObjects.size(); i++)
                    {
                        // Concatenating with "" turns each column into a string, so a missing
                        // column becomes "null".
                        Player player_dummy = new Player(""+parseObjects.get(i).get("nombre"),""+parseObjects.get(i).get("pais"),""+ parseObjects.get(i).get("goles"),""+parseObjects.get(i).get("posicion"));
                        jugadores_actualizados.add(player_dummy);
                    }

                    // From here both fields name the same list, which is then cached and shown.
                    jugadores = jugadores_actualizados;
                    saveListLocally(jugadores);
                    updateListView();
                    if(isAdded()) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.matches_updated, Toast.LENGTH_SHORT).show();
                    }

                }
                else
                {
                    // On failure, records an ErrorCopa object tagged "frag3" with the exception's
                    // cause, saved in the background without waiting.
                    ParseObject err = new ParseObject("ErrorCopa");
                    err.put("where", "frag3");
                    err.put("user",""+ e.getCause());
                    err.saveInBackground();

                    // Guarded like the success toast, because the callback may arrive after
                    // detachment.
                    if(isAdded()) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.error_loading_matches, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }
}
