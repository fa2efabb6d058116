/*
 * Main menu screen for the game. The constructor lays out hit rectangles and positions for one of
 * two market layouts, LoadContent loads the textures and builds the trial-dependent buy button and
 * survival label, draw renders the menu each frame, and update reacts to a released touch or back
 * press. A touch acts when the current state has no touch but the previous one had one, and the
 * first matching button in update's else-if chain wins. State is shared through mainGame: the play
 * mode lives on gameLoopScreen, the noSound and noMusic flags are cycled here and saved, and
 * screen changes go through switchGameMode. LoadContent must run before draw or update, because
 * every texture and the buttonBuy rectangle are assigned only there.
 */
package com.prilanor.tapjewels;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;

import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.Rectangle;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CMenuScreen extends GameScreen {

	TapJewelsActivity mainGame;
	/**
	 * Shared batch taken from TapJewelsActivity; every draw call below goes through it between
	 * Begin and End.
	 */
	SpriteBatch spriteBatch;
	
	Texture2D gameLogoTexture;
	Texture2D buttonPlayTexture;
	Texture2D buttonHelpTexture;
	Texture2D buttonGameModeTexture;
	Texture2D labelGameModePuzzleQuestTexture;
	Texture2D labelGameModeTimeChallengeTexture;
	Texture2D labelGameModeSurvivalTexture;
	Texture2D buttonSoundOnTexture;
	Texture2D buttonSoundOffTexture;
	Texture2D buttonSoundFxTexture;
	Texture2D buttonPrilaNorTexture;
	Texture2D buttonFacebookTexture;
	Texture2D buttonShareTexture;
	Texture2D buttonExitTexture;
	Texture2D buttonBuyTexture;
	Texture2D iconLastScoreTexture;
	Texture2D iconHighScoreTexture;
	
	/**
	 * Half-size origins, so each mode label is drawn centred on labelGameModePos whatever its
	 * width.
	 */
	Vector2 labelGameModePuzzleQuestOrigin;
	Vector2 labelGameModeSurvivalOrigin;
	Vector2 labelGameModeTimeChallengeOrigin;
	
	Vector2 gameLogo;
	Vector2 labelGameModePos;
	Vector2 iconLastScore;
	Vector2 iconHighScore;
	Vector2 lastScorePos;
	Vector2 highScorePos;
	
	
	/**
	 * Touch areas in screen coordinates that are also the destination rectangles for their button
	 * textures in draw.
	 */
	Rectangle buttonPlay;
	Rectangle buttonHelp;
	Rectangle buttonSound;
	Rectangle buttonGameMode;
	Rectangle buttonPrilaNor;
	Rectangle buttonFacebook;
	Rectangle buttonExit;
	/**
	 * Touch area of the share button, which renders and shares a high score image.
	 */
	Rectangle sendScore;
	/**
	 * Created only in LoadContent: a real area when in trial, an empty Rectangle otherwise.
	 */
	Rectangle buttonBuy;
	

	CMenuScreen(TapJewelsActivity mGame) {
		
		//Reference to the game Class
		mainGame = mGame;
		
		//Alias to spriteBatch
		spriteBatch = TapJewelsActivity.spriteBatch;
		
		gameLogo = new Vector2(149, 295);
		
		// The TSTORE layout uses narrower play, help and mode buttons and moves the sound and
		// share buttons. In this layout buttonPrilaNor (x 439 to 560) overlaps sendScore (x 414 to
		// 475) and buttonExit (x 535 to 596), which is why update also checks the market before
		// acting on it.
		if(mainGame.market == TapJewelsActivity.EMARKET.EMARKET_TSTORE) {
			buttonPlay = new Rectangle(311, 454, 154, 51);
			buttonHelp = new Rectangle(307, 638, 154, 51);
			buttonSound = new Rectangle(293, 789, 61, 79);
			buttonGameMode = new Rectangle(308, 531, 156, 51);
			buttonPrilaNor = new Rectangle(439, 789, 121, 71);
			buttonFacebook = new Rectangle(158, 789, 75, 79);
			buttonExit = new Rectangle(535, 789, 61, 79);	
			sendScore = new Rectangle(414, 789, 61, 74);
		} else {
			buttonPlay = new Rectangle(265, 454, 249, 62);
			buttonHelp = new Rectangle(227, 638, 323, 63);
			buttonSound = new Rectangle(349, 789, 64, 71);
			buttonGameMode = new Rectangle(254, 531, 270, 62);
			buttonPrilaNor = new Rectangle(439, 789, 121, 71);
			buttonFacebook = new Rectangle(131, 789, 93, 66);
			buttonExit = new Rectangle(574, 789, 61, 71);	
			sendScore = new Rectangle(253, 789, 63, 72);
		}
		labelGameModePos = new Vector2(384, 595);
		
		iconLastScore = new Vector2(236, 732);
		iconHighScore = new Vector2(399, 725);
		// Score text sits to the right of its icon: last score at (276, 732), high score at (459,
		// 732).
		lastScorePos = new Vector2(iconLastScore.X + 40, iconLastScore.Y);
		highScorePos = new Vector2(iconHighScore.X + 60, iconHighScore.Y + 7);
	}
	
	@Override
	public void draw(Color defaultSceneColor) {

		
		// Begin and End bracket the whole frame; all Draw calls must fall between them.
		spriteBatch.Begin();
		
        //Draws the background image to the backbuffer.
        spriteBatch.Draw(mainGame.backGround, Vector2.Zero, defaultSceneColor);
        
        // The mouth and frame sprites are borrowed from gameLoopScreen, so the menu shows the same
        // backdrop as the game screen.
        spriteBatch.Draw(mainGame.gameLoopScreen.mouthTexture, mainGame.gameLoopScreen.mouthPos, defaultSceneColor);
        
        spriteBatch.Draw(mainGame.gameLoopScreen.gameFrameTexture, mainGame.gameLoopScreen.gameFramePos, defaultSceneColor);
	
        spriteBatch.Draw(gameLogoTexture, gameLogo, defaultSceneColor);
        spriteBatch.Draw(buttonPlayTexture, buttonPlay, defaultSceneColor);
        
        spriteBatch.Draw(buttonHelpTexture, buttonHelp, defaultSceneColor);

        spriteBatch.Draw(buttonGameModeTexture, buttonGameMode, defaultSceneColor);
        
        // Exactly one mode label is drawn for the three known modes; any other value draws none.
        switch (mainGame.gameLoopScreen.playMode) {
			case PMODE_PUZZLEQUEST:
				spriteBatch.Draw(labelGameModePuzzleQuestTexture, labelGameModePos, null, defaultSceneColor, 0, labelGameModePuzzleQuestOrigin, 1f, SpriteEffects.None, 0);
				break;
			case PMODE_TIMECHALLENGE:
				spriteBatch.Draw(labelGameModeTimeChallengeTexture, labelGameModePos, null, defaultSceneColor, 0, labelGameModeTimeChallengeOrigin, 1f, SpriteEffects.None, 0);
				break;
			case PMODE_SURVIVAL:
				spriteBatch.Draw(labelGameModeSurvivalTexture, labelGameModePos, null, defaultSceneColor, 0, labelGameModeSurvivalOrigin, 1f, SpriteEffects.None, 0);
				break;
			default:
				break;
		}
        
        // The texture shows the three sound states that update cycles through: music and effects,
        // effects only, or all off.
        if(!mainGame.noSound && !mainGame.noMusic)  {
        	spriteBatch.Draw(buttonSoundOnTexture, buttonSound, defaultSceneColor);	
        } else if(!mainGame.noSound && mainGame.noMusic)  {
        	spriteBatch.Draw(buttonSoundFxTexture, buttonSound, defaultSceneColor);	
		} else {
			spriteBatch.Draw(buttonSoundOffTexture, buttonSound, defaultSceneColor);
		}
		// Hidden for TSTORE, matching the market check that disables its touch in update.
		if(mainGame.market != TapJewelsActivity.EMARKET.EMARKET_TSTORE) {
			spriteBatch.Draw(buttonPrilaNorTexture, buttonPrilaNor, defaultSceneColor);

		}
		spriteBatch.Draw(buttonExitTexture, buttonExit, defaultSceneColor);
		spriteBatch.Draw(buttonFacebookTexture, buttonFacebook, defaultSceneColor);
		
		spriteBatch.Draw(buttonShareTexture, sendScore, defaultSceneColor);
		
		// buttonBuyTexture is loaded only when isTrial is true, so this guard also keeps a null
		// texture from being drawn.
		if(mainGame.market != TapJewelsActivity.EMARKET.EMARKET_TSTORE && mainGame.isTrial) {
			spriteBatch.Draw(buttonBuyTexture, buttonBuy, defaultSceneColor);
		}
		
		spriteBatch.Draw(iconLastScoreTexture, iconLastScore, defaultSceneColor);
		spriteBatch.DrawString(mainGame.stdFont, mainGame.lastScoreString, lastScorePos, defaultSceneColor);
		spriteBatch.Draw(iconHighScoreTexture, iconHighScore, defaultSceneColor);
		spriteBatch.DrawString(mainGame.stdFont, mainGame.highScoreString, highScorePos, defaultSceneColor);
        
        spriteBatch.End();
	}

	@Override
	public void update(float time) {

		//Check if back button was pressed
		if(!mainGame.currentBack && mainGame.previouseBack) {
			// Back acts on release: down in the previous frame and up in this one.
			mainGame.switchGameMode(EGMODE.GMODE_ENDSCREEN);
		}
		
		//Handle Touches
		if(!mainGame.currentToucheState.AnyTouch() && mainGame.previousToucheState.AnyTouch()) {
			
			// Position of the touch that just ended; every button below is tested against it.
			Vector2 tPos = mainGame.getCurrentTouchPos();
			
			//Checks if the more games button was released
			if(buttonPrilaNor.Intersects(tPos) && mainGame.market != TapJewelsActivity.EMARKET.EMARKET_TSTORE) {
				
				//WEB GAMES AND MORE
				try {
				    // Opens the MoreGamesLink address with whatever app handles ACTION_VIEW; any
				    // failure is printed and the menu stays.
				    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mainGame.MoreGamesLink));
				    mainGame.startActivity(viewIntent);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			else if(buttonGameMode.Intersects(tPos)) {
				
				// Cycles the mode by ordinal and wraps to 0 after PMODE_SURVIVAL, so repeated taps
				// visit every mode up to survival and then start over.
				int gm = mainGame.gameLoopScreen.playMode.ordinal();
				gm++;
				if(gm>EPlayMode.PMODE_SURVIVAL.ordinal()) {
					gm = 0;
				}
				// The high score string shown in the menu depends on the mode, so it is switched
				// right after the mode changes.
				mainGame.gameLoopScreen.playMode = mainGame.gameLoopScreen.getPlayModeFromInteger(gm);
				
				//Switch the HighScoreString
				mainGame.switchHighScoreString();
			}
			else if(buttonHelp.Intersects(tPos)) {
				//switch to Help Screen
				mainGame.switchGameMode(EGMODE.GMODE_HOWTOPLAY);
			}
			else if(buttonPlay.Intersects(tPos)) {
				 // Full version: reset the game loop before entering it so no state carries over
				 // from the last round.
				 if(!mainGame.isTrial) {
					// to play screen
					mainGame.gameLoopScreen.reset();
					mainGame.switchGameMode(EGMODE.GMODE_GAME);
				 } else {
					 // In trial, every mode but survival can start; survival only plays wrongSnd
					 // and stays on the menu.
					 if(mainGame.gameLoopScreen.playMode != EPlayMode.PMODE_SURVIVAL) {
							mainGame.gameLoopScreen.reset();
							mainGame.switchGameMode(EGMODE.GMODE_GAME);
					 } else {
						 mainGame.gameLoopScreen.wrongSnd.play();
					 }
				 }
			}
			else if(buttonExit.Intersects(tPos)) {
				//to exit screen
				mainGame.switchGameMode(EGMODE.GMODE_ENDSCREEN);
			}
			else if(buttonSound.Intersects(tPos)) {
				
				// Each tap moves one step: all on to effects only (music stopped), effects only to
				// all off, and all off back to all on with music restarted.
				if(!mainGame.noSound && !mainGame.noMusic)  {
					//turn off music
					mainGame.noMusic = true;
					mainGame.stopMusic();
					
				} else if(!mainGame.noSound && mainGame.noMusic)  {
					//turn off sound fx
					mainGame.noMusic = true;
					mainGame.noSound = true;
					
				} else {
					//turn music and sound fx back on
					mainGame.noMusic = false;
					mainGame.noSound = false;
					mainGame.playMusic();
				}
				
				//Save Options
				mainGame.saveConfig();
			}
			else if(buttonFacebook.Intersects(tPos)) {
				//STARTS FACEBOOK INTENT AND OPENS THE DEVELOPER PAGE
				try
				{
				  // Opens a web page with ACTION_VIEW; failures are silently ignored.
				  Intent viewIntent = new 
				    Intent(Intent.ACTION_VIEW,
				    Uri.parse("http://www.facebook.com/ExampleStudio"));
				  mainGame.startActivity(viewIntent); 
				}
				catch(Exception e)
				{}
			}
			else if(sendScore.Intersects(tPos)) {
				try
				{
					Intent picMessageIntent = new Intent(Intent.ACTION_SEND);
					picMessageIntent.setType("image/jpeg");
					
					Bitmap bmp;
					Canvas drawCanvas;
					// With a QR image name the banner is 600x170 and the QR code is drawn at x
					// 461; without one it is 460x170, the banner alone.
					if(mainGame.marketQRCodeImage.length() > 0) {
						
						bmp = Bitmap.createBitmap(600, 170, Bitmap.Config.ARGB_8888);
						
						// Opaque white shows wherever the images don't cover.
						bmp.eraseColor(android.graphics.Color.WHITE);
						
						InputStream in = mainGame.getAssets().open(mainGame.marketQRCodeImage);
						BitmapFactory.Options opt = new BitmapFactory.Options();
						// Decodes at raw pixel size with no density scaling, so the fixed offsets
						// and sizes used below match the asset pixels.
						opt.inScaled = false;
						Bitmap qrcode = BitmapFactory.decodeStream(in, null, opt);
						in.close();
						
						in = mainGame.getAssets().open("sharegfx/highscoreBanner.jpg");
						Bitmap background = BitmapFactory.decodeStream(in, null, opt);
						in.close();
						
						drawCanvas = new Canvas(bmp);
						drawCanvas.drawBitmap(background, 0, 0, new Paint());
						drawCanvas.drawBitmap(qrcode, 461,0,new Paint());
						
						// Both sources are already painted into bmp, so their pixel memory is
						// released at once.
						background.recycle();
						qrcode.recycle();
						
					} else {
						
						bmp = Bitmap.createBitmap(460, 170, Bitmap.Config.ARGB_8888);
						
						bmp.eraseColor(android.graphics.Color.WHITE);
						
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inScaled = false;
						
						InputStream in = mainGame.getAssets().open("sharegfx/highscoreBanner.jpg");
						Bitmap background = BitmapFactory.decodeStream(in, null, opt);
						in.close();
						
						drawCanvas = new Canvas(bmp);
						drawCanvas.drawBitmap(background, 0, 0, new Paint());
					}
					
					//Draw HighScore String
					Paint txt = new Paint();
					txt.setTextSize(24);
					txt.setColor(android.graphics.Color.WHITE);
					txt.setAntiAlias(true);
					// Centres the text across 456 pixels with its baseline at y 140; a string 100
					// pixels wide starts at x 178.
					drawCanvas.drawText(mainGame.highScoreString, (456 - txt.measureText(mainGame.highScoreString))/2, 140, txt);

					//Save Bitmap and share it
					String path = Environment.getExternalStorageDirectory().toString();
					File file = new File(path, "data/ExampleStudio");
					// Creates the folder if needed before the file is written into it.
					file.mkdirs();
					
					File file2 = new File(path, "data/ExampleStudio/sharescore.jpg");
					
					FileOutputStream fOut = new FileOutputStream(file2);
					// JPEG at quality 80, matching the image/jpeg type set on the intent.
					bmp.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
					fOut.flush();
					fOut.close();

					// The share target reads the image through a file Uri that points at the saved
					// file.
					picMessageIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file2));
					mainGame.startActivity(picMessageIntent); 
				}
				catch(Exception e)
				{
					// An asset, file or intent failure abandons the share and only prints the
					// trace.
					e.printStackTrace();
				}
			}
			else if(buttonBuy.Intersects(tPos)
				&& mainGame.isTrial
				&& mainGame.market != TapJewelsActivity.EMARKET.EMARKET_TSTORE) {
				// Only reached when no earlier button matched; the isTrial and market checks
				// mirror the ones that decide whether draw shows the button.
				try
				{
				  Intent viewIntent = new 
				    Intent(Intent.ACTION_VIEW,
				    		Uri.parse(mainGame.TapJewelsFullMarketLink));
				  mainGame.startActivity(viewIntent); 
				}
				catch(Exception e)
				{}
			}
		}
		
	}

	@Override
	public void LoadContent(ContentManager Content) {

		gameLogoTexture = Content.LoadTexture2D("gfx/gameLogo");
        buttonPlayTexture = Content.LoadTexture2D("gfx/buttonPlay");
        
        buttonHelpTexture = Content.LoadTexture2D("gfx/buttonHelp");

        buttonSoundOnTexture = Content.LoadTexture2D("gfx/buttonSoundOn");
        buttonSoundOffTexture = Content.LoadTexture2D("gfx/buttonSoundOff");
        buttonSoundFxTexture = Content.LoadTexture2D("gfx/buttonSoundFx");
        
        buttonShareTexture = Content.LoadTexture2D("gfx/buttonShare");
        
        if(mainGame.isTrial) {
	        buttonBuyTexture = Content.LoadTexture2D("gfx/buttonRemoveAds");
	        // Hit area at (154, 860) sized from the loaded texture, so it always matches the drawn
	        // image.
	        buttonBuy = new Rectangle(154, 860, buttonBuyTexture.Width, buttonBuyTexture.Height);
        } else {
        	// Non-trial builds get an empty rectangle, and update's isTrial check keeps it
        	// inactive.
        	buttonBuy = new Rectangle();
        }
        
        buttonGameModeTexture = Content.LoadTexture2D("gfx/buttonGameMode");
        buttonExitTexture = Content.LoadTexture2D("gfx/buttonExit");
        
        labelGameModePuzzleQuestTexture = Content.LoadTexture2D("gfx/buttonPuzzleQuest");
        labelGameModeTimeChallengeTexture = Content.LoadTexture2D("gfx/buttonTimeChallenge");
        labelGameModePuzzleQuestOrigin = new Vector2(labelGameModePuzzleQuestTexture.halfWidth,
        		labelGameModePuzzleQuestTexture.halfHeight);
        if(mainGame.isTrial) {
		    // Trial builds use a separate survival label texture; its origin is still computed
		    // from its own size.
		    labelGameModeSurvivalTexture = Content.LoadTexture2D("gfx/buttonSurvivalTrial");
		    labelGameModeSurvivalOrigin = new Vector2(labelGameModeSurvivalTexture.halfWidth,
		    		labelGameModeSurvivalTexture.halfHeight);
        } else {
        	labelGameModeSurvivalTexture = Content.LoadTexture2D("gfx/buttonSurvival");
		    labelGameModeSurvivalOrigin = new Vector2(labelGameModeSurvivalTexture.halfWidth,
		    		labelGameModeSurvivalTexture.halfHeight);
        }
        labelGameModeTimeChallengeOrigin = new Vector2(labelGameModeTimeChallengeTexture.halfWidth,
        		labelGameModeTimeChallengeTexture.halfHeight);
    
		buttonPrilaNorTexture = Content.LoadTexture2D("gfx/buttonPrilaNor");
		buttonFacebookTexture = Content.LoadTexture2D("gfx/buttonFacebook");

		iconLastScoreTexture = Content.LoadTexture2D("gfx/iconLastScore");
		iconHighScoreTexture = Content.LoadTexture2D("gfx/iconHighScore");
	}

}
