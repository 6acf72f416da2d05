/*
 * An AlertDialog whose content is a vertical layout of a large title, a message and a horizontal
 * determinate progress bar from 0 to 100. The bar stays hidden until a non-negative value is set.
 * setTitle and setMessage write into these views instead of the dialog's own ones.
 */
package com.milerel.kclientlibv40;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressDialog2 extends AlertDialog
{
	ProgressBar progressBar;
	TextView messageView;
	TextView titleView;

	public ProgressDialog2(Context context)
	{
		super(context);
		// The views are built in the constructor so setTitle and setMessage find them already
		// created.
		buildLayout(context);
	}

	public void buildLayout(Context context)
	{
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		titleView = new TextView(context);
		titleView.setTextAppearance(context,
			android.R.style.TextAppearance_Large);
		messageView = new TextView(context);

		progressBar = new ProgressBar(context, null,
			android.R.attr.progressBarStyleHorizontal);
		progressBar.setIndeterminate(false);
		// INVISIBLE keeps the bar's space in the layout, so showing it later does not resize the
		// dialog.
		progressBar.setVisibility(View.INVISIBLE);
		progressBar.setMax(100);
		layout.addView(titleView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(messageView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(progressBar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		setView(layout);
	}

	@Override
	public void setMessage(CharSequence message)
	{
		messageView.setText(message);
	}
	
	@Override
	public void setTitle(CharSequence title)
	{
		// A trailing line break leaves a blank line between the title and the message.
		titleView.setText(title + "\r\n");
	}
	
	// A negative value hides the progress bar.
	public void setProgressValue(int value)
	{
		if (value < 0)
		{
			progressBar.setVisibility(View.INVISIBLE);
		}
		else
		{
			progressBar.setVisibility(View.VISIBLE);
			// ProgressBar clamps values above the maximum of 100 set in buildLayout.
			progressBar.setProgress(value);
		}
	}
}
