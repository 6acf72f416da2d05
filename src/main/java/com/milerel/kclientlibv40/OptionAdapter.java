package com.milerel.kclientlibv40;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import garleno.doo.QSystem_demo.R;

/**
 * The row count and row text follow the owner field's state at draw time, not the array passed to
 * ArrayAdapter.
 */
public class OptionAdapter extends ArrayAdapter
{
	DropdownOptionsField owner;
	
	public OptionAdapter(DropdownOptionsField parentField, Context ctx, int id, String[] labels)
	{
		super(ctx, id, labels);
		owner = parentField;
	}
	
	@Override
	public View getDropDownView(int position, View reusedView, ViewGroup parent)
	{
		return getItemView(position, reusedView, parent, false);
	}
	
	@Override
	public View getView(int position, View reusedView, ViewGroup parent)
	{
		return getItemView(position, reusedView, parent, true);
	}
	
	/**
	 * notDropDown is true for the closed spinner, where vertical padding is removed so the text
	 * fits the box. A reused view is expected to contain spinnerItem_Text.
	 */
	public View getItemView(int position, View reusedView, ViewGroup parent, boolean notDropDown)
	{
		if (reusedView == null)  // Se não há view setando ainda instancia objeto view:
		{
			LayoutInflater inflater = owner.dialog.getLayoutInflater();
			reusedView = inflater.inflate(R.layout.spinner_item, null);
		}
		
		TextView label = (TextView)reusedView.findViewById(R.id.spinnerItem_Text);
		label.setSingleLine(true);
		label.setEllipsize(TextUtils.TruncateAt.END);
		
		if (notDropDown)
			label.setPadding(label.getPaddingLeft(), 0, label.getPaddingRight(), 0);
		
		try
		{
			if (!owner.nullSelected)  // Se a opção vazia não está visível simplesmente mostra o valor:
			{
				label.setText(owner.labels[position]);
			}
			else  // A opção vazia está visível na última posição:
			{
				// With three options and nullSelected set, position 3 is the blank row.
				if (position == owner.optionCount)
					label.setText("");
				else
					label.setText(owner.labels[position]);
			}
		}
		catch (Exception e)  // Previne array index out of bounds:
		{
			// A null or short labels array shows an empty row instead of failing, for example the
			// blank adapter before any options load.
			label.setText("");
		}
		
		// Text colour comes from foreColor, and setTextColor refreshes the list when it
		// changes. The size is the per-orientation offset scaled by the dialog.
		label.setTextColor(Utils.parseColor(owner.foreColor));
		label.setTypeface(owner.typeface, owner.typeStyle);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, owner.dialog.scaleFontSize(owner.offset[owner.dialog.orientation]));
		
		return reusedView;
	}
	
	@Override
	public int getCount()
	{
		// Example: with 3 options and nullSelected set, the count is 4.
		if (owner.nullSelected)  // Com o campo vazio mostra uma opção em branco extra
			return owner.optionCount + 1;
		else
			return owner.optionCount;
	}
}
