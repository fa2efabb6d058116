/*
 * Base for screens that load content, update by elapsed time and draw tinted.
 */
package com.prilanor.engine;

public abstract class GameScreen
{
	public abstract void draw(Color defaultSceneColor);

	public abstract void update(float time);

	public abstract void LoadContent(ContentManager Content);
}
