/*
 * Shows a three-page help sequence, drawing pages 0 and 1 at runtime as text on a background
 * texture and loading page 2 from an asset. LoadContent only allocates the texture array, so draw
 * relies on makeReady having built the textures; goSleep frees all three, and the next makeReady
 * builds them again. Each finger lift moves to the next page and sets a fade value, and draw uses
 * that value to overlay the previous page as it fades out. Going past the last page, or pressing
 * back, returns to the main menu.
 */
package com.prilanor.tapjewels;

import android.graphics.Paint;

import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CHelpScreen extends GameScreen {
	SpriteBatch spriteBatch;
	TapJewelsActivity mainGame;
	Texture2D[] howToPlayTextures;
	ContentManager contentManager;
	
	/**
	 * Page count; it sizes the texture array in LoadContent and bounds the page index in update.
	 */
	int howToPlayScreens;
	/**
	 * Overlay strength of the previous page, from 0 to 1; set to 1 on a page turn, then reduced by
	 * update.
	 */
	float howToPlayAlpha;
	int currentHowToPlayScreenIndex;
	
	/**
	 * makeReady calls this so the help always opens on page 0; draw adds no overlay on page 0, so
	 * the starting alpha of 1 just runs down unseen.
	 */
	public void reset()
	{
		howToPlayAlpha=1.0f;
		currentHowToPlayScreenIndex=0;
	}
	
	public CHelpScreen(TapJewelsActivity mGame) {
		mainGame=mGame;
		spriteBatch=TapJewelsActivity.spriteBatch;
		howToPlayScreens=3;
		howToPlayAlpha=0.0f;
		currentHowToPlayScreenIndex=0;
		
	}

	@Override
	public void draw(Color defaultSceneColor) {
		
		// Works on a copy, so setting the overlay channels below leaves the caller's scene color
		// unchanged.
		Color col=new Color(defaultSceneColor.R,defaultSceneColor.G,defaultSceneColor.B,
				defaultSceneColor.A);
		
		spriteBatch.Begin();
		spriteBatch.Draw(howToPlayTextures[currentHowToPlayScreenIndex], Vector2.Zero, defaultSceneColor);
		// Scales the fade to 0..255, caps it at the scene alpha and copies it into R, G and B;
		// e.g. howToPlayAlpha 0.5 with scene alpha 255 gives A=R=G=B=127.
		col.A=(int)(howToPlayAlpha*255);
		if(col.A>defaultSceneColor.A)
			col.A=defaultSceneColor.A;
		col.B=col.A;
		col.G=col.A;
		col.R=col.A;
		// Only pages 1 and 2 have a previous page to fade from, and it is drawn over the current
		// page.
		if(currentHowToPlayScreenIndex==1)
		{
			spriteBatch.Draw(howToPlayTextures[0], Vector2.Zero, col);
		}
		else if(currentHowToPlayScreenIndex==2)
		{
			spriteBatch.Draw(howToPlayTextures[1], Vector2.Zero, col);
		}
		
		spriteBatch.End();
	}

	@Override
	public void update(float time) {
		// Decays at 2 per second, so the overlay is gone after 0.5 seconds; at a frame time of
		// 1/60 s it drops about 0.033 per frame, about 30 frames.
		if(howToPlayAlpha>0.0f)
			howToPlayAlpha-=time*2.0f; // fade out the previous page
		if(howToPlayAlpha<0.0f)
			howToPlayAlpha=0.0f;
		
		// A tap counts on the one frame where the previous state had a touch and the current one
		// has none, so holding a finger down turns no pages and each lift turns exactly one.
		if(!mainGame.currentToucheState.AnyTouch()&&mainGame.previousToucheState.AnyTouch()) // when the user has lifted his finger up...
		{
			currentHowToPlayScreenIndex++;
			howToPlayAlpha=1.0f;
			// Past the last page the index is clamped back to 2 and the fade cleared, so the
			// screen holds valid values before it switches to the menu.
			if(currentHowToPlayScreenIndex>howToPlayScreens-1)
			{
				howToPlayAlpha=0.0f;
				currentHowToPlayScreenIndex=howToPlayScreens-1;
				mainGame.switchGameMode(EGMODE.GMODE_MENU);
			}
		}
		
		// Back leaves from any page; the index is left as it is because makeReady's reset brings
		// it back to 0 on the next visit.
		if(mainGame.isPressedBack())
		{
			howToPlayAlpha=0.0f;
			mainGame.switchGameMode(EGMODE.GMODE_MENU);
		}
	}

	@Override
	public void LoadContent(ContentManager Content) {
		// Kept so makeReady and goSleep can create and delete the page textures long after
		// loading.
		contentManager=Content;
		// Entries stay null until createHelpScreen fills them, and makeReady checks that null
		// state.
		howToPlayTextures=new Texture2D[howToPlayScreens];
	}
	
	/**
	 * Deletes all three page textures and nulls their slots, which is the state makeReady looks
	 * for to rebuild them.
	 */
	public void goSleep()
	{
		contentManager.deleteTexture(howToPlayTextures[0]);
		contentManager.deleteTexture(howToPlayTextures[1]);
		contentManager.deleteTexture(howToPlayTextures[2]);
		howToPlayTextures[2]=howToPlayTextures[1]=howToPlayTextures[0]=null;
	}
	
	public void makeReady()
	{
		reset();
		// A null first slot means the pages are absent, either on first use after LoadContent or
		// after goSleep.
		if(howToPlayTextures[0]==null)
		{
			createHelpScreen();
		}
	}
	
	String getKoreaStringScreen2()
	{
		return "\uacf5\ud1b5\uc0ac\ud56d:\n\ud2b9\ubcc4\ud55c \uc544\uc774\ud15c\ub4e4\uc744 \uc0ac\uc6a9\ud558\uc5ec \uac8c\uc784\uc0c1\uc758\n\ubcf4\uc11d\uc744 \uc81c\uac70\ud558\uc138\uc694 (\uc0c9\uae54\ubcc0\uacbd,\uac00\ub85c\uc904 \uc0ad\uc81c,\n\uc138\ub85c\uc904 \uc0ad\uc81c,\uac00\ub85c\uc138\ub85c \uc0ad\uc81c)\n2\ubc30\uc758 \uc810\uc218\ub97c \uc5bb\uae30 \uc704\ud574 \uc81c\ud55c\ub41c\n\uc2dc\uac04 \uc548\uc5d0\uc11c \ube60\ub974\uac8c \uac8c\uc784\uc744 \uc9c4\ud589\ud558\uc138\uc694.";
	}
	
	String getKoreaStringScreen1()
	{
		return "\ud37c\uc990 \ud018\uc2a4\ud2b8\n\ubcf4\uc11d\uc744 \uc5c6\uc560\uae30 \uc704\ud574 \ub2f9\uc2e0\uc740 \uc801\uc5b4\ub3c4 2\uac1c \n\uc774\uc0c1\uc758 \ub3d9\uc77c\ud55c \ubcf4\uc11d\uc774 \ud544\uc694\ud569\ub2c8\ub2e4. \uc0c8\ub85c\uc6b4 \n\uc544\uc774\ud15c\ub4e4\uc744 \uc5bb\uae30 \uc704\ud574 3\uac1c \ud639\uc740 \uadf8 \uc774\uc0c1\uc758 \n\ub3d9\uc77c\ud55c \ubcf4\uc11d\uc744 \ucc3e\uc544 \uc81c\uac70\ud558\uc138\uc694.\n\ub354 \ub9ce\uc740 \ubcf4\uc11d\uc744 \ud55c\ubc88\uc5d0 \uc5c6\uc568\uc218\ub85d \uc0c8\ub85c\uc6b4\n\uc544\uc774\ud15c\uc744 \ub354 \uc5bb\uc744 \uc218 \uc788\uc2b5\ub2c8\ub2e4.\n\ub354\uc774\uc0c1 \uc77c\uce58\ud558\ub294 \uc9dd\uc774 \uc5c6\uc744\ub54c\n\uac8c\uc784\uc740 \uc885\ub8cc\ub429\ub2c8\ub2e4.\n\n\ud0c0\uc784\uc5b4\ud0dd\n\uc2dc\uac04\uc774 \uacc4\uc18d \ud758\ub7ec\uac00\ubbc0\ub85c 3\uac00\uc9c0 \ud639\uc740 \uadf8 \n\uc774\uc0c1 \ub3d9\uc77c\ud55c \ubcf4\uc11d\uc744 \ube60\ub974\uac8c \ub9de\ucdb0 \ub354 \n\ub9ce\uc740 \uc2dc\uac04\uc744 \uc5bb\uc73c\uc138\uc694.\n\uc2dc\uac04\uc774 \ub2e4 \ud758\ub7ec\uac00\uba74 \uac8c\uc784\uc740 \uc885\ub8cc\ub429\ub2c8\ub2e4.\n\n\uc11c\ubc14\uc774\ubc8c\n\uc2dc\uac04\uc81c\ud55c\uc774 \uc5c6\ub294 \ubaa8\ub4dc\uc774\uc9c0\ub9cc 3\uac1c \ubbf8\ub9cc\uc758\n \ub3d9\uc77c\ud55c \ubcf4\uc11d\uc744 \ub9de\ucd94\uac8c \ub418\uba74 \uc0dd\uba85\uc5d0\ub108\uc9c0\uac00\n \uc904\uc5b4\ub4e4\uac8c \ub429\ub2c8\ub2e4. 4\uac1c \ud639\uc740 \uadf8 \uc774\uc0c1\uc758\n\ub3d9\uc77c\ud55c \ubcf4\uc11d\uc744 \ub9de\ucd94\uac8c \ub418\uba74 \uc0c8\ub85c\uc6b4\n\uc0dd\uba85\uc5d0\ub108\uc9c0\ub97c \uc5bb\uac8c \ub418\ub2c8 \ub3c4\uc804\ud558\uc2ed\uc2dc\uc694.\n\uac8c\uc784\uc744 \uc27d\uac8c \ud480\uc5b4\ub098\uac00\uae30\n \uc704\ud574 1\uac1c \ud639\uc740 2\uac1c\uc758 \ube44\uc2b7\ud55c \ubcf4\uc11d\ub4e4\uc744\n \uba3c\uc800 \uc81c\uac70\ud558\ub294\uac83\uc774 \ub3c4\uc6c0\uc774 \ub418\uc9c0\ub9cc,\n\uc0dd\uba85\uc5d0\ub108\uc9c0\uac00 \uc904\uc5b4\ub4dc\ub294\uac83\uc5d0 \uc8fc\uc758\ud558\uc138\uc694.";
	}
	
	String getGermanStringScreen1()
	{
		return "Puzzle Quest\nMan braucht mindestens zwei gleiche\nJuwelen um sie vom Spielfeld zu \nentfernen. Finde 3 oder mehr gleiche\nJuwelen um das Spielfeld mit neuen\nObjekten zu füllen. Je mehr man \nauf einmal entfernen kann, desto\nmehr Neue bekommt man. Das Spiel\nist vorbei, wenn es keine \nÜbereinstimmungen mehr gibt.\n\nTime challenge\nFinde 3 oder mehr gleiche Juwelen, \nman muss schnell sein um mehr Zeit\nzu spielen zu bekommen, denn die \nZeit vergeht. Das Spiel endet,\nwenn die Zeit zuende ist.\n\nSurvival (Nur vollversion)\nMan spielt ohne Zeitlimit, aber \ndie Lebensenergie sinkt wenn man\nweniger als 3 identische Juwelen \nentfernt. Versuche 4 oder mehr gleiche\nJuwelen zu finden um neue Energie \nzu erhalten. Entferne 1 oder 2 \nJuwelen um das Spielfeld für bessere\nKombinationen zu ändern, dies \nreduziert jedoch Energie\nDas Spiel endet wenn die Lebens\nEnergie zu Ende ist.";
	}
	
	String getGermanStringScreen2()
	{
		return "Gemeinsame Eigenschaften:\nSpezielle Objekte um das Spielfeld\nzu säubern (ColorCleaner, RowCleaner,\nColumnCleaner, CrossCleaner)\nDurch eine schnelle Spielweise\nbekommt man für eine Weile doppelte\nPunkte.\n\nHinweis: Time challange ist ähnlich\ndes Spielprinzipes unseres \"Tap Blox\",\naber mit angepasster Geschwindigkeit\nund dem neuen Spezialobjekt\nColorCleaner), so fühlt sich das \nSpiel anders an und es gibt keinen\nGrund um Tap Blox zu deinstallieren ;)";
	}
	
	String getEnglishStringScreen1()
	{
		return "Puzzle Quest\nYou need at least two identical \njewels to remove it from the \nplayfield. Find 3 or more identical \njewels to to fill the playfield with\nnew items. The more you can \nremove at once, the more new you \nget. The game is over, if there are \nno more matches.\n\nTime Challenge\nMatch 3 or more identical jewels, \nbe fast to get more time to play, \nbecause the time goes by.\nThe game is over if the time is up.\n\nSurvial (Full Version only)\nPlay without time limit, but your live \nenergy is decreases if you match \nless than 3 identical jewels. \nTry to match 4 or more identical \njewels to get new live energy. \nRemove 1 or 2 similar jewels to \nchange your playfield for better \nmatches but be careful whith \ndropping your energy.\nThe game ends if your live energy \ncomes to an end.";
	}
	
	String getEnglishStringScreen2()
	{
		return "Common Features:\nUse special items to clean up the \nplayfield (ColorCleaner, \nRowCleaner, ColumnCleaner, \nCrossCleaner)\nPlay fast to get double points for a \nlimited time.\n\n\nNote: Time Challenge Game Mode \nis similar to our game \"Tap Blox\",\nbut with adjusted speed settings \nand the new special item \n\"ColorCleaner\", so it is new fun and \nno need to remove tap blox from \nyour device ;)";
	}
	
	void createHelpScreen()
	{
		// Loaded into RAM only, so the text can be drawn onto the bitmap before loadBitMapInVRAM
		// uploads it.
		howToPlayTextures[0]=contentManager.LoadTexture2DInRAMOnly("gfx/howToPlayBack");
		// One opaque white, antialiased paint with text size 26 serves both text pages.
		Paint nPaint=new Paint();
		
		nPaint.setARGB(255,255,255,255);
		nPaint.setTextSize(26.f);
		nPaint.setAntiAlias(true);
		// The language is chosen by market first and device language second: the TSTORE market
		// gets getKoreaStringScreen1 at x 110, an ISO3 language of "deu" gets German, and every
		// other case gets English, both at x 130.
		if(mainGame.market==TapJewelsActivity.EMARKET.EMARKET_TSTORE)
		{
			howToPlayTextures[0].drawString(getKoreaStringScreen1(), 110, 10, nPaint);
		}
		else if(mainGame.locale.getISO3Language().equals("deu"))
		{
			howToPlayTextures[0].drawString(getGermanStringScreen1(), 130, 10, nPaint);
		}
		else
		{
			howToPlayTextures[0].drawString(getEnglishStringScreen1(), 130, 10, nPaint);
		}
		howToPlayTextures[0].loadBitMapInVRAM(true);
		
		// The background is loaded again for page 1, so page 1 gets its own bitmap for its text
		// and does not draw over page 0's text.
		howToPlayTextures[1]=contentManager.LoadTexture2DInRAMOnly("gfx/howToPlayBack");
		if(mainGame.market==TapJewelsActivity.EMARKET.EMARKET_TSTORE)
		{
			howToPlayTextures[1].drawString(getKoreaStringScreen2(), 110, 10, nPaint);
		}
		else if(mainGame.locale.getISO3Language().equals("deu"))
		{
			howToPlayTextures[1].drawString(getGermanStringScreen2(), 130, 10, nPaint);
		}
		else
		{
			howToPlayTextures[1].drawString(getEnglishStringScreen2(), 130, 10, nPaint);
		}
		howToPlayTextures[1].loadBitMapInVRAM(true);
		
		// The third page is a finished asset with no text drawn on it, so it is loaded straight
		// with LoadTexture2D.
		howToPlayTextures[2]=contentManager.LoadTexture2D("gfx/help2");
	}

}
