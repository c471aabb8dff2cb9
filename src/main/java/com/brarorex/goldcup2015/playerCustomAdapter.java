/*
 * Builds one row view per Player for a list of players. It shows the player's position, name,
 * country and goals, plus a flag drawable whose name is derived from the country. A new view is
 * inflated on every call, and convertView is not reused.
 */
package com.brarorex.goldcup2015;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public class playerCustomAdapter extends ArrayAdapter<Player> {
    private final Context context;
    private int desfase = 0;
    /**
     * Only these exact, case-sensitive country names get a name-derived flag; others use
     * "transparent_flag".
     */
    private String[] paises = new String[]{"USA", "Haiti", "Honduras", "Panama", "Costa Rica", "El Salvador",
            "Canada", "Jamaica", "Mexico", "Trinidad", "Cuba", "Guatemala"
    };

    public playerCustomAdapter(Context context, ArrayList<Player> players) {
        // The same player_row layout is inflated by getView for every row.
        super(context, R.layout.player_row, players);
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.player_row, parent, false);
        rowView.setAlpha(300);
        Player player = getItem(position);

        TextView pos = (TextView) rowView.findViewById(R.id.position);
        TextView name = (TextView) rowView.findViewById(R.id.name);
        TextView team_name = (TextView) rowView.findViewById(R.id.team_name);
        TextView goals = (TextView) rowView.findViewById(R.id.goals);
        ImageView pais_foto = (ImageView) rowView.findViewById(R.id.country_image);

        pos.setText(player.getPosicion());
        name.setText(player.getNombre());
        team_name.setText(player.getPais());
        goals.setText(player.getGoles());

        String image_path_1 = "";
        // For example "Trinidad" becomes "trinidad_flag" and "Costa Rica" becomes
        // "costarica_flag", while "costa rica" in lower case does not match and gets
        // "transparent_flag".
        if (!Arrays.asList(paises).contains(player.getPais())) {
            image_path_1 = "transparent_flag";
        } else {
            image_path_1 = player.getPais().toLowerCase().replace(" ", "") + "_flag";
        }
        // Resolves the drawable by its fully qualified name; a name with no drawable yields id 0.
        int id1 = context.getResources().getIdentifier("com.brarorex.goldcup2015:drawable/" + image_path_1, null, null);
        pais_foto.setImageResource(id1);

        return rowView;
    }
}
