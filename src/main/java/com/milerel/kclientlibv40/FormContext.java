package com.milerel.kclientlibv40;

/**
 * The page's context as pieces 3 and 12 of CMyFormDlg declare it (formContext); nothing in the program
 * creates or reads one.
 */
class FormContext
	{
	}
