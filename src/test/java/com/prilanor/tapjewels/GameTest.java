package com.prilanor.tapjewels;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.prilanor.engine.Rectangle;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the game under Robolectric, moves its frame loop on and sends touches and the back key to
 * its game view, as a player would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest
{
	ActivityController<TapJewelsActivity> controller;
	TapJewelsActivity game;

	@Before
	public void knowEveryMedia()
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	/**
	 * Starts the game built for the market, which is set before onCreate runs.
	 */
	void launch(TapJewelsActivity.EMARKET market)
	{
		controller = Robolectric.buildActivity(TapJewelsActivity.class);
		game = controller.get();
		game.market = market;
		controller.setup();
	}

	/**
	 * Starts the game and runs it past the splash screen.
	 */
	TapJewelsActivity start()
	{
		launch(TapJewelsActivity.EMARKET.EMARKET_ANDROID);
		run(2.0f);
		return game;
	}

	Bitmap screen()
	{
		Bitmap screen = Bitmap.createBitmap(game.gameView.getWidth(), game.gameView.getHeight(), Bitmap.Config.ARGB_8888);
		game.gameView.draw(new Canvas(screen));
		return screen;
	}

	/**
	 * What the first help page shows; back in the menu afterwards.
	 */
	int[] helpPage()
	{
		tap(game.menuScreen.buttonHelp);
		run(0.5f);
		Bitmap screen = screen();
		int[] pixels = new int[screen.getWidth() * screen.getHeight()];
		screen.getPixels(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
		back();
		run(0.5f);
		return pixels;
	}

	void run(float seconds)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	void touch(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		game.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x / game.scalefactor, y / game.scalefactor, 0));
	}

	/**
	 * Presses and lifts a finger at a point in game coordinates.
	 */
	void tap(float x, float y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		run(0.1f);
		touch(MotionEvent.ACTION_UP, x, y);
		run(0.1f);
	}

	void tap(Rectangle rectangle)
	{
		tap(rectangle.X + rectangle.Width / 2.0f, rectangle.Y + rectangle.Height / 2.0f);
	}

	boolean played(String sound)
	{
		return shadowOf(game.soundPool).wasPathPlayed(new File(game.getCacheDir(), "snd_" + sound + ".wav").getPath());
	}

	void back()
	{
		game.gameView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		run(0.1f);
		game.gameView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		run(0.1f);
	}
}
