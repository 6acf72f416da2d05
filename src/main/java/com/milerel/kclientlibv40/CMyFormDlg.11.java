package com.milerel.kclientlibv40;

import android.app.Activity;
import android.os.Handler;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Activity form that also runs scanner, imager and EMDK actions. Each action reads its arguments
 * from getItemText(action), split on fieldDelimiter. Every path through these action methods ends
 * in exactly one reportError or reportSuccess.
 */
public class CMyFormDlg extends Activity
{
	static final String fieldDelimiter = CDadosCarregados.fieldDelimiter;
	int backgroundColor;

	ActionParams[] actions;
	int[] actionTypes;
	int[] actionKeys;
	int actionCount;
	int pendingCount;
	Runnable[] pendingRunnables;
	Runnable pendingAction;

	boolean active;
	boolean dialogShown;
	boolean adjustSoftInput;
	CacheStore helper;
	final Handler uiHandler;
	CMyFormDlg parentForm;

	MenuItem[] menuItems;

	volatile int connectionState;
	boolean allowBack;	// Stops the background loop when set
	volatile DataCursor currentRunState;
	volatile int activeCount;
	PageControlsLoader controlList;
	ReentrantLock stateLock;
	boolean enabled;	// True while the background loop runs
	Runnable finishTask;
	/**
	 * Pause passed to Utils.sleep after each loop step.
	 */
	int bufferSize;
	int batchCount;	// -1 loops until stopped, > 0 limits the number of steps
	/**
	 * Two colors, at indices 0 and 1, alternated by runBarcodeLoop.
	 */
	int[] barcodeTypeCodes;
	public final TurnGate barcodeState;

	String[] cachedValues;

	boolean[] fieldQuoted;

	int minMargin;
	boolean allowZoomIn;
	boolean allowZoomOut;
	boolean allowFocus;

	boolean allowDelete;
	boolean allowInsert;
	boolean allowEdit;
	boolean allowRefresh;
	boolean allowSave;
	boolean allowPrint;
	boolean allowSearch;
	boolean allowSort;
	boolean allowFilter;
	boolean allowExport;

	boolean connectScanner(ActionParams action, String alias, ConnectionType type, String address,
		int port, int baudRate, String dataBits, int parity, String stopBits, boolean powerDown) {
		// Any existing serial scanner is disconnected and dropped before the new connection is
		// tried, so a failed connect leaves no scanner connected.
		if(CDadosCarregados.serialScanner != null) {
			CDadosCarregados.serialScanner.disconnect();
			CDadosCarregados.serialScanner = null;
		}

		ScannerConnection serial = new ScannerConnection();
		int errorCode;
		boolean success;

		if(type == ConnectionType.BLUETOOTH) {
			errorCode = serial.connectBluetooth(address, alias, powerDown, 3);
		} else if(type == ConnectionType.SOCKET) {
			errorCode = serial.connectSocket(address, port, alias, powerDown);
		} else {
			int realBaudRate;
			int realDataBits;
			String realParity = "";
			boolean wedgeMode;

			// A negative port skips the line settings
			if(port < 0) {
				wedgeMode = true;
				// A port of -2, for example, becomes port 2 with wedge mode on.
				port *= -1;
			} else wedgeMode = false;

			if(!wedgeMode) {
				// Codes 1 to 15 map to baud rates, e.g. 7 gives 9600 and 13 gives 115200. Any
				// other code is rejected.
				if(baudRate == 1) realBaudRate = 110;
				else if(baudRate == 2) realBaudRate = 300;
				else if(baudRate == 3) realBaudRate = 600;
				else if(baudRate == 4) realBaudRate = 1200;
				else if(baudRate == 5) realBaudRate = 2400;
				else if(baudRate == 6) realBaudRate = 4800;
				else if(baudRate == 7) realBaudRate = 9600;
				else if(baudRate == 8) realBaudRate = 14400;
				else if(baudRate == 9) realBaudRate = 19200;
				else if(baudRate == 10) realBaudRate = 38400;
				else if(baudRate == 11) realBaudRate = 56000;
				else if(baudRate == 12) realBaudRate = 57600;
				else if(baudRate == 13) realBaudRate = 115200;
				else if(baudRate == 14) realBaudRate = 128000;
				else if(baudRate == 15) realBaudRate = 256000;
				else {
					CDadosCarregados.reportError(getItemStyle(action), -601,
						"Invalid baud rate specified!", "1.2169", action.code);
					return false;
				}

				if(dataBits.equals("1")) realDataBits = 7;
				else if(dataBits.equals("2")) realDataBits = 8;
				else {
					CDadosCarregados.reportError(getItemStyle(action), -601,
						"Invalid data bits specified!", "1.2170", action.code);
					return false;
				}

				// The stopBits argument selects the parity name ("1" NONE, "2" EVEN, "3" ODD). The
				// int parity is passed on unchanged.
				if(stopBits.equals("1")) realParity = "NONE";
				else if(stopBits.equals("2")) realParity = "EVEN";
				else if(stopBits.equals("3")) realParity = "ODD";
				else {
					CDadosCarregados.reportError(getItemStyle(action), -601,
						"Invalid parity specified!", "1.2171", action.code);
					return false;
				}
			} else {
				// Wedge mode passes zero rates and an empty parity name.
				realDataBits = 0;
				realBaudRate = 0;
			}

			// An empty address falls back to a port name built from the port number.
			errorCode = serial.connectSerial(address.equals("") ? Utils.serialPortName(port) : address,
					realBaudRate, realDataBits, parity, realParity, wedgeMode, alias, powerDown, 3);
		}

		if(errorCode != 0) {
			CDadosCarregados.reportError(getItemStyle(action), errorCode,
					"Error connecting to scanner!\r\n" + serial.lastError, "1.2172", action.code);
			success = false;
		} else {
			CDadosCarregados.serialScanner = serial;
			CDadosCarregados.reportSuccess(getItemStyle(action));
			success = true;
		}

		return success;
	}

