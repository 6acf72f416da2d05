package com.milerel.kclientlibv40;

/**
 * A page's definition as CMyFormDlg declares it (formDefinition); nothing in the program
 * creates or reads one.
 */
class FormDefinition
	{
	}
