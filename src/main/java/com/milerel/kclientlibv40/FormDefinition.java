package com.milerel.kclientlibv40;

/**
 * A page's definition as piece 10 of CMyFormDlg declares it (formDefinition); nothing in the program
 * creates or reads one.
 */
class FormDefinition
	{
	}
