package com.prilanor.tapjewels;

/**
 * Spiel Modi (Charakterisiert welcher Screen gerade angezeigt bzw. 
 * geupdatet wird.
 *
 */
public enum EGMODE {
	/**
	 * Startmode
	 */
	GMODE_START,
	/**
	 * Spielmode
	 */
	GMODE_GAME,
	/**
	 * Levelchoosermode
	 */
	GMODE_LEVELCHOOSER,
	/**
	 * Statisticsmode
	 */
	GMODE_STATISTICS,
	/**
	 * Menumode
	 */
	GMODE_MENU,
	/**
	 * Gameovermode
	 */
	GMODE_GAMEOVER,
	/**
	 * Howtoplaymode
	 */
	GMODE_HOWTOPLAY,
	/**
	 * Splashscreenmode
	 */
	GMODE_SPLASHSCREEN,
	/**
	 * Endscreenmode
	 */
	GMODE_ENDSCREEN,
	/**
	 * Endmode
	 */
	GMODE_END
}
