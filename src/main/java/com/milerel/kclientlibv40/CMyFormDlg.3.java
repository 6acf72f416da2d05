package com.milerel.kclientlibv40;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Activity for one form. Volatile fields are passed between threads; result flags are set before
 * the matching lock is notified, so a waiting thread can rely on them after waking.
 */
public class CMyFormDlg extends Activity {
    static final String PARAM_SEPARATOR = CDadosCarregados.paramSeparator;
    boolean verticalScroll;
    boolean horizontalScroll;
    boolean fullScreen;
    boolean maximized;
    volatile int activityResultCode;
    volatile boolean activityResultReady;
    int formId;
    int backgroundColor;
    String backgroundImage;
    int backgroundMode;
    int backgroundX;
    int backgroundY;
    volatile boolean inputDone;
    FormContext formContext;
    FormControls controls;
    String subProjectPrefix;
    Runnable pendingTask;
    double widthRatio;
    double heightRatio;
    volatile Object inputLock;
    volatile TaskContext taskContext;
    volatile ActionResult actionResult;
    boolean scrollViewsCreated;
    boolean closing;
    ImageView backgroundView;
    Bitmap backgroundBitmap;
    Bitmap backgroundImageBitmap;
    /**
     * Each of these arrays is indexed by orientation, 0 or 1.
     */
    int[] windowX;
    int[] windowY;
    int[] formWidth;
    int[] formHeight;
    String[] localValues;
    boolean[] localQuoted;
    boolean resumed;
    volatile Intent activityResultData;
    Object activityResultLock;
    final Handler handler;
    int orientation;
    boolean hasClickEvent;
    boolean hasLongClickEvent;

