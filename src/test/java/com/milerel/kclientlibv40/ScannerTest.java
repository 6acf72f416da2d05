package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

/** Bar codes read by the camera screen and the scanner SDKs reach the page's fields. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest
{
	static final String TYPE = DevicePage.control(3, 2, "Type", 200, 440, 70);
	static final String SCAN_PAGE = "UPDATE MFPAG SET PAGEVN = 'X4' || char(2) || 'S_(7)'";

	DevicePage page;

	@After
	public void close()
	{
		if (page != null)
			page.close();
		a_2.attachEngine(false);
		EMDKManager.attachDevice(null, null);
		CDadosCarregados.scannerType = 0;
	}

	/** Clicks the draw control whose X1 action is runScan and answers the camera screen with what it was fed. */
	void scanWithCamera(String text, String format) throws Exception
	{
		page.form.controlList.findItemById(7).view.performClick();
		ShadowActivity shadow = shadowOf(page.form);
		page.await(() -> shadow.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		CaptureActivity.feedResult(text, format);
		Activity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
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

		scanWithCamera("https://example.org", "QR_CODE");
		page.await(() -> page.value(3).equals("41"));
		assertEquals("https://example.org", page.value(2));
	}

	@Test
	public void aHoneywellBarcodeReachesTheFieldsTheScannerWasStartedWith() throws Exception
	{
		a_2.attachEngine(true);
		// page load: connect to whatever scanner there is, start it into fields 2 and 3
		page = DevicePage.open(DevicePage.FIELD, TYPE, SCAN_PAGE, DevicePage.act(-2, "X4", 100, "0"),
				DevicePage.act(-2, "X4", 102, "CTRL(2)", "CTRL(3)"));
		page.await(() -> CDadosCarregados.retailScanner.isScanning());
		assertEquals(2, CDadosCarregados.scannerType);

		a_2.current().deliver("4006381333931", Symbologies.EAN13);
		page.await(() -> page.value(3).length() > 0);
		assertEquals("4006381333931", page.value(2));
		assertEquals("1", page.value(3));
	}

	@Test
	public void aZebraBarcodeReachesTheFieldsTheScannerWasStartedWith() throws Exception
	{
		Scanner zebra = new Scanner();
		EMDKManager.attachDevice(zebra, Collections.singletonList("KClient"));
		page = DevicePage.open(DevicePage.FIELD, TYPE, SCAN_PAGE, DevicePage.act(-2, "X4", 100, "0"),
				DevicePage.act(-2, "X4", 102, "CTRL(2)", "CTRL(3)"));
		page.await(() -> zebra.isReadPending());
		assertEquals(1, CDadosCarregados.scannerType);

		zebra.deliver("ABC-42", ScanDataCollection.LabelType.CODE128);
		page.await(() -> page.value(3).length() > 0);
		assertEquals("ABC-42", page.value(2));
		assertEquals("23", page.value(3));
	}

	@Test
	public void enabledSymbologiesReadBackByTheirProjectCodes() throws Exception
	{
		a_2.attachEngine(true);
		// enable 23, 25, 41 and 5 (EAN-13 with add-on, which the engine knows as EAN-13), then read the list
		page = DevicePage.open(DevicePage.FIELD, TYPE, DevicePage.act(-2, "X4", 100, "0"),
				DevicePage.act(-2, "X4", 104, "0", "'23\r25\r41\r5'"),
				DevicePage.act(-2, "X4", 105, "CTRL(2)", "CTRL(3)", "','"), SCAN_PAGE);
		page.await(() -> page.value(3).length() > 0);
		assertEquals("1,5,9,23,25,41", page.value(2));
		assertEquals("6", page.value(3));
	}
}
