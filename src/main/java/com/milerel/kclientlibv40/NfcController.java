package com.milerel.kclientlibv40;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The NFC device of the app (CDadosCarregados.nfcController): while connected, the open page
 * receives the tags that come near (foreground dispatch), and the NFC actions read the last tag
 * (type, id, NDEF message or memory blocks), write to it, and publish a message to a device that
 * comes near. Every method returns "" on success or the error text.
 *
 * Messages and block data are strings of one character per byte (as Utils.encodeData and
 * decodeData take them). Read and write methods: 1 NDEF (the whole message; block arguments are
 * not used), 2 MIFARE Classic (16-byte blocks, sectors opened with the default keys), 3 MIFARE
 * Ultralight (4-byte pages). Tag types: 1 MIFARE Classic, 2 MIFARE Ultralight, 3 ISO-DEP, 4 NFC-A,
 * 5 NFC-B, 6 NFC-F, 7 NFC-V, 0 other.
 */
public class NfcController
{
	private NfcAdapter adapter = null;
	private Activity activity = null;
	private PendingIntent pendingIntent = null;
	private String[][] techLists = null;
	private boolean dispatching = false;
	private NdefMessage publishedMessage = null;

	/** The last tag that came near, and the NDEF message it carried. */
	private volatile Tag tag = null;
	private volatile NdefMessage tagMessage = null;

	/**
	 * Sends the tags that come near to dlg. args lists the tag technologies to receive,
	 * separated by commas ("NfcA,MifareClassic"); empty receives every tag.
	 */
	public String enableForeground(Activity dlg, String args)
	{
		try
		{
			adapter = NfcAdapter.getDefaultAdapter(dlg);
			if (adapter == null)
				return "NFC not available on this device!";
			if (!adapter.isEnabled())
				return "NFC is disabled!";
			activity = dlg;
			Intent intent = new Intent(dlg, dlg.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Mutable: the system adds the tag to the intent (Android 12+ needs the flag).
			pendingIntent = PendingIntent.getActivity(dlg, 0, intent, PendingIntent.FLAG_MUTABLE);
			techLists = null;
			if (!args.trim().equals(""))
			{
				String[] names = args.split(",");
				techLists = new String[names.length][];
				for (int i = 0; i < names.length; i++)
				{
					String name = names[i].trim();
					techLists[i] = new String[] {name.indexOf('.') >= 0 ? name : "android.nfc.tech." + name};
				}
			}
			adapter.enableForegroundDispatch(dlg, pendingIntent, techLists == null ? null
					: new IntentFilter[] {new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)}, techLists);
			dispatching = true;
			return "";
		}
		catch (Exception ex)
		{
			return Utils.exceptionMessage(ex);
		}
	}

	/** Stops sending tags to the page and stops publishing. */
	public String disableForeground()
	{
		try
		{
			if (adapter != null && activity != null)
			{
				if (dispatching)
					adapter.disableForegroundDispatch(activity);
				if (publishedMessage != null)
					adapter.setNdefPushMessage(null, activity);
			}
			dispatching = false;
			publishedMessage = null;
			return "";
		}
		catch (Exception ex)
		{
			return Utils.exceptionMessage(ex);
		}
	}

	/** A tag came near (the page's onNewIntent): it becomes the tag the actions read. */
	public void handleIntent(Intent intent)
	{
		Tag t = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (t == null)
			return;
		NdefMessage message = null;
		android.os.Parcelable[] raw = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (raw != null && raw.length > 0)
			message = (NdefMessage) raw[0];
		tagMessage = message;
		tag = t;
	}

	/** The page went to the background: Android requires foreground dispatch to stop. */
	public void onActivityPaused(Activity a)
	{
		if (adapter != null && dispatching && a == activity)
		{
			try
			{
				adapter.disableForegroundDispatch(a);
			}
			catch (Exception ex)
			{
			}
		}
	}

