package com.prilanor.tapjewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The start: runs the game past its splash screen to the main menu and saves what the screen
 * shows as target/screen.png.
 */
public class GameStartTest extends GameTest
{
	@Test
	public void reachesTheMenu() throws Exception
	{
		start();
		assertEquals(EGMODE.GMODE_MENU, game.GameMode);
		assertNotNull(game.menuScreen.buttonPlayTexture);
		assertNotNull(game.gameLoopScreen.blockBlueTexture);

		run(1.0f);
		Bitmap screen = screen();
		File file = new File("target/screen.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(file);
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved as " + file);
	}

	/**
	 * A screen of exactly half the native 768 by 1024 takes the textures at half their size.
	 */
	@Test
	@Config(qualifiers = "w384dp-h512dp-mdpi")
	public void texturesFollowAScaleOfExactlyTwo()
	{
		start();
		assertEquals(2.0f, game.scalefactor, 0);
		assertEquals(0.5f, game.textureScaleFactor, 0);
	}
}
