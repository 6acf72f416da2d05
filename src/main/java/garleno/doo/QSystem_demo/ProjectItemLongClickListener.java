package garleno.doo.QSystem_demo;

import android.view.View;
import android.widget.AdapterView;

/** A long press on a project of the grid puts a shortcut to it on the home screen. */
class ProjectItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final KClientDlg dlg;

	ProjectItemLongClickListener(KClientDlg dlg) {
		this.dlg = dlg;
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		dlg.createShortcut((String) parent.getItemAtPosition(position));
		return true;
	}
}
