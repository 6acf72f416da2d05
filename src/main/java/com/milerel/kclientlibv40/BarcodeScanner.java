package com.milerel.kclientlibv40;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;

import com.honeywell.decodemanager.SymbologyConfigs;
import com.honeywell.decodemanager.barcode.DecodeResult;
import com.honeywell.decodemanager.barcode.SymbologyConfig;
import com.honeywell.decodemanager.symbologyconfig.SymbologyConfigCodeEan13;
import com.honeywell.decodemanager.symbologyconfig.SymbologyConfigCodeEan8;
import com.honeywell.decodemanager.symbologyconfig.SymbologyConfigCodeUPCA;
import com.honeywell.decodemanager.symbologyconfig.SymbologyConfigCodeUPCE;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 	Drives a Honeywell bar code scanner through the decodemanager SDK: connects to it,
 * 	configures the enabled symbologies and reads bar codes.
 */
public class BarcodeScanner
{
	
	private com.honeywell.decodemanager.a_2 decodeManager = null;
	public String lastError = "";
	private AtomicBoolean enabled = new AtomicBoolean(false);
	/**
	 * 	Names of the fields that receive the data and the symbology code of a bar code read while
	 * 	no scan call waits for it.
	 */
	public String dataField = "";
	public String typeField = "";
	private AtomicBoolean scanning = new AtomicBoolean(false);
	ToneGenerator beepTone = null;
	/**
	 * connect waits on this lock for the handler's ready message. Only the handler sets
	 * initialized to true.
	 */
	final Object initLock = new Object();
	final AtomicBoolean initialized = new AtomicBoolean(false);
	
	/**
	 * 	True while scanning is enabled or a scan is running.
	 */
	public boolean isScanning()
	{
		return (enabled.get() || scanning.get());
	}
	
	/**
	 * 	True while connected to the scanner.
	 */
	public boolean isConnected()
	{
		return decodeManager != null;
	}
	
	/**
	 * scan writes these fields and ScannerHandler reads them when a bar code arrives.
	 */
	boolean waitingForScan = false;
	Object scanLock = null;
	AtomicBoolean scanResultReceived = null;
	DecodeResult lastResult = null;
	
	/**
	 * The handler runs on the main thread. connect must run on a different thread, or the ready
	 * message cannot be handled during its wait, and connect fails after 1.5 s.
	 */
	private Handler handler = new ScannerHandler(this);
	
	/**
	 * 	Connects to the scanner and waits up to 1.5 seconds for it to report
	 * 	that it is ready.
	 * 
	 * 	@return Zero on success, -908 on error.
	 */
	public int connect(Context context)
	{
		int result = -908;
		
		// Releases any previous manager first, so calling connect twice does not leave two
		// managers alive.
		disconnect();
		
		try
		{
			// Reset before the manager is created, so only the new manager's ready message counts.
			initialized.set(false);
			
			decodeManager = new com.honeywell.decodemanager.a_2(context, handler);
			
			synchronized(initLock)
			{
				try
				{
					// If the ready message came before this point, the flag already records it
					// and the wait is skipped.
					// Interrupts are ignored, and the flag alone decides the outcome.
					if(!initialized.get())
						initLock.wait(1500);
				}
				catch(Exception ex2){}
				
				if(!initialized.get())
				{
					disconnect();
					decodeManager = null;
					
					lastError = "Error initializing sanner!";
					return result;
				}
			}
			
			// Until this point beepTone stays null. ScannerHandler catches the resulting
			// exception, so bar codes are still delivered.
			beepTone = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
			
			return 0;
		}
		catch(Exception ex)
		{
			lastError = 
					"Error creating decodeManager object!\r\n" + Utils.exceptionMessage(ex);
			return result;
		}
	}
	
