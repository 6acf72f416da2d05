/*
 * Mutable pair of int width and height, both starting at zero.
 */
package com.milerel.kclientlibv40;

public class CellSize {

    int width = 0,
        height = 0;
}
