/*
 * Shows the top-scorers list with a banner ad and an action-bar menu, holding Player rows in
 * jugadores. Unlike the standings tab, it reads its JSON cache only from onResume, when the
 * adapter reports fewer than two rows. onResume also starts a fetch from the Parse class
 * Goleadores once the stored update time is over two minutes old, and the refresh item starts one
 * at any time. A successful fetch caches the rows under jsonGoleadores, rebuilds the adapter and
 * records the time in MyPrefs3.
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

public class FragmentTab3 extends ListFragment {
	/**
	 * List bound to the adapter. Later steps reassign the reference, so updateListView is needed
	 * before a new list is shown.
	 */
	ArrayList<Player> jugadores = new ArrayList<Player>();
	ArrayList<Player> jugadores_actualizados = new ArrayList<Player>();
	boolean actualizados = false;
	private ShareActionProvider mShareActionProvider;
    /**
     * Holds only this tab's last-update time; the cached rows share the copaAmericaData file with
     * the standings tab under a different key.
     */
    public static final String MyPreferences = "MyPrefs3";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Parse.initialize(getActivity(), "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
		View view = inflater.inflate(R.layout.activity_players, container, false);
		// Starts on the empty jugadores list; nothing is loaded here, so the first rows arrive
		// through onResume.
		playerCustomAdapter adapter = new playerCustomAdapter(getActivity(), jugadores);
		setListAdapter(adapter);
	    AdView mAdView = (AdView) view.findViewById(R.id.adView);
	    // The ad view stays hidden until an ad has loaded.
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
		return view;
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
	    case R.id.help_us_rate_us:
	    	String myUrl = "https://play.google.com/store/apps/details?id=com.brarorex.goldcup2015";     
		    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl));
		    startActivity(intent);
		    break;
	    // Refresh shows the loading toast and starts a fetch at once, bypassing the two-minute
	    // check.
	    case R.id.action_refresh:
	    	Toast toast = Toast.makeText(getActivity(), R.string.loading_matches, Toast.LENGTH_LONG);
			toast.show();
	    	updateMatches();
		    break;
    	default:
    	    return super.onOptionsItemSelected(item);

	    }
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Adds a single placeholder row with an empty country, goal count and position.
	 */
	public void loadOriginalPlayers(){
		Player player_dummy = new Player("Loading...", "", "", "");
		jugadores.add(player_dummy);
	}
	
	/**
	 * Binds a new adapter to the current jugadores reference, but only while the fragment is
	 * attached.
	 */
	public void updateListView(){
		if(jugadores != null){
			if(isAdded()){
				playerCustomAdapter adapter;
		 		adapter = new playerCustomAdapter(getActivity(), jugadores);
		 		setListAdapter(adapter);
			}

		}
	}
	

	@Override
	public void onResume(){
		super.onResume();
		// With fewer than two rows the cache is read first, so saved scorers appear while any
		// fetch is pending.
		if(getListAdapter().getCount() < 2){
			getListLocally();
		}
		if(checkIfUpdateNeeded()){
			updateMatches();
		}
		
		
	}

	
	/**
	 * Returns true when more than 120000 ms have passed since lastUpdateTab3, and also on the
	 * first run because the default is 0. For example, 3 minutes after the last update gives
	 * 180000 ms, so true.
	 */
	public boolean checkIfUpdateNeeded(){
		
	   SharedPreferences sharedpreferences = getActivity().getSharedPreferences(MyPreferences, Context.MODE_PRIVATE);
	   long timeNow = System.currentTimeMillis();
	   long timeLastUpdate = sharedpreferences.getLong("lastUpdateTab3", 0);
	   
	   if((timeNow-timeLastUpdate)>(2*60*1000)){ //dos minutos
		   return true;		   
	   }	   
	   return false;
	}

	/**
	 * Runs only after a successful fetch; a failure keeps the old time, so the next resume fetches
	 * again.
	 */
	public void updateLastTimeUpdatedTab3(){
		long timeRightNow = System.currentTimeMillis();
		// The Parse answer can arrive after the fragment has lost its activity.
		if(getActivity() == null){
			return;
		}
		SharedPreferences sharedpreferences = getActivity().getSharedPreferences(MyPreferences, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sharedpreferences.edit();
	    editor.putLong("lastUpdateTab3", timeRightNow);
	    editor.commit();
	}
	
	/**
	 * Encodes each Player with Gson and stores the JSON strings as elements of one array under
	 * jsonGoleadores; nothing is written while the fragment is detached.
	 */
	public void saveListLocally(ArrayList<Player> jugadores){
		Gson gson = new Gson();
		JSONArray jsArray = new JSONArray();
		for (int i=0; i<jugadores.size(); i++){
			String json = gson.toJson(jugadores.get(i));
			jsArray.put(json);
		}
		String str = jsArray.toString();
	    if(isAdded()){
	    	if(getActivity() != null){
				SharedPreferences prefs = getActivity().getSharedPreferences("copaAmericaData", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefEditor = prefs.edit();
				prefEditor.putString("jsonGoleadores", str);
				prefEditor.commit();
	    	}

	    }
	    else{
	    	Log.e("Cagaso", "muerte");
	    }
		
	}

	/**
	 * Decodes the array written by saveListLocally back into Player objects and shows them only if
	 * at least one was read; a JSONException is printed and the current list stays.
	 */
	public void getListLocally(){
	    if(isAdded()){
			Gson gson = new Gson();
			String jugadores_string = getActivity().getSharedPreferences("copaAmericaData", Context.MODE_PRIVATE).getString("jsonGoleadores", "");
			try {
				jugadores_actualizados.clear();
				JSONArray jsonArray = new JSONArray(jugadores_string);
				for (int i=0; i<jsonArray.length(); i++) {
				    Player dummy_player =  gson.fromJson(jsonArray.get(i).toString(), Player.class);
				    jugadores_actualizados.add(dummy_player);
				}
				if(jugadores_actualizados.size() > 0){
					jugadores = jugadores_actualizados;
					updateListView();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}			
	    }

	}
	
	
	/**
	 * Queries all Goleadores objects in the background, sorted ascending by posicion. Unlike the
	 * standings fetch, no row is dropped from the result.
	 */
	public void updateMatches(){
		Log.d("tab", "Actualizando GOL");
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Goleadores");
		query.orderByAscending("posicion");
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> parseObjects, ParseException e) {	
				if (e == null) {
					jugadores.clear();
					for (int i=0; i < parseObjects.size(); i++){
						// Fields are joined to "" so a missing one becomes the text null. The
						// constructor order is name, country, goals, position.
						Player playerDummy = new Player("" + parseObjects.get(i).get("nombre"), "" + parseObjects.get(i).get("pais"), "" + parseObjects.get(i).get("goles"), "" + parseObjects.get(i).get("posicion"));
						jugadores_actualizados.add(playerDummy);
					}
					jugadores = jugadores_actualizados;
					saveListLocally(jugadores);
					updateListView();
					if(isAdded()){
						Toast.makeText(getActivity().getApplicationContext(), R.string.matches_updated, Toast.LENGTH_SHORT).show();
					}					
					updateLastTimeUpdatedTab3();
				}
				else{
					// A failed query is logged to Parse as an ErrorCopa object tagged frag3, and
					// the toast is shown only while the fragment is attached.
					ParseObject error = new ParseObject("ErrorCopa");
					error.put("where", "frag3");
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
