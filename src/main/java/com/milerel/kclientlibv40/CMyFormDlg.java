package com.milerel.kclientlibv40;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.gms.common.GoogleApiAvailability;
import java.util.Calendar;
import java.util.concurrent.locks.ReentrantLock;
import android.os.Build;
import android.view.KeyEvent;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import java.math.BigDecimal;
import java.util.ArrayList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import java.io.UnsupportedEncodingException;
import garleno.doo.QSystem_demo.KClientDlg;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

/**
 * Activity for one form. Volatile fields are passed between threads; result flags are set before
 * the matching lock is notified, so a waiting thread can rely on them after waking.
 *
 * Form activity that owns a page's controls (controlList). Work on the controls is handed to
 * uiHandler through Utils.post.
 *
 * Each action handler reads its arguments from getItemText(dw), split on fieldDelimiter, and
 * reports through the CDadosCarregados error state. Row and column arguments are 1-based, and a
 * row of 0 usually means the selected row.
 *
 * An activity that holds a form's controls.
 *
 * Activity form that also runs scanner, imager and EMDK actions. Each action reads its arguments
 * from getItemText(action), split on fieldDelimiter. Every path through these action methods ends
 * in exactly one reportError or reportSuccess.
 *
 * Activity that runs form actions. Each action reads positional tokens from getItemText split by
 * fieldDelimiter, so the token order is part of the action format. Each action reports through
 * CDadosCarregados with its own location code.
 *
 * Activity that runs form actions for sensors, NFC tags and Bluetooth. Each action takes
 * positional arguments from the item text, split on fieldDelimiter, so the order of nextToken
 * calls fixes the argument layout. Every action here except connectNfc and disconnectNfc ends with
 * exactly one reportSuccess or reportError.
 */
public class CMyFormDlg extends Activity {

    static final String fieldDelimiter = CDadosCarregados.paramSeparator;
    static final String itemDelimiter = CDadosCarregados.listSeparator;
    static final String valueDelimiter = CDadosCarregados.fieldSeparator;
    volatile boolean allowBack;
    boolean cancelable;
    boolean fixedSize;
    boolean busy;
    boolean showTitleBar;
    boolean showStatusBar;
    ActionParams[] actions;
    int[] actionKeys;
    int[] actionTypes;
    volatile int connectionState;
    volatile int activeCount;
    volatile boolean done;
    int bufferSize;
    int batchCount;
    boolean scannerActive;
    int pageId;
    String formTitle;
    int backgroundColor;
    int backgroundType;
    String backgroundPath;
    int backgroundOffsetX;
    int backgroundOffsetY;
    int backgroundMode;
    volatile boolean resultReady;
    SqlExpressionBuilder helper;
    CMyFormDlg parentForm;
    PageControlsLoader controlList;
    String tablePrefix;
    volatile boolean finishing;
    Runnable pendingAction;
    double scaleX;
    double scaleY;
    volatile Object completionLock;
    volatile DataRecord currentContext;
    volatile DataCursor currentRunState;
    boolean isDirty;
    boolean immersive;
    boolean refreshing;
    boolean dirty;
    boolean destroyed;
    ImageView backgroundView;
    Bitmap backgroundBitmap;
    Bitmap bitmapBuffer;
    int[] leftPositions;
    int[] originY;
    int[] widths;
    int[] heights;
    double[] scaleFactorX;
    double[] scaleFactorY;
    int actionCount;
    Runnable[] pendingRunnables;
    public final TurnGate barcodeState;
    ReentrantLock stateLock;
    Runnable finishTask;
    String[] cachedValues;
    boolean[] fieldQuoted;
    boolean dialogShown;
    boolean adjustSoftInput;
    int tableCount;
    MenuItem[] menuItems;
    volatile Intent resultIntent;
    boolean isFirstForm;
    Object resultLock;
    final Handler uiHandler;
    volatile boolean active;
    int[] barcodeTypeCodes;
    volatile boolean enabled;
    private final BroadcastReceiver bluetoothReceiver;
    private BroadcastReceiver gcmReceiver;
    int startPlane;
    int orientation;
    boolean paused;
    boolean hasClickEvent;
    boolean hasLoadEvent;
    boolean canZoom;
    boolean hasEventX13;
    boolean hasOrientationChangeEvent;
    boolean connected;
    boolean longClickable;
    boolean hasBackKeyEvent;
    boolean lockOrientation;
    boolean fixedScaleX;
    boolean fixedScaleY;
    boolean serialEnabled;
    boolean bluetoothEnabled;
    boolean hasBarcodeEvent;
    boolean hasVScroll;
    boolean hasIdleEvent;
    boolean hasPushEvent;
    boolean hasTimedLayout;
    boolean allowTouch;
    boolean allowKeys;
    boolean hasAccelerometerEvent;
    boolean hasGyroscopeEvent;
    boolean hasMagneticEvent;
    boolean hasOrientationSensorEvent;
    boolean hasProximityEvent;
    boolean hasAmbientTemperatureEvent;
    boolean hasLightEvent;
    boolean hasPressureEvent;
    boolean hasHumidityEvent;
    boolean hasActivityRecognitionEvent;
    boolean hasPedometerEvent;
    boolean allowInsert;
    boolean allowSearch;
    boolean allowSort;
    boolean allowFilter;
    boolean hasSpeechResultEvent;

    // Fields that nothing reads or writes
    CMyPageContainerView panel;

    // Fields that nothing reads or writes
    FormContext formContext;
    Runnable pendingTask;
    boolean resumed;

    // Fields that nothing reads or writes
    int minMargin;

    // Fields that nothing reads or writes
    int minHeight, minWidth, minWidthPort;
    Runnable idleRunnable;
    int currentHeight;
    boolean visible;
    volatile DataRecord pendingData;

    // Fields that nothing reads or writes
    boolean auxFlag;

    // Fields that nothing reads or writes
    boolean activeFlag;
    boolean pausedFlag;
    boolean closingFlag;
    int stateCode;
    CMyFormDlg ownerDialog;
    boolean imageLoaded;
    boolean imageScaled;
    boolean imageChanged;
    boolean imageVisible;
    ImageView imageView;
    Bitmap currentBitmap;
    Bitmap previousBitmap;
    int[] currentPixels;
    int[] previousPixels;

    // Fields that nothing reads (barcodeFlag alone is set, in the constructor)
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
    FormField[] formFields;
    volatile Intent responseIntent;
    Object responseLock;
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

    // Fields that nothing reads or writes
    int pendingCount;

    // Fields that nothing reads or writes
    volatile boolean asyncFlag;
    int savedValue;
    int savedIndex;
    boolean stateFlag;
    int formState;
    CMyFormDlg thisDialog;
    Object lockObject;
    boolean closeFlag;
    boolean visibleFlag;
    private BroadcastReceiver registeredReceiver;
    volatile DataCursor itemStyle;

    public CMyFormDlg() {
        this.helper = new SqlExpressionBuilder(this);
        this.parentForm = null;
        this.controlList = null;
        this.tablePrefix = "";
        this.finishing = false;
        this.pendingAction = null;
        this.scaleX = 1.0;
        this.scaleY = 1.0;
        this.completionLock = new Object();
        this.currentContext = null;
        this.currentRunState = null;
        this.isDirty = false;
        this.immersive = false;
        this.refreshing = true;
        this.dirty = false;
        this.destroyed = false;
        this.backgroundView = null;
        this.backgroundBitmap = null;
        this.bitmapBuffer = null;
        this.leftPositions = new int[2];
        this.originY = new int[2];
        this.widths = new int[2];
        this.heights = new int[2];
        this.scaleFactorX = new double[2];
        this.scaleFactorY = new double[2];
        this.actionCount = 0;
        // There are ten pending-runnable slots, all starting empty.
        this.pendingRunnables = new Runnable[10];
        this.barcodeState = new TurnGate();
        // barcodeFlag is a second name for the same gate as barcodeState
        this.barcodeFlag = this.barcodeState;
        this.stateLock = new ReentrantLock();
        this.finishTask = null;
        this.cachedValues = new String[100];
        this.fieldQuoted = new boolean[100];
        this.dialogShown = false;
        this.adjustSoftInput = false;
        this.tableCount = 0;
        this.menuItems = null;
        this.resultIntent = null;
        this.isFirstForm = false;
        this.resultLock = new Object();
        this.uiHandler = new Handler();
        this.active = false;
        this.barcodeTypeCodes = new int[2];
        this.enabled = false;
        this.bluetoothReceiver = new BluetoothReceiver(this);
        this.gcmReceiver = new PushReceiver(this);
        this.startPlane = 0;
        this.orientation = 0;
        this.paused = false;
        this.dirty = false;
        this.destroyed = false;
        // Scale factors start at 1.0, so scaling before computeScale leaves values unchanged in
        // mode 3.
        this.scaleFactorX[0] = 1.0;
        this.scaleFactorX[1] = 1.0;
        this.scaleFactorY[0] = 1.0;
        this.scaleFactorY[1] = 1.0;
        this.hasClickEvent = true;
        this.hasLoadEvent = true;
        this.canZoom = true;
        this.hasEventX13 = true;
        this.hasOrientationChangeEvent = true;
        this.connected = true;
        this.longClickable = true;
        this.hasBackKeyEvent = true;
        this.lockOrientation = true;
        this.fixedScaleX = true;
        this.fixedScaleY = true;
        this.serialEnabled = true;
        this.bluetoothEnabled = true;
        this.hasBarcodeEvent = true;
        this.hasVScroll = true;
        this.hasIdleEvent = true;
        this.hasPushEvent = true;
        this.hasTimedLayout = true;
        this.allowTouch = true;
        this.allowKeys = true;
        this.hasAccelerometerEvent = true;
        this.hasGyroscopeEvent = true;
        this.hasMagneticEvent = true;
        this.hasOrientationSensorEvent = true;
        this.hasProximityEvent = true;
        this.hasAmbientTemperatureEvent = true;
        this.hasLightEvent = true;
        this.hasPressureEvent = true;
        this.hasHumidityEvent = true;
        this.hasActivityRecognitionEvent = true;
        this.hasPedometerEvent = true;
        this.allowInsert = true;
        this.allowSearch = true;
        this.allowSort = true;
        this.allowFilter = true;
        this.hasSpeechResultEvent = true;
        // There are 100 variable slots, each starting as an empty string marked as quoted.
        for (int i = 0; i < 100; ++i) {
            this.cachedValues[i] = "";
            this.fieldQuoted[i] = true;
        }
        for (int i = 0; i < 10; ++i) {
            this.pendingRunnables[i] = null;
        }
    }

    public void releaseTask() {
        this.stateLock.lock();
        // Unlike scheduleIdleTimeout, this neither clamps at zero nor posts the idle task.
        --connectionState;
        this.stateLock.unlock();
    }

    // When the last running task ends, the idle task is posted after the configured delay.
    public void scheduleIdleTimeout() {
        // The same condition guards cancelIdleTimeout. Both sides must match, or the count drifts.
        if (this.hasIdleEvent && CDadosCarregados.idleTimeout > 0) {
            this.stateLock.lock();
            --this.connectionState;
            if (this.connectionState == 0) {
                this.finishTask = new ReloadRunnable(this);
                this.uiHandler.postDelayed(this.finishTask, CDadosCarregados.idleTimeout);
            } else if (this.connectionState < 0) {
                this.connectionState = 0;
            }
            this.stateLock.unlock();
        }
    }

