/*
 * Checks what differs between market builds. launch picks the market before onCreate, run moves
 * the frame clock, and results are read from the banner's visibility, the interstitial's loaded
 * flag, the latest alert dialog and the next started activity. With the InterstitialAd shown here,
 * loadAd sets that flag at once and only show clears it, so a drop from true to false means the ad
 * was shown.
 */
package com.prilanor.tapjewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;

import com.prilanor.tapjewels.TapJewelsActivity.EMARKET;

import java.io.FileInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The ad flow, the first-start notice and the builds for the other markets.
 */
public class MarketTest extends GameTest
{
	@Test
	public void interstitialsFollowTheSplashAndGameOverAndTheBannerTheScreens()
	{
		launch(EMARKET.EMARKET_ANDROID);
		run(1.0f);
		// At one second the splash is still running and the banner is hidden, yet an interstitial
		// is already loaded.
		assertEquals(EGMODE.GMODE_SPLASHSCREEN, game.GameMode);
		assertEquals(View.GONE, game.adView.getVisibility());
		assertTrue(game.interstitial.isLoaded());
		run(1.0f);
		// By two seconds the menu is up and the flag has dropped, so the ad was shown between the
		// splash and the menu.
		assertEquals(EGMODE.GMODE_MENU, game.GameMode);
		assertFalse(game.interstitial.isLoaded());
		assertEquals(View.VISIBLE, game.adView.getVisibility());

		// Round 1 sets the interstitial to null first, so leaving game over must also work with no
		// ad object at all.
		for(int round = 0; round < 2; round++)
		{
			tap(game.menuScreen.buttonPlay);
			assertEquals(View.GONE, game.adView.getVisibility());
			assertTrue(game.interstitial.isLoaded());
			if(round == 1)
				game.interstitial = null;
			// Ends the game at once instead of playing it; half a second lets the game-over screen
			// appear before the tap leaves it.
			game.gameLoopScreen.gameOver = true;
			run(0.5f);
			tap(384, 500);
			assertEquals(EGMODE.GMODE_MENU, game.GameMode);
			assertEquals(View.VISIBLE, game.adView.getVisibility());
			if(round == 0)
				assertFalse(game.interstitial.isLoaded());
		}
	}

	@Test
	public void firstStartWithANetworkWritesItsMarker() throws Exception
	{
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// With no mobile entry and Wi-Fi disconnected there is no network, so the first start must
		// write no marker.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
		start();
		assertFalse(game.getFileStreamPath("firstStart").exists());
		controller.pause().stop().destroy();

		// With the saved mobile network put back, the second start writes the marker, whose first
		// byte is 1.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		start();
		FileInputStream marker = game.openFileInput("firstStart");
		assertEquals(1, marker.read());
		marker.close();
	}

	AlertDialog exitToBuyDialog()
	{
		// For these markets, exiting asks to buy instead of finishing.
		tap(game.menuScreen.buttonExit);
		tap(game.endScreen.exitGame);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(game.isFinishing());
		return dialog;
	}

	/**
	 * Presses a button of the dialog; the page it opened, if any.
	 */
	Intent press(AlertDialog dialog, int button)
	{
		// The short run lets the click handler act; the result is null when the button started
		// nothing.
		dialog.getButton(button).performClick();
		run(0.1f);
		return shadowOf(game).getNextStartedActivity();
	}

	@Test
	public void amazonAsksToBuyOnExitUntilAButtonIsPressed()
	{
		launch(EMARKET.EMARKET_AMAZON);
		run(2.0f);
		AlertDialog dialog = exitToBuyDialog();
		assertEquals("If you like Tap Jewels, please support us. Please rate this game or buy the fullversion", shadowOf(dialog).getMessage());
		// Declining opens nothing. The buyDialog file it left must exist, and it is deleted so
		// that the next exit asks again.
		assertNull(press(dialog, DialogInterface.BUTTON_NEGATIVE));
		assertTrue(game.getFileStreamPath("buyDialog").delete());

		tap(game.endScreen.menu);
		dialog = exitToBuyDialog();
		assertEquals("Buy Fullversion", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals(Uri.parse("amzn://apps/android?p=com.prilanor.tapjewelsfull"), press(dialog, DialogInterface.BUTTON_POSITIVE).getData());
		// Once a button has been pressed, exit finishes without asking.
		tap(game.endScreen.exitGame);
		assertTrue(game.isFinishing());
	}

	@Test
	@Config(qualifiers = "de")
	public void apitAsksInGermanAndRateOpensTheGamesPage()
	{
		launch(EMARKET.EMARKET_APIT);
		run(2.0f);
		AlertDialog dialog = exitToBuyDialog();
		// The de qualifier gives German button texts.
		assertEquals("zur Bewertung", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
		assertEquals(Uri.parse("appcenter://package/com.prilanor.tapjewels"), press(dialog, DialogInterface.BUTTON_NEUTRAL).getData());
		tap(game.endScreen.exitGame);
		assertTrue(game.isFinishing());
	}

	@Test
	public void tstoreShowsTheRatingThenTheMenuAndKoreanHelp()
	{
		start();
		int[] english = helpPage();
		controller.pause().stop().destroy();

		launch(EMARKET.EMARKET_TSTORE);
		// At 3.5 seconds the TSTORE splash still shows, longer than the Android build's two
		// seconds. The view pixel at (160, 200) must be strongly blue with little green.
		run(3.5f);
		assertEquals(EGMODE.GMODE_SPLASHSCREEN, game.GameMode);
		int rating = screen().getPixel(160, 200);
		assertTrue(android.graphics.Color.blue(rating) > 0x80 && android.graphics.Color.green(rating) < 0x40);
		run(1.0f);
		assertEquals(EGMODE.GMODE_MENU, game.GameMode);
		CMenuScreen menu = game.menuScreen;
		// Another second must not rebuild the menu screen.
		run(1.0f);
		assertSame(menu, game.menuScreen);
		// Compared with the English page kept above, the TSTORE help page must differ.
		assertFalse(Arrays.equals(english, helpPage()));
	}
}
