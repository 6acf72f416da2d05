package com.milerel.kclientlibv40;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import java.util.concurrent.locks.ReentrantLock;

public class CMyFormDlg extends Activity {
	
	static final String delimiter = CDadosCarregados.fieldDelimiter;
	
	volatile int responseState;
	volatile int requestState;
	volatile boolean responseReceived;
	int barcodeReaderID;
	FormDefinition formDefinition;
	CMyFormDlg parentDialog;
	Runnable pendingRunnable;
	int countTasks;
	Runnable[] taskList = null;
	public final TurnGate barcodeFlag;
	ReentrantLock taskLock;
	Runnable taskRun = null;
	boolean stateFlag1;
	boolean stateFlag2;
	int barcodeFieldId;
	FormField[] formFields;
	volatile Intent responseIntent;
	Object responseLock;
	final Handler handler;
	boolean stateFlag3;
	int[] barcodeFormats = null;
	boolean stateFlag4;
	boolean stateFlag5;
	boolean stateFlag6;
	boolean stateFlag7;
	boolean stateFlag8;
	boolean stateFlag9;
	boolean stateFlag10;
	boolean stateFlag11;
	boolean stateFlag12;
	boolean stateFlag13;
	boolean stateFlag14;
	boolean stateFlag15;
	boolean stateFlag16;
	boolean stateFlag17;
	boolean stateFlag18;
	boolean stateFlag19;
	boolean stateFlag20;
	boolean stateFlag21;
	boolean stateFlag22;
	boolean stateFlag23;
	boolean stateFlag24;
	boolean stateFlag25;
	boolean stateFlag26;
	boolean stateFlag27;
	boolean stateFlag28;
	boolean stateFlag29;

	void enableScanner2(final ActionParams params) {
		if (CDadosCarregados.jasuraScanner == null) {
			CDadosCarregados.setError(getItemStyle(params),-912,"Not connected!","1.1897",params.code);
			return;
		}
		Tokenizer st = new Tokenizer(getItemText(params),delimiter);
		// The target and type field names are stored before the scanner is enabled, so they are
		// kept even when enabling then fails with -905.
		CDadosCarregados.barcodeTargetField = st.nextToken();
		CDadosCarregados.barcodeTypeField = st.nextToken();
		try {
			CDadosCarregados.jasuraScanner.a(com.StarMicronics.jasura.c.JABARCODE_MODE_AUTO);
		} catch (Exception e) {
			CDadosCarregados.setError(getItemStyle(params),-905,"Error enabling scanner!\r\n" + e.getMessage(),"1.1898",params.code);
			return;
		}
		CDadosCarregados.setSuccess(getItemStyle(params));
	}
	
	void disableScanner2(final ActionParams params) {
		if (CDadosCarregados.jasuraScanner == null) {
			CDadosCarregados.setError(getItemStyle(params),-912,"Not connected!","1.1899",params.code);
			return;
		}
		try {
			CDadosCarregados.jasuraScanner.a(com.StarMicronics.jasura.c.JABARCODE_MODE_OFF);
		} catch (Exception e) {
			CDadosCarregados.setError(getItemStyle(params),-905,"Error disabling scanner!\r\n" + e.getMessage(),"1.1900",params.code);
			return;
		}
		CDadosCarregados.setSuccess(getItemStyle(params));
	}

