package com.milerel.kclientlibv40;

/**
 * The error state of a running action: CDadosCarregados.reportError and its aliases fill it,
 * reportSuccess clears it, and the caller of the action reads it back.
 */
public class DataCursor
	{
	/** 0 when the last action succeeded, otherwise the (negative) error code. */
	int errorCode;
	/** The error text, "" on success. */
	String message;
	/** Where the error was raised (e.g. "1.784"), "" on success. */
	String location;

	DataCursor()
		{
		errorCode = 0;
		message = "";
		location = "";
		}
	}
