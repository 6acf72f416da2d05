package com.milerel.kclientlibv40;

import com.honeywell.decodemanager.barcode.Symbologies;

/**
 * 	Maps the project's symbology codes (the codes the scan actions read and write: 1 EAN-13,
 * 	2 EAN-8, 3 UPC-A, 4 UPC-E, 5 to 12 the same four with 2- and 5-digit add-ons, 13 and 29
 * 	Code 39, 15 Interleaved 2 of 5, 19 Codabar, 23 Code 128, 25 Code 93, 33 PDF417, 34 GS1-128,
 * 	35 ISBT 128, 37 GS1 DataBar, 39 GS1 DataBar Expanded, 40 Data Matrix, 41 QR Code,
 * 	42 MaxiCode, 74 Aztec) to the scan engine's symbology ids and back.
 */
class SymbologyIds
{
	/** Pairs of project code and native id. The first pair of a native id gives its code. */
	private static final int[][] TABLE = {
		{1, Symbologies.EAN13},
		{2, Symbologies.EAN8},
		{3, Symbologies.UPCA},
		{4, Symbologies.UPCE},
		{5, Symbologies.EAN13},
		{6, Symbologies.EAN8},
		{7, Symbologies.UPCA},
		{8, Symbologies.UPCE},
		{9, Symbologies.EAN13},
		{10, Symbologies.EAN8},
		{11, Symbologies.UPCA},
		{12, Symbologies.UPCE},
		{13, Symbologies.CODE39},
		{15, Symbologies.INTERLEAVED_2OF5},
		{19, Symbologies.CODABAR},
		{23, Symbologies.CODE128},
		{25, Symbologies.CODE93},
		{29, Symbologies.CODE39},
		{33, Symbologies.PDF417},
		{34, Symbologies.GS1_128},
		{35, Symbologies.ISBT128},
		{37, Symbologies.RSS14},
		{39, Symbologies.RSS_EXPANDED},
		{40, Symbologies.DATAMATRIX},
		{41, Symbologies.QR},
		{42, Symbologies.MAXICODE},
		{74, Symbologies.AZTEC},
	};

	/**
	 * 	@return The native id of a project code, or -1 when the engine has no such symbology.
	 */
	static int toNative(int code)
	{
		for (int[] pair : TABLE)
		{
			if (pair[0] == code)
				return pair[1];
		}
		return -1;
	}

	/**
	 * 	@return The project code of a native id, or 0 when the id has no code.
	 */
	static int fromNative(int nativeId)
	{
		for (int[] pair : TABLE)
		{
			if (pair[1] == nativeId)
				return pair[0];
		}
		return 0;
	}

	/**
	 * 	@return True when value is among the first count entries of values.
	 */
	static boolean contains(int[] values, int count, int value)
	{
		for (int i = 0; i < count; i++)
		{
			if (values[i] == value)
				return true;
		}
		return false;
	}

	/** Symbology names as scanners report them (letters and digits only, upper case). */
	private static final Object[][] NAMES = {
		{"EAN13", 1}, {"EAN8", 2}, {"UPCA", 3}, {"UPCE", 4}, {"UPCE0", 4}, {"UPCE1", 4},
		{"CODE39", 13}, {"I2OF5", 15}, {"ITF", 15}, {"INTERLEAVED2OF5", 15}, {"CODABAR", 19},
		{"CODE128", 23}, {"CODE93", 25}, {"PDF417", 33}, {"EAN128", 34}, {"GS1128", 34},
		{"ISBT128", 35}, {"RSS14", 37}, {"GS1DATABAR", 37}, {"RSSEXPANDED", 39},
		{"GS1DATABAREXP", 39}, {"GS1DATABAREXPANDED", 39}, {"DATAMATRIX", 40}, {"QR", 41},
		{"QRCODE", 41}, {"MAXICODE", 42}, {"AZTEC", 74},
	};

	/**
	 * 	@return The project code of a symbology name such as "EAN-13" or "QR Code", or 0 when the
	 * 	name is not known. Case, spaces and punctuation are ignored.
	 */
	static int fromName(String name)
	{
		String key = name.toUpperCase(java.util.Locale.ROOT).replaceAll("[^A-Z0-9]", "");
		for (Object[] pair : NAMES)
		{
			if (pair[0].equals(key))
				return (Integer) pair[1];
		}
		return 0;
	}
}