	void readBarcode(final ActionParams params) {
		Tokenizer st = new Tokenizer(getItemText(params),delimiter);
		String target1 = st.nextToken(),target2 = st.nextToken();
		int timeout1 = Utils.toInt(formatValueCompact(st.nextToken(), getItemData(params)));
		int timeout2 = Utils.toInt(formatValueCompact(st.nextToken(), getItemData(params)));
		if (timeout2 == 1) {
			// this option has no effect for this reader
		}
		if (CDadosCarregados.jasuraScanner == null) {
			CDadosCarregados.setError(getItemStyle(params),-912,"Not connected!","1.1901",params.code);
			return;
		}
		try {
			CDadosCarregados.jasuraScanner.a(timeout1);
		} catch (Exception e) {
			CDadosCarregados.setError(getItemStyle(params),-912,"Error configuring timeout!\r\n" + e.getMessage(),"1.1902",params.code);
			return;
		}
		// The flags are reset before the mode switch so a result left over from an earlier scan is
		// not taken as this one.
		CDadosCarregados.jasuraScanState.scanned = false;
		CDadosCarregados.jasuraScanState.scanning = true;
		try {
			// Remember the current mode so it can be restored after the scan
			com.StarMicronics.jasura.c oldMode = CDadosCarregados.jasuraScanner.d();
			CDadosCarregados.jasuraScanner.a(com.StarMicronics.jasura.c.JABARCODE_MODE_SCAN_ONCE);
			// Wait until a barcode is read or the timeout expires
			synchronized (CDadosCarregados.jasuraScanState.lock) {
				// The wait allows 100 ms beyond the scanner's own timeout; scanned is checked
				// afterwards because wait also returns on timeout without a read. With timeout1 =
				// 2000 the thread waits at most 2100 ms.
				CDadosCarregados.jasuraScanState.lock.wait(timeout1 + 100);
			}
			if (!CDadosCarregados.jasuraScanState.scanned) {
				CDadosCarregados.jasuraScanner.a(oldMode);
				CDadosCarregados.setError(getItemStyle(params),-916,"Timeout reading the barcode!","1.1903",params.code);
				CDadosCarregados.jasuraScanState.scanned = false;
				CDadosCarregados.jasuraScanState.scanning = false;
				return;
			}
			String barCode = CDadosCarregados.jasuraScanner.c();
			// A null code is stored as an empty string so the target field is always written.
			if (barCode == null) barCode = "";
			CDadosCarregados.jasuraScanState.scanned = false;
			CDadosCarregados.jasuraScanState.scanning = false;
			CDadosCarregados.jasuraScanner.a(oldMode);
			setFieldValue(target1, barCode, true, true, getItemData(params));
			// target2 always receives an empty string on this path; no barcode type is reported.
			setFieldValue(target2, "", true, false, getItemData(params));
			CDadosCarregados.setSuccess(getItemStyle(params));
		} catch (Exception e) {
			CDadosCarregados.setError(getItemStyle(params),-903,"Error reading the barcode!\r\n" + e.getMessage(),"1.1904",params.code);
			CDadosCarregados.jasuraScanState.scanned = false;
			CDadosCarregados.jasuraScanState.scanning = false;
			return;
		}
	}
	
	/**
	 * Any scanner already open is closed first, so a failed connect leaves scannerType at 0 rather
	 * than pointing at the old device.
	 */
	void connectScanner3(ActionParams params) {
		if (CDadosCarregados.scannerType > 0) closeScanner(params);
		Tokenizer st = new Tokenizer(getItemText(params),delimiter);
		ConnectionType type = ConnectionType.UNDEFINED;
		int type_i = Utils.toInt(formatValueCompact(st.nextToken(), getItemData(params)));
		// Codes above 3 become 0, and 0 or negative codes skip the explicit branch, so all of them
		// fall through to auto-detection.
		if (type_i > 3) type_i = 0;
		if (type_i > 0) {
			type = ConnectionType.UNDEFINED;
			if (type_i == 1) type = ConnectionType.SERIAL;
			else if (type_i == 2) type = ConnectionType.BLUETOOTH;
			else if (type_i == 3) type = ConnectionType.SOCKET;
			// The explicit branch reads eight more tokens in this fixed order: name, useWiFi flag,
			// address, TCP port, UDP port, group, timeout, password.
			String name = formatValue(st.nextToken(), getItemData(params));
			boolean useWiFi = Utils.toInt(formatValueCompact(st.nextToken(), getItemData(params))) == 1;
			String address = formatValue(st.nextToken(), getItemData(params));
			int tcpPort = Utils.toInt(formatValueCompact(st.nextToken(), getItemData(params)));
			int udpPort = Utils.toInt(formatValueCompact(st.nextToken(), getItemData(params)));
			String group = formatValueCompact(st.nextToken(), getItemData(params));
			int timeout = Utils.toInt(formatValueCompact(st.nextToken(), getItemData(params)));
			String password = formatValueCompact(st.nextToken(), getItemData(params));
			// scannerType becomes 14 only when connectScanner returns true; otherwise it stays 0
			// from the close above.
			if (connectScanner(params,name,type,address,tcpPort,udpPort,group,timeout,password,useWiFi))
				CDadosCarregados.scannerType = 14;
			return;
		}
		// Try each supported scanner in turn until one connects
		ActionParams params2 = params.copy();
		// The probes get a copy with empty text, so none of them reads parameters meant for the
		// explicit branch; each result is judged from the copy's item style error code, 0 meaning
		// connected.
		params2.text = "";
		// The probe order sets priority: the first scanner that connects wins and the later ones
		// are never tried.
		openEmdkScanner(params2);
		if (getItemStyle(params2).errorCode == 0) {
			// The codes 1, 2, 4, 6, 8, 11 and 14 are the keys closeScanner, openScanner,
			// configureScanner, loadBarcodeTypes and saveBarcodeTypes dispatch on; they must stay
			// in step.
			CDadosCarregados.scannerType = 1;
			return;
		}
		connectScanner2(params2);
		if (getItemStyle(params2).errorCode == 0) {
			CDadosCarregados.scannerType = 2;
			return;
		}
		openScannerSession(params2);
		if (getItemStyle(params2).errorCode == 0) {
			CDadosCarregados.scannerType = 4;
			return;
		}
		openImagerSession(params2);
		if (getItemStyle(params2).errorCode == 0) {
			CDadosCarregados.scannerType = 6;
			return;
		}
		connectJasura(params2);
		if (getItemStyle(params2).errorCode == 0) {
			CDadosCarregados.scannerType = 8;
			return;
		}
		connectScanner(params2);
		if (getItemStyle(params2).errorCode == 0) {
			CDadosCarregados.scannerType = 11;
			return;
		}
		CDadosCarregados.setError(getItemStyle(params),-910,"No supported scanner found or error connecting to scanner!","1.1452",params.code);
	}
	
