package com.milerel.kclientlibv40;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Shows the project's splash image (property PRJ_SPLASH, a path in the project's folder like a
 * page's image) full screen before KClientDlg opens the first page. It closes itself after
 * SHOW_TIME_MS, or at once when touched.
 */
public class CSplashInicioDlg extends Activity
	{
	static final long SHOW_TIME_MS = 3000L;

	final Handler handler = new Handler();
	SplashFinishRunnable finishTask;

	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		ImageView view = new ImageView(this);
		view.setBackgroundColor(Color.BLACK);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		String image = "";
		if (CDadosCarregados.projectDb != null)
			{
			DbCursor c = new DbCursor(CDadosCarregados.projectDb);
			image = Utils.getProperty(c, "PRJ_SPLASH", null);
			c.close();
			}
		if (!image.equals(""))
			{
			Bitmap bitmap = BitmapFactory.decodeFile(Utils.resolvePath(image));
			if (bitmap != null)
				view.setImageBitmap(bitmap);
			}
		view.setOnClickListener(new View.OnClickListener()
			{
			@Override
			public void onClick(View v)
				{
				handler.removeCallbacks(finishTask);
				finish();
				}
			});
		setContentView(view);
		finishTask = new SplashFinishRunnable(this);
		handler.postDelayed(finishTask, SHOW_TIME_MS);
		}

	@Override
	protected void onDestroy()
		{
		handler.removeCallbacks(finishTask);
		super.onDestroy();
		}
	}
