package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.EnumMap;
import java.util.Map;

/** The barcode action (CMyFormDlg.renderBarcode) draws on a draw control; zxing reads it back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h1600dp-mdpi")
public class BarcodeTest
{
	DevicePage page;

	@Before
	public void open() throws Exception
	{
		page = DevicePage.open(DevicePage.FIELD, DevicePage.control(7, 7, "Draw", 300, 300, 200, "X1"),
				DevicePage.act(7, "X1", 85, "'ABC-123'", "2", "3", "0", "20", "20", "80", "CTRL(7)", "", "0", "0", "0", "CTRL(2)"));
	}

	@After
	public void close()
	{
		page.close();
	}

	/** Draws value in symbology on the draw control (unit 3, bars 80 high at 20,20), returns what zxing reads. */
	Result draw(String value, int symbology)
	{
		// the 2D symbols are drawn over what the control shows: start from a clear control
		page.form.controlList.findItemById(7).image.bitmap.eraseColor(0xFFFFFFFF);
		page.form.renderBarcode(page.action("'" + value + "'", "" + symbology, "3", "0", "20", "20", "80", "CTRL(7)",
				"", "0", "0", "0", "CTRL(2)"));
		return read();
	}

	/** What zxing reads on the draw control. */
	Result read()
	{
		return read(page.form.controlList.findItemById(7).image.bitmap);
	}

	static Result read(Bitmap b)
	{
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// what is drawn, with a margin (zxing's Data Matrix detector looks from the centre)
		int l = b.getWidth(), t = b.getHeight(), r = 0, bo = 0;
		for (int i = 0; i < pixels.length; i++)
			if ((pixels[i] & 0xFF) < 128)
			{
				l = Math.min(l, i % b.getWidth());
				r = Math.max(r, i % b.getWidth());
				t = Math.min(t, i / b.getWidth());
				bo = Math.max(bo, i / b.getWidth());
			}
		l = Math.max(0, l - 20);
		t = Math.max(0, t - 20);
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try
		{
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels).crop(l, t,
							Math.min(b.getWidth(), r + 21) - l, Math.min(b.getHeight(), bo + 21) - t))), hints);
		}
		catch (Exception e)
		{
			throw new AssertionError("nothing readable drawn", e);
		}
	}

	@Test
	public void aClickDrawsCode128OnTheDrawControlAndTheLengthReachesTheField() throws Exception
	{
		page.form.controlList.findItemById(7).view.performClick();
		page.await(() -> page.value(2).length() > 0);
		Result r = read();
		assertEquals("ABC-123", r.getText());
		assertEquals("CODE_128", r.getBarcodeFormat().toString());
		// start, 7 symbols, check, stop: 11 * 7 + 35 modules of 3 pixels
		assertEquals("336", page.value(2));
	}

	@Test
	public void everySymbologyReadsBackAsItsOwnFormat()
	{
		String[][] cases = {
			{"3", "CODE-93 X", "CODE_93"},
			{"4", "CODE39", "CODE_39"},
			{"6", "PDF 417 text", "PDF_417"},
			{"7", "Matrix 42", "DATA_MATRIX"},
			{"8", "https://example.org/q", "QR_CODE"},
			{"1", "Any 128", "CODE_128"},
		};
		for (String[] c : cases)
		{
			Result r = draw(c[1], Integer.parseInt(c[0]));
			assertEquals(c[0], c[1], r.getText());
			assertEquals(c[0], c[2], r.getBarcodeFormat().toString());
		}
	}

	@Test
	public void ean13DrawersAddTheCheckDigit()
	{
		// zxing's EAN-13 writer (symbology 5) and the project's own Ean13Writer (symbology 9)
		assertEquals("4006381333931", draw("400638133393", 5).getText());
		assertEquals("4006381333931", draw("400638133393", 9).getText());
		assertEquals("285", page.value(2));
		assertEquals("9780201379624", draw("978020137962", 9).getText());
		// short values are padded with zeros (read as UPC-A: its leading 0 dropped), long ones cut to 12 digits
		assertEquals("000000001236", draw("123", 9).getText());
		assertEquals("5901234123457", draw("5901234123450", 9).getText());
	}

	@Test
	public void withoutADrawControlTheSymbolIsSavedToTheFile() throws Exception
	{
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		for (String[] c : new String[][] { { "2", "SAVED-128" }, { "8", "saved qr" } })
		{
			File file = new File(dir, "code" + c[0] + ".bmp");
			page.form.renderBarcode(page.action("'" + c[1] + "'", c[0], "3", "0", "20", "20", "80", "",
					"'" + file.getPath() + "'", "0", "0", "0", "CTRL(2)"));
			byte[] bmp = Files.readAllBytes(file.toPath());
			assertEquals(c[1], read(BitmapFactory.decodeByteArray(bmp, 0, bmp.length)).getText());
		}
	}
}