	/**
	 * 	Releases the scanner, if connected.
	 * 
	 * 	@return Zero on success, -911 on error.
	 */
	public int disconnect()
	{
		if(beepTone != null)
		{
			beepTone.release();
			beepTone = null;
		}
		
		if(decodeManager != null)
		{
			try
			{
				decodeManager.a();
				decodeManager = null;
			}
			catch(Exception ex)
			{
				lastError = 
						"Error releasing decodeManager resources!\r\n" + Utils.exceptionMessage(ex);
				return -911;
			}
		}
		
		return 0;
	}
	
	/**
	 * 	Sets the enabled flag; clearing it also stops a running scan.
	 * 
	 * 	@return Zero on success, -912 if not connected.
	 */
	public int setEnabled(boolean value)
	{
		if(decodeManager == null)
		{
			lastError = "Not connected to scanner!";
			return -912;
		}

		// stopScan runs only on a change from enabled to disabled.
		if(enabled.get() && !value)
		{
			stopScan();
		}
		
		enabled.set(value);
		return 0;
	}
	
	/**
	 * 	Starts a scan with a 30 second timeout, unless one is already running.
	 */
	public void startScan()
	{
		if(!scanning.get())
		{
			try
			{
				decodeManager.c(30000);
				// scanning is set only after the call returns. An exception leaves it false and is
				// not reported.
				scanning.set(true);
			}
			catch(Exception ex)
			{
			}
		}
	}
	
	/**
	 * 	Cancels the running scan, if any.
	 */
	public void stopScan()
	{
		if(scanning.get())
		{
			try
			{
				decodeManager.b();
			}
			catch(Exception ex){}
			
			// Cleared even when the cancel call throws.
			scanning.set(false);
		}
	}
	
