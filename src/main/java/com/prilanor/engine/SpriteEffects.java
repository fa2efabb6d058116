/*
 * Effect flags for SpriteBatch.Draw; None is the only value defined.
 */
package com.prilanor.engine;

public class SpriteEffects
{
	public static final int None = 0;
}
