/*
 * Reads one numbered property of the form or of a single control and writes it as text into the
 * dialog field named by resultName, using the item data of the given context. It is the read side
 * of the codes that ColumnQueryTask sets. FORM expressions give a value only for code 6, the
 * background colour, and an empty string for other codes. A CTRL(n) expression looks up object n
 * with depth - 1 as the page selector. When no control is found, no field is written; an unknown
 * code writes an empty string.
 */
package com.milerel.kclientlibv40;

class ControlPropertyReader implements Task {
    final CMyFormDlg dialog;
    final String expression;
    final String queryKey;
    /**
     * Name of the dialog field that receives the value.
     */
    final String resultName;
    final boolean useFormat;
    final ActionParams contextRef;
    /**
     * Page selector; findControlInPage receives depth - 1.
     */
    final int depth;

    ControlPropertyReader(CMyFormDlg dlg, String expression, String queryKey, String resultName, boolean useFormat, ActionParams contextRef, int depth) {
        this.dialog = dlg;
        this.expression = expression;
        this.queryKey = queryKey;
        this.resultName = resultName;
        this.useFormat = useFormat;
        this.contextRef = contextRef;
        this.depth = depth;
    }

    @Override
    public void execute() {
        String strValue = "";
        if (Utils.left(this.expression, 4).equalsIgnoreCase("FORM")) {
            if (this.queryKey.equals("1")) {
            } else if (this.queryKey.equals("6")) {
                strValue = Utils.colorToString(this.dialog.backgroundColor);
            } else if (this.queryKey.equals("7")) {
            } else if (this.queryKey.equals("8")) {
            } else if (this.queryKey.equals("9")) {
            } else if (this.queryKey.equals("10")) {
            }
            this.dialog.setFieldValue(this.resultName, strValue, true, this.useFormat, this.dialog.getItemData(this.contextRef));
        } else {
            int objectId = Utils.toInt(Utils.extractBetween("CTRL(", this.expression, ")"));
            ControlBase control = this.dialog.controlList.findControlInPage(objectId, this.depth - 1);
            // When the lookup returns null, the method ends without writing the result field.
            if (control != null) {
                if (this.queryKey.equals("1")) {
                    // Booleans are reported as "1" for true and "2" for false. ColumnQueryTask
                    // treats "1" as true and any other value as false.
                    strValue = control.enabled ? "1" : "2";
                } else if (this.queryKey.equals("2")) {
                    // Editable state is 2 when inactive, 1 when active, and 3 when active and a
                    // form control (row index 2) syncs its text.
                    if (control.active) {
                        strValue = "1";
                        if (control.rowIndex == 2 && ((FormControl) control).syncText) {
                            strValue = "3";
                        }
                    } else {
                        strValue = "2";
                    }
                } else if (this.queryKey.equals("3")) {
                    strValue = control.locked ? "1" : "2";
                } else if (this.queryKey.equals("4")) {
                    strValue = control.getValue();
                } else if (this.queryKey.equals("5")) {
                    strValue = control.foreColor;
                } else if (this.queryKey.equals("6")) {
                    // The linked table's colour is reported when there is one, matching the writer
                    // for code 6, which colours the table instead of the control.
                    if (control.linkedTable != null) {
                        strValue = control.linkedTable.backColor;
                    } else {
                        strValue = control.backColor;
                    }
                } else if (this.queryKey.equals("7")) {
                    strValue = Utils.formatNumber(control.getDesignX());
                } else if (this.queryKey.equals("8")) {
                    strValue = Utils.formatNumber(control.getDesignY());
                } else if (this.queryKey.equals("9")) {
                    strValue = Utils.formatNumber(control.getDesignWidth());
                } else if (this.queryKey.equals("10")) {
                    strValue = Utils.formatNumber(control.getDesignHeight());
                } else if (this.queryKey.equals("11")) {
                    // Both STANDARD and CUSTOM count as on, matching code 11's writer, which picks
                    // CUSTOM for controls with a linked table.
                    strValue = (control.widthMode == ControlStyle.STANDARD || control.widthMode == ControlStyle.CUSTOM) ? "1" : "2";
                } else if (this.queryKey.equals("13")) {
                    strValue = Utils.formatNumber(control.mode);
                } else if (this.queryKey.equals("14")) {
                    strValue = (control.rowIndex == 2) ? ((FormControl) control).getHint() : "";
                } else if (this.queryKey.equals("15")) {
                    strValue = control.text;
                } else if (this.queryKey.equals("16")) {
                    // Only the offset for the dialog's current orientation is reported.
                    strValue = Utils.formatNumber(control.offset[this.dialog.orientation]);
                } else if (this.queryKey.equals("17")) {
                    strValue = Utils.formatNumber(control.gravity);
                } else if (this.queryKey.equals("18")) {
                    strValue = (control.rowIndex == 11) ? ((ReportForm) control).pressedImagePath : "";
                } else if (this.queryKey.equals("19")) {
                    strValue = control.tooltip;
                }
                this.dialog.setFieldValue(this.resultName, strValue, true, this.useFormat, this.dialog.getItemData(this.contextRef));
            }
        }
    }
}
