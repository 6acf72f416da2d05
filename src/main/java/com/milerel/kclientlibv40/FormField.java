package com.milerel.kclientlibv40;

/**
 * A field of a page's definition as piece 10 of CMyFormDlg declares them (formFields); nothing in the program
 * creates or reads one.
 */
class FormField
	{
	}