	/**
	 * 	Enables only the given symbology codes: all symbologies are disabled
	 * 	first, then every supported code is enabled. Codes 1 to 12 also set
	 * 	extra EAN-13, EAN-8, UPC-A and UPC-E options.
	 * 	
	 *  @param codes The symbology codes to enable.
	 *  
	 *  @param count The number of codes in the array to use.
	 *  
	 *  @return Zero on success, -912 if not connected, -905 if any step failed.
	 */
	int enableSymbologies(int[] codes, int count)
	{
		if(decodeManager == null)
		{
			lastError = "Not connected to scanner!";
			return -912;
		}
		
		//Map the symbology codes to native codes, skipping unsupported codes and duplicates
		int[] nativeCodes = new int[count];
		// Example: three codes where one is unsupported and two map to the same native id give
		// nativeCount 1.
		int nativeCount = 0;
		
		for(int i = 0; i < count; i++)
		{
			int native_ = SymbologyIds.toNative(codes[i]);
			
			if(native_ >= 0)
			{
				if(!SymbologyIds.contains(nativeCodes, nativeCount, native_))
				{
					nativeCodes[nativeCount] = native_;
					nativeCount++;
				}
			}
		}
		
		//Disable all symbologies first
		try
		{
			int result;
			
			// A nonzero result or an exception here returns before any symbology is enabled.
			result = decodeManager.b(100);
			
			if(result != 0)
			{
				lastError = "Error disabling all symbologies(" + Utils.formatNumber(result) +
						")!";
				
				return -905;
			}
		}
		catch(Exception ex)
		{
			lastError = "Error disabling all symbologies!\r\n" + ex.getMessage();
			
			return -905;
		}
		
		// From here on, errors accumulate and do not stop the loop. The remaining symbologies are
		// still tried, and the final check returns -905 if any error was recorded.
		lastError = "";
		
		//Enable the symbologies
		for(int i = 0; i < nativeCount; i++)
		{
			try
			{
				int result;
				
				result = decodeManager.a(nativeCodes[i]);
				
				if(result != 0)
				{
					lastError = lastError + "Error enabling symbology (" + 
							Utils.formatNumber(result) +
							")!\r\nNative Symbology ID " + Utils.formatNumber(nativeCodes[i]) +
							"\r\n";
				}
			}
			catch(Exception ex)
			{
				lastError = 
						lastError + "Error enabling symbology!\r\n" + Utils.exceptionMessage(ex) +
						"\r\nNative Symbology ID " + Utils.formatNumber(nativeCodes[i]) + "\r\n";
			}
		}
		
		//Extra options for EAN-13, EAN-8, UPC-A and UPC-E
		SymbologyConfigs configs = new SymbologyConfigs();
		
		// One object is shared per symbology. Codes 1, 5 and 9 all change ean13 and each passes it
		// to configs.a.
		SymbologyConfigCodeEan13 ean13 = new SymbologyConfigCodeEan13();
		SymbologyConfigCodeEan8 ean8 = new SymbologyConfigCodeEan8();
		SymbologyConfigCodeUPCA upca = new SymbologyConfigCodeUPCA();
		SymbologyConfigCodeUPCE upce = new SymbologyConfigCodeUPCE();
		
		boolean doConfig = false;
		
		// Uses the raw codes, not the mapped ones, so these options are set even for codes
		// toNative rejects.
		for(int i = 0; i < count; i++)
		{
			try
			{
				if(codes[i] == 1)
				{
					ean13.a(true);
					ean13.b(true);
					
					configs.a(ean13);
					doConfig = true;
				}
				else if(codes[i] == 2)
				{
					ean8.a(true);
					ean8.b(true);
					
					configs.a(ean8);
					doConfig = true;
				}
				else if(codes[i] == 3)
				{
					upca.a(true);
					upca.b(true);
					
					configs.a(upca);
					doConfig = true;
				}
				else if(codes[i] == 4)
				{
					upce.a(true);
					upce.b(true);
					
					configs.a(upce);
					doConfig = true;
				}
				else if(codes[i] == 5)
				{
					ean13.c(true);
					ean13.a(true);
					
					configs.a(ean13);
					doConfig = true;
				}
				else if(codes[i] == 6)
				{
					ean8.c(true);
					ean8.a(true);
					
					configs.a(ean8);
					doConfig = true;
				}
				else if(codes[i] == 7)
				{
					upca.c(true);
					upca.a(true);
					
					configs.a(upca);
					doConfig = true;
				}
				else if(codes[i] == 8)
				{
					upce.c(true);
					upce.a(true);
					
					configs.a(upce);
					doConfig = true;
				}
				else if(codes[i] == 9)
				{
					ean13.d(true);
					ean13.a(true);
					
					configs.a(ean13);
					doConfig = true;
				}
				else if(codes[i] == 10)
				{
					ean8.d(true);
					ean8.a(true);
					
					configs.a(ean8);
					doConfig = true;
				}
				else if(codes[i] == 11)
				{
					upca.d(true);
					upca.a(true);
					
					configs.a(upca);
					doConfig = true;
				}
				else if(codes[i] == 12)
				{
					upce.d(true);
					upce.a(true);
					
					configs.a(upce);
					doConfig = true;
				}
			}
			catch(Exception ex)
			{
				lastError = 
						lastError + "Error enabling symbology!\r\n" + Utils.exceptionMessage(ex) +
						"\r\nSymbology ID " + Utils.formatNumber(codes[i]) + "\r\n";
			}
		}
		
		// The configuration is sent only if at least one code from 1 to 12 was seen.
		if(doConfig)
		{
			try
			{
				//Send the configuration
				int result;
				
				result = decodeManager.a(configs);
				
				if(result != 0)
				{
					lastError = lastError + "Error enabling symbology (" + 
							Utils.formatNumber(result) +  ")!\r\n";
				}
			}
			catch(Exception ex)
			{
				lastError = 
						lastError + "Error enabling symbology!\r\n" + Utils.exceptionMessage(ex) +
						"\r\n";
			}
		}
		
		// -905 is returned even though the symbologies that succeeded stay enabled.
		if(!lastError.equals(""))
			return -905;
		
		return 0;
	}
	
