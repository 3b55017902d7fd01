package me.zentalix.kholood.Adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import me.zentalix.kholood.UIApplication;

/**
 * String adapter for a Spinner whose rows, closed and in the drop-down, use the app's typeface.
 * The last item added is the spinner's prompt: it is not offered as a choice.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    private final int textViewResourceId;

    /**
     * resource is the row layout and textViewResourceId the TextView inside it that shows the
     * item.
     */
    public SpinnerAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public int getCount() {
        return Math.max(super.getCount() - 1, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return applyTypeface(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return applyTypeface(super.getDropDownView(position, convertView, parent));
    }

    private View applyTypeface(View row) {
        TextView textView = (TextView) row.findViewById(textViewResourceId);
        textView.setTypeface(UIApplication.DefaultTypeFace);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        return row;
    }
}
