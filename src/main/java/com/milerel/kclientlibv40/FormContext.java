package com.milerel.kclientlibv40;

/**
 * The page's context as CMyFormDlg declares it (formContext); nothing in the program
 * creates or reads one.
 */
class FormContext
	{
	}
