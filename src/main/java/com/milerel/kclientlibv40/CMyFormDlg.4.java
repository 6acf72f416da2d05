package com.milerel.kclientlibv40;

import android.app.Activity;
import android.os.Handler;

/**
 * Form activity that owns a page's controls (controlList). Work on the controls is handed to
 * uiHandler through Utils.post.
 */
public class CMyFormDlg extends Activity {

    static final String fieldDelimiter = CDadosCarregados.fieldDelimiter;

    int pageId;
    String formTitle;
    int minMargin, backgroundOffsetX;
    SqlExpressionBuilder helper;
    CMyFormDlg parentForm;

    PageControlsLoader controlList;
    volatile DataRecord currentContext;

    String tablePrefix;// prefix for the MF* tables
    volatile boolean finishing;
    Runnable pendingAction;
    MenuItem[] menuItems;// lookup tables read by loadOdbcControls()
    int tableCount;

    final Handler uiHandler;

    /**
     * Direction 1 or 2 is handed to a FocusMoveTask; any other value looks up
     * the control with the given identifier and posts a focus task for it.
     */
    void postControlEvent(int direction, int targetControl) {
        // Directions 1 and 2 move focus and ignore targetControl.
        if (direction == 1 || direction == 2)
            Utils.post(true, uiHandler, new FocusMoveTask(this,
                    this, direction));
        else {
            // Control types are searched in this fixed order and the first id match returns. If an
            // id exists in two lists, the earlier list's task is the one posted.
            for (int j = 0; j < controlList.typeTwoCount; j++)
                if (controlList.typeTwoControls[j].objectId == targetControl) {
                    Utils.post(true, uiHandler, new FocusFieldTask(
                            this, j));
                    return;
                }
            for (int j = 0; j < controlList.typeFiveCount; j++)
                if (controlList.typeFiveControls[j].objectId == targetControl) {
                    Utils.post(true, uiHandler, new FocusTypeFiveTask(
                            this, j));
                    return;
                }
            for (int j = 0; j < controlList.typeThreeCount; j++)
                if (controlList.typeThreeControls[j].objectId == targetControl) {
                    Utils.post(true, uiHandler, new FocusTypeThreeTask(
                            this, j));
                    return;
                }
            for (int j = 0; j < controlList.typeSixCount; j++)
                if (controlList.typeSixControls[j].objectId == targetControl) {
                    Utils.post(true, uiHandler, new FocusComboBoxTask(
                            this, j));
                    return;
                }
            for (int j = 0; j < controlList.typeEightCount; j++)
                if (controlList.typeEightControls[j].objectId == targetControl) {
                    Utils.post(true, uiHandler, new FocusListBoxTask(
                            this, j));
                    return;
                }
            for (int j = 0; j < controlList.typeNineCount; j++)
                if (controlList.typeNineControls[j].objectId == targetControl) {
                    Utils.post(true, uiHandler, new FocusTableTask(
                            this, j));
                    return;
                }
            for (int j = 0; j < controlList.typeFourCount; j++)
                if (controlList.typeFourControls[j].objectId == targetControl) {
                    Utils.post(true, uiHandler, new FocusRadioGroupTask(
                            this, j));
                    return;
                }
            for (int j = 0; j < controlList.typeTwelveCount; j++)
                if (controlList.typeTwelveControls[j].objectId == targetControl) {
                    Utils.post(true, uiHandler, new FocusChartTask(
                            this, j));
                    return;
                }
            for (int j = 0; j < controlList.typeFourteenCount; j++)
                if (controlList.typeFourteenControls[j].objectId == targetControl) {
                    Utils.post(true, uiHandler, new FocusTypeFourteenTask(
                            this, j));
                    return;
                }
        }
    }

    void postFocusControl(int controlId) {
        Utils.post(true, uiHandler, new CancelFieldsTask(this,
                controlId));
    }

