package com.milerel.kclientlibv40;

/**
 * A field of a page's definition as CMyFormDlg declares them (formFields); nothing in the program
 * creates or reads one.
 */
class FormField
	{
	}
