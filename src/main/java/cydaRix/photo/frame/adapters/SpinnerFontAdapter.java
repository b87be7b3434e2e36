/*
 * Feeds a spinner with font names, drawing each name in its own Typeface both in the closed field
 * and in the drop-down list. Names and typefaces are parallel lists read at the same index.
 */
package cydaRix.photo.frame.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import cydaRix.photo.frame.R;

public class SpinnerFontAdapter extends ArrayAdapter<String> {
    private Context mContext;
    private ArrayList<String> mData;
    /**
     * Must hold at least as many entries as mData, in the same order, or getCustomView fails for
     * the later positions.
     */
    ArrayList<Typeface> listTypeface;

    public SpinnerFontAdapter(Context context, int resource, int textViewResourceId, ArrayList<String> objects, ArrayList<Typeface> listTypeface) {
        super(context, resource, textViewResourceId, objects);
        this.mContext = context;
        this.mData = objects;
        this.listTypeface = listTypeface;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the same row builder as the drop-down, so the selected entry looks like its list
        // entry.
        return getCustomView(position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position);
    }

    View getCustomView(int position) {
        // A new row is inflated on every call and convertView is ignored, so each call costs one
        // inflation.
        View row = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_spinner_font, null);
        TextView tvName = row.findViewById(R.id.tvFontName);
        tvName.setText(mData.get(position));
        tvName.setTypeface(listTypeface.get(position));
        return row;
    }

}
