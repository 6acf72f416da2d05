package com.milerel.kclientlibv40;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import java.io.UnsupportedEncodingException;

import garleno.doo.QSystem_demo.KClientDlg;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;

/**
 * Activity that runs form actions. Each action reads positional tokens from getItemText split by
 * fieldDelimiter, so the token order is part of the action format. Each action reports through
 * CDadosCarregados with its own location code.
 */
public class CMyFormDlg extends Activity {
	final static String fieldDelimiter = CDadosCarregados.fieldSeparator; //delimiter between fields
	final static String itemDelimiter = CDadosCarregados.itemSeparator; //delimiter between items
	final static String valueDelimiter = CDadosCarregados.valueSeparator; //delimiter between values
	volatile boolean asyncFlag;
	int savedValue;
	int savedIndex;
	boolean stateFlag;
	int formState;
	FormContext formContext;
	CMyFormDlg thisDialog;
	int[] barcodeTypeCodes;
	ControlCollection controlList;
	Runnable pendingRunnable;
	volatile ItemStyle itemStyle;
	boolean dialogShown;
	volatile Intent resultIntent;
	boolean activeFlag;
	Object lockObject;
	final Handler handler;
	boolean closeFlag;
	boolean visibleFlag;
	private BroadcastReceiver registeredReceiver;
	// =============================================================================================
	// Scanners
	// =============================================================================================
	void readScannerData(ActionParams p) {
		if (CDadosCarregados.scanner != null) {
			Tokenizer tk = new Tokenizer(getItemText(p), fieldDelimiter);
			String value = tk.nextToken(); //field with barcode data
			String count = tk.nextToken(); //field with barcode count
			String delim = StringUtil.toDelimiter(formatValue(tk.nextToken(), getItemData(p)));

			// An empty delimiter after conversion falls back to "\r", so ids always stay
			// separated.
			if (delim.equals("")) {
				delim = "\r";
			}
			
			IntArrayHolder codeIds = new IntArrayHolder(null);
			IntHolder codeNum = new IntHolder(0);
			
			int res = CDadosCarregados.scanner.readCodeIds(codeIds, codeNum);
			if (res != 0) {
				CDadosCarregados.reportError(getItemStyle(p), res, CDadosCarregados.scanner.lastError, "1.1411", p.code);
				return;
			}
			else {
				String result = "";
				int codes = 0;
				// Zero ids are skipped and not counted. For example, ids {3, 0, 7} with delimiter
				// "\r" give "3\r7" and a count of 2. The delimiter goes only between kept ids,
				// never before the first.
				for (int n = 0; n < codeNum.value; n++) {
					if (codeIds.value[n] != 0) {
						if (codes > 0) {
							result += delim;
						}
						result += StringUtil.formatNumber(codeIds.value[n]);

						codes += 1;
					}
				}
				
				// The barcode text and the count are written with different third flags (true and
				// false), so keep each flag with its field.
				setFieldValue(value, result, true, true, getItemData(p));
				setFieldValue(count, StringUtil.formatNumber(codes), true, false, getItemData(p));
				CDadosCarregados.reportSuccess(getItemStyle(p));
			}
		}
		else {
			CDadosCarregados.reportError(getItemStyle(p), -912, "Scanner not connected!", "1.1962", p.code);
			return;
		}
	}
	// ---------------------------------------------------------------------------------------------
	void readScannerInfo(ActionParams p) {
		if (CDadosCarregados.scanner != null) {
			Tokenizer tk = new Tokenizer(getItemText(p), fieldDelimiter);
			String value = tk.nextToken(); //field with property value
			String count = tk.nextToken(); //field with barcode count
			int symType = StringUtil.parseInt(formatValueCompact(tk.nextToken(), getItemData(p)));
			// Only a value of exactly 1 enables; 0 or any other number disables.
			boolean enabled = (StringUtil.parseInt(formatValueCompact(tk.nextToken(), getItemData(p))) == 1); //0 - disabled 1 - enabled

			StringHolder v = new StringHolder("");
			IntHolder c = new IntHolder(0);
			
			int res = CDadosCarregados.scanner.readCodeValue(symType, enabled, v, c);
			if (res != 0) {
				CDadosCarregados.reportError(getItemStyle(p), res, CDadosCarregados.scanner.lastError, "1.1409", p.code);
				return;
			}
			else {
				setFieldValue(value, v.value, true, true, getItemData(p));
				setFieldValue(count, StringUtil.formatNumber(c.value), true, false, getItemData(p));
				CDadosCarregados.reportSuccess(getItemStyle(p));
			}
		}
		else {
			CDadosCarregados.reportError(getItemStyle(p), -912, "Scanner not connected!", "1.1963", p.code);
			return;
		}
	}
	// ---------------------------------------------------------------------------------------------
	void connectScanner2(ActionParams p) {
		Tokenizer tk = new Tokenizer(getItemText(p), fieldDelimiter);

		int res;

		formatValue(tk.nextToken(), getItemData(p));

		res = CDadosCarregados.retailScanner.connect(this);
		if (res != 0) {
			CDadosCarregados.reportError(getItemStyle(p), res, CDadosCarregados.retailScanner.lastError, "1.1421", p.code);
			return;
		}
		else {
			CDadosCarregados.reportSuccess(getItemStyle(p));
		}
	}
	// ---------------------------------------------------------------------------------------------
	void disconnectScanner(ActionParams p) {
		int res;

		res = CDadosCarregados.retailScanner.disconnect();
		if (res != 0) {
			CDadosCarregados.reportError(getItemStyle(p), res, CDadosCarregados.retailScanner.lastError, "1.1424", p.code);
			return;
		}
		else {
			CDadosCarregados.reportSuccess(getItemStyle(p));
		}
	}
	// ---------------------------------------------------------------------------------------------
	void startScanner(ActionParams p) {
		Tokenizer tk = new Tokenizer(getItemText(p), fieldDelimiter);

		int res;

		// Both tokens are stored as given, without formatValue, so they are read as field names.
		CDadosCarregados.retailScanner.valueField = tk.nextToken();

		CDadosCarregados.retailScanner.countField = tk.nextToken();
		
		res = CDadosCarregados.retailScanner.setScanning(true);
		if (res != 0) {
			CDadosCarregados.reportError(getItemStyle(p), res, CDadosCarregados.retailScanner.lastError, "1.1425", p.code);
			return;
		}
		else {
			CDadosCarregados.reportSuccess(getItemStyle(p));
		}
	}
	// ---------------------------------------------------------------------------------------------
	void stopScanner(ActionParams p) {
		int res;

		// Scanning is stopped without reading any tokens from the item text.
		res = CDadosCarregados.retailScanner.setScanning(false);

		if (res != 0) {
			CDadosCarregados.reportError(getItemStyle(p), res, CDadosCarregados.retailScanner.lastError, "1.1426", p.code);
			return;
		}
		else {
			CDadosCarregados.reportSuccess(getItemStyle(p));
		}
	}
	// ---------------------------------------------------------------------------------------------
	void setScannerValues(ActionParams p) {
		Tokenizer tk = new Tokenizer(getItemText(p), fieldDelimiter);
		tk.nextToken();
		
		String result = formatValue(tk.nextToken(), getItemData(p));
		
		// Sizes the array as one slot per '\r'-separated piece. For example, "3\r5\r\r8" gives 4
		// slots but only 3 values (3, 5, 8) because empty pieces are skipped. c ends at 3 and is
		// passed as the real count.
		int[] syms = new int[StringUtil.countChar(result, '\r') + 1];
		
		int c = 0;
		
		String val;
		
		Tokenizer tkSym = new Tokenizer(result, "\r");
		
		// The c bound keeps writes inside syms even if the tokenizer yields more pieces than the
		// '\r' count predicted.
		while ((tkSym.hasMoreTokens()) && (c < syms.length)) {
			val = tkSym.nextToken();
			if (val.equals("")) {
				continue;
			}
			
			syms[c] = StringUtil.parseInt(val);
			c += 1;
		}

		int res = CDadosCarregados.retailScanner.setCodeIds(syms, c);
		if (res != 0) {
			CDadosCarregados.reportError(getItemStyle(p), res, CDadosCarregados.retailScanner.lastError, "1.1428", p.code);
			return;
		}
		else {
			CDadosCarregados.reportSuccess(getItemStyle(p));
		}
	}
	// ---------------------------------------------------------------------------------------------
	void readScannerBuffer(ActionParams p) {
		Tokenizer tk = new Tokenizer(getItemText(p), fieldDelimiter);
		String value = tk.nextToken(); //field with barcode data
		String count = tk.nextToken(); //field with barcode count
		String delim = StringUtil.toDelimiter(formatValue(tk.nextToken(), getItemData(p)));

		if (delim.equals("")) {
			delim = "\r";
		}
		
		IntArrayHolder codeIds = new IntArrayHolder(null);
		IntHolder codeNum = new IntHolder(0);
		
		int res = CDadosCarregados.retailScanner.readCodeIds(codeIds, codeNum);
		if (res != 0) {
			CDadosCarregados.reportError(getItemStyle(p), res, CDadosCarregados.retailScanner.lastError, "1.1429", p.code);
			return;
		}
		else {
			String result = "";
			int codes = 0;
			// Same joining rule as readScannerData: zero ids are dropped and the count covers only
			// the ids written.
			for (int n = 0; n < codeNum.value; n++) {
				if (codeIds.value[n] != 0) {
					if (codes > 0) {
						result += delim;
					}
					result += StringUtil.formatNumber(codeIds.value[n]);

					codes += 1;
				}
			}
			
			setFieldValue(value, result, true, true, getItemData(p));
			setFieldValue(count, StringUtil.formatNumber(codes), true, false, getItemData(p));
			CDadosCarregados.reportSuccess(getItemStyle(p));
		}
	}
	// ---------------------------------------------------------------------------------------------
	void readScannerValue(ActionParams p) {
		Tokenizer tk = new Tokenizer(getItemText(p), fieldDelimiter);
		String value = tk.nextToken(); //field with barcode data
		String count = tk.nextToken(); //field with barcode count
		int symType = StringUtil.parseInt(formatValueCompact(tk.nextToken(), getItemData(p)));
		// Only a value of exactly 1 enables; 0 or any other number disables.
		boolean enabled = (StringUtil.parseInt(formatValueCompact(tk.nextToken(), getItemData(p))) == 1); //0 - disabled 1 - enabled

		StringHolder v = new StringHolder("");
		IntHolder c = new IntHolder(0);
		
		int res = CDadosCarregados.retailScanner.readCodeValue(symType, enabled, v, c);
		if (res != 0) {
			CDadosCarregados.reportError(getItemStyle(p), res, CDadosCarregados.retailScanner.lastError, "1.1427", p.code);
			return;
		}
		else {
			setFieldValue(value, v.value, true, true, getItemData(p));
			setFieldValue(count, StringUtil.formatNumber(c.value), true, false, getItemData(p));
			CDadosCarregados.reportSuccess(getItemStyle(p));
		}
	}
	
