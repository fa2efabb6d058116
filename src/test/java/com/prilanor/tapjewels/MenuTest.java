/*
 * Plays the Android build from its menu, tapping the menu's rectangles and reading the activity's
 * fields after each step. Scores are written straight into the fields the menu reads instead of
 * being earned in play. The sound test restarts the activity to check that the setting is kept,
 * and the link, share and exit tests read the intents the taps start.
 */
package com.prilanor.tapjewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.prilanor.engine.Rectangle;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

/**
 * The main menu, the help pages, the sound setting and the end screen, played from the start.
 */
public class MenuTest extends GameTest
{
	/**
	 * Pops the oldest started intent, so each call sees the next page opened; it returns null if
	 * none was started.
	 */
	Intent nextIntent()
	{
		return shadowOf(game).getNextStartedActivity();
	}

	@Test
	public void gameModeButtonCyclesTheModesAndTheirScores()
	{
		start();
		game.highScorepq = 11;
		game.highScoretc = 22;
		game.lastScoretc = 7;
		game.highScoresv = 33;
		// Each tap moves the play mode one step in this order, and the best score shown follows
		// it: 22, then 33, then 11.
		EPlayMode[] modes = {EPlayMode.PMODE_TIMECHALLENGE, EPlayMode.PMODE_SURVIVAL, EPlayMode.PMODE_PUZZLEQUEST};
		String[] best = {"22", "33", "11"};
		for(int i = 0; i < modes.length; i++)
		{
			tap(game.menuScreen.buttonGameMode);
			assertEquals(modes[i], game.gameLoopScreen.playMode);
			assertEquals(best[i], game.highScoreString);
		}
		// The final mode is puzzle quest, so the 7 set for time challenge is not shown.
		assertEquals("0", game.lastScoreString);
	}

	@Test
	public void playStartsTheChosenModeButTheTrialLocksSurvival()
	{
		start();
		// Survival, two taps on, is locked in this build: play stays in the menu and plays the
		// wrong sound.
		tap(game.menuScreen.buttonGameMode);
		tap(game.menuScreen.buttonGameMode);
		tap(game.menuScreen.buttonPlay);
		assertEquals(EGMODE.GMODE_MENU, game.GameMode);
		assertTrue(played("wrong"));

		// Puzzle quest starts a fresh game, with a score of 0 and not over.
		tap(game.menuScreen.buttonGameMode);
		tap(game.menuScreen.buttonPlay);
		assertEquals(EGMODE.GMODE_GAME, game.GameMode);
		assertEquals(EPlayMode.PMODE_PUZZLEQUEST, game.gameLoopScreen.playMode);
		assertEquals(0, game.gameLoopScreen.score);
		assertFalse(game.gameLoopScreen.gameOver);
	}

	@Test
	public void helpShowsThreePagesWithoutTheBannerThenSleeps()
	{
		start();
		tap(game.menuScreen.buttonHelp);
		assertEquals(EGMODE.GMODE_HOWTOPLAY, game.GameMode);
		assertNotNull(game.helpScreen.howToPlayTextures[0]);
		// Once the screen change ends, the banner is hidden.
		run(0.5f);
		assertEquals(View.GONE, game.adView.getVisibility());
		// A tap anywhere turns to pages 1 and 2; the tap on the last page returns to the menu.
		for(int page = 1; page < 3; page++)
		{
			tap(384, 500);
			assertEquals(page, game.helpScreen.currentHowToPlayScreenIndex);
		}
		tap(384, 500);
		assertEquals(EGMODE.GMODE_MENU, game.GameMode);
		// Back in the menu, the banner returns and the help textures are released, so each visit
		// loads them again.
		run(0.5f);
		assertEquals(View.VISIBLE, game.adView.getVisibility());
		assertNull(game.helpScreen.howToPlayTextures[0]);

		// Reopening starts at page 0, and back leaves help at once.
		tap(game.menuScreen.buttonHelp);
		assertNotNull(game.helpScreen.howToPlayTextures[0]);
		assertEquals(0, game.helpScreen.currentHowToPlayScreenIndex);
		back();
		assertEquals(EGMODE.GMODE_MENU, game.GameMode);
	}

