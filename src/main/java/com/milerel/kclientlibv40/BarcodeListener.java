package com.milerel.kclientlibv40;

import android.os.Handler;

/**
 * 	Receives the bar codes that a connected scanner reads while no scan action waits for them
 * 	(CDadosCarregados.barcodeListener): the data and the symbology code go into the fields the
 * 	scanner was enabled with, on the open page that handles the bar code event "S_(7)", and the
 * 	page's actions for that event run after the fields are set.
 */
class BarcodeListener
{
	/**
	 * 	@param dataField The field that receives the bar code text.
	 * 	@param data The bar code text.
	 * 	@param typeField The field that receives the symbology code.
	 * 	@param type The symbology code.
	 */
	void onBarcodeRead(String dataField, String data, String typeField, String type)
	{
		CMyFormDlg dlg = CMyFormDlg.findFormByFlag("S_(7)");

		// With no page handling the event, the bar code is dropped.
		if (dlg == null)
			return;

		dlg.setFieldValue(dataField, data, true, true, null);
		dlg.setFieldValue(typeField, type, true, false, null);

		new ActionRunner(new Handler(), dlg).runEvent(dlg.pageId, -2, "S_(7)");
	}
}
