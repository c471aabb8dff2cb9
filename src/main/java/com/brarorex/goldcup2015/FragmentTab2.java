/*
 * Shows the group standings table in a list, with a banner ad and an action-bar menu. Rows are
 * Pais objects held in paises. They come first from a JSON cache in shared preferences, read when
 * the view is created and again on resume when the adapter reports fewer than two rows, and then
 * from the Parse class "Paises". A fetch runs on resume when the stored update time is more than
 * two minutes old, or from the refresh item. A successful fetch writes the cache, rebuilds the
 * adapter and stamps the time; a failed one changes none of them.
 */
package com.brarorex.goldcup2015;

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
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FragmentTab2 extends ListFragment {
	/**
	 * Rows currently bound to the adapter. The methods below reassign this reference rather than
	 * edit the bound list, so updateListView must run before a new list is shown.
	 */
	ArrayList<Pais> paises = new ArrayList<Pais>();
	/**
	 * Working list filled by the cache reader and by the Parse callback; once either assigns it to
	 * paises, both fields name the same list.
	 */
	ArrayList<Pais> paises_actualizados = new ArrayList<Pais>();
	boolean actualizados = false;
	private ShareActionProvider mShareActionProvider;
    /**
     * Preferences file that holds only this tab's last-update time; the cached rows live in the
     * separate copaAmericaData file.
     */
    public static final String MyPreferences = "MyPrefs2";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Parse has to be initialised before updateMatches sends its query, and onResume and the
		// refresh item can both call it.
		Parse.initialize(getActivity(), "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
		View view = inflater.inflate(R.layout.activity_groups, container, false);
		// The adapter starts on the empty paises list; getListLocally swaps in a new adapter when
		// the cache has rows.
		countryCustomAdapter adapter = new countryCustomAdapter(getActivity(), paises);
		setListAdapter(adapter);
	    AdView mAdView = (AdView) view.findViewById(R.id.adView);
	    // The ad view stays GONE until an ad has loaded.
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
	    
	    
	    // Shows the last saved standings before any network fetch; the fragment is already added
	    // here, so the isAdded check inside passes.
	    getListLocally();
		return view;
	}

	/**
	 * Stores the list as a JSON array whose elements are strings, each one a Gson encoding of a
	 * Pais, under jsonPaises. Nothing is written while the fragment is detached, since getActivity
	 * supplies the preferences; commit writes synchronously on the calling thread.
	 */
	public void saveListLocally(ArrayList<Pais> paises){
		Gson gson = new Gson();
		JSONArray jsArray = new JSONArray();
		for (int i=0; i<paises.size(); i++){
			String json = gson.toJson(paises.get(i));
			jsArray.put(json);
		}
		String str = jsArray.toString();
	    if(isAdded()){
	    	if(getActivity() != null){
				SharedPreferences prefs = getActivity().getSharedPreferences("copaAmericaData", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefEditor = prefs.edit();
				prefEditor.putString("jsonPaises", str);
				prefEditor.commit();
	    	}
	    }
	    else{
	    	Log.e("Cagaso", "muerte");
	    }
		
	}

	/**
	 * Reverses saveListLocally: each array element is a string of Pais JSON that Gson decodes. The
	 * displayed list is replaced only when at least one row decodes, and a JSONException is
	 * printed and leaves paises as it was.
	 */
	public void getListLocally(){
	    if(isAdded()){
		    Gson gson = new Gson();
			String paises_string = getActivity().getSharedPreferences("copaAmericaData", Context.MODE_PRIVATE).getString("jsonPaises", "");
			try {
				paises_actualizados.clear();
				JSONArray jsonArray = new JSONArray(paises_string);
				for (int i=0; i<jsonArray.length(); i++) {
				    Pais dummy_pais =  gson.fromJson(jsonArray.get(i).toString(), Pais.class);
				    paises_actualizados.add(dummy_pais);
				}
				if(paises_actualizados.size() > 0){
					paises = paises_actualizados;
					if(paises.size()>0){
						updateListView();
					}				
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}			
	    }

	}
		
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
	    // Inflate the menu items for use in the action bar
	    inflater.inflate(R.menu.menu_main2, menu);
	    super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    switch (item.getItemId()) {
	    // Opens the app's store page through whichever activity handles ACTION_VIEW for that URL.
	    case R.id.help_us_rate_us:
	    	String myUrl = "https://play.google.com/store/apps/details?id=com.brarorex.goldcup2015";     
		    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl));
		    startActivity(intent);
		    break;
	    // A manual refresh ignores the two-minute limit that onResume applies.
	    case R.id.action_refresh:
	    	Toast toast = Toast.makeText(getActivity(), R.string.loading_matches, Toast.LENGTH_LONG);
			toast.show();
	    	updateMatches();
		    break;

    	default:
    	    return super.onOptionsItemSelected(item);
	    }
		// Handled items still return the superclass result after their break.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds a fixed 15-row table: three header rows, whose group field is etiqueta and whose
	 * figures are dashes, each followed by four teams with zeroed figures and positions 1 to 4.
	 * Arguments follow the Pais constructor order, so the eighth value is the position.
	 */
	public void loadOriginalMatches(){
		Pais pais1 = new Pais("A", "-", "-", "etiqueta", "-", "-","-","-","-","-","-");
		Pais pais2 = new Pais("Chile", "0", "0", "a", "0", "0","0","1","0","0","0");
		Pais pais3 = new Pais("Ecuador", "0", "0", "a", "0", "0","0","2","0","0","0");
		Pais pais4 = new Pais("Bolivia", "0", "0", "a", "0", "0","0","3","0","0","0");
		Pais pais5 = new Pais("Mexico", "0", "0", "a", "0", "0","0","4","0","0","0");
		Pais pais6 = new Pais("B", "-", "-", "etiqueta", "-", "-","-","-","-","-","-");
		Pais pais7 = new Pais("Argentina", "0", "0", "b", "0", "0","0","1","0","0","0");
		Pais pais8 = new Pais("Uruguay", "0", "0", "b", "0", "0","0","2","0","0","0");
		Pais pais9 = new Pais("Paraguay", "0", "0", "b", "0", "0","0","3","0","0","0");
		Pais pais10 = new Pais("Jamaica", "0", "0", "b", "0", "0","0","4","0","0","0");
		Pais pais11 = new Pais("C", "-", "-", "etiqueta", "-", "-","-","-","-","-","-");
		Pais pais12 = new Pais("Brasil", "0", "0", "c", "0", "0","0","1","0","0","0");
		Pais pais13 = new Pais("Colombia", "0", "0", "c", "0", "0","0","2","0","0","0");
		Pais pais14 = new Pais("Peru", "0", "0", "c", "0", "0","0","3","0","0","0");
		Pais pais15 = new Pais("Venezuela", "0", "0", "c", "0", "0","0","4","0","0","0");
		paises.add(pais1);
		paises.add(pais2);
		paises.add(pais3);
		paises.add(pais4);
		paises.add(pais5);
		paises.add(pais6);
		paises.add(pais7);
		paises.add(pais8);
		paises.add(pais9);
		paises.add(pais10);
		paises.add(pais11);
		paises.add(pais12);
		paises.add(pais13);
		paises.add(pais14);
		paises.add(pais15);
	}

	/**
	 * Binds a fresh adapter to whatever list paises names now. It does nothing while the fragment
	 * is detached, so a late Parse callback never asks for a missing activity here.
	 */
	public void updateListView(){
		if(paises != null){
			if(isAdded()){
				countryCustomAdapter adapter;
				adapter = new countryCustomAdapter(getActivity(), paises);
				setListAdapter(adapter);
			}
			
		}

	}
	
	
	@Override
	public void onResume(){
		super.onResume();
		// Fewer than two rows means little or nothing is shown yet, so the cache is read again
		// before deciding on a fetch.
		if(getListAdapter().getCount() < 2){
			getListLocally();
		}
		if(checkIfUpdateNeeded()){
			updateMatches();
		}
		
		
	}
	
	/**
	 * Compares the current time with the stored one, and the default of 0 makes the first run
	 * return true. Example: stored at t, a resume at t+90 s gives 90000 ms, not over 120000, so
	 * false; at t+150 s it gives 150000, so true.
	 */
	public boolean checkIfUpdateNeeded(){
		
	   SharedPreferences sharedpreferences = getActivity().getSharedPreferences(MyPreferences, Context.MODE_PRIVATE);
	   long timeNow = System.currentTimeMillis();
	   long timeLastUpdate = sharedpreferences.getLong("lastUpdateTab2", 0);
	   
	   if((timeNow-timeLastUpdate)>(2*60*1000)){ //dos minutos
		   return true;		   
	   }	   
	   return false;
	}

	
	/**
	 * Called only after a successful fetch, so a failed fetch keeps the old time and the next
	 * resume tries again.
	 */
	public void updateLastTimeUpdatedTab2(){
		long timeRightNow = System.currentTimeMillis();
		// The Parse answer can arrive after the fragment has lost its activity.
		if(getActivity() == null){
			return;
		}
		SharedPreferences sharedpreferences = getActivity().getSharedPreferences(MyPreferences, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sharedpreferences.edit();
	    editor.putLong("lastUpdateTab2", timeRightNow);
	    editor.commit();
	}
	
	
	/**
	 * Fetches every Paises object in the background, sorted by Pos_total, and turns each into a
	 * Pais. The callback can run after the fragment has detached, which is why the methods it
	 * calls check isAdded or getActivity.
	 */
	public void updateMatches(){
		Log.d("tab", "Actualizando tabla");
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Paises");
		query.orderByAscending("Pos_total");
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> parseObjects, ParseException e) {	
				if (e == null) {
					paises_actualizados.clear();
					for (int i=0; i < parseObjects.size(); i++){
						// Each field is read as "" + value, so an absent field becomes the text
						// null instead of throwing.
						Pais paisDummy = new Pais("" + parseObjects.get(i).get("pais"), "" + parseObjects.get(i).get("gc"), "" + parseObjects.get(i).get("gf"), "" + parseObjects.get(i).get("grupo"), "" + parseObjects.get(i).get("pe"), "" + parseObjects.get(i).get("pg"),  "" + parseObjects.get(i).get("pj"), "" + parseObjects.get(i).get("pos"), "" + parseObjects.get(i).get("pp"), "" + parseObjects.get(i).get("pts"), "" + parseObjects.get(i).get("dg"));
						paises_actualizados.add(paisDummy);
					}
					paises = paises_actualizados;
					// The first row of the sorted result is dropped before caching and display. An
					// empty result has none to drop.
					if(paises.size() > 0){
						paises.remove(0);
					}
					saveListLocally(paises);
					updateListView();
					if(isAdded()){
						Toast.makeText(getActivity().getApplicationContext(), R.string.matches_updated, Toast.LENGTH_SHORT).show();
					}
					updateLastTimeUpdatedTab2();
				}
				else{
					// On failure the cause is recorded as an ErrorCopa object saved in the
					// background, and the list, cache and timestamp stay as they were.
					ParseObject error = new ParseObject("ErrorCopa");
					error.put("where", "frag2");
					error.put("user", "" + e.getCause());
					error.saveInBackground();
					if(isAdded()){
						Toast.makeText(getActivity().getApplicationContext(), R.string.error_loading_matches, Toast.LENGTH_LONG).show();
					}
				}
			}
		});				
		
	}
	
	

}
