/*
 * Moves input focus to the chart view of the type-twelve control at the given index, which must
 * lie within typeTwelveControls.
 */
package com.milerel.kclientlibv40;

class FocusPickerTask implements Task
{
    final CMyFormDlg dlg;
    final int index;

    FocusPickerTask(CMyFormDlg dlg, int index)
    {
        this.dlg = dlg;
        this.index = index;
    }

    @Override
    public void execute()
    {
        dlg.controlList.typeTwelveControls[ index ].chartView.requestFocus();
    }
}