	/**
	 * 	Collects the codes (1 to 128) of the symbologies that are currently enabled.
	 * 
	 * 	@return Zero on success, -912 if not connected, -905 on error.
	 */
	int readSymbologyConfig(IntArrayHolder codes, IntHolder symbologyCount)
	{
		if(decodeManager == null)
		{
			lastError = "Not connected to scanner!";
			return -912;
		}
		
		// Each code is added at most once, so 128 slots always suffice. The returned array always
		// has 128 entries, and only the first count are meaningful.
		final int maxLoops = 128;
		
		int[] symbologies = new int[maxLoops];
		int count = 0;
		
		for(int i = 1; i <= maxLoops; i++)
		{
			int native_ = SymbologyIds.toNative(i);
			
			if(native_ >= 0)
			{
				SymbologyConfig config = new SymbologyConfig(native_);
				
				config.b = 1;
				
				try
				{
					int result = decodeManager.a(config, true);
					
					// Result 10 is not treated as an error; the code is just left out.
					if(result == 10)
					{
						//Skip this symbology
					}
					else if(result != 0)
					{
						lastError = "Error reading symbology configuration(" + Utils.formatNumber(result) +
								")!";
						
						return -905;
					}
					else
					{
						if((config.c & 1) == 1)
						{
							//This symbology is enabled
							
							symbologies[count] = i;
							count++;
						}
					}
				}
				catch(Exception ex)
				{
					lastError = "Error reading symbology configuration!\r\n" + 
							Utils.exceptionMessage(ex);
					return -905;
				}
			}
		}
		
		codes.value = symbologies;
		symbologyCount.value = count;
		
		return 0;
	}
	
	/**
	 * 	Waits up to timeout milliseconds for a bar code.
	 * 
	 * 	@param enabled True to start the scan here after stopping a running one.
	 * 	@return Zero with the bar code in data and its code in codeID, -912 if not
	 * 	connected, -903 if the scan could not be started or timed out.
	 */
	int scan(int timeout, boolean enabled, StringHolder data, IntHolder codeID)
	{
		if(decodeManager == null)
		{
			lastError = "Not connected to scanner!";
			
			return -912;
		}
		
		// The old value is restored on every return path after this point.
		boolean oldClientAlwaysOn = this.enabled.get();
		
		this.enabled.set(!enabled);
		waitingForScan = true;
		// A new lock and flag are created on each call. The handler reads these fields when a
		// message arrives, not when the call started.
		scanLock = new Object();
		scanResultReceived = new AtomicBoolean(false);
			
		if(enabled)
		{		
			stopScan();
			
			// There is a 100 ms pause between stopping a running scan and starting the new one.
			Utils.sleep(100);
			
			try
			{
				decodeManager.c(timeout);
			}
			catch(Exception ex)
			{
				this.enabled.set(oldClientAlwaysOn);
				waitingForScan = false;
				
				lastError = "Error triggering scan!";
				return -903;
			}
		}
				
		synchronized(scanLock)
		{
			try
			{
				// Timeout 0 waits with no limit. A negative timeout throws, the exception is
				// swallowed, and the call ends with -903. A result that arrived before this point
				// is already recorded by the flag, and the wait is skipped.
				if(!scanResultReceived.get())
					scanLock.wait(timeout);
			}
			catch(Exception ex3)
			{
			}
			
			if(!scanResultReceived.get())
			{
				//No result in time: cancel the scan
				try
				{
					// This calls the manager directly, not stopScan, so the scanning flag is left
					// unchanged.
					decodeManager.b();
				}
				catch(Exception ex){}
				
				this.enabled.set(oldClientAlwaysOn);
				waitingForScan = false;
				
				lastError = "Timeout waiting for scan!";
				return -903;
			}
		}
		
		// lastResult is assigned by the handler before it sets the flag that let execution reach
		// here.
		data.value = lastResult.a;
		codeID.value = SymbologyIds.fromNative(lastResult.b);
		
		this.enabled.set(oldClientAlwaysOn);
		waitingForScan = false;
		
		return 0;
	}
	
}