    void postControlUpdate(int controlId) {
        Utils.post(true, uiHandler, new RestoreFieldsTask(this,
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
                CDadosCarregados.database);
        DbCursor dataCursor = new DbCursor(
                CDadosCarregados.database);
        DbCursor odbcCursor = new DbCursor(
                CDadosCarregados.connection);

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
        EditField[] controlRefT = control.typeTwoControls;

        // repopulate ComboBox controls
        for (j = 0; j < cntI; j++)
            if (!controlRefI[j].refreshed) {
                // The refreshed flag is set whether or not the load returned an error text, so
                // each control is attempted once until something clears the flag.
                groupedText = controlRefI[j].buildOptions();
                if (!groupedText.equals(""))
                    sError += "\r\nError refreshing ComboBox(" + controlRefI[j].name
                            + ")!\r\n\t" + groupedText.replace("\r\n", "\r\n\t");
                controlRefI[j].refreshed = true;
            }

        // repopulate ListBox controls
        for (j = 0; j < cntK; j++)
            if (!controlRefK[j].refreshed) {
                groupedText = controlRefK[j].loadOptions();
                if (!groupedText.equals(""))
                    sError += "\r\nError refreshing ListBox(" + controlRefK[j].name + ")!\r\n\t"
                            + groupedText.replace("\r\n", "\r\n\t");
                controlRefK[j].refreshed = true;
            }

        // repopulate RadioGroup controls
        for (j = 0; j < cntM; j++)
            if (!controlRefM[j].refreshed) {
                groupedText = controlRefM[j].loadOptions();
                if (!groupedText.equals(""))
                    sError += "\r\nError refreshing RadioGroup(" + controlRefM[j].name
                            + ")!\r\n\t" + groupedText.replace("\r\n", "\r\n\t");
                controlRefM[j].refreshed = true;
            }

        // repopulate table controls
        for (j = 0; j < cntS; j++)
            if (!controlRefS[j].refreshed) {
                groupedText = controlRefS[j].loadRows(phaseId);
                if (!groupedText.equals(""))
                    sError += "\r\nError refreshing Table(" + controlRefS[j].name
                            + ")!\r\n\t" + groupedText.replace("\r\n", "\r\n\t");
                controlRefS[j].refreshed = true;
            }

        // repopulate 'chart' controls
        for (j = 0; j < cntY; j++)
            if (!controlRefY[j].refreshed) {
                groupedText = controlRefY[j].loadData();
                if (!groupedText.equals(""))
                    sError += "\r\nError refreshing Chart(" + controlRefY[j].name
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
                    sError += "\r\nError refreshing Looper(" + controlRefJ[j].name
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
                            if (menuItems[i].hasBinding) {
                                String sText = Utils
                                        .formatIndexed(menuItems[i].binding, kk);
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
                            (DataRecord) null));
                controlRef[j].dirty = true;
            }

        // report all errors
        if (!sError.equals(""))
            CDadosCarregados.reportError(paramRS, -2,
                    "Error refreshing controls!" + sError, "1.1", viewId);
        else
            CDadosCarregados.clearError(paramRS);
        columnCursor.close();
        dataCursor.close();
        odbcCursor.close();
    }

