/*
 * Moves input focus to the container view of the type-nine control at the given index, which must
 * lie within typeNineControls.
 */
package com.milerel.kclientlibv40;

class FocusTableTask implements Task
{
    final CMyFormDlg dlg;
    final int index;

    FocusTableTask(CMyFormDlg dlg, int index)
    {
        this.dlg = dlg;
        this.index = index;
    }

    @Override
    public void execute()
    {
        dlg.controlList.typeNineControls[ index ].containerView.requestFocus();
    }
}
