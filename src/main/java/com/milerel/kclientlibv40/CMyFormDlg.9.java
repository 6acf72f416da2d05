package com.milerel.kclientlibv40;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * An activity that holds a form's controls.
 */
public class CMyFormDlg extends Activity
	{
	static final String fieldDelimiter = CDadosCarregados.fieldSeparator;
	boolean paused;
	boolean canResize;
	boolean keepOrientation;
	boolean connected;
	boolean longClickable;
	boolean marginTop;
	boolean lockOrientation;
	boolean fixedScaleX;
	boolean fixedScaleY;
	boolean serialEnabled;
	boolean bluetoothEnabled;
	boolean jasuraActive;
	boolean isDemo;
	boolean allowRefresh;
	boolean allowFilter;
	int orientation;
	ControlList controlList;
	boolean isFirstForm;
	SqlExpressionBuilder helper;
	int batchCount;
	double scaleX, scaleY;
	CMyFormDlg parentForm;
	final Handler uiHandler;
	Runnable pendingAction;
	String[] cachedValues;
	
	/**
	 * Builds a barcode from tokens read in a fixed order: value, symbology, X scaling, Y scaling,
	 * left, top, angle, draw control id, save path, encoding, width, height and the field that
	 * receives the length. Reordering reads shifts every later token. The symbol goes onto the
	 * control's canvas when a draw id is given, and otherwise into a new bitmap in outputTarget.
	 */
	void renderBarcode(
			CClientBatchCommand cmd)
		{
		Tokenizer st = new Tokenizer(getItemText(cmd), fieldDelimiter);
		
		String value = formatValue(st.nextToken(), getItemData(cmd));
		
		int symbology = StringUtil.toInt(formatValueCompact(st.nextToken(), getItemData(cmd)));
		
		double scalingX = StringUtil.toDouble(formatValueCompact(st.nextToken(), getItemData(cmd)));
		
		double scalingY = StringUtil.toDouble(formatValueCompact(st.nextToken(), getItemData(cmd)));
		
		int left = StringUtil.toInt(formatValueCompact(st.nextToken(), getItemData(cmd)));
		
		int top = StringUtil.toInt(formatValueCompact(st.nextToken(), getItemData(cmd)));
		
		double angle = StringUtil.toDouble(formatValueCompact(st.nextToken(), getItemData(cmd)));
				
		// The draw token is used raw, without formatValue, because it only names the control to
		// draw on.
		String draw = st.nextToken();
		
		String saveToFile = StringUtil.normalizePath(formatValue(st.nextToken(), getItemData(cmd)));
		
		int encoding = StringUtil.toInt(formatValueCompact(st.nextToken(), getItemData(cmd)));
		
		int width = StringUtil.toInt(formatValueCompact(st.nextToken(), getItemData(cmd)));
		
		int height = StringUtil.toInt(formatValueCompact(st.nextToken(), getItemData(cmd)));
	
		String targetHandle = st.nextToken();
		
		// A zero scaling falls back to 1 horizontally and 3 vertically.
		if (scalingX == 0.0)
			scalingX = 1.0;
		
		if (scalingY == 0.0)
			scalingY = 3.0;
		
		int len = 0;
		
		BarPaint outputTarget = new BarPaint(null);
		BarcodeConfig control = null;
		
		if (!draw.equals(""))
			{
			// The id comes from converting the CTRL(...) form of the draw token. If no control has
			// that id, the command stops with an error before anything is encoded or written.
			int id = StringUtil.toInt(StringUtil.concat("CTRL(", draw, ")"));
			
			control = controlList.findItemById(id);
			
			if (control == null)
				{
				CDadosCarregados.setError(
					getItemStyle(cmd),
					-416,
					"Draw not found!",
					"1.1099",
					cmd.code);
					
				return;
				}
			}
		
		else
			{
			if (encoding == 1 || encoding == 2 || encoding == 3 || encoding == 4 || StringUtil.right(saveToFile, 3).equalsIgnoreCase("JPG") || StringUtil.right(saveToFile, 4).equalsIgnoreCase("JPEG") || StringUtil.right(saveToFile, 3).equalsIgnoreCase("GIF") || StringUtil.right(saveToFile, 3).equalsIgnoreCase("PCX") || StringUtil.right(saveToFile, 3).equalsIgnoreCase("BMP"))
				{
				}
			}
		
		// Symbologies 2 to 5, 9 and the default use encoders that draw themselves. draw() runs
		// only when there is a control or a save path, so with neither, only the length is
		// computed.
		if (symbology == 2)
			{
			Code128Encoder encoder = new Code128Encoder();
			
			encoder.encode(
				value, 
				scalingX, 
				angle, 
				control,
				outputTarget,
				len,
				left,
				top,
				width,
				height,
				-1,
				scalingY);
				
			len = encoder.getLength();
			
			if (control != null || !saveToFile.equals(""))
				encoder.draw();
			}
		
		else if (symbology == 3)
			{
			Code93Encoder encoder = new Code93Encoder();
				
			// A fixed 3.0 is passed here in place of scalingY, so the Y scaling token has no
			// effect for this symbology.
			encoder.encode(
				value, 
				scalingX, 
				angle, 
				control,
				outputTarget,
				len,
				left,
				top,
				width,
				height,
				-1,
				3.0);
				
			len = encoder.getLength();
			
			if (control != null || !saveToFile.equals(""))
				encoder.draw();
			}
			
		else if (symbology == 4)
			{
			Type4BarcodeEncoder encoder = new Type4BarcodeEncoder();
				
			encoder.encode(
				value, 
				scalingX, 
				angle, 
				control,
				outputTarget,
				len,
				left,
				top,
				width,
				height,
				-1,
				scalingY);
				
			len = encoder.getLength();
			
			if (control != null || !saveToFile.equals(""))
				encoder.draw();
			}
			
		else if (symbology == 5)
			{
			Type5BarcodeEncoder encoder = new Type5BarcodeEncoder();
				
			encoder.encode(
				value, 
				scalingX, 
				angle, 
				control,
				outputTarget,
				len,
				left,
				top,
				width,
				height,
				-1,
				scalingY);
				
			len = encoder.getLength();
			
			if (control != null || !saveToFile.equals(""))
				encoder.draw();
			}
			
		else if (symbology == 6)
			{
			com.google.zxing.BarcodeFormat format = com.google.zxing.BarcodeFormat.PDF_417;
			
			com.google.zxing.pdf417.PDF417Writer w = new com.google.zxing.pdf417.PDF417Writer();
			
			try
				{
				// The first encode at size 0x0 gives the symbol's natural size, and the second
				// asks for scalingX times that on both axes. For example, a 100x30 natural size
				// with scalingX 2 requests 200x60. scalingY is not used.
				com.google.zxing.common.BitMatrix bitMatrixTemp1 = w.encode(value, format, 0, 0, null);
				
				com.google.zxing.common.BitMatrix bitMatrix = w.encode(value, format, (int)(scalingX * (double)bitMatrixTemp1.getWidth()), (int)(scalingX * (double)bitMatrixTemp1.getHeight()), null);
								
				int width2 = bitMatrix.getWidth();
				int height2 = bitMatrix.getHeight();
				int[] pixels = new int[width2 * height2];
				 
				for (int y = 0; y < height2; y++) 
					{
					int offset = y * width2;
					
					for (int x = 0; x < width2; x++)
						{
						// Set modules become opaque black and all others opaque white.
						pixels[offset + x] = bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
						}
					}
				
				Bitmap outputBitmap = Bitmap.createBitmap(width2, height2, Bitmap.Config.ARGB_8888);
				
				outputBitmap.setPixels(pixels, 0, width2, 0, 0, width2, height2);
				
				if (control != null)
					control.image.canvas.drawBitmap(outputBitmap, new Rect(0, 0, width2, height2), new Rect(left, top, left + width2, top + height2), null);
								
				else
					{
					// The new bitmap is at least width x height, and is otherwise wide enough for
					// the symbol plus a margin of left on both sides. For example, left 10, a
					// symbol 200 wide and width 0 give 220.
					int imgWidth = (width > left + left + width2 ? width : left + left + width2);
					int imgHeight = (height > top + top + height2 ? height : top + top + height2);
					
					outputTarget.bitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
					
					outputTarget.bitmap.eraseColor(Color.WHITE);
					
					Canvas c = new Canvas(outputTarget.bitmap);
					
					c.drawBitmap(outputBitmap, new Rect(0, 0, width2, height2), new Rect(left, top, left + width2, top + height2), null);
					}
				}
				
			catch (Exception e)
				{
				}
			}
						
		else if (symbology == 7)
			{
			com.google.zxing.BarcodeFormat format = com.google.zxing.BarcodeFormat.DATA_MATRIX;
			
			com.google.zxing.datamatrix.DataMatrixWriter w = new com.google.zxing.datamatrix.DataMatrixWriter();
			
			try
				{
				Map<com.google.zxing.EncodeHintType, Object> hints = new EnumMap<>(com.google.zxing.EncodeHintType.class);
						
				// Forcing a square shape keeps the symbol from being rectangular. The single
				// scalingX is then applied to both axes when drawing.
				hints.put(com.google.zxing.EncodeHintType.DATA_MATRIX_SHAPE, com.google.zxing.datamatrix.encoder.SymbolShapeHint.FORCE_SQUARE);
				
				com.google.zxing.common.BitMatrix bitMatrix = w.encode(value, format, 0, 0, hints);
			
				int width2 = bitMatrix.getWidth();
				int height2 = bitMatrix.getHeight();
				int[] pixels = new int[width2 * height2];
				
				for (int y = 0; y < height2; y++) 
					{
					int offset = y * width2;
					
					for (int x = 0; x < width2; x++)
						{
						pixels[offset + x] = bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
						}
					}
				
				Bitmap outputBitmap = Bitmap.createBitmap(width2, height2, Bitmap.Config.ARGB_8888);
				
				outputBitmap.setPixels(pixels, 0, width2, 0, 0, width2, height2);
								
				// The matrix is encoded at its minimal size and scaled while drawing
				if (control != null)
					control.image.canvas.drawBitmap(outputBitmap, new Rect(0, 0, width2, height2), new Rect(left, top, (int)((double)width2 * scalingX) + left, (int)((double)height2 * scalingX) + top), null);
								
				else
					{
					// For example, a 24-module matrix with scalingX 4 and left 5 gives 96 + 10 =
					// 106 pixels, unless width is larger.
					int imgWidth = (int)((double)width2 * scalingX) + left + left;
					int imgHeight = (int)((double)height2 * scalingX) + top + top;
					
					outputTarget.bitmap = Bitmap.createBitmap(width > imgWidth ? width : imgWidth, height > imgHeight ? height : imgHeight, Bitmap.Config.ARGB_8888);
					
					outputTarget.bitmap.eraseColor(Color.WHITE);
					
					Canvas c = new Canvas(outputTarget.bitmap);
					
					c.drawBitmap(outputBitmap, new Rect(0, 0, width2, height2), new Rect(left, top, (int)((double)width2 * scalingX) + left, (int)((double)height2 * scalingX) + top), null);
					}
				}
				
			catch (Exception e)
				{
				}
			}
			
		else if (symbology == 8)
			{
			com.google.zxing.BarcodeFormat format = com.google.zxing.BarcodeFormat.QR_CODE;
			
			com.google.zxing.qrcode.QRCodeWriter w = new com.google.zxing.qrcode.QRCodeWriter();
			
			try
				{
				// The QR code is sized the same two-pass way as PDF417: the natural size times
				// scalingX.
				com.google.zxing.common.BitMatrix bitMatrixTemp1 = w.encode(value, format, 0, 0, null);
				
				com.google.zxing.common.BitMatrix bitMatrix = w.encode(value, format, (int)(scalingX * (double)bitMatrixTemp1.getWidth()), (int)(scalingX * (double)bitMatrixTemp1.getHeight()), null);
								
				int width2 = bitMatrix.getWidth();
				int height2 = bitMatrix.getHeight();
				int[] pixels = new int[width2 * height2];
				 
				for (int y = 0; y < height2; y++) 
					{
					int offset = y * width2;
					
					for (int x = 0; x < width2; x++)
						{
						pixels[offset + x] = bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
						}
					}
				
				Bitmap outputBitmap = Bitmap.createBitmap(width2, height2, Bitmap.Config.ARGB_8888);
				
				outputBitmap.setPixels(pixels, 0, width2, 0, 0, width2, height2);
								
				if (control != null)
					control.image.canvas.drawBitmap(outputBitmap, new Rect(0, 0, width2, height2), new Rect(left, top, left + width2, top + height2), null);
								
				else
					{				
					int imgWidth = (width > left + left + width2 ? width : left + left + width2);
					int imgHeight = (height > top + top + height2 ? height : top + top + height2);
					
					outputTarget.bitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
					
					outputTarget.bitmap.eraseColor(Color.WHITE);
					
					Canvas c = new Canvas(outputTarget.bitmap);
					
					c.drawBitmap(outputBitmap, new Rect(0, 0, width2, height2), new Rect(left, top, left + width2, top + height2), null);
					}
				}
				
			catch (Exception e)
				{
				}
			}
			
		else if (symbology == 9)
			{
			// Left-pad the value with zeros to 12 digits
			value = StringUtil.right("000000000000" + StringUtil.left(value, 12), 12);
		
			// Longer values keep only their first 12 characters, so "1234567890123" becomes
			// "123456789012", and "123" becomes "000000000123".
			Ean13Writer w = new Ean13Writer();
				
			w.encode(
				value, 
				scalingX, 
				angle, 
				0,
				control,
				outputTarget,
				len,
				left,
				top,
				width,
				height,
				-1,
				scalingY);
				
			len = w.getLength();
			
			if (control != null || !saveToFile.equals(""))
				w.draw();
			}
			
		else
			{
			// Every symbology not matched above ends here.
			DefaultBarcodeEncoder encoder = new DefaultBarcodeEncoder();
				
			encoder.encode(
				value, 
				scalingX, 
				angle, 
				control,
				outputTarget,
				len,
				left,
				top,
				width,
				height,
				false,
				'\u001d');
				
			len = encoder.getLength();
			
			if (control != null || !saveToFile.equals(""))
				encoder.draw();
			}
		
		// The length is written even when nothing was drawn. For symbologies 6 to 8 no length is
		// taken from the writers, so the field receives "0".
		setFieldValue(
			targetHandle,
			StringUtil.intToString(len),
			true,
			false,
			getItemData(cmd));
		
		// With a save path but no bitmap, nothing is written and the command still reports
		// success.
		if (!saveToFile.equals(""))
			{
			if (outputTarget.bitmap != null)
				{
				try
					{
					StringUtil.saveBitmap(outputTarget.bitmap, saveToFile, true, false);
					}
					
				catch (Exception e)
					{
					CDadosCarregados.setError(
						getItemStyle(cmd), 
						-15, 
						"Error saving image to file!\r\n" + e.getMessage(),
						"1.1100",
						cmd.code);
						
					return;
					}
					
				catch (java.lang.OutOfMemoryError e)
					{
					CDadosCarregados.setError(
						getItemStyle(cmd), 
						-15, 
						"Error saving image to file!\r\n" + e.getMessage(),
						"1.1826",
						cmd.code);
						
					return;
					}
				}
			}
	
		// The repaint is posted to the UI thread and happens only when the symbol was drawn onto a
		// control.
		if (control != null)
			StringUtil.runOnUi(true, uiHandler, new InvalidateViewTask(this, control));
			
		CDadosCarregados.setSuccess(getItemStyle(cmd));
		}
		
	/**
	 * Scanner types 1, 2, 4, 6, 8, 11 and 14 are handed to their own routines and return at once.
	 * Any other type runs BarcodeScanTask on the UI thread and waits for its result here.
	 */
	void runScan(
			CClientBatchCommand cmd)
		{
		if (CDadosCarregados.scannerType == 1)
			{
			readScannerInfo(cmd);
			
			return;
			}
			
		if (CDadosCarregados.scannerType == 2)
			{
			readScannerValue(cmd);
			
			return;
			}
			
		if (CDadosCarregados.scannerType == 4)
			{
			scanBarcode(cmd);
			
			return;
			}
			
		if (CDadosCarregados.scannerType == 6)
			{
			readImagerBarcodeData(cmd);
			
			return;
			}
			
		if (CDadosCarregados.scannerType == 8)
			{
			readBarcode(cmd);
			
			return;
			}
			
		if (CDadosCarregados.scannerType == 11)
			{
			readScanData(cmd);
			
			return;
			}
			
		if (CDadosCarregados.scannerType == 14)
			{
			beepNotSupported(cmd);
			
			return;
			}
			
		Tokenizer st = new Tokenizer(getItemText(cmd), fieldDelimiter);
		
		String fieldRet = st.nextToken();
		String fieldLen = st.nextToken();
		
		int codeTypes = StringUtil.toInt(formatValueCompact(st.nextToken(), getItemData(cmd)));
		
		boolean beep = StringUtil.toInt(formatValueCompact(st.nextToken(), getItemData(cmd))) == 1;
		
		// scanResult must be reset before the task is posted, because the loop below polls until
		// it leaves 0. A value left from an earlier scan would end the wait at once.
		CDadosCarregados.scanResult = 0;
		
		BondResult br = new BondResult(false);
		
		StringUtil.runOnUi(
			true, 
			uiHandler,
			new BarcodeScanTask(this, cmd, br));
		
		// Wait until the scan task reports a result
		while (CDadosCarregados.scanResult == 0)
			StringUtil.sleep(250);
			
		// Fields are written only when the task left br false. A scanResult of -1 is reported as a
		// user cancel.
		if (!br.value)
			{
			if (CDadosCarregados.scanResult == -1)
				{
				CDadosCarregados.setError(
					getItemStyle(cmd),
					-1,
					"User canceled!",
					"1.1829",
					cmd.code);
				}
				
			else
				{
				String codeType = "";
				
				// Map the scanned format name to its symbology code
				if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.AZTEC.toString()))
					codeType = "74";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.CODABAR.toString()))
					codeType = "19";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.CODE_128.toString()))
					{
					codeType = "23";
					
					// A leading "]C1" symbology identifier is stripped from Code 128 data, leaving
					// only the payload.
					if (CDadosCarregados.scanData.startsWith("]C1"))
						CDadosCarregados.scanData = StringUtil.mid(CDadosCarregados.scanData, 3, CDadosCarregados.scanData.length() - 3);
					}
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.CODE_39.toString()))
					codeType = "13";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.CODE_93.toString()))
					codeType = "25";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.DATA_MATRIX.toString()))
					codeType = "40";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.EAN_13.toString()))
					codeType = "1";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.EAN_8.toString()))
					codeType = "2";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.ITF.toString()))
					codeType = "15";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.MAXICODE.toString()))
					codeType = "42";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.PDF_417.toString()))
					codeType = "33";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.QR_CODE.toString()))
					codeType = "41";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.RSS_14.toString()))
					codeType = "37";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.RSS_EXPANDED.toString()))
					codeType = "39";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.UPC_A.toString()))
					codeType = "3";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.UPC_E.toString()))
					codeType = "4";
					
				else if (CDadosCarregados.scanFormat.equalsIgnoreCase(com.google.zxing.BarcodeFormat.UPC_EAN_EXTENSION.toString()))
					codeType = "11";
					
				// Formats not listed above leave codeType empty, so the type field receives "".
				setFieldValue(
					fieldRet,
					CDadosCarregados.scanData,
					true,
					true,
					getItemData(cmd));
					
				setFieldValue(
					fieldLen,
					codeType,
					true,
					false,
					getItemData(cmd));
							
				CDadosCarregados.setSuccess(
					getItemStyle(cmd));
				}
			}
		}
		
	/**
	 * The scanner is created only when an installed package matches the expected name, compared
	 * case-insensitively. Any exception while listing packages or connecting is reported as a
	 * connection error.
	 */
	void connectScanner(
			CClientBatchCommand cmd)
		{
		try
			{
			List<PackageInfo> packList = getPackageManager().getInstalledPackages(0);   
			
			boolean found = false;
			
			int i;
			
			for(i=0; i < packList.size(); i++)  
				{   
				PackageInfo info = packList.get(i);
				
				if (info.packageName.equalsIgnoreCase("com.adlink.IMXUtil"))
					{  
					found = true;
					break;   
					}  
				}
 
			if (found)
				{
				CDadosCarregados.imxScanner = new KeyHandler();
				
				CDadosCarregados.imxScanner.connect(this);
				
				CDadosCarregados.setSuccess(
					getItemStyle(cmd));
				}
			
			else
				{
				CDadosCarregados.setError(
					getItemStyle(cmd),
					-910,
					"Error connecting to scanner!\r\n" + "com.adlink.IMXUtil not found.",
					"1.1926",
					cmd.code);
				}
			}
		
		catch (Exception e)
			{
			CDadosCarregados.setError(
				getItemStyle(cmd),
				-910,
				"Error connecting to scanner!\r\n" + e.getMessage(),
				"1.1927",
				cmd.code);
			}
		}
		
	void disconnectScanner2(
			CClientBatchCommand cmd)
		{
		if (CDadosCarregados.imxScanner == null)
			{
			CDadosCarregados.setError(
				getItemStyle(cmd),
				-912,
				"Not connected!",
				"1.1928",
				cmd.code);
			
			return;
			}
			
		try
			{			
			// The reference is cleared even when disconnect throws. A later connect then starts
			// fresh, and other scanner commands report "Not connected".
			CDadosCarregados.imxScanner.disconnect(this);
			
			CDadosCarregados.imxScanner = null;
			}
		
		catch (Exception e)
			{
			CDadosCarregados.imxScanner = null;
			
			CDadosCarregados.setError(
				getItemStyle(cmd),
				-911,
				"Error disconnecting from scanner!\r\n" + e.getMessage(),
				"1.1929",
				cmd.code);
				
			return;
			}
			
		CDadosCarregados.setSuccess(
			getItemStyle(cmd));
		}
		
	void enableScanner(
			CClientBatchCommand cmd)
		{
		if (CDadosCarregados.imxScanner == null)
			{
			CDadosCarregados.setError(
				getItemStyle(cmd),
				-912,
				"Not connected!",
				"1.1930",
				cmd.code);
			
			return;
			}
			
		Tokenizer st = new Tokenizer(getItemText(cmd), fieldDelimiter);
		
		// The field names are stored globally before enabling and stay set even if enable fails.
		CDadosCarregados.scanDataField = st.nextToken();
		CDadosCarregados.scanTypeField = st.nextToken();
			
		try
			{			
			CDadosCarregados.imxScanner.enable(this);
			}
		
		catch (Exception e)
			{
			CDadosCarregados.setError(
				getItemStyle(cmd),
				-905,
				"Error enabling scanner!\r\n" + e.getMessage(),
				"1.1931",
				cmd.code);
				
			return;
			}
			
		CDadosCarregados.setSuccess(
			getItemStyle(cmd));
		}
		
	void disableScanner(
			CClientBatchCommand cmd)
		{
		if (CDadosCarregados.imxScanner == null)
			{
			CDadosCarregados.setError(
				getItemStyle(cmd),
				-912,
				"Not connected!",
				"1.1932",
				cmd.code);
			
			return;
			}
			
		try
			{			
			CDadosCarregados.imxScanner.disable(this);
			}
		
		catch (Exception e)
			{
			CDadosCarregados.setError(
				getItemStyle(cmd),
				-905,
				"Error disabling scanner!\r\n" + e.getMessage(),
				"1.1933",
				cmd.code);
				
			return;
			}
			
		CDadosCarregados.setSuccess(
			getItemStyle(cmd));
		}
		
	void readScanData(
			CClientBatchCommand cmd)
		{
		Tokenizer st = new Tokenizer(getItemText(cmd), fieldDelimiter);
		
		String fieldLabel = st.nextToken();
		String fieldCode = st.nextToken();
		
		// Tokens are read before the connection check, so the parsing runs even when the command
		// then fails with "Not connected".
		int sym = StringUtil.toInt(formatValueCompact(st.nextToken(), getItemData(cmd)));
		
		boolean encodeHex = StringUtil.toInt(formatValueCompact(st.nextToken(), getItemData(cmd))) == 1;

		if (CDadosCarregados.imxScanner == null)
			{
			CDadosCarregados.setError(
				getItemStyle(cmd),
				-912,
				"Not connected!",
				"1.1934",
				cmd.code);
			
			return;
			}
			
		SqlBuffer s = new SqlBuffer("");
		IntHolder symbology = new IntHolder(0);
			
		int ret = CDadosCarregados.imxScanner.readBarcode(sym, encodeHex, s, symbology, this);
		
		if (ret != 0)
			{
			CDadosCarregados.setError(
				getItemStyle(cmd),
				ret,
				CDadosCarregados.imxScanner.errorMessage,
				"1.1935",
				cmd.code);
				
			return;
			}
			
		else
			{
			String symID = StringUtil.intToString(symbology.value);
			
			setFieldValue(
				fieldLabel,
				s.value,
				true,
				true,
				getItemData(cmd));
				
			setFieldValue(
				fieldCode,
				symID,
				true,
				false,
				getItemData(cmd));
				
			CDadosCarregados.setSuccess(
				getItemStyle(cmd));
			
			return;
			}
		}
		
	void readScanValues(
			CClientBatchCommand cmd)
		{
		Tokenizer st = new Tokenizer(getItemText(cmd), fieldDelimiter);
		
		String fieldLabel = st.nextToken();
		String fieldCode = st.nextToken();
		
		// The delimiter is unescaped, and an empty one falls back to a carriage return.
		String delim = StringUtil.unescape(formatValue(st.nextToken(), getItemData(cmd)));
		
		if (delim.equals(""))
			delim = "\r";
			
		if (CDadosCarregados.imxScanner == null)
			{
			CDadosCarregados.setError(
				getItemStyle(cmd),
				-912,
				"Not connected!",
				"1.1938",
				cmd.code);
			
			return;
			}
			
		IntArrayHolder s = new IntArrayHolder(null);
		IntHolder len = new IntHolder(0);
			
		int ret = CDadosCarregados.imxScanner.getValues(s, len, this);
		
		if (ret != 0)
			{
			CDadosCarregados.setError(
				getItemStyle(cmd),
				ret,
				CDadosCarregados.scannerStatus.message,
				"1.1939",
				cmd.code);
				
			return;
			}
			
		else
			{
			int j, l;
			
			String buff = "";
			
			// Join the non-zero values, counting them in l
			for (j=0, l=0; j < len.value; j++)
				{
				// Zeros are skipped and not counted, so {5, 0, 7} with delimiter "," gives "5,7"
				// and a count of 2.
				if (s.value[j] == 0)
					continue;
					
				if (l > 0)
					buff += delim;
					
				buff += StringUtil.intToString(s.value[j]);
				
				l++;
				}
				
			setFieldValue(
				fieldLabel,
				buff,
				true,
				true,
				getItemData(cmd));
				
			setFieldValue(
				fieldCode,
				StringUtil.intToString(l),
				true,
				false,
				getItemData(cmd));
				
			CDadosCarregados.setSuccess(
				getItemStyle(cmd));
			
			return;
			}
		}
		
	/**
	 * Sends a list of integers split on carriage returns. The array gets one slot per separator
	 * plus one, so it can hold every piece. Empty pieces are skipped, and only j, the count
	 * actually filled, is sent. For example, "1\r\r3" gives an array of 3 holding {1, 3, 0} and a
	 * count of 2.
	 */
	void sendIntList(
			CClientBatchCommand cmd)
		{
		Tokenizer st = new Tokenizer(getItemText(cmd), fieldDelimiter);
		
		String fieldLabel = st.nextToken();
		
		String data = formatValue(st.nextToken(), getItemData(cmd));
		
		if (CDadosCarregados.imxScanner == null)
			{
			CDadosCarregados.setError(
				getItemStyle(cmd),
				-912,
				"Not connected!",
				"1.1936",
				cmd.code);
			
			return;
			}
			
		int c = StringUtil.countChar(data, '\r') + 1;
		
		int j = 0;
		
		int[] s = new int[c];
		
		Tokenizer st2 = new Tokenizer(data, "\r");
		
		while (st2.hasMoreTokens())
			{
			if (j >= c)
				break;
				
			String d = st2.nextToken();
			
			if (d.equals(""))
				;
			else
				{
				s[j] = StringUtil.toInt(d);
				
				j++;
				}
			}
			
		int ret = CDadosCarregados.imxScanner.setValues(s, j, this);
		
		if (ret != 0)
			{
			CDadosCarregados.setError(
				getItemStyle(cmd),
				ret,
				CDadosCarregados.scannerStatus.message,
				"1.1937",
				cmd.code);
				
			return;
			}
			
		CDadosCarregados.setSuccess(
			getItemStyle(cmd));
		}
		
	/**
	 * Both Exception and Error are caught, so a failure to load or start the scanner classes is
	 * reported instead of propagating. In either case the scanner reference is cleared.
	 */
	void connectJasura(
			CClientBatchCommand cmd)
		{
		try
			{
			CDadosCarregados.jasuraScanner = new com.StarMicronics.jasura.b_2();
			
			CDadosCarregados.jasuraScanner.a();
			
			// A single listener is created once and reused across reconnects.
			if (CDadosCarregados.jasuraListener == null)
				CDadosCarregados.jasuraListener = new JasuraListener();
				
			CDadosCarregados.jasuraScanner.a(CDadosCarregados.jasuraListener);
			}
		
		catch (Exception e)
			{
			CDadosCarregados.jasuraScanner = null;
			
			CDadosCarregados.setError(
				getItemStyle(cmd),
				-910,
				"Error connecting to scanner!\r\n" + e.getMessage(),
				"1.1893",
				cmd.code);
			
			return;
			}
		
		catch (Error e)
			{
			CDadosCarregados.jasuraScanner = null;
			
			CDadosCarregados.setError(
				getItemStyle(cmd),
				-910,
				"Error connecting to scanner!\r\n" + e.getMessage(),
				"1.1894",
				cmd.code);
			
			return;
			}
			
		CDadosCarregados.setSuccess(
			getItemStyle(cmd));
		}
		
	void disconnectJasura(
			CClientBatchCommand cmd)
		{
		if (CDadosCarregados.jasuraScanner == null)
			{
			CDadosCarregados.setError(
				getItemStyle(cmd),
				-912,
				"Not connected!",
				"1.1895",
				cmd.code);
			
			return;
			}
			
		try
			{
			// On success both the scanner and the listener are cleared. On failure only the
			// scanner is cleared, and the listener is kept for the next connect.
			CDadosCarregados.jasuraScanner.b();
			
			CDadosCarregados.jasuraScanner = null;
			CDadosCarregados.jasuraListener = null;
			}
		
		catch (Exception e)
			{
			CDadosCarregados.jasuraScanner = null;
			
			CDadosCarregados.setError(
				getItemStyle(cmd),
				-911,
				"Error disconnecting from scanner!\r\n" + e.getMessage(),
				"1.1896",
				cmd.code);
				
			return;
			}
			
		CDadosCarregados.setSuccess(
			getItemStyle(cmd));
		}
	}