    /**
     * Starting a task cancels any pending idle task and counts the task as running.
     */
    public void cancelIdleTimeout() {
        if (this.hasIdleEvent && CDadosCarregados.idleTimeout > 0) {
            this.stateLock.lock();
            if (this.finishTask != null) {
                this.uiHandler.removeCallbacks(this.finishTask);
                this.finishTask = null;
            }
            ++this.connectionState;
            this.stateLock.unlock();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the form is finishing, touches are consumed and not passed on.
        if (this.finishing) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    String formatValue(String expression, DataRecord data) {
        return this.helper.build(expression, data, 1, 1, null, true, false, "", null, 0, null, 0);
    }

    String formatValueCompact(String expression, DataRecord data) {
        return this.helper.build(expression, data, 1, 2, null, 0, null, 0);
    }

    String getItemText(ActionParams item) {
        return item.text;
    }

    int getItemId(ActionParams item) {
        return item.code;
    }

    DataRecord getItemData(ActionParams item) {
        return item.callback;
    }

    String getItemLabel(ActionParams item) {
        // An item without a callback falls back to this form's sub-project prefix.
        return item.callback == null ? this.tablePrefix : item.callback.subProjectPrefix;
    }

    DataCursor getItemStyle(ActionParams item) {
        // An item without a callback has no cursor, so this returns null.
        return (item.callback == null) ? null : item.callback.cursor;
    }

    @Override
    public void onNewIntent(Intent intent) {
        String action = intent.getAction();
        if ("android.nfc.action.NDEF_DISCOVERED".equals(action)) {
            if (CDadosCarregados.nfcController != null)
                CDadosCarregados.nfcController.handleIntent(intent);
        } else if ("android.nfc.action.TAG_DISCOVERED".equals(action)) {
            if (CDadosCarregados.nfcController != null)
                CDadosCarregados.nfcController.handleIntent(intent);
        } else if ("android.nfc.action.TECH_DISCOVERED".equals(action) && CDadosCarregados.nfcController != null) {
            CDadosCarregados.nfcController.handleIntent(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (CDadosCarregados.nfcController != null)
            CDadosCarregados.nfcController.onActivityPaused(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (CDadosCarregados.nfcController != null)
            CDadosCarregados.nfcController.onActivityResumed(this);
        if ((CDadosCarregados.demoLicense || CDadosCarregados.demoProject) && CDadosCarregados.demoStartTime > 0L) {
            Calendar cal = Calendar.getInstance();
            long now = cal.getTimeInMillis();
            // The pending demo task is removed and then re-posted with only the remaining time.
            // For example, 4 minutes after start it is re-posted with 360000 ms left.
            if (pendingAction != null) {
                try {
                    uiHandler.removeCallbacks(this.pendingAction);
                } catch (Exception ignored) { }
            }
            // Demo projects are closed 10 minutes after start.
            if (now - CDadosCarregados.demoStartTime > 600000L) {
                if (CDadosCarregados.currentForm != null) {
                    Utils.showMessage("The demo time has expired and the project was closed!", CDadosCarregados.m_androidMainActivity);
                    Intent intent = new Intent();
                    intent.putExtra("RESULT_COUNT", 0);
                    CDadosCarregados.currentForm.setResult(5, intent);
                    CDadosCarregados.currentForm.destroyed = true;
                    CDadosCarregados.currentForm.cancelIdleTimeout();
                    CDadosCarregados.currentForm.finish();
                }
            } else if (pendingAction != null) {
                try {
                    uiHandler.postDelayed(pendingAction, 600000L - (now - CDadosCarregados.demoStartTime));
                } catch (Exception ignored) { }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Marked before the receivers are released so other code sees the form as gone.
        this.destroyed = true;
        // The page's flashing loops end with it; the wait runs on a thread of its own, as the loops
        // wait for this one.
        CDadosCarregados.executor.execute(new Runnable() {
            @Override
            public void run() {
                stopBarcodeLoop();
            }
        });
        if (this.isFirstForm) {
            try {
                // Unregistering can throw if registration never happened. The exception is ignored
                // so super.onDestroy always runs.
                this.unregisterReceiver(this.bluetoothReceiver);
            } catch (Exception ex) {}
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(this.gcmReceiver);
            } catch (Exception ex2) {}
        }
        super.onDestroy();
    }

    public void registerPushReceiver() {
        try {
            // Unregistering first keeps repeated calls from registering the receiver twice. An
            // error when it was not registered is ignored.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.gcmReceiver);
        } catch (Exception ex) {}
        final DbCursor mdb = new DbCursor(CDadosCarregados.projectDb);
        final int pushEnabled = Utils.toInt(Utils.getProperty(mdb, "PUSH_NOTIFICATION_ENABLED", null));
        if (pushEnabled == 1) {
            try {
                LocalBroadcastManager.getInstance(this).registerReceiver(this.gcmReceiver, new IntentFilter("GCM_Message_Received"));
            } catch (Exception ex2) {}
            final int saveLostMessages = Utils.toInt(Utils.getProperty(mdb, "PUSH_NOTIFICATION_SAVE_LOST_MESSAGES", null));
            // Saved push messages are kept only when the setting is exactly 1.
            if (saveLostMessages != 1) {
                MyGcmListenerService.clearSavedMessages();
            }
            if (this.checkPlayServices()) {
                this.startService(new Intent(this, RegistrationIntentService.class));
            }
        }
        mdb.close();
    }

    private boolean checkPlayServices() {
        final GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
        final int result;
        // A non-zero result means Play Services cannot be used. A resolvable error shows the
        // platform dialog with request code 9000, and any other error is recorded in the "KClient"
        // preferences.
        if ((result = instance.isGooglePlayServicesAvailable(this)) != 0) {
            if (instance.isUserResolvableError(result)) {
                instance.getErrorDialog(this, result, 9000).show();
            }
            else {
                SharedPreferences preferences = getSharedPreferences("KClient", 0);
                preferences.edit().putString("GMC_REGISTER_TOKEN_ERROR", "Google Play Services are not available on this device!").apply();
                preferences.edit().putInt("GMC_REGISTERED", -1).apply();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A recreated activity is not restored. Any saved state ends the whole process instead.
        if (savedInstanceState != null) {
            super.onCreate(savedInstanceState);
            this.destroyed = true;
            this.cancelIdleTimeout();
            this.finish();
            System.runFinalization();
            System.exit(0);
        }
        else {
            final Intent intent = this.getIntent();
            // An intent that carries a different launch stamp than the current run belongs to an
            // earlier launch, so the form closes without loading.
            if (CDadosCarregados.launchTimeStamp != intent.getLongExtra("m_lauchTimeStamp", 0L)) {
                // super.onCreate is called on every path, including the ones that finish at once.
                super.onCreate(savedInstanceState);
                this.destroyed = true;
                this.cancelIdleTimeout();
                this.finish();
            }
            else if (CDadosCarregados.projectDb == null) {
                super.onCreate(savedInstanceState);
                this.destroyed = true;
                this.cancelIdleTimeout();
                this.finish();
            }
            else {
                this.tablePrefix = intent.getStringExtra("SUB_PROJECT");
                if (this.tablePrefix == null) {
                    this.tablePrefix = "";
                }
                this.pageId = intent.getIntExtra("PAGIDJ", -1);
                // Without a page id nothing is loaded. The activity still has to call
                // super.onCreate.
                if (this.pageId == -1) {
                    Utils.showMessage("Error loading form! No form identifier received in intent!", this);
                    super.onCreate(savedInstanceState);
                }
                else {
                    this.isFirstForm = intent.getBooleanExtra("FIRST_FORM", false);
                    // Only the first form registers the Bluetooth and push receivers. onDestroy
                    // therefore unregisters them only for that form.
                    if (this.isFirstForm) {
                        CDadosCarregados.firstForm = this;
                        final IntentFilter filter = new IntentFilter();
                        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
                        filter.addAction("android.bluetooth.device.action.FOUND");
                        filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
                        filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
                        this.registerReceiver(this.bluetoothReceiver, filter);
                        this.registerPushReceiver();
                    }
                    this.startPlane = intent.getIntExtra("START_PLANE", 0);
                    final String[] values = intent.getStringArrayExtra("VARS_VALUES");
                    // Both the values array and the flags array must hold at least 100 entries,
                    // one per variable slot. A null value leaves that variable untouched.
                    if (values != null) {
                        final boolean[] areStrings = this.getIntent().getBooleanArrayExtra("VARS_IS_STRING");
                        for (int j = 0; j < 100; ++j) {
                            if (values[j] != null) {
                                CDadosCarregados.setVariable(this, null, j, values[j], true, areStrings[j], "");
                            }
                        }
                    }
                    if (!this.loadFormParams()) {
                        super.onCreate(savedInstanceState);
                    }
                    else {
                        // A form with zero width or height gets a theme with no display. The theme
                        // has to be set before super.onCreate for it to take effect.
                        if (this.widths[0] == 0 || this.heights[0] == 0) {
                            this.setTheme(android.R.style.Theme_NoDisplay);
                        }
                        super.onCreate(savedInstanceState);
                        this.setFinishOnTouchOutside(false);
                        // Set when the requested orientation differs from the current one.
                        boolean rotationPending;
                        // In orientationMode 1 the orientation is locked to the design's shape.
                        // rotationPending records that the activity is about to rotate, so the
                        // layout must wait until after the rotation.
                        if (CDadosCarregados.rotationMode == 1) {
                            if (CDadosCarregados.terminalWidth > CDadosCarregados.terminalHeight) {
                                if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                    rotationPending = true;
                                }
                                else {
                                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                    rotationPending = false;
                                }
                            }
                            else if (CDadosCarregados.terminalWidth < CDadosCarregados.terminalHeight) {
                                if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                                    rotationPending = true;
                                }
                                else {
                                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                                    rotationPending = false;
                                }
                            }
                            else {
                                rotationPending = false;
                            }
                        }
                        else {
                            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                            rotationPending = false;
                        }
                        if (!this.showTitleBar) {
                            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        }
                        // The fullscreen window flag is set unless the form keeps the status bar.
                        // Immersive mode always forces it.
                        if (!this.showStatusBar || this.immersive) {
                            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }
                        if (this.immersive) {
                            final View decorView = this.getWindow().getDecorView();
                            final int systemUiVisibility = 5894;
                            decorView.setSystemUiVisibility(systemUiVisibility);
                            // The listener reapplies the same flags whenever the system brings its
                            // bars back.
                            decorView.setOnSystemUiVisibilityChangeListener(new UiVisibilityListener(this, decorView, systemUiVisibility));
                        }
                        // With the orientation locked, the form always runs on plane 0.
                        if (CDadosCarregados.rotationMode == 1) {
                            this.orientation = 0;
                        }
                        else if (CDadosCarregados.terminalWidth > CDadosCarregados.terminalHeight) {
                            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                this.orientation = 0;
                            }
                            else {
                                this.orientation = 1;
                            }
                        }
                        else if (CDadosCarregados.terminalWidth < CDadosCarregados.terminalHeight) {
                            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                this.orientation = 0;
                            }
                            else {
                                this.orientation = 1;
                            }
                        }
                        // Layout is deferred while the title bar height is still unknown or a
                        // rotation is pending. An empty layout is shown first, and ShowRunnable
                        // runs shortly after to do the real layout.
                        final boolean deferLayout = (this.showTitleBar && CDadosCarregados.titleBarHeight < 0) || rotationPending;
                        if (!deferLayout && (this.fixedSize || this.busy)) {
                            this.applyLayout();
                        }
                        else {
                            this.setContentView(new AbsoluteLayout(this));
                            this.uiHandler.postDelayed(new ShowRunnable(this), 20L);
                        }
                    }
                }
            }
        }
    }

    final void applyLayout() {
        // The title bar height is measured once for the whole program, with a negative value
        // meaning not yet measured. The measurement reads the content view's top, which only holds
        // a value after the window has been laid out.
        if (this.showTitleBar && CDadosCarregados.titleBarHeight < 0) {
            CDadosCarregados.titleBarHeight = this.getWindow().findViewById(android.R.id.content).getTop() - (this.showStatusBar && !this.immersive ? CDadosCarregados.statusBarHeight : 0);
        }
        this.computeScale();
        this.updateOrientationIndex(this.getResources().getConfiguration().orientation);
        this.setTitle(this.formTitle);
        // The previous current form is kept as parent before this form becomes current.
        this.parentForm = CDadosCarregados.currentForm;
        CDadosCarregados.currentForm = this;
        if (this.initPages()) {
            this.loadOdbcControls();
            if (this.fixedSize) {
                this.setContentView(this.controlList.layout);
            }
            else {
                if (CDadosCarregados.dialogTitleStyle) {
                    this.setTheme(garleno.doo.QSystem_demo.R.style.myThemes_Dialog);
                    final TextView view = (TextView)this.getWindow().findViewById(android.R.id.title);
                    view.setPadding(10, 9, 10, 9);
                    view.setMinimumHeight(50);
                    view.setTextSize(16.0f);
                }
                this.setContentView(this.controlList.layout, new AbsoluteLayout.LayoutParams(this.widths[this.orientation], this.heights[this.orientation], 0, 0));
            }
            this.applyBackground();
            this.setVisible(this.refreshing);
            this.loadActions();
            if (this.adjustSoftInput) {
                this.getWindow().setSoftInputMode(3);
            }
            if (CDadosCarregados.refreshControlsOnShow) {
                this.refreshControls(null, 1, 0, this.controlList);
            }
            if (CDadosCarregados.rotationMode != 1 && this.orientation != 0) {
                this.onOrientationChanged(this.getResources().getConfiguration().orientation);
            }
            // Demo start time is -1 while the notice is shown, so onResume skips its check until
            // the real start time is stored.
            this.paused = true;
            if (this.isFirstForm && (CDadosCarregados.demoLicense || CDadosCarregados.demoProject)) {
                CDadosCarregados.demoStartTime = -1L;
                Utils.showMessage("You are running a demonstration project! This project will be closed in 10 minutes!", this);
                this.pendingAction = new DemoExpiredTask(this);
                this.uiHandler.postDelayed(this.pendingAction, 600000L);
                CDadosCarregados.demoStartTime = Calendar.getInstance().getTimeInMillis();
            }
            // The count is set to 1 and then released at once. This makes it reach 0, which posts
            // the first idle task.
            this.finishTask = null;
            this.connectionState = 1;
            this.scheduleIdleTimeout();
            if (this.hasLoadEvent || this.hasEventX13 || this.hasTimedLayout) {
                new ActionRunner(new Handler(), this).start();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus can reveal the system bars, so the flags are applied again.
        if (this.immersive && hasFocus) {
            this.getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation changes are handled in place only when the orientation is not locked.
        if (CDadosCarregados.rotationMode != 1) {
            this.onOrientationChanged(newConfig.orientation);
            if (this.hasOrientationChangeEvent) {
                new ActionRunner(new Handler(), this).runEvent(this.pageId, -2, "X14");
            }
        }
    }

    void onOrientationChanged(int newOrientation) {
        this.updateOrientationIndex(newOrientation);
        this.controlList.refreshControls();
        this.applyBackground();
    }

    public int scalePixels(final int value, final int n, final int n2) {
        int n3;
        if (CDadosCarregados.appResizeMode == 3) {
            if (n == 2) {
                // Only axis 2 uses the vertical factor; every other axis value uses the horizontal
                // one. In mode 2 values pass through unchanged, and otherwise they are multiplied
                // by density and rounded, e.g. 10 at density 1.5 gives 15.
                n3 = (int)(value * this.scaleFactorY[n2]);
            }
            else {
                n3 = (int)(value * this.scaleFactorX[n2]);
            }
        }
        else if (CDadosCarregados.appResizeMode == 2) {
            n3 = value;
        }
        else {
            n3 = (int)(value * CDadosCarregados.density + 0.5f);
        }
        return n3;
    }

    public int scalePixelsForPlane(final int n, final int n2) {
        return this.scalePixels(n, n2, this.orientation);
    }

    public int scaleToDisplay(final int n) {
        final int orientation = this.orientation;
        int n2;
        if (CDadosCarregados.appResizeMode == 3) {
            // The smaller of the two factors is used so a size scaled with it fits on both axes.
            // With factors 2.25 and 2.4, a value of 100 becomes 225.
            if (this.scaleFactorY[orientation] < this.scaleFactorX[orientation]) {
                n2 = (int)(this.scaleFactorY[orientation] * n);
            }
            else {
                n2 = (int)(this.scaleFactorX[orientation] * n);
            }
        }
        else if (CDadosCarregados.appResizeMode == 2) {
            n2 = n;
        }
        else {
            n2 = (int)(n * CDadosCarregados.density + 0.5f);
        }
        return n2;
    }

    public int unscalePixels(final int value, final int n, final int n2) {
        int n3;
        if (CDadosCarregados.appResizeMode == 3) {
            if (n == 2) {
                n3 = (int)(value / this.scaleFactorY[n2]);
            }
            else {
                n3 = (int)(value / this.scaleFactorX[n2]);
            }
        }
        else if (CDadosCarregados.appResizeMode == 2) {
            n3 = value;
        }
        else {
            // This is the inverse of scalePixels. In density mode it rounds to the nearest unit,
            // e.g. 15 at density 1.5 gives 10.
            n3 = (int)(value / CDadosCarregados.density + 0.5f);
        }
        return n3;
    }

    public int unscalePixelsForPlane(final int n, final int n2) {
        return this.unscalePixels(n, n2, this.orientation);
    }

    public int scaleFontSize(final int n) {
        if (CDadosCarregados.fontSizeMode == -1) {
            return this.scalePixelsForPlane(Utils.pointsToPixels(n, 96), 2);
        }
        if (CDadosCarregados.fontSizeMode == -2) {
            return this.scalePixelsForPlane(n, 2);
        }
        // Mode -2 and any other mode both scale the size directly on the vertical axis. Only -1
        // converts from points first.
        return this.scalePixelsForPlane(n, 2);
    }

    // Computes the scale factors for both planes and scales the form bounds with them.
    void computeScale() {
        // Plane 0 is the display orientation that matches the design's long side, and plane 1 is
        // the rotated one. Both planes are computed up front so a later rotation only has to
        // switch the index.
        for (int plane = 0; plane < 2; plane++) {
            if (this.fixedSize) {
                double displayHeight;
                double displayWidth;
                if (plane == 0) {
                    displayWidth = CDadosCarregados.screenWidth;
                    displayHeight = CDadosCarregados.screenHeight;
                    if (this.immersive) {
                        if (displayWidth > displayHeight) {
                            displayHeight += (double) CDadosCarregados.navBarSizeLandscape;
                        } else {
                            displayHeight += (double) CDadosCarregados.navBarSizePortrait;
                        }
                    }
                    // When the screen's current orientation disagrees with the design, width and
                    // height are swapped. The navigation bar is then moved to the side it occupies
                    // in the design's orientation.
                    if (displayWidth > displayHeight && CDadosCarregados.terminalWidth <= CDadosCarregados.terminalHeight) {
                        displayHeight = CDadosCarregados.screenWidth;
                        if (!this.immersive) {
                            displayHeight -= (double) CDadosCarregados.navBarSizePortrait;
                        }
                        displayWidth = CDadosCarregados.screenHeight + CDadosCarregados.navBarSizeLandscape;
                    } else if (displayWidth <= displayHeight && CDadosCarregados.terminalWidth > CDadosCarregados.terminalHeight) {
                        displayHeight = CDadosCarregados.screenWidth;
                        if (!this.immersive) {
                            displayHeight -= (double) CDadosCarregados.navBarSizeLandscape;
                        }
                        displayWidth = CDadosCarregados.screenHeight + CDadosCarregados.navBarSizePortrait;
                    }
                } else {
                    displayHeight = CDadosCarregados.screenWidth;
                    double otherSide = CDadosCarregados.screenHeight;
                    if (CDadosCarregados.screenWidth > CDadosCarregados.screenHeight) {
                        if (!this.immersive) {
                            displayHeight -= (double) CDadosCarregados.navBarSizePortrait;
                        }
                        displayWidth = otherSide + CDadosCarregados.navBarSizeLandscape;
                    } else {
                        if (!this.immersive) {
                            displayHeight -= (double) CDadosCarregados.navBarSizeLandscape;
                        }
                        displayWidth = otherSide + CDadosCarregados.navBarSizePortrait;
                    }
                    if (displayWidth > displayHeight && CDadosCarregados.terminalWidth > CDadosCarregados.terminalHeight) {
                        displayWidth = CDadosCarregados.screenWidth;
                        displayHeight = CDadosCarregados.screenHeight;
                        if (this.immersive) {
                            displayHeight += (double) CDadosCarregados.navBarSizeLandscape;
                        }
                    } else if (displayWidth <= displayHeight && CDadosCarregados.terminalWidth <= CDadosCarregados.terminalHeight) {
                        displayWidth = CDadosCarregados.screenWidth;
                        displayHeight = CDadosCarregados.screenHeight;
                        if (this.immersive) {
                            displayHeight += (double) CDadosCarregados.navBarSizePortrait;
                        }
                    }
                }
                double designWidth;
                double designHeight;
                if (displayWidth > displayHeight) {
                    if (CDadosCarregados.terminalWidth > CDadosCarregados.terminalHeight) {
                        designWidth = CDadosCarregados.terminalWidth;
                        designHeight = CDadosCarregados.terminalHeight;
                    } else {
                        designWidth = CDadosCarregados.terminalHeight;
                        designHeight = CDadosCarregados.terminalWidth;
                    }
                } else if (CDadosCarregados.terminalWidth > CDadosCarregados.terminalHeight) {
                    designWidth = CDadosCarregados.terminalHeight;
                    designHeight = CDadosCarregados.terminalWidth;
                } else {
                    designWidth = CDadosCarregados.terminalWidth;
                    designHeight = CDadosCarregados.terminalHeight;
                }
                // Title and status bars are taken off both the display height and the design
                // height. This way the factor maps only the usable area onto the usable area.
                if (this.showTitleBar) {
                    displayHeight -= (double) CDadosCarregados.titleBarHeight;
                }
                if (this.showStatusBar && !this.immersive) {
                    displayHeight -= (double) CDadosCarregados.statusBarHeight;
                }
                if (this.showTitleBar) {
                    designHeight -= (double) CDadosCarregados.designTitleBarHeight;
                }
                if (this.showStatusBar) {
                    designHeight -= (double) CDadosCarregados.terminalUpperBar;
                }
                // Per-plane factors: scaleFactorX holds the horizontal factor and scaleFactorY the
                // vertical one. For example, a 1080x1920 portrait display, a 480x800 design and no
                // bars give 1080/480 = 2.25 and 1920/800 = 2.4.
                this.scaleFactorX[plane] = displayWidth / designWidth;
                this.scaleFactorY[plane] = displayHeight / designHeight;
            } else {
                this.scaleFactorX[plane] = CDadosCarregados.scaleX[plane];
                this.scaleFactorY[plane] = CDadosCarregados.scaleY[plane];
            }
            // The bounds arrays are scaled in place, so this method must run only once per loaded
            // form. A second call would scale the stored bounds again.
            this.leftPositions[plane] = this.scalePixels(this.leftPositions[plane], 1, plane);
            this.originY[plane] = this.scalePixels(this.originY[plane], 2, plane);
            this.widths[plane] = this.scalePixels(this.widths[plane], 1, plane);
            this.heights[plane] = this.scalePixels(this.heights[plane], 2, plane);
        }
        // Here scaleX is designHeight/designWidth and scaleY is the usable width over the usable
        // height after bars. For a 480x800 design with no bars, these are 800/480 ≈ 1.667 and
        // 480/800 = 0.6.
        if (this.fixedSize) {
            double dispW = CDadosCarregados.terminalWidth;
            double dispH = CDadosCarregados.terminalHeight;
            double physW = CDadosCarregados.terminalHeight;
            double physH = CDadosCarregados.terminalWidth;
            if (this.showTitleBar) {
                physW -= (double) CDadosCarregados.designTitleBarHeight;
                physH -= (double) CDadosCarregados.designTitleBarHeight;
            }
            if (this.showStatusBar) {
                physW -= (double) CDadosCarregados.terminalUpperBar;
                physH -= (double) CDadosCarregados.terminalUpperBar;
            }
            this.scaleX = dispH / dispW;
            this.scaleY = physH / physW;
        } else {
            this.scaleX = (double) CDadosCarregados.terminalHeight / CDadosCarregados.terminalWidth;
            this.scaleY = (double) CDadosCarregados.terminalWidth / CDadosCarregados.terminalHeight;
        }
    }

    void updateOrientationIndex(final int orientation) {
        // The index is 0 when the device orientation matches the design's long side, and 1
        // otherwise. A square design takes the second branch, so portrait counts as its matching
        // orientation.
        if (CDadosCarregados.terminalWidth > CDadosCarregados.terminalHeight) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.orientation = 0;
            }
            else {
                this.orientation = 1;
            }
        }
        else if (CDadosCarregados.terminalWidth <= CDadosCarregados.terminalHeight) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.orientation = 0;
            }
            else {
                this.orientation = 1;
            }
        }
    }

    int scaleWidthValue(int value) {
        return (int)(value * this.scaleX);
    }

    double getScaleY() {
        return this.scaleY;
    }

    int scaleHeightValue(int value) {
        return (int)(value * this.scaleY);
    }


    boolean verticalScroll;
    boolean jasuraActive;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        if (CDadosCarregados.eventKeyMode == 1 || CDadosCarregados.eventKeyMode == 3)
        {
            handleKey(KeyCodeMap.toKeyCode(keyCode));
        }
        
        if (keyCode == 0 && CDadosCarregados.retailScanner.isScanning())
        {
            if (keyEvent.getScanCode() == 148 || keyEvent.getScanCode() == 87 || keyEvent.getScanCode() == 88)
            {
                CDadosCarregados.retailScanner.startScan();
            }
        }
        
        if (CDadosCarregados.imxScanner != null && keyCode == KeyHandler.triggerKeyCode && KeyHandler.enabled)
        {
            CDadosCarregados.imxScanner.keyPressed(this);
        }
        
        return super.onKeyDown(keyCode, keyEvent);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent)
    {
        if (CDadosCarregados.eventKeyMode == 2 || CDadosCarregados.eventKeyMode == 3)
        {
            handleKey(KeyCodeMap.toKeyCode(keyCode));
        }
        
        if (keyCode == 0 && CDadosCarregados.retailScanner.isScanning())
        {
            if (keyEvent.getScanCode() == 148 || keyEvent.getScanCode() == 87 || keyEvent.getScanCode() == 88)
            {
                CDadosCarregados.retailScanner.stopScan();
            }
        }
        
        if (CDadosCarregados.imxScanner != null && keyCode == KeyHandler.triggerKeyCode && KeyHandler.enabled)
        {
            CDadosCarregados.imxScanner.keyReleased(this);
        }
        
        return super.onKeyUp(keyCode, keyEvent);
    }
    void loadActions()
    {
        int i;
        DbCursor st;
        String sqlStmt;
        
        sqlStmt = "Select ACTEVN, ACTACT, ACTPAR, ACTORD, ACTIDA From " + tablePrefix+"MFACT";
                sqlStmt += " Where ACTIDJ = " + pageId + " And ACTIDC = -2";
                sqlStmt += " And ACTEVN Not Like 'X%' COLLATE NOCASE And ACTEVN Not Like 'V%' COLLATE NOCASE And ACTEVN Not Like 'S%' COLLATE NOCASE";
                sqlStmt += " Order By ACTORD Asc";
                st = new DbCursor(CDadosCarregados.projectDb);

        if (st.execute(sqlStmt) == false)
        {
            Utils.showMessage("Error", "Error reading the actions of the page!", CMyFormDlg.this, uiHandler);
            st.close();
        }
        else
        {
            actionCount = st.getRowCount();
            
            if (actionCount == 0)
            {
                st.close();
            }
            else
            {
                actions = new ActionParams[actionCount];
                actionTypes = new int[actionCount];
                actionKeys = new int[actionCount];

                st.moveFirst();
                for (i = 0; st.isEof() == false; i++)
                {
                    actions[i] = new ActionParams();
                    
                    actions[i].text = st.getString(2);
                    actions[i].code = Utils.toInt(st.getString(4));
                    actions[i].callback = null;
                    actionTypes[i] = Utils.toInt(st.getString(1));
                    actionKeys[i] = Utils.toInt(st.getString(0));
    
                    st.moveNext();
                }
                
                st.close();
           }
       }
    }
    /// <summary>Handles key press.</summary>
    /// <param name="keyCode">Key code</param>
    boolean handleKey(int keyCode)
    {
        int i;
        boolean ok = false;

        CDadosCarregados.lastKeyCode = keyCode;
        // Run event X15 when the page defines it
        if (connected)
        {
            ActionRunner runner = new ActionRunner(new Handler(), this);
            runner.runEvent(pageId, -2, "X15");
        }
        
        if (actionCount > 0)
        {
            for (i = 0; i < actionCount; i++)
            {
                if (actionKeys[i] == keyCode)
                {
                    ok = true;
                    break;
                }
            }

            if (ok)
            {
                ActionRunner runner = new ActionRunner(new Handler(), this);
                runner.runActions(actionCount, actions, actionTypes, -2, keyCode, actionKeys, null);
            }
            
            return true;
        }
        else
        {
            return true;
        }
    }
    @Override
    public void onBackPressed()
    {
        if (finishing)
        {
            return;
        }

        if (hasBackKeyEvent)
        {
            ActionRunner runner = new ActionRunner(new Handler(), this);
            runner.runEvent(pageId, -2, "X19");
        }
    }

    
    /// <summary>Parses the list of events and flags defined for the page.</summary>
    void parseFlags(String flags)
    {
        hasClickEvent = false; // X1
        hasLoadEvent = false; // X4
        canZoom = false; // X5
        hasEventX13 = false; // X13
        hasOrientationChangeEvent = false; // X14
        connected = false; // X15
        longClickable = false; // X18
        hasBackKeyEvent = false; // X19
        lockOrientation = false; // S_(1)
        fixedScaleX = false; // S_(2)
        fixedScaleY = false; // S_(3)
        serialEnabled = false; // S_(4)
        bluetoothEnabled = false; // S_(5)
        jasuraActive = false; // S_(6)
        hasBarcodeEvent = false;        // S_(7)
        hasIdleEvent = false;        // S_(8)
        hasPushEvent = false;        // S_(13)
        hasTimedLayout = false;         // S_(14)
        allowTouch = false; // S_(15)
        allowKeys = false; // S_(16)
        hasAccelerometerEvent = false; // A_(1)
        hasGyroscopeEvent = false;  // A_(2)
        hasMagneticEvent = false;        // A_(3)
        hasOrientationSensorEvent = false;        // A_(4)
        hasProximityEvent = false; // A_(5)
        hasAmbientTemperatureEvent = false;        // A_(6)
        hasLightEvent = false;        // A_(7)
        hasPressureEvent = false;       // A_(8)
        hasHumidityEvent = false;        // A_(9)
        hasActivityRecognitionEvent = false;         // A_(10)
        hasPedometerEvent = false;          // A_(11)
        allowInsert = false;         // N_(1)
        allowSearch = false;         // N_(2)
        allowSort = false;     // N_(3)
        allowFilter = false;     // N_(4)
        hasSpeechResultEvent = false; // V_(2)

        if (flags.equals(""))
        {
            return;
        }

        Tokenizer r = new Tokenizer(flags, CDadosCarregados.separator);
        String line;
        
        while (r.hasMoreTokens())
        {
            line = r.nextToken();
            if (line.compareToIgnoreCase("X1") == 0)
            {
                hasClickEvent = true;
            }
            else if (line.compareToIgnoreCase("X4") == 0)
            {
                hasLoadEvent = true;
            }
            else if (line.compareToIgnoreCase("X5") == 0)
            {
                canZoom = true;
            }
            else if (line.compareToIgnoreCase("X13") == 0)
            {
                hasEventX13 = true;
            }
            else if (line.compareToIgnoreCase("X14") == 0)
            {
                hasOrientationChangeEvent = true;
            }
            else if (line.compareToIgnoreCase("X15") == 0)
            {
                connected = true;
            }
            else if (line.compareToIgnoreCase("X18") == 0)
            {
                longClickable = true;
            }
            else if (line.compareToIgnoreCase("X19") == 0)
            {
                hasBackKeyEvent = true;
            }
            else if (line.compareToIgnoreCase("S_(1)") == 0)
            {
                lockOrientation = true;
            }
            else if (line.compareToIgnoreCase("S_(2)") == 0)
            {
                fixedScaleX = true;
            }
            else if (line.compareToIgnoreCase("S_(3)") == 0)
            {
                fixedScaleY = true;
            }

            else if (line.compareToIgnoreCase("S_(4)") == 0)
            {
                serialEnabled = true;
            }
            else if (line.compareToIgnoreCase("S_(5)") == 0)
            {
                bluetoothEnabled = true;
            }
            else if (line.compareToIgnoreCase("S_(6)") == 0)
            {
                jasuraActive = true;
            }
            else if (line.compareToIgnoreCase("S_(7)") == 0)
            {
                hasBarcodeEvent = true;
            }
            else if (line.compareToIgnoreCase("S_(8)") == 0)
            {
                hasIdleEvent = true;
            }
            else if (line.compareToIgnoreCase("S_(13)") == 0)
            {
                hasPushEvent = true;
            }
            
            else if (line.compareToIgnoreCase("S_(14)") == 0)
            {
                hasTimedLayout = true;
            }
             
            else if (line.compareToIgnoreCase("S_(15)") == 0)
            {
                allowTouch = true;
            }
            else if (line.compareToIgnoreCase("S_(16)") == 0)
            {
                allowKeys = true;
            }
            else if (line.compareToIgnoreCase("A_(1)") == 0)
            {
                hasAccelerometerEvent = true;
            }
            
            else if (line.compareToIgnoreCase("A_(2)") == 0)
            {
                hasGyroscopeEvent = true;
            }
            else if (line.compareToIgnoreCase("A_(3)") == 0)
            {
                hasMagneticEvent = true;
            }
            else if (line.compareToIgnoreCase("A_(4)") == 0)
            {
                hasOrientationSensorEvent = true;
            }
            else if (line.compareToIgnoreCase("A_(5)") == 0)
            {
                hasProximityEvent = true;
            }
            
            else if (line.compareToIgnoreCase("A_(6)") == 0)
            {
                hasAmbientTemperatureEvent = true;
            }
            else if (line.compareToIgnoreCase("A_(7)") == 0)
            {
                hasLightEvent = true;
            }
            else if (line.compareToIgnoreCase("A_(8)") == 0)
            {
                hasPressureEvent = true;
            }
            else if (line.compareToIgnoreCase("A_(9)") == 0)
            {
                hasHumidityEvent = true;
            }
            else if (line.compareToIgnoreCase("A_(10)") == 0)
            {
                hasActivityRecognitionEvent = true;
            }
            else if (line.compareToIgnoreCase("A_(11)") == 0)
            {
                hasPedometerEvent = true;
            }
            else if (line.compareToIgnoreCase("N_(1)") == 0)
            {
                allowInsert = true;
            }
            else if (line.compareToIgnoreCase("N_(2)") == 0)
            {
                allowSearch = true;
            }
            else if (line.compareToIgnoreCase("N_(3)") == 0)
            {
                allowSort = true;
            }
            else if (line.compareToIgnoreCase("N_(4)") == 0)
            {
                allowFilter = true;
            }
            else if (line.compareToIgnoreCase("V_(2)") == 0)
            {
                hasSpeechResultEvent = true;
            }
        }
    }
    
    // A_ flags search the current form and then its parents; the others only the current form
    public static CMyFormDlg findFormByFlag(String flag)
    {
        CMyFormDlg fm = null;
        
        fm = CDadosCarregados.currentForm;
        if (flag.equals("X1"))
        {
            if (fm.hasClickEvent == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("X4"))
        {
            if (fm.hasLoadEvent == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("X5"))
        {
            if (fm.canZoom == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("X13"))
        {
            if (fm.hasEventX13 == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("X14"))
        {
            if (fm.hasOrientationChangeEvent == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("X15"))
        {
            if (fm.connected == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("X18"))
        {
            if (fm.longClickable == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("X19"))
        {
            if (fm.hasBackKeyEvent == false)
            {
                fm = null;
            }
        }
        
        else if (flag.equals("S_(1)"))
        {
            if (fm.lockOrientation == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("S_(2)"))
        {
            if (fm.fixedScaleX == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("S_(3)"))
        {
            if (fm.fixedScaleY == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("S_(4)"))
        {
            if (fm.serialEnabled == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("S_(5)"))
        {
            if (fm.bluetoothEnabled == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("S_(6)"))
        {
            if (fm.jasuraActive == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("S_(7)"))
        {
            if (fm.hasBarcodeEvent == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("S_(8)"))
        {
            if (fm.hasIdleEvent == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("S_(13)"))
        {
            if (fm.hasPushEvent == false)
            {
                fm = null;
            }
        }
        
        else if (flag.equals("S_(14)"))
        {
            if (fm.hasTimedLayout == false)
            {
                fm = null;
            }
        }
         
        else if (flag.equals("S_(15)"))
        {
            if (fm.allowTouch == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("S_(16)"))
        {
            if (fm.allowKeys == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("A_(1)"))
        {
            while (fm != null)
            {
                if (fm.hasAccelerometerEvent)
                {
                    break;
                }

                fm = fm.parentForm;
            }
        }
        else if (flag.equals("A_(2)"))
        {
            while (fm != null)
            {
                if (fm.hasGyroscopeEvent)
                {
                    break;
                }

                fm = fm.parentForm;
            }
        }
        else if (flag.equals("A_(3)"))
        {
            while (fm != null)
            {
                if (fm.hasMagneticEvent)
                {
                    break;
                }

                fm = fm.parentForm;
            }
        }
        else if (flag.equals("A_(4)"))
        {
            while (fm != null)
            {
                if (fm.hasOrientationSensorEvent)
                {
                    break;
                }

                fm = fm.parentForm;
            }
        }
        else if (flag.equals("A_(5)"))
        {
            while (fm != null)
            {
                if (fm.hasProximityEvent)
                {
                    break;
                }

                fm = fm.parentForm;
            }
        }
        else if (flag.equals("A_(6)"))
        {
            while (fm != null)
            {
                if (fm.hasAmbientTemperatureEvent)
                {
                    break;
                }

                fm = fm.parentForm;
            }
        }
        else if (flag.equals("A_(7)"))
        {
            while (fm != null)
            {
                if (fm.hasLightEvent)
                {
                    break;
                }

                fm = fm.parentForm;
            }
        }
        else if (flag.equals("A_(8)"))
        {
            while (fm != null)
            {
                if (fm.hasPressureEvent)
                {
                    break;
                }

                fm = fm.parentForm;
            }
        }
        else if (flag.equals("A_(9)"))
        {
            while (fm != null)
            {
                if (fm.hasHumidityEvent)
                {
                    break;
                }

                fm = fm.parentForm;
            }
        }
        else if (flag.equals("A_(10)"))
        {
            while (fm != null)
            {
                if (fm.hasActivityRecognitionEvent)
                {
                    break;
                }

                fm = fm.parentForm;
            }
        }
        else if (flag.equals("A_(11)"))
        {
            while (fm != null)
            {
                if (fm.hasPedometerEvent)
                {
                    break;
                }

                fm = fm.parentForm;
            }
        }
        else if (flag.equals("N_(1)"))
        {
            if (fm.allowInsert == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("N_(2)"))
        {
            if (fm.allowSearch == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("N_(3)"))
        {
            if (fm.allowSort == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("N_(4)"))
        {
            if (fm.allowFilter == false)
            {
                fm = null;
            }
        }
        else if (flag.equals("V_(2)"))
        {
            if (fm.hasSpeechResultEvent == false)
            {
                fm = null;
            }
        }
        else
        {
            fm = null;
        }

        return fm;
    }
    
    /// <summary>Loads the parameters from the MFPAG table.</summary>
    /// <returns>Returns true on success or false on error.</returns>
    boolean loadFormParams()
    {
        boolean result = true;
        String sqlStmt;
        DbCursor st;

        sqlStmt = "Select PAGIDJ,     '', PAGFSC, PAGWDT, PAGHGT, PAGDSC, PAGFPG, PAGTIT, PAGPOS, PAGXPS, PAGYPS, PAGBCR, PAGSQL, PAGIMG, PAGPTH, PAGBIX, PAGBIY, PAGBIW, PAGBIH, PAGHDD, PAGBIM, PAGEVN, PAGXP2, PAGYP2, PAGWD2, PAGHG2, PAGVSC, PAGHSC, PAGTBR, PAGSBR, PAGACL From " + tablePrefix+ "MFPAG Where PAGIDJ = " + String.valueOf(pageId); 
                st = new DbCursor(CDadosCarregados.projectDb);

        if (st.execute(sqlStmt) == false)
        {
        	Utils.showMessage("Error reading the form parameters from database!\r\n" + st.lastError, this);
            st.close();
            return false;
        }

        st.moveFirst();
        if (st.isEof())
        {
            Utils.showMessage("Error reading the form parameters from database!\r\nRecord not found!", this);
            Utils.showMessage(sqlStmt, this);
            st.close();
            return false;
        }
        
        formTitle = st.getString(7);
        backgroundColor = Utils.parseColor(st.getString(11));
        
        backgroundPath = "";
        backgroundType = Utils.toInt(st.getString(20));
        backgroundOffsetX = Utils.toInt(st.getString(15));
        backgroundOffsetY = Utils.toInt(st.getString(16));
        // Background image: in its own folder when one is given, else in the base path
        if (st.getString( 13).equals("") == false)
        {
            if (st.getString(14).equals("") == false)
            {
                backgroundPath = Utils.normalizePath(st.getString( 14));
                backgroundPath = Utils.addTrailingSeparator(backgroundPath, false)+ st.getString(13);
            }
            else
            {

                backgroundPath = Utils.normalizePath(CDadosCarregados.filesDirPath + "\\" + st.getString( 13));
            }
        }

        busy = Utils.toInt(st.getString( 8)) == 1;

        fixedSize = Utils.toInt(st.getString( 2)) == 1;
        showTitleBar = Utils.toInt(st.getString( 28)) == 1;
        showStatusBar = Utils.toInt(st.getString( 29)) == 1;
        refreshing = Utils.toInt(st.getString( 19)) == 1;
        adjustSoftInput = Utils.toInt(Utils.field(st.getString( 30), 0, '\u0002')) == 1;

        
        immersive = Utils.toInt(Utils.field(st.getString( 30), 1, '\u0002')) == 1;
        
        if (Build.VERSION.SDK_INT < 19) // If not Kit Kat or above
        {
            immersive = false;
        }
        
        verticalScroll = Utils.toInt(st.getString( 26)) == 1;

        hasVScroll = Utils.toInt(st.getString( 27)) == 1;
        
        leftPositions[0] = Utils.toInt(st.getString(9));
        originY[0] = Utils.toInt(st.getString(10));
        widths[0] = Utils.toInt(st.getString(3));
        heights[0] = Utils.toInt(st.getString( 4));

        if (CDadosCarregados.rotationMode == 2)
        {
            leftPositions[1] = (int)(Utils.toInt(st.getString(9)) * (double)((double)CDadosCarregados.screenWidth / (double)CDadosCarregados.screenHeight));
            originY[1] = (int)(Utils.toInt(st.getString(10)) * (double)((double)CDadosCarregados.screenHeight / (double)CDadosCarregados.screenWidth));

            if (fixedSize)
            {
                heights[1] = Utils.toInt(st.getString(3));
                widths[1] = Utils.toInt(st.getString( 4));

                if (showTitleBar)
                {
                    heights[1] -= CDadosCarregados.titleBarHeight;
                    widths[1] += CDadosCarregados.titleBarHeight;
                }

                if (showStatusBar)
                {
                    heights[1] -= CDadosCarregados.statusBarHeight;
                    widths[1] += CDadosCarregados.statusBarHeight;
                }
            }
            else
            {
                heights[1] = (int)(Utils.toInt(st.getString( 4)) * (double)((double)CDadosCarregados.screenWidth / (double)CDadosCarregados.screenHeight));
                widths[1] = (int)(Utils.toInt(st.getString( 3)) * (double)((double)CDadosCarregados.screenHeight / (double)CDadosCarregados.screenWidth));
            }
        }
        else if (CDadosCarregados.rotationMode == 3)
        {
            leftPositions[1] = Utils.toInt(st.getString( 22));
            originY[1] = Utils.toInt(st.getString( 23));
            widths[1] = Utils.toInt(st.getString( 24));
            heights[1] = Utils.toInt(st.getString( 25));
        }

        scaleX = widths[1] / (double)widths[0];
        scaleY = heights[1] / (double)heights[0];
        
        if (fixedSize)
        {
            setTheme(android.R.style.Theme);
        }
        else if (!busy)
        {
            setTheme(garleno.doo.QSystem_demo.R.style.Theme_KDialog);
        }
        
        if (!refreshing)
        {
            setVisible(false);
        }
        String stmt;
        
        stmt = st.getString( 21);
        parseFlags(stmt);
       
        st.close();
        return result;
    }


    volatile int activityResultCode;
    boolean scrollViewsCreated;

    void applyBackground() {
        if (verticalScroll || hasVScroll) {
            // Scroll containers are built only once. Later calls just resize the layout to the
            // current orientation's form size.
            if (!scrollViewsCreated) {
                if (verticalScroll && hasVScroll) {
                    scrollViewsCreated = true;
                    ScrollView scrollView = new ScrollView(this);
                    setContentView(scrollView);
                    HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
                    scrollView.addView(horizontalScrollView);
                    horizontalScrollView.addView(controlList.layout, 0,
                            new AbsoluteLayout.LayoutParams(widths[orientation], heights[orientation], 0, 0));
                } else if (verticalScroll) {
                    scrollViewsCreated = true;
                    ScrollView scrollView = new ScrollView(this);
                    setContentView(scrollView);
                    scrollView.addView(controlList.layout, 0,
                            new AbsoluteLayout.LayoutParams(widths[orientation], heights[orientation], 0, 0));
                } else if (hasVScroll) {
                    scrollViewsCreated = true;
                    HorizontalScrollView scrollView = new HorizontalScrollView(this);
                    setContentView(scrollView);
                    scrollView.addView(controlList.layout, 0,
                            new AbsoluteLayout.LayoutParams(widths[orientation], heights[orientation], 0, 0));
                }
            } else {
                controlList.layout.setLayoutParams(
                        new AbsoluteLayout.LayoutParams(widths[orientation], heights[orientation], 0, 0));
            }
        }
        int width = widths[orientation];
        int height = heights[orientation];
        // A zero width or height skips the background and the window placement entirely.
        if (width != 0 && height != 0) {
            if (!backgroundPath.equals("")) {
                try {
                    // The bitmap is reused only while its size still matches. It is cleared to the
                    // background color first, so areas the image does not cover show that color.
                    if (backgroundBitmap == null) {
                        backgroundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    } else if (width != backgroundBitmap.getWidth() || height != backgroundBitmap.getHeight()) {
                        backgroundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    }
                    backgroundBitmap.eraseColor(backgroundColor);
                    Canvas canvas = new Canvas(backgroundBitmap);
                    String path = Utils.resolvePath(backgroundPath, tablePrefix);
                    // 2 = stretch, 3 = fit keeping the aspect ratio, 4 = center, other = at the given position
                    if (backgroundType == 2) {
                        if (bitmapBuffer == null) {
                            bitmapBuffer = BitmapFactory.decodeFile(path);
                        }
                        canvas.drawBitmap(bitmapBuffer, null, new Rect(0, 0, width, height),
                                CDadosCarregados.bitmapPaint);
                    } else if (backgroundType == 3) {
                        if (bitmapBuffer == null) {
                            bitmapBuffer = BitmapFactory.decodeFile(path);
                        }
                        // Mode 3 scales by the smaller ratio so the whole image fits, then centers
                        // it. Example: a 480x800 form and a 200x100 image give min(2.4, 8) = 2.4,
                        // so the image is drawn at 480x240 in rect (0, 280, 480, 520).
                        double min = Math.min((double) width / bitmapBuffer.getWidth(),
                                (double) height / bitmapBuffer.getHeight());
                        int scaledWidth = (int) (bitmapBuffer.getWidth() * min);
                        int scaledHeight = (int) (min * bitmapBuffer.getHeight());
                        Rect rect = new Rect((width - scaledWidth) / 2, (height - scaledHeight) / 2,
                                scaledWidth + (width - scaledWidth) / 2, scaledHeight + (height - scaledHeight) / 2);
                        canvas.drawBitmap(bitmapBuffer, null, rect, CDadosCarregados.bitmapPaint);
                    } else if (backgroundType == 4) {
                        if (bitmapBuffer == null) {
                            bitmapBuffer = BitmapFactory.decodeFile(path);
                        }
                        int imageWidth = bitmapBuffer.getWidth();
                        int imageHeight = bitmapBuffer.getHeight();
                        // An image larger than the form gives negative offsets, so it stays
                        // centered and its edges are cropped.
                        Rect rect = new Rect((width - imageWidth) / 2, (height - imageHeight) / 2,
                                imageWidth + (width - imageWidth) / 2, imageHeight + (height - imageHeight) / 2);
                        canvas.drawBitmap(bitmapBuffer, null, rect, CDadosCarregados.bitmapPaint);
                    } else {
                        if (bitmapBuffer == null) {
                            bitmapBuffer = BitmapFactory.decodeFile(path);
                        }
                        int imageWidth = bitmapBuffer.getWidth();
                        int imageHeight = bitmapBuffer.getHeight();
                        // In any other mode the image is drawn unscaled, at the scaled backgroundOffsetX
                        // and backgroundOffsetY position.
                        Rect rect = new Rect(scalePixelsForPlane(backgroundOffsetX, 1), scalePixelsForPlane(backgroundOffsetY, 2),
                                imageWidth + scalePixelsForPlane(backgroundOffsetX, 1), imageHeight + scalePixelsForPlane(backgroundOffsetY, 2));
                        canvas.drawBitmap(bitmapBuffer, null, rect, CDadosCarregados.bitmapPaint);
                    }
                } catch (Exception e) {
                    Utils.showMessage("Error applying background!\r\n" + e.getMessage(), this);
                    return;
                } catch (Error e) {
                    Utils.showMessage("Error applying background!\r\n" + e.toString(), this);
                    return;
                }
                if (backgroundView == null) {
                    backgroundView = new ImageView(this);
                    backgroundView.setImageBitmap(backgroundBitmap);
                    // Index 0 puts the background behind every control already in the layout, and
                    // viewCount counts it like any other child.
                    controlList.layout.addView(backgroundView, 0, new AbsoluteLayout.LayoutParams(width, height, 0, 0));
                    controlList.totalViewCount++;
                } else {
                    backgroundView.setImageBitmap(backgroundBitmap);
                    backgroundView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
                }
                // The view now holds the composed bitmap, so both fields are dropped. The next
                // call always allocates and decodes afresh rather than drawing into the bitmap on
                // screen.
                backgroundBitmap = null;
                bitmapBuffer = null;
            } else if (backgroundView == null) {
                backgroundView = new ImageView(this);
                backgroundView.setBackgroundColor(backgroundColor);
                controlList.layout.addView(backgroundView, 0, new AbsoluteLayout.LayoutParams(width, height, 0, 0));
                controlList.totalViewCount++;
            } else {
                backgroundView.setBackgroundColor(backgroundColor);
                backgroundView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
            }
            if (hasClickEvent) {
                backgroundView.setOnClickListener(new ButtonClickListener2(this));
            }
            if (longClickable) {
                backgroundView.setOnLongClickListener(new ButtonLongClickListener2(this));
            }
            // Full-screen and busy windows keep their own placement. Other windows move to
            // the stored position for the current orientation.
            if (!fixedSize && !busy) {
                View decorView = getWindow().getDecorView();
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) decorView.getLayoutParams();
                // 51 is Gravity.TOP | Gravity.LEFT, so x and y below are offsets from the top-left
                // corner, with no margins.
                layoutParams.gravity = 51;
                layoutParams.horizontalMargin = 0.0F;
                layoutParams.verticalMargin = 0.0F;
                layoutParams.x = leftPositions[orientation];
                layoutParams.y = originY[orientation];
                getWindowManager().updateViewLayout(decorView, layoutParams);
            }
        }
    }

    boolean initPages() {
        boolean loaded = false;
        // controlList is replaced before loading, so it holds the new, possibly partial, set even
        // when false is returned.
        controlList = new PageControlsLoader();
        String error = controlList.loadPage(this, 0, true, null, null);
        if (!error.equals("")) {
            Utils.showMessage(error, this);
        } else {
            loaded = true;
        }
        return loaded;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent intent = getIntent();
        // The time stamp differs when the intent belongs to an earlier launch. In that case the
        // form closes instead of handling the result.
        if (CDadosCarregados.launchTimeStamp != intent.getLongExtra("m_lauchTimeStamp", 0L)) {
            destroyed = true;
            cancelIdleTimeout();
            finish();
        } else if (requestCode == 2) {
            this.activityResultCode = resultCode;
            this.resultIntent = data;
            // The fields and the flag are written before notify. A waiter that checks the flag,
            // whether before waiting or after waking, therefore sees the result.
            resultReady = true;
            synchronized (resultLock) {
                resultLock.notify();
            }
            CDadosCarregados.currentForm = this;
        } else if (requestCode != 5 && requestCode != 6 && requestCode != 7) {
            if (requestCode == 8) {
                // -1 is Activity.RESULT_OK, so confirmResult becomes 1 for OK and -1 for anything
                // else.
                if (resultCode == -1) {
                    CDadosCarregados.mediaCaptureState.set(1);
                } else {
                    CDadosCarregados.mediaCaptureState.set(-1);
                }
            } else if (requestCode == 10) {
                CDadosCarregados.externalResultCode.set(resultCode);
                CDadosCarregados.externalResultData = data;
                CDadosCarregados.externalResultReady = true;
            } else if (requestCode == 11) {
                if (resultCode == -1) {
                    CDadosCarregados.scanData = data.getStringExtra("SCAN_RESULT");
                    CDadosCarregados.scanFormat = data.getStringExtra("SCAN_RESULT_FORMAT");
                    CDadosCarregados.scanStatus = 1;
                } else if (resultCode == 0) {
                    CDadosCarregados.scanStatus = -1;
                }
            } else if (requestCode == 12) {
                CDadosCarregados.activityDone = true;
            } else if (requestCode == 14 && CDadosCarregados.speechRecognition != null) {
                if (resultCode == -1) {
                    CDadosCarregados.speechRecognition.handleResults(
                            data.getStringArrayListExtra("android.speech.extra.RESULTS"),
                            data.getFloatArrayExtra("android.speech.extra.CONFIDENCE_SCORES"));
                } else {
                    // The listener receives nulls when recognition did not return OK.
                    CDadosCarregados.speechRecognition.handleResults((ArrayList) null, (float[]) null);
                }
            }
        } else {
            if (resultCode == -1) {
                String value;
                if (requestCode == 6) {
                    value = data.getStringExtra("m_valor");
                    // An empty bound means no limit. The comparison is numeric, but the stored
                    // value becomes the bound's own text: "3" with a minimum of "5" becomes "5".
                    if (!data.getStringExtra("m_minVal").equals("")
                            && Utils.toDouble(value) < Utils.toDouble(data.getStringExtra("m_minVal"))) {
                        value = data.getStringExtra("m_minVal");
                    }
                    if (!data.getStringExtra("m_maxVal").equals("")
                            && Utils.toDouble(value) > Utils.toDouble(data.getStringExtra("m_maxVal"))) {
                        value = data.getStringExtra("m_maxVal");
                    }
                } else if (requestCode == 7) {
                    int type = data.getIntExtra("m_type", 0);
                    String mask = data.getStringExtra("m_mask");
                    if (type == 3) {
                        value = data.getStringExtra("m_dateVal");
                        // The mask is applied only when both the mask and the value are non-empty;
                        // otherwise the raw text is stored.
                        if (!mask.equals("") && !value.equals("")) {
                            value = Utils.formatDate(value, mask);
                        }
                    } else if (type == 4) {
                        value = data.getStringExtra("m_timeVal");
                        if (!mask.equals("") && !value.equals("")) {
                            value = Utils.formatTime(value, mask);
                        }
                    } else {
                        value = data.getStringExtra("m_dateVal") + data.getStringExtra("m_timeVal") + "000";
                        if (!mask.equals("") && !value.equals("")) {
                            value = Utils.formatDateTime(value, mask);
                        }
                    }
                } else {
                    value = data.getStringExtra("m_texto");
                }
                String destination = data.getStringExtra("destination");
                int setFocus = data.getIntExtra("setFocus", 0);
                FormControl editControl = null;
                int varIndex = -1;
                if (Utils.left(destination, 4).equalsIgnoreCase("CTRL")) {
                    // The substring drops the five-character prefix and the destroyed parenthesis,
                    // so "CTRL(12)" yields "12".
                    int id = Utils.toInt(Utils.mid(destination, 5, destination.length() - 6));
                    editControl = null;
                    // The entry fields, whose value openInputDialog gave the keyboard. There is no
                    // break, so if ids repeat, the last matching field receives the value.
                    for (int k = 0; k < controlList.typeTwoCount; k++) {
                        if (controlList.typeTwoControls[k].objectId == id) {
                            editControl = controlList.typeTwoControls[k];
                        }
                    }
                } else if (Utils.left(destination, 3).equalsIgnoreCase("VAR")) {
                    int index = Utils.toInt(Utils.mid(destination, 4, destination.length() - 5));
                    // Global indexes run from 0 to 999, local and task ones from 0 to 99. An index
                    // outside these ranges is ignored and the value is not stored anywhere.
                    if (index >= 0 && index < 1000) {
                        varIndex = index;
                    }
                } else if (Utils.left(destination, 4).equalsIgnoreCase("LVAR")) {
                    int index = Utils.toInt(Utils.mid(destination, 5, destination.length() - 6));
                    if (index >= 0 && index < 100) {
                        varIndex = index;
                    }
                } else if (Utils.left(destination, 4).equalsIgnoreCase("TVAR")) {
                    int index = Utils.toInt(Utils.mid(destination, 5, destination.length() - 6));
                    if (index >= 0 && index < 100) {
                        varIndex = index;
                    }
                }
                // The previous error is cleared before storing, so an accepted input does not
                // report a stale error.
                CDadosCarregados.reportSuccess(currentRunState);
                if (editControl != null) {
                    editControl.setValue(value);
                    if (setFocus == 1) {
                        editControl.editView.requestFocus();
                        editControl.editView.setSelection(editControl.editView.getText().length());
                    }
                }
                if (varIndex >= 0) {
                    if (Utils.left(destination, 3).equalsIgnoreCase("VAR")) {
                        CDadosCarregados.setVariable(null, null, varIndex, value, false, true,
                                data.getStringExtra("subProjectPrefix"));
                    } else if (Utils.left(destination, 4).equalsIgnoreCase("LVAR")) {
                        CDadosCarregados.setVariable(this, null, varIndex, value, false, true,
                                data.getStringExtra("subProjectPrefix"));
                    } else if (Utils.left(destination, 4).equalsIgnoreCase("TVAR")) {
                        CDadosCarregados.setVariable(null, currentContext, varIndex, value, false, true,
                                data.getStringExtra("subProjectPrefix"));
                    }
                }
            } else {
                // On cancel the intent may be null, so the action id falls back to 0.
                int actionId = data != null ? data.getIntExtra("actionID", 0) : 0;
                CDadosCarregados.reportError(currentRunState, -8, "User canceled!", "1.534", actionId);
            }
            // Requests 5, 6 and 7 always end here, whether accepted or canceled, so the thread
            // waiting on completionLock is always released.
            done = true;
            Object lock;
            lock = this.completionLock;
            synchronized (lock) {
                this.completionLock.notify();
            }
        }
    }

    void runActivityRequest(ActionParams instruction) {
        Tokenizer tokenizer = new Tokenizer(getItemText(instruction), fieldDelimiter);
        String text = formatValue(tokenizer.nextToken(), getItemData(instruction));
        // the second parameter is evaluated but its result is not used
        formatValue(tokenizer.nextToken(), getItemData(instruction));
        int requestType = Utils.toInt(formatValueCompact(tokenizer.nextToken(), getItemData(instruction)));
        int wait = Utils.toInt(formatValueCompact(tokenizer.nextToken(), getItemData(instruction)));
        // The flag is reset before posting so that a true left over from an earlier request does
        // not end the wait at once. With wait 1, the loop polls every 250 ms until a result for
        // request 12 sets it.
        CDadosCarregados.activityDone = false;
        Utils.runOnHandler(true, uiHandler, new CallPhoneAction(this, requestType, text, wait, instruction));
        if (wait == 1) {
            while (!CDadosCarregados.activityDone) {
                Utils.sleep(250);
            }
        }
    }

    double sumColumn(String tableId, int column) {
        double sum = 0.0;
        int id = Utils.toInt(tableId);
        // column is 1-based. Every table with a matching id is added to the sum, and an unknown id
        // yields 0.
        for (int k = 0; k < controlList.typeNineCount; k++) {
            if (controlList.typeNineControls[k].objectId == id) {
                for (int row = 0; row < controlList.typeNineControls[k].rowCount(); row++) {
                    sum += Utils.toDouble(controlList.typeNineControls[k].getCell(row, column - 1));
                }
            }
        }
        return sum;
    }

    boolean valueExists(String table, int count, String[] fields, String[] operators, boolean[] numeric,
            String[] values, String connection) {
        boolean exists = false;
        DbConnection query = new DbConnection();
        if (!query.loadOdbcConfig(connection, "", table, true)) {
            Utils.showMessage("", query.errorMessage, this, uiHandler);
        } else {
            int first = 1;
            String where = " Where ";
            for (int k = 0; k < count; k++) {
                String value = values[k];
                // Text values have their single quotes doubled and are wrapped in quotes. Numeric
                // values go in bare, with empty text taken as 0.
                if (!numeric[k]) {
                    if (value != null) {
                        value = value.replace("'", "''");
                    }
                    if (first != 0) {
                        where = query.useAltQuery
                                ? where + " \"" + fields[k] + "\" " + operators[k] + " '" + value + "' "
                                : where + " " + fields[k] + " " + operators[k] + " '" + value + "' ";
                        first = 0;
                    } else {
                        where = query.useAltQuery
                                ? where + " And \"" + fields[k] + "\" " + operators[k] + " '" + value + "' "
                                : where + " And " + fields[k] + " " + operators[k] + " '" + value + "' ";
                    }
                } else {
                    if (value.equals("")) {
                        value = "0";
                    }
                    value = numericLiteral(value);
                    if (first != 0) {
                        where = query.useAltQuery
                                ? where + " \"" + fields[k] + "\" " + operators[k] + " " + value + " "
                                : where + " " + fields[k] + " " + operators[k] + " " + value + " ";
                        first = 0;
                    } else {
                        where = query.useAltQuery
                                ? where + " And \"" + fields[k] + "\" " + operators[k] + " " + value + " "
                                : where + " And " + fields[k] + " " + operators[k] + " " + value + " ";
                    }
                }
            }
            // Only the first field is selected, since one row is enough for the value to exist.
            // useAltQuery wraps names in double quotes, and noLogin adds a (nolock) table
            // hint.
            if (!query.execute(query.useAltQuery
                    ? query.noLogin ? "Select \"" + fields[0] + "\" From " + query.schemaPrefix + "\"" + table + "\"(nolock) " + where
                    : "Select \"" + fields[0] + "\" From " + query.schemaPrefix + "\"" + table + "\" " + where
                    : query.noLogin ? "Select " + fields[0] + " From " + query.schemaPrefix + table + "(nolock) " + where
                    : "Select " + fields[0] + " From " + query.schemaPrefix + table + " " + where)) {
                Utils.showMessage("", "Error verifying if the value exists on a table!\r\n" + query.errorMessage, this, uiHandler);
                query.disconnect();
            } else {
                query.moveFirst();
                if (!query.isEof()) {
                    query.disconnect();
                    exists = true;
                } else {
                    query.disconnect();
                }
            }
        }
        return exists;
    }

    private static String numericLiteral(String value) {
        try {
            // toPlainString keeps exponent notation out of the SQL text, so "1E+3" becomes "1000".
            return new BigDecimal(value.trim()).toPlainString();
        } catch (NumberFormatException e) {
            try {
                return BigDecimal.valueOf(Utils.toDouble(value)).toPlainString();
            } catch (NumberFormatException e2) {
                return "0";
            }
        }
    }

    // property: 7 = x, 8 = y, 9 = width, 10 = height
    void setControlGeometry(View view, int property, int value, boolean isForm, int options) {
        if (view != null && !isForm) {
            // x and width pass through scale with 1, and y and height with 2, before being stored.
            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
            if (property == 7) {
                layoutParams.x = scalePixelsForPlane(value, 1);
            } else if (property == 8) {
                layoutParams.y = scalePixelsForPlane(value, 2);
            } else if (property == 9) {
                layoutParams.width = scalePixelsForPlane(value, 1);
                if (isForm) {
                    widths[orientation] = value;
                    int otherOrientation = orientation == 0 ? 1 : 0;
                    if (fixedSize) {
                        heights[otherOrientation] = widths[orientation];
                    }
                    scaleX = (double) widths[1] / widths[0];
                    scaleY = (double) heights[1] / heights[0];
                    applyBackground();
                }
            } else if (property == 10) {
                layoutParams.height = scalePixelsForPlane(value, 2);
                if (isForm) {
                    heights[orientation] = value;
                    int otherOrientation = orientation == 0 ? 1 : 0;
                    if (fixedSize) {
                        widths[otherOrientation] = heights[orientation];
                    }
                    scaleX = (double) widths[1] / widths[0];
                    scaleY = (double) heights[1] / heights[0];
                    applyBackground();
                }
            }
            view.setLayoutParams(layoutParams);
        }
    }

    boolean setFieldValue(String destination, String value, boolean force, boolean keepText,
            DataRecord context) {
        boolean result;
        if (destination.equals("")) {
            result = false;
        } else {
            String converted;
            // Unless keepText is set, true and yes become "1" and false and no become "0",
            // ignoring case. Any other text passes unchanged.
            if (!keepText) {
                if (value.equalsIgnoreCase("true")) {
                    converted = "1";
                } else if (value.equalsIgnoreCase("false")) {
                    converted = "0";
                } else if (value.equalsIgnoreCase("yes")) {
                    converted = "1";
                } else if (value.equalsIgnoreCase("no")) {
                    converted = "0";
                } else {
                    converted = value;
                }
            } else {
                converted = value;
            }
            // The DYN_ forms hold an expression. It is evaluated, the name is looked up, and the
            // destination is rewritten to its plain numeric form, which the checks below then
            // handle. Example: "DYN_VAR(x)" becomes "VAR(7)" when x has index 7.
            if (Utils.startsWith(destination, "DYN_CTRL")) {
                String name = formatValue(Utils.mid(destination, 9, destination.length() - 10), context);
                int controlId = controlList.indexOfControl(name);
                if (controlId < 0) {
                    return false;
                }
                destination = "CTRL(" + Utils.formatNumber(controlId) + ")";
            } else if (Utils.startsWith(destination, "DYN_VAR")) {
                int index = findVariableIndex(formatValue(Utils.mid(destination, 8, destination.length() - 9), context),
                        false, context != null ? context.subProjectPrefix : tablePrefix);
                if (index < 0) {
                    return false;
                }
                destination = "VAR(" + Utils.formatNumber(index) + ")";
            } else if (Utils.startsWith(destination, "DYN_LVAR")) {
                int index = findVariableIndex(formatValue(Utils.mid(destination, 9, destination.length() - 10), context),
                        true, context != null ? context.subProjectPrefix : tablePrefix);
                if (index < 0) {
                    return false;
                }
                destination = "LVAR(" + Utils.formatNumber(index) + ")";
            }
            if (Utils.startsWith(destination, "CTRL")) {
                int id = Utils.toInt(Utils.mid(destination, 5, destination.length() - 6));
                ControlBase control = controlList.findControlById(id);
                if (control != null) {
                    control.setValue(converted);
                    return true;
                }
            } else if (Utils.startsWith(destination, "VAR")) {
                int index = Utils.toInt(Utils.mid(destination, 4, destination.length() - 5));
                if (index >= 0 && index < 1000) {
                    CDadosCarregados.setVariable(null, null, index, converted, force, keepText,
                            context != null ? context.subProjectPrefix : tablePrefix);
                    return true;
                }
            } else if (Utils.startsWith(destination, "LVAR")) {
                int index = Utils.toInt(Utils.mid(destination, 5, destination.length() - 6));
                if (index >= 0 && index < 100) {
                    CDadosCarregados.setVariable(this, null, index, converted, force, keepText,
                            context != null ? context.subProjectPrefix : tablePrefix);
                    return true;
                }
            } else if (Utils.startsWith(destination, "TVAR") && context != null) {
                int index = Utils.toInt(Utils.mid(destination, 5, destination.length() - 6));
                if (index >= 0 && index < 100) {
                    CDadosCarregados.setVariable(null, context, index, converted, force, keepText,
                            context != null ? context.subProjectPrefix : tablePrefix);
                    return true;
                }
            }
            // Reached for an unknown control, an index out of range or an unrecognized prefix.
            result = false;
        }
        return result;
    }

    /**
     * Looks up a variable's index by name, with local names filtered by this form's id. Returns -1
     * when the query fails or no row matches. The database is closed on every path.
     */
    int findVariableIndex(String name, boolean local, String prefix) {
        int index;
        if (name != null) {
            // Single quotes are doubled so the name fits inside the quoted SQL literal.
            name = name.replace("'", "''");
        }
        if (local) {
            DbCursor db = new DbCursor(CDadosCarregados.projectDb);
            if (db.execute("Select LVRIDV From " + prefix + "MFLVR Where LVRIDJ=" + pageId + " And LVRNOM='" + name + "'")) {
                db.moveFirst();
                if (!db.isEof()) {
                    index = Utils.toInt(db.getString(0));
                    db.close();
                    return index;
                }
            }
            db.close();
        } else {
            DbCursor db = new DbCursor(CDadosCarregados.projectDb);
            if (db.execute("Select VARIDV From " + prefix + "MFVAR Where VARNOM='" + name + "'")) {
                db.moveFirst();
                if (!db.isEof()) {
                    index = Utils.toInt(db.getString(0));
                    db.close();
                    return index;
                }
            }
            db.close();
        }
        return -1;
    }

    String getVariableValue(String indexText, boolean local, boolean task, DataRecord context) {
        // The index is not range-checked, so callers must pass one that is valid for the chosen
        // array.
        int index = Utils.toInt(indexText);
        String value;
        if (task) {
            // Quoted values come back wrapped in single quotes. A task lookup without a context
            // yields an empty string.
            value = context == null ? "" : context.taskQuoted[index] ? "'" + context.taskValues[index] + "'" : context.taskValues[index];
        } else if (local) {
            value = fieldQuoted[index] ? "'" + cachedValues[index] + "'" : cachedValues[index];
        } else {
            // Global values come from the context's own arrays when a context is given, otherwise
            // from the shared ones.
            String[] values;
            if (context == null) {
                values = CDadosCarregados.varValues;
            } else {
                values = context.varValues;
            }
            value = (context == null ? CDadosCarregados.varQuoted : context.varQuoted)[index] ? "'" + values[index] + "'" : values[index];
        }
        return value;
    }



    /**
     * Direction 1 or 2 is handed to a FocusMoveTask; any other value looks up
     * the control with the given identifier and posts a focus task for it.
     */
    void postControlEvent(int direction, int targetControl) {
        // Directions 1 and 2 move focus and ignore targetControl.
        if (direction == 1 || direction == 2)
            Utils.runOnHandler(true, uiHandler, new FocusMoveTask(this,
                    this, direction));
        else {
            // Control types are searched in this fixed order and the first id match returns. If an
            // id exists in two lists, the earlier list's task is the one posted.
            for (int j = 0; j < controlList.typeTwoCount; j++)
                if (controlList.typeTwoControls[j].objectId == targetControl) {
                    Utils.runOnHandler(true, uiHandler, new FocusFieldTask(
                            this, j));
                    return;
                }
            for (int j = 0; j < controlList.typeFiveCount; j++)
                if (controlList.typeFiveControls[j].objectId == targetControl) {
                    Utils.runOnHandler(true, uiHandler, new FocusStepperTask(
                            this, j));
                    return;
                }
            for (int j = 0; j < controlList.typeThreeCount; j++)
                if (controlList.typeThreeControls[j].objectId == targetControl) {
                    Utils.runOnHandler(true, uiHandler, new FocusToggleTask(
                            this, j));
                    return;
                }
            for (int j = 0; j < controlList.typeSixCount; j++)
                if (controlList.typeSixControls[j].objectId == targetControl) {
                    Utils.runOnHandler(true, uiHandler, new FocusDropdownTask(
                            this, j));
                    return;
                }
            for (int j = 0; j < controlList.typeEightCount; j++)
                if (controlList.typeEightControls[j].objectId == targetControl) {
                    Utils.runOnHandler(true, uiHandler, new FocusChoiceTask(
                            this, j));
                    return;
                }
            for (int j = 0; j < controlList.typeNineCount; j++)
                if (controlList.typeNineControls[j].objectId == targetControl) {
                    Utils.runOnHandler(true, uiHandler, new FocusTableTask(
                            this, j));
                    return;
                }
            for (int j = 0; j < controlList.typeFourCount; j++)
                if (controlList.typeFourControls[j].objectId == targetControl) {
                    Utils.runOnHandler(true, uiHandler, new FocusRadioTask(
                            this, j));
                    return;
                }
            for (int j = 0; j < controlList.typeTwelveCount; j++)
                if (controlList.typeTwelveControls[j].objectId == targetControl) {
                    Utils.runOnHandler(true, uiHandler, new FocusPickerTask(
                            this, j));
                    return;
                }
            for (int j = 0; j < controlList.typeFourteenCount; j++)
                if (controlList.typeFourteenControls[j].objectId == targetControl) {
                    Utils.runOnHandler(true, uiHandler, new FocusTabTask(
                            this, j));
                    return;
                }
        }
    }

    void postFocusControl(int controlId) {
        Utils.runOnHandler(true, uiHandler, new CancelFieldsTask(this,
                controlId));
    }

    void postControlUpdate(int controlId) {
        Utils.runOnHandler(true, uiHandler, new RestoreFieldsTask(this,
                controlId));
    }

    /**
     * Searches the page's own controls, then only the currently selected page of each sub-page,
     * one level deep. Returns null when nothing matches.
     */
    ControlBase findControl(int objectId) {
        int cnt = controlList.controlCount;
        ControlBase[] controlRef = controlList.controls;
        for (int j = 0; j < cnt; j++)
            if (controlRef[j].objectId == objectId)
                return controlRef[j];
        // nothing found yet - search subforms
        cnt = controlList.subPageCount;
        ListControl[] subPageRef = controlList.subPages;
        PageControlsLoader cP;
        for (int j = 0; j < cnt; j++) {
            cP = subPageRef[j].getSelectedItem();
            if (cP != null) {
                int cnt1 = cP.controlCount;
                ControlBase[] controlRef1 = cP.controls;
                for (int i = 0; i < cnt1; i++)
                    if (controlRef1[i].objectId == objectId)
                        return controlRef1[i];
            }
        }
        return null;
    }

    void updateControl(int objectId, int left, boolean useMarkup, int lastOffsetX,
                       int offsetY, int dataType, ActionParams extra) {
        // An unknown id skips the visibility change, but the whole page is still refreshed.
        ControlBase foundControl = findControl(objectId);
        if (foundControl != null)
            foundControl.applyVisibility(useMarkup, left, offsetY, dataType);
        refreshControls(getItemStyle(extra), lastOffsetX,
                getItemId(extra), controlList);
    }

    /**
     * Recurses into the selected page of every sub-page, so nested forms at any depth receive the
     * same visibility settings.
     */
    void applyToControls(boolean useMarkup, int left, int top,
                         int width, PageControlsLoader parentControls) {
        int cnt = parentControls.controlCount;
        ControlBase[] controlRef = parentControls.controls;
        for (int j = 0; j < cnt; j++)
            controlRef[j].applyVisibility(useMarkup, left, top, width);
        // handle child forms
        cnt = parentControls.subPageCount;
        ListControl[] controlRef1 = parentControls.subPages;
        PageControlsLoader cP;
        for (int j = 0; j < cnt; j++) {
            cP = controlRef1[j].getSelectedItem();
            if (cP != null)
                applyToControls(useMarkup, left, top, width, cP);
        }
    }

    void applyToControlsByType(int mode, boolean useMarkup, int left, int top,
                               int width, PageControlsLoader parentControls) {
        int cnt = parentControls.controlCount;
        ControlBase[] controlRef = parentControls.controls;
        // A control with mode 0 matches every mode.
        for (int j = 0; j < cnt; j++)
            if (controlRef[j].mode == mode || controlRef[j].mode == 0)
                controlRef[j].applyVisibility(useMarkup, left, top, width);

        // handle child forms
        cnt = parentControls.subPageCount;
        ListControl[] controlRef1 = parentControls.subPages;
        PageControlsLoader cP;
        for (int j = 0; j < cnt; j++) {
            // A sub-page whose mode does not match is skipped together with everything inside it.
            if (controlRef1[j].mode == mode || controlRef1[j].mode == 0) {
                cP = controlRef1[j].getSelectedItem();
                if (cP != null)
                    applyToControlsByType(mode, useMarkup, left, top, width, cP);
            }
        }
    }

    void refreshControls(DataCursor paramRS, int phaseId, int viewId,
                         PageControlsLoader control) {
        int i, j;
        String sError = "";
        DbCursor columnCursor = new DbCursor(
                CDadosCarregados.projectDb);
        DbCursor dataCursor = new DbCursor(
                CDadosCarregados.projectDb);
        DbCursor odbcCursor = new DbCursor(
                CDadosCarregados.projectDb);

        String groupedText;
        int cntC = control.controlCount, kk;
        ControlBase[] controlRef = control.controls;
        int cntI = control.typeSixCount;
        DropdownOptionsField[] controlRefI = control.typeSixControls;
        int cntK = control.typeEightCount;
        ChoiceFieldControl[] controlRefK = control.typeEightControls;
        int cntM = control.typeFourCount;
        RadioGroupQuestion[] controlRefM = control.typeFourControls;
        int cntS = control.typeNineCount;
        ListTableControl[] controlRefS = control.typeNineControls;
        int cntY = control.typeTwelveCount;
        GraphElement[] controlRefY = control.typeTwelveControls;
        int cntJ = control.subPageCount;
        ListControl[] controlRefJ = control.subPages;
        int cntT = control.typeTwoCount;
        FormControl[] controlRefT = control.typeTwoControls;

        // repopulate ComboBox controls
        for (j = 0; j < cntI; j++)
            if (!controlRefI[j].refreshed) {
                // The refreshed flag is set whether or not the load returned an error text, so
                // each control is attempted once until something clears the flag.
                groupedText = controlRefI[j].buildOptions();
                if (!groupedText.equals(""))
                    sError += "\r\nError refreshing ComboBox(" + controlRefI[j].caption
                            + ")!\r\n\t" + groupedText.replace("\r\n", "\r\n\t");
                controlRefI[j].refreshed = true;
            }

        // repopulate ListBox controls
        for (j = 0; j < cntK; j++)
            if (!controlRefK[j].refreshed) {
                groupedText = controlRefK[j].loadOptions();
                if (!groupedText.equals(""))
                    sError += "\r\nError refreshing ListBox(" + controlRefK[j].caption + ")!\r\n\t"
                            + groupedText.replace("\r\n", "\r\n\t");
                controlRefK[j].refreshed = true;
            }

        // repopulate RadioGroup controls
        for (j = 0; j < cntM; j++)
            if (!controlRefM[j].refreshed) {
                groupedText = controlRefM[j].loadOptions();
                if (!groupedText.equals(""))
                    sError += "\r\nError refreshing RadioGroup(" + controlRefM[j].caption
                            + ")!\r\n\t" + groupedText.replace("\r\n", "\r\n\t");
                controlRefM[j].refreshed = true;
            }

        // repopulate table controls
        for (j = 0; j < cntS; j++)
            if (!controlRefS[j].refreshed) {
                groupedText = controlRefS[j].loadRows(phaseId);
                if (!groupedText.equals(""))
                    sError += "\r\nError refreshing Table(" + controlRefS[j].caption
                            + ")!\r\n\t" + groupedText.replace("\r\n", "\r\n\t");
                controlRefS[j].refreshed = true;
            }

        // repopulate 'chart' controls
        for (j = 0; j < cntY; j++)
            if (!controlRefY[j].refreshed) {
                groupedText = controlRefY[j].loadData();
                if (!groupedText.equals(""))
                    sError += "\r\nError refreshing Chart(" + controlRefY[j].caption
                            + ")!\r\n\t" + groupedText.replace("\r\n", "\r\n\t");
                controlRefY[j].refreshed = true;
            }

        // repopulate sub-form (looper) controls
        for (j = 0; j < cntJ; j++) {
            PageControlsLoader theControls = controlRefJ[j].getSelectedItem();
            if (theControls != null)
                refreshControls(paramRS, phaseId, viewId, theControls);
            // The sub-page's selected item is refreshed first, then the looper itself is loaded at
            // most once. refreshed is set before loadRecords, so a load that returns an error is
            // not retried on the next pass.
            if (!controlRefJ[j].refreshed) {
                controlRefJ[j].refreshed = true;
                groupedText = controlRefJ[j].loadRecords(phaseId);
                if (groupedText.length() != 0)
                    sError += "\r\nError refreshing Looper(" + controlRefJ[j].caption
                            + ")!\r\n\t" + groupedText.replace("\r\n", "\r\n\t");
            }
        }

        // fill controls bound to the lookup tables read by loadOdbcControls()
        if (tableCount > 0) {
            for (i = 0; i < tableCount; i++) {
                kk = 0;
                // kk is the position of each matching control among the lookup table's columns. It
                // counts every control that passes the same filter buildColumnList uses, in the
                // same order, so the kk-th matching control reads the kk-th column of the SELECT
                // built in loadOdbcControls. Dirty controls still advance kk so later controls
                // keep their column. Example: controls A (dirty), B and C bound to table T give
                // columns A,B,C, so B reads index 1 and C reads index 2.
                for (j = 0; j < cntC; j++)
                    if (!controlRef[j].columnName.equals("")
                            && controlRef[j].columnName
                            .equalsIgnoreCase(menuItems[i].tableName)
                            && controlRef[j].tableName.equals(""))
                        if (controlRef[j].dirty)
                            kk++;
                        else {
                            if (menuItems[i].isOpen) {
                                String sText = Utils
                                        .formatIndexed(menuItems[i].recordSet, kk);
                                // Display index 4 formats a number, 5 a date and 6 a time, using
                                // displayValue as the pattern. Any other index keeps the text as
                                // it was read.
                                if (controlRef[j].displayIndex == 4)
                                    sText = Utils.formatNumber(sText,
                                            controlRef[j].displayValue);
                                else if (controlRef[j].displayIndex == 5)
                                    sText = Utils.formatDate(sText,
                                            controlRef[j].displayValue);
                                else if (controlRef[j].displayIndex == 6)
                                    sText = Utils.formatTime(sText,
                                            controlRef[j].displayValue);
                                controlRef[j].setValue(sText);
                            } else
                                controlRef[j].setValue("");
                            kk++;
                            controlRef[j].dirty = true;
                        }
            }
        }

        // fill controls that look up a single value by key
        for (j = 0; j < cntC; j++) {
            // Each fill stage skips controls already marked dirty, so the first stage that fills a
            // control wins. Moving these blocks changes which source a control shows.
            if (!controlRef[j].dirty) {
                if (!controlRef[j].columnName.equals("")
                        && !controlRef[j].tableName.equals("")) {
                    String sText = fetchFieldValue(controlRef[j].columnName,
                            controlRef[j].fieldName, controlRef[j].tableName,
                            controlRef[j].dataSource);
                    if (controlRef[j].displayIndex == 4)// reformat number
                        sText = Utils.formatNumber(sText, controlRef[j].displayValue);
                    else if (controlRef[j].displayIndex == 5)
                        sText = Utils.formatDate(sText, controlRef[j].displayValue);
                    else if (controlRef[j].displayIndex == 6)
                        sText = Utils.formatTime(sText, controlRef[j].displayValue);
                    controlRef[j].setValue(sText);
                    controlRef[j].dirty = true;
                }
            }
        }

        // reformat the content of standard edit fields, if necessary
        for (j = 0; j < cntT; j++) {
            if (!controlRefT[j].dirty) {
                // Only edit kinds 3, 4 and 8 with formatOnExit are reformatted, and kind 5 is
                // rewritten through getText2. Each of these is then marked dirty.
                if (controlRefT[j].formatOnExit && (controlRefT[j].kind == 3
                        || controlRefT[j].kind == 4 || controlRefT[j].kind == 8)) {
                    controlRefT[j].applyFormat();
                    controlRefT[j].dirty = true;
                } else if (controlRefT[j].kind == 5) {
                    controlRefT[j].getText2();
                    controlRefT[j].dirty = true;
                }
            }
        }

        // read calculated expressions
        for (j = 0; j < cntC; j++)
            if (!controlRef[j].dirty
                    && !controlRef[j].dataSource.equals("")
                    && controlRef[j].columnName.equals("")) {
                if (controlRef[j].kind == 2)
                    controlRef[j].setValue(formatValueCompact(
                            controlRef[j].dataSource, null));
                else
                    controlRef[j].setValue(formatValue(controlRef[j].dataSource,
                            null));
                controlRef[j].dirty = true;
            }

        // report all errors
        if (!sError.equals(""))
            CDadosCarregados.reportError(paramRS, -2,
                    "Error refreshing controls!" + sError, "1.1", viewId);
        else
            CDadosCarregados.reportSuccess(paramRS);
        columnCursor.close();
        dataCursor.close();
        odbcCursor.close();
    }

    void markControlSelected(ActionParams extra) {
        Tokenizer infoTokens = new Tokenizer(
                getItemText(extra), CMyFormDlg.fieldDelimiter);
        // The first token is wrapped as "CTRL(...)" before parsing, so the token is a control
        // reference, not a bare number.
        int elementIndex = Utils.toInt(
                Utils.extractBetween("CTRL(",infoTokens.nextToken(),")"));
        int index;
        // Tables are searched before loopers, and only the first control with the id is flagged.
        for (index = 0; index < controlList.typeNineCount; index++)
            if (controlList.typeNineControls[index].objectId == elementIndex) {
                controlList.typeNineControls[index].cancelRequested = true;
                return;
            }
        for (index = 0; index < controlList.subPageCount; index++)
            if (controlList.subPages[index].objectId == elementIndex) {
                controlList.subPages[index].cancelled = true;
                return;
            }
    }

    void loadOdbcControls() {
        String sSql;

        // read table list - fields/controls from foreign tables (lookup tables)
        sSql = "Select PGDSID, Count(*) From " + tablePrefix + "MFPGD, " + tablePrefix
                + "MFTAB Where PGDIDJ = " + Utils.formatNumber(pageId)
                + " And (PGDTIP = 2 OR PGDTIP = 3 OR PGDTIP = 12) And PGDSFD = ''"
                + " And PGDSID <> '' And TABTAB = PGDSID Group By PGDSID";
        DbCursor scanner = new DbCursor(
                CDadosCarregados.projectDb);
        if (!scanner.execute(sSql)) {
            Utils.showMessage("Error reading the controls of the page!\r\n" + scanner.lastError,
                    this);
            scanner.close();
            return;
        }
        int rowCount = scanner.getRowCount();
        // With no rows, tableCount and menuItems keep their previous values.
        if (rowCount <= 0) {
            scanner.close();
            return;
        }
        // tableCount equals the array length, or the number of entries filled when loading stops
        // early, and refreshControls loops over menuItems using it.
        tableCount = rowCount;
        menuItems = new MenuItem[rowCount];
        scanner.moveFirst();

        DbConnection odbcProps = new DbConnection();
        for (int i = 0; !scanner.isEof(); i++) {
            // load the information concerning these fields
            if (!odbcProps.loadOdbcConfig(tablePrefix, "", scanner.getString(0), false)) {
                Utils.showMessage(
                        "Error reading ODBC configuration from the database!\r\n"
                                + odbcProps.errorMessage, this);
                scanner.close();
                tableCount = i;
                return;
            }
            // Defaults describe a local table. The branch below overrides them from the stored
            // connection settings.
            menuItems[i] = new MenuItem();
            menuItems[i].driver = DbType.ODBC;
            menuItems[i].tableName = scanner.getString(0);
            menuItems[i].useOdbc = false;
            menuItems[i].isOpen = false;
            menuItems[i].useAltQuery = true;
            menuItems[i].noLogin = false;
            menuItems[i].schemaPrefix = "";
            menuItems[i].sqlitePath = "";
            menuItems[i].recordSet = new DbQuery();
            menuItems[i].recordSet.currentRow = -1;
            menuItems[i].recordSet.data = null;
            menuItems[i].recordSet.recordCount = 0;
            menuItems[i].recordSet.columnCount = 0;
            menuItems[i].recordSet.remote = false;
            if (!odbcProps.isLocal) {
                menuItems[i].useOdbc = true;
                menuItems[i].recordSet.remote = true;
                menuItems[i].driver = odbcProps.driver;
                menuItems[i].odbcDsn = odbcProps.odbcDsn;
                menuItems[i].databaseName = odbcProps.databaseName;
                menuItems[i].userName = odbcProps.userName;
                menuItems[i].password = odbcProps.password;
                menuItems[i].oledbServer = odbcProps.oleDbServer;
                menuItems[i].oledbProvider = odbcProps.oleDbProvider;
                menuItems[i].oledbPort = odbcProps.port;
                menuItems[i].oledbConnString = odbcProps.connectionString;
                menuItems[i].ltmEnabled = odbcProps.leftTrim;
                menuItems[i].rtmEnabled = odbcProps.rightTrim;
                menuItems[i].useAltQuery = odbcProps.useAltQuery;
                menuItems[i].noLogin = odbcProps.noLogin;
                menuItems[i].schemaPrefix = odbcProps.schemaPrefix;
                menuItems[i].server = odbcProps.commServer;
                menuItems[i].port = odbcProps.commPort;
                menuItems[i].timeout = odbcProps.commTimeout;
                menuItems[i].retries = odbcProps.commRetries;
                menuItems[i].waitTime = odbcProps.commWaitTime;
                menuItems[i].remotePassword = odbcProps.commPassword;
                menuItems[i].encrypted = odbcProps.commEncrypted;
                menuItems[i].remoteUser = odbcProps.commUser;
                menuItems[i].remoteUserPassword = odbcProps.commUserPassword;
                sSql = "Select "
                        + buildColumnList(menuItems[i].tableName,
                        menuItems[i].useAltQuery, menuItems[i].schemaPrefix);
                // useAltQuery selects double-quoted identifiers, and noLogin appends " (nolock)"
                // to the table.
                if (menuItems[i].useAltQuery)
                    sSql += " From " + menuItems[i].schemaPrefix + "\""
                            + scanner.getString(0) + "\"";
                else
                    sSql += " From " + menuItems[i].schemaPrefix
                            + scanner.getString(0);
                if (menuItems[i].noLogin)
                    sSql += " (nolock)";
            } else {
                menuItems[i].password = odbcProps.password;
                menuItems[i].driver = odbcProps.driver;
                // For SQLite the database name followed by "." becomes the schema prefix. Other
                // local drivers keep the empty prefix.
                if (menuItems[i].driver == DbType.SQLITE) {
                    menuItems[i].databaseName = odbcProps.databaseName;
                    menuItems[i].sqlitePath = odbcProps.sqlitePath;
                    menuItems[i].schemaPrefix = menuItems[i].databaseName + ".";
                }
                // Local tables always use quoted identifiers.
                sSql = "Select "
                        + buildColumnList(menuItems[i].tableName, true,
                        menuItems[i].schemaPrefix);
                sSql += " From " + menuItems[i].schemaPrefix + "\""
                        + scanner.getString(0) + "\"";
            }
            menuItems[i].sql = sSql;
            menuItems[i].version = "3.0";
            menuItems[i].sortClause = "";
            menuItems[i].filterClause = "";
            menuItems[i].groupClause = "";
            menuItems[i].havingClause = "";
            scanner.moveNext();
            odbcProps.disconnect();
        }
        scanner.close();
    }

    /**
     * Returns a comma-separated column list for controls bound to sTableName, in control order, or
     * "" when none match. Example: prefix "S.", table T, fields a and b give S."T"."a", S."T"."b"
     * with quoting, or S.T.a, S.T.b without.
     */
    String buildColumnList(String sTableName, boolean useBrackets,
                           String schemaPrefix) {
        int cnt = controlList.controlCount;
        ControlBase[] controlRef = controlList.controls;
        String sRet = "";

        for (int j = 0; j < cnt; j++)
            if (!controlRef[j].columnName.equals("")
                    && controlRef[j].columnName.equalsIgnoreCase(sTableName)
                    && controlRef[j].tableName.equals(""))
                if (useBrackets)
                    if (sRet.equals(""))
                        sRet = schemaPrefix + "\"" + sTableName + "\".\""
                                + controlRef[j].fieldName + "\"";
                    else
                        sRet += ", " + schemaPrefix + "\"" + sTableName
                                + "\".\"" + controlRef[j].fieldName + "\"";
                else if (sRet.equals(""))
                    sRet = schemaPrefix + sTableName + "."
                            + controlRef[j].fieldName;
                else
                    sRet += ", " + schemaPrefix + sTableName + "."
                            + controlRef[j].fieldName;

        return sRet;
    }

    /**
     * Type 1 with an empty mask is the fallback whenever the table or column is empty, the query
     * fails, or no row is found.
     */
    void readColumnType(String sTabela, String sColuna,
                        IntHolder iTipoDados, StringHolder sMascara) {
        if (sTabela.equals("") || sColuna.equals("")) {
            iTipoDados.value = 1;
            sMascara.value = "";
            return;
        }
        String sSql;
        String schemaPrefix = DbConnection
                .findSchemaPrefix(sTabela);
        sSql = "Select TBCTYP, TBCMSK From " + schemaPrefix + "MFTBC, " + schemaPrefix
                + "MFTAB Where TABTAB = '" + sTabela + "'"
                + " And TBCIDO = TABIDO And TBCCOL = '" + sColuna + "'";
        DbCursor scanner = new DbCursor(
                CDadosCarregados.projectDb);
        if (!scanner.execute(sSql)) {
            iTipoDados.value = 1;
            sMascara.value = "";
        } else {
            scanner.moveFirst();
            if (scanner.isEof()) {
                iTipoDados.value = 1;
                sMascara.value = "";
            } else {
                iTipoDados.value = Utils.toInt(scanner.getString(0));
                sMascara.value = scanner.getString(1);
            }
        }
        scanner.close();
    }

    /**
     * Builds "Select keyField From keyTable Where keyColumn = value" using the connection settings
     * stored for keyTable. Returns "" when the configuration cannot be loaded, the query fails, or
     * no row matches. Only the first column of the first row is used.
     */
    String fetchFieldValue(String keyTable, String keyField, String keyColumn,
                           String keyValue) {
        int iTipo;
        String sSql, sTmp;
        DbConnection odbcProps = new DbConnection();
        String schemaPrefix = DbConnection
                .findSchemaPrefix(keyTable);

        if (!odbcProps.loadOdbcConfig(schemaPrefix, "", keyTable, true)) {
            Utils.showMessage(odbcProps.errorMessage, this);
            return "";
        }
        if (odbcProps.useAltQuery)
            sSql = "Select \"" + keyField + "\" From " + odbcProps.schemaPrefix + "\""
                    + keyTable + "\"";
        else
            sSql = "Select " + keyField + " From " + odbcProps.schemaPrefix
                    + keyTable;
        if (odbcProps.noLogin)
            sSql += "(nolock)";
        if (odbcProps.useAltQuery)
            sSql += " Where \"" + keyColumn + "\" = ";
        else
            sSql += " Where " + keyColumn + " = ";
        iTipo = readColumnTypeCode(keyTable, keyColumn, schemaPrefix);
        // Types 2 and 3 are written unquoted. Every other type is quoted with single quotes
        // doubled, e.g. O'Hara becomes 'O''Hara'. The -1 returned when the type cannot be read
        // also takes the quoted path.
        if (iTipo == 2 || iTipo == 3)
            // numeric column
            sSql += formatValueCompact(keyValue, null);
        else
            sSql += "'" + formatValue(keyValue, null).replace("'", "''") + "'";
        if (!odbcProps.execute(sSql)) {
            Utils.showMessage("Error filling an input box!\r\n" + odbcProps.errorMessage,
                    this);
            odbcProps.disconnect();
            return "";
        }
        // Only the first matching row is returned, and the connection is disconnected on every
        // exit path after the query.
        odbcProps.moveFirst();
        if (!odbcProps.isEof()) {
            sTmp = odbcProps.getColumn(0);
            odbcProps.disconnect();
            return sTmp;
        }
        odbcProps.disconnect();
        return "";
    }

    /**
     * Returns -1 and shows an error when the query fails or the column is not found.
     */
    int readColumnTypeCode(String sTabela, String sColuna,
                           String schemaPrefix) {
        int iRet = -1;
        String sSql;
        sSql = "Select TBCTYP From " + schemaPrefix + "MFTBC, " + schemaPrefix
                + "MFTAB Where TABTAB = '" + sTabela
                + "' And TABIDO = TBCIDO And TBCCOL = '" + sColuna + "'";
        DbCursor scanner = new DbCursor(
                CDadosCarregados.projectDb);
        if (!scanner.execute(sSql)) {
            Utils.showMessage(
                    "Error reading the tables from the Data Base!\r\n" + scanner.lastError,
                    this);
            scanner.close();
        } else {
            scanner.moveFirst();
            if (!scanner.isEof()) {
                iRet = Utils.toInt(scanner.getString(0));
                scanner.close();
            } else {
                Utils.showMessage("The table doesn\u2019t exist in the Data Base!",
                        this);
                scanner.close();
            }
        }
        return iRet;
    }

    /**
     * Returns the matching control's selected index plus one, 0 when nothing is selected, and -1
     * when no control has the id. When several lists hold the id, the last one searched decides.
     */
    int countChildRows(int nIDJ) {
        int i, cnt;
        IntHolder iRet = new IntHolder(-1);

        cnt = controlList.typeEightCount;// ListBox controls
        for (i = 0; i < cnt; i++)
            if (controlList.typeEightControls[i].objectId == nIDJ) {
                Utils.runOnHandler(true, uiHandler, new ReadFieldValueTask(this, iRet,
                        i));
                if (iRet.value < 0)
                    iRet.value = 0;
                else
                    iRet.value++;
            }

        cnt = controlList.typeSixCount;// ComboBox controls
        for (i = 0; i < cnt; i++)
            if (controlList.typeSixControls[i].objectId == nIDJ) {
                iRet.value = controlList.typeSixControls[i].getSelectedIndex();
                if (iRet.value < 0)
                    iRet.value = 0;
                else
                    iRet.value++;
            }

        cnt = controlList.typeFourCount;// RadioGroup controls
        for (i = 0; i < cnt; i++)
            if (controlList.typeFourControls[i].objectId == nIDJ) {
                iRet.value = controlList.typeFourControls[i].checkedIndex;
                if (iRet.value < 0)
                    iRet.value = 0;
                else
                    iRet.value++;
            }

        cnt = controlList.typeNineCount;// Table controls
        for (i = 0; i < cnt; i++)
            if (controlList.typeNineControls[i].objectId == nIDJ) {
                iRet.value = controlList.typeNineControls[i].refreshLoop();
                if (iRet.value < 0)
                    iRet.value = 0;
                else
                    iRet.value++;
            }

        cnt = controlList.subPageCount;// Looper controls
        for (i = 0; i < cnt; i++)
            if (controlList.subPages[i].objectId == nIDJ) {
                iRet.value = controlList.subPages[i].getSelectedIndex();
                if (iRet.value < 0)
                    iRet.value = 0;
                else
                    iRet.value++;
            }
        return iRet.value;
    }

    /**
     * Writes the row count of the control with the given id into the column named by the second
     * token. Writes -1 when no control matches. Returns 1 without writing when bSkipIfLoading is
     * set and the table is still loading, otherwise 0.
     */
    int setControlValue(ActionParams extra,
                        boolean bSkipIfLoading) {
        int i, cnt;
        Tokenizer infoTokens = new Tokenizer(
                getItemText(extra), CMyFormDlg.fieldDelimiter);
        int nIDJ = Utils.toInt(
                Utils.extractBetween("CTRL(",infoTokens.nextToken(),")"));
        String sCol = infoTokens.nextToken();
        int iRows = -1;

        cnt = controlList.typeEightCount;// ListBox controls
        for (i = 0; i < cnt; i++)
            if (controlList.typeEightControls[i].objectId == nIDJ)
                iRows = controlList.typeEightControls[i].getSpacing();

        cnt = controlList.typeSixCount;// ComboBox controls
        for (i = 0; i < cnt; i++)
            if (controlList.typeSixControls[i].objectId == nIDJ)
                iRows = controlList.typeSixControls[i].getSpacing();

        cnt = controlList.typeFourCount;// RadioGroup controls
        for (i = 0; i < cnt; i++)
            if (controlList.typeFourControls[i].objectId == nIDJ)
                iRows = controlList.typeFourControls[i].getSpacing();

        cnt = controlList.typeNineCount;// Table controls
        for (i = 0; i < cnt; i++)
            if (controlList.typeNineControls[i].objectId == nIDJ) {
                if (bSkipIfLoading && controlList.typeNineControls[i].loadingFlag)
                    return 1;
                iRows = controlList.typeNineControls[i].rowCount();
            }

        cnt = controlList.subPageCount;// Looper controls
        for (i = 0; i < cnt; i++)
            if (controlList.subPages[i].objectId == nIDJ)
                iRows = controlList.subPages[i].refreshLoop();

        setFieldValue(sCol, Utils.formatNumber(iRows), true, false, getItemData(extra));

        return 0;
    }

    void postRefreshAll(int viewId) {
        Utils.runOnHandler(true, uiHandler, new RefreshAllTask(this));
    }

    void postRefreshControl(int nIDJ) {
        Utils.runOnHandler(true, uiHandler, new RefreshByIdTask(this, nIDJ));
    }

    /**
     * Always returns true. The field is set later by the posted task.
     */
    boolean postFillInput(String tableName, String targetField,
                          String valueField, DataRecord resultSet) {
        Utils.runOnHandler(true, uiHandler, new SetFieldValueTask(this,
                tableName, targetField, valueField, resultSet));
        return true;
    }

    void setColumnValue(ActionParams extra) {
        Tokenizer infoTokens = new Tokenizer(
                getItemText(extra), CMyFormDlg.fieldDelimiter);
        int nIDJ = Utils.toInt(
                Utils.extractBetween("CTRL(",infoTokens.nextToken(),")"));
        // The column token goes through COL_IND, so the result is 1-based.
        int iCol = Utils.toInt(formatValueCompact(Utils.extractBetween(
                "COL_IND(",infoTokens.nextToken(),")"), getItemData(extra)));
        String sValue = formatValue(infoTokens.nextToken(), getItemData(extra));
        for (int i = 0; i < controlList.typeNineCount; i++)
            if (controlList.typeNineControls[i].objectId == nIDJ) {
                // Column 1 maps to columnHeader[0]. Values outside 1..columnCount are ignored, but
                // the search still stops at the first table with the id.
                if (iCol > 0
                        && iCol <= controlList.typeNineControls[i].columnCount) {
                    controlList.typeNineControls[i].columnHeader[iCol - 1] = sValue;
                    // The visible cell is updated only for tables with row buttons. Otherwise only
                    // the stored header changes.
                    if (controlList.typeNineControls[i].usesRowButtons)
                        Utils.runOnHandler(true, uiHandler, new SetCellTextTask(
                                this, i, iCol, sValue));
                }
                return;
            }
    }



	void selectCell(ActionParams dw) { // Args: control, row variable, column variable
		int controlId, i;
		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utils.toInt(Utils.extractBetween("CTRL(", tz.nextToken(), ")"));
		String itemRef = tz.nextToken();
		String colRef = tz.nextToken();

		for (i = 0; i < controlList.typeNineCount; ++i)
			if (controlList.typeNineControls[i].objectId == controlId)
				break;
		// An unknown table is not treated as an error: the error state is cleared and no variable
		// is written.
		if (i == controlList.typeNineCount) {
			CDadosCarregados.reportSuccess(getItemStyle(dw));
			return;
		}
		if (controlList.typeNineControls[i].modeValue != ListTableControl.STATE_LINKED) {
			CDadosCarregados.reportError(getItemStyle(dw), -1704, "This table control does not have cell selection mode activated!",
					"1.784", dw.code);
			return;
		}
		// Row and column are both written 1-based.
		setFieldValue(itemRef, Utils.formatNumber(controlList.typeNineControls[i].refreshLoop() + 1), true, false,
				getItemData(dw));
		setFieldValue(colRef, Utils.formatNumber(controlList.typeNineControls[i].selectedColumn + 1), true, false,
				getItemData(dw));
		CDadosCarregados.reportSuccess(getItemStyle(dw));
	}

	void setColumnVisibility(ActionParams dw) {
		int controlId, colInd, visibility, visibilityValue;
		String visibilityString;
		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utils.toInt(Utils.extractBetween("CTRL(", tz.nextToken(), ")"));

		colInd = Utils.toInt(formatValueCompact(Utils.extractBetween("COL_IND(", tz.nextToken(), ")"), getItemData(dw)));

		visibility = Utils.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));

		visibilityString = tz.nextToken();

		// The visibility string is read only when the flag is 1; any other flag changes nothing. A
		// column outside 1..columnCount is ignored, and no error is set or cleared either way.
		visibilityValue = (visibility == 1) ? Utils.toInt(visibilityString) : 0;

		for (int i = 0; i < controlList.typeNineCount; ++i) {
			if (controlList.typeNineControls[i].objectId == controlId) {

				if (colInd > 0 && colInd <= controlList.typeNineControls[i].columnCount && visibility == 1) {
					controlList.typeNineControls[i].setColumnVisible(colInd - 1, visibilityValue == 1);
				}
				break;
			}
		}

	}

	void setColumnValues(ActionParams dw) {
		int controlId, i, colInd, selValue, wait;
		boolean needRefresh;
		String selection, waitString;

		needRefresh = false;

		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utils.toInt(Utils.extractBetween("CTRL(", tz.nextToken(), ")"));

		colInd = Utils.toInt(formatValueCompact(Utils.extractBetween("COL_IND(", tz.nextToken(), ")"), getItemData(dw)));

		selValue = Utils.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));

		selection = tz.nextToken();

		waitString = tz.nextToken();

		wait = Utils.toInt(formatValueCompact(waitString, getItemData(dw)));

		// With no explicit width argument, a flag of 1 becomes -1 and any other flag becomes -2.
		// computeColumnWidth receives these values instead of a width.
		if (selection.equals(""))
			selValue = (selValue == 1) ? -1 : -2;
		else
			selValue = Utils.toInt(formatValueCompact(selection, getItemData(dw)));

		for (i = 0; i < controlList.typeNineCount; ++i) {
			if (controlList.typeNineControls[i].objectId == controlId) {

				if (selection.equals("")) {
					if (wait == -1) {
						// A wait of -1 polls every 250 ms until loading ends, with no timeout.
						// This blocks the calling thread, so the handler must not run on the UI
						// thread.
						while (controlList.typeNineControls[i].loadingFlag == true) {
							Utils.sleep(250);
						}
					} else if (wait > 0) {
						// A positive wait stops polling when loading ends or when the loaded-row
						// counter reaches that many rows, whichever comes first.
						while (controlList.typeNineControls[i].loadingFlag == true
								&& controlList.typeNineControls[i].rowCounter.get() < wait)
							Utils.sleep(250);
					}

				}
				if (colInd == 0) {
					for (int r = 0; r < controlList.typeNineControls[i].columnCount; ++r) {
						controlList.typeNineControls[i].computeColumnWidth(r, selValue);
						needRefresh = true;
					}
				} else {
					if (colInd > 0 && colInd <= controlList.typeNineControls[i].columnCount)
						controlList.typeNineControls[i].computeColumnWidth(colInd - 1, selValue);
					needRefresh = true;
				}
				if (needRefresh == true) {
					controlList.typeNineControls[i].scheduleRefresh();
				}
				break;
			}
		}

	}

	void getColumnWidth(ActionParams dw) {
		int controlId, i, colInd;
		String colWidthStr;
		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utils.toInt(Utils.extractBetween("CTRL(", tz.nextToken(), ")"));
		colInd = Utils.toInt(formatValueCompact(Utils.extractBetween("COL_IND(", tz.nextToken(), ")"), getItemData(dw)));
		String varValue = tz.nextToken();

		// The reported width stays "0" when the table or the column is not found.
		colWidthStr = "0";

		for (i = 0; i < controlList.typeNineCount; ++i) {
			if (controlList.typeNineControls[i].objectId == controlId) {
				if (colInd > 0 && colInd <= controlList.typeNineControls[i].columnCount)
					colWidthStr = Utils.formatNumber(unscalePixelsForPlane(controlList.typeNineControls[i].columnWidth[colInd - 1],
							1));
				break;
			}
		}

		setFieldValue(varValue, colWidthStr, true, false, getItemData(dw));
	}

	void setColumnOrder(ActionParams dw) {
		int controlId, i, r;
		String colIndArray;

		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utils.toInt(Utils.extractBetween("CTRL(", tz.nextToken(), ")"));
		colIndArray = tz.nextToken();

		for (i = 0; i < controlList.typeNineCount; ++i) {
			if (controlList.typeNineControls[i].objectId == controlId) {
				// A table with no columns is left as it is, and no update is scheduled for it.
				if (controlList.typeNineControls[i].columnCount > 0) {
					Tokenizer colInd = new Tokenizer(colIndArray, itemDelimiter);
					for (r = 0; r < controlList.typeNineControls[i].columnCount; ++r) {
						if (colInd.hasMoreTokens()) {
							// The listed indices are 1-based and stored 0-based. Positions with no
							// entry get 0, the first column, and extra entries are ignored.
							controlList.typeNineControls[i].columnDisplayOrder[r] = Utils.toInt(Utils.extractBetween(
									"COL_IND(", colInd.nextToken(), ")")) - 1;
						} else {
							controlList.typeNineControls[i].columnDisplayOrder[r] = 0;
						}

					}
					controlList.typeNineControls[i].scheduleUpdate();
				}
				break;
			}
		}

	}

	void applyRowValues(ActionParams dw) {
		int controlId, i, rowInd;
		String itemValue;

		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utils.toInt(Utils.extractBetween("CTRL(", tz.nextToken(), ")"));

		rowInd = Utils.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));
		itemValue = tz.nextToken();

		if (rowInd < 0)
			rowInd = 0;

		for (i = 0; i < controlList.typeNineCount; ++i) {
			if (controlList.typeNineControls[i].objectId == controlId) {
				if (controlList.typeNineControls[i].columnCount > 0) {
					// A value of 0 targets index rowCount, one past the last row; negatives were
					// already turned into 0 above. Any other value is 1-based and converted to an
					// index.
					if (rowInd == 0)
						rowInd = controlList.typeNineControls[i].rowCount();
					else
						--rowInd;

					Tokenizer tz2 = new Tokenizer(itemValue, itemDelimiter);

					// The cells are written to choice.value, which getRowValue can change, not to
					// rowInd. A non-empty returned string is shown as a message and aborts the
					// whole action.
					IntHolder choice = new IntHolder(rowInd);

					String error = controlList.typeNineControls[i].appendRow(rowInd, false,
							choice);

					if (!error.equals("")) {
						Utils.showMessage(error, this);
						return;
					}

					// Entries are separated by itemDelimiter, and each one is "column",
					// valueDelimiter, "value", with a 1-based column.
					while (tz2.hasMoreTokens()) {
						Tokenizer tz3 = new Tokenizer(tz2.nextToken(), valueDelimiter);

						int colInd = Utils.toInt(Utils.extractBetween("COL_IND(", tz3.nextToken(), ")"));
						String cellValue = formatValue(tz3.nextToken(), getItemData(dw));
						controlList.typeNineControls[i].setCell(choice.value, colInd - 1, cellValue, false,
								false);
					}
					// The line is redrawn once, by a task posted to uiHandler, after all of its
					// cells are set.
					Utils.runOnHandler(true, uiHandler, new RefreshTableTask(this, i));

				}
				break;
			}
		}

	}

	void deleteRow(ActionParams dw) {
		int controlId, i, r, itemValue;

		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utils.toInt(Utils.extractBetween("CTRL(", tz.nextToken(), ")"));

		itemValue = Utils.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));

		for (i = 0; i < controlList.typeNineCount; ++i) {
			if (controlList.typeNineControls[i].objectId == controlId) {
				// The value -1 is passed to removeRow unchanged and skips the row checks.
				if (itemValue == -1)
					controlList.typeNineControls[i].removeRow(-1);
				else {
					r = itemValue;

					// A value of 0 means the selected row, and a negative refreshLoop result means
					// nothing is selected. Example: selection 2 becomes 3 here and goes back to
					// index 2 after the decrement below.
					if (r == 0) {
						r = controlList.typeNineControls[i].refreshLoop();
						if (r >= 0)
							r = r + 1;
						else
							r = 0;

						if (r == 0) {
							CDadosCarregados.reportError(getItemStyle(dw), -1701,
									"Trying to delete selected line, but there is no selected line!",
									"1.778", dw.code);
							return;
						}
					}
					r = r - 1;
					// Deletion checks the bound against rowCount only; the loaded-row counter is
					// not consulted.
					if (r >= controlList.typeNineControls[i].rowCount()) {
						CDadosCarregados.reportError(getItemStyle(dw), -1702,
								"Trying to delete line " + Utils.formatNumber(r + 1)
										+ ", but this line does not exist!", "1.779", dw.code);
						return;
					} else {
						controlList.typeNineControls[i].removeRow(r);
					}
				}

				break;
			}
		}

		// This line is also reached when no table matches, so an unknown id ends with the error
		// cleared.
		CDadosCarregados.reportSuccess(getItemStyle(dw));
	}

	void getRowValue(ActionParams dw) {
		int controlId, i, rowInd, colInd, colType;
		String itemValue;
		boolean literal;

		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utils.toInt(Utils.extractBetween("CTRL(", tz.nextToken(), ")"));

		rowInd = Utils.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));
		colInd = Utils.toInt(formatValueCompact(Utils.extractBetween("COL_IND(", tz.nextToken(), ")"), getItemData(dw)));
		itemValue = tz.nextToken();

		for (i = 0; i < controlList.typeNineCount; ++i) {
			if (controlList.typeNineControls[i].objectId == controlId) {

				if (rowInd == 0) {
					rowInd = controlList.typeNineControls[i].refreshLoop();
					if (rowInd >= 0)
						rowInd = rowInd + 1;
					else
						rowInd = 0;

					if (rowInd == 0) {
						CDadosCarregados.reportError(getItemStyle(dw), -1701,
								"Trying to get value from selected line, but there is no selected line!",
								"1.786", dw.code);
						return;
					}
				}

				rowInd = rowInd - 1;

				// A row is rejected only when it lies past both the loaded-row counter and
				// rowCount, so a row already counted during loading still passes. Example: with
				// rowCounter 10 and rowCount 8, an argument of 9 gives index 8, which is accepted.
				if ((rowInd >= controlList.typeNineControls[i].rowCounter.get() || rowInd < 0)
						&& rowInd >= controlList.typeNineControls[i].rowCount()) {
					CDadosCarregados.reportError(getItemStyle(dw), -1702,
							"Trying to get value from line " + Utils.formatNumber(rowInd + 1)
									+ ", but this line does not exist!", "1.787", dw.code);
					return;
				}
				if (colInd - 1 >= controlList.typeNineControls[i].columnCount) {
					CDadosCarregados.reportError(getItemStyle(dw), -1703, "Trying to get value from column "
							+ Utils.formatNumber(colInd) + ", but this column does not exist!", "1.788", dw.code);
					return;
				}

				colType = controlList.typeNineControls[i].columnType[colInd - 1];
				// Only column type 2 passes literal as false; every other type is passed true.
				literal = (colType != 2);

				setFieldValue(itemValue, controlList.typeNineControls[i].getCell(rowInd, colInd - 1), true,
						literal, getItemData(dw));

				break;
			}
		}

		CDadosCarregados.reportSuccess(getItemStyle(dw));
	}

	void setRowValue(ActionParams dw) {
		int controlId, i, rowInd, colInd;
		String cellValue;

		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utils.toInt(Utils.extractBetween("CTRL(", tz.nextToken(), ")"));

		rowInd = Utils.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));
		colInd = Utils.toInt(formatValueCompact(Utils.extractBetween("COL_IND(", tz.nextToken(), ")"), getItemData(dw)));
		cellValue = formatValue(tz.nextToken(), getItemData(dw));

		for (i = 0; i < controlList.typeNineCount; ++i) {
			if (controlList.typeNineControls[i].objectId == controlId) {

				if (rowInd == 0) {
					rowInd = controlList.typeNineControls[i].refreshLoop();
					if (rowInd >= 0)
						rowInd = rowInd + 1;
					else
						rowInd = 0;

					if (rowInd == 0) {
						CDadosCarregados.reportError(getItemStyle(dw), -1701,
								"Trying to set value in selected line, but there is no selected line!",
								"1.789", dw.code);
						return;
					}
				}

				rowInd = rowInd - 1;

				if ((rowInd >= controlList.typeNineControls[i].rowCounter.get() || rowInd < 0)
						&& rowInd >= controlList.typeNineControls[i].rowCount()) {
					CDadosCarregados.reportError(getItemStyle(dw), -1702,
							"Trying to set value in line " + Utils.formatNumber(rowInd + 1)
									+ ", but this line does not exist!", "1.790", dw.code);
					return;
				}

				if (colInd - 1 >= controlList.typeNineControls[i].columnCount) {
					CDadosCarregados.reportError(getItemStyle(dw), -1703, "Trying to set value in column "
							+ Utils.formatNumber(colInd) + ", but this column does not exist!", "1.791", dw.code);
					return;
				}

				controlList.typeNineControls[i].setCell(rowInd, colInd - 1, cellValue, true, true);

				break;
			}
		}

		CDadosCarregados.reportSuccess(getItemStyle(dw));
	}

	void checkArgs(ActionParams dw) {
		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		// Arguments are only parsed; the table itself is left untouched
		Utils.toInt(Utils.extractBetween("CTRL(", tz.nextToken(), ")"));

		Utils.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));
		Utils.toInt(formatValueCompact(Utils.extractBetween("COL_IND(", tz.nextToken(), ")"), getItemData(dw)));

		CDadosCarregados.reportSuccess(getItemStyle(dw));
	}

	void findCellIndex(ActionParams dw) {
		int controlId, colInd, condition, rowInd, r, i;
		String cellValue;

		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utils.toInt(Utils.extractBetween("CTRL(", tz.nextToken(), ")"));

		colInd = Utils.toInt(formatValueCompact(Utils.extractBetween("COL_IND(", tz.nextToken(), ")"), getItemData(dw)));

		condition = Utils.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));
		// Condition 3 compares numbers, so its value is formatted compactly and parsed as a
		// number. The other conditions compare text, and condition 2 passes true to findIndex.
		cellValue = (condition == 3) ? formatValueCompact(tz.nextToken(), getItemData(dw))
				: formatValue(tz.nextToken(), getItemData(dw));

		rowInd = Utils.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));

		String keyAlias = tz.nextToken();

		// The search start row is 1-based, and anything below 1 starts at the first row.
		if (rowInd < 1)
			rowInd = 1;

		r = -1;

		for (i = 0; i < controlList.typeNineCount; ++i) {
			if (controlList.typeNineControls[i].objectId == controlId) {

				if (condition != 3)
					r = controlList.typeNineControls[i].findIndex(rowInd - 1, colInd - 1, condition == 2,
							cellValue);
				else
					r = controlList.typeNineControls[i].findNumber(rowInd - 1, colInd - 1, Utils.toDouble(cellValue));

			}
		}

		// Found indices are written 1-based, and a negative result is written unchanged. That
		// includes -1 when no table matches. Example: a match at index 4 writes 5.
		setFieldValue(keyAlias, Utils.formatNumber((r >= 0) ? r + 1 : r), true, false, getItemData(dw));
	}

	void refreshTable(ActionParams dw) {
		int controlId, from, to;

		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utils.toInt(Utils.extractBetween("CTRL(", tz.nextToken(), ")"));

		from = Utils.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));
		// Only the third argument goes through COL_IND. The table lookup and redraw happen later
		// in SelectCellTask, on uiHandler.
		to = Utils.toInt(formatValueCompact(Utils.extractBetween("COL_IND(", tz.nextToken(), ")"), getItemData(dw)));

		Utils.runOnHandler(true, uiHandler, new SelectCellTask(this, controlId, dw, from, to));
	}

	void setCellColors(ActionParams dw) {
		int controlId, i, r, colInd;
		String foreStr, backStr;

		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utils.toInt(Utils.extractBetween("CTRL(", tz.nextToken(), ")"));

		r = Utils.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));
		colInd = Utils.toInt(formatValueCompact(Utils.extractBetween("COL_IND(", tz.nextToken(), ")"), getItemData(dw)));
		foreStr = formatValue(tz.nextToken(), getItemData(dw));
		backStr = formatValue(tz.nextToken(), getItemData(dw));

