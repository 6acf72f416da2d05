/*
 * Delivers a pair of results, keyA with valueA and keyB with valueB, to the dialog. If the focused
 * text-entry control has a click event, that event runs with the pair and nothing else happens.
 * Otherwise the dialog either runs its event -2 or, when jasuraActive is off, writes valueA and
 * valueB into the global scan data and scan type fields.
 */
package com.milerel.kclientlibv40;

class FocusedDialogTask implements Task {
    final CMyFormDlg dialog;
    final String keyA;
    final String valueA;
    final String keyB;
    final String valueB;

    FocusedDialogTask(CMyFormDlg dlg, String keyA, String valueA, String keyB, String valueB) {
        this.dialog = dlg;
        this.keyA = keyA;
        this.valueA = valueA;
        this.keyB = keyB;
        this.valueB = valueB;
    }

    @Override
    public void execute() {
        String[] keys = new String[2];
        String[] values = new String[2];
        // The first entry is flagged true and the second false, the same split as the format
        // arguments in the field writes at the end.
        boolean[] flags = new boolean[2];
        keys[0] = this.keyA;
        values[0] = this.valueA;
        flags[0] = true;
        keys[1] = this.keyB;
        values[1] = this.valueB;
        flags[1] = false;

        int controlCount = this.dialog.controlList.typeTwoCount;
        FormControl[] controls = this.dialog.controlList.typeTwoControls;

        for (int i = 0; i < controlCount; i++) {
            // Only the first focused control is checked. A focused control without a click event
            // breaks out and falls through to the form-level handling.
            if (controls[i].editView.hasFocus()) {
                if (controls[i].clickEvent) {
                    ActionRunner runner = new ActionRunner(this.dialog.uiHandler, this.dialog);
                    runner.runAsync = false;
                    runner.runEvent(this.dialog.pageId, controls[i].objectId, "", keys, values, flags, null);
                    return;
                }
                break;
            }
        }

        if (this.dialog.jasuraActive) {
            ActionRunner runner = new ActionRunner(this.dialog.uiHandler, this.dialog);
            runner.runAsync = false;
            runner.runEvent(this.dialog.pageId, -2, "", keys, values, flags, null);
        } else {
            this.dialog.setFieldValue(CDadosCarregados.scanDataField, this.valueA, true, true, null);
            this.dialog.setFieldValue(CDadosCarregados.scanTypeField, this.valueB, true, false, null);
        }
    }
}