	void closeScanner(ActionParams params) {
		// Each branch resets scannerType to 0 whether or not the disconnect call reported an
		// error.
		if (CDadosCarregados.scannerType == 1) {
			closeEmdkScanner(params);
			CDadosCarregados.scannerType = 0;
		} else if (CDadosCarregados.scannerType == 2) {
			disconnectScanner(params);
			CDadosCarregados.scannerType = 0;
		} else if (CDadosCarregados.scannerType == 4) {
			closeScannerSession(params);
			CDadosCarregados.scannerType = 0;
		} else if (CDadosCarregados.scannerType == 6) {
			pollImagerStatus(params);
			CDadosCarregados.scannerType = 0;
		} else if (CDadosCarregados.scannerType == 8) {
			disconnectJasura(params);
			CDadosCarregados.scannerType = 0;
		} else if (CDadosCarregados.scannerType == 11) {
			disconnectScanner2(params);
			CDadosCarregados.scannerType = 0;
		} else if (CDadosCarregados.scannerType == 14) {
			disconnectScanner3(params);
			CDadosCarregados.scannerType = 0;
		} else {
			// An unknown or zero type is still reset to 0 before reporting -912.
			CDadosCarregados.scannerType = 0;
			CDadosCarregados.setError(getItemStyle(params),-912,"Not connected!","1.1453",params.code);
		}
	}
	
	void openScanner(ActionParams params) {
		if (CDadosCarregados.scannerType == 1) {
			setEmdkFields(params);
		} else if (CDadosCarregados.scannerType == 2) {
			readScannerData(params);
		} else if (CDadosCarregados.scannerType == 4) {
			setScannerFields(params);
		} else if (CDadosCarregados.scannerType == 6) {
			setImagerFields(params);
		} else if (CDadosCarregados.scannerType == 8) {
			enableScanner2(params);
		} else if (CDadosCarregados.scannerType == 11) {
			enableScanner(params);
		} else if (CDadosCarregados.scannerType == 14) {
			sendData(params);
		} else {
			CDadosCarregados.setError(getItemStyle(params),-912,"Not connected!","1.1454",params.code);
		}
	}
	
	void configureScanner(ActionParams params) {
		if (CDadosCarregados.scannerType == 1) {
			startEmdkScan(params);
		} else if (CDadosCarregados.scannerType == 2) {
			startScanner(params);
		} else if (CDadosCarregados.scannerType == 4) {
			abortScan(params);
		} else if (CDadosCarregados.scannerType == 6) {
			stopImager(params);
		} else if (CDadosCarregados.scannerType == 8) {
			disableScanner2(params);
		} else if (CDadosCarregados.scannerType == 11) {
			disableScanner(params);
		} else if (CDadosCarregados.scannerType == 14) {
			pingScanner(params);
		} else {
			CDadosCarregados.setError(getItemStyle(params),-912,"Not connected!","1.1460",params.code);
		}
	}
	
