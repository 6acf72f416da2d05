package garleno.doo.QSystem_demo;

import android.view.View;
import android.widget.AdapterView;

import com.milerel.kclientlibv40.CDadosCarregados;

/** A tap on a project of the grid opens that project. */
class ProjectItemClickListener implements AdapterView.OnItemClickListener {

	final KClientDlg dlg;

	ProjectItemClickListener(KClientDlg dlg) {
		this.dlg = dlg;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CDadosCarregados.projectStack += CDadosCarregados.projectStackSeparator + (String) parent.getItemAtPosition(position);
		dlg.openProject();
	}
}
