/*
 * Stand-in for the bar code reader modes of Star Micronics' "jasura" SDK (the reader built into
 * Star terminals), which no registry serves, under the shortened name the project calls it by.
 * Only the modes the project uses.
 */
package com.StarMicronics.jasura;

public enum c
{
	/** The reader is off. */
	JABARCODE_MODE_OFF,
	/** The reader reads whenever a bar code is presented. */
	JABARCODE_MODE_AUTO,
	/** The reader reads one bar code, then stops. */
	JABARCODE_MODE_SCAN_ONCE
}
