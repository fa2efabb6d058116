/*
 * Chooses how SpriteBatch blends: AlphaBlend layers sprites by alpha, Additive adds them.
 */
package com.prilanor.engine;

public enum BlendState
{
	AlphaBlend,
	Additive
}
