package com.milerel.kclientlibv40;

/**
 * Border style of a control (PGDBDR): NONE draws no border, STANDARD the system look and CUSTOM
 * the control's own border, drawn by the linked type 10 frame when there is one.
 */
public enum ControlStyle
{
	NONE,
	STANDARD,
	CUSTOM
}