		for (i = 0; i < controlList.typeNineCount; ++i) {
			if (controlList.typeNineControls[i].objectId == controlId) {
				// Cell colors require enableMemo to be set on the table; without it the action
				// fails with -1706.
				if (!controlList.typeNineControls[i].enableMemo) {
					CDadosCarregados.reportError(getItemStyle(dw), -1706,
							"Trying to set color in table control, but the advanced style is not active!",
							"1.1365", dw.code);
					return;
				}

				if (r == 0) {
					r = controlList.typeNineControls[i].refreshLoop();
					if (r >= 0)
						r = r + 1;
					else
						r = 0;

					if (r == 0) {
						CDadosCarregados.reportError(getItemStyle(dw), -1701,
								"Trying to set color in selected line, but there is no selected line!",
								"1.1366", dw.code);
						return;
					}
				}

				r = r - 1;

				if (r >= controlList.typeNineControls[i].rowCounter.get()
						&& r >= controlList.typeNineControls[i].rowCount()) {
					CDadosCarregados.reportError(getItemStyle(dw), -1702,
							"Trying to set color in line " + Utils.formatNumber(r + 1)
									+ ", but this line does not exist!", "1.1367", dw.code);
					return;
				}

				if ((colInd - 1) >= controlList.typeNineControls[i].columnCount) {
					CDadosCarregados.reportError(getItemStyle(dw), -1703,
							"Trying to set color in column " + Utils.formatNumber(colInd)
									+ ", but this column does not exist!", "1.1369", dw.code);
					return;
				}

				// An empty color string passes false for that color's flag, with black as the
				// placeholder value.
				controlList.typeNineControls[i].setCellFormat(r, colInd - 1, !foreStr.equals(""), (!foreStr
						.equals("") ? Utils.parseColor(foreStr) : Color.rgb(0, 0, 0)), !backStr.equals(""), (!backStr
						.equals("") ? Utils.parseColor(backStr) : Color.rgb(0, 0, 0)), true);
				break;
			}
		}

