/*
 * Stand-in for the listener interface of the bar code reader of Star Micronics' "jasura" SDK,
 * which no registry serves: the reader calls onBarcodeRead when it has read a bar code, which the
 * reader then holds until the next read (b_2.c()).
 */
package com.StarMicronics.jasura;

public interface BarcodeReaderListener
{
	void onBarcodeRead(String data);
}
