package com.milerel.kclientlibv40;

import android.webkit.JavascriptInterface;

/**
 * JavaScript bridge of a WebViewScriptRunner (window.KJavaCallbackK). The page hands the script's
 * value to returnResult; m_done then turns 1 and ends the runner's wait. The clients set m_done to
 * -2 with m_errorMsg when the page fails or ends without a result, and gather console messages in
 * m_consoleOutput.
 */
class JSReturn
{
	volatile int m_done = 0;
	volatile String m_result = "";
	volatile String m_errorMsg = "";
	volatile String m_consoleOutput = "";

	@JavascriptInterface
	public void returnResult(String value)
	{
		// A null value is kept as an empty text.
		m_result = value == null ? "" : value;
		m_done = 1;
	}
}
