/*
 * A form control that shows a question's answers as radio buttons in TableRows of a
 * RadioGroupView, placed by absolute position for the dialog's current orientation. loadOptions
 * fills optionValues and optionLabels from fixed answers in the project database, from an external
 * query, or from both, or copies them from a matching control through refreshLoop; buildButtons
 * then turns them into one StyledRadioButton per option. View changes run as Task objects on
 * dialog.uiHandler. checkedIndex, set by ChoiceCheckedListener, is the shared selection that
 * getText2, getValue and refreshDependentData read. detachView saves the value in suffix, and
 * attachView re-checks it on the new view.
 */
package com.milerel.kclientlibv40;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TableRow;

public class RadioGroupQuestion extends ControlBase {
    /**
     * One button per option, in the same order as optionValues and optionLabels; null until
     * buildButtons runs and again after detachView, and shared with groupView.buttons.
     */
    StyledRadioButton[] buttons;
    /**
     * Buttons per table row; readRecord keeps it at 1 or more so buildButtons can divide by it.
     */
    int columns;
    public RadioGroupView groupView;
    /**
     * Loops use this count as their bound, not the array lengths; the arrays are reallocated only
     * when it is above 0, so they can keep earlier contents.
     */
    int optionCount = 0;
    String[] optionValues = null;
    String[] optionLabels = null;
    /**
     * 2 or 3 reads fixed answers from the MFPGR table; with an external query, 2 places them
     * before the query rows and 3 places them after.
     */
    int sourceMode = 0;
    /**
     * Any value other than 2 or 3 adds no query rows, leaving only the fixed answers, if
     * sourceMode asks for them.
     */
    int tableMode = 0;
    String tableName = "";
    String ownerName = "";
    String valueColumn = "";
    String labelColumn = "";
    String sqlVersion = "";
    String filterClause = "";
    String orderClause = "";
    String fromClause = "";
    String selectExpression = "";
    /**
     * Zero-based position of the checked button, or -1 for none; getText2 treats any value outside
     * 0..optionCount-1 as none.
     */
    int checkedIndex = -1;
    /**
     * Which events the buttons send; all start on, and setFormat switches off any that it does not
     * list.
     */
    boolean sendOnFocus = true;
    boolean sendOnBlur = true;
    boolean sendOnCheck = true;
    int textSize;
    /**
     * Font and style bits for buttons built from now on, recomputed by update from text and
     * gravity.
     */
    Typeface typeface;
    int typefaceStyle;

    /**
     * Stores the id in selectedIndex and gives it to the view, so groupView must already exist.
     */
    public void setViewId(int i) {
        this.selectedIndex = i;
        this.groupView.setId(i);
    }

    public RadioGroupQuestion() {
        this.buttons = null;
        this.groupView = null;
        this.rowIndex = 4;
        this.mode = 0;
        // One LayoutBounds per orientation, indexed by dialog.orientation (0 or 1) everywhere in
        // this class.
        this.views = new LayoutBounds[2];
        this.views[0] = new LayoutBounds();
        this.views[1] = new LayoutBounds();
        this.caption = "";
        this.buttons = null;
        this.groupView = null;
    }

    /**
     * Reads the option source and the number of columns. Query kind 2 reads fromClause with the
     * label and value columns, kind 3 runs selectExpression on the database named by ownerName
     * (schema prefix) and tableName.
     */
    @Override
    void readRecord(DbCursor record) {
        this.columns = Utils.toInt(record.getString(COL_NCP));
        // 0 or below falls back to a single column, so buildButtons never divides by zero columns.
        if (this.columns <= 0) {
            this.columns = 1;
        }
        this.sourceMode = Utils.toInt(record.getString(COL_OPT));
        this.tableMode = Utils.toInt(record.getString(COL_TPC));
        this.fromClause = record.getString(COL_CTB);
        this.tableName = record.getString(COL_CTB);
        this.ownerName = record.getString(COL_DBP);
        this.labelColumn = record.getString(COL_CCL);
        this.valueColumn = record.getString(COL_LEP);
        this.selectExpression = record.getString(COL_SLT);
        this.filterClause = record.getString(COL_FLT);
        this.orderClause = record.getString(COL_ORB);
        this.sqlVersion = record.getString(COL_DET);
        // offset holds per-orientation values that buildButtons passes to scaleFontSize; index 0
        // seeds textSize.
        this.textSize = this.offset[0];
    }

