/*
 * Focuses the text field at index and sets its selection from start and end. Two special pairs are
 * checked first, and any other pair is clamped to the current text.
 */
package com.milerel.kclientlibv40;

class SelectTextTask implements Task
{
    final CMyFormDlg dlg;
    final int index;
    final int start;
    final int end;

    SelectTextTask(CMyFormDlg dlg, int index, int start, int end)
    {
        this.dlg = dlg;
        this.index = index;
        this.start = start;
        this.end = end;
    }

    @Override
    public void execute()
    {
        dlg.controlList.typeTwoControls[ index].editView.requestFocus();

        // A start of 0 with an end of -1 selects the whole text. A start of -1 puts the cursor at
        // position 0, whatever end is.
        if ((start == 0) && (end == -1)) {
            dlg.controlList.typeTwoControls[ index].editView.selectAll();
        } else if (start == -1) {
            dlg.controlList.typeTwoControls[ index].editView.setSelection(0);
        } else {
            // Both ends are clamped into 0 to length, and end is raised to start when it is
            // smaller. With the value "hello", start 2 and end 9 give 2 to 5, and start 4 with end
            // 1 gives an empty selection at 4.
            String value = dlg.controlList.typeTwoControls[ index].getValue();
            int actualStart = start;
            int actualEnd = end;
            if (actualStart < 0) {
                actualStart = 0;
            } else if (actualStart > value.length()) {
                actualStart = value.length();
            }
            if (actualEnd < 0) {
                actualEnd = 0;
            } else if (actualEnd > value.length()) {
                actualEnd = value.length();
            }
            if (actualEnd < actualStart) {
                actualEnd = actualStart;
            }
            dlg.controlList.typeTwoControls[ index].editView.setSelection(actualStart, actualEnd);
        }
    }
}