	/** The page came back: foreground dispatch resumes. */
	public void onActivityResumed(Activity a)
	{
		if (adapter != null && dispatching && a == activity)
		{
			try
			{
				adapter.enableForegroundDispatch(a, pendingIntent, techLists == null ? null
						: new IntentFilter[] {new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)}, techLists);
			}
			catch (Exception ex)
			{
			}
		}
	}

	/** Publishes an NDEF message (its bytes as a string) to a device that comes near. */
	public String publishNdefMessage(String message)
	{
		try
		{
			return publish(new NdefMessage(Utils.customToBytes(message)));
		}
		catch (Exception ex)
		{
			return Utils.exceptionMessage(ex);
		}
	}

	/** Publishes text as an NDEF text record. */
	public String publishTextMessage(String text)
	{
		try
		{
			return publish(new NdefMessage(NdefRecord.createTextRecord(null, text)));
		}
		catch (Exception ex)
		{
			return Utils.exceptionMessage(ex);
		}
	}

	public String stopPublishing()
	{
		try
		{
			if (adapter == null || activity == null)
				return "Not connected to NFC device!";
			adapter.setNdefPushMessage(null, activity);
			publishedMessage = null;
			return "";
		}
		catch (Exception ex)
		{
			return Utils.exceptionMessage(ex);
		}
	}

	private String publish(NdefMessage message)
	{
		if (adapter == null || activity == null)
			return "Not connected to NFC device!";
		adapter.setNdefPushMessage(message, activity);
		publishedMessage = message;
		return "";
	}

	/** The type of the last tag. */
	public String getTagType(IntHolder type)
	{
		Tag t = tag;
		if (t == null)
			return "No tag detected!";
		int result = 0;
		for (String tech : t.getTechList())
		{
			int code = 0;
			if (tech.equals(MifareClassic.class.getName())) code = 1;
			else if (tech.equals(MifareUltralight.class.getName())) code = 2;
			else if (tech.equals(IsoDep.class.getName())) code = 3;
			else if (tech.equals(NfcA.class.getName())) code = 4;
			else if (tech.equals(NfcB.class.getName())) code = 5;
			else if (tech.equals(NfcF.class.getName())) code = 6;
			else if (tech.equals(NfcV.class.getName())) code = 7;
			// The most specific technology wins: MIFARE before ISO-DEP before the radio types.
			if (code != 0 && (result == 0 || code < result))
				result = code;
		}
		type.value = result;
		return "";
	}

	/** The id of the last tag, in hexadecimal. */
	public String readTagId(int method, StringHolder data)
	{
		Tag t = tag;
		if (t == null)
			return "No tag detected!";
		StringBuilder b = new StringBuilder();
		for (byte x : t.getId())
			b.append(String.format(Locale.ROOT, "%02X", x & 0xFF));
		data.value = b.toString();
		return "";
	}

	/** Reads count blocks (pages) from index on, or the NDEF message, of the last tag. */
	public String readTagData(int method, int index, int count, StringHolder data)
	{
		Tag t = tag;
		if (t == null)
			return "No tag detected!";
		try
		{
			if (method == 1)
			{
				Ndef ndef = Ndef.get(t);
				if (ndef == null)
				{
					if (tagMessage == null)
						return "The tag holds no NDEF message!";
					data.value = new String(tagMessage.toByteArray(), StandardCharsets.ISO_8859_1);
					return "";
				}
				ndef.connect();
				try
				{
					NdefMessage m = ndef.getNdefMessage();
					data.value = m == null ? "" : new String(m.toByteArray(), StandardCharsets.ISO_8859_1);
				}
				finally
				{
					ndef.close();
				}
				return "";
			}
			if (method == 2)
			{
				MifareClassic mc = MifareClassic.get(t);
				if (mc == null)
					return "Not a MIFARE Classic tag!";
				mc.connect();
				try
				{
					StringBuilder b = new StringBuilder();
					for (int block = index; block < index + count; block++)
					{
						authenticate(mc, mc.blockToSector(block));
						b.append(new String(mc.readBlock(block), StandardCharsets.ISO_8859_1));
					}
					data.value = b.toString();
				}
				finally
				{
					mc.close();
				}
				return "";
			}
			if (method == 3)
			{
				MifareUltralight mu = MifareUltralight.get(t);
				if (mu == null)
					return "Not a MIFARE Ultralight tag!";
				mu.connect();
				try
				{
					StringBuilder b = new StringBuilder();
					// readPages returns 4 pages of 4 bytes; only the first is kept each time.
					for (int page = index; page < index + count; page++)
						b.append(new String(mu.readPages(page), 0, 4, StandardCharsets.ISO_8859_1));
					data.value = b.toString();
				}
				finally
				{
					mu.close();
				}
				return "";
			}
			return "Invalid method parameter!";
		}
		catch (Exception ex)
		{
			return Utils.exceptionMessage(ex);
		}
	}

	/** Writes data (an NDEF message, or whole blocks / pages from index on) to the last tag. */
	public String writeTagData(int method, int index, String data)
	{
		Tag t = tag;
		if (t == null)
			return "No tag detected!";
		try
		{
			byte[] bytes = Utils.customToBytes(data);
			if (method == 1)
			{
				Ndef ndef = Ndef.get(t);
				if (ndef == null)
					return "The tag does not take NDEF messages!";
				ndef.connect();
				try
				{
					ndef.writeNdefMessage(new NdefMessage(bytes));
				}
				finally
				{
					ndef.close();
				}
				return "";
			}
			if (method == 2 || method == 3)
			{
				int size = (method == 2) ? MifareClassic.BLOCK_SIZE : MifareUltralight.PAGE_SIZE;
				if (bytes.length % size != 0)
					return "The data must fill whole blocks of " + size + " bytes!";
				if (method == 2)
				{
					MifareClassic mc = MifareClassic.get(t);
					if (mc == null)
						return "Not a MIFARE Classic tag!";
					mc.connect();
					try
					{
						for (int i = 0; i < bytes.length / size; i++)
						{
							byte[] block = new byte[size];
							System.arraycopy(bytes, i * size, block, 0, size);
							authenticate(mc, mc.blockToSector(index + i));
							mc.writeBlock(index + i, block);
						}
					}
					finally
					{
						mc.close();
					}
				}
				else
				{
					MifareUltralight mu = MifareUltralight.get(t);
					if (mu == null)
						return "Not a MIFARE Ultralight tag!";
					mu.connect();
					try
					{
						for (int i = 0; i < bytes.length / size; i++)
						{
							byte[] page = new byte[size];
							System.arraycopy(bytes, i * size, page, 0, size);
							mu.writePage(index + i, page);
						}
					}
					finally
					{
						mu.close();
					}
				}
				return "";
			}
			return "Invalid method parameter!";
		}
		catch (Exception ex)
		{
			return Utils.exceptionMessage(ex);
		}
	}

	/** Opens a MIFARE Classic sector with key A or B, trying the default and NDEF keys. */
	private static void authenticate(MifareClassic mc, int sector) throws java.io.IOException
	{
		byte[][] keys = {MifareClassic.KEY_DEFAULT, MifareClassic.KEY_MIFARE_APPLICATION_DIRECTORY,
				MifareClassic.KEY_NFC_FORUM};
		for (byte[] key : keys)
		{
			if (mc.authenticateSectorWithKeyA(sector, key) || mc.authenticateSectorWithKeyB(sector, key))
				return;
		}
		throw new java.io.IOException("Cannot authenticate sector " + sector + "!");
	}
}
