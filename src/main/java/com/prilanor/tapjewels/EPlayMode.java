package com.prilanor.tapjewels;

/**
 * Enum für die Spielmodi
 *
 */
public enum EPlayMode {
	/**
	 * Spielmodus Puzzlequest
	 */
	PMODE_PUZZLEQUEST, 
	/**
	 * Spielmodus Time Challenge
	 */
	PMODE_TIMECHALLENGE, 
	/**
	 * Spielmodus Survival
	 */
	PMODE_SURVIVAL
}
