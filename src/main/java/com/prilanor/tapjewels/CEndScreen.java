package com.prilanor.tapjewels;

import android.content.Intent;
import android.net.Uri;

import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.Rectangle;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CEndScreen extends GameScreen {
	SpriteBatch spriteBatch;
	TapJewelsActivity mainGame;
	Texture2D texture;
	
	/**
	 * Hit areas in screen coordinates of the end texture, which is drawn at 0,0.
	 */
	Rectangle exitGame=new Rectangle(189,808,102,89); // rect to close the complete game
	Rectangle menu=new Rectangle(481,808,102,89); // rect to switch to main menu
	
	Rectangle moreGames=new Rectangle(0,0,1024,800);
	
	Vector2 endBannerPos=new Vector2(0,0);
	
	CEndScreen(TapJewelsActivity mGame) {
		mainGame=mGame;
		spriteBatch=TapJewelsActivity.spriteBatch;
	}

	@Override
	public void draw(Color defaultSceneColor) {
		spriteBatch.Draw(texture, endBannerPos, defaultSceneColor);
	}

	@Override
	public void update(float time) {
		if(mainGame.isPressedBack())
		{
			mainGame.switchGameMode(EGMODE.GMODE_MENU); // set game mode to main menu
		}
		// True only in the frame the finger lifts, so each tap acts once, at the last touch
		// position.
		if(!mainGame.currentToucheState.AnyTouch()&&mainGame.previousToucheState.AnyTouch()) // when the user has lifted his finger up...
		{
			int finger=0;
			Vector2 tPos=mainGame.previousToucheState.Position(finger); // position where the finger was lifted
			
			if(moreGames.Intersects(tPos))
			{
				try {
					// report the banner click in the background
					new Thread(new Runnable() {
						public void run() {
							try {
								String request="http://news.example/client/news.php?platform=android&game=tapbloxquitbanner&language=en&clientNewsId=0";
								DefaultHttpClient httpClient = new DefaultHttpClient();
							    HttpGet get = new HttpGet(request);
							    httpClient.execute(get);
							    httpClient.getConnectionManager().shutdown();
							} catch (Exception e) {
							}
						}
					}).start();
					
				} catch (Exception e) {
				}
				// The link opens whether or not the report succeeded. A failure to start it is
				// ignored.
				try
		        {
					 Intent intent =  new Intent(Intent.ACTION_VIEW,Uri.parse(mainGame.MoreGamesLink));
					 mainGame.startActivity(intent);
		        } 
		        catch (Exception e) 
		        {
		        }
			}
			else if(menu.Intersects(tPos)) // check if he has toched the menu button
			{
				mainGame.switchGameMode(EGMODE.GMODE_MENU); // set game mode to main menu
			}
			else if(exitGame.Intersects(tPos)) // check if he has toched the exit button
			{
				mainGame.Exit();
			}
		}
		
	}

	@Override
	public void LoadContent(ContentManager Content) {
		texture=Content.LoadTexture2D("gfx/EndScreen");
		
	}

}