    void applyLayout() {
        if (verticalScroll || horizontalScroll) {
            // Scroll containers are built only once. Later calls just resize the layout to the
            // current orientation's form size.
            if (!scrollViewsCreated) {
                if (verticalScroll && horizontalScroll) {
                    scrollViewsCreated = true;
                    ScrollView scrollView = new ScrollView(this);
                    setContentView(scrollView);
                    HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
                    scrollView.addView(horizontalScrollView);
                    horizontalScrollView.addView(controls.layout, 0,
                            new AbsoluteLayout.LayoutParams(formWidth[orientation], formHeight[orientation], 0, 0));
                } else if (verticalScroll) {
                    scrollViewsCreated = true;
                    ScrollView scrollView = new ScrollView(this);
                    setContentView(scrollView);
                    scrollView.addView(controls.layout, 0,
                            new AbsoluteLayout.LayoutParams(formWidth[orientation], formHeight[orientation], 0, 0));
                } else if (horizontalScroll) {
                    scrollViewsCreated = true;
                    HorizontalScrollView scrollView = new HorizontalScrollView(this);
                    setContentView(scrollView);
                    scrollView.addView(controls.layout, 0,
                            new AbsoluteLayout.LayoutParams(formWidth[orientation], formHeight[orientation], 0, 0));
                }
            } else {
                controls.layout.setLayoutParams(
                        new AbsoluteLayout.LayoutParams(formWidth[orientation], formHeight[orientation], 0, 0));
            }
        }
        int width = formWidth[orientation];
        int height = formHeight[orientation];
        // A zero width or height skips the background and the window placement entirely.
        if (width != 0 && height != 0) {
            if (!backgroundImage.equals("")) {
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
                    String path = Util.resolvePath(backgroundImage, subProjectPrefix);
                    // 2 = stretch, 3 = fit keeping the aspect ratio, 4 = center, other = at the given position
                    if (backgroundMode == 2) {
                        if (backgroundImageBitmap == null) {
                            backgroundImageBitmap = BitmapFactory.decodeFile(path);
                        }
                        canvas.drawBitmap(backgroundImageBitmap, null, new Rect(0, 0, width, height),
                                CDadosCarregados.bitmapPaint);
                    } else if (backgroundMode == 3) {
                        if (backgroundImageBitmap == null) {
                            backgroundImageBitmap = BitmapFactory.decodeFile(path);
                        }
                        // Mode 3 scales by the smaller ratio so the whole image fits, then centers
                        // it. Example: a 480x800 form and a 200x100 image give min(2.4, 8) = 2.4,
                        // so the image is drawn at 480x240 in rect (0, 280, 480, 520).
                        double min = Math.min((double) width / backgroundImageBitmap.getWidth(),
                                (double) height / backgroundImageBitmap.getHeight());
                        int scaledWidth = (int) (backgroundImageBitmap.getWidth() * min);
                        int scaledHeight = (int) (min * backgroundImageBitmap.getHeight());
                        Rect rect = new Rect((width - scaledWidth) / 2, (height - scaledHeight) / 2,
                                scaledWidth + (width - scaledWidth) / 2, scaledHeight + (height - scaledHeight) / 2);
                        canvas.drawBitmap(backgroundImageBitmap, null, rect, CDadosCarregados.bitmapPaint);
                    } else if (backgroundMode == 4) {
                        if (backgroundImageBitmap == null) {
                            backgroundImageBitmap = BitmapFactory.decodeFile(path);
                        }
                        int imageWidth = backgroundImageBitmap.getWidth();
                        int imageHeight = backgroundImageBitmap.getHeight();
                        // An image larger than the form gives negative offsets, so it stays
                        // centered and its edges are cropped.
                        Rect rect = new Rect((width - imageWidth) / 2, (height - imageHeight) / 2,
                                imageWidth + (width - imageWidth) / 2, imageHeight + (height - imageHeight) / 2);
                        canvas.drawBitmap(backgroundImageBitmap, null, rect, CDadosCarregados.bitmapPaint);
                    } else {
                        if (backgroundImageBitmap == null) {
                            backgroundImageBitmap = BitmapFactory.decodeFile(path);
                        }
                        int imageWidth = backgroundImageBitmap.getWidth();
                        int imageHeight = backgroundImageBitmap.getHeight();
                        // In any other mode the image is drawn unscaled, at the scaled backgroundX
                        // and backgroundY position.
                        Rect rect = new Rect(scale(backgroundX, 1), scale(backgroundY, 2),
                                imageWidth + scale(backgroundX, 1), imageHeight + scale(backgroundY, 2));
                        canvas.drawBitmap(backgroundImageBitmap, null, rect, CDadosCarregados.bitmapPaint);
                    }
                } catch (Exception e) {
                    Util.showError("Error applying background!\r\n" + e.getMessage(), this);
                    return;
                } catch (Error e) {
                    Util.showError("Error applying background!\r\n" + e.toString(), this);
                    return;
                }
                if (backgroundView == null) {
                    backgroundView = new ImageView(this);
                    backgroundView.setImageBitmap(backgroundBitmap);
                    // Index 0 puts the background behind every control already in the layout, and
                    // viewCount counts it like any other child.
                    controls.layout.addView(backgroundView, 0, new AbsoluteLayout.LayoutParams(width, height, 0, 0));
                    controls.viewCount++;
                } else {
                    backgroundView.setImageBitmap(backgroundBitmap);
                    backgroundView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
                }
                // The view now holds the composed bitmap, so both fields are dropped. The next
                // call always allocates and decodes afresh rather than drawing into the bitmap on
                // screen.
                backgroundBitmap = null;
                backgroundImageBitmap = null;
            } else if (backgroundView == null) {
                backgroundView = new ImageView(this);
                backgroundView.setBackgroundColor(backgroundColor);
                controls.layout.addView(backgroundView, 0, new AbsoluteLayout.LayoutParams(width, height, 0, 0));
                controls.viewCount++;
            } else {
                backgroundView.setBackgroundColor(backgroundColor);
                backgroundView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
            }
            if (hasClickEvent) {
                backgroundView.setOnClickListener(new BackgroundClickListener(this));
            }
            if (hasLongClickEvent) {
                backgroundView.setOnLongClickListener(new BackgroundLongClickListener(this));
            }
            // Full-screen and maximized windows keep their own placement. Other windows move to
            // the stored position for the current orientation.
            if (!fullScreen && !maximized) {
                View decorView = getWindow().getDecorView();
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) decorView.getLayoutParams();
                // 51 is Gravity.TOP | Gravity.LEFT, so x and y below are offsets from the top-left
                // corner, with no margins.
                layoutParams.gravity = 51;
                layoutParams.horizontalMargin = 0.0F;
                layoutParams.verticalMargin = 0.0F;
                layoutParams.x = windowX[orientation];
                layoutParams.y = windowY[orientation];
                getWindowManager().updateViewLayout(decorView, layoutParams);
            }
        }
    }

    boolean loadControls() {
        boolean loaded = false;
        // controls is replaced before loading, so it holds the new, possibly partial, set even
        // when false is returned.
        controls = new FormControls();
        String error = controls.load(this, 0, true, null, null);
        if (!error.equals("")) {
            Util.showError(error, this);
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
            closing = true;
            releaseResources();
            finish();
        } else if (requestCode == 2) {
            this.activityResultCode = resultCode;
            this.activityResultData = data;
            // The fields and the flag are written before notify. A waiter that checks the flag,
            // whether before waiting or after waking, therefore sees the result.
            activityResultReady = true;
            synchronized (activityResultLock) {
                activityResultLock.notify();
            }
            CDadosCarregados.currentForm = this;
        } else if (requestCode != 5 && requestCode != 6 && requestCode != 7) {
            if (requestCode == 8) {
                // -1 is Activity.RESULT_OK, so confirmResult becomes 1 for OK and -1 for anything
                // else.
                if (resultCode == -1) {
                    CDadosCarregados.confirmResult.set(1);
                } else {
                    CDadosCarregados.confirmResult.set(-1);
                }
            } else if (requestCode == 10) {
                CDadosCarregados.externalResultCode.set(resultCode);
                CDadosCarregados.externalResultData = data;
                CDadosCarregados.externalResultReady = true;
            } else if (requestCode == 11) {
                if (resultCode == -1) {
                    CDadosCarregados.scanResult = data.getStringExtra("SCAN_RESULT");
                    CDadosCarregados.scanFormat = data.getStringExtra("SCAN_RESULT_FORMAT");
                    CDadosCarregados.scanStatus = 1;
                } else if (resultCode == 0) {
                    CDadosCarregados.scanStatus = -1;
                }
            } else if (requestCode == 12) {
                CDadosCarregados.activityDone = true;
            } else if (requestCode == 14 && CDadosCarregados.speechListener != null) {
                if (resultCode == -1) {
                    CDadosCarregados.speechListener.onResults(
                            data.getStringArrayListExtra("android.speech.extra.RESULTS"),
                            data.getFloatArrayExtra("android.speech.extra.CONFIDENCE_SCORES"));
                } else {
                    // The listener receives nulls when recognition did not return OK.
                    CDadosCarregados.speechListener.onResults((ArrayList) null, (float[]) null);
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
                            && Util.toDouble(value) < Util.toDouble(data.getStringExtra("m_minVal"))) {
                        value = data.getStringExtra("m_minVal");
                    }
                    if (!data.getStringExtra("m_maxVal").equals("")
                            && Util.toDouble(value) > Util.toDouble(data.getStringExtra("m_maxVal"))) {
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
                            value = Util.formatDate(value, mask);
                        }
                    } else if (type == 4) {
                        value = data.getStringExtra("m_timeVal");
                        if (!mask.equals("") && !value.equals("")) {
                            value = Util.formatTime(value, mask);
                        }
                    } else {
                        value = data.getStringExtra("m_dateVal") + data.getStringExtra("m_timeVal") + "000";
                        if (!mask.equals("") && !value.equals("")) {
                            value = Util.formatDateTime(value, mask);
                        }
                    }
                } else {
                    value = data.getStringExtra("m_texto");
                }
                String destination = data.getStringExtra("destination");
                int setFocus = data.getIntExtra("setFocus", 0);
                EditControl editControl = null;
                int varIndex = -1;
                if (Util.left(destination, 4).equalsIgnoreCase("CTRL")) {
                    // The substring drops the five-character prefix and the closing parenthesis,
                    // so "CTRL(12)" yields "12".
                    int id = Util.toInt(Util.mid(destination, 5, destination.length() - 6));
                    editControl = null;
                    // There is no break, so if ids repeat, the last matching edit control receives
                    // the value.
                    for (int k = 0; k < controls.editControlCount; k++) {
                        if (controls.editControls[k].id == id) {
                            editControl = controls.editControls[k];
                        }
                    }
                } else if (Util.left(destination, 3).equalsIgnoreCase("VAR")) {
                    int index = Util.toInt(Util.mid(destination, 4, destination.length() - 5));
                    // Global indexes run from 0 to 999, local and task ones from 0 to 99. An index
                    // outside these ranges is ignored and the value is not stored anywhere.
                    if (index >= 0 && index < 1000) {
                        varIndex = index;
                    }
                } else if (Util.left(destination, 4).equalsIgnoreCase("LVAR")) {
                    int index = Util.toInt(Util.mid(destination, 5, destination.length() - 6));
                    if (index >= 0 && index < 100) {
                        varIndex = index;
                    }
                } else if (Util.left(destination, 4).equalsIgnoreCase("TVAR")) {
                    int index = Util.toInt(Util.mid(destination, 5, destination.length() - 6));
                    if (index >= 0 && index < 100) {
                        varIndex = index;
                    }
                }
                // The previous error is cleared before storing, so an accepted input does not
                // report a stale error.
                CDadosCarregados.clearError(actionResult);
                if (editControl != null) {
                    editControl.setValue(value);
                    if (setFocus == 1) {
                        editControl.editText.requestFocus();
                        editControl.editText.setSelection(editControl.editText.getText().length());
                    }
                }
                if (varIndex >= 0) {
                    if (Util.left(destination, 3).equalsIgnoreCase("VAR")) {
                        CDadosCarregados.setVariable(null, null, varIndex, value, false, true,
                                data.getStringExtra("subProjectPrefix"));
                    } else if (Util.left(destination, 4).equalsIgnoreCase("LVAR")) {
                        CDadosCarregados.setVariable(this, null, varIndex, value, false, true,
                                data.getStringExtra("subProjectPrefix"));
                    } else if (Util.left(destination, 4).equalsIgnoreCase("TVAR")) {
                        CDadosCarregados.setVariable(null, taskContext, varIndex, value, false, true,
                                data.getStringExtra("subProjectPrefix"));
                    }
                }
            } else {
                // On cancel the intent may be null, so the action id falls back to 0.
                int actionId = data != null ? data.getIntExtra("actionID", 0) : 0;
                CDadosCarregados.setError(actionResult, -8, "User canceled!", "1.534", actionId);
            }
            // Requests 5, 6 and 7 always end here, whether accepted or canceled, so the thread
            // waiting on inputLock is always released.
            inputDone = true;
            Object lock;
            lock = this.inputLock;
            synchronized (lock) {
                this.inputLock.notify();
            }
        }
    }

    void runActivityRequest(Instruction instruction) {
        Tokenizer tokenizer = new Tokenizer(getParams(instruction), PARAM_SEPARATOR);
        String text = evaluate(tokenizer.next(), getTaskContext(instruction));
        // the second parameter is evaluated but its result is not used
        evaluate(tokenizer.next(), getTaskContext(instruction));
        int requestType = Util.toInt(evaluateValue(tokenizer.next(), getTaskContext(instruction)));
        int wait = Util.toInt(evaluateValue(tokenizer.next(), getTaskContext(instruction)));
        // The flag is reset before posting so that a true left over from an earlier request does
        // not end the wait at once. With wait 1, the loop polls every 250 ms until a result for
        // request 12 sets it.
        CDadosCarregados.activityDone = false;
        Util.runOnHandler(true, handler, new ActivityRequestRunnable(this, requestType, text, wait, instruction));
        if (wait == 1) {
            while (!CDadosCarregados.activityDone) {
                Util.sleep(250);
            }
        }
    }

    double sumColumn(String tableId, int column) {
        double sum = 0.0;
        int id = Util.toInt(tableId);
        // column is 1-based. Every table with a matching id is added to the sum, and an unknown id
        // yields 0.
        for (int k = 0; k < controls.tableCount; k++) {
            if (controls.tables[k].id == id) {
                for (int row = 0; row < controls.tables[k].rowCount(); row++) {
                    sum += Util.toDouble(controls.tables[k].getCell(row, column - 1));
                }
            }
        }
        return sum;
    }

    boolean valueExists(String table, int count, String[] fields, String[] operators, boolean[] numeric,
            String[] values, String connection) {
        boolean exists = false;
        DbQuery query = new DbQuery();
        if (!query.open(connection, "", table, true)) {
            Util.showMessage("", query.lastError, this, handler);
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
                        where = query.quoteIdentifiers
                                ? where + " \"" + fields[k] + "\" " + operators[k] + " '" + value + "' "
                                : where + " " + fields[k] + " " + operators[k] + " '" + value + "' ";
                        first = 0;
                    } else {
                        where = query.quoteIdentifiers
                                ? where + " And \"" + fields[k] + "\" " + operators[k] + " '" + value + "' "
                                : where + " And " + fields[k] + " " + operators[k] + " '" + value + "' ";
                    }
                } else {
                    if (value.equals("")) {
                        value = "0";
                    }
                    value = numericLiteral(value);
                    if (first != 0) {
                        where = query.quoteIdentifiers
                                ? where + " \"" + fields[k] + "\" " + operators[k] + " " + value + " "
                                : where + " " + fields[k] + " " + operators[k] + " " + value + " ";
                        first = 0;
                    } else {
                        where = query.quoteIdentifiers
                                ? where + " And \"" + fields[k] + "\" " + operators[k] + " " + value + " "
                                : where + " And " + fields[k] + " " + operators[k] + " " + value + " ";
                    }
                }
            }
            // Only the first field is selected, since one row is enough for the value to exist.
            // quoteIdentifiers wraps names in double quotes, and useNoLock adds a (nolock) table
            // hint.
            if (!query.execute(query.quoteIdentifiers
                    ? query.useNoLock ? "Select \"" + fields[0] + "\" From " + query.schemaPrefix + "\"" + table + "\"(nolock) " + where
                    : "Select \"" + fields[0] + "\" From " + query.schemaPrefix + "\"" + table + "\" " + where
                    : query.useNoLock ? "Select " + fields[0] + " From " + query.schemaPrefix + table + "(nolock) " + where
                    : "Select " + fields[0] + " From " + query.schemaPrefix + table + " " + where)) {
                Util.showMessage("", "Error verifying if the value exists on a table!\r\n" + query.lastError, this, handler);
            } else {
                query.moveFirst();
                if (!query.isEof()) {
                    query.close();
                    exists = true;
                } else {
                    query.close();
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
                return BigDecimal.valueOf(Util.toDouble(value)).toPlainString();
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
                layoutParams.x = scale(value, 1);
            } else if (property == 8) {
                layoutParams.y = scale(value, 2);
            } else if (property == 9) {
                layoutParams.width = scale(value, 1);
                if (isForm) {
                    formWidth[orientation] = value;
                    int otherOrientation = orientation == 0 ? 1 : 0;
                    if (fullScreen) {
                        formHeight[otherOrientation] = formWidth[orientation];
                    }
                    widthRatio = (double) formWidth[1] / formWidth[0];
                    heightRatio = (double) formHeight[1] / formHeight[0];
                    applyLayout();
                }
            } else if (property == 10) {
                layoutParams.height = scale(value, 2);
                if (isForm) {
                    formHeight[orientation] = value;
                    int otherOrientation = orientation == 0 ? 1 : 0;
                    if (fullScreen) {
                        formWidth[otherOrientation] = formHeight[orientation];
                    }
                    widthRatio = (double) formWidth[1] / formWidth[0];
                    heightRatio = (double) formHeight[1] / formHeight[0];
                    applyLayout();
                }
            }
            view.setLayoutParams(layoutParams);
        }
    }

    boolean setDestinationValue(String destination, String value, boolean force, boolean keepText,
            TaskContext context) {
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
            if (Util.startsWith(destination, "DYN_CTRL")) {
                String name = evaluate(Util.mid(destination, 9, destination.length() - 10), context);
                int controlId = controls.findControlId(name);
                if (controlId < 0) {
                    return false;
                }
                destination = "CTRL(" + Util.longToString((long) controlId) + ")";
            } else if (Util.startsWith(destination, "DYN_VAR")) {
                int index = findVariableIndex(evaluate(Util.mid(destination, 8, destination.length() - 9), context),
                        false, context != null ? context.subProjectPrefix : subProjectPrefix);
                if (index < 0) {
                    return false;
                }
                destination = "VAR(" + Util.longToString((long) index) + ")";
            } else if (Util.startsWith(destination, "DYN_LVAR")) {
                int index = findVariableIndex(evaluate(Util.mid(destination, 9, destination.length() - 10), context),
                        true, context != null ? context.subProjectPrefix : subProjectPrefix);
                if (index < 0) {
                    return false;
                }
                destination = "LVAR(" + Util.longToString((long) index) + ")";
            }
            if (Util.startsWith(destination, "CTRL")) {
                int id = Util.toInt(Util.mid(destination, 5, destination.length() - 6));
                Control control = controls.findControl(id);
                if (control != null) {
                    control.setValue(converted);
                    return true;
                }
            } else if (Util.startsWith(destination, "VAR")) {
                int index = Util.toInt(Util.mid(destination, 4, destination.length() - 5));
                if (index >= 0 && index < 1000) {
                    CDadosCarregados.setVariable(null, null, index, converted, force, keepText,
                            context != null ? context.subProjectPrefix : subProjectPrefix);
                    return true;
                }
            } else if (Util.startsWith(destination, "LVAR")) {
                int index = Util.toInt(Util.mid(destination, 5, destination.length() - 6));
                if (index >= 0 && index < 100) {
                    CDadosCarregados.setVariable(this, null, index, converted, force, keepText,
                            context != null ? context.subProjectPrefix : subProjectPrefix);
                    return true;
                }
            } else if (Util.startsWith(destination, "TVAR") && context != null) {
                int index = Util.toInt(Util.mid(destination, 5, destination.length() - 6));
                if (index >= 0 && index < 100) {
                    CDadosCarregados.setVariable(null, context, index, converted, force, keepText,
                            context != null ? context.subProjectPrefix : subProjectPrefix);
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
            LocalDb db = new LocalDb(CDadosCarregados.database);
            if (db.query("Select LVRIDV From " + prefix + "MFLVR Where LVRIDJ=" + formId + " And LVRNOM='" + name + "'")) {
                db.moveFirst();
                if (!db.isEof()) {
                    index = Util.toInt(db.getString(0));
                    db.close();
                    return index;
                }
            }
            db.close();
        } else {
            LocalDb db = new LocalDb(CDadosCarregados.database);
            if (db.query("Select VARIDV From " + prefix + "MFVAR Where VARNOM='" + name + "'")) {
                db.moveFirst();
                if (!db.isEof()) {
                    index = Util.toInt(db.getString(0));
                    db.close();
                    return index;
                }
            }
            db.close();
        }
        return -1;
    }

    String getVariableValue(String indexText, boolean local, boolean task, TaskContext context) {
        // The index is not range-checked, so callers must pass one that is valid for the chosen
        // array.
        int index = Util.toInt(indexText);
        String value;
        if (task) {
            // Quoted values come back wrapped in single quotes. A task lookup without a context
            // yields an empty string.
            value = context == null ? "" : context.taskQuoted[index] ? "'" + context.taskValues[index] + "'" : context.taskValues[index];
        } else if (local) {
            value = localQuoted[index] ? "'" + localValues[index] + "'" : localValues[index];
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
}
