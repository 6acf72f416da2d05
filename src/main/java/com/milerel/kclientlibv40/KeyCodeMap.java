/*
 * Translates key codes through a fixed 256-entry table filled once in the static block, forward by
 * indexing and backward by linear search.
 */
package com.milerel.kclientlibv40;

public class KeyCodeMap 
{
	static final int [] keyCodeTable=new int[256];
	static
	{
		// entries without an explicit mapping get 1000 plus their index
		for (int i=0;i<256;i++)
			keyCodeTable[i]=1000+i;
		// Only these indices differ from the default; indices 7 to 16 map to 48 to 57 and 29 to 54
		// map to 65 to 90, in order.
		keyCodeTable[4]=27;
		keyCodeTable[7]=48;
		keyCodeTable[8]=49;
		keyCodeTable[9]=50;
		keyCodeTable[10]=51;
		keyCodeTable[11]=52;
		keyCodeTable[12]=53;
		keyCodeTable[13]=54;
		keyCodeTable[14]=55;
		keyCodeTable[15]=56;
		keyCodeTable[16]=57;
		keyCodeTable[19]=38;
		keyCodeTable[20]=40;
		keyCodeTable[21]=37;
		keyCodeTable[22]=39;
		keyCodeTable[29]=65;
		keyCodeTable[30]=66;
		keyCodeTable[31]=67;
		keyCodeTable[32]=68;
		keyCodeTable[33]=69;
		keyCodeTable[34]=70;
		keyCodeTable[35]=71;
		keyCodeTable[36]=72;
		keyCodeTable[37]=73;
		keyCodeTable[38]=74;
		keyCodeTable[39]=75;
		keyCodeTable[40]=76;
		keyCodeTable[41]=77;
		keyCodeTable[42]=78;
		keyCodeTable[43]=79;
		keyCodeTable[44]=80;
		keyCodeTable[45]=81;
		keyCodeTable[46]=82;
		keyCodeTable[47]=83;
		keyCodeTable[48]=84;
		keyCodeTable[49]=85;
		keyCodeTable[50]=86;
		keyCodeTable[51]=87;
		keyCodeTable[52]=88;
		keyCodeTable[53]=89;
		keyCodeTable[54]=90;
    	keyCodeTable[55]=188;
    	keyCodeTable[56]=190;
    	keyCodeTable[57]=18;
    	keyCodeTable[59]=16;
    	keyCodeTable[61]=9;
    	keyCodeTable[62]=32;
    	keyCodeTable[66]=13;
    	keyCodeTable[67]=8;
    	keyCodeTable[69]=189;
    	keyCodeTable[81]=187;
    	keyCodeTable[92]=33;
    	keyCodeTable[93]=34;
    	keyCodeTable[115]=20;
    	keyCodeTable[122]=36;
    	keyCodeTable[123]=35;
    	keyCodeTable[131]=112;
    	keyCodeTable[132]=113;
    	keyCodeTable[133]=114;
    	keyCodeTable[134]=115;
    	keyCodeTable[135]=116;
    	keyCodeTable[136]=117;
    	keyCodeTable[137]=118;
    	keyCodeTable[138]=119;
    	keyCodeTable[139]=120;
    	keyCodeTable[140]=121;
    	keyCodeTable[141]=122;
    	keyCodeTable[142]=123;
    	keyCodeTable[143]=144;
    	keyCodeTable[144]=96;
    	keyCodeTable[145]=97;
    	keyCodeTable[146]=98;
    	keyCodeTable[147]=99;
    	keyCodeTable[148]=100;
    	keyCodeTable[149]=101;
    	keyCodeTable[150]=102;
    	keyCodeTable[151]=103;
    	keyCodeTable[152]=104;
    	keyCodeTable[153]=105;
    	keyCodeTable[154]=110;
    	keyCodeTable[155]=106;
    	keyCodeTable[156]=109;
    	keyCodeTable[157]=107;
    	keyCodeTable[158]=108;
	}
	
	/**
	 * Example: 7 gives 48 and 0 gives 1000 since it has no explicit entry; negative values and
	 * values above 255, such as 300, are returned unchanged.
	 */
	static int toKeyCode(int androidKey)
	{
		if (androidKey>=0 && androidKey<=255)
			return keyCodeTable[androidKey];
		return androidKey;
	}
	
	/**
	 * Returns the index whose entry equals keyCode, so 48 gives 7 and 1005 gives 5; a value found
	 * nowhere, including a pass-through value such as 300, gives 0, the same answer as 1000.
	 */
	static int fromKeyCode(int keyCode)
	{
		for (int i=0;i<256;i++)
		{
			if (keyCodeTable[i]==keyCode)
				return i;
		}
		return 0;
	}
}