	void disconnectScanner3(ActionParams action) {
		if(CDadosCarregados.serialScanner != null) {
			int errorCode = CDadosCarregados.serialScanner.disconnect();
			// A failed disconnect keeps the reference, so the disconnect can be retried.
			if(errorCode != 0) {
				CDadosCarregados.reportError(getItemStyle(action), errorCode,
					CDadosCarregados.serialScanner.lastError, "1.2173", action.code);
				return;
			} else {
				CDadosCarregados.serialScanner = null;
			}
		}

		// Success is also reported when no scanner was connected.
		CDadosCarregados.reportSuccess(getItemStyle(action));
	}

	void sendData(ActionParams action) {
		Tokenizer fields = new Tokenizer(getItemText(action), fieldDelimiter);
		String data = fields.nextToken();
		// The second token is read and discarded.
		fields.nextToken();

		if(CDadosCarregados.serialScanner == null) {
			CDadosCarregados.reportError(getItemStyle(action),
					-912, "Not connected!", "1.2174", action.code);
			return;
		}

		int errorCode = CDadosCarregados.serialScanner.send(data);
		if(errorCode != 0) {
			CDadosCarregados.reportError(getItemStyle(action), errorCode,
					CDadosCarregados.serialScanner.lastError, "1.2175", action.code);
			return;
		}

		CDadosCarregados.reportSuccess(getItemStyle(action));
	}

	void pingScanner(ActionParams action) {
		if(CDadosCarregados.serialScanner == null) {
			CDadosCarregados.reportError(getItemStyle(action),
					-912, "Not connected!", "1.2176", action.code);
			return;
		}

		int errorCode = CDadosCarregados.serialScanner.ping();
		if(errorCode != 0) {
			CDadosCarregados.reportError(getItemStyle(action), errorCode,
					CDadosCarregados.serialScanner.lastError, "1.2177", action.code);
			return;
		}

		CDadosCarregados.reportSuccess(getItemStyle(action));
	}

	void beepNotSupported(ActionParams action) {
		CDadosCarregados.reportError(getItemStyle(action),
				-917,
				"This function is not supported in Serial Barcode!", "1.2178", action.code);
	}

	void ledNotSupported(ActionParams action) {
		CDadosCarregados.reportError(getItemStyle(action),
				-917,
				"This function is not supported in Serial Barcode!", "1.2179", action.code);
	}

	void imageNotSupported(ActionParams action) {
		CDadosCarregados.reportError(getItemStyle(action),
				-917,
				"This function is not supported in Serial Barcode!", "1.2180", action.code);
	}

