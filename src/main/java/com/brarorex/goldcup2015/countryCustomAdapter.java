/*
 * Builds one row view per entry of a list of Pais objects for a standings list. An entry whose
 * group value is "etiqueta" becomes a group header: the localized string resource "grupo", a space
 * and the entry's name, on the header background colour. Every other entry becomes a table row
 * showing its name, its stats and a flag image looked up by name. Each call inflates a new view
 * and ignores convertView, so nothing is reused between rows.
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
import java.util.TreeSet;

public class countryCustomAdapter extends ArrayAdapter<Pais> {
    private final Context context;
    private int desfase = 0;
    private LayoutInflater mInflater;
    private ArrayList<Matches> mData = new ArrayList<Matches>();
    private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
    /**
     * Only these exact, case-sensitive names get a flag drawable derived from the name; any other
     * name falls back to "transparent_flag".
     */
    private String[] paises = new String[]{"USA", "Haiti", "Honduras", "Panama", "Costa Rica", "El Salvador",
            "Canada", "Jamaica", "Mexico", "Trinidad", "Cuba", "Guatemala"
    };

    public countryCustomAdapter(Context context, ArrayList<Pais> pais) {
        // getView below inflates its own layouts, so the layout passed here is not the one it uses
        // for rows.
        super(context, R.layout.match_row, pais);
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.country_table_row, parent, false);
        Pais pais = getItem(position);
        String rowType = pais.getGrupo();
        // getGrupo must not return null here, since equals is called on its result.
        if (rowType.equals("etiqueta")) {
            rowView = inflater.inflate(R.layout.country_group_header, parent, false);
            TextView etiqueta = (TextView) rowView.findViewById(R.id.group_name);
            // Looks up the string resource named "grupo" in the app package; if it does not exist
            // the id is 0 and getString throws Resources.NotFoundException.
            int id = context.getResources().getIdentifier("grupo", "string", "com.brarorex.goldcup2015");
            String etiqueta1 = context.getString(id) + " " + pais.getNombre();
            etiqueta.setText(etiqueta1);
            rowView.setBackgroundColor(context.getResources().getColor(R.color.colorFondoHeader));
            // Counts every header binding, so it keeps growing as headers are bound again while
            // scrolling; nothing here resets it.
            desfase++;
        } else {
            rowView = inflater.inflate(R.layout.country_table_row, parent, false);
            TextView country_name = (TextView) rowView.findViewById(R.id.country_name);
            TextView gc = (TextView) rowView.findViewById(R.id.gc);
            TextView gf = (TextView) rowView.findViewById(R.id.gf);
            TextView pe = (TextView) rowView.findViewById(R.id.pe);
            TextView pg = (TextView) rowView.findViewById(R.id.pg);
            TextView pj = (TextView) rowView.findViewById(R.id.pj);
            TextView pp = (TextView) rowView.findViewById(R.id.pp);
            TextView pts = (TextView) rowView.findViewById(R.id.pts);
            TextView dg = (TextView) rowView.findViewById(R.id.dg);
            ImageView pais_foto = (ImageView) rowView.findViewById(R.id.country_image);

            country_name.setText(pais.getNombre());
            gc.setText(pais.getGc());
            gf.setText(pais.getGf());
            pe.setText(pais.getPe());
            pp.setText(pais.getPp());
            pj.setText(pais.getPj());
            pg.setText(pais.getPg());
            pts.setText(pais.getPts());
            dg.setText(pais.getDg());
            String image_path_1 = "";
            // For example "Costa Rica" becomes "costarica_flag" and "El Salvador" becomes
            // "elsalvador_flag", while a name outside the list, or one with different capitals,
            // gets "transparent_flag".
            if (!Arrays.asList(paises).contains(pais.getNombre())) {
                image_path_1 = "transparent_flag";
            } else {
                image_path_1 = pais.getNombre().toLowerCase().replace(" ", "") + "_flag";
            }
            // A fully qualified "package:type/name" string lets the type and package arguments be
            // null; an unknown drawable name yields id 0.
            int id1 = context.getResources().getIdentifier("com.brarorex.goldcup2015:drawable/" + image_path_1, null, null);
            pais_foto.setImageResource(id1);

            if ((desfase + position) % 2 == 0) {
            } else {
            }
        }
        return rowView;
    }
}
