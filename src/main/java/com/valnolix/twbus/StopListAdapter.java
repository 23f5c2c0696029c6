/*
 * Extends SimpleAdapter to recolor arrival times and reset the vehicle column's vertical padding
 * after the default binding of each stop row.
 */
package com.valnolix.twbus;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class StopListAdapter extends SimpleAdapter {
    public StopListAdapter(Context context,
                           List<? extends Map<String, ?>> data, int resource,
                           String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent); //使用原getView()
        TextView stopTime = (TextView) v.findViewById(R.id.stopTime);
        String time = stopTime.getText().toString();
        // Red marks 即將進站 and the exact texts "2分" and "3分"; any other value, such as "4分", gets
        // blue (0x32, 0x4f, 0x85). The color is set on every call because recycled rows keep the
        // last one.
        if (time.equals("即將進站"))
            stopTime.setTextColor(Color.RED);
        else if (time.equals("2分") || time.equals("3分"))
            stopTime.setTextColor(Color.RED);
        else
            stopTime.setTextColor(Color.rgb(0x32, 0x4f, 0x85));
        TextView stopCar = (TextView) v.findViewById(R.id.stopCar);
        // A vehicle text containing a line break gets 3px top and bottom padding, and a single
        // line gets 11px. Padding is set every time because recycled views keep old values.
        if (stopCar.getText().toString().indexOf("\n") != -1)
            stopCar.setPadding(stopCar.getPaddingLeft(), 3, stopCar.getPaddingRight(), 3);
        else
            stopCar.setPadding(stopCar.getPaddingLeft(), 11, stopCar.getPaddingRight(), 11);
        return v;
    }
}