	void dispatchCommand(ActionParams action)
	{
		Tokenizer fields = new Tokenizer(getItemText(action), fieldDelimiter);
		String url = fields.nextToken();
		// This local shadows the enabled field that the background loop sets.
		boolean enabled = formatValueCompact(fields.nextToken(), getItemData(action)).equals("1");
		String type1 = formatValue(fields.nextToken(), getItemData(action));
		String type2 = formatValue(fields.nextToken(), getItemData(action));
		// This local shadows the field, so the field is set through this.bufferSize below.
		int bufferSize = Utils.toInt(formatValueCompact(fields.nextToken(), getItemData(action)));
		int count = Utils.toInt(formatValueCompact(fields.nextToken(), getItemData(action)));

		// Setting active lets stopBarcodeLoop act later.
		active = true;

		// Only the first four characters are compared, ignoring case, so any url starting with
		// "form" takes this branch.
		String command = Utils.left(url, 4);
		if(command.equalsIgnoreCase("FORM")) {
			if(enabled) {
				// The two parsed colors fill slots 0 and 1, which runBarcodeLoop alternates
				// between.
				barcodeTypeCodes[0] = Utils.parseColor(type1);
				barcodeTypeCodes[1] = Utils.parseColor(type2);
				this.bufferSize = bufferSize;
				this.batchCount = count;
				if(this.batchCount <= 0) batchCount = -1;	// Loop until stopped

				// allowBack must be cleared before the loop is handed to the executor. Otherwise
				// the loop would exit on its first check.
				allowBack = false;
				CDadosCarregados.executor.execute(new LayoutRunnable(this));

			} else {
				allowBack = true;
			}

		} else {
			int ctrlId = Utils.toInt(Utils.extractBetween("CTRL(", url, ")"));
			int controlCount = controlList.controlCount;
			ControlBase[] controls = controlList.controls;
			// Only the first control whose objectId matches is started. An id that matches no
			// control does nothing.
			for(int ii = 0; ii < controlCount; ii++) {
				if(controls[ii].objectId == ctrlId) {
					controls[ii].startLoad(enabled, type1, type2, bufferSize, count);
					break;
				}
			}
		}
	}

	void runBarcodeLoop() {
		enabled = true;
		// The original background is kept so it can be restored once the loop ends.
		int holdBackground = backgroundColor;

		int currentType = 0;
		int scans = 0;
		// allowBack is checked only here, so a stop takes effect only after the current sleep
		// ends.
		while(!allowBack) {
			backgroundColor = barcodeTypeCodes[currentType];
			Utils.runOnHandler(false, uiHandler, new UpdateTask(this));

			scans++;
			Utils.sleep(bufferSize);

			// With count 3 the background shows color 0, then 1, then 0, and is then restored.
			// With batchCount -1 only allowBack ends the loop.
			if(batchCount > 0 && scans >= batchCount)
				break;

			// Alternate between the two colors
			currentType++; if(currentType > 1) currentType = 0;
		}

		backgroundColor = holdBackground;
		Utils.runOnHandler(false, uiHandler, new RefreshTask(this));
		// enabled is cleared only after the restore is posted, so the wait in stopBarcodeLoop also
		// covers the restore.
		enabled = false;
	}

	void stopBarcodeLoop() {
		if(active) {
			allowBack = true;
			int controlCount = controlList.controlCount;
			ControlBase[] controls = controlList.controls;

			int ii;
			for(ii = 0; ii < controlCount; ii++) {
				// Each control is told to stop before the waits below, so that its loading flag
				// can clear.
				controls[ii].startLoad(false, "", "", 0, 0);
			}
			// Blocks the calling thread, polling every 100 until the loop ends and then until
			// every control stops loading. It must not be called from the loop's own thread,
			// because enabled would then never clear.
			while(enabled) {
				Utils.sleep(100);
			}    // Wait for the form loop to finish
			for(ii = 0; ii < controlCount; ii++) {
				while(controls[ii].loading) {
					Utils.sleep(100);
				}
			}
		}
	}

	void sendMessage(String dialogTitle, String dialogMessage, String field1, String field2)
	{
		// Handled through the UI handler
		Utils.runOnHandler(true, uiHandler, new FocusedDialogTask(this, dialogTitle, dialogMessage, field1, field2));
	}

