/*
 * Stand-in for ScanDataCollection of Zebra's EMDK for Android, which no registry serves: the bar
 * codes of one read. Only the members the project uses: the label types, and the data and label
 * type of each bar code.
 */
package com.symbol.emdk.barcode;

import java.util.ArrayList;
import java.util.List;

public class ScanDataCollection
{
	public enum LabelType
	{
		AUSPOSTAL, AZTEC, BOOKLAND, CANPOSTAL, CHINESE_2OF5, CODABAR, CODE11, CODE128, CODE32,
		CODE39, CODE93, COMPOSITE_AB, COMPOSITE_C, COUPON, D2OF5, DATAMATRIX, DUTCHPOSTAL,
		DATABAR_COUPON, EAN128, EAN13, EAN8, GS1_DATABAR, GS1_DATABAR_EXP, GS1_DATABAR_LIM, I2OF5,
		IATA2OF5, ISBT128, JAPPOSTAL, KOREAN_3OF5, MATRIX_2OF5, MAXICODE, MICROPDF, MICROQR, MSI,
		OCR, PDF417, QRCODE, SIGNATURE, TLC39, TRIOPTIC39, UKPOSTAL, UPCA, UPCE0, UPCE1, US4STATE,
		US4STATE_FICS, USPLANET, USPOSTNET, WEBCODE
	}

	/** One bar code: its text and label type. */
	public static class ScanData
	{
		private final String data;
		private final LabelType labelType;

		public ScanData(String data, LabelType labelType)
		{
			this.data = data;
			this.labelType = labelType;
		}

		public String getData()
		{
			return data;
		}

		public LabelType getLabelType()
		{
			return labelType;
		}
	}

	private final ArrayList<ScanData> scanData = new ArrayList<ScanData>();

	public ScanDataCollection(List<ScanData> data)
	{
		scanData.addAll(data);
	}

	public ArrayList<ScanData> getScanData()
	{
		return scanData;
	}
}
