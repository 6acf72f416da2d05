package com.milerel.kclientlibv40;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.obsatro.navclient.NavAppClientFactory;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the actions bound to an event of a page (ServerRequest in older code).
 *
 * The page, its controls and listeners call runEvent(page, object, event) when an event fires:
 * X1 click, X2/X3 focus in/out, X4 and X13 page load (start), X6 change, X7 double tap, X14
 * orientation change, X15 key, X16 column click, X18 long click, X19 back, X20 row fill,
 * X21..X23 HTML view, A_(n) sensors and activity recognition, S_(n) system events, V_(n) speech.
 * The rows of MFACT with ACTIDJ = page, ACTIDC = object (-2 for the page itself) and
 * ACTEVN = event are read in ACTORD order; each row gives the action code (ACTACT), its
 * parameters (ACTPAR, the ActionParams text) and its id (ACTIDA, the ActionParams code). The
 * actions run one after the other, on a thread of their own unless runAsync is cleared, through
 * runAction, the one table from action codes to the action methods of CMyFormDlg and of this
 * class. While they run the page counts a running task (no idle timeout) and, unless
 * showProgress is cleared, a busy dialog is shown.
 *
 * Each run has a context (a DataRecord: the one given, e.g. of a server command or a timer, or a
 * new one with its own task variables) whose cursor collects the errors the actions report; the
 * first error ends the run and, unless the run is silent, is shown to the user.
 */