	void openScannerSession(ActionParams action) {
		if(CDadosCarregados.scannerSession == null) {
			// An existing session is reused. Only a missing one is created.
			CDadosCarregados.scannerSession = new ScannerSession();
		}

		int errorCode = CDadosCarregados.scannerSession.open(this);
		if(errorCode != 0) {
			CDadosCarregados.reportError(getItemStyle(action), errorCode,
				CDadosCarregados.scannerSession.lastError, "1.1277", action.code);
		} else {
			CDadosCarregados.reportSuccess(getItemStyle(action));
		}
	}

	void closeScannerSession(ActionParams action) {
		if(CDadosCarregados.scannerSession == null) {
			CDadosCarregados.reportError(getItemStyle(action),
					-912, "Scanner not connected!", "1.1833", action.code);
			return;
		}

		int errorCode = CDadosCarregados.scannerSession.close();
		if(errorCode != 0) {
			CDadosCarregados.reportError(getItemStyle(action), errorCode,
				CDadosCarregados.scannerSession.lastError, "1.1552", action.code);
			// Unlike disconnectScanner3, the session is dropped even when close fails.
			CDadosCarregados.scannerSession = null;

		} else {
			CDadosCarregados.scannerSession = null;
			CDadosCarregados.reportSuccess(getItemStyle(action));
		}
	}

	void setScannerFields(ActionParams action) {
		if(CDadosCarregados.scannerSession == null) {
			CDadosCarregados.reportError(getItemStyle(action),
					-912, "Scanner not connected!", "1.1727", action.code);
			return;
		}

		Tokenizer fields = new Tokenizer(getItemText(action), fieldDelimiter);
		// The field names are stored before scanning is enabled and stay stored even if enabling
		// fails.
		CDadosCarregados.scannerSession.dataField = fields.nextToken();
		CDadosCarregados.scannerSession.typeField = fields.nextToken();

		int errorCode = CDadosCarregados.scannerSession.setScanEnabled(true);
		if(errorCode != 0) {
			CDadosCarregados.reportError(getItemStyle(action), errorCode,
				CDadosCarregados.scannerSession.lastError, "1.1728", action.code);
			return;
		}

		CDadosCarregados.reportSuccess(getItemStyle(action));
	}

	void abortScan(ActionParams action) {
		if(CDadosCarregados.scannerSession == null) {
			CDadosCarregados.reportError(getItemStyle(action),
					-912, "Scanner not connected!", "1.1734", action.code);
			return;
		}

		int errorCode = CDadosCarregados.scannerSession.setScanEnabled(false);
		if(errorCode != 0) {
			CDadosCarregados.reportError(getItemStyle(action), errorCode,
				CDadosCarregados.scannerSession.lastError, "1.1735", action.code);
			return;
		}
		CDadosCarregados.reportSuccess(getItemStyle(action));
	}

	void scanBarcode(ActionParams action) {
		if(CDadosCarregados.scannerSession == null) {
			CDadosCarregados.reportError(getItemStyle(action),
					-912, "Scanner not connected!", "1.1297", action.code);
			return;
		}

		Tokenizer fields = new Tokenizer(getItemText(action), fieldDelimiter);
		String dataField = fields.nextToken();
		String typeField = fields.nextToken();
		int timeoutValue = Utils.toInt(formatValueCompact(fields.nextToken(), getItemData(action)));
		// A timeout of 0 is replaced by 5000.
		if(timeoutValue == 0) timeoutValue = 5000;
		String halfAwayField = fields.nextToken();
		boolean halfAway = true;
		// halfAway defaults to true when its token is empty. Otherwise only 1 turns it on.
		if(halfAwayField.length() > 0) halfAway = Utils.toInt(formatValueCompact(halfAwayField, getItemData(action))) == 1;

		StringHolder scanData = new StringHolder("");	// Receptacle for scan data
		IntHolder scanType = new IntHolder(0);	// Receptacle for barcode type

		int errorCode = CDadosCarregados.scannerSession.scan(timeoutValue, halfAway, scanData, scanType, uiHandler);
		if(errorCode != 0) {
			CDadosCarregados.reportError(getItemStyle(action), errorCode,
				CDadosCarregados.scannerSession.lastError, "1.1300", action.code);
			return;
		}

		setFieldValue(dataField, scanData.value, true, true, getItemData(action));
		setFieldValue(typeField, Utils.intToString(scanType.value), true, false, getItemData(action));

		CDadosCarregados.reportSuccess(getItemStyle(action));
	}