    void markControlSelected(ActionParams extra) {
        Tokenizer infoTokens = new Tokenizer(
                getItemText(extra), CMyFormDlg.fieldDelimiter);
        // The first token is wrapped as "CTRL(...)" before parsing, so the token is a control
        // reference, not a bare number.
        int elementIndex = Utils.parseInt(
                Utils.concat("CTRL(",infoTokens.next(),")"));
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
                + "MFTAB Where PGDIDJ = " + Utils.toText(pageId)
                + " And (PGDTIP = 2 OR PGDTIP = 3 OR PGDTIP = 12) And PGDSFD = ''"
                + " And PGDSID <> '' And TABTAB = PGDSID Group By PGDSID";
        DbCursor scanner = new DbCursor(
                CDadosCarregados.database);
        if (!scanner.open(sSql)) {
            Utils.showError("Error reading the controls of the page!\r\n" + scanner.errorText,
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
        // tableCount equals the array length, and refreshControls loops over menuItems using it.
        tableCount = rowCount;
        menuItems = new MenuItem[rowCount];
        scanner.first();

        DbConnection odbcProps = new DbConnection();
        for (int i = 0; !scanner.isEof(); i++) {
            // load the information concerning these fields
            if (!odbcProps.loadOdbcConfig(tablePrefix, "", scanner.getString(0), false)) {
                Utils.showError(
                        "Error reading ODBC configuration from the database!\r\n"
                                + odbcProps.errorMessage, this);
                return;
            }
            // Defaults describe a local table. The branch below overrides them from the stored
            // connection settings.
            menuItems[i] = new MenuItem();
            menuItems[i].driver = DbType.ODBC;
            menuItems[i].tableName = scanner.getString(0);
            menuItems[i].useOdbc = false;
            menuItems[i].hasBinding = false;
            menuItems[i].useAltQuery = true;
            menuItems[i].noLogin = false;
            menuItems[i].schemaPrefix = "";
            menuItems[i].sqlitePath = "";
            menuItems[i].binding = new FieldValue();
            menuItems[i].binding.index = -1;
            menuItems[i].binding.value = null;
            menuItems[i].binding.length = 0;
            menuItems[i].binding.offset = 0;
            menuItems[i].binding.flag = false;
            if (!odbcProps.localDatabase) {
                menuItems[i].useOdbc = true;
                menuItems[i].binding.flag = true;
                menuItems[i].driver = odbcProps.driver;
                menuItems[i].odbcDsn = odbcProps.odbcDsn;
                menuItems[i].databaseName = odbcProps.databaseName;
                menuItems[i].userName = odbcProps.userName;
                menuItems[i].password = odbcProps.password;
                menuItems[i].oledbLoginPrompt = odbcProps.oledbLoginPrompt;
                menuItems[i].oledbProvider = odbcProps.oledbProvider;
                menuItems[i].oledbPort = odbcProps.oledbPort;
                menuItems[i].oledbConnString = odbcProps.oledbConnString;
                menuItems[i].ltmEnabled = odbcProps.ltmEnabled;
                menuItems[i].rtmEnabled = odbcProps.rtmEnabled;
                menuItems[i].useAltQuery = odbcProps.useAltQuery;
                menuItems[i].noLogin = odbcProps.noLogin;
                menuItems[i].schemaPrefix = odbcProps.schemaPrefix;
                menuItems[i].server = odbcProps.remoteServer;
                menuItems[i].port = odbcProps.remotePort;
                menuItems[i].timeout = odbcProps.remoteTimeout;
                menuItems[i].netTimeout = odbcProps.remoteNetTimeout;
                menuItems[i].writeTimeout = odbcProps.remoteWriteTimeout;
                menuItems[i].remotePassword = odbcProps.remotePassword;
                menuItems[i].encrypted = odbcProps.remoteEncrypted;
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
            scanner.next();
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
                CDadosCarregados.database);
        if (!scanner.open(sSql)) {
            iTipoDados.value = 1;
            sMascara.value = "";
        } else {
            scanner.first();
            if (scanner.isEof()) {
                iTipoDados.value = 1;
                sMascara.value = "";
            } else {
                iTipoDados.value = Utils.parseInt(scanner.getString(0));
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
            Utils.showError(odbcProps.errorMessage, this);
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
            sSql += "'" + formatValue(keyValue, (DataRecord) null).replace("'", "''") + "'";
        if (!odbcProps.execute(sSql)) {
            Utils.showError("Error filling an input box!\r\n" + odbcProps.errorMessage,
                    this);
            odbcProps.disconnect();
            return "";
        }
        // Only the first matching row is returned, and the connection is disconnected on every
        // exit path after the query.
        odbcProps.hasRows();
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
                CDadosCarregados.database);
        if (!scanner.open(sSql)) {
            Utils.showError(
                    "Error reading the tables from the Data Base!\r\n" + scanner.errorText,
                    this);
            scanner.close();
        } else {
            scanner.first();
            if (!scanner.isEof()) {
                iRet = Utils.parseInt(scanner.getString(0));
                scanner.close();
            } else {
                Utils.showError("The table doesn\u2019t exist in the Data Base!",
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
                Utils.post(true, uiHandler, new ReadFieldValueTask(this, iRet,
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
                iRet.value = controlList.typeFourControls[i].selectedIndex4;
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
        int nIDJ = Utils.parseInt(
                Utils.concat("CTRL(",infoTokens.next(),")"));
        String sCol = infoTokens.next();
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

        setFieldValue(sCol, Utils.toText(iRows), true, false, getItemData(extra));

        return 0;
    }

    void postRefreshAll(int viewId) {
        Utils.post(true, uiHandler, new RefreshAllTask(this));
    }

    void postRefreshControl(int nIDJ) {
        Utils.post(true, uiHandler, new RefreshByIdTask(this, nIDJ));
    }

    /**
     * Always returns true. The field is set later by the posted task.
     */
    boolean postFillInput(String tableName, String targetField,
                          String valueField, DataRecord resultSet) {
        Utils.post(true, uiHandler, new SetFieldValueTask(this,
                tableName, targetField, valueField, resultSet));
        return true;
    }

    void setColumnValue(ActionParams extra) {
        Tokenizer infoTokens = new Tokenizer(
                getItemText(extra), CMyFormDlg.fieldDelimiter);
        int nIDJ = Utils.parseInt(
                Utils.concat("CTRL(",infoTokens.next(),")"));
        // The column token goes through COL_IND, so the result is 1-based.
        int iCol = Utils.parseInt(formatValueCompact(Utils.concat(
                "COL_IND(",infoTokens.next(),")"), getItemData(extra)));
        String sValue = formatValue(infoTokens.next(), getItemData(extra));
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
                        Utils.post(true, uiHandler, new SetCellTextTask(
                                this, i, iCol, sValue));
                }
                return;
            }
    }
}
