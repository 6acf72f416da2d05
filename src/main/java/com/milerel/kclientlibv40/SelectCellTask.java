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
        for (index = 0; index < dlg.controlList.tableCount; index++){
            if (dlg.controlList.tables[ index].objectId == controlId){
                // Only tables in linked-state mode accept cell selection; other tables signal
                // error -1704 and return without signalling done.
                if (dlg.controlList.tables[index].modeValue == ListTableControl.STATE_LINKED){
                    // Column and row are one-based, with 0 meaning keep: column 0 leaves the
                    // selection alone, row 0 reuses selectedColumn, and row 3 becomes 2.
                    if (column != 0)
                    {
                        dlg.controlList.tables[index].setSelected (column - 1, true, true);
                    }
                    int prefRow;
                    if (row == 0)
                    {
                        prefRow = dlg.controlList.tables[index].selectedColumn;
                    }
                    else
                    {
                        prefRow = row - 1;
                    }
                    dlg.controlList.tables[index].setCurrentColumn(prefRow);
                } else {
                    CDadosCarregados.signalError(
                        dlg.getItemStyle(params), -1704, "This table control does not have cell selection mode activated!",
                        "1.785", params.code);
                    return;
                }
                break;
            }
        }
        // A controlId that matches no table also ends here as done.
        CDadosCarregados.signalDone(dlg.getItemStyle( params ));
    }
}
