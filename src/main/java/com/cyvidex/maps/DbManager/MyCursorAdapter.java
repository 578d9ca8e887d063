/*
 * Turns each row of a shop cursor into a list item. newView inflates list_layout, and bindView
 * fills its text fields from the cursor's current row by column index. CursorAdapter requires the
 * cursor to have an _id column, and bindView reads it at index 0. For the location label the most
 * precise non-empty value wins: country is written first, then replaced by city, then by
 * neighbourhood. A distance, when the cursor carries one, is shown in metres.
 */
package com.cyvidex.maps.DbManager;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvidex.maps.R;

public class MyCursorAdapter extends CursorAdapter {

    public MyCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the parent with attachToRoot false applies the layout's size parameters but
        // leaves attaching the view to the list.
        return li.inflate(R.layout.list_layout, viewGroup, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ImageView monImage = (ImageView)
                view.findViewById(R.id.mon_image);
        TextView idView = (TextView)
                view.findViewById(R.id._id_boutique);
        TextView categorie = (TextView)
                view.findViewById(R.id.categorie_boutique);
        TextView nom = (TextView)
                view.findViewById(R.id.nom_boutique);
        TextView tel = (TextView)
                view.findViewById(R.id.tel_boutique);
        TextView localité = (TextView)
                view.findViewById(R.id.localité_boutique);
        TextView distance = (TextView)
                view.findViewById(R.id.distance_boutique);
        // Columns are read by position: the distance-sorted cursor has the distance at 7 and the
        // country at 8, a plain "SELECT *" the country at 7, which distanceNotCountry tells apart.
        idView.setText(String.valueOf(cursor.getLong(0)));
        categorie.setText(String.valueOf(cursor.getString(1)));
        nom.setText(cursor.getString(2));
        tel.setText(cursor.getString(3));
        String quartierString = cursor.getString(5);
        String villeString = cursor.getString(6);
        // If index 7 holds "152.4" it parses as a float and is treated as a distance, so the
        // country moves to 8. A country name fails to parse, so index 7 is read as the country.
        boolean triParDistance = distanceNotCountry(cursor.getString(7));
        String paysString = triParDistance ? cursor.getString(8) : cursor.getString(7);
        // The literal text "null" is rejected as well as null and empty, so that word never shows
        // as a place name.
        if(paysString != null && !paysString.isEmpty() && !paysString.equalsIgnoreCase("null")){
            localité.setText(paysString);
        }
        if(villeString!=null && !villeString.isEmpty() && !villeString.equalsIgnoreCase("null")){
            localité.setText(villeString);
        }
        if(quartierString!=null && !quartierString.isEmpty() && !quartierString.equalsIgnoreCase("null")){
            localité.setText(quartierString);
        }
        // For example, distance "152.4" is shown as "152.4 m". Without a distance the field is set
        // to empty rather than left alone, so a recycled item view does not keep an old value.
        String lastText = triParDistance ? cursor.getString(7) + " m" : "";
        distance.setText(lastText);
    }

    /**
     * Returns true only when Float.parseFloat accepts the text, as with "12", "3.5" or "1e3". Any
     * text it rejects with NumberFormatException gives false.
     */
    public boolean distanceNotCountry(String floatOrString){
        boolean isFloat = true;
        try{
            Float.parseFloat(floatOrString);
        } catch (NumberFormatException e){
            isFloat = false;
            e.printStackTrace();
        }
        return isFloat;
    }
}
