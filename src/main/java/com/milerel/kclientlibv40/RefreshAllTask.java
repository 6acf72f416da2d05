package com.milerel.kclientlibv40;

/**
 * Resets every control on the dialog to its empty state.
 */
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
        for (index= 0; index < dlg.controlList.formControlCount; index++){
            // formatOnExit fields are reformatted; otherwise kind 5 is left as is, kind 6 gets the
            // shared default text and any other kind gets its unusedText.
            if (dlg.controlList.formControls[ index].formatOnExit) {
                dlg.controlList.formControls[ index].applyFormat();
            } else if (dlg.controlList.formControls[ index].kind != 5) {
                if (dlg.controlList.formControls[ index].kind == 6){
                    dlg.controlList.formControls[ index].setValue(CDadosCarregados.defaultTextValue);
                } else {
                    dlg.controlList.formControls[ index].setValue(dlg.controlList.formControls[ index].unusedText);
                }
            }
        }
        for (index= 0; index < dlg.controlList.dropdownCount; index++){
            dlg.controlList.dropdowns[ index].setIntValue(0);
        }
        for (index= 0; index < dlg.controlList.choiceCount; index++){
            dlg.controlList.choices[ index].selectOneBasedIndex(0);
        }
        // Each table drops its rows before its variables; dropdowns and toggles go to 0, choices
        // to index 0 and radios to position 0.
        for (index= 0; index < dlg.controlList.tableCount; index++){
            dlg.controlList.tables[ index].removeRow(-1);
            dlg.controlList.tables[ index].clearVariables();
        }
        for (index= 0; index < dlg.controlList.listCount; index++){
            dlg.controlList.lists[index].removeRecord(-1);
        }
        for (index= 0; index < dlg.controlList.toggleCount; index++){
            dlg.controlList.toggles[index].setIntValue(0);
        }
        for (index= 0; index < dlg.controlList.radioCount; index++){
            dlg.controlList.radios[index].selectByPosition(0);
        }
    }
}
