/*
 * Selects a cell in the table control whose objectId equals controlId, then reports the outcome
 * for the action params. The table must be in STATE_LINKED mode. Otherwise an error with code
 * -1704 is reported and the method returns before the success report.
 */
package com.milerel.kclientlibv40;

class SelectCellTask implements Task
{
    final CMyFormDlg dlg;
    final int controlId;
    final ActionParams params;
    final int row;
    final int column;

    SelectCellTask(CMyFormDlg dlg, int controlId, ActionParams params, int row, int column)
    {
        this.dlg = dlg;
        this.controlId = controlId;
        this.params = params;
        this.row = row;
        this.column = column;
    }

    @Override
    public void execute()
    {
        int index;
        for (index = 0; index < dlg.controlList.typeNineCount; index++){
            // Only the first matching table is handled, because the break ends the search.
            if (dlg.controlList.typeNineControls[ index].objectId == controlId){
                if (dlg.controlList.typeNineControls[index].modeValue == ListTableControl.STATE_LINKED){
                    // Row and column are one-based, with 0 meaning keep: row 0 leaves the
                    // selection alone, column 0 reuses selectedColumn, and column 3 becomes 2.
                    if (row != 0)
                    {
                        // A row of 3 selects zero-based row 2, with both flags set to true.
                        dlg.controlList.typeNineControls[index].selectRow(row - 1, true, true);
                    }
                    int prefColumn;
                    if (column == 0)
                    {
                        prefColumn = dlg.controlList.typeNineControls[index].selectedColumn;
                    }
                    else
                    {
                        prefColumn = column - 1;
                    }
                    dlg.controlList.typeNineControls[index].setCurrentColumn(prefColumn);
                } else {
                    CDadosCarregados.reportError(
                        dlg.getItemStyle(params), -1704, "This table control does not have cell selection mode activated!",
                        "1.785", params.code);
                    return;
                }
                break;
            }
        }
        // This is reached after a linked table is updated, and also when no table matches
        // controlId, so an unmatched id still reports success.
        CDadosCarregados.reportSuccess(dlg.getItemStyle( params ));
    }
}
