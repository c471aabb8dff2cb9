/*
 * Builds one row view per Matches entry for a fixture list. Entries of type "etiqueta" become
 * section headers whose text is the string resource named by the entry's place value. Other
 * entries become match rows with the date, the local and the Chile kick-off times, the device time
 * zone, the venue, both teams, both scores and two flags resolved from the team names. A static
 * helper, getResId, reads an int resource id from a class field by reflection and returns -1 when
 * that fails.
 */
package com.brarorex.goldcup2015;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.TreeSet;

public class matchCustomAdapter extends ArrayAdapter<Matches> {
    private final Context context;
    private int desfase = 0;
    private LayoutInflater mInflater;
    private ArrayList<Matches> mData = new ArrayList<Matches>();
    private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    /**
     * Team names outside this exact, case-sensitive list get the "unknown_flag" drawable instead
     * of a name-derived one.
     */
    private String[] paises = new String[]{"USA", "Haiti", "Honduras", "Panama", "Costa Rica", "El Salvador",
            "Canada", "Jamaica", "Mexico", "Trinidad", "Cuba", "Guatemala"
    };

    public matchCustomAdapter(Context context, ArrayList<Matches> partidos) {
        super(context, R.layout.match_row, partidos);
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.match_header, parent, false);
        Matches partido = getItem(position);
        String rowType = partido.getType();
        // getType must not return null, because equals is called on its result.
        if (rowType.equals("etiqueta")) {
            rowView = inflater.inflate(R.layout.match_header, parent, false);
            TextView etiqueta = (TextView) rowView.findViewById(R.id.match_header);
            // The place value is used as a string resource name; if no such resource exists the id
            // is 0 and getString throws.
            int id = context.getResources().getIdentifier(partido.getPlace(), "string", "com.brarorex.goldcup2015");
            String etiqueta1 = context.getString(id);
            etiqueta.setText(etiqueta1);
            // Counts header bindings across all calls, including rebinds while scrolling, and is
            // not reset here.
            desfase++;
        } else {
            rowView = inflater.inflate(R.layout.match_row, parent, false);
            TextView fecha_label = (TextView) rowView.findViewById(R.id.date);
            TextView hora_chile_label = (TextView) rowView.findViewById(R.id.hourChile);
            TextView hora_local_label = (TextView) rowView.findViewById(R.id.hourLocal);
            TextView huso_local_label = (TextView) rowView.findViewById(R.id.husoLocal);
            TextView place_label = (TextView) rowView.findViewById(R.id.place);
            TextView pais1_label = (TextView) rowView.findViewById(R.id.pais1);
            TextView pais2_label = (TextView) rowView.findViewById(R.id.pais2);
            TextView score1_label = (TextView) rowView.findViewById(R.id.resultado_1);
            TextView score2_label = (TextView) rowView.findViewById(R.id.resultado_2);
            ImageView pais1_foto = (ImageView) rowView.findViewById(R.id.image_pais_1);
            ImageView pais2_foto = (ImageView) rowView.findViewById(R.id.image_pais_2);
            String month = partido.getMonth();




            // Day and month are joined with a single space as given, for example "7" and "July"
            // give "7 July".
            fecha_label.setText(partido.getDay() + " " + month);
            // Hour and minute are joined as given, so any zero padding must already be in the
            // values: "18" and "0" show as "18:0".
            hora_local_label.setText(partido.getHour() + ":" + partido.getMinute());
            hora_chile_label.setText(partido.getHoraChile());
            // Shows the device's default time zone ID in parentheses, for example "
            // (America/New_York)".
            huso_local_label.setText(" (" + TimeZone.getDefault().getID() + ")");

            place_label.setText(partido.getPlace());
            pais1_label.setText(partido.getPais1());
            pais2_label.setText(partido.getPais2());
            score1_label.setText(partido.getScore1());
            score2_label.setText(partido.getScore2());
            String image_path_1 = "";
            // For example "Costa Rica" maps to "costarica_flag", while a name not in the list,
            // such as an undecided team, maps to "unknown_flag".
            if (!Arrays.asList(paises).contains(partido.getPais1())) {
                image_path_1 = "unknown_flag";
            } else {
                image_path_1 = partido.getPais1().toLowerCase().replace(" ", "") + "_flag";
            }
            // The fully qualified name needs no type or package arguments; a missing drawable
            // gives id 0.
            int id1 = context.getResources().getIdentifier("com.brarorex.goldcup2015:drawable/" + image_path_1, null, null);
            pais1_foto.setImageResource(id1);

            String image_path_2 = "";
            // The same mapping is applied to the second team, independently of the first.
            if (!Arrays.asList(paises).contains(partido.getPais2())) {
                image_path_2 = "unknown_flag";
            } else {
                image_path_2 = partido.getPais2().toLowerCase().replace(" ", "") + "_flag";
            }
            int id2 = context.getResources().getIdentifier("com.brarorex.goldcup2015:drawable/" + image_path_2, null, null);
            pais2_foto.setImageResource(id2);

            if ((desfase + position) % 2 == 0) {
            } else {
            }
        }

        return rowView;
    }

    /**
     * Reads the static int field called variableName from class c, such as a generated resource
     * class, and returns its value. The argument to getInt is ignored for static fields. Any
     * failure, such as a missing field, a field that is not an int or one that is not static, is
     * printed and turns into -1.
     */
    public static int getResId(String variableName, Class<?> c) {

        try {
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
