/*
 * Resets controls the same way RefreshAllTask does, but only those whose mode equals id or is 0,
 * so every call resets the mode-0 controls. It walks text fields, dropdowns, choices, tables,
 * sub-pages, toggles and radio groups in turn. For each kind it reloads count and a local array
 * from the control list.
 */
package com.milerel.kclientlibv40;

class RefreshByIdTask implements Task
{
    final CMyFormDlg dlg;
    final int id;

    @Override
    public void execute()
    {
        int index;
        int count = dlg.controlList.typeTwoCount;
        FormControl [] controls = dlg.controlList.typeTwoControls;
        for (index= 0; index < count; index++){
            // With id 2, controls with mode 2 or mode 0 are reset, and a control with mode 3 keeps
            // its value.
            if ((controls [index].mode == id) || (controls [index].mode == 0)) {
                // The same text-field rule as RefreshAllTask applies. formatOnExit fields are only
                // reformatted, kind 5 is skipped, kind 6 takes defaultTextValue and other kinds
                // take unusedText.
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
        count = dlg.controlList.typeSixCount;
        DropdownOptionsField [] dropdowns = dlg.controlList.typeSixControls;
        for (index= 0; index < count; index++){
            if ((dropdowns [index].mode == id) || (dropdowns [index].mode == 0)) {
                dropdowns [index].selectByPosition(0);
            }
        }
        count = dlg.controlList.typeEightCount;
        ChoiceFieldControl [] choices = dlg.controlList.typeEightControls;
        for (index= 0; index < count; index++){
            if ((choices [index].mode == id) || (choices [index].mode == 0)) {
                choices [index].selectOneBasedIndex(0);
            }
        }
        count = dlg.controlList.typeNineCount;
        ListTableControl [] tables = dlg.controlList.typeNineControls;
        for (index= 0; index < count; index++){
            // Rows are removed before clearVariables runs, in the same order as in RefreshAllTask.
            if ((tables [index].mode == id) || (tables [index].mode == 0)) {
                tables [index].removeRow(-1);
                tables [index].clearVariables();
            }
        }
        count = dlg.controlList.subPageCount;
        ListControl [] lists = dlg.controlList.subPages;
        for (index= 0; index < count; index++){
            if ((lists [index].mode == id) || (lists [index].mode == 0)) {
                lists [index].removeRecord(-1);
            }
        }
        count = dlg.controlList.typeThreeCount;
        ToggleWidget [] toggles = dlg.controlList.typeThreeControls;
        for (index= 0; index < count; index++){
            if ((toggles [index].mode == id) || (toggles [index].mode == 0)) {
                toggles [index].setIntValue(0);
            }
        }
        count = dlg.controlList.typeFourCount;
        RadioGroupQuestion [] radios = dlg.controlList.typeFourControls;
        for (index= 0; index < count; index++){
            if ((radios [index].mode == id) || (radios [index].mode == 0)) {
                radios [index].selectByPosition(0);
            }
        }
    }

    /**
     * The constructor only stores the dialog and the mode id that execute matches against.
     */
    RefreshByIdTask(CMyFormDlg dlg, int id)
    {
        this.dlg = dlg;
        this.id = id;
    }
}
