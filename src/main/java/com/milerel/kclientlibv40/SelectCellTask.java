package com.milerel.kclientlibv40;

class SelectCellTask implements Task
{
    final CMyFormDlg dlg;
    final int controlId;
    final ActionParams params;
    final int column;
    final int row;

    SelectCellTask(CMyFormDlg dlg, int controlId, ActionParams params, int column, int row)
    {
        this.dlg = dlg;
        this.controlId = controlId;
        this.params = params;
        this.column = column;
        this.row = row;
    }

    @Override
    public void execute()
    {
        int index;
        for (index = 0; index < dlg.controlList.typeNineCount; index++){
            if (dlg.controlList.typeNineControls[ index].objectId == controlId){
                // Only tables in linked-state mode accept cell selection; other tables signal
                // error -1704 and return without signalling done.
                if (dlg.controlList.typeNineControls[index].modeValue == ListTableControl.STATE_LINKED){
                    // Column and row are one-based, with 0 meaning keep: column 0 leaves the
                    // selection alone, row 0 reuses selectedColumn, and row 3 becomes 2.
                    if (column != 0)
                    {
                        dlg.controlList.typeNineControls[index].selectRow(column - 1, true, true);
                    }
                    int prefRow;
                    if (row == 0)
                    {
                        prefRow = dlg.controlList.typeNineControls[index].selectedColumn;
                    }
                    else
                    {
                        prefRow = row - 1;
                    }
                    dlg.controlList.typeNineControls[index].setCurrentColumn(prefRow);
                } else {
                    CDadosCarregados.reportError(
                        dlg.getItemStyle(params), -1704, "This table control does not have cell selection mode activated!",
                        "1.785", params.code);
                    return;
                }
                break;
            }
        }
        // A controlId that matches no table also ends here as done.
        CDadosCarregados.reportSuccess(dlg.getItemStyle( params ));
    }
}