    /**
     * Either creates a new group view and adds it to the layout at the given index, or adopts an
     * existing view with its buttons and only repositions it. Both paths rebuild the buttons when
     * options exist and re-apply the stored colors, editability and value, and both return true.
     */
    @Override // com.milerel.kclientlibv40.ControlBase
    public boolean attachView(AbsoluteLayout absoluteLayout, int index, Context context, View existing) {
        if (existing == null) {
            this.groupView = new RadioGroupView(this.dialog, context);
        } else {
            // Adopting the view's buttons keeps the buttons array in step with the shown children
            // until clearButtons replaces both.
            this.groupView = (RadioGroupView) existing;
            this.buttons = this.groupView.buttons;
        }
        // Removes the old rows and builds new ones, so button sizes follow the current bounds and
        // orientation.
        if (this.optionCount > 0) {
            clearButtons();
        }
        this.groupView.setFocusable(true);
        this.groupView.setFocusableInTouchMode(true);
        // Each setter stores its value and, now that groupView is set, applies it to the buttons
        // just built.
        setEnabled2(this.enabled);
        setTextSize2(this.textSize);
        setTextColor(this.foreColor);
        setBackColor(this.backColor);
        setEditable(this.active);
        update();
        setSizeMode(this.widthMode);
        // Re-applies the value saved by detachView, so the same option is checked again on the new
        // view.
        setValue(this.suffix);
        if (existing == null) {
            setViewId(index);
            // Horizontal values (x, width) are scaled with plane 1 and vertical values (y, height)
            // with plane 2, as everywhere in this class.
            absoluteLayout.addView(getView(), index, new AbsoluteLayout.LayoutParams(this.dialog.scalePixelsForPlane(this.views[this.dialog.orientation].getWidth(), 1), this.dialog.scalePixelsForPlane(this.views[this.dialog.orientation].getHeight(), 2), this.dialog.scalePixelsForPlane(this.views[this.dialog.orientation].getX(), 1), this.dialog.scalePixelsForPlane(this.views[this.dialog.orientation].getY(), 2)));
            return true;
        }
        // A reused view keeps its parent; only its position and size are rewritten for the current
        // orientation.
        AbsoluteLayout.LayoutParams layoutParams2 = (AbsoluteLayout.LayoutParams) this.groupView.getLayoutParams();
        layoutParams2.x = this.dialog.scalePixelsForPlane(this.views[this.dialog.orientation].getX(), 1);
        layoutParams2.y = this.dialog.scalePixelsForPlane(this.views[this.dialog.orientation].getY(), 2);
        layoutParams2.width = this.dialog.scalePixelsForPlane(this.views[this.dialog.orientation].getWidth(), 1);
        layoutParams2.height = this.dialog.scalePixelsForPlane(this.views[this.dialog.orientation].getHeight(), 2);
        this.groupView.setLayoutParams(layoutParams2);
        return true;
    }

    /**
     * Saves the checked option's value in suffix before dropping the view and buttons, so
     * attachView can restore the choice; checkedIndex and the options stay as they were.
     */
    @Override // com.milerel.kclientlibv40.ControlBase
    public boolean detachView() {
        this.suffix = getText2();
        this.groupView = null;
        this.buttons = null;
        return true;
    }