	void getScannerData(ActionParams action) {
		Tokenizer tknz = new Tokenizer(getItemText(action), fieldDelimiter);
		String field = tknz.nextToken();
		if(CDadosCarregados.scannerSession == null) {
			CDadosCarregados.reportError(getItemStyle(action),
					-912, "Not connected to scanner!", "1.1290", action.code);
			return;
		}
		// The integer from readData is stored as decimal text.
		setFieldValue(field, Utils.intToString(CDadosCarregados.scannerSession.readData()), true, false, getItemData(action));
		CDadosCarregados.reportSuccess(getItemStyle(action));
	}

	void resetScanner(ActionParams action) {
		if(CDadosCarregados.scannerSession == null) {
			CDadosCarregados.reportError(getItemStyle(action),
					-912, "Not connected to scanner!", "1.1292", action.code);
			return;
		}

		CDadosCarregados.scannerSession.reset();
		CDadosCarregados.reportSuccess(getItemStyle(action));
	}

	void configureScannerSettings(ActionParams action) {
		Tokenizer tk = new Tokenizer(getItemText(action), fieldDelimiter);
		String beepStatus = tk.nextToken();
		String beepFrequency = tk.nextToken();
		String beepDuration = tk.nextToken();
		String indicatorBeep = tk.nextToken();
		String indicatorDuration = tk.nextToken();
		String terminationChar = tk.nextToken();
		String triggerMode = tk.nextToken();

		if(CDadosCarregados.scannerSession == null) {
			CDadosCarregados.reportError(getItemStyle(action),
					-912, "Not connected to scanner!", "1.1301", action.code);
			return;
		}
		// Empty settings are passed as -1
		int BeepStatus = -1;
		int BeepFrequency = -1;
		int BeepDuration = -1;
		int IndicatorBeep = -1;
		int IndicatorDuration = -1;
		int TerminationChar = -1;
		int TriggerMode = -1;

		if(beepStatus.length() > 0) BeepStatus = Utils.toInt(formatValueCompact(beepStatus, getItemData(action)));
		if(beepFrequency.length() > 0) BeepFrequency = Utils.toInt(formatValueCompact(beepFrequency, getItemData(action)));
		if(beepDuration.length() > 0) BeepDuration = Utils.toInt(formatValueCompact(beepDuration, getItemData(action)));
		if(indicatorBeep.length() > 0) IndicatorBeep = Utils.toInt(formatValueCompact(indicatorBeep, getItemData(action)));
		if(indicatorDuration.length() > 0) IndicatorDuration = Utils.toInt(formatValueCompact(indicatorDuration, getItemData(action)));
		if(terminationChar.length() > 0) TerminationChar = Utils.toInt(formatValueCompact(terminationChar, getItemData(action)));
		if(triggerMode.length() > 0) TriggerMode = Utils.toInt(formatValueCompact(triggerMode, getItemData(action)));

		int errorCode = CDadosCarregados.scannerSession.configure(BeepStatus, BeepFrequency, BeepDuration,
			IndicatorBeep, IndicatorDuration, TerminationChar, TriggerMode);

		if(errorCode != 0) {
			// A fixed -905 is reported instead of the session's code, with the session's text
			// appended.
			CDadosCarregados.reportError(getItemStyle(action), -905,
					"Error configuring scanner!\r\n" + CDadosCarregados.scannerSession.lastError, "1.1302", action.code);
			return;
		}

		CDadosCarregados.reportSuccess(getItemStyle(action));
	}

	void configureScannerByType(ActionParams action) {
		Tokenizer tk = new Tokenizer(getItemText(action), fieldDelimiter);
		String field1 = tk.nextToken();
		int scannerType = Utils.toInt(formatValueCompact(field1, getItemData(action)));

		if(CDadosCarregados.scannerSession == null) {
			CDadosCarregados.reportError(getItemStyle(action),
					-912, "Not connected to scanner!", "1.1323", action.code);
			return;
		}

		// The remaining tokens are read by the session itself
		int errorCode = CDadosCarregados.scannerSession.configureByType(scannerType, tk, getItemData(action), this);

		if(errorCode != 0) {
			CDadosCarregados.reportError(getItemStyle(action), -905,
					"Error configuring scanner!\r\n" + CDadosCarregados.scannerSession.lastError, "1.1325", action.code);
			return;
		}

		CDadosCarregados.reportSuccess(getItemStyle(action));
	}

