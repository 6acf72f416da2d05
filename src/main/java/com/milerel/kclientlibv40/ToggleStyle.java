/*
 * readRecord maps stored indexes 1 to 3 here; others give NORMAL.
 */
package com.milerel.kclientlibv40;

public enum ToggleStyle {
	UNDEFINED,
	NORMAL,
	TOGGLE,
	SWITCH
}
