/*
 * Moves input focus to the web view of the type-fourteen control at the given index, which must
 * lie within typeFourteenControls.
 */
package com.milerel.kclientlibv40;

class FocusTabTask implements Task
{
    final CMyFormDlg dlg;
    final int index;

    FocusTabTask(CMyFormDlg dlg, int index)
    {
        this.dlg = dlg;
        this.index = index;
    }

    @Override
    public void execute()
    {
        dlg.controlList.typeFourteenControls[ index ].webView.requestFocus();
    }
}
