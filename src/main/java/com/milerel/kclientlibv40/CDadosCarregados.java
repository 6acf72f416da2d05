package com.milerel.kclientlibv40;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The program's global state ("loaded data"): the project that is open (its KPR and KDB
 * databases, its properties from MFTER), the screen and design metrics the forms scale with, the
 * global variables VAR(0..999), the devices an action opened (scanners, NFC, Bluetooth, sensors,
 * speech) and the hand-over fields an activity result or a device callback fills while an action
 * thread waits for it. Everything is static: there is one project open at a time.
 */
public class CDadosCarregados
	{
	// ------------------------------------------------------------------------------------------
	// Separators of the texts the designer stores (action parameters, control formats, lists).

	/** Separates the items of a control's or page's event/format list ("X1", "X18", ...). */
	public static final String separator = "\u0002";
	/** Separates the top-level parameters of an action. */
	public static final String paramSeparator = "\u0003";
	/** Separates the entries of a list inside one parameter. */
	public static final String listSeparator = "\u0004";
	/** Separates the fields of one list entry. */
	public static final String fieldSeparator = "\u0005";
	/** Separates the project names on projectStack. */
	public static final String projectStackSeparator = "\u0001";

	// ------------------------------------------------------------------------------------------
	// Program start (KClientDlg)

	public static Activity m_androidMainActivity;
	/** The program's main window (KClientDlg), as a context. */
	public static Context mainContext;
	/** Application context, kept for receivers that outlive an activity. */
	public static Context appContext;
	public static SessionData sessionData;
	public static long launchTimeStamp;
	public static int mainThreadId;
	public static boolean motorolaEt1;
	public static String encodedVersion = "";
	public static String versionInfo = "";
	/** The files directory of the app: the root holding ToPDA, ToPC and the project folders. */
	public static String filesDirPath = "";
	/** The command line the program was started with ("" when none). */
	public static String commandLine = "";
	/** The command line KClientDlg is restarted with when a form asks to change project. */
	public static String nextCommandLine = "";
	/** Projects waiting to be opened, separated by projectStackSeparator; the last is next. */
	public static String projectStack = "";
	/** The hidden seeds NativeSqlite3 returns (nothing here decodes what they protect). */
	public static String dbKeySeed = "";
	public static String nativeField3 = "";
	public static String nativeField4 = "";
	public static String nativeField101 = "";
	public static String nativeField102 = "";
	public static String nativeField103 = "";

	/** Shared background executor for work that must not run on the UI thread. */
	public static final ExecutorService executor = Executors.newCachedThreadPool();
	/** Paint used to draw scaled bitmaps smoothly. */
	public static final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	// ------------------------------------------------------------------------------------------
	// The open project

	public static String projectName = "";
	public static String projectDir = "";
	public static String projectStatus = "";
	/** The project database (KPR: the MF* tables). */
	public static Database projectDb;
	/** The data database (KDB: the data tables; SQLite databases of MFODB are attached to it). */
	public static Database dataDb;
	/**
	 * The program's own database (<files>/KClient.db, opened at the start): the sync servers
	 * (MFSYN) the sync dialog and its settings screen use, also with no project open.
	 */
	public static Database mainDb;
	/** Names (upper case) of the SQLite databases attached to dataDb by attachDatabase. */
	static final Set<String> attachedDatabases = new HashSet<String>();
	public static String callParameters = "";
	public static int subProjectCount;
	public static String subProjectNames = "";
	public static String[][] subProjectLines;
	public static boolean[][] subProjectFlags;
	/** Id of the KIU image used as the dialogs' icon (1000 is the project icon). */
	public static int iconSet = 1000;
	/** The icon loadDlgIcon read for the open project, null when it has none. */
	public static Drawable dialogIcon;

	public static String defaultLanguage = "1";
	/** A demo project is closed by its first form after 10 minutes. */
	public static boolean demoProject;
	public static boolean demoLicense;
	public static long demoStartTime;
	public static int execMode = 2;
	public static boolean sqlInjectionOn;
	public static boolean updateProjectProtectData;
	/** EVN_KEY: 1 key down events, 2 key up events, 3 both. */
	public static int eventKeyMode = 2;
	/** TER_TEDWDT/TER_TEDHGT: the size of the terminal the pages were designed for. */
	public static int terminalWidth;
	public static int terminalHeight;
	public static int terminalUpperBar;
	public static int terminalLowerBar;
	public static int terminalRto;
	/** Height of a title bar in the design's units. */
	public static int designTitleBarHeight;
	/** ROT_MOD: 1 orientation locked to the design, 2 rotated plane derived, 3 rotated plane designed. */
	public static int rotationMode;
	/** APP_RESIZE: 1 density scaling, 2 pixels as designed, 3 scaled to the screen per plane. */
	public static int appResizeMode = 3;
	/** Per plane (0 design orientation, 1 rotated) horizontal and vertical scale factors. */
	public static final double[] scaleX = new double[2];
	public static final double[] scaleY = new double[2];
	public static int zxingMode;
	public static boolean alphaColor;
	public static boolean blockDelUpNoWhereOn;
	public static boolean blockDelUpNoWhereOff;
	/** PRJ_IDLE_TIME: delay after the last task before the idle task runs (0 = none). */
	public static int idleTimeout;
	public static String kbBtnOk = "";
	public static String kbBtnCancel = "";
	public static String kbBtnSpace = "";
	public static String kbBtnCapsLock = "";
	public static String kbBtnShift = "";
	public static String kbBtnClear = "";
	public static String kbBtnEnter = "";
	/** Factor a GPS coordinate in degrees is multiplied with (GPS_UNIT). */
	public static double gpsUnit = 100000.0;
	public static String productCode = "KC40";
	public static String terminalId = "";
	public static String decimalSeparator = "";
	public static String thousandSeparator = "";
	public static String currencySymbol = "";
	public static int currencyDecimalPlaces = -1;
	/** The ZXing format names a camera scan accepts, comma separated. */
	public static String barcodeFormats = "";
	/** Schemas (";" separated) searched for a table that is not in the main one. */
	public static String extraSchemas = "";
	public static int fontSizeMode;
	public static boolean dialogTitleStyle;
	/** GLOBAL_KEYWORD_STATE: a page fills its lists, tables, charts and loopers when shown. */
	public static boolean refreshControlsOnShow;
	/** Changes whenever a looper's data must be read again. */
	public static String dataVersion = "";
	public static String currentDatabase = "";
	public static String defaultTextValue = "";
	public static String generatedValue = "";
	public static String dataFile = "";
	public static String projectFile = "";
	/** Captions of the runtime's own dialogs, by number. */
	public static final String[] texts = new String[100];

	// ------------------------------------------------------------------------------------------
	// Screen

	public static float density = 1.0f;
	public static float scaledDensity = 1.0f;
	public static int screenWidth;
	public static int screenHeight;
	public static int statusBarHeight;
	/** Height of a form's title bar in pixels, -1 until the first form measured it. */
	public static int titleBarHeight = -1;
	public static int navBarSizePortrait;
	public static int navBarSizeLandscape;

	// ------------------------------------------------------------------------------------------
	// Forms, variables, the last input

	public static CMyFormDlg currentForm;
	public static CMyFormDlg firstForm;
	/** Global variables VAR(0..999) and whether each is quoted in an expression. */
	public static final String[] varValues = new String[1000];
	public static final boolean[] varQuoted = new boolean[1000];
	public static int lastKey;
	public static int lastKeyCode;
	public static MotionEvent lastMotionEvent;
	public static int clickedColumn;
	public static boolean errorRaised;
	/** Critical sections the actions enter and leave by number. */
	public static final ReentrantLock[] sectionLocks = new ReentrantLock[100];

	// Hand-over from onActivityResult to the action thread that waits for it.
	public static volatile boolean activityDone;
	public static final AtomicInteger mediaCaptureState = new AtomicInteger(0);
	public static final AtomicInteger externalResultCode = new AtomicInteger(0);
	public static volatile Intent externalResultData;
	public static volatile boolean externalResultReady;

	// ------------------------------------------------------------------------------------------
	// Outside databases reached through a sync server

	/** SQL relayed by sync servers; one client under the name DbConnection and CMyFormDlg use each. */
	public static final RemoteDatabase remoteDatabases = new RemoteDatabase();
	public static final RemoteDatabase remoteDatabase = remoteDatabases;
	public static String connectOption = "";
	public static String connectSettings = "";
	public static Context connectContext;

	// ------------------------------------------------------------------------------------------
	// Barcode scanners

	/** Which scanner is open: 1, 2, 4, 6, 8, 11 or 14 by kind, 0 none. */
	public static int scannerType;
	public static volatile int scanStatus;
	public static String scanData = "";
	public static String scanFormat = "";
	/** Fields a scanner that reports on its own writes the code and its type to. */
	public static String scanDataField = "";
	public static String scanTypeField = "";
	public static BarcodeScanner barcodeScanner;
	public static BarcodeScanner retailScanner;
	public static EmdkHelper emdkHelper;
	public static ScannerSession scannerSession;
	public static ScannerConnection serialScanner;
	public static KeyHandler imxScanner;
	/** Receives the codes a scanner reads while no scan action waits for one. */
	public static final BarcodeListener barcodeListener = new BarcodeListener();
	public static com.StarMicronics.jasura.b_2 jasuraScanner;
	public static JasuraListener jasuraListener;
	public static final JasuraScanState jasuraScanState = new JasuraScanState();

	/** What the Jasura listener and the action waiting for one scan share. */
	public static final class JasuraScanState
		{
		public final Object lock = new Object();
		public volatile boolean scanning;
		public volatile boolean scanned;
		}

	// ------------------------------------------------------------------------------------------
	// Other devices and services

	public static NfcController nfcController;
	public static BluetoothController bluetoothDiscovery;
	public static BluetoothController bluetoothPairing;
	/** The ten connection slots: the kind of each (3 = Bluetooth) and its Bluetooth socket. */
	public static final int[] connectionTypes = new int[10];
	public static final BluetoothSocket[] bluetoothSockets = new BluetoothSocket[10];
	public static SensorMonitor sensorMonitor;
	public static SpeechRecognition speechRecognition;
	public static TextToSpeechHelper textToSpeech;
	/** The hidden WebView that runs the scripts of action 63, made on its first use. */
	public static WebViewScriptRunner scriptRunner;
	public static com.google.android.gms.common.api.GoogleApiClient apiClient;
	/** 1 GPS, 2 network, 3 both. */
	public static int locationMode;
	public static LocationManager locationManager;
	public static LocationTracker gpsTracker;
	public static LocationTracker networkTracker;
	public static NmeaListener nmeaListener;
	public static com.obsatro.navclient.NavAppClient navigationClient;
	public static GcmRegistrar gcmRegistrar;
	public static boolean pushMessagePending;
	public static String pendingPushFrom;
	public static Bundle pendingPushData;
	public static String notificationMessage;
	public static Bundle notificationExtras;
	public static boolean restoreOnTap;

	static
		{
		for (int i = 0; i < varValues.length; i++)
			{
			varValues[i] = "";
			varQuoted[i] = true;
			}
		for (int i = 0; i < sectionLocks.length; i++)
			sectionLocks[i] = new ReentrantLock();
		for (int i = 0; i < texts.length; i++)
			texts[i] = "";
		texts[52] = "No";
		texts[54] = "Yes";
		}

	// ------------------------------------------------------------------------------------------

	/**
	 * Reads what the program needs from the device: the application context, the screen size
	 * and the heights of the system bars; it makes the device scanner the scanner actions connect
	 * to and the registrar the push actions register with. Safe to call again (SensorMonitor calls
	 * it before it uses the activity recognition client, which is built here once).
	 */
	public static void initialize(Context context)
		{
		appContext = context.getApplicationContext();
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		statusBarHeight = systemDimension(res, "status_bar_height");
		navBarSizePortrait = systemDimension(res, "navigation_bar_height");
		navBarSizeLandscape = systemDimension(res, "navigation_bar_height_landscape");
		connectContext = appContext;
		String main = Utils.normalizePath(filesDirPath + "\\KClient.db");
		if (mainDb == null || !mainDb.path.equals(main))
			{
			if (mainDb != null)
				mainDb.close();
			mainDb = new Database();
			if (mainDb.open(main, "", 1000, false, false))
				new DbCursor(mainDb).execute("Create Table If Not Exists MFSYN (SYNNUM INTEGER PRIMARY KEY, SYNTIP TEXT, "
						+ "SYNPRT TEXT, SYNBDR TEXT, SYNPAR TEXT, SYNDTB TEXT, SYNSTB TEXT, SYNFLX TEXT, SYNTMO TEXT, SYNTNT TEXT, "
						+ "SYNTMW TEXT, SYNREC TEXT, SYNALT TEXT, SYNNOM TEXT, SYNSRV TEXT, SYNTEL TEXT, SYNUSR TEXT, SYNPWD TEXT, "
						+ "SYNMPW TEXT, SYNCMG TEXT, SYNENC TEXT)");
			}
		if (retailScanner == null)
			retailScanner = new BarcodeScanner();
		if (gcmRegistrar == null)
			gcmRegistrar = new GcmRegistrar(appContext);
		if (apiClient == null)
			{
			apiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(appContext)
				.addApi(com.google.android.gms.location.ActivityRecognition.API)
				.build();
			apiClient.connect();
			}
		}

	/** A dimension of the Android system resources in pixels, 0 when the system has none. */
	static int systemDimension(Resources res, String name)
		{
		int id = res.getIdentifier(name, "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
		}

	/**
	 * Loads image iconId of the open project's KIU folder as the icon of the dialogs; without
	 * such an image the dialogs have none.
	 */
	public static void loadDlgIcon(int iconId)
		{
		dialogIcon = null;
		File file = new File(Utils.normalizePath(projectDir + "\\" + projectName + ".KIU" + "\\" + iconId));
		if (file.exists())
			{
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null)
				dialogIcon = new BitmapDrawable(m_androidMainActivity != null ? m_androidMainActivity.getResources() : null, bitmap);
			}
		}

	/**
	 * Closes the open project: both databases, and forgets what was attached to them. The
	 * caller detaches the sub-projects first.
	 */
	public static void releaseProject()
		{
		attachedDatabases.clear();
		if (projectDb != null)
			projectDb.close();
		if (dataDb != null)
			dataDb.close();
		projectDb = null;
		dataDb = null;
		currentForm = null;
		firstForm = null;
		dialogIcon = null;
		}

	// ------------------------------------------------------------------------------------------
	// Variables

	/**
	 * Stores a variable: a local one LVAR(index) of form when form is given, a task variable
	 * TVAR(index) of context when context is given, otherwise the global VAR(index). quoted tells
	 * whether the value is text (put in quotes when it goes into an expression). force and the
	 * sub-project prefix are what the callers pass along; the value is stored the same way.
	 */
	public static void setVariable(CMyFormDlg form, DataRecord context, int index, String value,
		boolean force, boolean quoted, String prefix)
		{
		if (value == null)
			value = "";
		if (form != null)
			{
			form.cachedValues[index] = value;
			form.fieldQuoted[index] = quoted;
			}
		else if (context != null)
			{
			context.taskValues[index] = value;
			context.taskQuoted[index] = quoted;
			}
		else
			{
			varValues[index] = value;
			varQuoted[index] = quoted;
			}
		}

	// ------------------------------------------------------------------------------------------
	// The result of an action

	/**
	 * Records that an action failed: its error code, text and the place that raised it go into
	 * the action's error state, which the caller of the action reads back.
	 */
	public static void reportError(DataCursor state, int errorCode, String message, String location,
		int actionCode)
		{
		Log.w("KClient", "Action " + actionCode + " failed at " + location + " (" + errorCode + "): " + message);
		if (state == null)
			return;
		state.errorCode = errorCode;
		state.message = message == null ? "" : message;
		state.location = location == null ? "" : location;
		}

	/** Records that an action succeeded: its error state is cleared. */
	public static void reportSuccess(DataCursor state)
		{
		if (state == null)
			return;
		state.errorCode = 0;
		state.message = "";
		state.location = "";
		}

	// ------------------------------------------------------------------------------------------
	// SQLite databases of MFODB, attached to the data database

	public static boolean isDatabaseAttached(String name)
		{
		return attachedDatabases.contains(name.toUpperCase());
		}

	/**
	 * Attaches the SQLite file path to the data database under name, so its tables are reached
	 * as name.table. Returns "" or the error. The key cannot be used: this build's SQLite does not
	 * encrypt, so an encrypted file fails to attach.
	 */
	public static String attachDatabase(String name, String path, String key)
		{
		if (dataDb == null)
			return "The data database is not open!";
		if (isDatabaseAttached(name))
			return "";
		DbCursor c = new DbCursor(dataDb);
		boolean ok = c.execute("Attach ? As " + name, new String[] { Utils.normalizePath(path) });
		String error = ok ? "" : c.lastError;
		c.close();
		if (ok)
			attachedDatabases.add(name.toUpperCase());
		return error;
		}

	/**
	 * Reads the column list a server record brings with its text: entries separated by
	 * listSeparator, each a name and its type (a number, 1 = text when missing) separated by
	 * fieldSeparator.
	 */
	public static void parseColumns(String text, ColumnNames names, ColumnTypes types)
		{
		Tokenizer entries = new Tokenizer(text == null ? "" : text, listSeparator);
		java.util.ArrayList<String> n = new java.util.ArrayList<String>();
		java.util.ArrayList<Integer> t = new java.util.ArrayList<Integer>();
		while (entries.hasMoreTokens())
			{
			String entry = entries.nextToken();
			if (entry.equals(""))
				continue;
			Tokenizer parts = new Tokenizer(entry, fieldSeparator);
			n.add(parts.nextToken());
			String type = parts.hasMoreTokens() ? parts.nextToken() : "";
			t.add(type.equals("") ? 1 : Utils.toInt(type));
			}
		names.values = n.toArray(new String[n.size()]);
		types.values = new int[t.size()];
		for (int i = 0; i < types.values.length; i++)
			types.values[i] = t.get(i);
		}
	}
