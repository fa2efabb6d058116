/*
 * Shows a splash image, or a rating image for the TSTORE market, then after a delay loads the game
 * data and shows a full-screen ad, once only. LoadContent starts loading the ad and picks the
 * image. update adds up elapsed time until the delay has passed.
 */
package com.prilanor.tapjewels;

import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CSplashScreen extends GameScreen {

	SpriteBatch spriteBatch;
	TapJewelsActivity mainGame;
	Texture2D backGround;
	float loadGameData=0.0f;
	boolean isLoaded=false;
	
	public CSplashScreen(TapJewelsActivity mGame) {

		mainGame=mGame;	
		spriteBatch=TapJewelsActivity.spriteBatch;
	}

	@Override
	public void draw(Color defaultSceneColor) {
		spriteBatch.Begin();		
		spriteBatch.Draw(backGround, Vector2.Zero,defaultSceneColor);
		spriteBatch.End();
	}

	@Override
	public void update(float time) {

        // TSTORE shows the rating for four seconds, then loads the game data and goes on once.
        if (mainGame.market == TapJewelsActivity.EMARKET.EMARKET_TSTORE) {
            loadGameData+=time;
            // isLoaded keeps the load and ad from running again on later frames.
            if (loadGameData>=4.0f && isLoaded==false) {
                mainGame.loadGameData();
                mainGame.showFullScreenAd();
                isLoaded=true;
            }
        } else {
            // This branch checks the timer before adding the frame time, so loading happens on the
            // first frame after 1.5 seconds have built up.
            if (isLoaded==false) {
                if (loadGameData>=1.5f) {
                    mainGame.loadGameData();
                    mainGame.showFullScreenAd();
                    isLoaded=true;
                }

            }
            loadGameData+=time;
        }
	}

	@Override
	public void LoadContent(ContentManager Content) {	
        mainGame.loadFullScreenAd();
        if (mainGame.market == TapJewelsActivity.EMARKET.EMARKET_TSTORE) {
		    backGround =Content.LoadTexture2D("gfx/rating");
        } else {
            backGround =Content.LoadTexture2D("gfx/splashScreen");
        }

	}

}
