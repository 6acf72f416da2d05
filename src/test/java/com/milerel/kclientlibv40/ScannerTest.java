/*
 * Checks that bar codes reach a page's fields from several sources: the camera screen, the
 * external ZXing app, several scanner SDKs, and a socket scanner. Each test attaches its device
 * before DevicePage.open, so the page's load actions (100 to connect, 102 to start reading) find
 * it. Each test then feeds a code and compares the text and the project's type code in the fields.
 * The @After method detaches every SDK and resets the static scanner state in CDadosCarregados, so
 * the next test starts with no device connected.
 */
package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.content.pm.PackageInfo;

import com.StarMicronics.jasura.b_2;
import com.adlink.imx.ScannerManager;
import com.cipherlab.barcodebaseapi.ReaderService;
import com.google.zxing.client.android.CaptureActivity;
import com.honeywell.decodemanager.a_2;
import com.honeywell.decodemanager.barcode.Symbologies;
import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** Bar codes read by the camera screen and the scanner SDKs reach the page's fields. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest
{
	/**
	 * Field 3. Most actions here write the symbology's type code into it.
	 */
	static final String TYPE = DevicePage.control(3, 2, "Type", 200, 440, 70);
	/**
	 * Sets the page events to X4 and S_(7), joined by char(2). The actions with control -2 and
	 * event X4 run when the page loads.
	 */
	static final String SCAN_PAGE = "UPDATE MFPAG SET PAGEVN = 'X4' || char(2) || 'S_(7)'";

	DevicePage page;

	@After
	public void close()
	{
		// page is null after enableAndList has closed its own page.
		if (page != null)
			page.close();
		// retailScanner is static and outlives the test. Disconnecting it makes the next test's
		// action 100 connect again.
		if (CDadosCarregados.retailScanner.isConnected())
		{
			CDadosCarregados.retailScanner.setEnabled(false);
			CDadosCarregados.retailScanner.disconnect();
		}
		a_2.attachEngine(false);
		EMDKManager.attachDevice(null, null);
		ReaderService.attachReader(false);
		b_2.attachReader(false);
		ScannerManager.attachDevice(false, -1);
		// Connecting sets scannerType, and one test sets zxingMode, so both are reset here.
		CDadosCarregados.scannerType = 0;
		CDadosCarregados.zxingMode = 0;
	}

	/** Clicks the draw control whose X1 action is runScan and answers the camera screen with what it was fed. */
	void scanWithCamera(String text, String format) throws Exception
	{
		// Clicking draw control 7 runs its X1 action, 144.
		page.form.controlList.findItemById(7).view.performClick();
		ShadowActivity shadow = shadowOf(page.form);
		// The camera screen is not started at once by the click, so poll until a started activity
		// has been recorded.
		page.await(() -> shadow.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		// The result is fed before the screen is built, so the screen finishes with this text and
		// format during setup.
		CaptureActivity.feedResult(text, format);
		Activity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
		// Hands the screen's result code and intent back to the page, as the system would.
		shadow.receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	@Test
	public void theCameraScreensBarcodeReachesTheFieldsRunScanWaitsOn() throws Exception
	{
		page = DevicePage.open(DevicePage.FIELD, TYPE, DevicePage.control(7, 7, "Draw", 300, 300, 200, "X1"),
				DevicePage.act(7, "X1", 144, "CTRL(2)", "CTRL(3)", "0", "0"));
		scanWithCamera("]C1(01)04012345678901", "CODE_128");
		page.await(() -> page.value(3).length() > 0);
		// the GS1 symbology identifier is taken off Code 128 data
		assertEquals("(01)04012345678901", page.value(2));
		assertEquals("23", page.value(3));

		// The page is reused. Field 3 still holds "23" from the first scan, so a length check
		// would pass at once; the test waits for "41" instead.
		scanWithCamera("https://example.org", "QR_CODE");
		page.await(() -> page.value(3).equals("41"));
		assertEquals("https://example.org", page.value(2));
	}

	@Test
	public void projectsOfZxingMode2Or3ScanWithTheBarcodeScannerApp() throws Exception
	{
		page = DevicePage.open(DevicePage.FIELD, TYPE);
		ShadowActivity shadow = shadowOf(page.form);
		// The case without the app must come first: once installed, the package stays installed
		// for the later cases.
		int[][] cases = { { 3, 0 }, { 2, 1 }, { 3, 1 } };	// ZXING_MODE, the app installed
		for (int[] c : cases)
		{
			CDadosCarregados.zxingMode = c[0];
			if (c[1] == 1)
			{
				PackageInfo app = new PackageInfo();
				app.packageName = "com.google.zxing.client.android";
				app.applicationInfo = new android.content.pm.ApplicationInfo();
				app.applicationInfo.packageName = app.packageName;
				shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
			}
			// Action 144 scans into fields 2 (text) and 3 (type), with 0 for the last two
			// parameters.
			ActionParams p = page.start(144, "CTRL(2)", "CTRL(3)", "0", "0");
			page.await(() -> shadow.peekNextStartedActivityForResult() != null);
			Intent request = shadow.getNextStartedActivityForResult().intent;
			// the app (an implicit SCAN request) or the scanner inside (KSCAN to CaptureActivity)
			assertEquals("mode " + c[0] + ", app " + c[1], c[1] == 1 ? "com.google.zxing.client.android.SCAN" : "com.google.zxing.client.android.KSCAN", request.getAction());
			// Only the request handled inside the app names a component; the implicit SCAN request
			// has none.
			assertEquals(c[1] == 1 ? null : CaptureActivity.class.getName(), request.getComponent() == null ? null : request.getComponent().getClassName());
			// The app's answer carries the extras SCAN_RESULT and SCAN_RESULT_FORMAT. The page
			// stores CODE_39 as type 13.
			shadow.receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "X" + c[0]).putExtra("SCAN_RESULT_FORMAT", "CODE_39"));
			assertEquals("", page.finish(p));
			assertEquals("X" + c[0], page.value(2));
			assertEquals("13", page.value(3));
		}
	}

	@Test
	public void aHoneywellBarcodeReachesTheFieldsTheScannerWasStartedWithAndTheScanThatWaits() throws Exception
	{
		// Attached before the page opens, so action 100 on load finds this engine; scannerType 2
		// is asserted below.
		a_2.attachEngine(true);
		// page load: connect to whatever scanner there is, start it into fields 2 and 3; a click scans (3 s)
		page = DevicePage.open(DevicePage.FIELD, TYPE, SCAN_PAGE, DevicePage.act(-2, "X4", 100, "0"),
				DevicePage.act(-2, "X4", 102, "CTRL(2)", "CTRL(3)"), DevicePage.control(7, 7, "Draw", 300, 300, 200, "X1"),
				DevicePage.act(7, "X1", 144, "CTRL(3)", "CTRL(2)", "3000", "1"));
		page.await(() -> CDadosCarregados.retailScanner.isScanning());
		assertEquals(2, CDadosCarregados.scannerType);

		// Its trigger (key code 0, scan code 87) runs a decode while held.
		java.lang.reflect.Field decoding = BarcodeScanner.class.getDeclaredField("scanning");
		decoding.setAccessible(true);
		page.form.onKeyDown(0, new android.view.KeyEvent(0, 0, android.view.KeyEvent.ACTION_DOWN, 0, 0, 0, 0, 87));
		assertTrue(((java.util.concurrent.atomic.AtomicBoolean) decoding.get(CDadosCarregados.retailScanner)).get());
		page.form.onKeyUp(0, new android.view.KeyEvent(0, 0, android.view.KeyEvent.ACTION_UP, 0, 0, 0, 0, 87));
		assertFalse(((java.util.concurrent.atomic.AtomicBoolean) decoding.get(CDadosCarregados.retailScanner)).get());

		// Continuous reading writes to the fields that action 102 was given: the text into 2 and
		// the type into 3.
		a_2.current().deliver("4006381333931", Symbologies.EAN13);
		page.await(() -> page.value(3).length() > 0);
		assertEquals("4006381333931", page.value(2));
		assertEquals("1", page.value(3));

		// The click's action 144 swaps the fields (text into 3, type into 2), so the result shows
		// that the waiting scan took this code, not continuous reading.
		page.form.controlList.findItemById(7).view.performClick();
		// Wait until the scan is armed, so that the next delivery goes to it.
		page.await(() -> CDadosCarregados.retailScanner.waitingForScan);
		a_2.current().deliver("ABC", Symbologies.CODE128);
		page.await(() -> page.value(2).equals("23"));
		assertEquals("ABC", page.value(3));

		// reading stops (103)
		assertEquals("", page.finish(page.start(103)));
		assertFalse(CDadosCarregados.retailScanner.isScanning());
	}

	@Test
	public void aZebraBarcodeReachesTheFieldsTheScannerWasStartedWithAndTheScanThatWaits() throws Exception
	{
		Scanner zebra = new Scanner();
		EMDKManager.attachDevice(zebra, Collections.singletonList("KClient"));
		page = DevicePage.open(DevicePage.FIELD, TYPE, SCAN_PAGE, DevicePage.act(-2, "X4", 100, "0"),
				DevicePage.act(-2, "X4", 102, "CTRL(2)", "CTRL(3)"), DevicePage.control(7, 7, "Draw", 300, 300, 200, "X1"),
				DevicePage.act(7, "X1", 103), DevicePage.act(7, "X1", 144, "CTRL(3)", "CTRL(2)", "3000", "1"));
		// Wait until the page's reading has armed a read before delivering into it.
		page.await(() -> zebra.isReadPending());
		assertEquals(1, CDadosCarregados.scannerType);

		zebra.deliver("ABC-42", ScanDataCollection.LabelType.CODE128);
		page.await(() -> page.value(3).length() > 0);
		assertEquals("ABC-42", page.value(2));
		assertEquals("23", page.value(3));

		// continuous reading stops (103), then a scan (144) arms the read it waits on
		assertEquals("", page.finish(page.start(103)));
		ActionParams p = page.start(144, "CTRL(3)", "CTRL(2)", "3000", "1");
		// await repeats the delivery until it returns true, which happens once action 144 has
		// armed its read.
		page.await(() -> zebra.deliver("5901234123457", ScanDataCollection.LabelType.EAN13));
		assertEquals("", page.finish(p));
		// As with action 144 above, the text goes into field 3 and the type into field 2.
		assertEquals("1", page.value(2));
		assertEquals("5901234123457", page.value(3));
	}

	/** Connects to the scanner there is, enables codes (action 104) and lists the enabled ones (105). */
	String enableAndList(String codes) throws Exception
	{
		// On load, action 100 connects, 104 enables the codes, and 105 writes the enabled list
		// into field 2, joined by commas, and the count into field 3.
		page = DevicePage.open(DevicePage.FIELD, TYPE, DevicePage.act(-2, "X4", 100, "0"),
				DevicePage.act(-2, "X4", 104, "0", "'" + codes + "'"),
				DevicePage.act(-2, "X4", 105, "CTRL(2)", "CTRL(3)", "','"), SCAN_PAGE);
		page.await(() -> page.value(3).length() > 0);
		// Example: a list "1,5,9" with count "3" gives "1,5,9 (3)".
		String list = page.value(2) + " (" + page.value(3) + ")";
		// Closed and cleared here, so a second call can open a new page and @After does not close
		// this one again.
		page.close();
		page = null;
		return list;
	}

	@Test
	public void enabledSymbologiesReadBackByTheirProjectCodes() throws Exception
	{
		// Honeywell: 5 (EAN-13 with add-on) is EAN-13 to the engine, which 1, 5 and 9 all stand for
		a_2.attachEngine(true);
		// The codes go in separated by \r. The four codes asked for come back as six, because 1
		// and 9 are listed along with 5.
		assertEquals("1,5,9,23,25,41 (6)", enableAndList("23\r25\r41\r5"));
		// Detached so that the second page connects to the Zebra scanner attached next.
		a_2.attachEngine(false);
		// Zebra: 1 is EAN-13 and Bookland, 34 GS1-128, 41 QR Code
		EMDKManager.attachDevice(new Scanner(), null);
		assertEquals("1,34,41 (3)", enableAndList("41\r34\r1"));
	}

	@Test
	public void enablingOnlyTheEan13AddOnDoesNotListUpcE() throws Exception
	{
		// CipherLab keeps ZXing format names: UPC_EAN_EXTENSION is not UPC_E
		ReaderService.attachReader(true);
		assertEquals("1,5,9 (3)", enableAndList("5"));
	}

	@Test
	public void aCipherLabReadingReachesTheFieldsRunScanWaitsOn() throws Exception
	{
		ReaderService.attachReader(true);
		// page load connects; the click scans with the soft trigger, 5 s at most
		page = DevicePage.open(DevicePage.FIELD, TYPE, DevicePage.control(7, 7, "Draw", 300, 300, 200, "X1"),
				SCAN_PAGE, DevicePage.act(-2, "X4", 100, "0"), DevicePage.act(7, "X1", 144, "CTRL(2)", "CTRL(3)", "5000", "1"));
		// Type 4 means the connection on load has found the CipherLab reader attached above.
		page.await(() -> CDadosCarregados.scannerType == 4);
		page.form.controlList.findItemById(7).view.performClick();
		// The delivery is retried until accepted, which happens once the click's soft-trigger scan
		// is running.
		page.await(() -> ReaderService.current().deliver("QR:WIFI:S:lab;;"));
		page.await(() -> page.value(3).length() > 0);
		// The "QR:" prefix is removed from the text, and the code is stored as type 41.
		assertEquals("WIFI:S:lab;;", page.value(2));
		assertEquals("41", page.value(3));
	}

	@Test
	public void aStarReaderBarcodeReachesTheFieldTheScannerWasStartedWith() throws Exception
	{
		b_2.attachReader(true);
		// This page's second event is S_(6), not the S_(7) of SCAN_PAGE.
		page = DevicePage.open(DevicePage.FIELD, TYPE, "UPDATE MFPAG SET PAGEVN = 'X4' || char(2) || 'S_(6)'",
				DevicePage.act(-2, "X4", 100, "0"), DevicePage.act(-2, "X4", 102, "CTRL(2)", "CTRL(3)"));
		// Waits for scannerType 8 and keeps retrying the delivery until it is accepted.
		page.await(() -> CDadosCarregados.scannerType == 8 && b_2.current().deliver("STAR-7"));
		page.await(() -> page.value(2).length() > 0);
		assertEquals("STAR-7", page.value(2));

		// a scan (144) reads once, within 2 s
		ActionParams p = page.start(144, "CTRL(3)", "CTRL(2)", "2000", "0");
		page.await(() -> b_2.current().d() == com.StarMicronics.jasura.c.JABARCODE_MODE_SCAN_ONCE && b_2.current().deliver("STAR-8"));
		assertEquals("", page.finish(p));
		assertEquals("STAR-8", page.value(3));
	}

	@Test
	public void anImxBarcodeReachesTheFieldsTheScannerWasStartedWith() throws Exception
	{
		PackageInfo imx = new PackageInfo();
		imx.packageName = "com.adlink.IMXUtil";
		// The com.adlink.IMXUtil package is installed before the device is attached; the
		// connection on load then gives scannerType 11.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(imx);
		ScannerManager.attachDevice(true, 0);
		page = DevicePage.open(DevicePage.FIELD, TYPE, SCAN_PAGE,
				DevicePage.act(-2, "X4", 100, "0"), DevicePage.act(-2, "X4", 102, "CTRL(2)", "CTRL(3)"));
		// The second argument, 23, is the type that reaches field 3.
		page.await(() -> CDadosCarregados.scannerType == 11 && ScannerManager.current().deliver("IMX-1", 23));
		page.await(() -> page.value(3).length() > 0);
		assertEquals("IMX-1", page.value(2));
		assertEquals("23", page.value(3));

		// stopped (103), the scanner reads only for a scan (144): within 2 s, the text as
		// hexadecimal codes (its fourth field 1)
		assertEquals("", page.finish(page.start(103)));
		ActionParams p = page.start(144, "CTRL(3)", "CTRL(2)", "2000", "1");
		page.await(() -> ScannerManager.current().deliver("IMX-2", 13));
		assertEquals("", page.finish(p));
		// Each character becomes two hex digits: I 49, M 4D, X 58, - 2D, 2 32.
		assertEquals("494D582D32", page.value(3));
		assertEquals("13", page.value(2));
	}

	@Test
	public void aLineFromASocketScannerReachesTheField() throws Exception
	{
		// Port 0 takes a free port, a backlog of 1 is enough for the single connection, and the
		// socket binds to loopback only.
		try (ServerSocket gun = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			// type 3 (socket): name, no Wi-Fi, address, port, ...
			page = DevicePage.open(DevicePage.FIELD, SCAN_PAGE, DevicePage.act(-2, "X4", 100, "3", "'Gun'", "0",
					"'" + InetAddress.getLoopbackAddress().getHostAddress() + "'", "" + gun.getLocalPort(), "0", "''", "0", "''"),
					DevicePage.act(-2, "X4", 102, "CTRL(2)", ""));
			// accept blocks until the page's action 100, run on load, connects to this socket.
			try (Socket line = gun.accept())
			{
				page.await(() -> CDadosCarregados.scannerType == 14);
				// The line ends in CR LF; the field gets only "LINE-1".
				line.getOutputStream().write("LINE-1\r\n".getBytes(StandardCharsets.US_ASCII));
				line.getOutputStream().flush();
				page.await(() -> page.value(2).length() > 0);
				assertEquals("LINE-1", page.value(2));
			}
		}
		finally
		{
			// serialScanner is not disconnected in @After, so this test disconnects it here, even
			// if the test failed.
			if (CDadosCarregados.serialScanner != null)
				CDadosCarregados.serialScanner.disconnect();
		}
	}
}