	private final BroadcastReceiver bluetoothReceiver;
	// =============================================================================================
	// GCM
	// =============================================================================================
	void startPolling(ActionParams p) {
    	// The refresh is posted to the handler first, and only then is dialogShown cleared.
    	StringUtil.postAction(true, handler, new DialogRefreshAction(this));
    	
    	dialogShown = false;
	}
	// ---------------------------------------------------------------------------------------------
	void runScript(ActionParams p) {
		Tokenizer tk = new Tokenizer(getItemText(p), fieldDelimiter);
		// The first token names the control. It is wrapped as CTRL(name) before parsing, and
		// controlList is then scanned linearly for the matching id.
		int htmlId = StringUtil.parseInt(StringUtil.concat("CTRL(", tk.nextToken(), ")"));
		
		String script = formatValue(tk.nextToken(), getItemData(p));
		
		String store = tk.nextToken(); //field to store script return
		String error;
		
		Control html = null;
		
		Control c;
		
		int n;
		
		// The first control whose id matches wins.
		for (n = 0; n < this.controlList.count; n++) {
			c = this.controlList.items[n];
			if (c.id == htmlId) {
				html = c;

				break;
			}
		}
		
		if (html != null) {
			// Without a store field the script runs with no result holder. With one, the result is
			// written only when evaluateScript returns an empty error string.
			if (store.equals("")) {
				error = html.evaluateScript(script, null);
			}
			else {
				StringHolder result = new StringHolder("");
			
				error = html.evaluateScript(script, result);
				
				if (error.equals("")) {
					setFieldValue(store, result.value, true, true, getItemData(p));
				}
			}
			
			if (!error.equals("")) {
				CDadosCarregados.reportError(getItemStyle(p), -1, "Script execution error!\r\n" + error, "1.2119", p.code);
			}
			else {
				CDadosCarregados.reportSuccess(getItemStyle(p));
			}
		}
	}
	// ---------------------------------------------------------------------------------------------
	void getScriptResult(ActionParams p) {
		Tokenizer tk = new Tokenizer(getItemText(p), fieldDelimiter);
		int htmlId = StringUtil.parseInt(StringUtil.concat("CTRL(", tk.nextToken(), ")"));
		
		String store = tk.nextToken(); //field to store HTML
		
		Control html = null;
		
		Control c;
		
		int n;
		
		for (n = 0; n < this.controlList.count; n++) {
			c = this.controlList.items[n];
			if (c.id == htmlId) {
				html = c;

				break;
			}
		}
		
		if (html != null) {
			setFieldValue(store, html.getHtml(), true, true, getItemData(p));
		}
	}
	// ---------------------------------------------------------------------------------------------
	void runNavigation(ActionParams p) {
		Tokenizer tk = new Tokenizer(getItemText(p), fieldDelimiter);
		int htmlId = StringUtil.parseInt(StringUtil.concat("CTRL(", tk.nextToken(), ")"));
		
		int commandId = StringUtil.parseInt(formatValueCompact(tk.nextToken(), getItemData(p))); //navigation command
		
		String error;
		
		Control html = null;
		
		Control c;
		
		int n;
		
		for (n = 0; n < this.controlList.count; n++) {
			c = this.controlList.items[n];
			if (c.id == htmlId) {
				html = c;

				break;
			}
		}
		
		if (html != null) {
			error = "";
			
			// Only command 1 reads the five extra tokens (method, URL, base URL, entity type,
			// entity). The other commands read nothing past the command id.
			if (commandId == 1) { //fetchurl
				int reqMethod = StringUtil.parseInt(formatValueCompact(tk.nextToken(), getItemData(p))); //request method
				String URL = formatValue(tk.nextToken(), getItemData(p)); //request URL
				String baseURL = formatValue(tk.nextToken(), getItemData(p)); //base URL
				int enType = StringUtil.parseInt(formatValueCompact(tk.nextToken(), getItemData(p))); //entity type
				String entity = formatValue(tk.nextToken(), getItemData(p)); //request entity
				
				// Method 2 sends a body built from the entity. Every other method value goes
				// through the method-1 path with no body.
				if (reqMethod == 2) {
					HttpEntity en;

					// The entity type picks how the text becomes bytes: 2, 3 and 5 use their own
					// StringUtil converters, 4 uses StringEntity, and anything else uses
					// StringUtil.toBytes.
					if (enType == 2) {
						en = new ByteArrayEntity(StringUtil.decodeToBytes(entity));
					}
					else if (enType == 3) {
						en = new ByteArrayEntity(StringUtil.decodeAltToBytes(entity));
					}
					else if (enType == 4) {
						try {
							en = new StringEntity(entity);
						}
						catch (UnsupportedEncodingException e) {
							return;
						}
					}
					else if (enType == 5) {
						en = new ByteArrayEntity(StringUtil.customToBytes(entity));
					}
					else {
						en = new ByteArrayEntity(StringUtil.toBytes(entity));
					}

					error = html.fetchUrl(2, URL, baseURL, en);
				}
				else {
					error = html.fetchUrl(1, URL, baseURL, null);
				}
			}
			else if (commandId == 2) { //goback
				error = html.goBack();
			}
			else if (commandId == 3) { //goforward
				error = html.goForward();
			}
			else if (commandId == 4) { //stop
				error = html.stopLoading();
			}
			else if (commandId == 5) { //reload
				error = html.reloadPage();
			}
			
			// An unrecognised command id leaves error empty, so it is reported as success.
			if (!error.equals("")) {
				CDadosCarregados.reportError(getItemStyle(p), -1, "Navigation error!\r\n" + error, "1.2056", p.code);
			}
			else {
				CDadosCarregados.reportSuccess(getItemStyle(p));
			}
		}
	}
	// ---------------------------------------------------------------------------------------------
	void readPushToken(ActionParams p) {
		Tokenizer tk = new Tokenizer(getItemText(p), fieldDelimiter);
		String store = tk.nextToken(); //field to store registration token

		SqlExpressionBuilder s = new SqlExpressionBuilder(CDadosCarregados.appConfig);
		
		// Only a setting value of exactly 1 enables push; any other value or parse result stops
		// the action here.
		boolean enabled = (StringUtil.parseInt(StringUtil.readSetting(s, "PUSH_NOTIFICATION_ENABLED", null)) == 1);

		if (!enabled) {
			CDadosCarregados.reportError(getItemStyle(p), -1, "Push Notifications are not active!", "1.2050", p.code);
			return;
		}
		
		CDadosCarregados.gcmRegistrar.register();

		//Process is asynchronous; wait for completion!
		int status;
		
		// Registration finishes asynchronously, so this polls the KClient preferences every 250
		// ms. 0 means still pending, -1 means failure, and any other nonzero value is treated as
		// success. The loop only ends once the flag is nonzero, so the calling thread blocks until
		// then.
		while (true) {
			status = getSharedPreferences("KClient", 0).getInt("GMC_REGISTERED", 0);
			if (status != 0) {
				break;
			}
			StringUtil.sleep(250);
		}
		
		SharedPreferences m = getSharedPreferences("KClient", 0);
		
		if (status == -1) {
			String error = m.getString("GMC_REGISTER_TOKEN_ERROR", "");
			CDadosCarregados.reportError(getItemStyle(p), -1, "Error retrieving token ID!\r\n" + error, "1.2051", p.code);
			return;
		}

		setFieldValue(store, m.getString("GMC_REGISTER_TOKEN", ""), true, true, getItemData(p));
		CDadosCarregados.reportSuccess(getItemStyle(p));
	}
	// ---------------------------------------------------------------------------------------------
	void readNotificationMessage(ActionParams p) {
		Tokenizer tk = new Tokenizer(getItemText(p), fieldDelimiter);

		String msgField = tk.nextToken(); //message field
		String extraField = tk.nextToken(); //extra value fields

		// Tokens 3 and 4 are not used by this action, but they must be consumed so the fifth token
		// is read as the tap-restore flag.
		tk.nextToken();
		tk.nextToken();
		
		boolean tapRestore = (StringUtil.parseInt(formatValueCompact(tk.nextToken(), getItemData(p))) == 1);
		
		if (CDadosCarregados.notificationMessage == null) {
			CDadosCarregados.reportError(getItemStyle(p), -1, "Error retrieving notification message!\r\nNo message found!", "1.2052", p.code);
			return;
		}
		
		setFieldValue(msgField, CDadosCarregados.notificationMessage, true, true, getItemData(p));
		
		if (CDadosCarregados.notificationExtras != null) {
			writeBundleFields(CDadosCarregados.notificationExtras, extraField, p);
		}
		
		CDadosCarregados.restoreOnTap = tapRestore;
		
		CDadosCarregados.reportSuccess(getItemStyle(p));
	}
	// ---------------------------------------------------------------------------------------------
	void writeBundleFields(Bundle b, String dummy, ActionParams p) {
		// Each item, split by itemDelimiter, holds key, type and target field, split by
		// valueDelimiter. The key and type are formatted, while the field name is used as given.
		Tokenizer tk = new Tokenizer(dummy, itemDelimiter);
		
		Tokenizer tkItem;
		
		String key; //value key
		int type; //value type
		String store; //field name
		
		while (tk.hasMoreTokens()) {
			tkItem = new Tokenizer(tk.nextToken(), valueDelimiter);
			
			key = formatValue(tkItem.nextToken(), getItemData(p));
			type = StringUtil.parseInt(formatValueCompact(tkItem.nextToken(), getItemData(p)));
			store = tkItem.nextToken();
			
			// Missing keys yield the getter defaults: 0, false (stored as 0), 0.0 or an empty
			// string. An unrecognised type code writes nothing for that item.
			if (type == 1) { //Integer
				setFieldValue(store, StringUtil.formatNumber(b.getInt(key, 0)), true, false, getItemData(p));
			}
			else if (type == 2) { //Long
				setFieldValue(store, StringUtil.formatNumber(b.getLong(key, 0)), true, false, getItemData(p));
			}
			else if (type == 3) { //Short
				setFieldValue(store, StringUtil.formatNumber(b.getShort(key, (short)0)), true, false, getItemData(p));
			}
			else if (type == 4) { //Boolean
				setFieldValue(store, StringUtil.formatNumber((b.getBoolean(key, false)) ? 1 : 0), true, false, getItemData(p));
			}
			else if (type == 5) { //Float
				// Float and Double values go through the same formatDecimal(…, 15, 6) call, so
				// both are written with the same precision settings.
				setFieldValue(store, StringUtil.formatDecimal(b.getFloat(key, 0.0f), 15, 6), true, false, getItemData(p));
			}
			else if (type == 6) { //Double
				setFieldValue(store, StringUtil.formatDecimal(b.getDouble(key, 0.0), 15, 6), true, false, getItemData(p));
			}
			else if (type == 10) { //Bundle
				Bundle b3 = b.getBundle(key);
				
				String s = "";
				
				if (b3 != null) {
					s = b3.toString();
				}
				
				setFieldValue(store, s, true, true, getItemData(p));
			}
			else if (type == 100) { //String
				String s = b.getString(key);
				
				if (s == null) {
					s = "";
				}
				
				setFieldValue(store, s, true, true, getItemData(p));
			}
			else if (type == 101) {
				String s = b.getString(key);
				
				if (s == null) {
					s = "";
				}
				
				setFieldValue(store, s, true, true, getItemData(p));
			}
			else if (type == 102) { //CharSequence
				CharSequence cs = b.getCharSequence(key);
				
				String s = (cs == null) ? "" : (String)cs; //this may cause problems...
				
				setFieldValue(store, s, true, true, getItemData(p));
			}
			else if (type == 103) { //Char
				setFieldValue(store, String.valueOf(b.getChar(key, '\0')), true, true, getItemData(p));
			}
			else if (type == 104) { //Byte
				setFieldValue(store, String.valueOf(b.getByte(key, (byte)0)), true, true, getItemData(p));
			}
		}
	}
	// ---------------------------------------------------------------------------------------------