	// Imager functions:

	void openImagerSession(ActionParams action) {
		// An existing barcodeScanner is reused. Only a missing one is created.
		if(CDadosCarregados.barcodeScanner == null) {
			CDadosCarregados.barcodeScanner = new BarcodeScanner();
		}

		int errorCode = CDadosCarregados.barcodeScanner.open(this);
		if(errorCode != 0) {
			CDadosCarregados.reportError(getItemStyle(action), errorCode,
					CDadosCarregados.barcodeScanner.lastError, "1.1475", action.code);

		} else {
			CDadosCarregados.reportSuccess(getItemStyle(action));
		}
	}

	void pollImagerStatus(ActionParams action) {
		// Requires openImagerSession to have created barcodeScanner first. The same holds for the
		// imager methods below.
		int errorCode = CDadosCarregados.barcodeScanner.poll();
		if(errorCode != 0) {
			CDadosCarregados.reportError(getItemStyle(action), errorCode,
					CDadosCarregados.barcodeScanner.lastError, "1.1478", action.code);
		} else {
			CDadosCarregados.reportSuccess(getItemStyle(action));
		}
	}

	void setImagerFields(ActionParams action) {
		Tokenizer tk = new Tokenizer(getItemText(action), fieldDelimiter);
		CDadosCarregados.barcodeScanner.dataField = tk.nextToken();
		CDadosCarregados.barcodeScanner.typeField = tk.nextToken();

		int errorCode = CDadosCarregados.barcodeScanner.setScanEnabled(true);
		if(errorCode != 0) {
			CDadosCarregados.reportError(getItemStyle(action), errorCode,
					CDadosCarregados.barcodeScanner.lastError, "1.1479", action.code);

		} else {
			CDadosCarregados.reportSuccess(getItemStyle(action));
		}
	}

	void stopImager(ActionParams action) {
		int errorCode = CDadosCarregados.barcodeScanner.setScanEnabled(false);
		if(errorCode != 0) {
			CDadosCarregados.reportError(getItemStyle(action), errorCode,
					CDadosCarregados.barcodeScanner.lastError, "1.1480", action.code);
		} else {
			CDadosCarregados.reportSuccess(getItemStyle(action));
		}
	}

	void setImagerParams(ActionParams action) {
		Tokenizer tk = new Tokenizer(getItemText(action), fieldDelimiter);
		// The first token is skipped. Only the second holds the parameter list.
		tk.nextToken();
		String paramsVar = formatValue(tk.nextToken(), getItemData(action));

		// One slot per carriage return plus one, e.g. "10\r20\r\r30" gives 4 slots.
		int totalParams = Utils.countChar(paramsVar, '\r') + 1;
		int[] parameterValues = new int[totalParams];
		int nParams = 0;

		// Parameters are separated by carriage returns
		Tokenizer tknz = new Tokenizer(paramsVar, "\r");
		while(tknz.hasMoreTokens() && nParams < totalParams) {
			String token = tknz.nextToken();
			// Empty entries are skipped, so nParams can be lower than the array length. Only the
			// first nParams values are passed on.
			if(!token.equals("")) {
				parameterValues[nParams++] = Utils.toInt(token);
			}
		}

		int errorCode = CDadosCarregados.barcodeScanner.setParameters(parameterValues, nParams);
		if(errorCode != 0) {
			CDadosCarregados.reportError(getItemStyle(action), errorCode,
					CDadosCarregados.barcodeScanner.lastError, "1.1482", action.code);

		} else {
			CDadosCarregados.reportSuccess(getItemStyle(action));
		}
	}