	@Test
	public void helpIsWrittenInGermanForGermanPlayers()
	{
		start();
		int[] english = helpPage();
		// The same language gives the same pixels, so the difference below comes from the locale
		// alone.
		assertTrue(Arrays.equals(english, helpPage()));
		game.locale = Locale.GERMANY;
		assertFalse(Arrays.equals(english, helpPage()));
	}

	@Test
	public void soundButtonCyclesAndIsKeptForTheNextStart()
	{
		start();
		Rectangle sound = game.menuScreen.buttonSound;
		assertTrue(game.music.isPlaying());
		// Taps step through music off, then both off, then both on; the fourth tap returns to
		// music off.
		tap(sound);
		assertTrue(game.noMusic);
		assertFalse(game.noSound);
		assertFalse(game.music.isPlaying());
		tap(sound);
		assertTrue(game.noMusic && game.noSound);
		tap(sound);
		assertFalse(game.noMusic || game.noSound);
		assertTrue(game.music.isPlaying());
		tap(sound);
		// After a restart, the fourth tap's setting comes back with the music silent.
		controller.pause().stop().destroy();

		start();
		assertTrue(game.noMusic);
		assertFalse(game.noSound);
		assertFalse(game.music.isPlaying());
	}

	@Test
	public void linkButtonsOpenTheirPages()
	{
		start();
		tap(game.menuScreen.buttonPrilaNor);
		Intent intent = nextIntent();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(game.MoreGamesLink), intent.getData());
		tap(game.menuScreen.buttonFacebook);
		assertEquals(Uri.parse("http://www.facebook.com/ExampleStudio"), nextIntent().getData());
		tap(game.menuScreen.buttonBuy);
		assertEquals(Uri.parse("market://details?id=com.prilanor.tapjewelsfull"), nextIntent().getData());
	}

	@Test
	public void shareSendsTheScorePicture() throws Exception
	{
		start();
		// Set directly so the picture has a score to draw. Sharing writes a 600 by 170 JPEG under
		// external storage and sends its file URI.
		game.highScoreString = "1234";
		tap(game.menuScreen.sendScore);
		Intent intent = nextIntent();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("image/jpeg", intent.getType());
		File file = new File(Environment.getExternalStorageDirectory(), "data/ExampleStudio/sharescore.jpg");
		assertEquals(Uri.fromFile(file), intent.getParcelableExtra(Intent.EXTRA_STREAM));
		Bitmap picture = android.graphics.BitmapFactory.decodeStream(new java.io.FileInputStream(file));
		assertEquals(600, picture.getWidth());
		assertEquals(170, picture.getHeight());
	}

	@Test
	public void exitButtonAndBackOpenTheEndScreen()
	{
		start();
		tap(game.menuScreen.buttonExit);
		assertEquals(EGMODE.GMODE_ENDSCREEN, game.GameMode);
		// Back toggles: from the end screen it goes to the menu, and from the menu it goes to the
		// end screen.
		back();
		assertEquals(EGMODE.GMODE_MENU, game.GameMode);
		back();
		assertEquals(EGMODE.GMODE_ENDSCREEN, game.GameMode);
		tap(game.endScreen.menu);
		assertEquals(EGMODE.GMODE_MENU, game.GameMode);
	}

	@Test
	public void endScreenBannerOpensMoreGamesAndExitCloses()
	{
		start();
		tap(game.menuScreen.buttonExit);
		// This point in game coordinates hits the end screen's banner, which opens more games
		// without closing the activity.
		tap(384, 400);
		assertEquals(Uri.parse(game.MoreGamesLink), nextIntent().getData());
		assertFalse(game.isFinishing());
		// The Android build asks nothing on exit, so it finishes at once.
		tap(game.endScreen.exitGame);
		assertTrue(game.isFinishing());
	}

	@Test
	public void screenChangesFadeTheOldScreenOut()
	{
		start();
		tap(game.menuScreen.buttonHelp);
		// Just after the tap, the old screen is fading, the banner still shows and lastGameMode
		// still names the menu.
		int alpha = game.defaultSceneColorFadeOut.A;
		assertTrue(alpha > 0 && alpha < 255);
		assertEquals(View.VISIBLE, game.adView.getVisibility());
		assertEquals(EGMODE.GMODE_MENU, game.lastGameMode);
		// The banner is hidden only when the fade ends.
		run(0.4f);
		assertEquals(0, game.defaultSceneColorFadeOut.A);
		assertEquals(View.GONE, game.adView.getVisibility());
	}
}
