package com.milerel.kclientlibv40;

/**
 * Same reset as the full refresh, limited to controls whose mode equals id or is 0, so mode-0
 * controls are reset by every call.
 */
class RefreshByIdTask implements Task
{
    final CMyFormDlg dlg;
    final int id;

    @Override
    public void execute()
    {
        int index;
        int count = dlg.controlList.formControlCount;
        FormControl [] controls = dlg.controlList.formControls;
        for (index= 0; index < count; index++){
            // formatOnExit wins; kind 5 is skipped; kind 6 takes the shared default text; other
            // kinds take unusedText.
            if ((controls [index].mode == id) || (controls [index].mode == 0)) {
                if (controls [index].formatOnExit) {
                    controls [index].applyFormat();
                } else if (controls [index].kind != 5) {
                    if (controls [index].kind == 6){
                        controls [index].setValue(CDadosCarregados.defaultTextValue);
                    } else {
                        controls [index].setValue(controls [index].unusedText);
                    }
                }
            }
        }
        count = dlg.controlList.dropdownCount;
        DropdownOptionsField [] dropdowns = dlg.controlList.dropdowns;
        for (index= 0; index < count; index++){
            if ((dropdowns [index].mode == id) || (dropdowns [index].mode == 0)) {
                dropdowns [index].setIntValue(0);
            }
        }
        count = dlg.controlList.choiceCount;
        ChoiceFieldControl [] choices = dlg.controlList.choices;
        for (index= 0; index < count; index++){
            if ((choices [index].mode == id) || (choices [index].mode == 0)) {
                choices [index].selectOneBasedIndex(0);
            }
        }
        // Each table loses its rows before its variables, in the same order as the full refresh.
        count = dlg.controlList.tableCount;
        ListTableControl [] tables = dlg.controlList.tables;
        for (index= 0; index < count; index++){
            if ((tables [index].mode == id) || (tables [index].mode == 0)) {
                tables [index].removeRow(-1);
                tables [index].clearVariables();
            }
        }
        count = dlg.controlList.listCount;
        ListControl [] lists = dlg.controlList.lists;
        for (index= 0; index < count; index++){
            if ((lists [index].mode == id) || (lists [index].mode == 0)) {
                lists [index].removeRecord(-1);
            }
        }
        count = dlg.controlList.toggleCount;
        ToggleWidget [] toggles = dlg.controlList.toggles;
        for (index= 0; index < count; index++){
            if ((toggles [index].mode == id) || (toggles [index].mode == 0)) {
                toggles [index].setIntValue(0);
            }
        }
        count = dlg.controlList.radioCount;
        RadioGroupQuestion [] radios = dlg.controlList.radios;
        for (index= 0; index < count; index++){
            if ((radios [index].mode == id) || (radios [index].mode == 0)) {
                radios [index].selectByPosition(0);
            }
        }
    }

    /**
     * With id 0, only mode-0 controls match.
     */
    RefreshByIdTask(CMyFormDlg dlg, int id)
    {
        this.dlg = dlg;
        this.id = id;
    }
}
