package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

/** A tag the NFC actions (172..179) listen for reaches the page, and its type and id its fields. */
@RunWith(RobolectricTestRunner.class)
public class NfcTest
{
	DevicePage page;

	@Before
	public void nfcDevice()
	{
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
	}

	@After
	public void close()
	{
		page.close();
		CDadosCarregados.nfcController = null;
	}

	/** The system hands a tag to the page that asked for them (the pending intent of foreground dispatch). */
	void tagComesNear(NfcAdapter adapter, int... techs)
	{
		Intent intent = new Intent(shadowOf(shadowOf(adapter).getIntent()).getSavedIntent());
		intent.setAction(NfcAdapter.ACTION_TAG_DISCOVERED);
		Bundle[] extras = new Bundle[techs.length];
		for (int i = 0; i < techs.length; i++)
			extras[i] = new Bundle();
		Tag tag = Tag.createMockTag(new byte[] { 0x04, (byte) 0xA2, 0x3C, 0x7F }, techs, extras, 0);
		intent.putExtra(NfcAdapter.EXTRA_TAG, tag);
		intent.putExtra(NfcAdapter.EXTRA_ID, tag.getId());
		intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { new NdefMessage(NdefRecord.createUri("https://example.org/t/7")) });
		page.controller.newIntent(intent);
	}

	@Test
	public void aTagReachesThePageThatListensAndItsTypeAndIdReachTheFields() throws Exception
	{
		page = DevicePage.open(DevicePage.FIELD, ScannerTest.TYPE);
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(page.form);
		shadowOf(adapter).setEnabled(true);
		ActionParams p = page.start(172, "''");
		assertEquals("", page.finish(p));
		assertEquals(page.form, shadowOf(adapter).getEnabledActivity());

		// NFC-A with MIFARE Ultralight: the more specific MIFARE Ultralight (2)
		tagComesNear(adapter, 1, 9);
		p = page.start(177, "CTRL(2)");
		assertEquals("", page.finish(p));
		assertEquals("2", page.value(2));
		p = page.start(178, "0", "1", "0", "0", "CTRL(3)", "0");
		assertEquals("", page.finish(p));
		assertEquals("04A23C7F", page.value(3));
		// the NDEF message the tag carried (method 1, read mode 2) is one the record actions read
		assertEquals("", page.finish(page.start(178, "1", "2", "0", "0", "VAR(2)", "0")));
		assertEquals("", page.finish(page.start(176, "VAR(2)", "2", "1", "CTRL(2)", "CTRL(3)")));
		assertEquals("https://example.org/t/7", page.value(2));
	}

	@Test
	public void anNdefMessageBuiltByTheRecordActionReadsBackRecordByRecord() throws Exception
	{
		page = DevicePage.open(DevicePage.FIELD, ScannerTest.TYPE, DevicePage.control(4, 2, "Text", 280, 440, 70));
		// a new message with a text record (3), then a URI record (2) added to it, kept in VAR(1)
		assertEquals("", page.finish(page.start(175, "1", "''", "VAR(1)", "3", "'pt'", "'Olá, NFC'", "''")));
		assertEquals("", page.finish(page.start(175, "2", "VAR(1)", "VAR(1)", "2", "'https://example.org/a?b=1'", "''")));

		assertEquals("", page.finish(page.start(176, "VAR(1)", "0", "CTRL(2)")));
		assertEquals("2", page.value(2));
		assertEquals("", page.finish(page.start(176, "VAR(1)", "3", "1", "CTRL(3)", "CTRL(4)", "CTRL(2)")));
		assertEquals("pt", page.value(3));
		assertEquals("Olá, NFC", page.value(4));
		assertEquals("", page.finish(page.start(176, "VAR(1)", "2", "2", "CTRL(4)", "CTRL(2)")));
		assertEquals("https://example.org/a?b=1", page.value(4));
		assertEquals("Invalid record index!", page.finish(page.start(176, "VAR(1)", "2", "3", "CTRL(4)", "CTRL(2)")));
	}
}