public class ActionRunner
	{
	/** Handler of the UI thread the dialogs and UI tasks are posted to. */
	final Handler handler;
	/** The page whose actions run. */
	final CMyFormDlg activity;
	/** Run the actions on a new thread (true) or on the caller's thread. */
	boolean runAsync;
	/** Show the busy dialog while the actions run. */
	boolean showProgress;
	/** The busy or progress dialog shown by this runner, null when none. */
	ProgressDialog progressDialog;
	/** Set by ActivityLauncher when a page could not be opened. */
	volatile boolean launchFailed;

	ActionRunner(Handler handler, CMyFormDlg activity)
		{
		this.handler = handler;
		this.activity = activity;
		this.runAsync = true;
		this.showProgress = true;
		this.progressDialog = null;
		this.launchFailed = false;
		}

	//========================================================================
	// Entry
	//========================================================================

	/**
	 * Runs the actions of event on object of page. Returns false when the event has no action.
	 */
	boolean runEvent(int page, int object, String event)
		{
		if (!hasActions(page, object, event))
			return false;
		start(new LoadDataTask(this, new IntHolder(0), page, object, event));
		return true;
		}

	/** As runEvent, then runs callback (on the same thread) before the busy state ends. */
	boolean runEvent(int page, int object, String event, Task callback)
		{
		if (!hasActions(page, object, event))
			{
			if (callback != null)
				callback.execute();
			return false;
			}
		start(new RunWithCallbackTask(this, new IntHolder(0), page, object, event, callback));
		return true;
		}

	/**
	 * Runs the actions of event and then those of followEvent in one run; the second event is
	 * skipped when the page is closed by the first.
	 */
	boolean runEvent(int page, int object, String event, String followEvent)
		{
		if (!hasActions(page, object, event) && !hasActions(page, object, followEvent))
			return false;
		start(new LoadFallbackTask(this, page, object, event, followEvent));
		return true;
		}

	/**
	 * Puts values into the fields named by names (flags[i]: keep the value as text) and then runs
	 * the actions of event.
	 */
	boolean runEvent(int page, int object, String event, String[] names, String[] values, boolean[] flags,
			DataRecord data)
		{
		start(new LoadTask2(this, names, values, flags, data, new IntHolder(0), page, object, event));
		return hasActions(page, object, event);
		}

	/**
	 * Runs the key actions among the count actions whose key (keys[i]) is keyCode, in order.
	 * Returns false when no action is bound to keyCode.
	 */
	boolean runActions(int count, ActionParams[] actions, int[] types, int object, int keyCode, int[] keys,
			DataRecord data)
		{
		boolean found = false;
		for (int i = 0; i < count && !found; i++)
			found = keys[i] == keyCode;
		if (!found)
			return false;
		start(new AsyncQueryTask(this, new IntHolder(0), count, actions, types, object, keyCode, keys, data));
		return true;
		}

	/** Runs the page's start events (X4, S_(14), X13) on a new thread. */
	void start()
		{
		new Thread(new ResultRefresher(this)).start();
		}

	void start(Runnable body)
		{
		if (runAsync)
			new Thread(body).start();
		else
			body.run();
		}

	//========================================================================
	// Running
	//========================================================================

	/**
	 * Reads the actions of event on object of page and runs them on this thread. Returns the
	 * number of actions run. silent: an error left in data is not shown to the user.
	 */
	int runCommand(int page, int object, String event, boolean silent, DataRecord data)
		{
		String prefix = data != null ? data.subProjectPrefix : activity.tablePrefix;
		DbCursor st = new DbCursor(CDadosCarregados.projectDb);
		String sql = "Select ACTACT, ACTPAR, ACTIDA From " + prefix + "MFACT"
				+ " Where ACTIDJ = CAST(? AS INTEGER) And ACTIDC = CAST(? AS INTEGER) And ACTEVN = ? COLLATE NOCASE Order By ACTORD Asc";
		if (!st.execute(sql, new String[] { String.valueOf(page), String.valueOf(object), event }))
			{
			Utils.showMessage("Error", "Error reading the actions of the page!", activity, handler);
			st.close();
			return 0;
			}
		int count = st.getRowCount();
		ActionParams[] actions = new ActionParams[count];
		int[] types = new int[count];
		st.moveFirst();
		for (int i = 0; i < count && !st.isEof(); i++)
			{
			actions[i] = new ActionParams();
			actions[i].text = st.getString(1);
			actions[i].code = Utils.toInt(st.getString(2));
			actions[i].callback = null;
			types[i] = Utils.toInt(st.getString(0));
			st.moveNext();
			}
		st.close();
		return runActionList(count, actions, types, object, 0, null, silent, data);
		}

	/**
	 * Runs a procedure: the actions of event (P_name) on object of page (-1: the project's global
	 * procedures) as runCommand does, command being the ASET(name) or GASET(name) it was called as.
	 * flags 1: on a thread of its own, returning 0 at once. timeout: the ms the procedure may run
	 * (0: no limit); the actions not started by then are skipped and the time-out is reported.
	 * Returns the number of actions run.
	 */
	int execute(int page, int object, String event, int flags, long timeout, String command, boolean silent,
			DataRecord data)
		{
		if ((flags & 1) != 0)
			{
			new Thread(new Runnable()
				{
				@Override
				public void run()
					{ execute(page, object, event, 0, timeout, command, silent, data); }
				}).start();
			return 0;
			}
		Object[] previous = procedure.get();
		procedure.set(new Object[] { timeout > 0 ? System.currentTimeMillis() + timeout : 0L, command });
		try
			{ return runCommand(page, object, event, silent, data); }
		finally
			{ procedure.set(previous); }
		}

	/**
	 * Runs the procedure command names (ASET(name): of this page, GASET(name): of the project) with
	 * data as its context, text as its text, and flags as execute takes them; then callback.
	 */
	int execute(String command, String text, int flags, boolean silent, DataRecord data, Task callback)
		{
		boolean global = Utils.left(command, 5).equalsIgnoreCase("GASET");
		data.text = text;
		int done = execute(global ? -1 : activity.pageId, 0,
				"P_" + Utils.extractBetween(global ? "GASET(" : "ASET(", command, ")"), flags, 0, command, silent, data);
		if (callback != null)
			callback.execute();
		return done;
		}

	/** The deadline and command of the procedure running on each thread (null: none). */
	private final ThreadLocal<Object[]> procedure = new ThreadLocal<Object[]>();

	/**
	 * Runs, in order, the actions whose key is keyCode (all of them when keys is null), each with
	 * data (or a new context) as its context. Returns the number of actions run.
	 */
	int runActionList(int count, ActionParams[] actions, int[] types, int object, int keyCode, int[] keys,
			boolean silent, DataRecord data)
		{
		int done = 0;
		DataRecord context = data != null ? data : newContext();
		Object[] running = procedure.get();
		long deadline = running != null ? (Long) running[0] : 0;
		String command = running != null ? (String) running[1] : "";
		for (int i = 0; i < count; i++)
			{
			if (keys != null && keys[i] != keyCode)
				continue;
			if (activity.destroyed)
				break;
			if (deadline > 0 && System.currentTimeMillis() > deadline)
				{
				CDadosCarregados.reportError(context.cursor, -1, "Procedure " + command + " timed out!",
						"ActionRunner.execute", actions[i].code);
				if (!silent)
					Utils.showMessage("Error", context.cursor.message, activity, handler);
				break;
				}
			ActionParams p = actions[i].copy();
			p.callback = context;
			runAction(types[i], p, object);
			done++;
			if (context.cursor.errorCode != 0)
				{
				if (!silent)
					Utils.showMessage("Error", context.cursor.message, activity, handler);
				break;
				}
			}
		return done;
		}

	/** The context of one run of a page's actions: its own task variables and error state. */
	DataRecord newContext()
		{
		DataRecord context = new DataRecord();
		context.subProjectPrefix = activity.tablePrefix;
		return context;
		}

	boolean hasActions(int page, int object, String event)
		{
		DbCursor st = new DbCursor(CDadosCarregados.projectDb);
		boolean found = st.execute("Select ACTIDA From " + activity.tablePrefix + "MFACT"
				+ " Where ACTIDJ = CAST(? AS INTEGER) And ACTIDC = CAST(? AS INTEGER) And ACTEVN = ? COLLATE NOCASE",
				new String[] { String.valueOf(page), String.valueOf(object), event })
				&& st.getRowCount() > 0;
		st.close();
		return found;
		}

	/**
	 * The action table: runs the action with code type (MFACT.ACTACT). object is the control the
	 * event came from (-2: the page), which CURRENTCTRL names. An unknown code is reported as an
	 * error of the action.
	 */
	void runAction(int type, ActionParams p, int object)
		{
		CMyFormDlg d = activity;
		switch (type)
			{
			// variables, pages, dialogs, device (this class)
			case 1: setVariable(p); break;
			case 2: openPage(p); break;
			case 3: closePage(p); break;
			case 4: showMessageBox(p); break;
			case 5: showChoiceList(p); break;
			case 6: showProgressDialog(p); break;
			case 7: hideProgressDialog(p); break;
			case 8: setTitle(p); break;
			case 9: setOrientation(p); break;
			case 10: showHideKeyboard(p); break;
			case 11: copyToClipboard(p); break;
			case 12: pasteFromClipboard(p); break;
			case 13: lockSection(p); break;
			case 14: unlockSection(p); break;
			case 15: startLocationUpdates(p); break;
			case 16: startTimer(p); break;
			case 17: stopTimer(p); break;
			case 18: waitForLocation(p); break;
			case 19: confirm(p); break;
			// controls, tables and loopers
			case 20: d.runActivityRequest(p); break;
			case 21: d.markControlSelected(p); break;
			case 22: d.setColumnValue(p); break;
			case 23: d.selectCell(p); break;
			case 24: d.setColumnVisibility(p); break;
			case 25: d.setColumnValues(p); break;
			case 26: d.getColumnWidth(p); break;
			case 27: d.setColumnOrder(p); break;
			case 28: d.applyRowValues(p); break;
			case 29: d.deleteRow(p); break;
			case 30: d.getRowValue(p); break;
			case 31: d.setRowValue(p); break;
			case 32: d.checkArgs(p); break;
			case 33: d.findCellIndex(p); break;
			case 34: d.refreshTable(p); break;
			case 35: d.setCellColors(p); break;
			case 36: d.getCellColors(p); break;
			case 37: d.setListValues(p); break;
			case 38: d.deleteListRow(p); break;
			case 39: d.refreshControl(p); break;
			case 40: d.setCurrentControl(p, object); break;
			case 41: d.setControlValue(p, object); break;
			case 42: d.setControlValue(p, false); break;
			case 43: focusControl(p); break;
			case 44: d.postRefreshAll(p.code); report("", "ActionRunner.postRefreshAll", p); break;
			case 45: d.postRefreshControl(number(fields(p).nextToken(), p)); report("", "ActionRunner.postRefreshControl", p); break;
			case 46: fillOption(p); break;
			case 47: d.postFocusControl(number(fields(p).nextToken(), p)); report("", "ActionRunner.postFocusControl", p); break;
			case 48: d.postControlUpdate(number(fields(p).nextToken(), p)); report("", "ActionRunner.postControlUpdate", p); break;
			case 49: readControl(p); break;
			// records of bound tables
			case 50: d.saveNewRecord(p); break;
			case 51: d.insertRecord(p); break;
			case 52: d.updateRecord(p); break;
			case 53: d.deleteRecord(p); break;
			case 54: d.fetchNextRecord(p); showRecord(p); break;
			case 55: d.moveToPreviousRecord(p); showRecord(p); break;
			case 56: d.moveToNextRecord(p); showRecord(p); break;
			case 57: d.deleteRecord2(p); showRecord(p); break;
			case 58: d.locateRecord(p); showRecord(p); break;
			case 59: d.revertRecord(p); showRecord(p); break;
			case 60: d.setTableDefinition(p); break;
			// procedures, scripts, outside databases, the run's busy state, table redraw
			case 61: runProcedure(p); break;
			case 62: runProcedureInBackground(p); break;
			case 63: runScript(p); break;
			case 64: runTransaction(p); break;
			case 65: runStoredProcedure(p); break;
			case 66: new StopAction(this).execute(); report("", "ActionRunner.stop", p); break;
			case 67: redrawTable(p); break;
			// control properties, drawing, input
			case 70: d.queueControlUpdate(p, object); break;
			case 71: d.queueDynamicUpdate(p, object); break;
			case 72: d.saveDrawImage(p); break;
			case 73: d.saveDrawControl(p); break;
			case 74: d.setControlBounds(p); break;
			case 75: d.setControlText(p); break;
			case 76: d.setControlStyle(p); break;
			case 77: d.setControlRange(p); break;
			case 78: d.applyControlText(p); break;
			case 79: d.applyBarcodeConfig(p); break;
			case 80: d.submitControlData(p); break;
			case 81: d.setControlEnabled(p); break;
			case 82: d.openInputDialog(p); break;
			case 83: d.launchIntent(p); break;
			case 84: d.captureMedia(p); break;
			case 85: d.renderBarcode(p); break;
			// barcode scanners
			case 100: d.connectScanner3(p); break;
			case 101: d.closeScanner(p); break;
			case 102: d.openScanner(p); break;
			case 103: d.configureScanner(p); break;
			case 104: d.loadBarcodeTypes(p); break;
			case 105: d.saveBarcodeTypes(p); break;
			case 106: d.disconnectScanner3(p); break;
			case 107: d.sendData(p); break;
			case 108: d.pingScanner(p); break;
			case 109: d.beepNotSupported(p); break;
			case 110: d.ledNotSupported(p); break;
			case 111: d.imageNotSupported(p); break;
			case 112: d.dispatchCommand(p); break;
			case 113: d.openScannerSession(p); break;
			case 114: d.closeScannerSession(p); break;
			case 115: d.setScannerFields(p); break;
			case 116: d.abortScan(p); break;
			case 117: d.scanBarcode(p); break;
			case 118: d.getScannerData(p); break;
			case 119: d.resetScanner(p); break;
			case 120: d.configureScannerSettings(p); break;
			case 121: d.configureScannerByType(p); break;
			case 122: d.openImagerSession(p); break;
			case 123: d.pollImagerStatus(p); break;
			case 124: d.setImagerFields(p); break;
			case 125: d.stopImager(p); break;
			case 126: d.setImagerParams(p); break;
			case 127: d.readImagerDataset(p); break;
			case 128: d.readImagerBarcodeData(p); break;
			case 129: d.readEmdkData(p); break;
			case 130: d.openEmdkScanner(p); break;
			case 131: d.closeEmdkScanner(p); break;
			case 132: d.setEmdkFields(p); break;
			case 133: d.startEmdkScan(p); break;
			case 134: d.setEmdkParams(p); break;
			case 135: d.readScannerData(p); break;
			case 136: d.readScannerInfo(p); break;
			case 137: d.connectScanner2(p); break;
			case 138: d.disconnectScanner(p); break;
			case 139: d.startScanner(p); break;
			case 140: d.stopScanner(p); break;
			case 141: d.setScannerValues(p); break;
			case 142: d.readScannerBuffer(p); break;
			case 143: d.readScannerValue(p); break;
			case 144: d.runScan(p); break;
			// HTML view, navigation, push, notifications
			case 150: d.startPolling(p); break;
			case 151: d.runScript(p); break;
			case 152: d.getScriptResult(p); break;
			case 153: d.runNavigation(p); break;
			case 154: d.readPushToken(p); break;
			case 155: d.readNotificationMessage(p); break;
			case 156: d.readGcmMessage(p); break;
			case 157: d.sendGcmAction(p); break;
			case 158: d.readGcmValue(p); break;
			case 159: d.showNotification(p); break;
			// sensors, NFC, Bluetooth
			case 170: d.readSensorData(p); break;
			case 171: d.getSensorValue(p); break;
			case 172: d.connectNfc(p); break;
			case 173: d.disconnectNfc(p); break;
			case 174: d.publishNfcMessage(p); break;
			case 175: d.writeNdefRecord(p); break;
			case 176: d.readNdefMessage(p); break;
			case 177: d.getTagType(p); break;
			case 178: d.readTagData(p); break;
			case 179: d.writeTagData(p); break;
			case 180: d.startBluetoothDiscovery(p); break;
			case 181: d.stopBluetoothDiscovery(p); break;
			case 182: d.pairBluetoothDevice(p); break;
			case 183: d.getBluetoothPairingState(p); break;
			// navigation app (this class)
			case 190: navConnect(p); break;
			case 191: navRequest(p, 0); break;
			case 192: navRequest(p, 1); break;
			case 193: navRequest(p, 2); break;
			case 194: navRequest(p, 3); break;
			// speech recognition (this class)
			case 200: speechCreate(p); break;
			case 201: speechRelease(p); break;
			case 202: speechRecognize(p); break;
			case 203: speechStartContinuous(p); break;
			case 204: speechStopContinuous(p); break;
			case 205: speechLanguage(p); break;
			// text to speech (this class)
			case 210: ttsInit(p); break;
			case 211: ttsShutdown(p); break;
			case 212: ttsSpeak(p); break;
			case 213: ttsStop(p); break;
			case 214: ttsSpeechRate(p); break;
			case 215: ttsVolume(p); break;
			case 216: ttsLanguage(p); break;
			default:
				CDadosCarregados.reportError(d.getItemStyle(p), -1,
						"Unknown action " + type + "!", "ActionRunner.runAction", p.code);
				break;
			}
		}

	/**
	 * After a move in a table bound to the page (54-59): the controls bound to a table or an
	 * expression are marked to be read again, and the page reads them, on the UI thread.
	 */
	void showRecord(final ActionParams p)
		{
		if (p.callback.cursor.errorCode != 0)
			return;
		Utils.runOnHandler(true, handler, new Task()
			{
			@Override
			public void execute()
				{
				activity.applyToControls(false, 0, 1, 2, activity.controlList);
				activity.refreshControls(activity.getItemStyle(p), 0, p.code, activity.controlList);
				}
			});
		}

	//========================================================================
	// Busy state
	//========================================================================

	/**
	 * busy: the page counts a running task (its idle timeout waits) and the busy dialog shows;
	 * not busy: the dialog goes and the idle timeout starts again when no other task runs.
	 */
	void setBusy(boolean busy)
		{
		if (busy)
			{
			activity.cancelIdleTimeout();
			if (showProgress)
				Utils.runOnHandler(false, handler, new ToggleProgressAction(this, 1));
			}
		else
			{
			if (showProgress)
				Utils.runOnHandler(false, handler, new DismissProgressAction(this));
			activity.scheduleIdleTimeout();
			}
		}

	/** Sets the count of the page's running tasks (0 before the page closes). */
	void setState(int runningTasks)
		{
		activity.stateLock.lock();
		activity.connectionState = runningTasks;
		activity.stateLock.unlock();
		}

	//========================================================================
	// Actions of this class. Parameters are the fields of the ActionParams text; values are
	// expressions, destinations are references (VAR(n), LVAR(n), TVAR(n), CTRL(n)).
	//========================================================================

	/** True on the thread of handler, where an action cannot wait for what it posts there. */
	boolean onHandlerThread()
		{ return handler.getLooper() == Looper.myLooper(); }

	Tokenizer fields(ActionParams p)
		{ return new Tokenizer(activity.getItemText(p), CMyFormDlg.fieldDelimiter); }

	String text(String expression, ActionParams p)
		{ return activity.formatValue(expression, activity.getItemData(p)); }

	int number(String expression, ActionParams p)
		{ return Utils.toInt(activity.formatValueCompact(expression, activity.getItemData(p))); }

	/** destination; expression. */
	void setVariable(ActionParams p)
		{
		Tokenizer t = fields(p);
		String destination = t.nextToken();
		String value = text(t.nextToken(), p);
		if (activity.setFieldValue(destination, value, true, false, activity.getItemData(p)))
			CDadosCarregados.reportSuccess(activity.getItemStyle(p));
		else
			CDadosCarregados.reportError(activity.getItemStyle(p), -1,
					"Invalid destination \"" + destination + "\"!", "ActionRunner.setVariable", p.code);
		}

	/**
	 * page id; start plane; destinations (list) of the values the page returns. Opens the page
	 * and waits until it closes; a page closed by the demo expiry (result 5) closes this one too.
	 */
	void openPage(ActionParams p)
		{
		Tokenizer t = fields(p);
		int page = number(t.nextToken(), p);
		int plane = number(t.nextToken(), p);
		Tokenizer destinations = new Tokenizer(t.nextToken(), CDadosCarregados.listSeparator);

		Intent intent = new Intent(activity, CMyFormDlg.class);
		intent.putExtra("m_lauchTimeStamp", CDadosCarregados.launchTimeStamp);
		intent.putExtra("PAGIDJ", page);
		intent.putExtra("SUB_PROJECT", activity.tablePrefix);
		intent.putExtra("START_PLANE", plane);

		if (onHandlerThread())
			{
			CDadosCarregados.reportError(activity.getItemStyle(p), -1,
					"A page cannot be opened and waited for on the UI thread!", "ActionRunner.openPage", p.code);
			return;
			}
		launchFailed = false;
		activity.resultReady = false;
		activity.resultIntent = null;
		synchronized (activity.resultLock)
			{
			handler.post(new ActivityLauncher(this, intent));
			while (!activity.resultReady && !launchFailed)
				{
				try
					{ activity.resultLock.wait(); }
				catch (InterruptedException e)
					{ break; }
				}
			}
		if (launchFailed || !activity.resultReady)
			{
			CDadosCarregados.reportError(activity.getItemStyle(p), -1, "Error opening the page!",
					"ActionRunner.openPage", p.code);
			return;
			}
		CDadosCarregados.currentForm = activity;
		if (activity.activityResultCode == 5)
			{
			Utils.runOnHandler(true, handler, new FinishWithCode(this, 5));
			return;
			}
		Intent result = activity.resultIntent;
		int count = result == null ? 0 : result.getIntExtra("RESULT_COUNT", 0);
		if (count > 0)
			{
			String[] values = result.getStringArrayExtra("RESULT_VALUES");
			boolean[] isString = result.getBooleanArrayExtra("RESULT_IS_STRING");
			for (int i = 0; i < count && destinations.hasMoreTokens(); i++)
				activity.setFieldValue(destinations.nextToken(), values[i], true, isString[i],
						activity.getItemData(p));
			}
		CDadosCarregados.reportSuccess(activity.getItemStyle(p));
		}

	/** 1 to confirm (result 10) or 0 to cancel (result 0); the values returned to the opener. */
	void closePage(ActionParams p)
		{
		Tokenizer t = fields(p);
		int confirm = number(t.nextToken(), p);
		String[] values = new String[100];
		boolean[] isString = new boolean[100];
		int count = 0;
		while (t.hasMoreTokens() && count < 100)
			{
			values[count] = text(t.nextToken(), p);
			isString[count] = SqlExpressionBuilder.parseNumber(values[count]) == null;
			count++;
			}
		CDadosCarregados.reportSuccess(activity.getItemStyle(p));
		if (confirm == 1)
			Utils.runOnHandler(true, handler, new FinishWithValuesOk(this, count, values, isString));
		else
			Utils.runOnHandler(true, handler, new FinishWithValuesCanceled(this, count, values, isString));
		}

	/**
	 * message; title; buttons (0 OK, 1 OK/Cancel, 2 Abort/Retry/Ignore, 3 Yes/No/Cancel, 4 Yes/No,
	 * 5 Retry/Cancel); destination of the button pressed (1 OK, 2 Cancel, 3 Abort, 4 Retry,
	 * 5 Ignore, 6 Yes, 7 No).
	 */
	void showMessageBox(ActionParams p)
		{
		Tokenizer t = fields(p);
		String message = text(t.nextToken(), p);
		String title = text(t.nextToken(), p);
		int buttons = number(t.nextToken(), p);
		String destination = t.nextToken();

		IntHolder choice = new IntHolder(0);
		AtomicBoolean done = new AtomicBoolean(false);
		Object lock = new Object();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		switch (buttons)
			{
			case 1:
				builder.setPositiveButton(android.R.string.ok, new ChoiceOneListener(this, choice, done, lock));
				builder.setNegativeButton(android.R.string.cancel, new ChoiceTwoListener(this, choice, done, lock));
				break;
			case 2:
				builder.setPositiveButton("Abort", new ChoiceThreeListener(this, choice, done, lock));
				builder.setNeutralButton("Retry", new ChoiceFourListener(this, choice, done, lock));
				builder.setNegativeButton("Ignore", new ChoiceFiveListener(this, choice, done, lock));
				break;
			case 3:
				builder.setPositiveButton(CDadosCarregados.texts[54], new ChoiceSixListener(this, choice, done, lock));
				builder.setNeutralButton(CDadosCarregados.texts[52], new ChoiceSevenListener(this, choice, done, lock));
				builder.setNegativeButton(android.R.string.cancel, new ChoiceTwoListener(this, choice, done, lock));
				break;
			case 4:
				builder.setPositiveButton(CDadosCarregados.texts[54], new ChoiceSixListener(this, choice, done, lock));
				builder.setNegativeButton(CDadosCarregados.texts[52], new ChoiceSevenListener(this, choice, done, lock));
				break;
			case 5:
				builder.setPositiveButton("Retry", new ChoiceFourListener(this, choice, done, lock));
				builder.setNegativeButton(android.R.string.cancel, new ChoiceTwoListener(this, choice, done, lock));
				break;
			default:
				builder.setPositiveButton(android.R.string.ok, new ChoiceOneListener(this, choice, done, lock));
				break;
			}
		if (onHandlerThread())
			{
			// On the UI thread the box is shown but cannot be waited for; the destination stays.
			new DialogShowRunnable(this, builder).run();
			CDadosCarregados.reportSuccess(activity.getItemStyle(p));
			return;
			}
		synchronized (lock)
			{
			handler.post(new DialogShowRunnable(this, builder));
			while (!done.get())
				{
				try
					{ lock.wait(); }
				catch (InterruptedException e)
					{ break; }
				}
			}
		if (!destination.equals(""))
			activity.setFieldValue(destination, String.valueOf(choice.value), true, false, activity.getItemData(p));
		CDadosCarregados.reportSuccess(activity.getItemStyle(p));
		}

	/** destination; items (list). The destination gets the item picked from 1, or 0. */
	void showChoiceList(ActionParams p)
		{
		Tokenizer t = fields(p);
		String destination = t.nextToken();
		Tokenizer list = new Tokenizer(text(t.nextToken(), p), CDadosCarregados.listSeparator);
		java.util.ArrayList<CharSequence> items = new java.util.ArrayList<CharSequence>();
		while (list.hasMoreTokens())
			items.add(list.nextToken());
		IntHolder flag = p.callback.flag;
		flag.value = -1;
		Utils.runOnHandler(true, handler, new ShowChoiceListAction(this, items.toArray(new CharSequence[0]), p));
		if (onHandlerThread())
			{
			// On the UI thread the list is shown but cannot be waited for; the destination stays.
			CDadosCarregados.reportSuccess(activity.getItemStyle(p));
			return;
			}
		while (flag.value == -1 && !activity.destroyed)
			Utils.sleep(250);
		activity.setFieldValue(destination, String.valueOf(Math.max(flag.value, 0)), true, false, p.callback);
		CDadosCarregados.reportSuccess(activity.getItemStyle(p));
		}

	/** title; message. */
	void showProgressDialog(ActionParams p)
		{
		Tokenizer t = fields(p);
		String title = text(t.nextToken(), p);
		String message = text(t.nextToken(), p);
		Utils.runOnHandler(true, handler, new ShowProgressAction(this, title, message));
		CDadosCarregados.reportSuccess(activity.getItemStyle(p));
		}

	void hideProgressDialog(ActionParams p)
		{
		Utils.runOnHandler(true, handler, new DismissProgressAction(this));
		CDadosCarregados.reportSuccess(activity.getItemStyle(p));
		}

	/** title. */
	void setTitle(ActionParams p)
		{
		Utils.runOnHandler(true, handler, new SetTitleAction(this, text(fields(p).nextToken(), p)));
		CDadosCarregados.reportSuccess(activity.getItemStyle(p));
		}

	/** orientation (1 natural, 2 rotated, 3 natural reversed, 4 rotated reversed). */
	void setOrientation(ActionParams p)
		{
		Utils.runOnHandler(true, handler, new SetOrientationAction(this, p));
		CDadosCarregados.reportSuccess(activity.getItemStyle(p));
		}

	/** 1 shows the soft keyboard, anything else hides it. */
	void showHideKeyboard(ActionParams p)
		{ Utils.runOnHandler(true, handler, new HideShowKeyboardAction(this, p)); }

	/** text. */
	void copyToClipboard(ActionParams p)
		{ Utils.runOnHandler(true, handler, new CopyToClipboardAction(this, p, text(fields(p).nextToken(), p))); }

	/** destination. */
	void pasteFromClipboard(ActionParams p)
		{ Utils.runOnHandler(true, handler, new PasteFromClipboardAction(this, p)); }

	/** section; timeout in ms (0: no limit). Held by this run's thread until unlocked. */
	void lockSection(ActionParams p)
		{
		Tokenizer t = fields(p);
		int index = number(t.nextToken(), p);
		long timeout = number(t.nextToken(), p);
		new LockSectionAction(this, index, timeout, p).execute();
		}

	/** section. */
	void unlockSection(ActionParams p)
		{ new UnlockSectionAction(this, number(fields(p).nextToken(), p), p).execute(); }

	/** timer (0..9); interval in ms; event run at each interval on the page (-2). */
	void startTimer(ActionParams p)
		{
		Tokenizer t = fields(p);
		int slot = number(t.nextToken(), p);
		long interval = number(t.nextToken(), p);
		String event = text(t.nextToken(), p);
		if (slot < 0 || slot >= activity.pendingRunnables.length)
			{
			CDadosCarregados.reportError(activity.getItemStyle(p), -1, "Invalid timer " + slot + "!",
					"ActionRunner.startTimer", p.code);
			return;
			}
		stopTimer(slot);
		startTimer(slot, interval, event, false, "");
		CDadosCarregados.reportSuccess(activity.getItemStyle(p));
		}

	/** timer (0..9). */
	void stopTimer(ActionParams p)
		{
		int slot = number(fields(p).nextToken(), p);
		if (slot < 0 || slot >= activity.pendingRunnables.length)
			{
			CDadosCarregados.reportError(activity.getItemStyle(p), -1, "Invalid timer " + slot + "!",
					"ActionRunner.stopTimer", p.code);
			return;
			}
		stopTimer(slot);
		CDadosCarregados.reportSuccess(activity.getItemStyle(p));
		}

	/**
	 * Runs event on the page after interval ms, on a thread of its own, with a context holding
	 * text; DelayedCommand starts the timer again as long as slot still holds it.
	 */
	void startTimer(int slot, long interval, String event, boolean silent, String text)
		{
		// A closed page starts no timer, so the timers of a page end with it.
		if (activity.destroyed)
			return;
		DataRecord data = new DataRecord();
		data.text = text;
		data.subProjectPrefix = activity.tablePrefix;
		final DelayedCommand[] command = new DelayedCommand[1];
		Runnable starter = new Runnable()
			{
			@Override
			public void run()
				{ new Thread(command[0]).start(); }
			};
		command[0] = new DelayedCommand(this, activity.pageId, -2, event, silent, data, slot, starter, interval, event);
		activity.pendingRunnables[slot] = starter;
		// The page's handler, shared by all its runs, so that any run can stop the timer.
		activity.uiHandler.postDelayed(starter, interval);
		}

	void stopTimer(int slot)
		{
		Runnable pending = activity.pendingRunnables[slot];
		activity.pendingRunnables[slot] = null;
		if (pending != null)
			activity.uiHandler.removeCallbacks(pending);
		}

	/** mode (1 GPS, 2 network, 3 both). Starts the location updates of that mode. */
	void startLocationUpdates(ActionParams p)
		{
		CDadosCarregados.locationMode = number(fields(p).nextToken(), p);
		Utils.runOnHandler(true, handler, new StartLocationUpdatesAction(this, p));
		}

	/**
	 * timeout in ms; destinations of the longitude; latitude; altitude; speed; bearing; accuracy;
	 * destination of the source (1: a GPS fix while both providers run, 2: otherwise). Drops the
	 * fixes had so far and waits for a new one of the updates started by action 15.
	 */
	void waitForLocation(ActionParams p)
		{
		Tokenizer t = fields(p);
		int timeout = number(t.nextToken(), p);
		LocationTracker tracker = CDadosCarregados.gpsTracker != null ? CDadosCarregados.gpsTracker
				: CDadosCarregados.networkTracker;
		if (tracker == null)
			{
			report("Location updates not started!", "ActionRunner.waitForLocation", p);
			return;
			}
		StringHolder[] values = new StringHolder[6];
		for (int i = 0; i < values.length; i++)
			values[i] = new StringHolder("");
		int source = tracker.waitForLocation(timeout, values[0], values[1], values[2], values[3], values[4], values[5],
				tracker == CDadosCarregados.gpsTracker ? CDadosCarregados.networkTracker : null);
		if (source == 0)
			{
			report("No location within the timeout!", "ActionRunner.waitForLocation", p);
			return;
			}
		for (StringHolder value : values)
			activity.setFieldValue(t.nextToken(), value.value, true, false, activity.getItemData(p));
		activity.setFieldValue(t.nextToken(), String.valueOf(source), true, false, activity.getItemData(p));
		report("", "ActionRunner.waitForLocation", p);
		}

	/** The id n of a control reference CTRL(n). */
	static int control(String reference)
		{ return Utils.toInt(Utils.extractBetween("CTRL(", reference, ")")); }

	/**
	 * message; title; destination of the answer (1 Yes, 0 No). Waits for it, except on the UI
	 * thread, where the question is shown and the destination stays.
	 */
	void confirm(ActionParams p)
		{
		Tokenizer t = fields(p);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(text(t.nextToken(), p));
		builder.setTitle(text(t.nextToken(), p));
		builder.setCancelable(false);
		String destination = t.nextToken();
		IntHolder answer = new IntHolder(-1);
		Utils.runOnHandler(false, handler, new ConfirmDialogAction(activity.helper, builder, answer));
		if (!onHandlerThread())
			{
			while (answer.value == -1 && !activity.destroyed)
				Utils.sleep(50);
			activity.setFieldValue(destination, String.valueOf(Math.max(answer.value, 0)), true, false, activity.getItemData(p));
			}
		report("", "ActionRunner.confirm", p);
		}

	/** 1 the next control, 2 the previous one, 0 the control given; control (CTRL(n)). */
	void focusControl(ActionParams p)
		{
		Tokenizer t = fields(p);
		int direction = number(t.nextToken(), p);
		activity.postControlEvent(direction, control(t.nextToken()));
		report("", "ActionRunner.focusControl", p);
		}

	/** option control (CTRL(n)); 1 selects by value, 2 by position (from 1); expression. */
	void fillOption(ActionParams p)
		{
		Tokenizer t = fields(p);
		String id = String.valueOf(control(t.nextToken()));
		String op = t.nextToken();
		activity.postFillInput(id, op, t.nextToken(), activity.getItemData(p));
		report("", "ActionRunner.fillOption", p);
		}

	/**
	 * control (CTRL(n)); 1 to load its rows or options again; 1 to read its value again (from its
	 * table or expression). The page then reads what is marked (updateControl).
	 */
	void readControl(final ActionParams p)
		{
		Tokenizer t = fields(p);
		final int id = control(t.nextToken());
		final int reload = number(t.nextToken(), p);
		final int reread = number(t.nextToken(), p);
		Utils.runOnHandler(true, handler, new Task()
			{
			@Override
			public void execute()
				{ activity.updateControl(id, reload, false, 0, reread, 0, p); }
			});
		}

	/**
	 * command (ASET(name): the procedure P_name of this page, GASET(name): of the project); its
	 * text (columns: name, or name and type, entries of a list); flags (1: on a thread of its own);
	 * timeout in ms (0: none); 1 to show no error. The procedure runs with a record of its own
	 * (CommandSender).
	 */
	void runProcedure(ActionParams p)
		{
		Tokenizer t = fields(p);
		String command = text(t.nextToken(), p);
		String parameters = text(t.nextToken(), p);
		int flags = number(t.nextToken(), p);
		long timeout = number(t.nextToken(), p);
		new CommandSender(this, command, parameters, number(t.nextToken(), p) == 1, flags, timeout).run();
		report("", "ActionRunner.runProcedure", p);
		}

	/** command; text; flags; 1 to show no error: as 61, on a thread of its own sharing this run's context (BackgroundSend). */
	void runProcedureInBackground(ActionParams p)
		{
		Tokenizer t = fields(p);
		String command = text(t.nextToken(), p);
		String parameters = text(t.nextToken(), p);
		int flags = number(t.nextToken(), p);
		new Thread(new BackgroundSend(this, command, parameters, flags, number(t.nextToken(), p) == 1, p.callback)).start();
		report("", "ActionRunner.runProcedureInBackground", p);
		}

	/**
	 * script (the body of a JavaScript function, which returns the result); destination of the
	 * result. Runs in the program's hidden WebView (WebViewScriptRunner), not in an HTML control.
	 */
	void runScript(ActionParams p)
		{
		Tokenizer t = fields(p);
		String script = text(t.nextToken(), p);
		String destination = t.nextToken();
		if (onHandlerThread())
			{
			report("A script cannot be waited for on the UI thread!", "ActionRunner.runScript", p);
			return;
			}
		Utils.runOnHandler(true, handler, new Task()
			{
			@Override
			public void execute()
				{
				if (CDadosCarregados.scriptRunner == null)
					CDadosCarregados.scriptRunner = new WebViewScriptRunner(activity.getApplicationContext());
				}
			});
		StringHolder result = new StringHolder("");
		StringHolder error = new StringHolder("");
		if (CDadosCarregados.scriptRunner.executeScript(script, handler, result, error))
			activity.setFieldValue(destination, result.value, true, true, activity.getItemData(p));
		report(error.value, "ActionRunner.runScript", p);
		}

	/**
	 * table (TBL(name)) whose database runs the statements; transaction name ("": unnamed);
	 * statements (a list of SQL expressions). All of them are committed, or, at the first that
	 * fails, rolled back (DbConnection's transactions, also on an outside database).
	 */
	void runTransaction(ActionParams p)
		{
		Tokenizer t = fields(p);
		String table = Utils.extractBetween("TBL(", t.nextToken(), ")");
		String name = text(t.nextToken(), p);
		Tokenizer statements = new Tokenizer(t.nextToken(), CDadosCarregados.listSeparator);
		DbConnection db = new DbConnection();
		String error = "";
		if (!db.loadOdbcConfig(activity.tablePrefix, "", table, true) || !db.beginTransaction(name))
			error = db.errorMessage;
		while (error.equals("") && statements.hasMoreTokens())
			if (!db.execute(text(statements.nextToken(), p)))
				error = db.errorMessage;
		if (error.equals("") && !db.commitTransaction(name))
			error = db.errorMessage;
		if (!error.equals(""))
			db.rollbackTransaction(name);
		db.disconnect();
		report(error, "ActionRunner.runTransaction", p);
		}

	/**
	 * stored procedure (MFSPH.SPHIDS); its arguments (an SQL list whose references become
	 * literals); destination of the first value it returns. Calls "{call SPHNOM(arguments)}" on
	 * its outside database (MFODB), through that database's server (MFSYN).
	 */
	void runStoredProcedure(ActionParams p)
		{
		Tokenizer t = fields(p);
		String id = String.valueOf(number(t.nextToken(), p));
		String arguments = activity.helper.build(t.nextToken(), new StringHolder(""), false, false, "", activity.getItemData(p));
		String destination = t.nextToken();
		DbConnection db = new DbConnection();
		String error = "";
		if (!db.loadStoredProcConfig(activity.tablePrefix, id, true) || !db.execute("{call " + db.storedProcName + "(" + arguments + ")}"))
			error = db.errorMessage;
		else if (db.moveFirst())
			activity.setFieldValue(destination, db.getColumn(0), true, true, activity.getItemData(p));
		db.disconnect();
		report(error, "ActionRunner.runStoredProcedure", p);
		}

	/** table (CTRL(n)); row (from 1) to select after the rows are drawn again, 0 to draw the selected row again. */
	void redrawTable(ActionParams p)
		{
		Tokenizer t = fields(p);
		int id = control(t.nextToken());
		int row = number(t.nextToken(), p);
		for (int i = 0; i < activity.controlList.typeNineCount; i++)
			if (activity.controlList.typeNineControls[i].objectId == id)
				{
				ListTableControl table = activity.controlList.typeNineControls[i];
				Utils.runOnHandler(true, handler, row > 0 ? new ListRefresher(this, table, new IntHolder(row - 1))
						: new SelectionReapplier(table));
				report("", "ActionRunner.redrawTable", p);
				return;
				}
		report("Table " + id + " not found!", "ActionRunner.redrawTable", p);
		}

	/** Reports error, or success when error is "" (the result text of the speech and TTS classes). */
	void report(String error, String location, ActionParams p)
		{
		if (error.equals(""))
			CDadosCarregados.reportSuccess(activity.getItemStyle(p));
		else
			CDadosCarregados.reportError(activity.getItemStyle(p), -1, error, location, p.code);
		}

	double decimal(String expression, ActionParams p)
		{ return Utils.toDouble(activity.formatValueCompact(expression, activity.getItemData(p))); }

	//========================================================================
	// Speech recognition (CDadosCarregados.speechRecognition) and text to speech
	// (CDadosCarregados.textToSpeech): each needs its start action (200, 210) first.
	//========================================================================

	/** The speech recognition started by action 200, or null with the error reported. */
	SpeechRecognition speech(ActionParams p)
		{
		if (CDadosCarregados.speechRecognition == null)
			report("Speech recognition not started!", "ActionRunner.speech", p);
		return CDadosCarregados.speechRecognition;
		}

	void speechCreate(ActionParams p)
		{ report(SpeechRecognition.createRecognizer(activity), "ActionRunner.speechCreate", p); }

	void speechRelease(ActionParams p)
		{
		SpeechRecognition speech = speech(p);
		if (speech != null)
			report(speech.releaseRecognizer(), "ActionRunner.speechRelease", p);
		}

	/**
	 * destination of the text; destination of the confidence (0..100, -1 unknown); threshold (a
	 * lower known confidence is an error); prompt; 1 to recognize through the recognizer's own
	 * activity (which shows the prompt), else in the page. Waits for one utterance.
	 */
	void speechRecognize(ActionParams p)
		{
		SpeechRecognition speech = speech(p);
		if (speech == null)
			return;
		Tokenizer t = fields(p);
		String textDestination = t.nextToken();
		String confidenceDestination = t.nextToken();
		double threshold = decimal(t.nextToken(), p);
		String prompt = text(t.nextToken(), p);
		boolean useActivity = number(t.nextToken(), p) == 1;
		StringHolder result = new StringHolder("");
		ConfidenceHolder confidence = new ConfidenceHolder(0.0);
		String error = speech.recognizeOnce(activity, useActivity, -1, threshold, prompt, result, confidence);
		if (error.equals(""))
			{
			activity.setFieldValue(textDestination, result.value, true, true, activity.getItemData(p));
			activity.setFieldValue(confidenceDestination, Utils.formatNumber(confidence.value, 12, 2), true, true,
					activity.getItemData(p));
			}
		report(error, "ActionRunner.speechRecognize", p);
		}

	/**
	 * destination of the text; destination of the confidence; threshold. Listens until action 204:
	 * each utterance reaching the threshold goes into the destinations and runs event V_(2).
	 */
	void speechStartContinuous(ActionParams p)
		{
		SpeechRecognition speech = speech(p);
		if (speech == null)
			return;
		Tokenizer t = fields(p);
		String textDestination = t.nextToken();
		String confidenceDestination = t.nextToken();
		report(speech.startContinuous(activity, textDestination, confidenceDestination, decimal(t.nextToken(), p)),
				"ActionRunner.speechStartContinuous", p);
		}

	void speechStopContinuous(ActionParams p)
		{
		SpeechRecognition speech = speech(p);
		if (speech != null)
			report(speech.stopContinuous(activity), "ActionRunner.speechStopContinuous", p);
		}

	/** language, e.g. "en" or "pt-BR" ("": the default language). */
	void speechLanguage(ActionParams p)
		{
		SpeechRecognition speech = speech(p);
		if (speech != null)
			report(speech.listenInLanguage(activity, text(fields(p).nextToken(), p)), "ActionRunner.speechLanguage", p);
		}

	/** The text to speech started by action 210, or null with the error reported. */
	TextToSpeechHelper tts(ActionParams p)
		{
		if (CDadosCarregados.textToSpeech == null)
			report("Text to speech not started!", "ActionRunner.tts", p);
		return CDadosCarregados.textToSpeech;
		}

	void ttsInit(ActionParams p)
		{ report(TextToSpeechHelper.init(activity), "ActionRunner.ttsInit", p); }

	void ttsShutdown(ActionParams p)
		{
		TextToSpeechHelper tts = tts(p);
		if (tts != null)
			report(tts.shutdown(), "ActionRunner.ttsShutdown", p);
		}

	/** text; 1 to wait until it is spoken; 1 to interrupt what is being spoken. */
	void ttsSpeak(ActionParams p)
		{
		TextToSpeechHelper tts = tts(p);
		if (tts == null)
			return;
		Tokenizer t = fields(p);
		String text = text(t.nextToken(), p);
		boolean wait = number(t.nextToken(), p) == 1;
		report(tts.speak(text, wait, number(t.nextToken(), p) == 1), "ActionRunner.ttsSpeak", p);
		}

	void ttsStop(ActionParams p)
		{
		TextToSpeechHelper tts = tts(p);
		if (tts != null)
			report(tts.stop(), "ActionRunner.ttsStop", p);
		}

	/** rate (1 normal, 0.5 half, 2 double). */
	void ttsSpeechRate(ActionParams p)
		{
		TextToSpeechHelper tts = tts(p);
		if (tts != null)
			report(tts.setSpeechRate(decimal(fields(p).nextToken(), p)), "ActionRunner.ttsSpeechRate", p);
		}

	/** volume in percent of the media stream's maximum. */
	void ttsVolume(ActionParams p)
		{
		TextToSpeechHelper tts = tts(p);
		if (tts != null)
			report(tts.setVolume(activity, number(fields(p).nextToken(), p)), "ActionRunner.ttsVolume", p);
		}

	/** language, e.g. "en-US" or "pt" ("": the default voice); flags. */
	void ttsLanguage(ActionParams p)
		{
		TextToSpeechHelper tts = tts(p);
		if (tts == null)
			return;
		Tokenizer t = fields(p);
		String language = text(t.nextToken(), p);
		report(tts.setVoiceLanguage(language, number(t.nextToken(), p)), "ActionRunner.ttsLanguage", p);
		}

	/** How long an action waits for the navigation app's answer. */
	static final long NAV_TIMEOUT_MS = 30000;

	/** destination of the answer. Registers with the navigation app and waits for its answer. */
	void navConnect(ActionParams p)
		{
		String destination = fields(p).nextToken();
		Reply reply = new Reply();
		IntHolder status = new IntHolder(-1);
		waitForNavApp(new ConnectAction(this, reply, status), reply, status, destination, p);
		}

	/**
	 * kind 0: request path, 1..3: name of a service to bind, start or stop; destination of the
	 * answer. Sends the request to the navigation app and waits for its answer.
	 */
	void navRequest(ActionParams p, int kind)
		{
		Tokenizer t = fields(p);
		String name = text(t.nextToken(), p);
		String destination = t.nextToken();
		Reply reply = new Reply();
		IntHolder status = new IntHolder(-1);
		Task request = kind == 0 ? new ServerRequestAction(this, name, reply, status)
				: kind == 1 ? new BindServiceAction(this, name, reply, status)
				: kind == 2 ? new StartServiceAction(this, name, reply, status)
				: new StopServiceAction(this, name, reply, status);
		waitForNavApp(request, reply, status, destination, p);
		}

	/** Runs request on the UI thread (the client is created on first use) and stores the answer. */
	void waitForNavApp(Task request, Reply reply, IntHolder status, String destination, ActionParams p)
		{
		String error = "";
		try
			{
			if (CDadosCarregados.navigationClient == null)
				CDadosCarregados.navigationClient = NavAppClientFactory.create(activity, new ClientListener(this));
			if (onHandlerThread())
				request.execute();
			else
				Utils.runOnHandler(false, handler, request);
			if (!reply.await(NAV_TIMEOUT_MS))
				error = "The navigation app did not answer!";
			else if (status.value != 0)
				error = "The navigation app refused the request (" + status.value + ")!";
			else if (!activity.setFieldValue(destination, reply.data, true, false, activity.getItemData(p)))
				error = "Invalid destination \"" + destination + "\"!";
			}
		catch (RuntimeException e)
			{
			error = "Navigation app error: " + e.getMessage();
			}
		catch (InterruptedException e)
			{
			error = "Interrupted while waiting for the navigation app!";
			}
		report(error, "ActionRunner.waitForNavApp", p);
		}
	}
