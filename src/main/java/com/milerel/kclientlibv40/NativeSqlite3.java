package com.milerel.kclientlibv40;

/**
 * The native library "NativeSqlite3" (src/main/c/NativeSqlite3.c, built into
 * target/native/libNativeSqlite3.so). KClientDlg loads it with System.loadLibrary and reads the
 * program's hidden seeds from it by number. The rebuilt library returns empty strings; nothing
 * here decodes what the seeds protect.
 */
public class NativeSqlite3
	{
	/** The seed with the given number. */
	public static native String sqlite3MyField1(int field);
	}
