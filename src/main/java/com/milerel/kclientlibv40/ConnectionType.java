package com.milerel.kclientlibv40;

/**
 * How ScannerConnection reaches a scanner: a serial port, a Bluetooth serial port or a TCP
 * socket. UNDEFINED lets the scanner connect action try the known scanners in turn.
 */
public enum ConnectionType
{
	UNDEFINED,
	SERIAL,
	BLUETOOTH,
	SOCKET
}
