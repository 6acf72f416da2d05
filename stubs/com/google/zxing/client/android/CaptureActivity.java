/*
 * Stand-in for CaptureActivity of ZXing's Barcode Scanner app (the camera scanning screen that
 * apps embed; zxing's "android" module is not served as a library). Started for a result with the
 * action "com.google.zxing.client.android.KSCAN", it answers as that screen does: RESULT_OK with
 * the extras SCAN_RESULT (the text) and SCAN_RESULT_FORMAT (the zxing format name), or
 * RESULT_CANCELED when the user leaves it.
 *
 * There is no camera here: the screen returns the bar code that a run or a test has handed to
 * feedResult() before it was started, and cancels when none was fed. It decodes and makes up
 * nothing.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity
{
	private static String fedText = null;
	private static String fedFormat = null;

	/** The bar code the next scan returns (text and zxing format name); null text cancels it. */
	public static synchronized void feedResult(String text, String format)
	{
		fedText = text;
		fedFormat = format;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String text;
		String format;
		synchronized (CaptureActivity.class)
		{
			text = fedText;
			format = fedFormat;
			fedText = null;
			fedFormat = null;
		}
		String formats = getIntent().getStringExtra("SCAN_FORMATS");
		if (text != null && (formats == null || formats.equals("") || format == null
				|| ("," + formats + ",").contains("," + format + ",")))
		{
			Intent result = new Intent("com.google.zxing.client.android.SCAN");
			result.putExtra("SCAN_RESULT", text);
			result.putExtra("SCAN_RESULT_FORMAT", format == null ? "" : format);
			setResult(RESULT_OK, result);
		}
		else
			setResult(RESULT_CANCELED);
		finish();
	}
}
