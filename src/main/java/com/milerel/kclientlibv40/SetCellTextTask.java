/*
 * Sets the text of one button in the table control at index. The column is one-based, so a column
 * of 1 writes buttonArray[0].
 */
package com.milerel.kclientlibv40;

class SetCellTextTask implements Task
{
    final CMyFormDlg dlg;
    final int index;
    final int column;
    final String text;

    SetCellTextTask(CMyFormDlg dlg, int index, int column, String text)
    {
        this.dlg = dlg;
        this.index = index;
        this.column = column;
        this.text = text;
    }

    @Override
    public void execute()
    {
        dlg.controlList.typeNineControls[ index].buttonArray[ column - 1].setText(text);
    }
}
