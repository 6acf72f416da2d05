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

public class CMyFormDlg extends Activity {
    static final String fieldDelimiter = CDadosCarregados.fieldDelimiter;
    static final String itemDelimiter = CDadosCarregados.itemDelimiter;
    static final String valueDelimiter = CDadosCarregados.valueDelimiter;
    boolean allowBack;
    boolean cancelable;
    boolean fixedSize;
    boolean busy;
    boolean hasPendingChange;
    boolean fullScreen;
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
    MyDatabaseHelper helper;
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
    boolean drawing;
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
    double[] doubleSlots;
    double[] doubleValues;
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
    ScannerInfo[] menuItems;
    volatile Intent resultIntent;
    boolean isFirstForm;
    Object resultLock;
    final Handler uiHandler;
    boolean active;
    int[] barcodeTypeCodes;
    boolean enabled;
    private final BroadcastReceiver bluetoothReceiver;
    private BroadcastReceiver gcmReceiver;
    int startPlane;
    int orientation;
    boolean paused;
    boolean canRotate;
    boolean canScroll;
    boolean canZoom;
    boolean canResize;
    boolean keepOrientation;
    boolean connected;
    boolean longClickable;
    boolean marginTop;
    boolean lockOrientation;
    boolean fixedScaleX;
    boolean fixedScaleY;
    boolean serialEnabled;
    boolean bluetoothEnabled;
    boolean ean13Enabled;
    boolean hasVScroll;
    boolean countsTasks;
    boolean isDemo;
    boolean hasTimedLayout;
    boolean allowTouch;
    boolean allowKeys;
    boolean allowMenu;
    boolean allowDialogs;
    boolean allowScroll;
    boolean allowZoomIn;
    boolean allowZoomOut;
    boolean allowFocus;
    boolean allowRefresh;
    boolean allowSave;
    boolean allowPrint;
    boolean allowEdit;
    boolean allowDelete;
    boolean allowInsert;
    boolean allowSearch;
    boolean allowSort;
    boolean allowFilter;
    boolean allowExport;

