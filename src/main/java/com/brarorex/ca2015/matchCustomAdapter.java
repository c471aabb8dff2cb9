/*
 * Turns each Matches in the list into a row view for the fixture list. getView picks one of two
 * layouts by the item's type: a header, whose text is the string resource named by the item's
 * place in the com.brarorex.goldcup2015 package, or a match row filled from the item's getters. On
 * a match row, flag maps each team name to a drawable in that same package, and the local zone's
 * ID is shown beside the local hour.
 */
package com.brarorex.ca2015;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

/**
 * List adapter for this package's fixture list, drawn as com.brarorex.goldcup2015's: a Matches of
 * type "etiqueta" is a section header whose place names its string; all others are match rows.
 */
public class matchCustomAdapter extends ArrayAdapter<Matches> {
    private final Context context;
    /**
     * Names must match exactly, case included; "Chile" is not listed, so it draws unknown_flag.
     */
    private String[] paises = new String[]{"USA", "Haiti", "Honduras", "Panama", "Costa Rica", "El Salvador",
            "Canada", "Jamaica", "Mexico", "Trinidad", "Cuba", "Guatemala"
    };

    public matchCustomAdapter(Context context, ArrayList<Matches> partidos) {
        super(context, R.layout.match_row, partidos);
        this.context = context;
    }

    /**
     * Each call inflates a new view and never reads convertView, so no row keeps views from
     * another row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Matches partido = getItem(position);
        if (partido.getType().equals("etiqueta")) {
            View rowView = inflater.inflate(R.layout.match_header, parent, false);
            TextView etiqueta = (TextView) rowView.findViewById(R.id.match_header);
            // Resolves the place in the other package's resources, as "cuartos_final" to its
            // string; a place with no such string gives 0, and getString then throws.
            int id = context.getResources().getIdentifier(partido.getPlace(), "string", "com.brarorex.goldcup2015");
            etiqueta.setText(context.getString(id));
            return rowView;
        }
        View rowView = inflater.inflate(R.layout.match_row, parent, false);
        ((TextView) rowView.findViewById(R.id.date)).setText(partido.getDay() + " " + partido.getMonth());
        ((TextView) rowView.findViewById(R.id.hourLocal)).setText(partido.getHour() + ":" + partido.getMinute());
        ((TextView) rowView.findViewById(R.id.hourChile)).setText(partido.getHoraChile());
        ((TextView) rowView.findViewById(R.id.husoLocal)).setText(" (" + TimeZone.getDefault().getID() + ")");
        ((TextView) rowView.findViewById(R.id.place)).setText(partido.getPlace());
        ((TextView) rowView.findViewById(R.id.pais1)).setText(partido.getPais1());
        ((TextView) rowView.findViewById(R.id.pais2)).setText(partido.getPais2());
        ((TextView) rowView.findViewById(R.id.resultado_1)).setText(partido.getScore1());
        ((TextView) rowView.findViewById(R.id.resultado_2)).setText(partido.getScore2());
        ((ImageView) rowView.findViewById(R.id.image_pais_1)).setImageResource(flag(partido.getPais1()));
        ((ImageView) rowView.findViewById(R.id.image_pais_2)).setImageResource(flag(partido.getPais2()));
        return rowView;
    }

    // A listed team's flag, such as "elsalvador_flag" for "El Salvador"; unknown_flag for others.
    private int flag(String pais) {
        // Spaces are removed after lower-casing, so "Costa Rica" becomes "costarica_flag".
        String image_path = Arrays.asList(paises).contains(pais) ? pais.toLowerCase().replace(" ", "") + "_flag" : "unknown_flag";
        // The full "package:type/name" form carries the type and package itself, hence the two
        // nulls.
        return context.getResources().getIdentifier("com.brarorex.goldcup2015:drawable/" + image_path, null, null);
    }
}