    @Override // com.milerel.kclientlibv40.ControlBase
    public void setVisible(boolean visible) {
        if (this.groupView != null) {
            // INVISIBLE hides the group but keeps its space. The owner's layout is refreshed
            // even when no view exists.
            this.groupView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        this.owner.onPageLoaded();
    }

    /**
     * Only stores the size; buildButtons takes the font size from offset instead.
     */
    public void setTextSize2(int i) {
        this.textSize = i;
    }

    /**
     * Stores the color and, with a view attached, applies it to every built button, so buttons
     * must hold optionCount entries.
     */
    @Override // com.milerel.kclientlibv40.ControlBase
    public void setTextColor(String color) {
        this.foreColor = color;
        if (this.groupView != null) {
            int n = Utils.parseColor(color);
            for (int i = 0; i < this.optionCount; i++) {
                this.buttons[i].setTextColor(n);
            }
        }
    }

    @Override // com.milerel.kclientlibv40.ControlBase
    public void setBackColor(String color) {
        this.backColor = color;
        if (this.groupView != null) {
            int n = Utils.parseColor(color);
            for (int i = 0; i < this.optionCount; i++) {
                // A failure is swallowed per button, so the loop still colors the remaining
                // buttons.
                try {
                    this.buttons[i].setBackgroundColor(n);
                } catch (Exception unused) {
                }
            }
        }
    }

    /**
     * Passes the current value (getText2) to CDadosCarregados.setVariable with minimum as its
     * number when minimum lies in 0..999, and again with this dialog and maximum when maximum lies
     * in 0..99. Example: minimum 5 and maximum -1 make only the first call.
     */
    void refreshDependentData(boolean z) {
        if (this.minimum >= 0 && this.minimum < 1000) {
            CDadosCarregados.setVariable(null, null, this.minimum, getText2(), true, this.kind != 2, this.dialog.tablePrefix);
        }
        if (this.maximum >= 0 && this.maximum < 100) {
            CDadosCarregados.setVariable(this.dialog, null, this.maximum, getText2(), true, this.kind != 2, this.dialog.tablePrefix);
        }
    }

    /**
     * Turns gravity into Typeface style bits: gravity 1 or 5 gives BOLD (1), 3 or 7 gives ITALIC
     * (2), 4 or 6 gives both (3), and any other value gives 0. Buttons pick up the result when
     * buildButtons next runs.
     */
    @Override // com.milerel.kclientlibv40.ControlBase
    public void update() {
        this.typefaceStyle = 0;
        if (this.gravity == 1 || this.gravity == 4 || this.gravity == 5 || this.gravity == 6) {
            this.typefaceStyle |= 1;
        }
        if (this.gravity == 3 || this.gravity == 4 || this.gravity == 6 || this.gravity == 7) {
            this.typefaceStyle |= 2;
        }
        this.typeface = Utils.getTypeface(this.text, this.gravity);
    }

    /**
     * Enables or disables each built button; the flag is stored even without a view, and
     * attachView re-applies it.
     */
    @Override // com.milerel.kclientlibv40.ControlBase
    public void setEditable(boolean editable) {
        if (this.groupView != null) {
            for (int i = 0; i < this.optionCount; i++) {
                this.buttons[i].setEnabled(editable);
            }
        }
        this.active = editable;
    }

    /**
     * Only STANDARD changes the view: it is flagged standardStyle and its background is made fully
     * transparent; any other style clears the flag and keeps the current background.
     */
    @Override // com.milerel.kclientlibv40.ControlBase
    public void setSizeMode(ControlStyle borderStyle) {
        this.widthMode = borderStyle;
        if (this.groupView != null) {
            this.groupView.standardStyle = this.widthMode == ControlStyle.STANDARD;
            if (this.widthMode == ControlStyle.STANDARD) {
                this.groupView.setBackgroundColor(Color.argb(0, 0, 0, 0));
            }
        }
    }

    /**
     * Splits the list by CDadosCarregados.separator, ignoring case and unknown codes; an empty
     * list turns all three events off. Example: a list holding x2 and X6 enables focus and check
     * events but not blur. buildButtons attaches focus listeners only if focus or blur is on at
     * that time, so enabling either one later takes effect after the next rebuild.
     */
    @Override // com.milerel.kclientlibv40.ControlBase
    public void setFormat(String events) {
        this.sendOnFocus = false;
        this.sendOnBlur = false;
        this.sendOnCheck = false;
        if (!events.equals("")) {
            Tokenizer tokenizer = new Tokenizer(events, CDadosCarregados.separator);
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                if (token.equalsIgnoreCase("X2")) {
                    this.sendOnFocus = true;
                } else if (token.equalsIgnoreCase("X3")) {
                    this.sendOnBlur = true;
                } else if (token.equalsIgnoreCase("X6")) {
                    this.sendOnCheck = true;
                }
            }
        }
    }