    public CMyFormDlg() {
        this.helper = new MyDatabaseHelper(this);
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
        this.drawing = false;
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
        this.doubleSlots = new double[2];
        this.doubleValues = new double[2];
        this.actionCount = 0;
        // There are ten pending-runnable slots, all starting empty.
        this.pendingRunnables = new Runnable[10];
        this.barcodeState = new TurnGate();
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
        this.doubleSlots[0] = 1.0;
        this.doubleSlots[1] = 1.0;
        this.doubleValues[0] = 1.0;
        this.doubleValues[1] = 1.0;
        this.canRotate = true;
        this.canScroll = true;
        this.canZoom = true;
        this.canResize = true;
        this.keepOrientation = true;
        this.connected = true;
        this.longClickable = true;
        this.marginTop = true;
        this.lockOrientation = true;
        this.fixedScaleX = true;
        this.fixedScaleY = true;
        this.serialEnabled = true;
        this.bluetoothEnabled = true;
        this.ean13Enabled = true;
        this.hasVScroll = true;
        this.countsTasks = true;
        this.isDemo = true;
        this.hasTimedLayout = true;
        this.allowTouch = true;
        this.allowKeys = true;
        this.allowMenu = true;
        this.allowDialogs = true;
        this.allowScroll = true;
        this.allowZoomIn = true;
        this.allowZoomOut = true;
        this.allowFocus = true;
        this.allowRefresh = true;
        this.allowSave = true;
        this.allowPrint = true;
        this.allowEdit = true;
        this.allowDelete = true;
        this.allowInsert = true;
        this.allowSearch = true;
        this.allowSort = true;
        this.allowFilter = true;
        this.allowExport = true;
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
        if (this.countsTasks && CDadosCarregados.idleTimeout > 0) {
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
        if (this.countsTasks && CDadosCarregados.idleTimeout > 0) {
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

    String formatValue(String p10, DataRecord p11) {
        return this.helper.formatText(p10, p11, 1, 1, null, true, false, "", null, 0, null, 0);
    }

    String formatValueCompact(String p6, DataRecord p7) {
        return this.helper.formatTextCompact(p6, p7, 1, 2, null, 0, null, 0);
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
        return item.callback == null ? this.tablePrefix : item.callback.subProject;
    }

    DataCursor getItemStyle(ActionParams item) {
        // An item without a callback has no cursor, so this returns null.
        return (item.callback == null) ? null : item.callback.cursor;
    }

    @Override
    public void onNewIntent(Intent intent) {
        String action = intent.getAction();
        if ("android.nfc.action.NDEF_DISCOVERED".equals(action)) {
            if (CDadosCarregados.nfcHandler != null)
                CDadosCarregados.nfcHandler.handleIntent(intent);
        } else if ("android.nfc.action.TAG_DISCOVERED".equals(action)) {
            if (CDadosCarregados.nfcHandler != null)
                CDadosCarregados.nfcHandler.handleIntent(intent);
        } else if ("android.nfc.action.TECH_DISCOVERED".equals(action) && CDadosCarregados.nfcHandler != null) {
            CDadosCarregados.nfcHandler.handleIntent(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (CDadosCarregados.nfcHandler != null)
            CDadosCarregados.nfcHandler.onActivityPaused(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (CDadosCarregados.nfcHandler != null)
            CDadosCarregados.nfcHandler.onActivityResumed(this);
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
        final DbCursor mdb = new DbCursor(CDadosCarregados.projectDatabase);
        final int pushEnabled = Utils.toInt(Utils.getSetting(mdb, "PUSH_NOTIFICATION_ENABLED", null));
        if (pushEnabled == 1) {
            try {
                LocalBroadcastManager.getInstance(this).registerReceiver(this.gcmReceiver, new IntentFilter("GCM_Message_Received"));
            } catch (Exception ex2) {}
            final int saveLostMessages = Utils.toInt(Utils.getSetting(mdb, "PUSH_NOTIFICATION_SAVE_LOST_MESSAGES", null));
            // Saved push messages are kept only when the setting is exactly 1.
            if (saveLostMessages != 1) {
                MyGcmListenerService.clearSavedMessages();
            }
            if (this.checkPlayServices()) {
                this.startService(new Intent(this, RegistrationIntentService.class));
            }
        }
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
            System.runFinalizersOnExit(true);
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
            else if (CDadosCarregados.projectDatabase == null) {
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
                        if (CDadosCarregados.orientationMode == 1) {
                            if (CDadosCarregados.designWidth > CDadosCarregados.designHeight) {
                                if (this.getResources().getConfiguration().orientation != 2) {
                                    this.setRequestedOrientation(6);
                                    rotationPending = true;
                                }
                                else {
                                    this.setRequestedOrientation(6);
                                    rotationPending = false;
                                }
                            }
                            else if (CDadosCarregados.designWidth < CDadosCarregados.designHeight) {
                                if (this.getResources().getConfiguration().orientation != 1) {
                                    this.setRequestedOrientation(7);
                                    rotationPending = true;
                                }
                                else {
                                    this.setRequestedOrientation(7);
                                    rotationPending = false;
                                }
                            }
                            else {
                                rotationPending = false;
                            }
                        }
                        else {
                            this.setRequestedOrientation(2);
                            rotationPending = false;
                        }
                        if (!this.hasPendingChange) {
                            this.requestWindowFeature(1);
                        }
                        // The fullscreen window flag is set unless the form keeps the status bar.
                        // The drawing mode always forces it.
                        if (!this.fullScreen || this.drawing) {
                            this.getWindow().setFlags(1024, 1024);
                        }
                        if (this.drawing) {
                            final View decorView = this.getWindow().getDecorView();
                            final int systemUiVisibility = 5894;
                            decorView.setSystemUiVisibility(systemUiVisibility);
                            // The listener reapplies the same flags whenever the system brings its
                            // bars back.
                            decorView.setOnSystemUiVisibilityChangeListener(new UiVisibilityListener(this, decorView, systemUiVisibility));
                        }
                        // With the orientation locked, the form always runs on plane 0.
                        if (CDadosCarregados.orientationMode == 1) {
                            this.orientation = 0;
                        }
                        else if (CDadosCarregados.designWidth > CDadosCarregados.designHeight) {
                            if (this.getResources().getConfiguration().orientation == 2) {
                                this.orientation = 0;
                            }
                            else {
                                this.orientation = 1;
                            }
                        }
                        else if (CDadosCarregados.designWidth < CDadosCarregados.designHeight) {
                            if (this.getResources().getConfiguration().orientation == 1) {
                                this.orientation = 0;
                            }
                            else {
                                this.orientation = 1;
                            }
                        }
                        // Layout is deferred while the title bar height is still unknown or a
                        // rotation is pending. An empty layout is shown first, and ShowRunnable
                        // runs shortly after to do the real layout.
                        final boolean deferLayout = (this.hasPendingChange && CDadosCarregados.titleBarHeight < 0) || rotationPending;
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
        if (this.hasPendingChange && CDadosCarregados.titleBarHeight < 0) {
            CDadosCarregados.titleBarHeight = this.getWindow().findViewById(android.R.id.content).getTop() - (this.fullScreen && !this.drawing ? CDadosCarregados.statusBarHeight : 0);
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
                this.setContentView(this.controlList.contentLayout);
            }
            else {
                if (CDadosCarregados.dialogTitleStyle) {
                    this.setTheme(garleno.doo.QSystem_demo.R.style.myThemes_Dialog);
                    final TextView view = (TextView)this.getWindow().findViewById(android.R.id.title);
                    view.setPadding(10, 9, 10, 9);
                    view.setMinimumHeight(50);
                    view.setTextSize(16.0f);
                }
                this.setContentView(this.controlList.contentLayout, new AbsoluteLayout.LayoutParams(this.widths[this.orientation], this.heights[this.orientation], 0, 0));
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
            if (CDadosCarregados.orientationMode != 1 && this.orientation != 0) {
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
            if (this.canScroll || this.canResize || this.hasTimedLayout) {
                new ServerRequest(new Handler(), this).start();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus can reveal the system bars, so the flags are applied again.
        if (this.drawing && hasFocus) {
            this.getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation changes are handled in place only when the orientation is not locked.
        if (CDadosCarregados.orientationMode != 1) {
            this.onOrientationChanged(newConfig.orientation);
            if (this.keepOrientation) {
                new ServerRequest(new Handler(), this).sendEvent(this.pageId, -2, "X14");
            }
        }
    }

    void onOrientationChanged(int newOrientation) {
        this.updateOrientationIndex(newOrientation);
        this.controlList.relayout();
        this.applyBackground();
    }

    public int scalePixels(final int value, final int n, final int n2) {
        int n3;
        if (CDadosCarregados.scalingMode == 3) {
            if (n == 2) {
                // Only axis 2 uses the vertical factor; every other axis value uses the horizontal
                // one. In mode 2 values pass through unchanged, and otherwise they are multiplied
                // by density and rounded, e.g. 10 at density 1.5 gives 15.
                n3 = (int)(value * this.doubleValues[n2]);
            }
            else {
                n3 = (int)(value * this.doubleSlots[n2]);
            }
        }
        else if (CDadosCarregados.scalingMode == 2) {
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
        if (CDadosCarregados.scalingMode == 3) {
            // The smaller of the two factors is used so a size scaled with it fits on both axes.
            // With factors 2.25 and 2.4, a value of 100 becomes 225.
            if (this.doubleValues[orientation] < this.doubleSlots[orientation]) {
                n2 = (int)(this.doubleValues[orientation] * n);
            }
            else {
                n2 = (int)(this.doubleSlots[orientation] * n);
            }
        }
        else if (CDadosCarregados.scalingMode == 2) {
            n2 = n;
        }
        else {
            n2 = (int)(n * CDadosCarregados.density + 0.5f);
        }
        return n2;
    }

    public int unscalePixels(final int value, final int n, final int n2) {
        int n3;
        if (CDadosCarregados.scalingMode == 3) {
            if (n == 2) {
                n3 = (int)(value / this.doubleValues[n2]);
            }
            else {
                n3 = (int)(value / this.doubleSlots[n2]);
            }
        }
        else if (CDadosCarregados.scalingMode == 2) {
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
                    if (this.drawing) {
                        if (displayWidth > displayHeight) {
                            displayHeight += (double) CDadosCarregados.navBarSizeLandscape;
                        } else {
                            displayHeight += (double) CDadosCarregados.navBarSizePortrait;
                        }
                    }
                    // When the screen's current orientation disagrees with the design, width and
                    // height are swapped. The navigation bar is then moved to the side it occupies
                    // in the design's orientation.
                    if (displayWidth > displayHeight && CDadosCarregados.designWidth <= CDadosCarregados.designHeight) {
                        displayHeight = CDadosCarregados.screenWidth;
                        if (!this.drawing) {
                            displayHeight -= (double) CDadosCarregados.navBarSizePortrait;
                        }
                        displayWidth = CDadosCarregados.screenHeight + CDadosCarregados.navBarSizeLandscape;
                    } else if (displayWidth <= displayHeight && CDadosCarregados.designWidth > CDadosCarregados.designHeight) {
                        displayHeight = CDadosCarregados.screenWidth;
                        if (!this.drawing) {
                            displayHeight -= (double) CDadosCarregados.navBarSizeLandscape;
                        }
                        displayWidth = CDadosCarregados.screenHeight + CDadosCarregados.navBarSizePortrait;
                    }
                } else {
                    displayHeight = CDadosCarregados.screenWidth;
                    double otherSide = CDadosCarregados.screenHeight;
                    if (CDadosCarregados.screenWidth > CDadosCarregados.screenHeight) {
                        if (!this.drawing) {
                            displayHeight -= (double) CDadosCarregados.navBarSizePortrait;
                        }
                        displayWidth = otherSide + CDadosCarregados.navBarSizeLandscape;
                    } else {
                        if (!this.drawing) {
                            displayHeight -= (double) CDadosCarregados.navBarSizeLandscape;
                        }
                        displayWidth = otherSide + CDadosCarregados.navBarSizePortrait;
                    }
                    if (displayWidth > displayHeight && CDadosCarregados.designWidth > CDadosCarregados.designHeight) {
                        displayWidth = CDadosCarregados.screenWidth;
                        displayHeight = CDadosCarregados.screenHeight;
                        if (this.drawing) {
                            displayHeight += (double) CDadosCarregados.navBarSizeLandscape;
                        }
                    } else if (displayWidth <= displayHeight && CDadosCarregados.designWidth <= CDadosCarregados.designHeight) {
                        displayWidth = CDadosCarregados.screenWidth;
                        displayHeight = CDadosCarregados.screenHeight;
                        if (this.drawing) {
                            displayHeight += (double) CDadosCarregados.navBarSizePortrait;
                        }
                    }
                }
                double designWidth;
                double designHeight;
                if (displayWidth > displayHeight) {
                    if (CDadosCarregados.designWidth > CDadosCarregados.designHeight) {
                        designWidth = CDadosCarregados.designWidth;
                        designHeight = CDadosCarregados.designHeight;
                    } else {
                        designWidth = CDadosCarregados.designHeight;
                        designHeight = CDadosCarregados.designWidth;
                    }
                } else if (CDadosCarregados.designWidth > CDadosCarregados.designHeight) {
                    designWidth = CDadosCarregados.designHeight;
                    designHeight = CDadosCarregados.designWidth;
                } else {
                    designWidth = CDadosCarregados.designWidth;
                    designHeight = CDadosCarregados.designHeight;
                }
                // Title and status bars are taken off both the display height and the design
                // height. This way the factor maps only the usable area onto the usable area.
                if (this.hasPendingChange) {
                    displayHeight -= (double) CDadosCarregados.titleBarHeight;
                }
                if (this.fullScreen && !this.drawing) {
                    displayHeight -= (double) CDadosCarregados.statusBarHeight;
                }
                if (this.hasPendingChange) {
                    designHeight -= (double) CDadosCarregados.designTitleBarHeight;
                }
                if (this.fullScreen) {
                    designHeight -= (double) CDadosCarregados.designStatusBarHeight;
                }
                // Per-plane factors: doubleSlots holds the horizontal factor and doubleValues the
                // vertical one. For example, a 1080x1920 portrait display, a 480x800 design and no
                // bars give 1080/480 = 2.25 and 1920/800 = 2.4.
                this.doubleSlots[plane] = displayWidth / designWidth;
                this.doubleValues[plane] = displayHeight / designHeight;
            } else {
                this.doubleSlots[plane] = CDadosCarregados.planeScalesX[plane];
                this.doubleValues[plane] = CDadosCarregados.planeScalesY[plane];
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
            double dispW = CDadosCarregados.designWidth;
            double dispH = CDadosCarregados.designHeight;
            double physW = CDadosCarregados.designHeight;
            double physH = CDadosCarregados.designWidth;
            if (this.hasPendingChange) {
                physW -= (double) CDadosCarregados.designTitleBarHeight;
                physH -= (double) CDadosCarregados.designTitleBarHeight;
            }
            if (this.fullScreen) {
                physW -= (double) CDadosCarregados.designStatusBarHeight;
                physH -= (double) CDadosCarregados.designStatusBarHeight;
            }
            this.scaleX = dispH / dispW;
            this.scaleY = physH / physW;
        } else {
            this.scaleX = (double) CDadosCarregados.designHeight / CDadosCarregados.designWidth;
            this.scaleY = (double) CDadosCarregados.designWidth / CDadosCarregados.designHeight;
        }
    }

    void updateOrientationIndex(final int orientation) {
        // The index is 0 when the device orientation matches the design's long side, and 1
        // otherwise. A square design takes the second branch, so portrait counts as its matching
        // orientation. Configuration orientation 1 is portrait and 2 is landscape.
        if (CDadosCarregados.designWidth > CDadosCarregados.designHeight) {
            if (orientation == 2) {
                this.orientation = 0;
            }
            else {
                this.orientation = 1;
            }
        }
        else if (CDadosCarregados.designWidth <= CDadosCarregados.designHeight) {
            if (orientation == 1) {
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

}