	void readImagerDataset(ActionParams action) {
		Tokenizer tk = new Tokenizer(getItemText(action), fieldDelimiter);
		String bufferField = tk.nextToken();
		String lengthField = tk.nextToken();
		// Escapes in the separator are expanded. An empty separator falls back to a carriage
		// return.
		String terminationChar = Utils.expandEscapes(formatValue(tk.nextToken(), getItemData(action)));
		if(terminationChar.equals("")) {
			terminationChar = "\r";
		}

		IntArrayHolder buffer = new IntArrayHolder(null);
		IntHolder length = new IntHolder(0);

		int errorCode = CDadosCarregados.barcodeScanner.readBuffer(buffer, length);
		if(errorCode != 0) {
			CDadosCarregados.reportError(getItemStyle(action), errorCode,
					CDadosCarregados.barcodeScanner.lastError, "1.1483", action.code);

		} else {
			int totalArgs = 0;
			String bufferData = "";

			// Zero entries are skipped
			for(int ii = 0; ii < length.value; ii++) {
				if(buffer.value[ii] != 0) {
					// For entries [5, 0, 7] the text is "5\r7" and the stored length is 2, not 3.
					if(totalArgs > 0) {
						bufferData = bufferData + terminationChar;
					}

					bufferData = bufferData + Utils.intToString(buffer.value[ii]);
					totalArgs++;
				}
			}

			setFieldValue(bufferField, bufferData, true, true, getItemData(action));
			setFieldValue(lengthField, Utils.intToString(totalArgs), true, false, getItemData(action));

			CDadosCarregados.reportSuccess(getItemStyle(action));
		}
	}

	void readImagerBarcodeData(ActionParams action) {
		Tokenizer tk = new Tokenizer(getItemText(action), fieldDelimiter);
		String dataField = tk.nextToken();
		String typeField = tk.nextToken();
		// Unlike scanBarcode, a zero timeout is passed on unchanged, and halfAway is on only for
		// 1.
		int timeout = Utils.toInt(formatValueCompact(tk.nextToken(), getItemData(action)));
		boolean halfAway = Utils.toInt(formatValueCompact(tk.nextToken(), getItemData(action))) == 1;

		StringHolder scanData = new StringHolder("");	// Receptacle for scan data
		IntHolder scanType = new IntHolder(0);	// Receptacle for barcode type

		int errorCode = CDadosCarregados.barcodeScanner.scan(timeout, halfAway, scanData, scanType);
		if(errorCode != 0) {
			CDadosCarregados.reportError(getItemStyle(action), errorCode,
					CDadosCarregados.barcodeScanner.lastError, "1.1481", action.code);
			return;
		}

		setFieldValue(dataField, scanData.value, true, true, getItemData(action));
		setFieldValue(typeField, Utils.intToString(scanType.value), true, false, getItemData(action));
		CDadosCarregados.reportSuccess(getItemStyle(action));
	}

	// EMDK API functions:

	void readEmdkData(ActionParams action) {
		Tokenizer tk = new Tokenizer(getItemText(action), fieldDelimiter);
		String dataField = tk.nextToken();
		String typeField = tk.nextToken();
		String lengthField = tk.nextToken();
		String separator = Utils.expandEscapes(formatValue(tk.nextToken(), getItemData(action)));
		int errorCode;

		// An empty separator falls back to a carriage return.
		if(separator.length() == 0) separator = "\r";

		StringHolder dataVar = new StringHolder("");
		StringHolder typeVar = new StringHolder("");
		IntHolder lengthVar = new IntHolder(0);
		StringHolder errorVar = new StringHolder("");

		errorCode = EmdkHelper.readScan(this,
			dataVar, typeVar, lengthVar, separator, errorVar);

		if(errorCode != 0) {
			CDadosCarregados.reportError(getItemStyle(action), errorCode, errorVar.value, "1.1402", action.code);
			return;
		}

		setFieldValue(dataField, dataVar.value, true, true, getItemData(action));
		setFieldValue(typeField, typeVar.value, true, true, getItemData(action));
		setFieldValue(lengthField, Utils.intToString(lengthVar.value), true, false, getItemData(action));
		CDadosCarregados.reportSuccess(getItemStyle(action));
	}

	void openEmdkScanner(ActionParams action) {
		Tokenizer tk = new Tokenizer(getItemText(action), fieldDelimiter);
		String profileName = formatValue(tk.nextToken(), getItemData(action));

		// The previous helper is closed before it is replaced.
		if(CDadosCarregados.emdkHelper != null)
			CDadosCarregados.emdkHelper.close();

		// Initialization may fail with an Error as well as an Exception
		try {
			CDadosCarregados.emdkHelper = new EmdkHelper();

		} catch(Exception ex) {
			CDadosCarregados.reportError(getItemStyle(action), -908,
				"Error initializing EMDK API!\r\n" + Utils.exceptionText(ex), "1.1958", action.code);
			return;

		} catch(Error er) {
			CDadosCarregados.reportError(getItemStyle(action), -908,
				"Error initializing EMDK API!\r\n" + Utils.exceptionText(er), "1.1403", action.code);
			return;
		}

		int errorCode = CDadosCarregados.emdkHelper.open(this, profileName);

		if(errorCode != 0) {
			CDadosCarregados.reportError(getItemStyle(action), errorCode,
					CDadosCarregados.emdkHelper.lastError, "1.1404", action.code);

		} else {
			CDadosCarregados.reportSuccess(getItemStyle(action));
		}
	}

