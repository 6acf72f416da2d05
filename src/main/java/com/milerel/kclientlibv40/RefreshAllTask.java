/*
 * Resets each listed control kind in the dialog's control list, in this order: text fields,
 * dropdowns, choices, tables, sub-pages, toggles and radio groups. Unlike RefreshByIdTask, it
 * resets every control without filtering by mode.
 */
package com.milerel.kclientlibv40;

class RefreshAllTask implements Task
{
    final CMyFormDlg dlg;

    RefreshAllTask(CMyFormDlg dlg)
    {
        this.dlg = dlg;
    }

    @Override
    public void execute()
    {
        int index;
        for (index= 0; index < dlg.controlList.typeTwoCount; index++){
            // Fields flagged formatOnExit are only reformatted. Other fields get a new value
            // unless their kind is 5, which is left untouched. Kind 6 takes the shared
            // defaultTextValue, and all other kinds take their own unusedText.
            if (dlg.controlList.typeTwoControls[ index].formatOnExit) {
                dlg.controlList.typeTwoControls[ index].applyFormat();
            } else if (dlg.controlList.typeTwoControls[ index].kind != 5) {
                if (dlg.controlList.typeTwoControls[ index].kind == 6){
                    dlg.controlList.typeTwoControls[ index].setValue(CDadosCarregados.defaultTextValue);
                } else {
                    dlg.controlList.typeTwoControls[ index].setValue(dlg.controlList.typeTwoControls[ index].unusedText);
                }
            }
        }
        for (index= 0; index < dlg.controlList.typeSixCount; index++){
            dlg.controlList.typeSixControls[ index].selectByPosition(0);
        }
        for (index= 0; index < dlg.controlList.typeEightCount; index++){
            dlg.controlList.typeEightControls[ index].selectOneBasedIndex(0);
        }
        for (index= 0; index < dlg.controlList.typeNineCount; index++){
            // For each table, the rows are removed before clearVariables runs.
            dlg.controlList.typeNineControls[ index].removeRow(-1);
            dlg.controlList.typeNineControls[ index].clearVariables();
        }
        for (index= 0; index < dlg.controlList.subPageCount; index++){
            dlg.controlList.subPages[index].removeRecord(-1);
        }
        for (index= 0; index < dlg.controlList.typeThreeCount; index++){
            dlg.controlList.typeThreeControls[index].setIntValue(0);
        }
        for (index= 0; index < dlg.controlList.typeFourCount; index++){
            dlg.controlList.typeFourControls[index].selectByPosition(0);
        }
    }
}