	void readGcmMessage(ActionParams p) {
		Tokenizer tk = new Tokenizer(getItemText(p), fieldDelimiter);

		String msgId = formatValue(tk.nextToken(), getItemData(p)); //message ID
		
		String bodyField = tk.nextToken(); //body field
		String extraField = tk.nextToken(); //extra value fields
		
		// Tokens 4 and 5 are skipped so that tokens 6 and 7 are read as the key and value field
		// names.
		tk.nextToken();
		tk.nextToken();
		
		String keyField = tk.nextToken(); //message key field
		String valueField = tk.nextToken(); //message value field
		
		StringHolder msgBody = new StringHolder("");
		StringHolder msgKey = new StringHolder("");
		StringHolder msgValue = new StringHolder("");
		
		// A null bundle means no message matched msgId. In that case no fields are written.
		Bundle b = MyGcmListenerService.getMessage(msgId, msgBody, msgKey, msgValue);
		
		if (b == null) {
			CDadosCarregados.reportError(getItemStyle(p), -1, "Error retrieving notification message!\r\nNo message found!", "1.2053", p.code);
			return;
		}
		
		setFieldValue(bodyField, msgBody.value, true, true, getItemData(p));
		
		setFieldValue(keyField, msgKey.value, true, true, getItemData(p));
		setFieldValue(valueField, msgValue.value, true, true, getItemData(p));
		
		writeBundleFields(b, extraField, p);
		
		CDadosCarregados.reportSuccess(getItemStyle(p));
	}
	// ---------------------------------------------------------------------------------------------
	void sendGcmAction(ActionParams p) {
		Tokenizer tk = new Tokenizer(getItemText(p), fieldDelimiter);
		
		int flag = StringUtil.parseInt(formatValueCompact(tk.nextToken(), getItemData(p)));
		String value = formatValue(tk.nextToken(), getItemData(p));
		
		// Flag 2 deletes the message with the given id and flag 3 deletes all messages. Any other
		// flag takes the last branch.
		if (flag == 2) {
			MyGcmListenerService.deleteMessage(value);
		}
		else if (flag == 3) {
			MyGcmListenerService.deleteAllMessages();
		}
		else {
			MyGcmListenerService.deleteMessage("");
		}

		CDadosCarregados.reportSuccess(getItemStyle(p));
	}
	// ---------------------------------------------------------------------------------------------
	void readGcmValue(ActionParams p) {
		Tokenizer tk = new Tokenizer(getItemText(p), fieldDelimiter);

		String valueField = tk.nextToken(); //value field
		String countField = tk.nextToken(); //count field
		
		String delim = formatValue(tk.nextToken(), getItemData(p));
		// An empty delimiter falls back to "\r". Unlike the scanner reads, the value is not passed
		// through StringUtil.toDelimiter.
		String dummy = (delim.length() == 0) ? "\r" : delim;
		
		StringHolder result = new StringHolder("");
		
		int count = MyGcmListenerService.listMessages(result, dummy);
		
		setFieldValue(valueField, result.value, true, true, getItemData(p));
		setFieldValue(countField, StringUtil.formatNumber(count), true, false, getItemData(p));
	}
	// ---------------------------------------------------------------------------------------------
	void showNotification(ActionParams p) {
		Tokenizer tk = new Tokenizer(getItemText(p), fieldDelimiter);
		
		String notId = formatValue(tk.nextToken(), getItemData(p)); //notification ID
		String notTitle = formatValue(tk.nextToken(), getItemData(p)); //notification title
		String notContent = formatValue(tk.nextToken(), getItemData(p)); //notification content
		
		// The default notification sound is attached only when this token is exactly 1.
		boolean tickerReset = (StringUtil.parseInt(formatValueCompact(tk.nextToken(), getItemData(p))) == 1); //1 - play the default notification sound
		
		Uri notSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
				.a(garleno.doo.QSystem_demo.R.drawable.ic_launcher);
		
		mBuilder.a(notTitle);
		mBuilder.b(notContent);
		if (tickerReset) {
			mBuilder.setSound(notSound);
		}
		mBuilder.a(true);
		
		//Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(this, KClientDlg.class);
		
		// Request code 0 with no flags lets Android hand back an existing matching PendingIntent
		// for KClientDlg instead of creating a distinct one.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
	    
		mBuilder.a(resultPendingIntent);
		
		NotificationManager mNotificationManager =
				(NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Builds the notification and issues it.
		
		if (notId.equals("")) {
			notId = StringUtil.formatNumber(StringUtil.generateId());
		}
		
		mNotificationManager.notify(notId, 0, mBuilder.a());
	}
	// =============================================================================================
	// Sensors
	// =============================================================================================
	public void readSensorData(ActionParams p) {
		Tokenizer tk = new Tokenizer(getItemText(p), fieldDelimiter);

		SensorType sensorType = SensorMonitor.toSensorType(StringUtil.parseInt(formatValueCompact(tk.nextToken(), getItemData(p)))); //sensor type
		int measurementPeriod = StringUtil.parseInt(formatValueCompact(tk.nextToken(), getItemData(p))); //measurement period

		boolean hiFreq = (StringUtil.parseInt(formatValueCompact(tk.nextToken(), getItemData(p))) == 1);
		
		// One SensorMonitor is created lazily and kept in CDadosCarregados, so later sensor
		// actions reuse it.
		if (CDadosCarregados.sensorMonitor == null) {
			CDadosCarregados.sensorMonitor = new SensorMonitor();
		}
		
		String error;
		
		// The numeric type is mapped by SensorMonitor.toSensorType. Anything it cannot map arrives
		// as UNDEFINED and is reported here.
		if (sensorType == SensorType.UNDEFINED) {
			CDadosCarregados.reportError(getItemStyle(p), -1, "Unrecognized Sensor Type parameter!", "1.2057", p.code);
			return;
		}
		else if (sensorType == SensorType.Accelerometer) {
			// Java evaluates arguments left to right, so the accelerometer's double token is read
			// before its six field tokens. Reordering these arguments would shift which token
			// lands in which field.
			error = CDadosCarregados.sensorMonitor.startAccelerometer(this, measurementPeriod, hiFreq, StringUtil.parseDouble(formatValueCompact(tk.nextToken(), getItemData(p))), tk.nextToken(), tk.nextToken(), tk.nextToken(), tk.nextToken(), tk.nextToken(), tk.nextToken());
			
			if (!error.equals("")) {
				CDadosCarregados.reportError(getItemStyle(p), -1, error, "1.2058", p.code);
				return;
			}
		}
		else if (sensorType == SensorType.Gyroscope) {
			// Gyroscope, magnetic and orientation each take three field tokens. The single-value
			// sensors take one, and activity recognition takes two.
			error = CDadosCarregados.sensorMonitor.startGyroscope(this, measurementPeriod, hiFreq, tk.nextToken(), tk.nextToken(), tk.nextToken());
			
			if (!error.equals("")) {
				CDadosCarregados.reportError(getItemStyle(p), -1, error, "1.2059", p.code);
				return;
			}
		}
		else if (sensorType == SensorType.Magnetic) {
			error = CDadosCarregados.sensorMonitor.startMagnetic(this, measurementPeriod, hiFreq, tk.nextToken(), tk.nextToken(), tk.nextToken());
			
			if (!error.equals("")) {
				CDadosCarregados.reportError(getItemStyle(p), -1, error, "1.2060", p.code);
			}
			return;
		}
		else if (sensorType == SensorType.Orientation) {
			error = CDadosCarregados.sensorMonitor.startOrientation(this, measurementPeriod, hiFreq, tk.nextToken(), tk.nextToken(), tk.nextToken());
			
			if (!error.equals("")) {
				CDadosCarregados.reportError(getItemStyle(p), -1, error, "1.2061", p.code);
				return;
			}
		}
		else if (sensorType == SensorType.Proximity) {
			error = CDadosCarregados.sensorMonitor.startProximity(this, measurementPeriod, tk.nextToken());
			
			if (!error.equals("")) {
				CDadosCarregados.reportError(getItemStyle(p), -1, error, "1.2062", p.code);
				return;
			}
		}
		else if (sensorType == SensorType.AmbientTemperature) {
			error = CDadosCarregados.sensorMonitor.startAmbientTemperature(this, measurementPeriod, tk.nextToken());
			
			if (!error.equals("")) {
				CDadosCarregados.reportError(getItemStyle(p), -1, error, "1.2063", p.code);
				return;
			}
		}
		else if (sensorType == SensorType.Light) {
			error = CDadosCarregados.sensorMonitor.startLight(this, measurementPeriod, tk.nextToken());
			
			if (!error.equals("")) {
				CDadosCarregados.reportError(getItemStyle(p), -1, error, "1.2064", p.code);
				return;
			}
		}
		else if (sensorType == SensorType.AtmosphericPressure) {
			error = CDadosCarregados.sensorMonitor.startAtmosphericPressure(this, measurementPeriod, tk.nextToken());
			
			if (!error.equals("")) {
				CDadosCarregados.reportError(getItemStyle(p), -1, error, "1.2065", p.code);
				return;
			}
		}
		else if (sensorType == SensorType.RelativeHumidity) {
			error = CDadosCarregados.sensorMonitor.startRelativeHumidity(this, measurementPeriod, tk.nextToken());
			
			if (!error.equals("")) {
				CDadosCarregados.reportError(getItemStyle(p), -1, error, "1.2066", p.code);
				return;
			}
		}
		else if (sensorType == SensorType.Activity) {
			error = CDadosCarregados.sensorMonitor.startActivityRecognition(this, measurementPeriod, tk.nextToken(), tk.nextToken());
			
			if (!error.equals("")) {
				CDadosCarregados.reportError(getItemStyle(p), -1, error, "1.2067", p.code);
				return;
			}
		}
		else if (sensorType == SensorType.Pedometer) {
			error = CDadosCarregados.sensorMonitor.startPedometer(this, measurementPeriod, tk.nextToken());
			
			if (!error.equals("")) {
				CDadosCarregados.reportError(getItemStyle(p), -1, error, "1.2068", p.code);
				return;
			}
		}
		
		CDadosCarregados.reportSuccess(getItemStyle(p));
	}
}