	void loadBarcodeTypes(ActionParams params) {
		if (CDadosCarregados.scannerType == 1) {
			setEmdkParams(params);
		} else if (CDadosCarregados.scannerType == 2) {
			setScannerValues(params);
		} else if (CDadosCarregados.scannerType == 6) {
			setImagerParams(params);
		} else if (CDadosCarregados.scannerType == 11) {
			sendIntList(params);
		} else if (CDadosCarregados.scannerType == 14) {
			ledNotSupported(params);
		} else {
			// Scanner types 4 and 8, and any type without its own branch, keep the enabled formats
			// in CDadosCarregados.barcodeFormatList as ZXing format names.
			Tokenizer st = new Tokenizer(getItemText(params),delimiter);
			st.nextToken(); // first token is not used here
			String types = formatValue(st.nextToken(), getItemData(params));
			// One slot per CR plus one bounds the token count; blank lines are skipped, so
			// typesCount can be less than the array length. Empty text gives a one-slot array, no
			// types and an empty list.
			int[] types2 = new int[Utils.countChar(types,'\r') + 1];
			st = new Tokenizer(types,"\r");
			int typesCount = 0;
			while (st.hasMoreTokens()) {
				String type = st.nextToken().trim();
				if (!type.equals("")) {
					types2[typesCount] = Utils.toInt(type);
					typesCount++;
				}
			}
			// Map the type codes to a comma-separated list of ZXing format names
			String barcodeList = "";
			for (int i = 0; i < typesCount; i++) {
				String barcodeType1 = "";
				String barcodeType2 = "";
				if (types2[i] == 1) barcodeType1 = com.google.zxing.BarcodeFormat.EAN_13.toString();
				else if (types2[i] == 2) barcodeType1 = com.google.zxing.BarcodeFormat.EAN_8.toString();
				else if (types2[i] == 3) barcodeType1 = com.google.zxing.BarcodeFormat.UPC_A.toString();
				else if (types2[i] == 4) barcodeType1 = com.google.zxing.BarcodeFormat.UPC_E.toString();
				else if (types2[i] == 5) {
					barcodeType1 = com.google.zxing.BarcodeFormat.EAN_13.toString();
					barcodeType2 = com.google.zxing.BarcodeFormat.UPC_EAN_EXTENSION.toString();
				}
				else if (types2[i] == 6) {
					barcodeType1 = com.google.zxing.BarcodeFormat.EAN_8.toString();
					barcodeType2 = com.google.zxing.BarcodeFormat.UPC_EAN_EXTENSION.toString();
				}
				else if (types2[i] == 7) {
					barcodeType1 = com.google.zxing.BarcodeFormat.UPC_A.toString();
					barcodeType2 = com.google.zxing.BarcodeFormat.UPC_EAN_EXTENSION.toString();
				}
				else if (types2[i] == 8) {
					barcodeType1 = com.google.zxing.BarcodeFormat.UPC_E.toString();
					barcodeType2 = com.google.zxing.BarcodeFormat.UPC_EAN_EXTENSION.toString();
				}
				else if (types2[i] == 9) {
					barcodeType1 = com.google.zxing.BarcodeFormat.EAN_13.toString();
					barcodeType2 = com.google.zxing.BarcodeFormat.UPC_EAN_EXTENSION.toString();
				}
				else if (types2[i] == 10) {
					barcodeType1 = com.google.zxing.BarcodeFormat.EAN_8.toString();
					barcodeType2 = com.google.zxing.BarcodeFormat.UPC_EAN_EXTENSION.toString();
				}
				else if (types2[i] == 11) {
					barcodeType1 = com.google.zxing.BarcodeFormat.UPC_A.toString();
					barcodeType2 = com.google.zxing.BarcodeFormat.UPC_EAN_EXTENSION.toString();
				}
				else if (types2[i] == 12) {
					barcodeType1 = com.google.zxing.BarcodeFormat.UPC_E.toString();
					barcodeType2 = com.google.zxing.BarcodeFormat.UPC_EAN_EXTENSION.toString();
				}
				else if (types2[i] == 13) barcodeType1 = com.google.zxing.BarcodeFormat.CODE_39.toString();
				else if (types2[i] == 15) barcodeType1 = com.google.zxing.BarcodeFormat.ITF.toString();
				else if (types2[i] == 19) barcodeType1 = com.google.zxing.BarcodeFormat.CODABAR.toString();
				else if (types2[i] == 23) barcodeType1 = com.google.zxing.BarcodeFormat.CODE_128.toString();
				else if (types2[i] == 25) barcodeType1 = com.google.zxing.BarcodeFormat.CODE_93.toString();
				else if (types2[i] == 29) barcodeType1 = com.google.zxing.BarcodeFormat.CODE_39.toString();
				else if (types2[i] == 33) barcodeType1 = com.google.zxing.BarcodeFormat.PDF_417.toString();
				else if (types2[i] == 34) barcodeType1 = com.google.zxing.BarcodeFormat.CODE_128.toString();
				else if (types2[i] == 35) barcodeType1 = com.google.zxing.BarcodeFormat.CODE_128.toString();
				else if (types2[i] == 37) barcodeType1 = com.google.zxing.BarcodeFormat.RSS_14.toString();
				else if (types2[i] == 39) barcodeType1 = com.google.zxing.BarcodeFormat.RSS_EXPANDED.toString();
				else if (types2[i] == 40) barcodeType1 = com.google.zxing.BarcodeFormat.DATA_MATRIX.toString();
				else if (types2[i] == 41) barcodeType1 = com.google.zxing.BarcodeFormat.QR_CODE.toString();
				else if (types2[i] == 42) barcodeType1 = com.google.zxing.BarcodeFormat.MAXICODE.toString();
				else if (types2[i] == 74) barcodeType1 = com.google.zxing.BarcodeFormat.AZTEC.toString();
				// A name is appended only when a search of the list text does not find it, so
				// repeated codes do not repeat names.
				if (!barcodeType1.equals("")) {
					if (barcodeList.equals("")) barcodeList = barcodeType1;
					else if (barcodeList.indexOf(barcodeType1) < 0) barcodeList += "," + barcodeType1;
				}
				if (!barcodeType2.equals("")) {
					if (barcodeList.equals("")) barcodeList = barcodeType2;
					else if (barcodeList.indexOf(barcodeType2) < 0) barcodeList += "," + barcodeType2;
				}
			}
			// The previous list is replaced, not merged.
			CDadosCarregados.barcodeFormatList = barcodeList;
			CDadosCarregados.setSuccess(getItemStyle(params));
		}
	}
	
