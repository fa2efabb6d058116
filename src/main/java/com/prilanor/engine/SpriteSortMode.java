package com.prilanor.engine;

/**
 * The Canvas draws every sprite at once, in call order, whatever the mode.
 */
public enum SpriteSortMode
{
	BackToFront,
	Immediate
}
