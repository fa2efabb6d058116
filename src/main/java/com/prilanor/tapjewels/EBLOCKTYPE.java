package com.prilanor.tapjewels;

/**
 * The first five values are stone colours; the last four are specials acting on the tapped stone.
 */
public enum EBLOCKTYPE {
	/**
	 * Farbe BLUE
	 */
	BLUE,
	/**
	 * Farbe PINK
	 */
	PINK,
	/**
	 * Farbe GREEN
	 */
	GREEN,
	/**
	 * Farbe YELLOW
	 */
	YELLOW,
	/**
	 * Farbe RED
	 */
	RED,
	/**
	 * zertört die ganze Reihe, in der man auf den Stein tippt
	 */
	ROW,
	/**
	 * zerstört die Reihe, in der man auf den Stein tippt und die Spalte, in der man
	 * auf den Stein tippt
	 */
	CROSS,
	/**
	 * zerstört die Spalte, in der man auf den Stein tippt
	 */
	COLUMN,
	/**
	 * ändert die Farbe der angrenzenden Steine auf die Farbe, auf welcher der
	 * Special liegt (CHANGER Stein wird Quasi zu dem Stein)
	 */
	CHANGER
}