	void saveBarcodeTypes(ActionParams params) {
		if (CDadosCarregados.scannerType == 1) {
			readScannerBuffer(params);
		} else if (CDadosCarregados.scannerType == 2) {
			getScannerValues(params);
		} else if (CDadosCarregados.scannerType == 6) {
			readImagerDataset(params);
		} else if (CDadosCarregados.scannerType == 11) {
			readScanValues(params);
		} else if (CDadosCarregados.scannerType == 14) {
			imageNotSupported(params);
		} else {
			Tokenizer st = new Tokenizer(getItemText(params),delimiter);
			// This local hides the field of the same name.
			String barcodeFieldId = st.nextToken();
			String numBarcodesFieldId = st.nextToken();
			String separator = st.nextToken();
			separator = formatValue(separator, getItemData(params));
			separator = Utils.unescape(separator);
			// An empty separator, after unescaping, becomes CR, matching the separator
			// loadBarcodeTypes splits on.
			if (separator.equals("")) separator = "\r";
			// Map the enabled ZXing format names back to type codes
			int numBarcodes = 0;
			String barcodeList = "";
			String barcodeTypes = CDadosCarregados.barcodeFormatList;
			// Each format reports every code that maps to it, so loading and saving does not
			// return the input. Example: loading "5" stores "EAN_13,UPC_EAN_EXTENSION", and saving
			// with the default separator gives "1\r5\r9" with a count of 3.
			if (barcodeTypes.indexOf(com.google.zxing.BarcodeFormat.EAN_13.toString()) >= 0) {
				barcodeList += "1";
				++numBarcodes;
				// The extension codes are added for every EAN or UPC format present, not only for
				// the code that enabled the extension.
				if (barcodeTypes.indexOf(com.google.zxing.BarcodeFormat.UPC_EAN_EXTENSION.toString()) >= 0) {
					barcodeList += separator + "5";
					++numBarcodes;
					barcodeList += separator + "9";
					++numBarcodes;
				}
			}
			if (barcodeTypes.indexOf(com.google.zxing.BarcodeFormat.EAN_8.toString()) >= 0) {
				// A separator is added only after the first code, so the list never starts with
				// one.
				if (numBarcodes > 0) barcodeList += separator;
				barcodeList += "2";
				++numBarcodes;
				if (barcodeTypes.indexOf(com.google.zxing.BarcodeFormat.UPC_EAN_EXTENSION.toString()) >= 0) {
					barcodeList += separator + "6";
					++numBarcodes;
					barcodeList += separator + "10";
					++numBarcodes;
				}
			}
			if (barcodeTypes.indexOf(com.google.zxing.BarcodeFormat.UPC_A.toString()) >= 0) {
				if (numBarcodes > 0) barcodeList += separator;
				barcodeList += "3";
				++numBarcodes;
				if (barcodeTypes.indexOf(com.google.zxing.BarcodeFormat.UPC_EAN_EXTENSION.toString()) >= 0) {
					barcodeList += separator + "7";
					++numBarcodes;
					barcodeList += separator + "11";
					++numBarcodes;
				}
			}
			if (barcodeTypes.indexOf(com.google.zxing.BarcodeFormat.UPC_E.toString()) >= 0) {
				if (numBarcodes > 0) barcodeList += separator;
				barcodeList += "4";
				++numBarcodes;
				if (barcodeTypes.indexOf(com.google.zxing.BarcodeFormat.UPC_EAN_EXTENSION.toString()) >= 0) {
					barcodeList += separator + "8";
					++numBarcodes;
					barcodeList += separator + "12";
					++numBarcodes;
				}
			}
			if (barcodeTypes.indexOf(com.google.zxing.BarcodeFormat.CODE_39.toString()) >= 0) {
				if (numBarcodes > 0) barcodeList += separator;
				barcodeList += "13";
				++numBarcodes;
				barcodeList += separator + "29";
				++numBarcodes;
			}
			if (barcodeTypes.indexOf(com.google.zxing.BarcodeFormat.ITF.toString()) >= 0) {
				if (numBarcodes > 0) barcodeList += separator;
				barcodeList += "15";
				++numBarcodes;
			}
			if (barcodeTypes.indexOf(com.google.zxing.BarcodeFormat.CODABAR.toString()) >= 0) {
				if (numBarcodes > 0) barcodeList += separator;
				barcodeList += "19";
				++numBarcodes;
			}
			if (barcodeTypes.indexOf(com.google.zxing.BarcodeFormat.CODE_128.toString()) >= 0) {
				if (numBarcodes > 0) barcodeList += separator;
				barcodeList += "23";
				++numBarcodes;
				barcodeList += separator + "34";
				++numBarcodes;
				barcodeList += separator + "35";
				++numBarcodes;
			}
			if (barcodeTypes.indexOf(com.google.zxing.BarcodeFormat.CODE_93.toString()) >= 0) {
				if (numBarcodes > 0) barcodeList += separator;
				barcodeList += "25";
				++numBarcodes;
			}
			if (barcodeTypes.indexOf(com.google.zxing.BarcodeFormat.PDF_417.toString()) >= 0) {
				if (numBarcodes > 0) barcodeList += separator;
				barcodeList += "33";
				++numBarcodes;
			}
			if (barcodeTypes.indexOf(com.google.zxing.BarcodeFormat.RSS_14.toString()) >= 0) {
				if (numBarcodes > 0) barcodeList += separator;
				barcodeList += "37";
				++numBarcodes;
			}
			if (barcodeTypes.indexOf(com.google.zxing.BarcodeFormat.RSS_EXPANDED.toString()) >= 0) {
				if (numBarcodes > 0) barcodeList += separator;
				barcodeList += "39";
				++numBarcodes;
			}
			if (barcodeTypes.indexOf(com.google.zxing.BarcodeFormat.DATA_MATRIX.toString()) >= 0) {
				if (numBarcodes > 0) barcodeList += separator;
				barcodeList += "40";
				++numBarcodes;
			}
			if (barcodeTypes.indexOf(com.google.zxing.BarcodeFormat.QR_CODE.toString()) >= 0) {
				if (numBarcodes > 0) barcodeList += separator;
				barcodeList += "41";
				++numBarcodes;
			}
			if (barcodeTypes.indexOf(com.google.zxing.BarcodeFormat.MAXICODE.toString()) >= 0) {
				if (numBarcodes > 0) barcodeList += separator;
				barcodeList += "42";
				++numBarcodes;
			}
			if (barcodeTypes.indexOf(com.google.zxing.BarcodeFormat.AZTEC.toString()) >= 0) {
				if (numBarcodes > 0) barcodeList += separator;
				barcodeList += "74";
				++numBarcodes;
			}
			// The first field gets the code list and the second the number of codes, as text; with
			// no formats enabled these are an empty string and "0".
			setFieldValue(barcodeFieldId, barcodeList, true, true,  getItemData(params));
			setFieldValue(numBarcodesFieldId, Utils.intToString(numBarcodes), true, false,  getItemData(params));
			CDadosCarregados.setSuccess(getItemStyle(params));
		}
	}
	
}