		CDadosCarregados.reportSuccess(getItemStyle(dw));

	}

	void getCellColors(ActionParams dw) {
		int controlId, i, r, colInd;
		String foreStr, backStr;

		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utils.toInt(Utils.extractBetween("CTRL(", tz.nextToken(), ")"));

		r = Utils.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));
		colInd = Utils.toInt(formatValueCompact(Utils.extractBetween("COL_IND(", tz.nextToken(), ")"), getItemData(dw)));
		foreStr = tz.nextToken();
		backStr = tz.nextToken();

		for (i = 0; i < controlList.typeNineCount; ++i) {
			if (controlList.typeNineControls[i].objectId == controlId) {
				if (!controlList.typeNineControls[i].enableMemo) {
					CDadosCarregados.reportError(getItemStyle(dw), -1706,
							"Trying to get color in table control, but the advanced style is not active!",
							"1.1370", dw.code);
					return;
				}

				if (r == 0) {
					r = controlList.typeNineControls[i].refreshLoop();
					if (r >= 0)
						r = r + 1;
					else
						r = 0;

					if (r == 0) {
						CDadosCarregados.reportError(getItemStyle(dw), -1701,
								"Trying to get color in selected line, but there is no selected line!",
								"1.1371", dw.code);
						return;
					}
				}

				r = r - 1;

				if (r >= controlList.typeNineControls[i].rowCounter.get()
						&& r >= controlList.typeNineControls[i].rowCount()) {
					CDadosCarregados.reportError(getItemStyle(dw), -1702,
							"Trying to get color in line " + Utils.formatNumber(r + 1)
									+ ", but this line does not exist!", "1.1373", dw.code);
					return;
				}

				if ((colInd - 1) >= controlList.typeNineControls[i].columnCount) {
					CDadosCarregados.reportError(getItemStyle(dw), -1703,
							"Trying to get color in column " + Utils.formatNumber(colInd)
									+ ", but this column does not exist!", "1.1376", dw.code);
					return;
				}

				IntHolder foreColor = new IntHolder(0);
				IntHolder backColor = new IntHolder(0);

				// When getCellFormat returns false, error -1 is set and neither variable is
				// written.
				if (!controlList.typeNineControls[i].getCellFormat(r, colInd - 1, foreColor,
						backColor)) {
					CDadosCarregados.reportError(getItemStyle(dw), -1, "Error retrieving color!", "1.1377", dw.code);
					return;
				}

				// An empty variable name skips that write, so either color can be fetched on its
				// own.
				if (!foreStr.equals(""))
					setFieldValue(foreStr, Utils.colorToString(foreColor.value), true, true, getItemData(dw));
				if (!backStr.equals(""))
					setFieldValue(backStr, Utils.colorToString(backColor.value), true, true, getItemData(dw));

				break;
			}
		}

		CDadosCarregados.reportSuccess(getItemStyle(dw));
	}

	void setListValues(ActionParams dw) {
		int controlId, i, r;

		String itemValue;

		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utils.toInt(Utils.extractBetween("CTRL(", tz.nextToken(), ")"));

		r = Utils.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));
		itemValue = tz.nextToken();

		if (r < 0)
			r = 0;

		for (i = 0; i < controlList.subPageCount; ++i) {
			if (controlList.subPages[i].objectId == controlId) {
				// This follows the same row rule as applyRowValues, applied to a sub-page list: 0
				// or a negative targets rowCount, otherwise the value is 1-based.
				if (r == 0) {
					r = controlList.subPages[i].refreshLoop();

				} else {
					--r;
				}
				Tokenizer tz2 = new Tokenizer(itemValue, itemDelimiter);
				IntHolder choice = new IntHolder(r);
				String error = controlList.subPages[i].insertRecord(r, choice);
				if (!error.equals("")) {
					Utils.showMessage(error, this);
					return;
				}

				while (tz2.hasMoreTokens()) {
					Tokenizer tz3 = new Tokenizer(tz2.nextToken(), valueDelimiter);

					int colInd = Utils.toInt(Utils.extractBetween("COL_IND(", tz3.nextToken(), ")"));
					String cellValue = formatValue(tz3.nextToken(), getItemData(dw));
					controlList.subPages[i].setCellValue(choice.value, colInd - 1, cellValue);
				}
				Utils.runOnHandler(true, uiHandler, new RefreshAdapterTask2(this, i));

				break;
			}
		}

	}

	void deleteListRow(ActionParams dw) {
		int controlId, i, r;

		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utils.toInt(Utils.extractBetween("CTRL(", tz.nextToken(), ")"));

		r = Utils.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));

		for (i = 0; i < controlList.subPageCount; ++i) {
			if (controlList.subPages[i].objectId == controlId) {
				// The value -1 is passed to removeRowAt unchanged and skips the row checks.
				if (r == -1)
					controlList.subPages[i].removeRecord(-1);
				else {
					if (r == 0) {
						// Here the selection comes from currentRow, and a negative result means
						// nothing is selected.
						r = controlList.subPages[i].getSelectedIndex();

						if (r >= 0)
							r = r + 1;
						else
							r = 0;

						if (r == 0) {
							CDadosCarregados.reportError(getItemStyle(dw), -1701,
									"Trying to delete selected line, but there is no selected line!",
									"1.778", dw.code);
							return;
						}
					}
					r = r - 1;

					if (r >= controlList.subPages[i].refreshLoop()) {
						CDadosCarregados.reportError(getItemStyle(dw), -1702,
								"Trying to delete line " + Utils.formatNumber(r + 1)
										+ ", but this line does not exist!", "1.779", dw.code);
						return;
					} else {
						controlList.subPages[i].removeRecord(r);
					}
				}

				break;
			}
		}

		CDadosCarregados.reportSuccess(getItemStyle(dw));
	}

	void refreshControl(ActionParams dw) {
		int controlId, from, to;

		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utils.toInt(Utils.extractBetween("CTRL(", tz.nextToken(), ")"));

		from = Utils.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));
		to = Utils.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));

		// Only sdlControls are searched. An unknown id does nothing and sets no error.
		for (int i = 0; i < controlList.typeTwoCount; ++i)
			if (controlList.typeTwoControls[i].objectId == controlId) {
				Utils.runOnHandler(true, uiHandler, new SelectTextTask(this, i, from, to));
				break;
			}
	}

	void setCurrentControl(ActionParams dw, int controlId) {
		int i;

		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		String destVar = tz.nextToken();
		String value = tz.nextToken();

		// CURRENTCTRL refers to the control passed in as controlId.
		if (destVar.equalsIgnoreCase("CURRENTCTRL")) {
			destVar = "CTRL(" + Utils.formatNumber(controlId) + ")";
		} else if (Utils.left(destVar, 8).equalsIgnoreCase("DYN_CTRL")) {
			String dynCtrl = formatValue(Utils.mid(destVar, 9, destVar.length() - 10), getItemData(dw));
			i = controlList.indexOfControl(dynCtrl);
			if (i >= 0)
				destVar = "CTRL(" + Utils.formatNumber(i) + ")";
			else {
				CDadosCarregados.reportError(getItemStyle(dw), -17, "Control \"" + dynCtrl + "\"not found!",
						"1.1885", dw.code);
				return;
			}
		}

		controlId = Utils.toInt(Utils.extractBetween("CTRL(", destVar, ")"));

		boolean found = false;

		int controlCount = controlList.controlCount;
		ControlBase[] controls = controlList.controls;

		for (i = 0; i < controlCount; ++i) {
			if (controls[i].objectId == controlId) {
				found = true;
				break;
			}
		}
		if (found == false) {
			CDadosCarregados.reportError(getItemStyle(dw), -17, "Control \"" + destVar + "\"not found!",
					"1.1446", dw.code);
			return;
		}

		// Here i still indexes the control the loop stopped on. Its tooltip is copied into the
		// variable named by the second argument.
		setFieldValue(value, controls[i].tooltip, true, true, getItemData(dw));

		CDadosCarregados.reportSuccess(getItemStyle(dw));
	}




	// Sets the text of a control given as CURRENTCTRL, DYN_CTRL(name) or CTRL(id)
	void setControlValue(ActionParams params, int value)
	{
		int id;
		String ctrlName = "", result;
		Tokenizer tok = new Tokenizer(getItemText(params), fieldDelimiter);

		ctrlName = tok.nextToken();
		result = tok.nextToken();

		if (ctrlName.equalsIgnoreCase("CURRENTCTRL"))
			ctrlName = "CTRL("+Utils.formatNumber(value)+")";
		else if (Utils.left(ctrlName, 8).equalsIgnoreCase("DYN_CTRL"))
		{
			ctrlName = formatValue(Utils.mid(ctrlName, 9, ctrlName.length()-10), getItemData(params));
			value = controlList.indexOfControl(ctrlName);
			if (value < 0)
			{
				CDadosCarregados.reportError(getItemStyle(params), -17, "Control \""+ctrlName+"\"not found!", "1.1884", params.code);
				return;
			}
			ctrlName = "CTRL("+Utils.formatNumber(value)+")";
		}

		id = Utils.toInt(Utils.extractBetween("CTRL(", ctrlName, ")"));
		result = formatValue(result, getItemData(params));
		ControlBase[] controls = controlList.controls;
		for (int i=0, n=controlList.controlCount; i<n; ++i)
		{
			if (controls[i].objectId == id)
			{
				controls[i].tooltip = result;
				CDadosCarregados.reportSuccess(getItemStyle(params));
				return;
			}
		}
		CDadosCarregados.reportError(getItemStyle(params), -17, "Control \""+ctrlName+"\"not found!", "1.1446", params.code);
	}


	// This function builds the strings to insert/update/delete the record from the controls linked to the table
	boolean buildFieldClauses(String schema, String table, boolean isLocal,
			DbType driver, boolean useAltQuery, StringHolder columnsOut,
			StringHolder valuesOut, StringHolder setOut, StringHolder whereOut, IntHolder fieldCount,
			IntHolder keyCount, ActionParams params)
	{
		int flag;
		String t, t_mask = "", SchemaInf;
		int i, n;
		ControlBase[] v;
		DbCursor TBC = new DbCursor(CDadosCarregados.projectDb);

		fieldCount.value = 0;
		keyCount.value = 0;
		if (columnsOut != null)
			columnsOut.value = "";
		if (valuesOut != null)
			valuesOut.value = "";
		if (setOut != null)
			setOut.value = "";
		if (whereOut != null)
			whereOut.value = "";

		if (!isLocal || driver == DbType.SQLITE)
		{
			if (columnsOut != null)
			{
				if (useAltQuery)
					columnsOut.value = "Insert Into "+schema+"\""+table+"\" (";
				else
					columnsOut.value = "Insert Into "+schema+table+" (";
			}
			if (valuesOut != null)
				valuesOut.value = " Values(";
			if (setOut != null)
			{
				if (useAltQuery)
					setOut.value = "Update "+schema+"\""+table+"\" Set ";
				else
					setOut.value = "Update "+schema+table+" Set ";
			}
		}
		else
		{
			if (columnsOut != null)
				columnsOut.value = "Insert Into "+schema+"\""+table+"\" (M_SYN";
			if (valuesOut != null)
				valuesOut.value = " Values('N'";
			if (setOut != null)
				setOut.value = "Update "+schema+"\""+table+"\" Set M_SYN = 'N'";
		}

		SchemaInf = DbConnection.findSchemaPrefix(table);

		v = controlList.controls;
		for (i=0, n=controlList.controlCount; i<n; ++i)
		{
			if (v[i].valueFormat.equalsIgnoreCase(table) && (!v[i].placeholder.equals("")))
			{
				if (!TBC.execute("Select TBCTYP, TBCKEY, TBCIMK From "+SchemaInf+"MFTBC, "+SchemaInf+"MFTAB Where TABTAB = '"+table+"' And TBCIDO = TABIDO And TBCCOL = '"+v[i].placeholder+"'"))
				{
					CDadosCarregados.reportError(getItemStyle(params), -408, "Error reading the fields from the table "+table, "1.14", getItemId(params));
					TBC.close();
					return false;
				}
				TBC.moveFirst(); // MoveFirst
				if (TBC.isEof()) // EOF
				{
					CDadosCarregados.reportError(getItemStyle(params), -409, "There is no field "+v[i].placeholder+" on the table "+table, "1.16", getItemId(params));
					TBC.close();
					return false;
				}

				if (!isLocal || driver == DbType.SQLITE)
				{
					if (fieldCount.value != 0)
					{
						if (columnsOut != null)
							columnsOut.value += ", ";
						if (valuesOut != null)
							valuesOut.value += ", ";
						if (setOut != null)
							setOut.value += ", ";
					}
				}
				else
				{
					if (columnsOut != null)
						columnsOut.value += ", ";
					if (valuesOut != null)
						valuesOut.value += ", ";
					if (setOut != null)
						setOut.value += ", ";
				}

				if (useAltQuery)
				{
					if (columnsOut != null)
						columnsOut.value += "\""+v[i].placeholder+"\"";
					if (setOut != null)
						setOut.value += "\""+v[i].placeholder+"\" = ";
				}
				else
				{
					if (columnsOut != null)
						columnsOut.value += v[i].placeholder;
					if (setOut != null)
						setOut.value += v[i].placeholder+" = ";
				}

				flag = Utils.toInt(TBC.getString(0));
				if (flag != 1 && flag != 4 && flag != 5 && flag != 6)
				{
					// Numeric field: written without quotes
					t = v[i].getText2();
					if (t.equals(""))
						t = "0";
					else if (t.startsWith("."))
						t = "0"+t;
					if (valuesOut != null)
						valuesOut.value += t;
					if (setOut != null)
						setOut.value += t;

					if (TBC.getString(1).equals("1"))
					{
						if (whereOut != null)
						{
							if (keyCount.value != 0)
								whereOut.value += " And ";
							if (useAltQuery)
								whereOut.value += " \""+v[i].placeholder+"\" = "+t;
							else
								whereOut.value += " "+v[i].placeholder+" = "+t;
						}
						keyCount.value = keyCount.value + 1;
					}
				}
				else
				{
					t = v[i].quoteValue(false);
					if (t.equals("") && v[i].locked)
					{
						CDadosCarregados.reportError(getItemStyle(params), -302,
							"It is necessary to fill the control linked to the field "+v[i].placeholder+" of the table "+v[i].valueFormat, "1.15",
							getItemId(params));
						TBC.close();
						return false;
					}
					if (!isLocal)
					{
						// Apply the column's mask (TBCIMK) to the value
						t_mask = TBC.getString(2);
						if (flag == 4)
							t = Utils.formatDate(t, t_mask);
						else if (flag == 5)
							t = Utils.formatTime(t, t_mask);
						else if (flag == 6)
							t = Utils.formatDateTime(t, t_mask);
					}

					// A mask holding a function call, e.g. "...(...)", is written without quotes
					if (flag != 1 && (flag != 4 && flag != 5 && flag != 6 || !isLocal && t_mask.indexOf('(') >= 0 && t_mask.indexOf(')') >= 0))
					{
						if (valuesOut != null)
							valuesOut.value += t;
						if (setOut != null)
							setOut.value += t;
					}
					else
					{
						if (valuesOut != null)
							valuesOut.value += "'"+t+"'";
						if (setOut != null)
							setOut.value += "'"+t+"'";
					}

					if (TBC.getString(1).equals("1"))
					{
						if (whereOut != null)
						{
							if (keyCount.value != 0)
								whereOut.value += " And ";
							if (flag != 1 && (flag != 4 && flag != 5 && flag != 6 || !isLocal && t_mask.indexOf('(') >= 0 && t_mask.indexOf(')') >= 0))
							{
								if (useAltQuery)
									whereOut.value += " \""+v[i].placeholder+"\" = "+t;
								else
									whereOut.value += " "+v[i].placeholder+" = "+t;
							}
							else
							{
								if (useAltQuery)
									whereOut.value += " \""+v[i].placeholder+"\" = '"+t+"'";
								else
									whereOut.value += " "+v[i].placeholder+" = '"+t+"'";
							}
						}
						keyCount.value = keyCount.value + 1;
					}
				}
				fieldCount.value = fieldCount.value + 1;
			}
		}
		TBC.close();

		return true;
	}

	// Inserts the record, or updates it when a record with the same key already exists
	void saveNewRecord(ActionParams params)
	{
		String table = Utils.extractBetween("TBL(", getItemText(params), ")");
		int i, n;
		IntHolder fieldCount = new IntHolder(0);
		DbCursor TBC = new DbCursor(CDadosCarregados.projectDb);
		DbConnection DB = new DbConnection();
		StringHolder INSERT_VALUES = new StringHolder("");
		StringHolder INSERT_FIELDS = new StringHolder("");
		StringHolder UPDATE_SET = new StringHolder("");
		StringHolder UPDATE_WHERE = new StringHolder("");
		IntHolder keyCount = new IntHolder(0);
		String SchemaInf;

		if (!DB.loadOdbcConfig(getItemLabel(params), "", table, true))
		{
			CDadosCarregados.reportError(getItemStyle(params), DB.errorCode, DB.errorMessage, "1.84", params.code);
			TBC.close();
			return;
		}
		if (!buildFieldClauses(DB.schemaPrefix, table, DB.isLocal, DB.driver, DB.useAltQuery, INSERT_FIELDS, INSERT_VALUES, UPDATE_SET, UPDATE_WHERE, fieldCount, keyCount, params))
		{
			TBC.close();
			DB.disconnect();
			return;
		}
		if (fieldCount.value == 0)
		{
			CDadosCarregados.reportError(getItemStyle(params), -303, "There are no fields to insert on the table "+table, "1.102", params.code);
			TBC.close();
			DB.disconnect();
			return;
		}
		SchemaInf = DbConnection.findSchemaPrefix(table);
		if (!TBC.execute("Select Count(*) From "+SchemaInf+"MFTBC, "+SchemaInf+"MFTAB Where TABTAB = '"+table+"' And TBCIDO = TABIDO And TBCKEY = 1"))
		{
			CDadosCarregados.reportError(getItemStyle(params), -408, "Error reading the fields from the table "+table, "1.517", params.code);
			TBC.close();
			DB.disconnect();
			return;
		}
		TBC.moveFirst(); // MoveFirst
		if (TBC.isEof() == false && keyCount.value < Utils.toInt(TBC.getString(0))) //EOF
		{
			CDadosCarregados.reportError(getItemStyle(params), -7, "Primary key for table \""+table+"\" not specified!", "1.518", params.code);
			TBC.close();
			DB.disconnect();
			return;
		}
		if (keyCount.value != 0)
		{
			if (!DB.execute(DB.useAltQuery?
					(DB.noLogin?"Select * From "+DB.schemaPrefix+"\""+table+"\"(nolock) Where "+UPDATE_WHERE.value:"Select * From "+DB.schemaPrefix+"\""+table+"\" Where "+UPDATE_WHERE.value) :
						(DB.noLogin?"Select * From "+DB.schemaPrefix+table+"(nolock) Where "+UPDATE_WHERE.value:"Select * From "+DB.schemaPrefix+table+" Where "+UPDATE_WHERE.value)
					))
			{
				CDadosCarregados.reportError(getItemStyle(params), -304, "Error reading the records from the table "+table+"\n"+DB.errorMessage, "1.103", params.code);
				TBC.close();
				DB.disconnect();
				return;
			}
			DB.moveFirst();
			if (DB.isEof())
			{
				INSERT_VALUES.value += ")";
				INSERT_FIELDS.value += ")";
				if (!DB.execute(INSERT_FIELDS.value+INSERT_VALUES.value))
				{
					CDadosCarregados.reportError(getItemStyle(params), -305, "Error inserting a record on the table "+table+"\n"+DB.errorMessage, "1.104", params.code);
					TBC.close();
					DB.disconnect();
					return;
				}
			}
			else
			{
				if (!DB.execute(UPDATE_SET.value+" Where "+UPDATE_WHERE.value))
				{
					CDadosCarregados.reportError(getItemStyle(params), -309, "Error updating a record from the table "+table+"\n"+DB.errorMessage, "1.105", params.code);
					TBC.close();
					DB.disconnect();
					return;
				}
			}
		}
		else
		{
			INSERT_VALUES.value += ")";
			INSERT_FIELDS.value += ")";
			if (!DB.execute(INSERT_FIELDS.value+INSERT_VALUES.value))
			{
				CDadosCarregados.reportError(getItemStyle(params), -305, "Error inserting a record on the table "+table+"\n"+DB.errorMessage, "1.106", params.code);
				TBC.close();
				DB.disconnect();
				return;
			}
		}
		DB.disconnect();

		for (i=0, n=tableCount; i<n && !menuItems[i].tableName.equalsIgnoreCase(table); ++i);

		if (i<n)
		{
			int origCount = menuItems[i].recordSet.currentRow;
			if (!executeTableQuery(i, params))
			{
				TBC.close();
				return;
			}
			if (!Utils.moveToPosition(menuItems[i].recordSet, origCount))
				Utils.closeQuery(menuItems[i].recordSet); // Esta linha fecha a query
		}

		CDadosCarregados.reportSuccess(getItemStyle(params));
		TBC.close();
	}

	// Inserts the record; fails when a record with the same key already exists
	void insertRecord(ActionParams params)
	{
		String table = Utils.extractBetween("TBL(", getItemText(params), ")");
		int i, n;
		IntHolder fieldCount = new IntHolder(0);
		DbCursor TBC = new DbCursor(CDadosCarregados.projectDb);
		DbConnection DB = new DbConnection();
		StringHolder INSERT_VALUES = new StringHolder("");
		StringHolder INSERT_FIELDS = new StringHolder("");
		StringHolder UPDATE_WHERE = new StringHolder("");
		IntHolder keyCount = new IntHolder(0);
		String SchemaInf;

		if (!DB.loadOdbcConfig(getItemLabel(params), "", table, true))
		{
			CDadosCarregados.reportError(getItemStyle(params), DB.errorCode, DB.errorMessage, "1.10", params.code);
			TBC.close();
			return;
		}
		if (!buildFieldClauses(DB.schemaPrefix, table, DB.isLocal, DB.driver, DB.useAltQuery, INSERT_FIELDS, INSERT_VALUES, null, UPDATE_WHERE, fieldCount, keyCount, params))
		{
			TBC.close();
			DB.disconnect();
			return;
		}
		if (fieldCount.value == 0)
		{
			CDadosCarregados.reportError(getItemStyle(params), -303, "There are no fields to insert on the table "+table, "1.28", params.code);
			TBC.close();
			DB.disconnect();
			return;
		}

		SchemaInf = DbConnection.findSchemaPrefix(table);
		if (!TBC.execute("Select Count(*) From "+SchemaInf+"MFTBC, "+SchemaInf+"MFTAB Where TABTAB = '"+table+"' And TBCIDO = TABIDO And TBCKEY = 1"))
		{
			CDadosCarregados.reportError(getItemStyle(params), -408, "Error reading the fields from the table "+table, "1.523", params.code);
			TBC.close();
			DB.disconnect();
			return;
		}
		TBC.moveFirst(); // MoveFirst
		if (TBC.isEof() == false && keyCount.value < Utils.toInt(TBC.getString(0)))//EOF
			keyCount.value = 0;

		if (keyCount.value != 0)
		{
			if (!DB.execute(DB.useAltQuery? 
					(DB.noLogin?"Select * From "+DB.schemaPrefix+"\""+table+"\"(nolock) Where "+UPDATE_WHERE.value:"Select * From "+DB.schemaPrefix+"\""+table+"\" Where "+UPDATE_WHERE.value) :
						(DB.noLogin?"Select * From "+DB.schemaPrefix+table+"(nolock) Where "+UPDATE_WHERE.value:"Select * From "+DB.schemaPrefix+table+" Where "+UPDATE_WHERE.value)
					))
			{
				CDadosCarregados.reportError(getItemStyle(params), -304, "Error reading the records from the table "+table+"\n"+DB.errorMessage, "1.29", params.code);
				TBC.close();
				DB.disconnect();
				return;
			}

			DB.moveFirst();
			if (DB.isEof())
			{
				INSERT_VALUES.value += ")";
				INSERT_FIELDS.value += ")";
				if (!DB.execute(INSERT_FIELDS.value+INSERT_VALUES.value))
				{
					CDadosCarregados.reportError(getItemStyle(params), -305, "Error inserting a record on the table "+table+"\n"+DB.errorMessage, "1.30", params.code);
					TBC.close();
					DB.disconnect();
					return;
				}
			}
			else 
			{
				CDadosCarregados.reportError(getItemStyle(params), -306, "It's not possible to insert a record in the table \""+table+"\". It would create duplicate records on primary key!", "1.31", params.code);
				TBC.close();
				DB.disconnect();
				return;
			}
		}
		else
		{
			INSERT_VALUES.value += ")";
			INSERT_FIELDS.value += ")";
			if (!DB.execute(INSERT_FIELDS.value+INSERT_VALUES.value))
			{
				CDadosCarregados.reportError(getItemStyle(params), -305, "Error inserting a record on the table "+table+"\n"+DB.errorMessage, "1.32", params.code);
				TBC.close();
				DB.disconnect();
				return;
			}
		}
		DB.disconnect();

		for (i=0, n=tableCount; (i<n) && !menuItems[i].tableName.equalsIgnoreCase(table); ++i);

		if (i<n)
		{
			int origCount = menuItems[i].recordSet.currentRow;
			if (!executeTableQuery(i, params))
			{
				TBC.close();
				return;
			}
			if (!Utils.moveToPosition(menuItems[i].recordSet, origCount))
				Utils.closeQuery(menuItems[i].recordSet); // Esta linha fecha a query
		}
		CDadosCarregados.reportSuccess(getItemStyle(params));
		TBC.close();
	}

	// Updates the record identified by the complete primary key
	void updateRecord(ActionParams params)
	{
		String table = Utils.extractBetween("TBL(", getItemText(params), ")");
		int i, n;
		IntHolder fieldCount = new IntHolder(0);
		DbCursor TBC = new DbCursor(CDadosCarregados.projectDb);
		DbConnection DB = new DbConnection();
		StringHolder UPDATE_SET = new StringHolder("");
		StringHolder UPDATE_WHERE = new StringHolder("");
		IntHolder keyCount = new IntHolder(0);
		String SchemaInf;

		if (!DB.loadOdbcConfig(getItemLabel(params), "", table, true))
		{
			CDadosCarregados.reportError(getItemStyle(params), DB.errorCode, DB.errorMessage, "1.59", params.code);
			TBC.close();
			return;
		}
		if (!buildFieldClauses(DB.schemaPrefix, table, DB.isLocal, DB.driver, DB.useAltQuery, null, null, UPDATE_SET, UPDATE_WHERE, fieldCount, keyCount, params))
		{
			TBC.close();
			DB.disconnect();
			return;
		}
		if (fieldCount.value == 0)
		{
			CDadosCarregados.reportError(getItemStyle(params), -303, "There are no fields to update on the table "+table, "1.77", params.code);
			TBC.close();
			DB.disconnect();
			return;
		}
		SchemaInf = DbConnection.findSchemaPrefix(table);
		if (!TBC.execute("Select Count(*) From "+SchemaInf+"MFTBC, "+SchemaInf+"MFTAB Where TABTAB = '"+table+"' And TBCIDO = TABIDO And TBCKEY = 1"))
		{
			CDadosCarregados.reportError(getItemStyle(params), -408, "Error reading the fields from the table "+table, "1.519", params.code);
			TBC.close();
			DB.disconnect();
			return;
		}
		TBC.moveFirst(); // MoveFirst
		if (TBC.isEof() == false && keyCount.value < Utils.toInt(TBC.getString(0))) //EOF
		{
			CDadosCarregados.reportError(getItemStyle(params), -7, "Primary key for table \""+table+"\" not specified!", "1.520", params.code);
			TBC.close();
			DB.disconnect();
			return;
		}
		if (keyCount.value != 0)
		{
			if (!DB.execute(UPDATE_SET.value+" Where "+UPDATE_WHERE.value))
			{
				CDadosCarregados.reportError(getItemStyle(params), -309, "Error updating a record from the table "+table+"\n"+DB.errorMessage, "1.78", params.code);
				TBC.close();
				DB.disconnect();
				return;
			}
		}
		else
		{
			CDadosCarregados.reportError(getItemStyle(params), -308, "Not possible to update a record from the table \""+table+"\". No key found or incomplete key!", "1.79", params.code);
			TBC.close();
			DB.disconnect();
			return;
		}
		DB.disconnect();

		for (i=0, n=tableCount; (i<n) && !menuItems[i].tableName.equalsIgnoreCase(table); ++i);

		if (i<n)
		{
			int origCount = menuItems[i].recordSet.currentRow;
			if (!executeTableQuery(i, params))
			{
				TBC.close();
				return;
			}
			if (!Utils.moveToPosition(menuItems[i].recordSet, origCount))
				Utils.closeQuery(menuItems[i].recordSet); // Esta linha fecha a query
		}

		CDadosCarregados.reportSuccess(getItemStyle(params));
		TBC.close();
	}

	// Deletes the record identified by the complete primary key
	void deleteRecord(ActionParams params)
	{
		String table = Utils.extractBetween("TBL(", getItemText(params), ")");
		int i, n;
		IntHolder fieldCount = new IntHolder(0);
		DbCursor TBC = new DbCursor(CDadosCarregados.projectDb);
		DbConnection DB = new DbConnection();
		StringHolder UPDATE_WHERE = new StringHolder("");
		IntHolder keyCount = new IntHolder(0);
		String SchemaInf;

		if (!DB.loadOdbcConfig(getItemLabel(params), "", table, true))
		{
			CDadosCarregados.reportError(getItemStyle(params), DB.errorCode, DB.errorMessage, "1.39", params.code);
			TBC.close();
			return;
		}
		if (!buildFieldClauses(DB.schemaPrefix, table, DB.isLocal, DB.driver, DB.useAltQuery, null, null, null, UPDATE_WHERE, fieldCount, keyCount, params))
		{
			TBC.close();
			DB.disconnect();
			return;
		}

		SchemaInf = DbConnection.findSchemaPrefix(table);
		if (!TBC.execute("Select Count(*) From "+SchemaInf+"MFTBC, "+SchemaInf+"MFTAB Where TABTAB = '"+table+"' And TBCIDO = TABIDO And TBCKEY = 1"))
		{
			CDadosCarregados.reportError(getItemStyle(params), -408, "Error reading the fields from the table "+table, "1.521", params.code);
			TBC.close();
			DB.disconnect();
			return;
		}
		TBC.moveFirst(); // MoveFirst
		if (TBC.isEof() == false && keyCount.value < Utils.toInt(TBC.getString(0))) //EOF
		{
			CDadosCarregados.reportError(getItemStyle(params), -7, "Primary key for table \""+table+"\" not specified!", "1.522", params.code);
			TBC.close();
			DB.disconnect();
			return;
		}
		if (keyCount.value != 0)
		{
			if (!DB.execute(DB.useAltQuery?"Delete From "+DB.schemaPrefix+"\""+table+"\" Where "+UPDATE_WHERE.value:"Delete From "+DB.schemaPrefix+table+" Where "+UPDATE_WHERE.value))
			{
				CDadosCarregados.reportError(getItemStyle(params), -307, "Error deleting a record from the table "+table+"\n"+DB.errorMessage, "1.53", params.code);
				TBC.close();
				DB.disconnect();
				return;
			}
		}
		else
		{
			CDadosCarregados.reportError(getItemStyle(params), -308, "Not possible to delete a record from table \""+table+"\". Key not found or incomplete!", "1.54", params.code);
			TBC.close();
			DB.disconnect();
			return;
		}
		DB.disconnect();
		for (i=0, n=tableCount; (i<n) && !menuItems[i].tableName.equalsIgnoreCase(table); ++i);

		if (i<n)
		{
			int origCount = menuItems[i].recordSet.currentRow;
			if (!executeTableQuery(i, params))
			{
				TBC.close();
				return;
			}
			if (!Utils.moveToPosition(menuItems[i].recordSet, origCount))
				Utils.closeQuery(menuItems[i].recordSet); // Esta linha fecha a query
		}

		CDadosCarregados.reportSuccess(getItemStyle(params));
		TBC.close();
	}

	// Moves the table's query to its next record, running the query first if it isn't open
	void fetchNextRecord(ActionParams params)
	{
		int i;
		String table = Utils.extractBetween("TBL(", getItemText(params), ")");

		for (i=0; (i<tableCount) && !menuItems[i].tableName.equalsIgnoreCase(table); ++i);

		if ((i<tableCount) && (menuItems[i].isOpen || executeTableQuery(i, params)))
		{
			if (!Utils.moveNext(menuItems[i].recordSet))
			{
				Utils.movePrevious(menuItems[i].recordSet);
				CDadosCarregados.reportError(getItemStyle(params), -301, "Record not found or reached end of records!", "1.3", params.code);
			}
			else
				CDadosCarregados.reportSuccess(getItemStyle(params));
		}
	}



  void moveToPreviousRecord(ActionParams ap)
  {
    String sTable = Utils.extractBetween("TBL(", getItemText(ap), ")");

    int nTable = -1;

    for(int k = 0; k < tableCount; ++k)
    {
      if( menuItems[k].tableName.equalsIgnoreCase(sTable) )
      {
        nTable = k;
        break;
      }
    }

    if( nTable == -1 )
    {
      CDadosCarregados.reportSuccess(getItemStyle(ap));
      return;
    }


    if( !menuItems[nTable].isOpen )
    {
      if( !executeTableQuery(nTable, ap) )
        return;
    }

    if( !Utils.movePrevious(menuItems[nTable].recordSet) )
    {
      Utils.moveNext(menuItems[nTable].recordSet);

      CDadosCarregados.reportError(getItemStyle(ap), -301, "Record not found or was already on first record!", "1.5", ap.code);
    }
    else
      CDadosCarregados.reportSuccess(getItemStyle(ap));
  }

  void moveToNextRecord(ActionParams ap)
  {
    String sTable = Utils.extractBetween("TBL(", getItemText(ap), ")");

    int nTable = -1;

    for(int k = 0; k < tableCount; ++k)
    {
      if( menuItems[k].tableName.equalsIgnoreCase(sTable) )
      {
        nTable = k;
        break;
      }
    }

    if( nTable == -1 )
    {
      CDadosCarregados.reportSuccess(getItemStyle(ap));
      return;
    }


    if( !menuItems[nTable].isOpen )
    {
      if( !executeTableQuery(nTable, ap) )
        return;
    }

    if( !Utils.moveNext(menuItems[nTable].recordSet) )
    {
      CDadosCarregados.reportError(getItemStyle(ap), -301, "Record not found!", "1.7", ap.code);
    }
    else
      CDadosCarregados.reportSuccess(getItemStyle(ap));
  }

  void deleteRecord2(ActionParams ap)
  {
    String sTable = Utils.extractBetween("TBL(", getItemText(ap), ")");

    int nTable = -1;

    for(int k = 0; k < tableCount; ++k)
    {
      if( menuItems[k].tableName.equalsIgnoreCase(sTable) )
      {
        nTable = k;
        break;
      }
    }

    if( nTable == -1 )
    {
      CDadosCarregados.reportSuccess(getItemStyle(ap));
      return;
    }


    if( !menuItems[nTable].isOpen )
    {
      if( !executeTableQuery(nTable, ap) )
        return;
    }

    if( !Utils.deleteCurrentRecord(menuItems[nTable].recordSet) )
    {
      CDadosCarregados.reportError(getItemStyle(ap), -301, "Record not found!", "1.9", ap.code);
    }
    else
      CDadosCarregados.reportSuccess(getItemStyle(ap));
  }

  void locateRecord(ActionParams ap)
  {
    Tokenizer tokens = new Tokenizer(getItemText(ap), fieldDelimiter);

    String sTable = Utils.extractBetween("TBL(", tokens.nextToken(), ")");
    String sSearchFields = tokens.nextToken();

    int nTable = -1;

    for(int k = 0; k < tableCount; ++k)
    {
      if( menuItems[k].tableName.equalsIgnoreCase(sTable) )
      {
        nTable = k;
        break;
      }
    }

    if( nTable == -1 )
    {
      CDadosCarregados.reportSuccess(getItemStyle(ap));
      return;
    }

    if( !menuItems[nTable].isOpen )
    {
      if( !executeTableQuery(nTable, ap) )
        return;
    }

    boolean bLocated = false;
    int nPos = 0;
    boolean bNotEqual = true;

    if( !sSearchFields.equals("") )
    {
      int numFields = Utils.countChar(sSearchFields, '\u0004') + 1;

      int[] aColIndex = new int[numFields];
      String[] aSearchFields = new String[numFields];
      // true: compared as text, false: compared as numbers
      boolean[] abCompareAsText = new boolean[numFields];

      int nCount = 0;


      Tokenizer tokens2 = new Tokenizer(sSearchFields, itemDelimiter);

      while( tokens2.hasMoreTokens() )
      {
        String sFields = tokens2.nextToken();

        if( sFields.equals("") )
          break;

        Tokenizer tokens3 = new Tokenizer(sFields, valueDelimiter);

        String sFieldName = tokens3.nextToken();

        abCompareAsText[nCount] = tokens3.nextToken().equals("1");

        if( abCompareAsText[nCount] )
          aSearchFields[nCount] = formatValue(tokens3.nextToken(), getItemData(ap));
        else
          aSearchFields[nCount] = formatValueCompact(tokens3.nextToken(), getItemData(ap));

        aColIndex[nCount] = findControlIndex(sTable, sFieldName);

        ++nCount;
      }


      nPos = 0;
      int records = Utils.getRecordCount(menuItems[nTable].recordSet);

      for(nPos = 0; nPos < records; ++nPos)
      {
        bNotEqual = false;

        for(int k = 0; k < numFields; ++k)
        {
          if( abCompareAsText[k] )
          {
            if( !aSearchFields[k].equals(Utils.getFieldValue(menuItems[nTable].recordSet, aColIndex[k], nPos)) )
            {
              bNotEqual = true;
              break;
            }
          }
          else
          {
            if( Utils.toDouble(aSearchFields[k])
                != Utils.toDouble(Utils.getFieldValue(menuItems[nTable].recordSet, aColIndex[k], nPos)) )
            {
              bNotEqual = true;
              break;
            }
          }
        }

        if( !bNotEqual )
        {
          bLocated = true;
          break;
        }
      }
    }
    else
    {
      bLocated = true;
      nPos = 0;
    }

    if( !bLocated )
    {
      CDadosCarregados.reportError(getItemStyle(ap), -301, "Record not found!", "1.1493", ap.code);
    }
    else if( !Utils.moveToPosition(menuItems[nTable].recordSet, nPos) )
    {
      CDadosCarregados.reportError(getItemStyle(ap), -301, "Record not found!", "1.1494", ap.code);
    }
    else
      CDadosCarregados.reportSuccess(getItemStyle(ap));
  }

  void revertRecord(ActionParams ap)
  {
    String sTable = Utils.extractBetween("TBL(", getItemText(ap), ")");

    int nTable = -1;

    for(int k = 0; k < tableCount; ++k)
    {
      if( menuItems[k].tableName.equalsIgnoreCase(sTable) )
      {
        nTable = k;
        break;
      }
    }

    if( nTable == -1 )
    {
      CDadosCarregados.reportSuccess(getItemStyle(ap));
      return;
    }

    int nPos = menuItems[nTable].recordSet.currentRow;


    if( !executeTableQuery(nTable, ap) )
      return;

    if( !Utils.moveToPosition(menuItems[nTable].recordSet, nPos) )
    {
      Utils.moveNext(menuItems[nTable].recordSet);
    }

    CDadosCarregados.reportSuccess(getItemStyle(ap));
  }

  void setTableDefinition(ActionParams ap)
  {
    Tokenizer tokens = new Tokenizer(getItemText(ap), fieldDelimiter);

    String sTransType = tokens.nextToken();

    String sTable = Utils.extractBetween("TBL(", tokens.nextToken(), ")");

    int nAutomaticPosition = Utils.toInt(formatValueCompact(tokens.nextToken(), getItemData(ap)));

    String sWhere = tokens.nextToken();

    int nPosition = Utils.toInt(formatValueCompact(tokens.nextToken(), getItemData(ap)));

    String sOrder = tokens.nextToken();

    int k;

    for(k = 0; k < tableCount; ++k)
    {
      if( menuItems[k].tableName.equalsIgnoreCase(sTable) )
      {
        menuItems[k].version = sTransType;

        if( sTransType.equals("2.4") )
        {
          menuItems[k].filterClause = sWhere;
          menuItems[k].sortClause = sOrder;
          menuItems[k].resolvedWhere = "";
          menuItems[k].resolvedOrder = "";
        }
        else
        {
          menuItems[k].filterClause = sWhere;
          menuItems[k].sortClause = sOrder;
          menuItems[k].resolvedWhere = "";
          menuItems[k].resolvedOrder = "";
        }

        break;
      }
    }
  }

  boolean executeTableQuery(int nTable, ActionParams ap)
  {
    String sTable = menuItems[nTable].sql;

    String sSql;

    if( menuItems[nTable].version.equals("2.4") )
    {
      StringHolder sqlHolder = new StringHolder(sTable);

      menuItems[nTable].resolvedWhere = helper.build(menuItems[nTable].filterClause, sqlHolder,
          menuItems[nTable].useAltQuery, menuItems[nTable].noLogin, menuItems[nTable].schemaPrefix,
          getItemData(ap));

      menuItems[nTable].resolvedOrder = helper.build(menuItems[nTable].sortClause, sqlHolder,
          menuItems[nTable].useAltQuery, menuItems[nTable].noLogin, menuItems[nTable].schemaPrefix,
          getItemData(ap));

      sSql = sqlHolder.value;

      String sWhere = menuItems[nTable].resolvedWhere;
      String sCmd = Utils.trim(sWhere);


      // A clause that starts with ORDER/GROUP BY still needs a condition before it
      if( Utils.left(sCmd, 8).equalsIgnoreCase("ORDER BY") )
      {
        menuItems[nTable].resolvedWhere = " 1=1 " + menuItems[nTable].resolvedWhere;
      }
      else if( Utils.left(sCmd, 8).equalsIgnoreCase("GROUP BY") )
      {
        menuItems[nTable].resolvedWhere = " 1=1 " + menuItems[nTable].resolvedWhere;
      }
      else if( Utils.left(sCmd, 9).equalsIgnoreCase("ORDER  BY") )
      {
        menuItems[nTable].resolvedWhere = " 1=1 " + menuItems[nTable].resolvedWhere;
      }
      else if( Utils.left(sCmd, 9).equalsIgnoreCase("GROUP  BY") )
      {
        menuItems[nTable].resolvedWhere = " 1=1 " + menuItems[nTable].resolvedWhere;
      }
    }
    else
    {
      StringHolder sqlHolder = new StringHolder(sTable);

      menuItems[nTable].resolvedWhere = helper.build(menuItems[nTable].filterClause, null, 1, 1, sqlHolder,
          menuItems[nTable].useAltQuery, menuItems[nTable].noLogin, "", null, 0, null, 0);

      menuItems[nTable].resolvedOrder = formatValue(menuItems[nTable].sortClause, null);

      sSql = sqlHolder.value;
    }

    if( !menuItems[nTable].resolvedWhere.equals("") )
    {
      sSql = sSql + " Where " + menuItems[nTable].resolvedWhere;
    }

    if( !menuItems[nTable].resolvedOrder.equals("") )
    {
      sSql = sSql + " Order By " + menuItems[nTable].resolvedOrder;
    }

    boolean bSuccess;

    if( !menuItems[nTable].useOdbc )
    {
      if( menuItems[nTable].driver == DbType.SQLITE )
      {
        if( !CDadosCarregados.isDatabaseAttached(menuItems[nTable].databaseName) )
        {
          String sFailed = CDadosCarregados.attachDatabase(menuItems[nTable].databaseName,
              menuItems[nTable].sqlitePath, menuItems[nTable].password);

          if( !sFailed.equals("") )
          {
            CDadosCarregados.reportError(getItemStyle(ap), -101,
                "Error executing query on table! Unable to connect to SQLite database!\r\n"
                    + sFailed, "1.1177", getItemId(ap));

            return false;
          }
        }
      }

      if( menuItems[nTable].recordSet.data != null )
      {
        ((DbCursor) menuItems[nTable].recordSet.data).close();

        menuItems[nTable].recordSet.data = null;
      }

      menuItems[nTable].isOpen = false;

      DbCursor rs = new DbCursor(CDadosCarregados.dataDb);

      if( !rs.execute(sSql) )
      {
        CDadosCarregados.reportError(getItemStyle(ap), -103,
            "Error executing query on table!\r\n" + rs.lastError + "\r\n" + sSql,
            "1.1178", getItemId(ap));

        rs.close();

        bSuccess = false;
      }
      else
      {
        getItemData(ap).queryInfo.recordCount = rs.getRowCount();

        menuItems[nTable].recordSet.remote = menuItems[nTable].useOdbc;

        if( rs.getRowCount() > 0 )
        {
          menuItems[nTable].recordSet.data = rs;
        }
        menuItems[nTable].recordSet.recordCount = rs.getRowCount();
        menuItems[nTable].recordSet.columnCount = rs.getColumnCount();
        menuItems[nTable].recordSet.currentRow = -1;

        if( menuItems[nTable].recordSet.data == null )
          rs.close();

        menuItems[nTable].isOpen = true;

        bSuccess = true;
      }
    }
    else
    {
      if( menuItems[nTable].recordSet.data != null )
        menuItems[nTable].recordSet.data = null;

      menuItems[nTable].isOpen = false;

      StringHolder sErrorMsg = new StringHolder("");

      IntHolder nHandle = new IntHolder(0);
      StringHolder sError = new StringHolder("");

      int code = CDadosCarregados.remoteDatabase.connect(nHandle,
          Utils.toInt(menuItems[nTable].port),
          menuItems[nTable].server,
          Utils.toInt(menuItems[nTable].timeout),
          Utils.toInt(menuItems[nTable].retries),
          Utils.toInt(menuItems[nTable].waitTime),
          menuItems[nTable].remotePassword, menuItems[nTable].encrypted,
          menuItems[nTable].remoteUser, menuItems[nTable].remoteUserPassword, Utils.toInt(CDadosCarregados.connectOption),
          CDadosCarregados.connectSettings,
          menuItems[nTable].driver,
          menuItems[nTable].odbcDsn,
          menuItems[nTable].databaseName,
          menuItems[nTable].userName,
          menuItems[nTable].password,
          menuItems[nTable].oledbProvider,
          menuItems[nTable].oledbServer,
          menuItems[nTable].oledbPort,
          menuItems[nTable].oledbConnString,
          menuItems[nTable].ltmEnabled,
          menuItems[nTable].rtmEnabled,
          sError, CDadosCarregados.connectContext);

      int nId = nHandle.value;

      if( code != 0 )
      {
        CDadosCarregados.reportError(getItemStyle(ap), -201,
            "Error executing query on table! Unable to connect to remote database!\r\n"
                + sError.value, "1.1179", getItemId(ap));

        bSuccess = false;
      }
      else
      {
        int nResult = 0;


        nResult = CDadosCarregados.remoteDatabase.executeQuery(nId, sSql);

        if( nResult < 0 )
        {
          CDadosCarregados.remoteDatabase.getLastError(nId, sErrorMsg);

          CDadosCarregados.remoteDatabase.release(nId);

          CDadosCarregados.reportError(getItemStyle(ap), -201,
              "Error connecting to remote database!\r\n" + sErrorMsg.value
                  + "\r\n" + sSql, "1.1587", getItemId(ap));

          bSuccess = false;
        }
        else if( nResult > 0 )
        {
          CDadosCarregados.remoteDatabase.getLastError(nId, sErrorMsg);

          CDadosCarregados.remoteDatabase.release(nId);

          CDadosCarregados.reportError(getItemStyle(ap), -202,
              "Error executing query on table! Error executing an SQL query in a remote database!\r\n"
                  + sErrorMsg.value + "\r\n" + sSql, "1.1180",
              getItemId(ap));

          bSuccess = false;
        }
        else
        {
          getItemData(ap).queryInfo.recordCount = CDadosCarregados.remoteDatabase
              .getRowCount(nId);

          menuItems[nTable].recordSet.remote = menuItems[nTable].useOdbc;

          if( CDadosCarregados.remoteDatabase.getRowCount(nId) > 0 )
          {
            menuItems[nTable].recordSet.data = CDadosCarregados.remoteDatabase.getResultData(nId);
          }
          menuItems[nTable].recordSet.recordCount = CDadosCarregados.remoteDatabase.getRowCount(nId);
          menuItems[nTable].recordSet.columnCount = CDadosCarregados.remoteDatabase.getColumnCount(nId);
          menuItems[nTable].recordSet.currentRow = -1;

          menuItems[nTable].isOpen = true;

          CDadosCarregados.remoteDatabase.release(nId);

          bSuccess = true;
        }
      }
    }

    return bSuccess;
  }

  int findControlIndex(String sTable, String sAttrib)
  {
    int nCtrl = 0;
    int ret = -1;
    int k;
    int j = controlList.controlCount;

    ControlBase[] controls = controlList.controls;

    for(k = 0; k < j; ++k)
    {
      if( controls[k].columnName.equals("") )
      {
        continue;
      }

      if( controls[k].columnName.equalsIgnoreCase(sTable)
          && controls[k].tableName.equals("") )
      {
        if( controls[k].fieldName.equalsIgnoreCase(sAttrib) )
        {
          ret = nCtrl;
          break;
        }

        ++nCtrl;
      }
    }

    return ret;
  }

  void queueControlUpdate(ActionParams ap, int row)
  {
    Tokenizer tokens = new Tokenizer(getItemText(ap), fieldDelimiter);

    String sControlsList = tokens.nextToken();
    String sType = tokens.nextToken();
    String sFormat = tokens.nextToken();
    int nPane;
    String sTmp;

    if( Utils.left(sTmp = tokens.nextToken(), 6).equalsIgnoreCase("PLANE(") )
      nPane = Utils.toInt(formatValueCompact(Utils.extractBetween("PLANE(", sTmp, ")"), getItemData(ap)));
    else 
      nPane = Utils.toInt(formatValueCompact(sTmp, getItemData(ap)));

    int nChangeType = Utils.toInt(formatValueCompact(tokens.nextToken(), getItemData(ap)));

    switch( Utils.toInt(sType) )
    {
      case 1:
        sFormat = formatValueCompact(sFormat, getItemData(ap));
        break;
      case 2:
        sFormat = formatValueCompact(sFormat, getItemData(ap));
        break;
      case 3:
        sFormat = formatValueCompact(sFormat, getItemData(ap));
        break;
      case 4:
        sFormat = formatValue(sFormat, getItemData(ap));
        break;
      case 5:
        sFormat = formatValue(sFormat, getItemData(ap));
        break;
      case 6:
        sFormat = formatValue(sFormat, getItemData(ap));
        break;
      case 7:
        sFormat = formatValueCompact(sFormat, getItemData(ap));
        break;
      case 8:
        sFormat = formatValueCompact(sFormat, getItemData(ap));
        break;
      case 9:
        sFormat = formatValueCompact(sFormat, getItemData(ap));
        break;
      case 10:
        sFormat = formatValueCompact(sFormat, getItemData(ap));
        break;
      case 11:
        sFormat = formatValueCompact(sFormat, getItemData(ap));
        break;
      case 12:
        sFormat = formatValueCompact(sFormat, getItemData(ap));
        break;
      case 13:
        sFormat = formatValueCompact(sFormat, getItemData(ap));
        break;
      case 14:
        sFormat = formatValue(sFormat, getItemData(ap));
        break;
      case 15:
        sFormat = formatValue(sFormat, getItemData(ap));
        break;
      case 16:
        sFormat = formatValueCompact(sFormat, getItemData(ap));
        break;
      case 17:
        sFormat = formatValueCompact(sFormat, getItemData(ap));
        break;
      case 18:
        sFormat = formatValue(sFormat, getItemData(ap));
        break;
      case 19:
        sFormat = formatValue(sFormat, getItemData(ap));
        break;

      default: 
        break;
    }

    tokens = new Tokenizer(sControlsList, itemDelimiter);

    BondResult result = new BondResult(false);

    Utils.runOnHandler(true, uiHandler, new ColumnQueryTask(this,
        tokens, result, row, ap, nPane, sType, sFormat, nChangeType));
  }

  void queueDynamicUpdate(ActionParams ap, int row)
  {
    boolean bApplyFormatNow = false;

    Tokenizer tokens = new Tokenizer(getItemText(ap), fieldDelimiter);

    String sName = tokens.nextToken();
    String sType = tokens.nextToken();
    String sFormat = tokens.nextToken();

    if( sName.equalsIgnoreCase("CURRENTCTRL") )
      sName = "CTRL(" + Utils.formatNumber(row) + ")";
    else if( Utils.left(sName, 8).equalsIgnoreCase("DYN_CTRL") )
    {
      String sNewFieldName = formatValue(
          Utils.mid(sName, 9, sName.length() - 10), getItemData(ap));

      int nId = controlList.indexOfControl(sNewFieldName);

      if( nId < 0 )
        return;

      sName = "CTRL(" + Utils.formatNumber(nId) + ")";
    }

    int nTmp = Utils.toInt(formatValueCompact(tokens.nextToken(), getItemData(ap)));

    switch( Utils.toInt(sType) )
    {
      case 1:
      case 2:
      case 3:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 13:
      case 16:
      case 17:
        break;
      case 4:
        bApplyFormatNow = true;
        break;
      case 5:
        bApplyFormatNow = true;
        break;
      case 6:
        bApplyFormatNow = true;
        break;
      case 14:
        bApplyFormatNow = true;
        break;
      case 15:
        bApplyFormatNow = true;
        break;
      case 18:
        bApplyFormatNow = true;
        break;
      case 19:
        bApplyFormatNow = true;
        break;
      default:
        bApplyFormatNow = true;
        break;
    }

    Utils.runOnHandler(true, uiHandler,
        new ControlPropertyReader(this, sName,
            sType, sFormat, bApplyFormatNow, ap, nTmp));
  }

  boolean saveDrawImage(ActionParams ap)
  {
    boolean success = false;

    Tokenizer tokens = new Tokenizer(getItemText(ap), fieldDelimiter);

    String sName = Utils.extractBetween("CTRL(", tokens.nextToken(), ")");
    String sFilename = formatValue(tokens.nextToken(), getItemData(ap));
    int nType = Utils.toInt(formatValueCompact(tokens.nextToken(), getItemData(ap)));

    switch( nType )
    {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        break;
      default: 
        // Image type taken from the file extension
        if( Utils.right(sFilename, 3).equalsIgnoreCase("JPG") ||
            Utils.right(sFilename, 4).equalsIgnoreCase("JPEG") )
        {
          nType = 2;
        }
        else if( Utils.right(sFilename, 3).equalsIgnoreCase("GIF") )
        {
          nType = 3;
        }
        else if( Utils.right(sFilename, 3).equalsIgnoreCase("PCX") )
        {
          nType = 4;
        }
        else if( Utils.right(sFilename, 3).equalsIgnoreCase("PNG") )
        {
          nType = 5;
        }
        else
          nType = 1;
    }

    int nControlId = Utils.toInt(sName);

    for(int k = 0; k < controlList.typeTwelveCount; ++k)
    {
      if( controlList.typeTwelveControls[k].objectId != nControlId )
        continue;

      DataCursor err = new DataCursor();

      boolean bRet = saveDrawToDb(sFilename, nType,
          controlList.typeTwelveControls[k], err);

      if( !bRet )
      {
        CDadosCarregados.reportError(getItemStyle(ap),
            err.errorCode, err.message, "1.2024;" + err.location, ap.code);
      }
      else
      {
        CDadosCarregados.reportSuccess(getItemStyle(ap));
        success = true;
      }

      return success;
    }

    CDadosCarregados.reportError(getItemStyle(ap), -310,
        "Error saving draw!\r\nControl not found", "1.2029", ap.code);

    return success;
  }

  boolean saveDrawToDb(String sFilename, int nType, GraphElement cb, DataCursor err)
  {
    BondResult result = new BondResult(true);

    Utils.runOnHandler(true, uiHandler, new SaveFileWithDbTask(this, cb,
        sFilename, nType, err, result));

    return result.value;
  }

  boolean saveDrawControl(ActionParams ap)
  {
    boolean success = true;

    Tokenizer tokens = new Tokenizer(getItemText(ap), fieldDelimiter);

    String sControlName = Utils.extractBetween("CTRL(", tokens.nextToken(), ")");
    String sFilename = formatValue(tokens.nextToken(), getItemData(ap));
    int nType = Utils.toInt(formatValueCompact(tokens.nextToken(), getItemData(ap)));

    switch( nType )
    {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        break;
      default: 
        // Image type taken from the file extension
        if( Utils.right(sFilename, 3).equalsIgnoreCase("JPG") ||
            Utils.right(sFilename, 4).equalsIgnoreCase("JPEG") )
        {
          nType = 2;
        }
        else if( Utils.right(sFilename, 3).equalsIgnoreCase("GIF") )
        {
          nType = 3;
        }
        else if( Utils.right(sFilename, 3).equalsIgnoreCase("PCX") )
        {
          nType = 4;
        }
        else if( Utils.right(sFilename, 3).equalsIgnoreCase("PNG") )
        {
          nType = 5;
        }
        else
          nType = 1;
    }

    int controlId = Utils.toInt(sControlName);


    ControlView cb = controlList.findItemById(controlId);

    if( cb == null )
    {
      CDadosCarregados.reportError(getItemStyle(ap), -310,
          "Error saving draw!\r\nControl not found", "1.137", ap.code);

      success = false;
    }
    else
    {
      DataCursor err = new DataCursor();

      if( !saveDrawToInfo(sFilename, nType, cb, err) )
      {
        CDadosCarregados.reportError(getItemStyle(ap), err.errorCode, err.message,
            "1.136;" + err.location, ap.code);

        success = false;
      }
      else
      {
        CDadosCarregados.reportSuccess(getItemStyle(ap));
        success = true;
      }
    }

    return success;
  }

  boolean saveDrawToInfo(String sFilename, int nType, ControlView cb, DataCursor err)
  {
    BondResult result = new BondResult(true);

    Utils.runOnHandler(true, uiHandler, new SaveFileWithStoreTask(this, cb,
        sFilename, nType, err, result));

    return result.value;
  }

  boolean setControlBounds(ActionParams ap)
  {
    Tokenizer tokens = new Tokenizer(getItemText(ap), fieldDelimiter);
    boolean bRet;

    int controlId = Utils.toInt(Utils.extractBetween("CTRL(", tokens.nextToken(), ")"));

    int x = scalePixelsForPlane(Utils.toInt(formatValueCompact(tokens.nextToken(), getItemData(ap))), 1);
    int y = scalePixelsForPlane(Utils.toInt(formatValueCompact(tokens.nextToken(), getItemData(ap))), 2);
    int w = scalePixelsForPlane(Utils.toInt(formatValueCompact(tokens.nextToken(), getItemData(ap))), 1);
    int h = scalePixelsForPlane(Utils.toInt(formatValueCompact(tokens.nextToken(), getItemData(ap))), 2);

    ControlView cb = controlList.findItemById(controlId);

    bRet = false;

    if( cb != null )
    {
      Utils.runOnHandler(true, uiHandler, new FormLayoutTask(this, cb, x, y, w, h));

      bRet = true;
    }

    return bRet;
  }

  void setControlText(ActionParams ap)
  {
    Tokenizer tokens = new Tokenizer(getItemText(ap), fieldDelimiter);

    String sControlName = Utils.extractBetween("CTRL(", tokens.nextToken(), ")");

    int x = scalePixelsForPlane(Utils.toInt(formatValueCompact(tokens.nextToken(), getItemData(ap))), 1);
    int y = scalePixelsForPlane(Utils.toInt(formatValueCompact(tokens.nextToken(), getItemData(ap))), 2);
    int w = scalePixelsForPlane(Utils.toInt(formatValueCompact(tokens.nextToken(), getItemData(ap))), 1);
    int h = scalePixelsForPlane(Utils.toInt(formatValueCompact(tokens.nextToken(), getItemData(ap))), 2);

    String sText = formatValue(tokens.nextToken(), getItemData(ap));
    String sFont = formatValueCompact(tokens.nextToken(), getItemData(ap));
    boolean bAlignTop = Utils.toLong(formatValueCompact(tokens.nextToken(), getItemData(ap))) == 1L;
    String sName = formatValue(tokens.nextToken(), getItemData(ap));

    int controlId = Utils.toInt(sControlName);


    ControlView cb = controlList.findItemById(controlId);

    if( cb != null )
    {
      Utils.runOnHandler(true, uiHandler, new ControlAddTask(this, cb,
          x, y, w, h, sText, sFont, bAlignTop, sName));
    }
  }

  void setControlStyle(ActionParams ap)
  {
    Tokenizer tokens = new Tokenizer(getItemText(ap), fieldDelimiter);

    String sControlName = Utils.extractBetween("CTRL(", tokens.nextToken(), ")");

    int x = scalePixelsForPlane(Utils.toInt(formatValueCompact(tokens.nextToken(), getItemData(ap))), 1);
    int y = scalePixelsForPlane(Utils.toInt(formatValueCompact(tokens.nextToken(), getItemData(ap))), 2);
    int w = scalePixelsForPlane(Utils.toInt(formatValueCompact(tokens.nextToken(), getItemData(ap))), 1);
    int h = scalePixelsForPlane(Utils.toInt(formatValueCompact(tokens.nextToken(), getItemData(ap))), 2);

    String sText = formatValue(tokens.nextToken(), getItemData(ap));
    String sFont = formatValueCompact(tokens.nextToken(), getItemData(ap));
    boolean bAlignTop = Utils.toLong(formatValueCompact(tokens.nextToken(), getItemData(ap))) == 1L;
    String sName = formatValue(tokens.nextToken(), getItemData(ap));

    int controlId = Utils.toInt(sControlName);


    ControlView cb = controlList.findItemById(controlId);

    if( cb != null )
    {
      Utils.runOnHandler(true, uiHandler, new ControlUpdateTask(this, cb,
          x, y, w, h, sText, sFont, bAlignTop, sName));
    }
  }

  void setControlRange(ActionParams ap)
  {
    Tokenizer tokens = new Tokenizer(getItemText(ap), fieldDelimiter);

    String sControlName = Utils.extractBetween("CTRL(", tokens.nextToken(), ")");

    int x = scalePixelsForPlane(Utils.toInt(formatValueCompact(tokens.nextToken(), getItemData(ap))), 1);
    int y = scalePixelsForPlane(Utils.toInt(formatValueCompact(tokens.nextToken(), getItemData(ap))), 2);
    int w = scalePixelsForPlane(Utils.toInt(formatValueCompact(tokens.nextToken(), getItemData(ap))), 1);
    int h = scalePixelsForPlane(Utils.toInt(formatValueCompact(tokens.nextToken(), getItemData(ap))), 2);

    String sProgress = formatValue(tokens.nextToken(), getItemData(ap));
    int nMin = Utils.toInt(formatValueCompact(tokens.nextToken(), getItemData(ap)));
    int nMax = Utils.toInt(formatValueCompact(tokens.nextToken(), getItemData(ap)));

    int controlId = Utils.toInt(sControlName);


    ControlView cb = controlList.findItemById(controlId);

    if( cb != null )
    {
      Utils.runOnHandler(true, uiHandler, new ControlInsertTask(this, cb,
          x, y, w, h, sProgress, nMin, nMax));
    }

  }



	void applyControlText(ActionParams actionParams) {
		Tokenizer toks = new Tokenizer(getItemText(actionParams), fieldDelimiter);
		String objectId = Utils.extractBetween("CTRL(", toks.nextToken(), ")");
		int left = scalePixelsForPlane(Utils.toInt(formatValueCompact(toks.nextToken(), getItemData(actionParams))), 1);
		int top = scalePixelsForPlane(Utils.toInt(formatValueCompact(toks.nextToken(), getItemData(actionParams))), 2);
		int width = scalePixelsForPlane(Utils.toInt(formatValueCompact(toks.nextToken(), getItemData(actionParams))), 1);
		int height = scalePixelsForPlane(Utils.toInt(formatValueCompact(toks.nextToken(), getItemData(actionParams))), 2);
		String text = formatValue(toks.nextToken(), getItemData(actionParams));

		int id = Utils.toInt(objectId);
		ControlView ctrl = controlList.findItemById(id);
		if (ctrl != null) {
			Utils.runOnHandler(true, uiHandler, new ControlRemoveTask(this, ctrl,
					text, left, top, width, height));
		}
	}

	void applyBarcodeConfig(ActionParams actionParams) {
		int position = 0;
		Tokenizer toks = new Tokenizer(getItemText(actionParams), fieldDelimiter);
		String objectId = Utils.extractBetween("CTRL(", toks.nextToken(), ")");
		int mode = Utils.toInt(formatValueCompact(toks.nextToken(), getItemData(actionParams)));
		int argInt;
		String text;
		String formatTxt;
		int typeIndex;
		String labelSpecTxt;
		String arg;
		if (mode == 2) {
			arg = formatValue(toks.nextToken(), getItemData(actionParams));
			formatTxt = formatValueCompact(toks.nextToken(), getItemData(actionParams));
			argInt = Utils.toInt(formatValueCompact(toks.nextToken(), getItemData(actionParams)));
			position = Utils.toInt(formatValueCompact(toks.nextToken(), getItemData(actionParams)));
			labelSpecTxt = formatValue(toks.nextToken(), getItemData(actionParams));
			text = "";
			typeIndex = 1;
		} else if (mode == 3) {
			typeIndex = Utils.toInt(formatValueCompact(toks.nextToken(), getItemData(actionParams)));
			labelSpecTxt = "";
			text = "";
			formatTxt = "";
			arg = "";
			argInt = 0;
		} else {
			text = formatValue(toks.nextToken(), getItemData(actionParams));
			formatTxt = "";
			typeIndex = 1;
			labelSpecTxt = "";
			arg = "";
			argInt = 0;
		}
		int id = Utils.toInt(objectId);
		ControlView ctrl = controlList.findItemById(id);
		if (ctrl != null) {
			if (mode == 2) {
				ctrl.setFont(arg, Utils.toInt(formatTxt), argInt, position, Utils.unquote(labelSpecTxt));
			} else if (mode == 3) {
				ctrl.setTouchDrawing(typeIndex);
			} else {
				ctrl.clear(Utils.unquote(text));
			}
		}
	}

	void submitControlData(ActionParams actionParams) {
		Tokenizer toks = new Tokenizer(getItemText(actionParams), fieldDelimiter);
		String objectId = Utils.extractBetween("CTRL(", toks.nextToken(), ")");
		int left = scalePixelsForPlane(Utils.toInt(formatValueCompact(toks.nextToken(), getItemData(actionParams))), 1);
		int top = scalePixelsForPlane(Utils.toInt(formatValueCompact(toks.nextToken(), getItemData(actionParams))), 2);
		int width = scalePixelsForPlane(Utils.toInt(formatValueCompact(toks.nextToken(), getItemData(actionParams))), 1);
		int height = scalePixelsForPlane(Utils.toInt(formatValueCompact(toks.nextToken(), getItemData(actionParams))), 2);
		String options = formatValueCompact(toks.nextToken(), getItemData(actionParams));
		int mode = Utils.toInt(formatValueCompact(toks.nextToken(), getItemData(actionParams)));
		String fileSpec = Utils.normalizePath(formatValue(toks.nextToken(), getItemData(actionParams)));
		int okVal = Utils.toInt(formatValueCompact(toks.nextToken(), getItemData(actionParams)));
		String labelSpecTxt = formatValue(toks.nextToken(), getItemData(actionParams));
		int id = Utils.toInt(objectId);
		ControlView ctrl = controlList.findItemById(id);
		if (ctrl != null) {
			StringHolder binder = new StringHolder("");
			Utils.runOnHandler(true, uiHandler, new ComputeResultTask(this, binder, ctrl, left, top, width, height,
					options, fileSpec, mode, okVal, labelSpecTxt));
			if (!binder.value.equals("")) {
				CDadosCarregados.reportError(getItemStyle(actionParams), -14, binder.value, "1.601", actionParams.code);
				return;
			}
		}
		CDadosCarregados.reportSuccess(getItemStyle(actionParams));
	}

	void setControlEnabled(ActionParams actionParams) {
		Tokenizer toks = new Tokenizer(getItemText(actionParams),
				fieldDelimiter);
		String objectId = Utils.extractBetween("CTRL(", toks.nextToken(), ")");
		String var = toks.nextToken();
		int id = Utils.toInt(objectId);
		ControlView ctrl = controlList.findItemById(id);
		if (ctrl != null)
			setFieldValue(var,
					ctrl.pen.enabled ? "1" : "0", false, false,
					getItemData(actionParams));
	}

	void openInputDialog(ActionParams actionParams) {
		Tokenizer toks = new Tokenizer(getItemText(actionParams),
				fieldDelimiter);
		int dialogType = Utils.toInt(toks.nextToken());
		String minValue = toks.nextToken();
		String maxValue = toks.nextToken();
		String inputMask = toks.nextToken();
		String containerVar = toks.nextToken();
		int passwordVal = Utils.toInt(formatValueCompact(toks.nextToken(), getItemData(actionParams)));
		int capsMode = Utils.toInt(formatValueCompact(toks.nextToken(), getItemData(actionParams)));
		int focusTypeVal = Utils.toInt(formatValueCompact(toks.nextToken(), getItemData(actionParams)));
		int xRatioPercent = Utils.toInt(formatValueCompact(toks.nextToken(), getItemData(actionParams)));
		int yRatioPercent = Utils.toInt(formatValueCompact(toks.nextToken(), getItemData(actionParams)));
		int allowNegative = Utils.toInt(formatValueCompact(toks.nextToken(), getItemData(actionParams)));
		String inputDef = formatValue(toks.nextToken(), getItemData(actionParams));
		String title = formatValue(toks.nextToken(), getItemData(actionParams));
		int multiLine = Utils.toInt(formatValueCompact(toks.nextToken(), getItemData(actionParams)));
		// Current value of the destination: a control, a global, local or task variable
		String currentValue;
		if (Utils.left(containerVar, 4).equalsIgnoreCase("CTRL")) {
			int controlId = Utils.toInt(Utils.mid(containerVar, 5, containerVar.length() - 6));
			currentValue = "";
			for (int j = 0; j < controlList.typeTwoCount; j++) {
				if (controlList.typeTwoControls[j].objectId == controlId) {
					FormControl plane = controlList.typeTwoControls[j];
					currentValue = controlList.typeTwoControls[j].getText2();
					if (controlList.typeTwoControls[j].syncText) {
						return;
					}
				}
			}
		} else if (Utils.left(containerVar, 3).equalsIgnoreCase("VAR")) {
			int varIndex = Utils.toInt(Utils.mid(containerVar, 4, containerVar.length() - 5));
			if (varIndex >= 0 && varIndex < 1000) {
				currentValue = getItemData(actionParams).varValues[varIndex];
			} else {
				currentValue = "";
			}
		} else if (Utils.left(containerVar, 4).equalsIgnoreCase("LVAR")) {
			int lvarIndex = Utils.toInt(Utils.mid(containerVar, 5, containerVar.length() - 6));
			if (lvarIndex >= 0 && lvarIndex < 100) {
				currentValue = cachedValues[lvarIndex];
			} else {
				currentValue = "";
			}
		} else if (Utils.left(containerVar, 4).equalsIgnoreCase("TVAR")) {
			int tvarIndex = Utils.toInt(Utils.mid(containerVar, 5, containerVar.length() - 6));
			if (tvarIndex >= 0 && tvarIndex < 100) {
				currentValue = actionParams.callback.taskValues[tvarIndex];
			} else {
				currentValue = "";
			}
		} else {
			currentValue = "";
		}

		Intent it;
		if (dialogType == 2) {
			it = new Intent(this, CTeclNum.class);
		} else if (dialogType == 3 || dialogType == 4 || dialogType == 5) {
			it = new Intent(this, CTeclDateTime.class);
		} else {
			it = new Intent(this, CTeclAlNum.class);
		}
		String kbTranslationOk = formatValue(CDadosCarregados.kbBtnOk, getItemData(actionParams));
		it.putExtra("m_kbTranslationOk", kbTranslationOk);
		String kbTranslationCancel = formatValue(CDadosCarregados.kbBtnCancel, getItemData(actionParams));
		it.putExtra("m_kbTranslationCancel", kbTranslationCancel);
		String kbTranslationSpace = formatValue(CDadosCarregados.kbBtnSpace, getItemData(actionParams));
		it.putExtra("m_kbTranslationSpace", kbTranslationSpace);
		String kbTranslationCapsLock = formatValue(CDadosCarregados.kbBtnCapsLock, getItemData(actionParams));
		it.putExtra("m_kbTranslationCapsLock", kbTranslationCapsLock);
		String kbTranslationShift = formatValue(CDadosCarregados.kbBtnShift, getItemData(actionParams));
		it.putExtra("m_kbTranslationShift", kbTranslationShift);
		String kbTranslationClear = formatValue(CDadosCarregados.kbBtnClear, getItemData(actionParams));
		it.putExtra("m_kbTranslationClear", kbTranslationClear);
		String kbTranslationEnter = formatValue(CDadosCarregados.kbBtnEnter, getItemData(actionParams));
		it.putExtra("m_kbTranslationEnter", kbTranslationEnter);
		it.putExtra("m_title", title);
		it.putExtra("m_type", dialogType);
		String subProjectPrefix = getItemLabel(actionParams);
		it.putExtra("subProjectPrefix", subProjectPrefix);
		done = false;
		currentContext = getItemData(actionParams);
		currentRunState = getItemStyle(actionParams);
		if (dialogType == 2) {
			it.putExtra("m_password", passwordVal == 1);
			if (inputMask.equals("")) {
				it.putExtra("m_inteiro", false);
				it.putExtra("m_maxDecimais", 6);
			} else {
				int max = Utils.toInt(formatValueCompact(inputMask, getItemData(actionParams)));
				it.putExtra("m_inteiro", max == 0);
				it.putExtra("m_maxDecimais", max);
			}

			it.putExtra("m_valor", currentValue);
			it.putExtra("m_xRatio", xRatioPercent / 100.0);
			it.putExtra("m_yRatio", yRatioPercent / 100.0);
			it.putExtra("m_allowNegative", allowNegative == 1);
			if (!minValue.equals("")) {
				it.putExtra("m_minVal", formatValueCompact(minValue, getItemData(actionParams)));
			} else {
				it.putExtra("m_minVal", "");
			}

			if (!maxValue.equals("")) {
				it.putExtra("m_maxVal", formatValueCompact(maxValue, getItemData(actionParams)));
			} else {
				it.putExtra("m_maxVal", "");
			}

			it.putExtra("destination", containerVar);
			it.putExtra("setFocus", focusTypeVal);
			it.putExtra("actionID", actionParams.code);
			startActivityForResult(it, 6);
		} else if (dialogType == 3 || dialogType == 4 || dialogType == 5) {
			it.putExtra("m_xRatio", xRatioPercent / 100.0);
			it.putExtra("m_yRatio", yRatioPercent / 100.0);
			it.putExtra("m_useDate", dialogType == 3 || dialogType == 5);
			it.putExtra("m_useTime", dialogType == 4 || dialogType == 5);
			if (dialogType == 3) {
				String dateValue = Utils.unformatDate(currentValue, inputDef);
				it.putExtra("m_dateVal", dateValue);
			} else if (dialogType == 4) {
				String timeValue = Utils.unformatTime(currentValue, inputDef);
				it.putExtra("m_timeVal", timeValue);
			} else {
				String combinedDate = Utils.left(Utils.unformatDateTime(currentValue, inputDef), 8);
				it.putExtra("m_dateVal", combinedDate);
				String combinedTime = Utils.mid(Utils.unformatDateTime(currentValue, inputDef), 8, 6);
				it.putExtra("m_timeVal", combinedTime);
			}

			it.putExtra("m_mask", inputDef);
			it.putExtra("destination", containerVar);
			it.putExtra("setFocus", focusTypeVal);
			it.putExtra("actionID", actionParams.code);
			startActivityForResult(it, 7);
		} else {
			it.putExtra("m_password", passwordVal == 1);
			it.putExtra("m_multiLine", multiLine == 1);
			if (maxValue.equals("")) {
				it.putExtra("m_maxCar", 10000);
			} else {
				it.putExtra("m_maxCar", Utils.toInt(formatValueCompact(maxValue, getItemData(actionParams))));
			}

			it.putExtra("m_texto", currentValue);
			it.putExtra("m_checkCaps", capsMode == 1 || capsMode == 4);
			it.putExtra("m_checkShift", capsMode == 3 || capsMode == 4);
			it.putExtra("m_xRatio", xRatioPercent / 100.0);
			it.putExtra("m_yRatio", yRatioPercent / 100.0);
			it.putExtra("destination", containerVar);
			it.putExtra("setFocus", focusTypeVal);
			it.putExtra("actionID", actionParams.code);
			startActivityForResult(it, 5);
		}

		// Block until the keyboard activity reports that it has finished
		while (!done) {
			synchronized (completionLock) {
				try {
					completionLock.wait(1000L);
				} catch (InterruptedException ie) {
				}
			}
		}

		currentContext = null;
		currentRunState = null;
	}

	void launchIntent(ActionParams actionParams) {
		Tokenizer toks = new Tokenizer(getItemText(actionParams),
				fieldDelimiter);
		toks.nextToken();
		toks.nextToken();
		toks.nextToken();
		toks.nextToken();
		String action = formatValue(toks.nextToken(), getItemData(actionParams));
		Intent it = new Intent(action);
		String data = formatValue(toks.nextToken(), getItemData(actionParams));
		String type = formatValue(toks.nextToken(), getItemData(actionParams));
		if (data.length() > 0) {
			File f = new File(Utils.normalizePath(data));
			Uri uri;
			String mime;
			if (f.exists()) {
				uri = Uri.fromFile(f);
				if (type.length() == 0) {
					String extension = Utils.field(data, 1, '.');
					if (!extension.equals("")) {
						mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
						if (mime == null) {
							String lowerExtension = extension.toLowerCase();
							mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(lowerExtension);
							if (mime == null) {
								mime = "";
							}
						}
					} else {
						mime = type;
					}
				} else {
					mime = type;
				}
			} else {
				uri = Uri.parse(data);
				mime = type;
			}
			if (mime.length() > 0) {
				it.setDataAndType(uri, mime);
			} else {
				it.setData(uri);
			}
		} else if (type.length() > 0) {
			it.setType(type);
		}

		String extras = toks.nextToken();
		Tokenizer exToks = new Tokenizer(extras, itemDelimiter);
		while (exToks.hasMoreTokens()) {
			Tokenizer prmToks = new Tokenizer(exToks.nextToken(),
					valueDelimiter);
			String name = formatValue(prmToks.nextToken(), getItemData(actionParams));
			int type_ = Utils.toInt(formatValueCompact(prmToks.nextToken(),
					getItemData(actionParams)));
			if (type_ == 1) {
				it.putExtra(name, Utils.toInt(formatValueCompact(prmToks.nextToken(),
						getItemData(actionParams))));
			} else if (type_ == 2) {
				it.putExtra(name, Utils.toLong(formatValueCompact(prmToks.nextToken(),
						getItemData(actionParams))));
			} else if (type_ == 3) {
				it.putExtra(name, (short) Utils.toInt(formatValueCompact(prmToks.nextToken(),
						getItemData(actionParams))));
			} else if (type_ == 4) {
				it.putExtra(name, Utils.toInt(formatValueCompact(prmToks.nextToken(),
						getItemData(actionParams))) != 0);
			} else if (type_ == 5) {
				it.putExtra(name, (float) Utils.toDouble(formatValueCompact(prmToks.nextToken(),
						getItemData(actionParams))));
			} else if (type_ == 6) {
				it.putExtra(name, Utils.toDouble(formatValueCompact(prmToks.nextToken(),
						getItemData(actionParams))));
			} else if (type_ == 100) {
				String filePath = formatValue(prmToks.nextToken(),
						getItemData(actionParams));
				File f = new File(Utils.normalizePath(filePath));
				it.putExtra(name, f.exists() ? Uri.fromFile(f) : Uri.parse(filePath));
			} else if (type_ == 101) {
				it.putExtra(name, formatValue(prmToks.nextToken(),
						getItemData(actionParams)));
			} else if (type_ == 102) {
				it.putExtra(name, (CharSequence) formatValue(prmToks.nextToken(),
						getItemData(actionParams)));
			} else if (type_ == 103) {
				String str = formatValue(prmToks.nextToken(),
						getItemData(actionParams));
				it.putExtra(name, str.concat("\u0000").charAt(0));
			} else if (type_ == 104) {
				String str = formatValue(prmToks.nextToken(),
						getItemData(actionParams));
				it.putExtra(name, Utils.toByte(str.concat("\u0000").charAt(0)));
			}
		}

		int launchMode = Utils.toInt(formatValueCompact(toks.nextToken(),
				getItemData(actionParams)));
		CDadosCarregados.externalResultData = null;
		CDadosCarregados.externalResultReady = false;
		BondResult result = new BondResult(false);
		Utils.runOnHandler(true, uiHandler, new StartIntentTask(this, launchMode,
				it, data, type, extras, action, actionParams, result));
		if (launchMode != 1) {
			CDadosCarregados.reportSuccess(getItemStyle(actionParams));
		} else {
			while (!CDadosCarregados.externalResultReady) {
				Utils.sleep(250);
			}

			if (!result.value) {
				setFieldValue(toks.nextToken(),
						Utils.formatNumber(CDadosCarregados.externalResultCode.get()), true, false,
						getItemData(actionParams));
				String values = toks.nextToken();
				if (CDadosCarregados.externalResultData != null) {
					Tokenizer resToks = new Tokenizer(values, itemDelimiter);
					while (resToks.hasMoreTokens()) {
						Tokenizer prmToks = new Tokenizer(resToks.nextToken(), valueDelimiter);
						String name = formatValue(prmToks.nextToken(), getItemData(actionParams));
						int type_ = Utils.toInt(formatValueCompact(prmToks.nextToken(), getItemData(actionParams)));
						String source = prmToks.nextToken();
						if (type_ == 1) {
							setFieldValue(source, Utils.formatNumber(CDadosCarregados.externalResultData.getIntExtra(name, 0)), true, false, getItemData(actionParams));
						} else if (type_ == 2) {
							setFieldValue(source, Utils.formatNumber(CDadosCarregados.externalResultData.getLongExtra(name, 0L)), true, false, getItemData(actionParams));
						} else if (type_ == 3) {
							setFieldValue(source, Utils.formatNumber(CDadosCarregados.externalResultData.getShortExtra(name, (short) 0)), true, false, getItemData(actionParams));
						} else if (type_ == 4) {
							setFieldValue(source, Utils.formatNumber(CDadosCarregados.externalResultData.getBooleanExtra(name, false) ? 1 : 0), true, false, getItemData(actionParams));
						} else if (type_ == 5) {
							setFieldValue(source, Utils.formatNumber(CDadosCarregados.externalResultData.getFloatExtra(name, 0.0F), 15, 6), true, false, getItemData(actionParams));
						} else if (type_ == 6) {
							setFieldValue(source, Utils.formatNumber(CDadosCarregados.externalResultData.getDoubleExtra(name, 0.0D), 15, 6), true, false, getItemData(actionParams));
						} else if (type_ == 100) {
							String value = CDadosCarregados.externalResultData.getStringExtra(name);
							if (value == null) {
								value = "";
							}
							setFieldValue(source, value, true, true, getItemData(actionParams));
						} else if (type_ == 101) {
							String value = CDadosCarregados.externalResultData.getStringExtra(name);
							if (value == null) {
								value = "";
							}
							setFieldValue(source, value, true, true, getItemData(actionParams));
						} else if (type_ == 102) {
							CharSequence seq = CDadosCarregados.externalResultData.getCharSequenceExtra(name);
							setFieldValue(source, seq == null ? "" : seq.toString(),
									true, true, getItemData(actionParams));
						} else if (type_ == 103) {
							char c = CDadosCarregados.externalResultData.getCharExtra(name, '\u0000');
							String value = String.valueOf(c);
							setFieldValue(source, value, true, true, getItemData(actionParams));
						} else if (type_ == 104) {
							byte b = CDadosCarregados.externalResultData.getByteExtra(name, (byte) 0);
							String value = String.valueOf(b);
							setFieldValue(source, value, true, true, getItemData(actionParams));
						}
					}
				}

				CDadosCarregados.reportSuccess(getItemStyle(actionParams));
			}
		}

	}

	private static boolean hasFormat(String list, String name) {
		return ("," + list + ",").indexOf("," + name + ",") >= 0;
	}

	void captureMedia(ActionParams actionParams) {
		Tokenizer toks = new Tokenizer(getItemText(actionParams),
				fieldDelimiter);
		String mediaType = formatValueCompact(toks.nextToken(), getItemData(actionParams));
		formatValueCompact(toks.nextToken(), getItemData(actionParams));
		String videoLimit = formatValueCompact(toks.nextToken(), getItemData(actionParams));
		String videoQuality = formatValueCompact(toks.nextToken(), getItemData(actionParams));
		formatValueCompact(toks.nextToken(), getItemData(actionParams));
		formatValueCompact(toks.nextToken(), getItemData(actionParams));
		String path = Utils.normalizePath(formatValue(toks.nextToken(), getItemData(actionParams)));
		String name = Utils.normalizePath(formatValue(toks.nextToken(), getItemData(actionParams)));
		formatValue(toks.nextToken(), getItemData(actionParams));
		String variable = toks.nextToken();
		CDadosCarregados.mediaCaptureState.set(0);
		if (Utils.toInt(mediaType) == 2 || Utils.toInt(mediaType) == 3) {
			if (!Utils.hasActivity(this, "android.media.action.VIDEO_CAPTURE")) {
				CDadosCarregados.reportError(getItemStyle(actionParams), -1,
						"No application found for taking videos!",
						"1.1751", actionParams.code);
				return;
			}
			File tmpFile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Ktmp_videoK");
			tmpFile.delete();
			boolean stopThread = CDadosCarregados.barcodeScanner != null && CDadosCarregados.barcodeScanner.isConnected();
			if (stopThread) {
				CDadosCarregados.barcodeScanner.disconnect();
			}

			Utils.runOnHandler(true, uiHandler, new VideoCaptureTask(this, videoLimit, videoQuality, tmpFile));
			while (CDadosCarregados.mediaCaptureState.get() == 0) {
				Utils.sleep(250);
			}

			if (stopThread) {
				CDadosCarregados.barcodeScanner.connect(this);
			}

			if (CDadosCarregados.mediaCaptureState.get() == -1) {
				CDadosCarregados.reportError(getItemStyle(actionParams), -1,
						"User canceled video!", "1.729", actionParams.code);
			} else {
				String fileName = Utils.addTrailingSeparator(path, false) + name;
				FileInputStream fIn = null;
				FileOutputStream fOut = null;
				try {
					fIn = new FileInputStream(tmpFile);
					File finalFile = new File(fileName);
					if (finalFile.exists()) {
						Utils.closeQuietly(fIn);
						CDadosCarregados.reportError(getItemStyle(actionParams), -1,
								"Target file already exists!", "1.1753",
								actionParams.code);
						return;
					}

					fOut = new FileOutputStream(finalFile);
					byte[] buffer = new byte[1024];
					int len1 = 0;
					while ((len1 = fIn.read(buffer)) > 0) {
						fOut.write(buffer, 0, len1);
					}

					fIn.close();
					fOut.close();
				} catch (Exception ex) {
					Utils.closeQuietly(fIn);
					Utils.closeQuietly(fOut);
					CDadosCarregados
							.reportError(getItemStyle(actionParams), -1,
									"Error copying video to final destination!\r\n" + ex.getMessage(), "1.1752", actionParams.code);
					return;
				}

				setFieldValue(variable, fileName, true, true, getItemData(actionParams));
				CDadosCarregados.reportSuccess(getItemStyle(actionParams));
			}
		} else {
			if (!Utils.hasActivity(this, "android.media.action.IMAGE_CAPTURE")) {
				CDadosCarregados
						.reportError(getItemStyle(actionParams), -1, "No application found for taking photos!", "1.1583", actionParams.code);
				return;
			}

			File tmpFile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Ktmp_imageK");
			tmpFile.delete();
			boolean stopThread = CDadosCarregados.barcodeScanner != null && CDadosCarregados.barcodeScanner.isConnected();
			if (stopThread) {
				CDadosCarregados.barcodeScanner.disconnect();
			}

			Utils.runOnHandler(true, uiHandler, new ImageCaptureTask(this, tmpFile));
			while (CDadosCarregados.mediaCaptureState.get() == 0) {
				Utils.sleep(250);
			}

			if (stopThread) {
				CDadosCarregados.barcodeScanner.connect(this);
			}

			if (CDadosCarregados.mediaCaptureState.get() == -1) {
				CDadosCarregados.reportError(getItemStyle(actionParams), -1,
						"User canceled photo!", "1.728", actionParams.code);
			} else {
				String fileName = Utils.addTrailingSeparator(path, false) + name;
				FileInputStream fIn = null;
				FileOutputStream fOut = null;
				try {
					fIn = new FileInputStream(tmpFile);
					File finalFile = new File(fileName);
					if (finalFile.exists()) {
						Utils.closeQuietly(fIn);
						CDadosCarregados.reportError(getItemStyle(actionParams), -1,
								"Target file already exists!", "1.1754",
								actionParams.code);
						return;
					}

					fOut = new FileOutputStream(finalFile);
					byte[] buffer = new byte[1024];
					int len1 = 0;
					while ((len1 = fIn.read(buffer)) > 0) {
						fOut.write(buffer, 0, len1);
					}

					fIn.close();
					fOut.close();
					tmpFile.delete();
				} catch (Exception ex) {
					Utils.closeQuietly(fIn);
					Utils.closeQuietly(fOut);
					CDadosCarregados
							.reportError(getItemStyle(actionParams), -1,
									"Error copying image to final destination!\r\n" + ex.getMessage(), "1.1750", actionParams.code);
					return;
				}

				setFieldValue(variable, fileName, true, true, getItemData(actionParams));
				CDadosCarregados.reportSuccess(getItemStyle(actionParams));
			}
		}

	}


	
	/**
	 * Builds a barcode from tokens read in a fixed order: value, symbology, X scaling, Y scaling,
	 * left, top, angle, draw control id, save path, encoding, width, height and the field that
	 * receives the length. Reordering reads shifts every later token. The symbol goes onto the
	 * control's canvas when a draw id is given, and otherwise into a new bitmap in outputTarget.
	 */
	void renderBarcode(
			ActionParams cmd)
		{
		Tokenizer st = new Tokenizer(getItemText(cmd), fieldDelimiter);
		
		String value = formatValue(st.nextToken(), getItemData(cmd));
		
		int symbology = Utils.toInt(formatValueCompact(st.nextToken(), getItemData(cmd)));
		
		double scalingX = Utils.toDouble(formatValueCompact(st.nextToken(), getItemData(cmd)));
		
		double scalingY = Utils.toDouble(formatValueCompact(st.nextToken(), getItemData(cmd)));
		
		int left = Utils.toInt(formatValueCompact(st.nextToken(), getItemData(cmd)));
		
		int top = Utils.toInt(formatValueCompact(st.nextToken(), getItemData(cmd)));
		
		double angle = Utils.toDouble(formatValueCompact(st.nextToken(), getItemData(cmd)));
				
		// The draw token is used raw, without formatValue, because it only names the control to
		// draw on.
		String draw = st.nextToken();
		
		String saveToFile = Utils.normalizePath(formatValue(st.nextToken(), getItemData(cmd)));
		
		int encoding = Utils.toInt(formatValueCompact(st.nextToken(), getItemData(cmd)));
		
		int width = Utils.toInt(formatValueCompact(st.nextToken(), getItemData(cmd)));
		
		int height = Utils.toInt(formatValueCompact(st.nextToken(), getItemData(cmd)));
	
		String targetHandle = st.nextToken();
		
		// A zero scaling falls back to 1 horizontally and 3 vertically.
		if (scalingX == 0.0)
			scalingX = 1.0;
		
		if (scalingY == 0.0)
			scalingY = 3.0;
		
		int len = 0;
		
		BarPaint outputTarget = new BarPaint(null);
		ControlView control = null;
		
		if (!draw.equals(""))
			{
			// The id comes from converting the CTRL(...) form of the draw token. If no control has
			// that id, the command stops with an error before anything is encoded or written.
			int id = Utils.toInt(Utils.extractBetween("CTRL(", draw, ")"));
			
			control = controlList.findItemById(id);
			
			if (control == null)
				{
				CDadosCarregados.reportError(
					getItemStyle(cmd),
					-416,
					"Draw not found!",
					"1.1099",
					cmd.code);
					
				return;
				}
			}
		
		else
			{
			if (encoding == 1 || encoding == 2 || encoding == 3 || encoding == 4 || Utils.right(saveToFile, 3).equalsIgnoreCase("JPG") || Utils.right(saveToFile, 4).equalsIgnoreCase("JPEG") || Utils.right(saveToFile, 3).equalsIgnoreCase("GIF") || Utils.right(saveToFile, 3).equalsIgnoreCase("PCX") || Utils.right(saveToFile, 3).equalsIgnoreCase("BMP"))
				{
				}
			}
		
		// Symbologies 2 to 5, 9 and the default use encoders that draw themselves. draw() runs
		// only when there is a control or a save path, so with neither, only the length is
		// computed.
		if (symbology == 2)
			{
			Code128Encoder encoder = new Code128Encoder();
			
			encoder.configure(
				value, 
				scalingX, 
				angle, 
				control,
				outputTarget,
				len,
				left,
				top,
				width,
				height,
				-1,
				scalingY);
				
			len = encoder.getWidth();
			
			if (control != null || !saveToFile.equals(""))
				encoder.render();
			}
		
		else if (symbology == 3)
			{
			Code93Encoder encoder = new Code93Encoder();
				
			// A fixed 3.0 is passed here in place of scalingY, so the Y scaling token has no
			// effect for this symbology.
			encoder.configure(
				value, 
				scalingX, 
				angle, 
				control,
				outputTarget,
				len,
				left,
				top,
				width,
				height,
				-1,
				3.0);
				
			len = encoder.getWidth();
			
			if (control != null || !saveToFile.equals(""))
				encoder.render();
			}
			
		else if (symbology == 4)
			{
			Code39Encoder encoder = new Code39Encoder();
				
			encoder.configure(
				value, 
				scalingX, 
				angle, 
				control,
				outputTarget,
				len,
				left,
				top,
				width,
				height,
				-1,
				scalingY);
				
			len = encoder.getWidth();
			
			if (control != null || !saveToFile.equals(""))
				encoder.render();
			}
			
		else if (symbology == 5)
			{
			Type5BarcodeEncoder encoder = new Type5BarcodeEncoder();
				
			encoder.configure(
				value, 
				scalingX, 
				angle, 
				control,
				outputTarget,
				len,
				left,
				top,
				width,
				height,
				-1,
				scalingY);
				
			len = encoder.getWidth();
			
			if (control != null || !saveToFile.equals(""))
				encoder.render();
			}
			
		else if (symbology == 6)
			{
			com.google.zxing.BarcodeFormat format = com.google.zxing.BarcodeFormat.PDF_417;
			
			com.google.zxing.pdf417.PDF417Writer w = new com.google.zxing.pdf417.PDF417Writer();
			
			try
				{
				// The first encode at size 0x0 gives the symbol's natural size, and the second
				// asks for scalingX times that on both axes. For example, a 100x30 natural size
				// with scalingX 2 requests 200x60. scalingY is not used.
				com.google.zxing.common.BitMatrix bitMatrixTemp1 = w.encode(value, format, 0, 0, null);
				
				com.google.zxing.common.BitMatrix bitMatrix = w.encode(value, format, (int)(scalingX * (double)bitMatrixTemp1.getWidth()), (int)(scalingX * (double)bitMatrixTemp1.getHeight()), null);
								
				int width2 = bitMatrix.getWidth();
				int height2 = bitMatrix.getHeight();
				int[] pixels = new int[width2 * height2];
				 
				for (int y = 0; y < height2; y++) 
					{
					int offset = y * width2;
					
					for (int x = 0; x < width2; x++)
						{
						// Set modules become opaque black and all others opaque white.
						pixels[offset + x] = bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
						}
					}
				
				Bitmap outputBitmap = Bitmap.createBitmap(width2, height2, Bitmap.Config.ARGB_8888);
				
				outputBitmap.setPixels(pixels, 0, width2, 0, 0, width2, height2);
				
				if (control != null)
					control.image.canvas.drawBitmap(outputBitmap, new Rect(0, 0, width2, height2), new Rect(left, top, left + width2, top + height2), null);
								
				else
					{
					// The new bitmap is at least width x height, and is otherwise wide enough for
					// the symbol plus a margin of left on both sides. For example, left 10, a
					// symbol 200 wide and width 0 give 220.
					int imgWidth = (width > left + left + width2 ? width : left + left + width2);
					int imgHeight = (height > top + top + height2 ? height : top + top + height2);
					
					outputTarget.bitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
					
					outputTarget.bitmap.eraseColor(Color.WHITE);
					
					Canvas c = new Canvas(outputTarget.bitmap);
					
					c.drawBitmap(outputBitmap, new Rect(0, 0, width2, height2), new Rect(left, top, left + width2, top + height2), null);
					}
				}
				
			catch (Exception e)
				{
				}
			}
						
		else if (symbology == 7)
			{
			com.google.zxing.BarcodeFormat format = com.google.zxing.BarcodeFormat.DATA_MATRIX;
			
			com.google.zxing.datamatrix.DataMatrixWriter w = new com.google.zxing.datamatrix.DataMatrixWriter();
			
			try
				{
				Map<com.google.zxing.EncodeHintType, Object> hints = new EnumMap<>(com.google.zxing.EncodeHintType.class);
						
				// Forcing a square shape keeps the symbol from being rectangular. The single
				// scalingX is then applied to both axes when drawing.
				hints.put(com.google.zxing.EncodeHintType.DATA_MATRIX_SHAPE, com.google.zxing.datamatrix.encoder.SymbolShapeHint.FORCE_SQUARE);
				
				com.google.zxing.common.BitMatrix bitMatrix = w.encode(value, format, 0, 0, hints);
			
				int width2 = bitMatrix.getWidth();
				int height2 = bitMatrix.getHeight();
				int[] pixels = new int[width2 * height2];
				
				for (int y = 0; y < height2; y++) 
					{
					int offset = y * width2;
					
					for (int x = 0; x < width2; x++)
						{
						pixels[offset + x] = bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
						}
					}
				
				Bitmap outputBitmap = Bitmap.createBitmap(width2, height2, Bitmap.Config.ARGB_8888);
				
				outputBitmap.setPixels(pixels, 0, width2, 0, 0, width2, height2);
								
				// The matrix is encoded at its minimal size and scaled while drawing
				if (control != null)
					control.image.canvas.drawBitmap(outputBitmap, new Rect(0, 0, width2, height2), new Rect(left, top, (int)((double)width2 * scalingX) + left, (int)((double)height2 * scalingX) + top), null);
								
				else
					{
					// For example, a 24-module matrix with scalingX 4 and left 5 gives 96 + 10 =
					// 106 pixels, unless width is larger.
					int imgWidth = (int)((double)width2 * scalingX) + left + left;
					int imgHeight = (int)((double)height2 * scalingX) + top + top;
					
					outputTarget.bitmap = Bitmap.createBitmap(width > imgWidth ? width : imgWidth, height > imgHeight ? height : imgHeight, Bitmap.Config.ARGB_8888);
					
					outputTarget.bitmap.eraseColor(Color.WHITE);
					
					Canvas c = new Canvas(outputTarget.bitmap);
					
					c.drawBitmap(outputBitmap, new Rect(0, 0, width2, height2), new Rect(left, top, (int)((double)width2 * scalingX) + left, (int)((double)height2 * scalingX) + top), null);
					}
				}
				
			catch (Exception e)
				{
				}
			}
			
		else if (symbology == 8)
			{
			com.google.zxing.BarcodeFormat format = com.google.zxing.BarcodeFormat.QR_CODE;
			
			com.google.zxing.qrcode.QRCodeWriter w = new com.google.zxing.qrcode.QRCodeWriter();
			
			try
				{
				// The QR code is sized the same two-pass way as PDF417: the natural size times
				// scalingX.
				com.google.zxing.common.BitMatrix bitMatrixTemp1 = w.encode(value, format, 0, 0, null);
				
				com.google.zxing.common.BitMatrix bitMatrix = w.encode(value, format, (int)(scalingX * (double)bitMatrixTemp1.getWidth()), (int)(scalingX * (double)bitMatrixTemp1.getHeight()), null);
								
				int width2 = bitMatrix.getWidth();
				int height2 = bitMatrix.getHeight();
				int[] pixels = new int[width2 * height2];
				 
				for (int y = 0; y < height2; y++) 
					{
					int offset = y * width2;
					
					for (int x = 0; x < width2; x++)
						{
						pixels[offset + x] = bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
						}
					}
				
				Bitmap outputBitmap = Bitmap.createBitmap(width2, height2, Bitmap.Config.ARGB_8888);
				
				outputBitmap.setPixels(pixels, 0, width2, 0, 0, width2, height2);
								
				if (control != null)
					control.image.canvas.drawBitmap(outputBitmap, new Rect(0, 0, width2, height2), new Rect(left, top, left + width2, top + height2), null);
								
				else
					{				
					int imgWidth = (width > left + left + width2 ? width : left + left + width2);
					int imgHeight = (height > top + top + height2 ? height : top + top + height2);
					
					outputTarget.bitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
					
					outputTarget.bitmap.eraseColor(Color.WHITE);
					
					Canvas c = new Canvas(outputTarget.bitmap);
					
					c.drawBitmap(outputBitmap, new Rect(0, 0, width2, height2), new Rect(left, top, left + width2, top + height2), null);
					}
				}
				
			catch (Exception e)
				{
				}
			}
			
		else if (symbology == 9)
			{
			// Left-pad the value with zeros to 12 digits
			value = Utils.right("000000000000" + Utils.left(value, 12), 12);
		
			// Longer values keep only their first 12 characters, so "1234567890123" becomes
			// "123456789012", and "123" becomes "000000000123".
			Ean13Writer w = new Ean13Writer();
				
			w.init(
				value, 
				scalingX, 
				angle, 
				0,
				control,
				outputTarget,
				len,
				left,
				top,
				width,
				height,
				-1,
				scalingY);
				
			len = w.getWidth();
			
			if (control != null || !saveToFile.equals(""))
				w.render();
			}
			
		else
			{
			// Every symbology not matched above ends here.
			DefaultBarcodeEncoder encoder = new DefaultBarcodeEncoder();
				
			encoder.configure(
				value, 
				scalingX, 
				angle, 
				control,
				outputTarget,
				len,
				left,
				top,
				width,
				height,
				false,
				'\u001d');
				
			len = encoder.getWidth();
			
			if (control != null || !saveToFile.equals(""))
				encoder.render();
			}
		
		// The length is written even when nothing was drawn. For symbologies 6 to 8 no length is
		// taken from the writers, so the field receives "0".
		setFieldValue(
			targetHandle,
			Utils.formatNumber(len),
			true,
			false,
			getItemData(cmd));
		
		// With a save path but no bitmap, nothing is written and the command still reports
		// success.
		if (!saveToFile.equals(""))
			{
			if (outputTarget.bitmap != null)
				{
				try
					{
					Utils.exportBitmap(outputTarget.bitmap, saveToFile, true, false);
					}
					
				catch (Exception e)
					{
					CDadosCarregados.reportError(
						getItemStyle(cmd), 
						-15, 
						"Error saving image to file!\r\n" + e.getMessage(),
						"1.1100",
						cmd.code);
						
					return;
					}
					
				catch (java.lang.OutOfMemoryError e)
					{
					CDadosCarregados.reportError(
						getItemStyle(cmd), 
						-15, 
						"Error saving image to file!\r\n" + e.getMessage(),
						"1.1826",
						cmd.code);
						
					return;
					}
				}
			}
	
		// The repaint is posted to the UI thread and happens only when the symbol was drawn onto a
		// control.
		if (control != null)
			Utils.runOnHandler(true, uiHandler, new InvalidateViewTask(this, control));
			
		CDadosCarregados.reportSuccess(getItemStyle(cmd));
		}
		
	/**
	 * Scanner types 1, 2, 4, 6, 8, 11 and 14 are handed to their own routines and return at once.
	 * Any other type runs BarcodeScanTask on the UI thread and waits for its result here.
	 */
	void runScan(
			ActionParams cmd)
		{
		if (CDadosCarregados.scannerType == 1)
			{
			readScannerInfo(cmd);
			
			return;
			}
			
		if (CDadosCarregados.scannerType == 2)
			{
			readScannerValue(cmd);
			
			return;
			}
			
		if (CDadosCarregados.scannerType == 4)
			{
			scanBarcode(cmd);
			
			return;
			}
			
		if (CDadosCarregados.scannerType == 6)
			{
			readImagerBarcodeData(cmd);
			
			return;
			}
			
		if (CDadosCarregados.scannerType == 8)
			{
			readBarcode(cmd);
			
			return;
			}
			
		if (CDadosCarregados.scannerType == 11)
			{
			readScanData(cmd);
			
			return;
			}
			
		if (CDadosCarregados.scannerType == 14)
			{
			beepNotSupported(cmd);
			
			return;
			}
			
		Tokenizer st = new Tokenizer(getItemText(cmd), fieldDelimiter);
		
		String fieldRet = st.nextToken();
		String fieldLen = st.nextToken();
		
		int codeTypes = Utils.toInt(formatValueCompact(st.nextToken(), getItemData(cmd)));
		
		boolean beep = Utils.toInt(formatValueCompact(st.nextToken(), getItemData(cmd))) == 1;
		
		// scanStatus must be reset before the task is posted, because the loop below polls until
		// it leaves 0. A value left from an earlier scan would end the wait at once.
		CDadosCarregados.scanStatus = 0;
		
		BondResult br = new BondResult(false);
		
		Utils.runOnHandler(
			true, 
			uiHandler,
			new BarcodeScanTask(this, cmd, br));
		
		// Wait until the scan task reports a result
		while (CDadosCarregados.scanStatus == 0)
			Utils.sleep(250);
			
		// Fields are written only when the task left br false. A scanStatus of -1 is reported as a
		// user cancel.
		if (!br.value)
			{
			if (CDadosCarregados.scanStatus == -1)
				{
				CDadosCarregados.reportError(
					getItemStyle(cmd),
					-1,
					"User canceled!",
					"1.1829",
					cmd.code);
				}
				
			else
				{
				String codeType = "";
				
				// Map the scanned format name to its symbology code
				if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.AZTEC.toString()))
					codeType = "74";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.CODABAR.toString()))
					codeType = "19";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.CODE_128.toString()))
					{
					codeType = "23";
					
					// A leading "]C1" symbology identifier is stripped from Code 128 data, leaving
					// only the payload.
					if (CDadosCarregados.scanData.startsWith("]C1"))
						CDadosCarregados.scanData = Utils.mid(CDadosCarregados.scanData, 3, CDadosCarregados.scanData.length() - 3);
					}
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.CODE_39.toString()))
					codeType = "13";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.CODE_93.toString()))
					codeType = "25";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.DATA_MATRIX.toString()))
					codeType = "40";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.EAN_13.toString()))
					codeType = "1";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.EAN_8.toString()))
					codeType = "2";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.ITF.toString()))
					codeType = "15";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.MAXICODE.toString()))
					codeType = "42";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.PDF_417.toString()))
					codeType = "33";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.QR_CODE.toString()))
					codeType = "41";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.RSS_14.toString()))
					codeType = "37";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.RSS_EXPANDED.toString()))
					codeType = "39";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.UPC_A.toString()))
					codeType = "3";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.UPC_E.toString()))
					codeType = "4";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.UPC_EAN_EXTENSION.toString()))
					codeType = "11";
					
				// Formats not listed above leave codeType empty, so the type field receives "".
				setFieldValue(
					fieldRet,
					CDadosCarregados.scanData,
					true,
					true,
					getItemData(cmd));
					
				setFieldValue(
					fieldLen,
					codeType,
					true,
					false,
					getItemData(cmd));
							
				CDadosCarregados.reportSuccess(
					getItemStyle(cmd));
				}
			}
		}
		
	/**
	 * The scanner is created only when an installed package matches the expected name, compared
	 * case-insensitively. Any exception while listing packages or connecting is reported as a
	 * connection error.
	 */
	void connectScanner(
			ActionParams cmd)
		{
		try
			{
			List<PackageInfo> packList = getPackageManager().getInstalledPackages(0);   
			
			boolean found = false;
			
			int i;
			
			for(i=0; i < packList.size(); i++)  
				{   
				PackageInfo info = packList.get(i);
				
				if (info.packageName.equalsIgnoreCase("com.adlink.IMXUtil"))
					{  
					found = true;
					break;   
					}  
				}
 
			if (found)
				{
				CDadosCarregados.imxScanner = new KeyHandler();
				
				CDadosCarregados.imxScanner.connect(this);
				
				CDadosCarregados.reportSuccess(
					getItemStyle(cmd));
				}
			
			else
				{
				CDadosCarregados.reportError(
					getItemStyle(cmd),
					-910,
					"Error connecting to scanner!\r\n" + "com.adlink.IMXUtil not found.",
					"1.1926",
					cmd.code);
				}
			}
		
		catch (Exception e)
			{
			CDadosCarregados.reportError(
				getItemStyle(cmd),
				-910,
				"Error connecting to scanner!\r\n" + e.getMessage(),
				"1.1927",
				cmd.code);
			}
		}
		
	void disconnectScanner2(
			ActionParams cmd)
		{
		if (CDadosCarregados.imxScanner == null)
			{
			CDadosCarregados.reportError(
				getItemStyle(cmd),
				-912,
				"Not connected!",
				"1.1928",
				cmd.code);
			
			return;
			}
			
		try
			{			
			// The reference is cleared even when disconnect throws. A later connect then starts
			// fresh, and other scanner commands report "Not connected".
			CDadosCarregados.imxScanner.disconnect(this);
			
			CDadosCarregados.imxScanner = null;
			}
		
		catch (Exception e)
			{
			CDadosCarregados.imxScanner = null;
			
			CDadosCarregados.reportError(
				getItemStyle(cmd),
				-911,
				"Error disconnecting from scanner!\r\n" + e.getMessage(),
				"1.1929",
				cmd.code);
				
			return;
			}
			
		CDadosCarregados.reportSuccess(
			getItemStyle(cmd));
		}
		
	void enableScanner(
			ActionParams cmd)
		{
		if (CDadosCarregados.imxScanner == null)
			{
			CDadosCarregados.reportError(
				getItemStyle(cmd),
				-912,
				"Not connected!",
				"1.1930",
				cmd.code);
			
			return;
			}
			
		Tokenizer st = new Tokenizer(getItemText(cmd), fieldDelimiter);
		
		// The field names are stored globally before enabling and stay set even if enable fails.
		CDadosCarregados.scanDataField = st.nextToken();
		CDadosCarregados.scanTypeField = st.nextToken();
			
		try
			{			
			CDadosCarregados.imxScanner.enable(this);
			}
		
		catch (Exception e)
			{
			CDadosCarregados.reportError(
				getItemStyle(cmd),
				-905,
				"Error enabling scanner!\r\n" + e.getMessage(),
				"1.1931",
				cmd.code);
				
			return;
			}
			
		CDadosCarregados.reportSuccess(
			getItemStyle(cmd));
		}
		
	void disableScanner(
			ActionParams cmd)
		{
		if (CDadosCarregados.imxScanner == null)
			{
			CDadosCarregados.reportError(
				getItemStyle(cmd),
				-912,
				"Not connected!",
				"1.1932",
				cmd.code);
			
			return;
			}
			
		try
			{			
			CDadosCarregados.imxScanner.disable(this);
			}
		
		catch (Exception e)
			{
			CDadosCarregados.reportError(
				getItemStyle(cmd),
				-905,
				"Error disabling scanner!\r\n" + e.getMessage(),
				"1.1933",
				cmd.code);
				
			return;
			}
			
		CDadosCarregados.reportSuccess(
			getItemStyle(cmd));
		}
		
	void readScanData(
			ActionParams cmd)
		{
		Tokenizer st = new Tokenizer(getItemText(cmd), fieldDelimiter);
		
		String fieldLabel = st.nextToken();
		String fieldCode = st.nextToken();
		
		// Tokens are read before the connection check, so the parsing runs even when the command
		// then fails with "Not connected".
		int sym = Utils.toInt(formatValueCompact(st.nextToken(), getItemData(cmd)));
		
		boolean encodeHex = Utils.toInt(formatValueCompact(st.nextToken(), getItemData(cmd))) == 1;

		if (CDadosCarregados.imxScanner == null)
			{
			CDadosCarregados.reportError(
				getItemStyle(cmd),
				-912,
				"Not connected!",
				"1.1934",
				cmd.code);
			
			return;
			}
			
		StringHolder s = new StringHolder("");
		IntHolder symbology = new IntHolder(0);
			
		int ret = CDadosCarregados.imxScanner.readBarcode(sym, encodeHex, s, symbology, this);
		
		if (ret != 0)
			{
			CDadosCarregados.reportError(
				getItemStyle(cmd),
				ret,
				CDadosCarregados.imxScanner.errorMessage,
				"1.1935",
				cmd.code);
				
			return;
			}
			
		else
			{
			String symID = Utils.formatNumber(symbology.value);
			
			setFieldValue(
				fieldLabel,
				s.value,
				true,
				true,
				getItemData(cmd));
				
			setFieldValue(
				fieldCode,
				symID,
				true,
				false,
				getItemData(cmd));
				
			CDadosCarregados.reportSuccess(
				getItemStyle(cmd));
			
			return;
			}
		}
		
	void readScanValues(
			ActionParams cmd)
		{
		Tokenizer st = new Tokenizer(getItemText(cmd), fieldDelimiter);
		
		String fieldLabel = st.nextToken();
		String fieldCode = st.nextToken();
		
		// The delimiter is unescaped, and an empty one falls back to a carriage return.
		String delim = Utils.expandEscapes(formatValue(st.nextToken(), getItemData(cmd)));
		
		if (delim.equals(""))
			delim = "\r";
			
		if (CDadosCarregados.imxScanner == null)
			{
			CDadosCarregados.reportError(
				getItemStyle(cmd),
				-912,
				"Not connected!",
				"1.1938",
				cmd.code);
			
			return;
			}
			
		IntArrayHolder s = new IntArrayHolder(null);
		IntHolder len = new IntHolder(0);
			
		int ret = CDadosCarregados.imxScanner.getValues(s, len, this);
		
		if (ret != 0)
			{
			CDadosCarregados.reportError(
				getItemStyle(cmd),
				ret,
				CDadosCarregados.imxScanner.errorMessage,
				"1.1939",
				cmd.code);
				
			return;
			}
			
		else
			{
			int j, l;
			
			String buff = "";
			
			// Join the non-zero values, counting them in l
			for (j=0, l=0; j < len.value; j++)
				{
				// Zeros are skipped and not counted, so {5, 0, 7} with delimiter "," gives "5,7"
				// and a count of 2.
				if (s.value[j] == 0)
					continue;
					
				if (l > 0)
					buff += delim;
					
				buff += Utils.formatNumber(s.value[j]);
				
				l++;
				}
				
			setFieldValue(
				fieldLabel,
				buff,
				true,
				true,
				getItemData(cmd));
				
			setFieldValue(
				fieldCode,
				Utils.formatNumber(l),
				true,
				false,
				getItemData(cmd));
				
			CDadosCarregados.reportSuccess(
				getItemStyle(cmd));
			
			return;
			}
		}
		
	/**
	 * Sends a list of integers split on carriage returns. The array gets one slot per separator
	 * plus one, so it can hold every piece. Empty pieces are skipped, and only j, the count
	 * actually filled, is sent. For example, "1\r\r3" gives an array of 3 holding {1, 3, 0} and a
	 * count of 2.
	 */
	void sendIntList(
			ActionParams cmd)
		{
		Tokenizer st = new Tokenizer(getItemText(cmd), fieldDelimiter);
		
		String fieldLabel = st.nextToken();
		
		String data = formatValue(st.nextToken(), getItemData(cmd));
		
		if (CDadosCarregados.imxScanner == null)
			{
			CDadosCarregados.reportError(
				getItemStyle(cmd),
				-912,
				"Not connected!",
				"1.1936",
				cmd.code);
			
			return;
			}
			
		int c = Utils.countChar(data, '\r') + 1;
		
		int j = 0;
		
		int[] s = new int[c];
		
		Tokenizer st2 = new Tokenizer(data, "\r");
		
		while (st2.hasMoreTokens())
			{
			if (j >= c)
				break;
				
			String d = st2.nextToken();
			
			if (d.equals(""))
				;
			else
				{
				s[j] = Utils.toInt(d);
				
				j++;
				}
			}
			
		int ret = CDadosCarregados.imxScanner.setValues(s, j, this);
		
		if (ret != 0)
			{
			CDadosCarregados.reportError(
				getItemStyle(cmd),
				ret,
				CDadosCarregados.imxScanner.errorMessage,
				"1.1937",
				cmd.code);
				
			return;
			}
			
		CDadosCarregados.reportSuccess(
			getItemStyle(cmd));
		}
		
	/**
	 * Both Exception and Error are caught, so a failure to load or start the scanner classes is
	 * reported instead of propagating. In either case the scanner reference is cleared.
	 */
	void connectJasura(
			ActionParams cmd)
		{
		try
			{
			CDadosCarregados.jasuraScanner = new com.StarMicronics.jasura.b_2();
			
			CDadosCarregados.jasuraScanner.a();
			
			// A single listener is created once and reused across reconnects.
			if (CDadosCarregados.jasuraListener == null)
				CDadosCarregados.jasuraListener = new JasuraListener();
				
			CDadosCarregados.jasuraScanner.a(CDadosCarregados.jasuraListener);
			}
		
		catch (Exception e)
			{
			CDadosCarregados.jasuraScanner = null;
			
			CDadosCarregados.reportError(
				getItemStyle(cmd),
				-910,
				"Error connecting to scanner!\r\n" + e.getMessage(),
				"1.1893",
				cmd.code);
			
			return;
			}
		
		catch (Error e)
			{
			CDadosCarregados.jasuraScanner = null;
			
			CDadosCarregados.reportError(
				getItemStyle(cmd),
				-910,
				"Error connecting to scanner!\r\n" + e.getMessage(),
				"1.1894",
				cmd.code);
			
			return;
			}
			
		CDadosCarregados.reportSuccess(
			getItemStyle(cmd));
		}
		
	void disconnectJasura(
			ActionParams cmd)
		{
		if (CDadosCarregados.jasuraScanner == null)
			{
			CDadosCarregados.reportError(
				getItemStyle(cmd),
				-912,
				"Not connected!",
				"1.1895",
				cmd.code);
			
			return;
			}
			
		try
			{
			// On success both the scanner and the listener are cleared. On failure only the
			// scanner is cleared, and the listener is kept for the next connect.
			CDadosCarregados.jasuraScanner.b();
			
			CDadosCarregados.jasuraScanner = null;
			CDadosCarregados.jasuraListener = null;
			}
		
		catch (Exception e)
			{
			CDadosCarregados.jasuraScanner = null;
			
			CDadosCarregados.reportError(
				getItemStyle(cmd),
				-911,
				"Error disconnecting from scanner!\r\n" + e.getMessage(),
				"1.1896",
				cmd.code);
				
			return;
			}
			
		CDadosCarregados.reportSuccess(
			getItemStyle(cmd));
		}


	
	
	int barcodeFieldId;

	void enableScanner2(final ActionParams params) {
		if (CDadosCarregados.jasuraScanner == null) {
			CDadosCarregados.reportError(getItemStyle(params),-912,"Not connected!","1.1897",params.code);
			return;
		}
		Tokenizer st = new Tokenizer(getItemText(params),fieldDelimiter);
		// The target and type field names are stored before the scanner is enabled, so they are
		// kept even when enabling then fails with -905.
		CDadosCarregados.scanDataField = st.nextToken();
		CDadosCarregados.scanTypeField = st.nextToken();
		try {
			CDadosCarregados.jasuraScanner.a(com.StarMicronics.jasura.c.JABARCODE_MODE_AUTO);
		} catch (Exception e) {
			CDadosCarregados.reportError(getItemStyle(params),-905,"Error enabling scanner!\r\n" + e.getMessage(),"1.1898",params.code);
			return;
		}
		CDadosCarregados.reportSuccess(getItemStyle(params));
	}
	
	void disableScanner2(final ActionParams params) {
		if (CDadosCarregados.jasuraScanner == null) {
			CDadosCarregados.reportError(getItemStyle(params),-912,"Not connected!","1.1899",params.code);
			return;
		}
		try {
			CDadosCarregados.jasuraScanner.a(com.StarMicronics.jasura.c.JABARCODE_MODE_OFF);
		} catch (Exception e) {
			CDadosCarregados.reportError(getItemStyle(params),-905,"Error disabling scanner!\r\n" + e.getMessage(),"1.1900",params.code);
			return;
		}
		CDadosCarregados.reportSuccess(getItemStyle(params));
	}

	void readBarcode(final ActionParams params) {
		Tokenizer st = new Tokenizer(getItemText(params),fieldDelimiter);
		String target1 = st.nextToken(),target2 = st.nextToken();
		int timeout1 = Utils.toInt(formatValueCompact(st.nextToken(), getItemData(params)));
		int timeout2 = Utils.toInt(formatValueCompact(st.nextToken(), getItemData(params)));
		if (timeout2 == 1) {
			// this option has no effect for this reader
		}
		if (CDadosCarregados.jasuraScanner == null) {
			CDadosCarregados.reportError(getItemStyle(params),-912,"Not connected!","1.1901",params.code);
			return;
		}
		try {
			CDadosCarregados.jasuraScanner.a(timeout1);
		} catch (Exception e) {
			CDadosCarregados.reportError(getItemStyle(params),-912,"Error configuring timeout!\r\n" + e.getMessage(),"1.1902",params.code);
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
				// 2000 the thread waits at most 2100 ms. A code read before this point is already
				// recorded by scanned, and the wait is skipped.
				if (!CDadosCarregados.jasuraScanState.scanned)
					CDadosCarregados.jasuraScanState.lock.wait(timeout1 + 100);
			}
			if (!CDadosCarregados.jasuraScanState.scanned) {
				CDadosCarregados.jasuraScanner.a(oldMode);
				CDadosCarregados.reportError(getItemStyle(params),-916,"Timeout reading the barcode!","1.1903",params.code);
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
			CDadosCarregados.reportSuccess(getItemStyle(params));
		} catch (Exception e) {
			CDadosCarregados.reportError(getItemStyle(params),-903,"Error reading the barcode!\r\n" + e.getMessage(),"1.1904",params.code);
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
		Tokenizer st = new Tokenizer(getItemText(params),fieldDelimiter);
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
		CDadosCarregados.reportError(getItemStyle(params),-910,"No supported scanner found or error connecting to scanner!","1.1452",params.code);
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
			CDadosCarregados.reportError(getItemStyle(params),-912,"Not connected!","1.1453",params.code);
		}
	}
	
	void openScanner(ActionParams params) {
		if (CDadosCarregados.scannerType == 1) {
			setEmdkFields(params);
		} else if (CDadosCarregados.scannerType == 2) {
			startScanner(params);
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
			CDadosCarregados.reportError(getItemStyle(params),-912,"Not connected!","1.1454",params.code);
		}
	}
	
	void configureScanner(ActionParams params) {
		if (CDadosCarregados.scannerType == 1) {
			startEmdkScan(params);
		} else if (CDadosCarregados.scannerType == 2) {
			stopScanner(params);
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
			CDadosCarregados.reportError(getItemStyle(params),-912,"Not connected!","1.1460",params.code);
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
			// in CDadosCarregados.barcodeFormats as ZXing format names.
			Tokenizer st = new Tokenizer(getItemText(params),fieldDelimiter);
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
					else if (!hasFormat(barcodeList, barcodeType1)) barcodeList += "," + barcodeType1;
				}
				if (!barcodeType2.equals("")) {
					if (barcodeList.equals("")) barcodeList = barcodeType2;
					else if (!hasFormat(barcodeList, barcodeType2)) barcodeList += "," + barcodeType2;
				}
			}
			// The previous list is replaced, not merged.
			CDadosCarregados.barcodeFormats = barcodeList;
			CDadosCarregados.reportSuccess(getItemStyle(params));
		}
	}
	
	void saveBarcodeTypes(ActionParams params) {
		if (CDadosCarregados.scannerType == 1) {
			readScannerData(params);
		} else if (CDadosCarregados.scannerType == 2) {
			getScannerValues(params);
		} else if (CDadosCarregados.scannerType == 6) {
			readImagerDataset(params);
		} else if (CDadosCarregados.scannerType == 11) {
			readScanValues(params);
		} else if (CDadosCarregados.scannerType == 14) {
			imageNotSupported(params);
		} else {
			Tokenizer st = new Tokenizer(getItemText(params),fieldDelimiter);
			// This local hides the field of the same name.
			String barcodeFieldId = st.nextToken();
			String numBarcodesFieldId = st.nextToken();
			String separator = st.nextToken();
			separator = formatValue(separator, getItemData(params));
			separator = Utils.expandEscapes(separator);
			// An empty separator, after unescaping, becomes CR, matching the separator
			// loadBarcodeTypes splits on.
			if (separator.equals("")) separator = "\r";
			// Map the enabled ZXing format names back to type codes
			int numBarcodes = 0;
			String barcodeList = "";
			String barcodeTypes = CDadosCarregados.barcodeFormats;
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
			if (hasFormat(barcodeTypes, com.google.zxing.BarcodeFormat.UPC_E.toString())) {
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
			setFieldValue(numBarcodesFieldId, Utils.formatNumber(numBarcodes), true, false,  getItemData(params));
			CDadosCarregados.reportSuccess(getItemStyle(params));
		}
	}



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
					controls[ii].startBlink(enabled, type1, type2, bufferSize, count);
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
				controls[ii].startBlink(false, "", "", 0, 0);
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
		setFieldValue(typeField, Utils.formatNumber(scanType.value), true, false, getItemData(action));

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
		setFieldValue(field, Utils.formatNumber(CDadosCarregados.scannerSession.readData()), true, false, getItemData(action));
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

		int errorCode = CDadosCarregados.barcodeScanner.connect(this);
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
		int errorCode = CDadosCarregados.barcodeScanner.disconnect();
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

		int errorCode = CDadosCarregados.barcodeScanner.setEnabled(true);
		if(errorCode != 0) {
			CDadosCarregados.reportError(getItemStyle(action), errorCode,
					CDadosCarregados.barcodeScanner.lastError, "1.1479", action.code);

		} else {
			CDadosCarregados.reportSuccess(getItemStyle(action));
		}
	}

	void stopImager(ActionParams action) {
		int errorCode = CDadosCarregados.barcodeScanner.setEnabled(false);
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

		int errorCode = CDadosCarregados.barcodeScanner.enableSymbologies(parameterValues, nParams);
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

		int errorCode = CDadosCarregados.barcodeScanner.readSymbologyConfig(buffer, length);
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

					bufferData = bufferData + Utils.formatNumber(buffer.value[ii]);
					totalArgs++;
				}
			}

			setFieldValue(bufferField, bufferData, true, true, getItemData(action));
			setFieldValue(lengthField, Utils.formatNumber(totalArgs), true, false, getItemData(action));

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
		setFieldValue(typeField, Utils.formatNumber(scanType.value), true, false, getItemData(action));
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
		setFieldValue(lengthField, Utils.formatNumber(lengthVar.value), true, false, getItemData(action));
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
				"Error initializing EMDK API!\r\n" + Utils.exceptionMessage(ex), "1.1958", action.code);
			return;

		} catch(Error er) {
			CDadosCarregados.reportError(getItemStyle(action), -908,
				"Error initializing EMDK API!\r\n" + Utils.exceptionMessage(er), "1.1403", action.code);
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
	// =============================================================================================
	// Scanners
	// =============================================================================================
	void readScannerData(ActionParams p) {
		if (CDadosCarregados.emdkHelper != null) {
			Tokenizer tk = new Tokenizer(getItemText(p), fieldDelimiter);
			String value = tk.nextToken(); //field with barcode data
			String count = tk.nextToken(); //field with barcode count
			String delim = Utils.expandEscapes(formatValue(tk.nextToken(), getItemData(p)));

			// An empty delimiter after conversion falls back to "\r", so ids always stay
			// separated.
			if (delim.equals("")) {
				delim = "\r";
			}
			
			IntArrayHolder codeIds = new IntArrayHolder(null);
			IntHolder codeNum = new IntHolder(0);
			
			int res = CDadosCarregados.emdkHelper.readCodeIds(codeIds, codeNum);
			if (res != 0) {
				CDadosCarregados.reportError(getItemStyle(p), res, CDadosCarregados.emdkHelper.lastError, "1.1411", p.code);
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
						result += Utils.formatNumber(codeIds.value[n]);

						codes += 1;
					}
				}
				
				// The barcode text and the count are written with different third flags (true and
				// false), so keep each flag with its field.
				setFieldValue(value, result, true, true, getItemData(p));
				setFieldValue(count, Utils.formatNumber(codes), true, false, getItemData(p));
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
		if (CDadosCarregados.emdkHelper != null) {
			Tokenizer tk = new Tokenizer(getItemText(p), fieldDelimiter);
			String value = tk.nextToken(); //field with property value
			String count = tk.nextToken(); //field with barcode count
			int symType = Utils.toInt(formatValueCompact(tk.nextToken(), getItemData(p)));
			// Only a value of exactly 1 enables; 0 or any other number disables.
			boolean enabled = (Utils.toInt(formatValueCompact(tk.nextToken(), getItemData(p))) == 1); //0 - disabled 1 - enabled

			StringHolder v = new StringHolder("");
			IntHolder c = new IntHolder(0);
			
			int res = CDadosCarregados.emdkHelper.readCodeValue(symType, enabled, v, c);
			if (res != 0) {
				CDadosCarregados.reportError(getItemStyle(p), res, CDadosCarregados.emdkHelper.lastError, "1.1409", p.code);
				return;
			}
			else {
				setFieldValue(value, v.value, true, true, getItemData(p));
				setFieldValue(count, Utils.formatNumber(c.value), true, false, getItemData(p));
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
		CDadosCarregados.retailScanner.dataField = tk.nextToken();

		CDadosCarregados.retailScanner.typeField = tk.nextToken();
		
		res = CDadosCarregados.retailScanner.setEnabled(true);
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
		res = CDadosCarregados.retailScanner.setEnabled(false);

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
		int[] syms = new int[Utils.countChar(result, '\r') + 1];
		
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
			
			syms[c] = Utils.toInt(val);
			c += 1;
		}

		int res = CDadosCarregados.retailScanner.enableSymbologies(syms, c);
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
		String delim = Utils.expandEscapes(formatValue(tk.nextToken(), getItemData(p)));

		if (delim.equals("")) {
			delim = "\r";
		}
		
		IntArrayHolder codeIds = new IntArrayHolder(null);
		IntHolder codeNum = new IntHolder(0);
		
		int res = CDadosCarregados.retailScanner.readSymbologyConfig(codeIds, codeNum);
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
					result += Utils.formatNumber(codeIds.value[n]);

					codes += 1;
				}
			}
			
			setFieldValue(value, result, true, true, getItemData(p));
			setFieldValue(count, Utils.formatNumber(codes), true, false, getItemData(p));
			CDadosCarregados.reportSuccess(getItemStyle(p));
		}
	}
	// ---------------------------------------------------------------------------------------------
	/** The type 2 scanner's enabled code ids (saveBarcodeTypes), as readScannerBuffer reads them. */
	void getScannerValues(ActionParams p) {
		readScannerBuffer(p);
	}
	// ---------------------------------------------------------------------------------------------
	void readScannerValue(ActionParams p) {
		Tokenizer tk = new Tokenizer(getItemText(p), fieldDelimiter);
		String value = tk.nextToken(); //field with barcode data
		String count = tk.nextToken(); //field with barcode count
		int symType = Utils.toInt(formatValueCompact(tk.nextToken(), getItemData(p)));
		// Only a value of exactly 1 enables; 0 or any other number disables.
		boolean enabled = (Utils.toInt(formatValueCompact(tk.nextToken(), getItemData(p))) == 1); //0 - disabled 1 - enabled

		StringHolder v = new StringHolder("");
		IntHolder c = new IntHolder(0);
		
		int res = CDadosCarregados.retailScanner.scan(symType, enabled, v, c);
		if (res != 0) {
			CDadosCarregados.reportError(getItemStyle(p), res, CDadosCarregados.retailScanner.lastError, "1.1427", p.code);
			return;
		}
		else {
			setFieldValue(value, v.value, true, true, getItemData(p));
			setFieldValue(count, Utils.formatNumber(c.value), true, false, getItemData(p));
			CDadosCarregados.reportSuccess(getItemStyle(p));
		}
	}
	// =============================================================================================
	// GCM
	// =============================================================================================
	void startPolling(ActionParams p) {
    	// The refresh is posted to the uiHandler first, and only then is dialogShown cleared.
    	Utils.runOnHandler(true, uiHandler, new DialogRefreshAction(this));
    	
    	dialogShown = false;
	}
	// ---------------------------------------------------------------------------------------------
	void runScript(ActionParams p) {
		Tokenizer tk = new Tokenizer(getItemText(p), fieldDelimiter);
		// The first token names the control. It is wrapped as CTRL(name) before parsing, and
		// controlList is then scanned linearly for the matching id.
		int htmlId = Utils.toInt(Utils.extractBetween("CTRL(", tk.nextToken(), ")"));
		
		String script = formatValue(tk.nextToken(), getItemData(p));
		
		String store = tk.nextToken(); //field to store script return
		String error;
		
		HtmlViewer html = null;
		
		HtmlViewer c;
		
		int n;
		
		// The first control whose id matches wins.
		for (n = 0; n < this.controlList.typeFourteenCount; n++) {
			c = this.controlList.typeFourteenControls[n];
			if (c.objectId == htmlId) {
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
		int htmlId = Utils.toInt(Utils.extractBetween("CTRL(", tk.nextToken(), ")"));
		
		String store = tk.nextToken(); //field to store HTML
		
		HtmlViewer html = null;
		
		HtmlViewer c;
		
		int n;
		
		for (n = 0; n < this.controlList.typeFourteenCount; n++) {
			c = this.controlList.typeFourteenControls[n];
			if (c.objectId == htmlId) {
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
		int htmlId = Utils.toInt(Utils.extractBetween("CTRL(", tk.nextToken(), ")"));
		
		int commandId = Utils.toInt(formatValueCompact(tk.nextToken(), getItemData(p))); //navigation command
		
		String error;
		
		HtmlViewer html = null;
		
		HtmlViewer c;
		
		int n;
		
		for (n = 0; n < this.controlList.typeFourteenCount; n++) {
			c = this.controlList.typeFourteenControls[n];
			if (c.objectId == htmlId) {
				html = c;

				break;
			}
		}
		
		if (html != null) {
			error = "";
			
			// Only command 1 reads the five extra tokens (method, URL, base URL, entity type,
			// entity). The other commands read nothing past the command id.
			if (commandId == 1) { //fetchurl
				int reqMethod = Utils.toInt(formatValueCompact(tk.nextToken(), getItemData(p))); //request method
				String URL = formatValue(tk.nextToken(), getItemData(p)); //request URL
				String baseURL = formatValue(tk.nextToken(), getItemData(p)); //base URL
				int enType = Utils.toInt(formatValueCompact(tk.nextToken(), getItemData(p))); //entity type
				String entity = formatValue(tk.nextToken(), getItemData(p)); //request entity
				
				// Method 2 sends a body built from the entity. Every other method value goes
				// through the method-1 path with no body.
				if (reqMethod == 2) {
					HttpEntity en;

					// The entity type picks how the text becomes bytes: 2, 3 and 5 use their own
					// Utils converters, 4 uses StringEntity, and anything else uses
					// Utils.toBytes.
					if (enType == 2) {
						en = new ByteArrayEntity(Utils.decodeToBytes(entity));
					}
					else if (enType == 3) {
						en = new ByteArrayEntity(Utils.decodeAltToBytes(entity));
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
						en = new ByteArrayEntity(Utils.customToBytes(entity));
					}
					else {
						en = new ByteArrayEntity(Utils.stringToBytes(entity));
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

		DbCursor s = new DbCursor(CDadosCarregados.projectDb);
		
		// Only a setting value of exactly 1 enables push; any other value or parse result stops
		// the action here.
		boolean enabled = (Utils.toInt(Utils.getProperty(s, "PUSH_NOTIFICATION_ENABLED", null)) == 1);
		s.close();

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
			Utils.sleep(250);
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
		
		boolean tapRestore = (Utils.toInt(formatValueCompact(tk.nextToken(), getItemData(p))) == 1);
		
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
			type = Utils.toInt(formatValueCompact(tkItem.nextToken(), getItemData(p)));
			store = tkItem.nextToken();
			
			// Missing keys yield the getter defaults: 0, false (stored as 0), 0.0 or an empty
			// string. An unrecognised type code writes nothing for that item.
			if (type == 1) { //Integer
				setFieldValue(store, Utils.formatNumber(b.getInt(key, 0)), true, false, getItemData(p));
			}
			else if (type == 2) { //Long
				setFieldValue(store, Utils.formatNumber(b.getLong(key, 0)), true, false, getItemData(p));
			}
			else if (type == 3) { //Short
				setFieldValue(store, Utils.formatNumber(b.getShort(key, (short)0)), true, false, getItemData(p));
			}
			else if (type == 4) { //Boolean
				setFieldValue(store, Utils.formatNumber((b.getBoolean(key, false)) ? 1 : 0), true, false, getItemData(p));
			}
			else if (type == 5) { //Float
				// Float and Double values go through the same Utils.formatNumber(…, 15, 6) call, so
				// both are written with the same precision settings.
				setFieldValue(store, Utils.formatNumber(b.getFloat(key, 0.0f), 15, 6), true, false, getItemData(p));
			}
			else if (type == 6) { //Double
				setFieldValue(store, Utils.formatNumber(b.getDouble(key, 0.0), 15, 6), true, false, getItemData(p));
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
		
		int flag = Utils.toInt(formatValueCompact(tk.nextToken(), getItemData(p)));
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
		// through Utils.toDelimiter.
		String dummy = (delim.length() == 0) ? "\r" : delim;
		
		StringHolder result = new StringHolder("");
		
		int count = MyGcmListenerService.listMessages(result, dummy);
		
		setFieldValue(valueField, result.value, true, true, getItemData(p));
		setFieldValue(countField, Utils.formatNumber(count), true, false, getItemData(p));
	}
	// ---------------------------------------------------------------------------------------------
	void showNotification(ActionParams p) {
		Tokenizer tk = new Tokenizer(getItemText(p), fieldDelimiter);
		
		String notId = formatValue(tk.nextToken(), getItemData(p)); //notification ID
		String notTitle = formatValue(tk.nextToken(), getItemData(p)); //notification title
		String notContent = formatValue(tk.nextToken(), getItemData(p)); //notification content
		
		// The default notification sound is attached only when this token is exactly 1.
		boolean tickerReset = (Utils.toInt(formatValueCompact(tk.nextToken(), getItemData(p))) == 1); //1 - play the default notification sound
		
		Uri notSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
				.setSmallIcon(garleno.doo.QSystem_demo.R.drawable.ic_launcher);
		
		mBuilder.setContentTitle(notTitle);
		mBuilder.setContentText(notContent);
		if (tickerReset) {
			mBuilder.setSound(notSound);
		}
		mBuilder.setAutoCancel(true);
		
		//Creates an explicit intent for an Activity in your app
		Intent resultIntent = new Intent(this, KClientDlg.class);
		
		// Request code 0 lets Android hand back an existing matching PendingIntent for KClientDlg
		// instead of creating a distinct one. Android 12 and later require the mutability flag.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
	    
		mBuilder.setContentIntent(resultPendingIntent);
		
		NotificationManager mNotificationManager =
				(NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Builds the notification and issues it.
		
		if (notId.equals("")) {
			notId = Utils.formatNumber(Utils.generateId());
		}
		
		mNotificationManager.notify(notId, 0, mBuilder.build());
	}
	// =============================================================================================
	// Sensors
	// =============================================================================================
	public void readSensorData(ActionParams p) {
		Tokenizer tk = new Tokenizer(getItemText(p), fieldDelimiter);

		SensorType sensorType = SensorMonitor.sensorTypeOf(Utils.toInt(formatValueCompact(tk.nextToken(), getItemData(p)))); //sensor type
		int measurementPeriod = Utils.toInt(formatValueCompact(tk.nextToken(), getItemData(p))); //measurement period

		boolean hiFreq = (Utils.toInt(formatValueCompact(tk.nextToken(), getItemData(p))) == 1);
		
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
			error = CDadosCarregados.sensorMonitor.startAccelerometer(this, measurementPeriod, hiFreq, Utils.toDouble(formatValueCompact(tk.nextToken(), getItemData(p))), tk.nextToken(), tk.nextToken(), tk.nextToken(), tk.nextToken(), tk.nextToken(), tk.nextToken());
			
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
			error = CDadosCarregados.sensorMonitor.startMagnetometer(this, measurementPeriod, hiFreq, tk.nextToken(), tk.nextToken(), tk.nextToken());
			
			if (!error.equals("")) {
				CDadosCarregados.reportError(getItemStyle(p), -1, error, "1.2060", p.code);
				return;
			}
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
			error = CDadosCarregados.sensorMonitor.startPressure(this, measurementPeriod, tk.nextToken());
			
			if (!error.equals("")) {
				CDadosCarregados.reportError(getItemStyle(p), -1, error, "1.2065", p.code);
				return;
			}
		}
		else if (sensorType == SensorType.RelativeHumidity) {
			error = CDadosCarregados.sensorMonitor.startHumidity(this, measurementPeriod, tk.nextToken());
			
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



   public void getSensorValue(ActionParams params)
   {
      String variableName = this.getItemText(params);
      Tokenizer t = new Tokenizer(variableName, fieldDelimiter);
      String sensorId = t.nextToken();

      String tmp = formatValueCompact(sensorId, getItemData(params));
      int sensorType = Utils.toInt(tmp);
      SensorType sensorType2 = SensorMonitor.sensorTypeOf(sensorType);

      // When no sensor object exists, nothing is read and success is still reported.
      if (CDadosCarregados.sensorMonitor != null)
      {
         String sensorValue;
         if (sensorType2 == SensorType.UNDEFINED)
         {
            // fromCode yields UNDEFINED for codes it does not map. Mapped types that have no
            // branch below fall through to success.
            CDadosCarregados.reportError(getItemStyle(params), -1, "Unrecognized Sensor Type parameter!", "1.2069", params.code);
            return;
         }
         else if (sensorType2 == SensorType.Accelerometer)
         {
            sensorValue = CDadosCarregados.sensorMonitor.readAccelerometer();
            // Each read method returns an empty string on success, or the error text, which is
            // reported unchanged under a code specific to that sensor.
            if (!sensorValue.equals(""))
            {
               CDadosCarregados.reportError(getItemStyle(params), -1, sensorValue, "1.2070", params.code);
               return;
            }
         }
         else if (sensorType2 == SensorType.Gyroscope)
         {
            sensorValue = CDadosCarregados.sensorMonitor.readGyroscope();
            if (!sensorValue.equals(""))
            {
               CDadosCarregados.reportError(getItemStyle(params), -1, sensorValue, "1.2071", params.code);
               return;
            }
         }
         else if (sensorType2 == SensorType.Magnetic)
         {
            sensorValue = CDadosCarregados.sensorMonitor.readMagnetic();
            if (!sensorValue.equals(""))
            {
               CDadosCarregados.reportError(getItemStyle(params), -1, sensorValue, "1.2072", params.code);
               return;
            }
         }
         else if (sensorType2 == SensorType.Orientation)
         {
            sensorValue = CDadosCarregados.sensorMonitor.readOrientation();
            if (!sensorValue.equals(""))
            {
               CDadosCarregados.reportError(getItemStyle(params), -1, sensorValue, "1.2073", params.code);
               return;
            }
         }
         else if (sensorType2 == SensorType.Proximity)
         {
            sensorValue = CDadosCarregados.sensorMonitor.readProximity();
            if (!sensorValue.equals(""))
            {
               CDadosCarregados.reportError(getItemStyle(params), -1, sensorValue, "1.2074", params.code);
               return;
            }
         }
         else if (sensorType2 == SensorType.AmbientTemperature)
         {
            sensorValue = CDadosCarregados.sensorMonitor.readAmbientTemperature();
            if (!sensorValue.equals(""))
            {
               CDadosCarregados.reportError(getItemStyle(params), -1, sensorValue, "1.2075", params.code);
               return;
            }
         }
         else if (sensorType2 == SensorType.Light)
         {
            sensorValue = CDadosCarregados.sensorMonitor.readLight();
            if (!sensorValue.equals(""))
            {
               CDadosCarregados.reportError(getItemStyle(params), -1, sensorValue, "1.2076", params.code);
               return;
            }
         }
         else if (sensorType2 == SensorType.AtmosphericPressure)
         {
            sensorValue = CDadosCarregados.sensorMonitor.readAtmosphericPressure();
            if (!sensorValue.equals(""))
            {
               CDadosCarregados.reportError(getItemStyle(params), -1, sensorValue, "1.2077", params.code);
               return;
            }
         }
         else if (sensorType2 == SensorType.RelativeHumidity)
         {
            sensorValue = CDadosCarregados.sensorMonitor.readRelativeHumidity();
            if (!sensorValue.equals(""))
            {
               CDadosCarregados.reportError(getItemStyle(params), -1, sensorValue, "1.2078", params.code);
               return;
            }
         }
         else if (sensorType2 == SensorType.Activity)
         {
            sensorValue = CDadosCarregados.sensorMonitor.readActivity();
            if (!sensorValue.equals(""))
            {
               CDadosCarregados.reportError(getItemStyle(params), -1, sensorValue, "1.2079", params.code);
               return;
            }
         }
         else if (sensorType2 == SensorType.Pedometer)
         {
            sensorValue = CDadosCarregados.sensorMonitor.readPedometer();
            if (!sensorValue.equals(""))
            {
               CDadosCarregados.reportError(getItemStyle(params), -1, sensorValue, "1.2080", params.code);
               return;
            }
         }
      }

      CDadosCarregados.reportSuccess(getItemStyle(params));
   }

   public void connectNfc(ActionParams params)
   {
      // The connection work is handed to uiHandler through Utils.postToHandler instead of running
      // in this call. Any result is therefore produced by NfcConnectAction, not here.
      Utils.runOnHandler(true, uiHandler, new NfcConnectAction(this, params));
   }

   public void disconnectNfc(ActionParams params)
   {
      // Disconnect is deferred to uiHandler in the same way as connect.
      Utils.runOnHandler(true, uiHandler, new NfcDisconnectAction(this, params));
   }

   public void publishNfcMessage(ActionParams params)
   {
      String variableName = this.getItemText(params);
      Tokenizer t = new Tokenizer(variableName, fieldDelimiter);
      String nfcAction = t.nextToken();
      String tmp = formatValueCompact(nfcAction, getItemData(params));
      int nfcAction2 = Utils.toInt(tmp);
      String nfcType = t.nextToken();
      tmp = formatValueCompact(nfcType, getItemData(params));
      int nfcType2 = Utils.toInt(tmp);
      String nfcMessage = t.nextToken();
      nfcMessage = formatValue(nfcMessage, getItemData(params));

      // Arguments are parsed first, but nothing reaches the NFC object unless a connection exists.
      if (CDadosCarregados.nfcController == null)
      {
         CDadosCarregados.reportError(getItemStyle(params), -1, "Not connected to NFC device!", "1.2083", params.code);
         return;
      }
      String errorMsg;
      // Action 2 stops publishing, and the type and message tokens are then ignored. Any other
      // action value publishes.
      if (nfcAction2 == 2)
      {
         errorMsg = CDadosCarregados.nfcController.stopPublishing();
         if (!errorMsg.equals(""))
         {
            CDadosCarregados.reportError(getItemStyle(params), -1, "Error stoping message publishing!\r\n" + errorMsg, "1.2084", params.code);
            return;
         }
      }
      else
      {
         // Type 2 publishes the message as NDEF; every other value publishes it as text.
         if (nfcType2 == 2)
            errorMsg = CDadosCarregados.nfcController.publishNdefMessage(nfcMessage);
         else
            errorMsg = CDadosCarregados.nfcController.publishTextMessage(nfcMessage);
         if (!errorMsg.equals(""))
         {
            CDadosCarregados.reportError(getItemStyle(params), -1, "Error publishing message!\r\n" + errorMsg, "1.2085", params.code);
            return;
         }
      }
      CDadosCarregados.reportSuccess(getItemStyle(params));
   }

   public void writeNdefRecord(ActionParams params)
   {
      String variableName = this.getItemText(params);
      Tokenizer t = new Tokenizer(variableName, fieldDelimiter);
      String sourceFormat = t.nextToken();
      String tmp = formatValueCompact(sourceFormat, getItemData(params));
      int sourceFormat2 = Utils.toInt(tmp);
      String sourceMessage = t.nextToken();
      sourceMessage = formatValue(sourceMessage, getItemData(params));
      String resultMessage = t.nextToken();
      // resultMessage is used unformatted as the name of the field that receives the built
      // message.
      String message = t.nextToken();
      tmp = formatValueCompact(message, getItemData(params));
      int messageType2 = Utils.toInt(tmp);

   
      // extract the input source
      NdefMessage originalRecord = null;
      
      // Only source format 2 loads an existing message to append to. Any other value starts a new
      // message that holds just the new record.
      if (sourceFormat2 == 2)
      {
         try
         {
            originalRecord = new NdefMessage(Utils.customToBytes(sourceMessage));
         }
         catch (Exception e)
         {
            CDadosCarregados.reportError(getItemStyle(params), -1, "Error loading source message!\r\n" + Utils.exceptionMessage(e), "1.2086", params.code);
            return;
         }
      }

      // create the record
      NdefRecord newRecord;
      try
      {
         // Record type codes: 1 custom, 2 URI, 3 text, 4 MIME, 5 smart poster, 6 external. Each
         // branch reads its own trailing tokens after the four fixed ones. Example for custom:
         // sourceFormat, source, resultField, 1, tnf, type, payload, id.
         if (messageType2 == 1) // custom
         {
            String tnf = t.nextToken();
            tmp = formatValueCompact(tnf, getItemData(params));
            int tnf2 = Utils.toInt(tmp);
            // TNF is a 3-bit field in NDEF, so only 0..7 are accepted. Combinations that
            // NdefRecord rejects throw and are reported as 1.2089.
            if ((tnf2<0) || (tnf2>0x07))
            {
               CDadosCarregados.reportError(getItemStyle(params), -1, "Invalid TNF type specifyed!", "1.2087", params.code);
               return;
            }
            String type = t.nextToken();
            type = formatValue(type, getItemData(params));
            byte[] type_b = Utils.stringToBytes(type);
            String payload = t.nextToken();
            payload = formatValue(payload, getItemData(params));
            byte[] payload_b = Utils.stringToBytes(payload);
            String id = t.nextToken();
            id = formatValue(id, getItemData(params));
            byte[] id_b = Utils.stringToBytes(id);
            newRecord = new NdefRecord((short)tnf2, type_b, id_b, payload_b);
         }
         else if (messageType2 == 2) // uri
         {
            String uri = t.nextToken();
            uri = formatValue(uri, getItemData(params));
            newRecord = NdefRecord.createUri(uri);
            String id = t.nextToken();
            id = formatValue(id, getItemData(params));
            byte[] id_b = Utils.stringToBytes(id);
            // createUri builds the record without an id. When an id is given, the record is
            // rebuilt with the same TNF, type and payload plus that id.
            if (id_b != null)
               newRecord = new NdefRecord(newRecord.getTnf(), newRecord.getType(), id_b, newRecord.getPayload());
         }
         else if (messageType2 == 3) // text
         {
            String language = t.nextToken();
            language = formatValue(language, getItemData(params));
            String text = t.nextToken();
            text = formatValue(text, getItemData(params));
            // "T" with TNF 0x01 (well known) is the NDEF text record type; readNdefMessage checks
            // both values.
            byte[] type_b = Utils.stringToBytes("T");
            String id = t.nextToken();
            id = formatValue(id, getItemData(params));
            byte[] id_b = Utils.stringToBytes(id);
         
            byte[] language_b = Utils.stringToBytes(language);
            byte[] text_b = Utils.stringToBytes(text);
            byte[] payload_b = new byte[1+language_b.length+text_b.length];
            payload_b[0] = 0;
            // Bit 7 of the status byte is the encoding flag. Clearing it marks the text as UTF-8,
            // which readNdefMessage decodes with the same rule.
            payload_b[0] &= 0x7F; // utf-8
            // Bits 0-5 of the status byte hold the language code length, so the language code must
            // be at most 63 bytes. A longer length is cut by the mask, e.g. 64 becomes 0, and the
            // header then disagrees with the copied bytes. Example: language "en" and text "Hi"
            // give status 0x02 and payload 02 'e' 'n' 'H' 'i'.
            payload_b[0] |= (byte)(((byte)language_b.length) & 0x3F); // language code length
            System.arraycopy( language_b, 0, payload_b, 1, language_b.length );
            System.arraycopy( text_b, 0, payload_b, 1+language_b.length, text_b.length );
            newRecord = new NdefRecord((short)0x01, type_b, id_b, payload_b);
         }
         else if (messageType2 == 4) // mime
         {
            String mimeType = t.nextToken();
            mimeType = formatValue(mimeType, getItemData(params));
            String mimeData = t.nextToken();
            mimeData = formatValue(mimeData, getItemData(params));
            newRecord = NdefRecord.createMime(mimeType, Utils.stringToBytes(mimeData));
            String id = t.nextToken();
            id = formatValue(id, getItemData(params));
            byte[] id_b = Utils.stringToBytes(id);
            if (id_b != null)
               newRecord = new NdefRecord(newRecord.getTnf(), newRecord.getType(), id_b, newRecord.getPayload());
         }
         else if (messageType2 == 5) // smart poster
         {
            // "Sp" with TNF 0x01 is the smart poster type. spData is used as the payload bytes
            // unchanged, so it must already hold the poster's encoded content.
            byte[] type_b = Utils.stringToBytes("Sp");
            String spData = t.nextToken();
            spData = formatValue(spData, getItemData(params));
            byte[] spData_b = Utils.stringToBytes(spData);
            String id = t.nextToken();
            id = formatValue(id, getItemData(params));
            byte[] id_b = Utils.stringToBytes(id);
            newRecord = new NdefRecord((short)0x01, type_b, id_b, spData_b);
         }
         else if (messageType2 == 6) // external
         {
            String domain = t.nextToken();
            domain = formatValue(domain, getItemData(params));
            String streamType = t.nextToken();
            streamType = formatValue(streamType, getItemData(params));
            String externalData = t.nextToken();
            externalData = formatValue(externalData, getItemData(params));
            byte[] externalData_b = Utils.stringToBytes(externalData);
            // createExternal combines domain and type into a "domain:type" record type, which
            // readNdefMessage splits again at the colon.
            newRecord = NdefRecord.createExternal(domain, streamType, externalData_b);
            String id = t.nextToken();
            id = formatValue(id, getItemData(params));
            byte[] id_b = Utils.stringToBytes(id);
            if (id_b != null)
               newRecord = new NdefRecord(newRecord.getTnf(), newRecord.getType(), id_b, newRecord.getPayload());
         }
         else
         {
            CDadosCarregados.reportError(getItemStyle(params), -1, "Invalid message type parameter!", "1.2088", params.code);
            return;
         }
      }
      catch (Exception e)
      {
         CDadosCarregados.reportError(getItemStyle(params), -1, "Error creating Ndef record!\r\n" + Utils.exceptionMessage(e), "1.2089", params.code);
         return;
      }
      

      // set up the Ndef message
      NdefMessage message2;
      try
      {
         // With no source message, the result holds only the new record.
         if (originalRecord == null)
         {
            message2 = new NdefMessage(newRecord);
         }
         else
         {
            // The source records keep their order, and the new record is always appended last.
            NdefRecord[] currentRecords = originalRecord.getRecords();
            NdefRecord[] newRecords = new NdefRecord[currentRecords.length+1];
            System.arraycopy(currentRecords, 0, newRecords, 0, currentRecords.length);
            newRecords[currentRecords.length] = newRecord;
            message2 = new NdefMessage(newRecords);
         }
      }
      catch (Exception e)
      {
         CDadosCarregados.reportError(getItemStyle(params), -1, "Error adding Ndef record to Ndef message!\r\n" + Utils.exceptionMessage(e), "1.2092", params.code);
         return;
      }
   
      // Stores the serialized message one character per byte, the form that customToBytes reads
      // back when it is passed as a source here or to readNdefMessage (UTF-8 would not keep the
      // header bytes).
      setFieldValue(resultMessage, new String(message2.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1), true, true, getItemData(params));
      CDadosCarregados.reportSuccess(getItemStyle(params));
   }

   public void readNdefMessage(ActionParams params)
   {
      String variableName = this.getItemText(params);
      Tokenizer t = new Tokenizer(variableName, fieldDelimiter);
      String sourceMessage = t.nextToken();
      sourceMessage = formatValue(sourceMessage, getItemData(params));
      String messageType = t.nextToken();
      String tmp = formatValueCompact(messageType, getItemData(params));
      int messageType2 = Utils.toInt(tmp);
            
      NdefMessage originalRecord;
      try
      {
         originalRecord = new NdefMessage(Utils.customToBytes(sourceMessage));
      }
      catch (Exception e)
      {
         CDadosCarregados.reportError(getItemStyle(params), -1, "Error loading message!\r\n" + Utils.exceptionMessage(e), "1.2093", params.code);
         return;
      }
   
      // Option 0 only counts records, and its next token is the result field rather than a record
      // index.
      if (messageType2 == 0)
      {
         // get the records count
         setFieldValue(t.nextToken(), Utils.formatNumber(originalRecord.getRecords().length), true, false, getItemData(params));
      }
      else
      {
         String messageIndex = t.nextToken();
         tmp = formatValueCompact(messageIndex, getItemData(params));
         // The record index is 1-based for the caller: 1 selects records[0].
         int messageIndex2 = Utils.toInt(tmp) - 1;

         NdefRecord[] records = originalRecord.getRecords();
         // Rejects indexes outside 1..record count. An empty record array fails for every index.
         if ((messageIndex2 < 0) || (messageIndex2 >= records.length))
         {
            CDadosCarregados.reportError(getItemStyle(params), -1, "Invalid record index!", "1.2094", params.code);
            return;
         }
         NdefRecord record = records[messageIndex2];
      
         if (messageType2 == 1) // custom
         {
            String tnfField = t.nextToken();
            String typeField = t.nextToken();
            String payloadField = t.nextToken();
            String idField = t.nextToken();
            setFieldValue(tnfField, Utils.formatNumber(record.getTnf()), true, false, getItemData(params));
            setFieldValue(typeField, Utils.bytesToString(record.getType()), true, true, getItemData(params));
            setFieldValue(payloadField, Utils.bytesToString(record.getPayload()), true, true, getItemData(params));
            setFieldValue(idField, Utils.bytesToString(record.getId()), true, true, getItemData(params));
         }
         else if (messageType2 == 2) // uri
         {
            String uriField = t.nextToken();
            String idField = t.nextToken();
         
            try
            {
               // toUri returns null for records it does not recognise as URIs. That case is turned
               // into an exception so it is reported under the same code as parse failures.
               Uri originalData = record.toUri();
               if (originalData == null)
                  throw new Exception("Message does not contain recognized Uri record type!");
               setFieldValue(uriField, originalData.toString(), true, true, getItemData(params));
               setFieldValue(idField, Utils.bytesToString(record.getId()), true, true, getItemData(params));
            }
            catch (Exception e)
            {
               CDadosCarregados.reportError(getItemStyle(params), -1, "Error parsing record for Uri or it is not an URI record!\r\n" + Utils.exceptionMessage(e), "1.2095", params.code);
               return;
            }
         }
         else if (messageType2 == 3) // text
         {
            String encodingField = t.nextToken();
            String textField = t.nextToken();
            String idField = t.nextToken();
         
            try
            {
               // 0x1 is TNF well known; a text record must also have RTD type "T".
               if (record.getTnf() != 0x1)
                  throw new Exception("Message is not TNF Well known type");
               if (!Utils.bytesToString(record.getType()).equalsIgnoreCase("T"))
                  throw new Exception("Message RTD type is not \"T\"!");
                  
               byte[] bTextData = record.getPayload();
               // Status byte as written by writeNdefRecord: bit 7 clear means UTF-8, set means
               // UTF-16; bits 0-5 give the language length. An empty payload throws here and is
               // reported as 1.2096.
               String encoding = ((bTextData[0] & 0x80) == 0) ? "UTF-8" : "UTF-16";
               int languageLength = bTextData[0] & 0x3F;
               // The language code always sits right after the status byte and is read as UTF-8,
               // whatever the text encoding. Example: payload 02 'e' 'n' 'H' 'i' gives language
               // "en" and text "Hi".
               String language = new String(bTextData, 1, languageLength, "UTF-8");
               // The text runs from after the language code to the end of the payload. A language
               // length larger than the payload makes this throw, which is reported as 1.2096.
               String text = new String(bTextData, languageLength+1, bTextData.length-languageLength-1, encoding);
            
               // The language code goes into the field named encodingField; the encoding itself is
               // not returned.
               setFieldValue(encodingField, language, true, true, getItemData(params));
               setFieldValue(textField, text, true, true, getItemData(params));
               setFieldValue(idField, Utils.bytesToString(record.getId()), true, true, getItemData(params));
            }
            catch (Exception e)
            {
               CDadosCarregados.reportError(getItemStyle(params), -1, "Error parsing record for Text or it is not a Text record!\r\n" + Utils.exceptionMessage(e), "1.2096", params.code);
               return;
            }
         }
         else if (messageType2 == 4) // mime
         {
            String mimeTypeField = t.nextToken();
            String mimePayloadField = t.nextToken();
            String idField = t.nextToken();
        
            try
            {
               // toMimeType returns null for non-MIME records; that is reported the same way as a
               // parse failure.
               String mimeType = record.toMimeType();
               if (mimeType == null)
                  throw new Exception("Message cannot be parsed to a mime type!");
               setFieldValue(mimeTypeField, mimeType, true, true, getItemData(params));
               setFieldValue(mimePayloadField, Utils.bytesToString(record.getPayload()), true, true, getItemData(params));
               setFieldValue(idField, Utils.bytesToString(record.getId()), true, true, getItemData(params));
            }
            catch (Exception e)
            {
               CDadosCarregados.reportError(getItemStyle(params), -1, "Error parsing record for Mime!\r\n" + Utils.exceptionMessage(e), "1.2097", params.code);
               return;
            }
         }
         else if (messageType2 == 5) // smart poster
         {
            String spField = t.nextToken();
            String idField = t.nextToken();
         
            try
            {
               // Same TNF and type check as the writer uses for "Sp" records; the payload is
               // returned without further parsing.
               if (record.getTnf() != 0x1)
                  throw new Exception("Message is not TNF Well known type");
               if (!Utils.bytesToString(record.getType()).equalsIgnoreCase("Sp"))
                  throw new Exception("Message RTD type is not \"Sp\"!");
                  
               setFieldValue(spField, Utils.bytesToString(record.getPayload()), true, true, getItemData(params));
               setFieldValue(idField, Utils.bytesToString(record.getId()), true, true, getItemData(params));
            }
            catch (Exception e)
            {
               CDadosCarregados.reportError(getItemStyle(params), -1, "Error parsing record for Smart Poster or it is not a Smart Poster record!\r\n" + Utils.exceptionMessage(e), "1.2098", params.code);
               return;
            }
         }
         else if (messageType2 == 6) // external
         {
            String domainField = t.nextToken();
            String typeField = t.nextToken();
            String payloadField = t.nextToken();
            String idField = t.nextToken();
        
            try
            {
               // 0x4 is TNF external type.
               if (record.getTnf() != 0x4)
                  throw new Exception("Message is not TNF External type");
               String type = Utils.bytesToString(record.getType());
               // A type with a colon is split into domain and type. A type with only a dot is
               // taken as a bare domain. Anything else is taken as a bare type with an empty
               // domain.
               if (type.indexOf(':') >= 0)
               {
                  setFieldValue(domainField, Utils.substringBefore(type, ":"), true, true, getItemData(params));
                  setFieldValue(typeField, Utils.substringAfter(type, ":"), true, true, getItemData(params));
               }
               else if (type.indexOf('.') >= 0)
               {
                  setFieldValue(domainField, type, true, true, getItemData(params));
                  setFieldValue(typeField, "", true, true, getItemData(params));
               }
               else
               {
                  setFieldValue(domainField, "", true, true, getItemData(params));
                  setFieldValue(typeField, type, true, true, getItemData(params));
               }                  
               setFieldValue(payloadField, Utils.bytesToString(record.getPayload()), true, true, getItemData(params));
               setFieldValue(idField, Utils.bytesToString(record.getId()), true, true, getItemData(params));
            }
            catch (Exception e)
            {
               CDadosCarregados.reportError(getItemStyle(params), -1, "Error parsing record for External Type!\r\n" + Utils.exceptionMessage(e), "1.2099", params.code);
               return;
            }
         }
         else
         {
            CDadosCarregados.reportError(getItemStyle(params), -1, "Invalid option parameter!", "1.2100", params.code);
            return;
         }
      }
   
      CDadosCarregados.reportSuccess(getItemStyle(params));
   }

   public void getTagType(ActionParams params)
   {
      String variableName = this.getItemText(params);
      Tokenizer t = new Tokenizer(variableName, fieldDelimiter);
      String returnField = t.nextToken();

      if (CDadosCarregados.nfcController == null)
      {
         CDadosCarregados.reportError(getItemStyle(params), -1, "Not connected to NFC device!", "1.2101", params.code);
         return;
      }
      IntHolder tagTypeH = new IntHolder(0);
      // The tag type comes back through tagTypeH. An empty string means success.
      String errorMsg = CDadosCarregados.nfcController.getTagType(tagTypeH);
      if (!errorMsg.equals(""))
      {
         CDadosCarregados.reportError(getItemStyle(params), -1, "Error retrieving tag type!\r\n" + errorMsg, "1.2102", params.code);   
         return;
      }
      setFieldValue(returnField, Utils.formatNumber(tagTypeH.value), true, false, getItemData(params));
      CDadosCarregados.reportSuccess(getItemStyle(params));
   }

   public void readTagData(ActionParams params)
   {
      String variableName = this.getItemText(params);
      Tokenizer t = new Tokenizer(variableName, fieldDelimiter);
      String methodType = t.nextToken();
      String tmp = formatValueCompact(methodType, getItemData(params));
      int methodType2 = Utils.toInt(tmp);
      String metodReturn = t.nextToken();
      tmp = formatValueCompact(metodReturn, getItemData(params));
      int methodReturn2 = Utils.toInt(tmp);
      String blockIndex = t.nextToken();
      tmp = formatValueCompact(blockIndex, getItemData(params));
      int blockIndex2 = Utils.toInt(tmp);
      String blockCount = t.nextToken();
      tmp = formatValueCompact(blockCount, getItemData(params));
      int blockCount2 = Utils.toInt(tmp);
      String returnField = t.nextToken();
      String encodeField = t.nextToken();
      tmp = formatValueCompact(encodeField, getItemData(params));
      boolean encodeField2 = Utils.toLong(tmp)==1;

      if (CDadosCarregados.nfcController == null)
      {
         CDadosCarregados.reportError(getItemStyle(params), -1, "Not connected to NFC device!", "1.2103", params.code);
         return;
      }
      String errorMsg;
      StringHolder returnData = new StringHolder("");
      // Return mode 2 reads blockCount blocks starting at blockIndex. Any other value reads the
      // tag ID, and the block arguments and encode flag are ignored.
      if (methodReturn2 == 2)
      {
         errorMsg = CDadosCarregados.nfcController.readTagData(methodType2, blockIndex2, blockCount2, returnData);
         if (!errorMsg.equals(""))
         {
            CDadosCarregados.reportError(getItemStyle(params), -1, "Error reading tag data!\r\n" + errorMsg, "1.2104", params.code);   
            return;
         }
         // Only block data is passed through encodeData when the encode flag is 1; tag IDs are
         // stored as returned.
         if (encodeField2)
            returnData.value = Utils.encodeData(returnData.value, false);   
      }
      else
      {
         errorMsg = CDadosCarregados.nfcController.readTagId(methodType2, returnData);
         if (!errorMsg.equals(""))
         {
            CDadosCarregados.reportError(getItemStyle(params), -1, "Error reading tag ID!\r\n" + errorMsg, "1.2105", params.code);   
            return;
         }
      }
      setFieldValue(returnField, returnData.value, true, true, getItemData(params));
      CDadosCarregados.reportSuccess(getItemStyle(params));
   }

   public void writeTagData(ActionParams params)
   {
      String variableName = this.getItemText(params);
      Tokenizer t = new Tokenizer(variableName, fieldDelimiter);
      String methodType = t.nextToken();
      String tmp = formatValueCompact(methodType, getItemData(params));
      int methodType2 = Utils.toInt(tmp);
      String blockIndex = t.nextToken();
      tmp = formatValueCompact(blockIndex, getItemData(params));
      int blockIndex2 = Utils.toInt(tmp);
      String blockData = t.nextToken();
      blockData = formatValue(blockData, getItemData(params));
      String encodeField = t.nextToken();
      tmp = formatValueCompact(encodeField, getItemData(params));
      boolean encodeField2 = Utils.toInt(tmp)==1;

      if (CDadosCarregados.nfcController == null)
      {
         CDadosCarregados.reportError(getItemStyle(params), -1, "Not connected to NFC device!", "1.2106", params.code);
         return;
      }
      // With the encode flag set, the data is decoded before it is written, the reverse of the
      // encoding readTagData applies.
      if (encodeField2)
         blockData = Utils.decodeData(blockData);
      String errorMsg;
      errorMsg = CDadosCarregados.nfcController.writeTagData(methodType2, blockIndex2, blockData);
      if (!errorMsg.equals(""))
      {
         CDadosCarregados.reportError(getItemStyle(params), -1, "Error writing tag data!\r\n" + errorMsg, "1.2107", params.code);   
         return;
      }
      CDadosCarregados.reportSuccess(getItemStyle(params));
   }

   public void startBluetoothDiscovery(ActionParams params)
   {
      String variableName = this.getItemText(params);
      Tokenizer t = new Tokenizer(variableName, fieldDelimiter);
      String friendlyNameField = t.nextToken();
      String deviceStateField = t.nextToken();
      String deviceTypeField = t.nextToken();

      // Stops and drops any running discovery first, so only one discovery controller is ever
      // held.
      if (CDadosCarregados.bluetoothDiscovery != null)
      {
         CDadosCarregados.bluetoothDiscovery.stopDiscovery();
         CDadosCarregados.bluetoothDiscovery = null;
      }
      CDadosCarregados.bluetoothDiscovery = new BluetoothController();
      // startDiscovery returns 0 on success. On failure the controller is dropped so a later stop
      // does not act on it.
      if (CDadosCarregados.bluetoothDiscovery.startDiscovery(friendlyNameField, deviceStateField, deviceTypeField) != 0)
      {
         CDadosCarregados.reportError(getItemStyle(params), -1, "Error starting bluetooth device disconvery!\r\n" + CDadosCarregados.bluetoothDiscovery.lastError, "1.2181", params.code);   
         CDadosCarregados.bluetoothDiscovery = null;
         return;
      }
      
      CDadosCarregados.reportSuccess(getItemStyle(params));
   }

   /**
    * Clears bluetoothDiscovery whether or not the stop succeeds. When no discovery is running, it
    * reports success.
    */
   public void stopBluetoothDiscovery(ActionParams params)
   {
      if (CDadosCarregados.bluetoothDiscovery != null)
      {
         if (CDadosCarregados.bluetoothDiscovery.stopDiscovery() != 0)
         {
            CDadosCarregados.reportError(getItemStyle(params), -1, "Error stoping bluetooth device disconvery!\r\n" + CDadosCarregados.bluetoothDiscovery.lastError, "1.2182", params.code);   
            CDadosCarregados.bluetoothDiscovery = null;
            return;
         }
         CDadosCarregados.bluetoothDiscovery = null;
      }
      CDadosCarregados.reportSuccess(getItemStyle(params));
   }

   public void pairBluetoothDevice(ActionParams params)
   {
      String variableName = this.getItemText(params);
      Tokenizer t = new Tokenizer(variableName, fieldDelimiter);
      String deviceId = t.nextToken();
      deviceId = formatValue(deviceId, getItemData(params));

      // The pairing controller is kept in bluetoothPairing even when pair fails.
      CDadosCarregados.bluetoothPairing = new BluetoothController();
      if (CDadosCarregados.bluetoothPairing.pair(deviceId) != 0)
      {
         CDadosCarregados.reportError(getItemStyle(params), -1, "Error pairing bluetooth device!\r\n" + CDadosCarregados.bluetoothPairing.lastError, "1.2183", params.code);   
         return;
      }
      
      CDadosCarregados.reportSuccess(getItemStyle(params));
   }

   public void getBluetoothPairingState(ActionParams params)
   {
      String variableName = this.getItemText(params);
      Tokenizer t = new Tokenizer(variableName, fieldDelimiter);
      String deviceId = t.nextToken();
      deviceId = formatValue(deviceId, getItemData(params));
      String pairedState = t.nextToken();

      // Uses a local controller, so the state query leaves bluetoothPairing untouched.
      BluetoothController ctrl = new BluetoothController();
      BondResult isPaired = new BondResult(false);
      if (ctrl.getBondState(deviceId, isPaired) != 0)
      {
         CDadosCarregados.reportError(getItemStyle(params), -1, "Error determining pairing state!\r\n" + ctrl.lastError, "1.2187", params.code);   
         return;
      }
      // Stores "1" when bonded and "0" otherwise.
      setFieldValue(pairedState, isPaired.value?"1":"0", true, false, getItemData(params));
      CDadosCarregados.reportSuccess(getItemStyle(params));
   }
}
