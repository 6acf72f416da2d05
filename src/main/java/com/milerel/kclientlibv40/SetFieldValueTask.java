/*
 * Sets the value of the control whose objectId equals the number parsed from ident. It searches
 * choices, dropdowns, toggles, radio groups, tables and sub-pages in that order and stops at the
 * first match. An op of "1" formats expression with formatValue and assigns the result as a value.
 * An op of "2" formats it with formatValueCompact, parses a number and selects by that number.
 * Text fields are not searched, and when no control matches, nothing happens.
 */
package com.milerel.kclientlibv40;

class SetFieldValueTask implements Task
{
    final CMyFormDlg dlg;
    final String ident;
    final String op;
    final String expression;
    final DataRecord mapper;

    SetFieldValueTask(CMyFormDlg dlg, String ident, String op, String expression, DataRecord mapper)
    {
        this.dlg = dlg;
        this.ident = ident;
        this.op = op;
        this.expression = expression;
        this.mapper = mapper;
    }

    @Override
    public void execute()
    {
        // ident is parsed once, and each list is compared against the same number.
        final int identValue = Utils.toInt(ident);
        String valueText;
        int index;
        for (index = 0; index < dlg.controlList.typeEightCount; index++){
            if (dlg.controlList.typeEightControls[ index].objectId == identValue){
                if (op.equals("1")){
                    valueText = dlg.formatValue(expression, mapper);
                    // An empty formatted value clears the choice by selecting index 0 instead of
                    // calling setValue with an empty string.
                    if (valueText.equals("")){
                        dlg.controlList.typeEightControls[ index].selectOneBasedIndex(0);
                    } else {
                        dlg.controlList.typeEightControls[ index].setValue(valueText);
                    }
                } else if (op.equals("2")) {
                    valueText = dlg.formatValueCompact(expression, mapper);
                    int oneBasedIndex = Utils.toInt(valueText);
                    // Negative numbers are ignored and 0 is passed through. A compact result of
                    // "3" passes 3 to selectOneBasedIndex.
                    if (oneBasedIndex >= 0) {
                        dlg.controlList.typeEightControls[index].selectOneBasedIndex(oneBasedIndex);
                    }
                }
                // Returning here ends the search even when op matched neither branch, so a later
                // list with the same objectId is never reached.
                return;
            }
        }
        for (index = 0; index < dlg.controlList.typeSixCount; index++){
            if (dlg.controlList.typeSixControls[ index].objectId == identValue){
                if (op.equals("1")){
                    valueText = dlg.formatValue(expression, mapper);
                    if (valueText.equals("")){
                        dlg.controlList.typeSixControls[index].selectByPosition(0);
                    } else {
                        dlg.controlList.typeSixControls[index].setValue(valueText);
                    }
                } else if (op.equals("2")) {
                    valueText = dlg.formatValueCompact(expression, mapper);
                    int oneBasedIndex = Utils.toInt(valueText);
                    if (oneBasedIndex >= 0) {
                        // Dropdowns receive the parsed number through selectByPosition unchanged,
                        // so "3" becomes position 3.
                        dlg.controlList.typeSixControls[index].selectByPosition(oneBasedIndex);
                    }
                }
                return;
            }
        }
        for (index = 0; index < dlg.controlList.typeThreeCount; index++){
            if (dlg.controlList.typeThreeControls[ index].objectId == identValue){
                if (op.equals("1")){
                    valueText = dlg.formatValue(expression, mapper);
                    if (valueText.equals("")){
                        // For toggles, an empty op "1" value sets 0, and op "2" passes the parsed
                        // number to setIntValue.
                        dlg.controlList.typeThreeControls[index].setIntValue(0);
                    } else {
                        dlg.controlList.typeThreeControls[index].setValue(valueText);
                    }
                } else if (op.equals("2")) {
                    valueText = dlg.formatValueCompact(expression, mapper);
                    int oneBasedIndex = Utils.toInt(valueText);
                    if (oneBasedIndex >= 0) {
                        dlg.controlList.typeThreeControls[index].setIntValue(oneBasedIndex);
                    }
                }
                return;
            }
        }
        for (index = 0; index < dlg.controlList.typeFourCount; index++){
            if (dlg.controlList.typeFourControls[ index].objectId == identValue){
                if (op.equals("1")){
                    valueText = dlg.formatValue(expression, mapper);
                    if (valueText.equals("")){
                        dlg.controlList.typeFourControls[index].selectByPosition(0);
                    } else {
                        dlg.controlList.typeFourControls[index].setValue(valueText);
                    }
                } else if (op.equals("2")) {
                    valueText = dlg.formatValueCompact(expression, mapper);
                    int oneBasedIndex = Utils.toInt(valueText);
                    if (oneBasedIndex >= 0) {
                        // Radio groups follow the dropdown pattern and pass the number to
                        // selectByPosition unchanged.
                        dlg.controlList.typeFourControls[index].selectByPosition(oneBasedIndex);
                    }
                }
                return;
            }
        }
        for (index = 0; index < dlg.controlList.typeNineCount; index++){
            if (dlg.controlList.typeNineControls[ index].objectId == identValue){
                // Tables act only on op "2". The number is shifted down by one for selectRow, so
                // "3" selects row 2 and "0" passes -1.
                if (!op.equals("1") && op.equals("2")) {
                    valueText = dlg.formatValueCompact(expression, mapper);
                    int oneBasedIndex = Utils.toInt(valueText);
                    if (oneBasedIndex >= 0) {
                        dlg.controlList.typeNineControls[index].selectRow(oneBasedIndex - 1, true, true);
                    }
                }
                return;
            }
        }
        for (index = 0; index < dlg.controlList.subPageCount; index++){
            if (dlg.controlList.subPages[ index].objectId == identValue) {
                if (!op.equals("1") && op.equals("2")) {
                    valueText = dlg.formatValueCompact(expression, mapper);
                    int oneBasedIndex = Utils.toInt(valueText);
                    if (oneBasedIndex >= 0) {
                        // Sub-pages apply the same one-based shift, so "1" selects record 0.
                        dlg.controlList.subPages[index].setSelected(oneBasedIndex - 1, true);
                    }
                }
                return;
            }
        }
    }
}
