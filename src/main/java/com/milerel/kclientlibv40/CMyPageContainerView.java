package com.milerel.kclientlibv40;

/**
 * The view holding a page as CMyFormDlg declares it (panel); nothing in the program
 * creates or reads one.
 */
class CMyPageContainerView
	{
	}
