package com.milerel.kclientlibv40;

import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.honeywell.decodemanager.barcode.DecodeResult;

/**
 * Receives the scanner's messages: decoded bar codes and the ready notice.
 */
class ScannerHandler extends Handler
{
	
	final BarcodeScanner scanner;
	
	ScannerHandler(BarcodeScanner scanner)
	{
		// Bound to the main thread, so that a scanner built on an action thread (which has no
		// Looper) still hears its messages while connect and scan wait on that thread.
		super(Looper.getMainLooper());
		this.scanner = scanner;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 4096:
		{
			//A bar code was decoded
			try
			{
				// beepTone is null until connect succeeds. The exception is swallowed so the
				// result is still delivered.
				scanner.beepTone.startTone(ToneGenerator.TONE_PROP_BEEP);
			}
			catch(Exception ex2){}
			
			scanner.lastResult = (DecodeResult) msg.obj;
			
			//Hand the result to a waiting scan call
			if(scanner.waitingForScan)
			{
				// While a scan call is waiting, the result goes only to that call and the listener
				// is not called.
				scanner.scanResultReceived.set(true);
				
				synchronized(scanner.scanLock)
				{
					scanner.scanLock.notify();
				}
				
				return;
			}
			
			CDadosCarregados.barcodeListener.onBarcodeRead(scanner.dataField, scanner.lastResult.a, 
					scanner.typeField, Utils.formatNumber(SymbologyIds.fromNative(scanner.lastResult.b)));
			
			return;
		}
		
		case 4097:
		{
			return;
		}
		
		case 4098:
		{
			//The scanner is ready
			if(!scanner.initialized.get())
			{
				// Only the first ready message after connect resets the flag sends a notify.
				scanner.initialized.set(true);
				
				synchronized(scanner.initLock)
				{
					scanner.initLock.notify();
				}
			}
			
			return;
		}
		
		default:
			break;
		}
		
		// Message codes not handled above fall through to the default Handler handling.
		super.handleMessage(msg);
	}
	
}