	void closeEmdkScanner(ActionParams action) {
		if(CDadosCarregados.emdkHelper == null) {
			CDadosCarregados.reportError(getItemStyle(action),
				-912, "Scanner not connected!", "1.1406", action.code);
			return;
		}

		int errorCode = CDadosCarregados.emdkHelper.close();
		if(errorCode != 0) {
			CDadosCarregados.reportError(getItemStyle(action), errorCode,
					CDadosCarregados.emdkHelper.lastError, "1.1405", action.code);
			// The helper is dropped even when close fails.
			CDadosCarregados.emdkHelper = null;

		} else {
			CDadosCarregados.emdkHelper = null;
			CDadosCarregados.reportSuccess(getItemStyle(action));
		}
	}

	void setEmdkFields(ActionParams action) {
		Tokenizer tk = new Tokenizer(getItemText(action), fieldDelimiter);
		String dataField = tk.nextToken();
		String typeField = tk.nextToken();

		if(CDadosCarregados.emdkHelper != null) {
			CDadosCarregados.emdkHelper.dataField = dataField;
			CDadosCarregados.emdkHelper.typeField = typeField;

			int errorCode = CDadosCarregados.emdkHelper.setScanEnabled(true);
			if(errorCode != 0) {
				CDadosCarregados.reportError(getItemStyle(action), errorCode,
						CDadosCarregados.emdkHelper.lastError, "1.1407", action.code);

			} else {
				CDadosCarregados.reportSuccess(getItemStyle(action));
			}

		} else {
			CDadosCarregados.reportError(getItemStyle(action),
					-912, "Scanner not connected!", "1.1959", action.code);
		}
	}

	void startEmdkScan(ActionParams action) {
		if(CDadosCarregados.emdkHelper != null) {
			// Passes false to setScanEnabled. It is the counterpart of setEmdkFields, which passes
			// true.
			int errorCode = CDadosCarregados.emdkHelper.setScanEnabled(false);
			if(errorCode != 0) {
				CDadosCarregados.reportError(getItemStyle(action), errorCode,
						CDadosCarregados.emdkHelper.lastError, "1.1408", action.code);

			} else {
				CDadosCarregados.reportSuccess(getItemStyle(action));
			}

		} else {
			CDadosCarregados.reportError(getItemStyle(action),
					-912, "Scanner not connected!", "1.1960", action.code);
		}
	}

	void setEmdkParams(ActionParams action) {
		if(CDadosCarregados.emdkHelper != null) {
			Tokenizer tk = new Tokenizer(getItemText(action), fieldDelimiter);
			// The first token is skipped. Only the second holds the parameter list.
			tk.nextToken();
			String paramsField = formatValue(tk.nextToken(), getItemData(action));

			// Load the parameter array...
			int totalParams = Utils.countChar(paramsField, '\r') + 1;
			int[] parameterValues = new int[totalParams];
			int nParams = 0;

			// Empty entries are skipped, so nParams can be lower than totalParams.
			Tokenizer tknz = new Tokenizer(paramsField, "\r");
			while(tknz.hasMoreTokens() && nParams < totalParams) {
				String token = tknz.nextToken();
				if(!token.equals("")) {
					parameterValues[nParams++] = Utils.toInt(token);
				}
			}

			int errorCode = CDadosCarregados.emdkHelper.setParameters(parameterValues, nParams);
			if(errorCode != 0) {
				CDadosCarregados.reportError(getItemStyle(action), errorCode,
						CDadosCarregados.emdkHelper.lastError, "1.1410", action.code);

			} else {
				CDadosCarregados.reportSuccess(getItemStyle(action));
			}

		} else {
			CDadosCarregados.reportError(getItemStyle(action),
					-912, "Scanner not connected!", "1.1961", action.code);
		}
	}
}
