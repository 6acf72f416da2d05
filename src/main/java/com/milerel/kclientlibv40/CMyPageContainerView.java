package com.milerel.kclientlibv40;

/**
 * The view holding a page as piece 2 of CMyFormDlg declares it (panel); nothing in the program
 * creates or reads one.
 */
class CMyPageContainerView
	{
	}
