package com.prilanor.engine;

import java.io.IOException;

/**
 * A sound effect (name.wav) played through the game's SoundPool, silent while noSound.
 */
public class CSound
{
	GameActivity game;
	int soundId;

	public CSound(GameActivity game, String name)
	{
		this.game = game;
		try
		{
			soundId = game.soundPool.load(game.Content.cacheFile(name + ".wav").getPath(), 1);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	public void play()
	{
		if(!game.noSound)
			game.soundPool.play(soundId, 1, 1, 1, 0, 1);
	}
}
