package com.milerel.kclientlibv40;

import android.content.Context;

/**
 * Progress state of a synchronisation: the dialog that shows it (created and closed on the UI
 * thread by the ShowProgressTask and DismissProgressTask classes, ShowTitledProgressTask with the
 * title "Synchronization"), the context it is shown in, and the status and detail lines that
 * SetProgressMessageTask1 writes into it.
 */
class Synchronizer
	{
	final Context context;
	ProgressDialog2 progressDialog;
	String statusText;
	String detailText;

	Synchronizer(Context context)
		{
		this.context = context;
		this.progressDialog = null;
		this.statusText = "";
		this.detailText = "";
		}
	}
