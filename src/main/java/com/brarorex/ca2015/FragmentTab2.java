/*
 * Shows the group standings as a list, one header row per group followed by its teams. It fills in
 * the same three stages as the fixture tab: built-in rows with zeroed figures, then rows cached
 * under "jsonPaises" in the shared "copaAmericaData" preferences, then rows fetched from the Parse
 * "Paises" class on each resume or refresh. A successful fetch orders rows by Pos_total, drops the
 * first one, caches the rest and rebuilds the adapter. A failed fetch saves an ErrorCopa object
 * and keeps what is shown. paises feeds the adapter; paises_actualizados is where cache reads and
 * fetches are built before they become paises.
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

import com.brarorex.goldcup2015.countryCustomAdapter;
import com.brarorex.goldcup2015.Pais;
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

public class FragmentTab2 extends ListFragment {

    /**
     * Rows the adapter shows: a header row for each group, followed by that group's teams.
     */
    ArrayList<Pais> paises = new ArrayList<Pais>();
    /**
     * Buffer for cache reads and fetches. After it is assigned to paises, both fields refer to one
     * list, so clearing one empties the other.
     */
    ArrayList<Pais> paises_actualizados = new ArrayList<Pais>();

    boolean actualizados = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs on every view creation, so Parse is set up before the query in updateMatches.
        Parse.initialize(getActivity(), "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        View view = inflater.inflate(R.layout.activity_groups, container, false);

        // Replaces the rows of an earlier view with the built-in group rows.
        paises.clear();
        // Adds the built-in group rows despite the name; it must follow the clear above because it
        // only appends.
        loadOriginalMatches();

        countryCustomAdapter adapter = new countryCustomAdapter(getActivity(), paises);
        setListAdapter(adapter);

        // Look up the AdView as a resource and load a request.
        final AdView mAdView = (AdView) view.findViewById(R.id.adView);
        // Hidden until the listener below reports a loaded ad; it stays hidden if none loads.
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

        setHasOptionsMenu(true);

        // Cached standings, if any, replace the built-in rows before the network fetch in
        // onResume.
        getListLocally();


        return view;
    }

    /**
     * Same format as the fixture cache: one Gson JSON string per row, inside an array stored as
     * text.
     */
    public void saveListLocally(ArrayList<Pais> list)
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
        if(FragmentTab2.this.isAdded()){
            if(getActivity()!=null){
                SharedPreferences.Editor prefEditor = getActivity().getSharedPreferences("copaAmericaData",Context.MODE_PRIVATE).edit();
                prefEditor.putString("jsonPaises", strJson);
                prefEditor.commit();
            }

        }else{
            Log.e("Cagaso", "muerte");
        }

    }
    // This function will get the saved data from shared preference
    public void getListLocally()
    {
        // Parsed rows replace the contents of paises_actualizados.
        if(FragmentTab2.this.isAdded()) {

            Gson gson = new Gson();

            // With nothing saved, the default does not parse as an array, and the catch keeps the
            // built-in rows.
            String paises_string = getActivity().getSharedPreferences("copaAmericaData", Context.MODE_PRIVATE).getString("jsonPaises", "");

            try {
                paises_actualizados.clear();
                JSONArray jsonArray = new JSONArray(paises_string);

                for (int i = 0; i < jsonArray.length(); i++) {
                    Pais dummy_pais = gson.fromJson(jsonArray.get(i).toString(), Pais.class);
                    paises_actualizados.add(dummy_pais);
                }

                // An empty cached array keeps the built-in rows.
                if (paises_actualizados.size() > 0) {
                    paises = paises_actualizados;
                    if (paises.size() > 0) {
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
        // Clears existing items so that only menu_main2's entries appear for this tab.
        menu.clear();
        inflater.inflate(R.menu.menu_main2, menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Refresh reloads the standings through updateMatches. The rating item opens the store
        // page, and handled items still return the base class result.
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

    public void loadOriginalMatches(){
        // Arguments follow the Parse fields read in updateMatches: name, gc, gf, grupo, pe, pg,
        // pj, pos, pp, pts, dg. Header rows carry the group letter as name and "etiqueta" as
        // group.
        Pais pais1a = new Pais("A", "-", "-", "etiqueta", "-","-","-","-","-","-","-");
        Pais pais2a = new Pais("Chile", "0", "0", "a", "0","0","0","1","0","0","0");
        Pais pais3a = new Pais("Ecuador", "0", "0", "a", "0","0","0","2","0","0","0");
        Pais pais4a = new Pais("Bolivia", "0", "0", "a", "0","0","0","3","0","0","0");
        Pais pais5a = new Pais("Mexico", "0", "0", "a", "0","0","0","4","0","0","0");

        Pais pais1b = new Pais("B", "-", "-", "etiqueta", "-","-","-","-","-","-","-");
        Pais pais2b = new Pais("Argentina", "0", "0", "b", "0","0","0","1","0","0","0");
        Pais pais3b = new Pais("Uruguay", "0", "0", "b", "0","0","0","2","0","0","0");
        Pais pais4b = new Pais("Paraguay", "0", "0", "b", "0","0","0","3","0","0","0");
        Pais pais5b = new Pais("Jamaica", "0", "0", "b", "0","0","0","4","0","0","0");

        Pais pais1c = new Pais("C", "-", "-", "etiqueta", "-","-","-","-","-","-","-");
        Pais pais2c = new Pais("Brasil", "0", "0", "c", "0","0","0","1","0","0","0");
        Pais pais3c = new Pais("Colombia", "0", "0", "c", "0","0","0","2","0","0","0");
        Pais pais4c = new Pais("Peru", "0", "0", "c", "0","0","0","3","0","0","0");
        Pais pais5c = new Pais("Venezuela", "0", "0", "c", "0","0","0","4","0","0","0");

        // Fifteen rows: three groups, each a header followed by four teams in pos order.
        paises.add(pais1a);
        paises.add(pais2a);
        paises.add(pais3a);
        paises.add(pais4a);
        paises.add(pais5a);
        paises.add(pais1b);
        paises.add(pais2b);
        paises.add(pais3b);
        paises.add(pais4b);
        paises.add(pais5b);
        paises.add(pais1c);
        paises.add(pais2c);
        paises.add(pais3c);
        paises.add(pais4c);
        paises.add(pais5c);

    }

    public void updateListView(){

        // Unlike the fixture tab, an empty list is still shown, since size is not checked.
        if(paises!=null && FragmentTab2.this.isAdded()){
            countryCustomAdapter adapter = new countryCustomAdapter(getActivity(), paises);
            setListAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on each resume, so remote standings replace built-in or cached rows whenever the
        // query succeeds.
        updateMatches();
    }

    public void updateMatches(){

        Log.d("tab", "Actualizando tabla");
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Paises");
        // Rows are ordered by Pos_total on the server, and the first row in that order is dropped
        // below.
        query.orderByAscending("Pos_total");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> paises_parse, ParseException e) {
                if (e == null) {

                    paises_actualizados.clear();

                    for(int i = 0; i < paises_parse.size(); i++){

                        // The +"" concatenation turns any stored value into text, and a missing
                        // field into "null", so no cast can fail here.
                        Pais paisDummy = new Pais(
                                paises_parse.get(i).get("pais")+"",
                                paises_parse.get(i).get("gc")+"",
                                paises_parse.get(i).get("gf")+"",
                                paises_parse.get(i).get("grupo")+"",
                                paises_parse.get(i).get("pe")+"",
                                paises_parse.get(i).get("pg")+"",
                                paises_parse.get(i).get("pj")+"",
                                paises_parse.get(i).get("pos")+"",
                                paises_parse.get(i).get("pp")+"",
                                paises_parse.get(i).get("pts")+"",
                                paises_parse.get(i).get("dg")+""
                        );

                        paises_actualizados.add(paisDummy);
                    }

                    // From here on, paises and paises_actualizados refer to the same list.
                    paises = paises_actualizados;
                    // Drops the first row in Pos_total order before caching and display. An empty
                    // result has none to drop.
                    if (paises.size() > 0) {
                        paises.remove(0);
                    }

                    // Caches what is shown, after the first row is removed, so the next start
                    // shows the same rows.
                    saveListLocally(paises);
                    updateListView();
                    if(FragmentTab2.this.isAdded()){
                        Toast.makeText(getActivity().getApplicationContext(), R.string.matches_updated, Toast.LENGTH_SHORT).show();
                    }

                } else {

                    // On failure, the shown rows are kept and an ErrorCopa object is saved, tagged
                    // with this tab; a missing cause is stored as "null".
                    ParseObject matchError = new ParseObject("ErrorCopa");
                    matchError.put("where", "frag2");
                    matchError.put("user", e.getCause() + "");
                    matchError.saveInBackground();

                    if(FragmentTab2.this.isAdded()){
                        Toast.makeText(getActivity().getApplicationContext(), R.string.error_loading_matches, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }
}
