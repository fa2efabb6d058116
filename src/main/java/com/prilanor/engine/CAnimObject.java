package com.prilanor.engine;

import java.io.IOException;
import java.util.Arrays;

/**
 * Plays the pictures of one assets folder in name order, fps pictures a second.
 */
public class CAnimObject
{
	GameActivity game;
	Texture2D[] frames;
	float fps;
	int loops;
	float position;

	public CAnimObject(GameActivity game)
	{
		this.game = game;
	}

	/**
	 * loops -1 plays for ever; otherwise the pictures start again loops more times, then the last
	 * one stays.
	 */
	public void init(String source, int fps, int loops)
	{
		String[] names;
		try
		{
			names = game.getAssets().list(source);
		}
		catch(IOException e)
		{
			throw new RuntimeException(e);
		}
		Arrays.sort(names);
		frames = new Texture2D[names.length];
		for(int i = 0; i < names.length; i++)
			frames[i] = game.Content.LoadTexture2D(source + "/" + names[i].substring(0, names[i].lastIndexOf('.')));
		this.fps = fps;
		this.loops = loops;
		position = 0;
	}

	public Texture2D getTexture()
	{
		return frames[Math.min((int) position, frames.length - 1)];
	}

	public void update(float time)
	{
		position += time * fps;
		if(position >= frames.length && loops != 0)
		{
			position %= frames.length;
			if(loops > 0)
				loops--;
		}
	}

	/**
	 * Releases the pictures; returns null for the caller's reference.
	 */
	public CAnimObject dispose()
	{
		for(Texture2D frame : frames)
			game.Content.deleteTexture(frame);
		return null;
	}
}