    /**
     * Stores the tag in prefix, the same field that getValue overwrites with the checked label.
     */
    @Override // com.milerel.kclientlibv40.ControlBase
    public void setTag(String str) {
        this.prefix = str;
    }

    /**
     * Returns the checked button's label text, not its value, and caches it in prefix; with no
     * selection or no buttons it returns an empty string. Example: options valued A and B,
     * labelled Yes and No, with checkedIndex 1 give No here and B from getText2.
     */
    @Override // com.milerel.kclientlibv40.ControlBase
    public String getValue() {
        int index = this.checkedIndex;
        if (index < 0) {
            this.prefix = "";
        } else if (this.buttons != null && this.buttons[index] != null) {
            this.prefix = this.buttons[index].getText().toString();
        } else {
            this.prefix = "";
        }
        return this.prefix;
    }

    /**
     * Remembers the value in suffix even before options load; the check is scheduled only once
     * optionValues exists, and CheckByValueTask skips it while no buttons are built.
     */
    @Override // com.milerel.kclientlibv40.ControlBase
    public void setValue(String value) {
        this.suffix = value;
        if (this.optionValues != null) {
            Utils.runOnHandler(true, this.dialog.uiHandler, new CheckByValueTask(this, value));
        }
    }

    /**
     * Takes a one-based position, with 0 meaning none. Example with 3 options: 3 checks index 2, 0
     * clears every option through index -1, and 4 or -1 is ignored.
     */
    public void selectByPosition(int i) {
        int index = i - 1;
        if (index >= -1 && index < this.optionCount) {
            Utils.runOnHandler(true, this.dialog.uiHandler, new CheckByIndexTask(this, index));
        }
    }

    /**
     * Returns the checked option's value, or an empty string when checkedIndex lies outside
     * 0..optionCount-1.
     */
    @Override // com.milerel.kclientlibv40.ControlBase
    public String getText2() {
        return (this.checkedIndex < 0 || this.checkedIndex >= this.optionCount) ? "" : this.optionValues[this.checkedIndex];
    }

    /**
     * Copies cursor rows into the arrays starting at the slot in intHolder, with column 0 as the
     * value and column 1 as the label. It leaves intHolder at the next free slot so the caller can
     * append after it. The arrays must already be large enough for every row.
     */
    void readOptions(DbCursor sqlStatement, IntHolder intHolder) {
        sqlStatement.moveFirst();
        while (!sqlStatement.isEof()) {
            this.optionLabels[intHolder.value] = sqlStatement.getString(1);
            this.optionValues[intHolder.value] = sqlStatement.getString(0);
            intHolder.value++;
            sqlStatement.moveNext();
        }
    }

