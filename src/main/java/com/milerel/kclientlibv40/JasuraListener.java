package com.milerel.kclientlibv40;

import android.os.Handler;
import android.os.Looper;

import com.StarMicronics.jasura.BarcodeReaderListener;

/**
 * 	Hears the bar codes of a Star "jasura" reader (scanner type 8). A bar code read while an
 * 	action waits for one (CDadosCarregados.jasuraScanState.scanning) wakes that action, which
 * 	takes the code from the reader; any other goes into the field CDadosCarregados.scanDataField
 * 	that enableScanner2 set (the type field receives "", as the reader reports no type) on the open
 * 	page that handles the reader event "S_(6)", whose actions then run.
 */
class JasuraListener implements BarcodeReaderListener
{
	@Override
	public void onBarcodeRead(final String data)
	{
		CDadosCarregados.JasuraScanState state = CDadosCarregados.jasuraScanState;

		if (state.scanning)
		{
			// The flag is set before notify, so a waiter that checks it after its wait sees it.
			state.scanned = true;
			synchronized (state.lock)
			{
				state.lock.notify();
			}
			return;
		}

		// The page is updated on the main thread.
		if (Looper.myLooper() != Looper.getMainLooper())
		{
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					onBarcodeRead(data);
				}
			});
			return;
		}

		CMyFormDlg dlg = CMyFormDlg.findFormByFlag("S_(6)");

		if (dlg == null)
			return;

		dlg.setFieldValue(CDadosCarregados.scanDataField, data == null ? "" : data, true, true, null);
		dlg.setFieldValue(CDadosCarregados.scanTypeField, "", true, false, null);

		new ActionRunner(new Handler(Looper.getMainLooper()), dlg).runEvent(dlg.pageId, -2, "S_(6)");
	}
}
