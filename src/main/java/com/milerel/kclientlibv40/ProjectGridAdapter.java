package com.milerel.kclientlibv40;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The project grid of KClientDlg: one cell per project folder, its icon (the KIU image 1000, or
 * the launcher icon when the project has none) above its name. The item of a position is the
 * project's name.
 */
public class ProjectGridAdapter extends BaseAdapter
	{
	final Context context;
	final String[] iconPaths;
	final String[] names;

	public ProjectGridAdapter(Context context, String[] iconPaths, String[] names)
		{
		this.context = context;
		this.iconPaths = iconPaths;
		this.names = names;
		}

	@Override
	public int getCount()
		{
		return names.length;
		}

	@Override
	public Object getItem(int position)
		{
		return names[position];
		}

	@Override
	public long getItemId(int position)
		{
		return position;
		}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
		{
		LinearLayout cell;
		ImageView icon;
		TextView label;
		if (convertView instanceof LinearLayout)
			{
			cell = (LinearLayout) convertView;
			icon = (ImageView) cell.getChildAt(0);
			label = (TextView) cell.getChildAt(1);
			}
		else
			{
			int size = (int) (64 * context.getResources().getDisplayMetrics().density + 0.5f);
			cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			icon = new ImageView(context);
			icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			label = new TextView(context);
			label.setGravity(Gravity.CENTER_HORIZONTAL);
			label.setSingleLine(true);
			cell.addView(icon);
			cell.addView(label);
			}
		Bitmap bitmap = null;
		if (iconPaths[position] != null && !iconPaths[position].equals(""))
			bitmap = BitmapFactory.decodeFile(iconPaths[position]);
		if (bitmap != null)
			icon.setImageBitmap(bitmap);
		else
			icon.setImageResource(garleno.doo.QSystem_demo.R.drawable.ic_launcher);
		label.setText(names[position]);
		return cell;
		}
	}