    /**
     * Reads the parent page's current item (getSelectedIndex counts from 1 here, 0 meaning none).
     * If that item holds a control with this objectId, it copies the control's count, labels and
     * values into fresh arrays and schedules a rebuild, or a clear when the count is 0, on the UI
     * handler. It returns true only when such a control is found, and loadOptions then skips the
     * database.
     */
    boolean refreshLoop() {
        PageControlsLoader dadosItem;
        if (this.owner.parentPage != null) {
            int count = this.owner.parentPage.getSelectedIndex();
            if (count > 0 && (dadosItem = this.owner.parentPage.getItem(count - 1)) != null) {
                int controlCount = dadosItem.typeFourCount;
                RadioGroupQuestion[] radioGroupQuestionArr = dadosItem.typeFourControls;
                for (int control = 0; control < controlCount; control++) {
                    if (radioGroupQuestionArr[control].objectId == this.objectId) {
                        this.optionCount = radioGroupQuestionArr[control].optionCount;
                        this.optionValues = null;
                        this.optionLabels = null;
                        if (this.optionCount > 0) {
                            this.optionValues = new String[this.optionCount];
                            this.optionLabels = new String[this.optionCount];
                        }
                        for (int option = 0; option < this.optionCount; option++) {
                            // The strings are shared with the source control; only the arrays are
                            // new.
                            this.optionLabels[option] = radioGroupQuestionArr[control].optionLabels[option];
                            this.optionValues[option] = radioGroupQuestionArr[control].optionValues[option];
                        }
                        // Without a view, the copied options wait for the next attachView to build
                        // buttons.
                        if (this.groupView != null) {
                            if (this.optionCount == 0) {
                                Utils.runOnHandler(true, this.dialog.uiHandler, new RemoveViewsOnEmptyTask(this));
                            } else {
                                Utils.runOnHandler(true, this.dialog.uiHandler, new RebuildButtonsTask(this));
                            }
                        }
                        return true;
                    }
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Reloads the options and returns an empty string on success or an error message on failure,
     * closing the cursor on every path. The current buttons are scheduled for removal and the
     * selection cleared first. A hidden control then tries refreshLoop; otherwise fixed answers
     * and/or query rows are read and RebuildAfterLoadTask is scheduled to show them.
     */
    String loadOptions() {
        if (this.groupView != null) {
            Utils.runOnHandler(true, this.dialog.uiHandler, new RemoveViewsOnReloadTask(this));
        }
        this.optionCount = 0;
        this.checkedIndex = -1;
        // If refreshLoop finds no matching control, the database is read as usual.
        if (this.hidden && refreshLoop()) {
            return "";
        }
        DbCursor sqlStatement = new DbCursor(CDadosCarregados.projectDb);
        DbConnection queryBuilder = new DbConnection();
        SqlExpressionBuilder sqlExpressionBuilder = new SqlExpressionBuilder(this.dialog);
        if (this.sourceMode == 2 || this.sourceMode == 3) {
            // Reads the fixed answers for this page and control, ordered by PGRPOS.
            if (!sqlStatement.execute("Select PGRRSP, PGRSCR, PGRPOS From " + this.dialog.tablePrefix + "MFPGR Where PGRIDJ = " + this.dialog.pageId + " And PGRIDC = " + Utils.formatNumber(this.objectId) + " Order By PGRPOS")) {
                sqlStatement.close();
                return "Error reading possible answers from the Data Base!\r\n" + sqlStatement.lastError;
            }
            // The fixed answers are counted first; query rows are added to this count later.
            this.optionCount = sqlStatement.getRowCount();
        }
        // Without an external query, only the fixed answers fill the arrays, and only when
        // sourceMode asks for them.
        if (this.tableMode != 2 && this.tableMode != 3) {
            if (this.sourceMode == 2 || this.sourceMode == 3) {
                if (this.optionCount > 0) {
                    this.optionValues = new String[this.optionCount];
                    this.optionLabels = new String[this.optionCount];
                }
                IntHolder intHolder = new IntHolder(0);
                readOptions(sqlStatement, intHolder);
                int readCount = intHolder.value;
            }
        } else {
            boolean tablesFailed = this.tableMode != 2 ? !queryBuilder.loadOdbcConfig(this.ownerName, this.tableName, "", true) : !queryBuilder.loadOdbcConfig(this.dialog.tablePrefix, "", this.fromClause, true);
            // When the table settings fail to load, the cursor is closed and the connector's
            // errorMessage is returned.
            if (tablesFailed) {
                sqlStatement.close();
                return "Error reading the tables from the Data Base!\r\n" + queryBuilder.errorMessage;
            }
            boolean hasValueColumn = true;
            String query;
            if (this.tableMode != 2) {
                query = sqlExpressionBuilder.build(this.selectExpression, null, 1, 1, null, true, false, "", null, 0, null, 0);
            } else {
                // With no value column only the label is selected, and each option's value later
                // equals its label.
                if (this.valueColumn.equals("")) {
                    hasValueColumn = false;
                }
                // useAltQuery wraps the columns and the table in double quotes. Example with label
                // name, value code, table T and an empty schemaPrefix: Select name, code From T,
                // or Select "name", "code" From "T".
                String selectPart = queryBuilder.useAltQuery ? hasValueColumn ? "Select \"" + this.labelColumn + "\", \"" + this.valueColumn + "\"" : "Select \"" + this.labelColumn + "\"" : hasValueColumn ? "Select " + this.labelColumn + ", " + this.valueColumn : "Select " + this.labelColumn;
                String sql = queryBuilder.useAltQuery ? selectPart + " From " + queryBuilder.schemaPrefix + "\"" + this.fromClause + "\"" : selectPart + " From " + queryBuilder.schemaPrefix + this.fromClause;
                // (nolock) is appended right after the table name, before any Where or Order By.
                if (queryBuilder.noLogin) {
                    sql = sql + " (nolock)";
                }
                StringHolder sqlBuffer = new StringHolder("");
                // Expression format 2.4 builds the order and filter clauses with sqlBuffer,
                // through which the builder may rewrite the base statement before the clauses are
                // appended.
                if (this.sqlVersion.equals("2.4")) {
                    sqlBuffer.value = sql;
                    String orderBy = sqlExpressionBuilder.build(this.orderClause, sqlBuffer, queryBuilder.useAltQuery, queryBuilder.noLogin, queryBuilder.schemaPrefix, null);
                    String filter = sqlExpressionBuilder.build(this.filterClause, sqlBuffer, queryBuilder.useAltQuery, queryBuilder.noLogin, queryBuilder.schemaPrefix, null);
                    String baseSql = sqlBuffer.value;
                    if (!filter.equals("")) {
                        String trim = filter.trim();
                        // A filter that already starts with ORDER BY / GROUP BY is appended without WHERE
                        if (Utils.left(trim, 8).equalsIgnoreCase("ORDER BY") || Utils.left(trim, 8).equalsIgnoreCase("GROUP BY") || Utils.left(trim, 9).equalsIgnoreCase("ORDER  BY") || Utils.left(trim, 9).equalsIgnoreCase("GROUP  BY")) {
                            baseSql = baseSql + " " + trim;
                        } else {
                            baseSql = baseSql + " Where " + trim;
                        }
                    }
                    // The order clause goes last. Example: base Select name From T, filter a = 1
                    // and order name, if the builder returns them unchanged, give Select name From
                    // T Where a = 1 Order By name.
                    sql = !orderBy.equals("") ? baseSql + " Order By " + orderBy.trim() : baseSql;
                } else {
                    // Other formats build the filter only when one is set; here too the builder
                    // may rewrite the base statement through sqlBuffer.
                    if (!this.filterClause.equals("")) {
                        sqlBuffer.value = sql;
                        String whereClause = sqlExpressionBuilder.build(this.filterClause, null, 1, 1, sqlBuffer, queryBuilder.useAltQuery, queryBuilder.noLogin, queryBuilder.schemaPrefix, null, 0, null, 0);
                        sql = sqlBuffer.value;
                        if (!whereClause.equals("")) {
                            sql = sql + " Where " + whereClause;
                        }
                    }
                    if (!this.orderClause.equals("")) {
                        String orderBy = sqlExpressionBuilder.build(this.orderClause, null, 1, 1, null, true, false, "", null, 0, null, 0);
                        if (!orderBy.equals("")) {
                            sql += " Order By " + orderBy;
                        }
                    }
                }
                query = sql;
            }
            if (!queryBuilder.execute(query)) {
                sqlStatement.close();
                queryBuilder.disconnect();
                return "Error filling the radio button group!\r\n" + queryBuilder.errorMessage;
            }
            // Query rows add to the fixed-answer count, and both arrays are reallocated to the
            // total. Example: 2 fixed answers and 3 query rows give 5 options.
            this.optionCount += queryBuilder.getRowCount();
            if (this.optionCount > 0) {
                this.optionValues = new String[this.optionCount];
                this.optionLabels = new String[this.optionCount];
            }
            int row = 0;
            IntHolder intHolder2 = new IntHolder(0);
            // sourceMode 2 puts the fixed answers in the first slots and the query rows after
            // them. sourceMode 3 fills the query rows first and appends the fixed answers, so in
            // the example rows go to 0..2 and answers to 3..4. Other modes hold only query rows.
            if (this.sourceMode == 2) {
                readOptions(sqlStatement, intHolder2);
                row = intHolder2.value;
            }
            queryBuilder.moveFirst();
            while (!queryBuilder.isEof()) {
                this.optionLabels[row] = queryBuilder.getColumn(0);
                if (hasValueColumn) {
                    this.optionValues[row] = queryBuilder.getColumn(1);
                } else {
                    this.optionValues[row] = queryBuilder.getColumn(0);
                }
                row++;
                queryBuilder.moveNext();
            }
            if (this.sourceMode == 3) {
                intHolder2.value = row;
                readOptions(sqlStatement, intHolder2);
                int readCount = intHolder2.value;
            }
            queryBuilder.disconnect();
        }
        // buildButtons reads optionCount and the arrays when the task runs; this task is scheduled
        // after RemoveViewsOnReloadTask, which cleared the old rows.
        Utils.runOnHandler(true, this.dialog.uiHandler, new RebuildAfterLoadTask(this));
        sqlStatement.close();
        return "";
    }

    /**
     * Removes the current rows before building new ones, since buildButtons alone only appends
     * rows.
     */
    void clearButtons() {
        if (this.groupView != null) {
            this.groupView.removeAllViews();
        }
        buildButtons();
    }

    /**
     * Creates one button per option and lays them out with columns buttons per TableRow, splitting
     * the current bounds evenly: width / columns across and height / ceil(optionCount / columns)
     * down. Example: 5 options, 2 columns and 300 x 240 pixels give 3 rows of 150 x 80 buttons,
     * the last row holding one. It does nothing without a view; with 0 options, buttons becomes an
     * empty array and no rows are added.
     */
    void buildButtons() {
        if (this.groupView != null) {
            int width = this.dialog.scalePixelsForPlane(this.views[this.dialog.orientation].getWidth(), 1);
            int height = this.dialog.scalePixelsForPlane(this.views[this.dialog.orientation].getHeight(), 2);
            this.buttons = new StyledRadioButton[this.optionCount];
            this.groupView.buttons = this.buttons;
            int i = 0;
            while (i < this.optionCount) {
                TableRow tableRow = new TableRow(this.dialog);
                for (int column = 0; column < this.columns && i < this.optionCount; column++) {
                    this.buttons[i] = new StyledRadioButton(this.dialog);
                    // state records the position that ChoiceCheckedListener writes to
                    // checkedIndex.
                    this.buttons[i].state = i;
                    this.buttons[i].setText(this.optionLabels[i]);
                    this.buttons[i].setWidth(width / this.columns);
                    this.buttons[i].setHeight(height / ((int) Math.ceil((double) this.optionCount / this.columns)));
                    this.buttons[i].setFocusable(true);
                    this.buttons[i].setTypeface(this.typeface, this.typefaceStyle);
                    this.buttons[i].setTextSize(0, this.dialog.scaleFontSize(this.offset[this.dialog.orientation]));
                    this.buttons[i].setTextColor(Utils.parseColor(this.foreColor));
                    try {
                        // A negative colorCode leaves the button background fully transparent
                        // instead of parsing the color.
                        if (Utils.colorCode(this.backColor) < 0) {
                            this.buttons[i].setBackgroundColor(0);
                        } else {
                            this.buttons[i].setBackgroundColor(Utils.parseColor(this.backColor));
                        }
                    } catch (Exception unused) {
                    }
                    // Each button gets its own listener objects; the focus listener is attached
                    // only when a focus or blur event is on at build time.
                    this.buttons[i].setOnCheckedChangeListener(new ChoiceCheckedListener(this));
                    if (this.sendOnFocus || this.sendOnBlur) {
                        this.buttons[i].setOnFocusChangeListener(new ChoiceFocusListener(this));
                    }
                    tableRow.addView(this.buttons[i]);
                    i++;
                }
                if (this.groupView != null) {
                    this.groupView.addView(tableRow);
                }
            }
        }
    }

    /**
     * Null while no view is attached.
     */
    @Override // com.milerel.kclientlibv40.ControlBase
    public View getView() {
        return this.groupView;
    }

    /**
     * Recomputes the font style, replaces the layout params with the current orientation's bounds,
     * then rebuilds the buttons.
     */
    @Override // com.milerel.kclientlibv40.ControlBase
    public void reset() {
        if (this.groupView != null) {
            update();
            this.groupView.setLayoutParams(new AbsoluteLayout.LayoutParams(this.dialog.scalePixelsForPlane(this.views[this.dialog.orientation].getWidth(), 1), this.dialog.scalePixelsForPlane(this.views[this.dialog.orientation].getHeight(), 2), this.dialog.scalePixelsForPlane(this.views[this.dialog.orientation].getX(), 1), this.dialog.scalePixelsForPlane(this.views[this.dialog.orientation].getY(), 2)));
        }
        clearButtons();
    }

    /**
     * In orientation 1 with rotationMode 2, the value is converted by scaleWidthValue before it is
     * stored; the stored design value is scaled to pixels again for the layout. Position changes
     * do not rebuild buttons, since button sizes do not depend on position.
     */
    @Override // com.milerel.kclientlibv40.ControlBase
    public void setDesignX(int i) {
        if (this.dialog.orientation == 1 && CDadosCarregados.rotationMode == 2) {
            i = this.dialog.scaleWidthValue(i);
        }
        this.views[this.dialog.orientation].setX(i);
        if (this.groupView != null) {
            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) this.groupView.getLayoutParams();
            layoutParams.x = this.dialog.scalePixelsForPlane(i, 1);
            this.groupView.setLayoutParams(layoutParams);
        }
    }

    @Override // com.milerel.kclientlibv40.ControlBase
    public void setDesignY(int i) {
        if (this.dialog.orientation == 1 && CDadosCarregados.rotationMode == 2) {
            i = this.dialog.scaleHeightValue(i);
        }
        this.views[this.dialog.orientation].setY(i);
        if (this.groupView != null) {
            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) this.groupView.getLayoutParams();
            layoutParams.y = this.dialog.scalePixelsForPlane(i, 2);
            this.groupView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Uses the same conversion as setDesignX; buttons are rebuilt because their widths derive from
     * the bounds.
     */
    @Override // com.milerel.kclientlibv40.ControlBase
    public void setDesignWidth(int i) {
        if (this.dialog.orientation == 1 && CDadosCarregados.rotationMode == 2) {
            i = this.dialog.scaleWidthValue(i);
        }
        this.views[this.dialog.orientation].setWidth(i);
        if (this.groupView != null) {
            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) this.groupView.getLayoutParams();
            layoutParams.width = this.dialog.scalePixelsForPlane(i, 1);
            this.groupView.setLayoutParams(layoutParams);
        }
        clearButtons();
    }

    /**
     * Heights use scaleHeightValue and plane 2, and rebuilding the buttons resizes the rows.
     */
    @Override // com.milerel.kclientlibv40.ControlBase
    public void setDesignHeight(int i) {
        if (this.dialog.orientation == 1 && CDadosCarregados.rotationMode == 2) {
            i = this.dialog.scaleHeightValue(i);
        }
        this.views[this.dialog.orientation].setHeight(i);
        if (this.groupView != null) {
            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) this.groupView.getLayoutParams();
            layoutParams.height = this.dialog.scalePixelsForPlane(i, 2);
            this.groupView.setLayoutParams(layoutParams);
        }
        clearButtons();
    }

    /**
     * The design getters return the current orientation's stored values, including any rotation
     * conversion applied when they were set.
     */
    @Override // com.milerel.kclientlibv40.ControlBase
    public int getDesignX() {
        return this.views[this.dialog.orientation].getX();
    }

    @Override // com.milerel.kclientlibv40.ControlBase
    public int getDesignY() {
        return this.views[this.dialog.orientation].getY();
    }

    @Override // com.milerel.kclientlibv40.ControlBase
    public int getDesignWidth() {
        return this.views[this.dialog.orientation].getWidth();
    }

    @Override // com.milerel.kclientlibv40.ControlBase
    public int getDesignHeight() {
        return this.views[this.dialog.orientation].getHeight();
    }

    /**
     * Reports the number of loaded options.
     */
    @Override // com.milerel.kclientlibv40.ControlBase
    public int getSpacing() {
        return this.optionCount;
    }
}
