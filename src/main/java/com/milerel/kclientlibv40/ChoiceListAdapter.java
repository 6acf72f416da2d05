/*
 * Turns the choice field's labels into TextView rows, coloring each from the owner's
 * selectedPosition and style fields; the row count is the owner's itemCount.
 */
package com.milerel.kclientlibv40;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ChoiceListAdapter extends BaseAdapter {
	
	private final ChoiceFieldControl owner;
	
	public ChoiceListAdapter(ChoiceFieldControl owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public Object getItem(int i) {
		return getItemText(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView retval = null;
		if (convertView == null) {
			// owner.dialog serves as the Context for new rows.
			retval = new TextView(owner.dialog);
		} else {
			retval = (TextView)convertView;
		}

		// A missing or too short labels array shows an empty row instead of throwing.
		try {
			retval.setText(owner.labels[position]);
		} catch (Exception e) { 
			retval.setText("");
		}
		retval.setSingleLine(true);
		retval.setEllipsize(TextUtils.TruncateAt.END);

		if (owner.useRowColors) {
			if (owner.multiLine) {
				retval.setSingleLine(false);
			}
			if (owner.rowHeightPx > 0) {
				retval.setHeight(owner.rowHeightPx);
			}
			if (position == owner.selectedPosition) {
				retval.setTextColor(owner.selectedTextColor);
				retval.setBackgroundColor(owner.selectedBackColor);
			} else {
				retval.setTextColor(Utils.parseColor(owner.foreColor));
				// Position 0 takes the even color, 1 the odd, 2 the even again.
				if (position % 2 != 0) {
					retval.setBackgroundColor(owner.oddRowColor);
				} else {
					retval.setBackgroundColor(owner.evenRowColor);
				}
			}
		} else {
			// Without row colors the selected row is white on a fixed blue, and other rows use
			// foreColor on parsedBackColor.
			if (position == owner.selectedPosition) {
				retval.setTextColor(Color.rgb(255, 255, 255));
				retval.setBackgroundColor(Color.rgb(51, 153, 255));
			} else { 
				retval.setTextColor(Utils.parseColor(owner.foreColor));
				retval.setBackgroundColor(owner.parsedBackColor);
			}
		}
		retval.setTypeface(owner.typeface, owner.typeStyle);
		// Font size comes from the offset entry for the current orientation, scaled to pixels.
		retval.setTextSize(TypedValue.COMPLEX_UNIT_PX, owner.dialog.scaleFontSize(owner.offset[owner.dialog.orientation]));
		return retval;
	}

	public String getItemText(int position){
		return owner.labels[position]; 
	}
	
	@Override
	public int getCount() {
		return owner.itemCount;
	}
}
