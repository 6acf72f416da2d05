package com.milerel.kclientlibv40;

import android.os.Handler;
import android.os.Looper;

/**
 * 	Receives the bar codes that a connected scanner reads while no scan action waits for them
 * 	(CDadosCarregados.barcodeListener): the data and the symbology code go into the fields the
 * 	scanner was enabled with, on the open page that handles the bar code event "S_(7)", and the
 * 	page's actions for that event run after the fields are set. Scanners that report on their own
 * 	threads are handed over to the main thread, where the page is updated.
 */
class BarcodeListener
{
	/**
	 * 	@param dataField The field that receives the bar code text.
	 * 	@param data The bar code text.
	 * 	@param typeField The field that receives the symbology code.
	 * 	@param type The symbology code.
	 */
	void onBarcodeRead(final String dataField, final String data, final String typeField, final String type)
	{
		if (Looper.myLooper() != Looper.getMainLooper())
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					onBarcodeRead(dataField, data, typeField, type);
				}
			});
			return;
		}

		CMyFormDlg dlg = CMyFormDlg.findFormByFlag("S_(7)");

		// With no page handling the event, the bar code is dropped.
		if (dlg == null)
			return;

		dlg.setFieldValue(dataField, data, true, true, null);
		dlg.setFieldValue(typeField, type, true, false, null);

		new ActionRunner(new Handler(Looper.getMainLooper()), dlg).runEvent(dlg.pageId, -2, "S_(7)");
	}
}
