/*
 * Runs a block-matching game on top of the engine's GameActivity: onCreate picks store links and
 * ad settings from the market constant, and LoadContent and loadGameData build the screens and
 * restore saved state. The engine's Update and Draw calls are routed to whichever screen GameMode
 * selects. Every screen change goes through switchGameMode, which remembers the previous mode and
 * makes the shared fade colour opaque. Update then fades that previous screen out over the new one
 * and calls onPreviouseScreenDisappeared when the fade ends. Per-mode scores and sound flags are
 * kept as XML attributes in private app files. Interstitial ads are created on the UI thread, and
 * both a closed ad and a missing ad lead to handleSplashSwitch, which leaves the splash screen.
 */
package com.prilanor.tapjewels;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;

import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.GameListener;
import com.prilanor.engine.Rectangle;
import com.prilanor.engine.SpriteFont;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class TapJewelsActivity extends GameActivity implements GameListener {
	
    
    /**
     * Starts true, and only the EMARKET_BLACKBERRY branch in onCreate sets it to false.
     */
    boolean isTrial = true;
    
	// Set this to your market
	enum EMARKET {
		EMARKET_AMAZON,
		EMARKET_TSTORE,
		EMARKET_ANDROID,
		EMARKET_APIT,
		EMARKET_JAPANTAIWAN,
		EMARKET_MOBIREACH,
		EMARKET_SAMSUNGAPP,
        EMARKET_BLACKBERRY
	};
	/**
	 * Read once, by the switch in onCreate, which derives the store links, the buy-dialog flag,
	 * the publisher ID and the platform string from it; changing it later has no effect on those.
	 */
	public EMARKET market = EMARKET.EMARKET_ANDROID;
	
	/**
	 * Default store links; onCreate overrides some of them per market, and the buy dialog opens
	 * the two package links through ACTION_VIEW intents.
	 */
	String MoreGamesLink = "http://www.games-publisher.example/gameslist.php";
	String TapJewelsMarketLink = "market://details?id="+"com.prilanor.tapjewels";
	String TapJewelsFullMarketLink = "market://details?id="+"com.prilanor.tapjewelsfull";
	
	String marketQRCodeImage = "";
	
	/**
	 * Passed to setAdUnitId for the interstitial in LoadContent; the EMARKET_BLACKBERRY branch
	 * replaces it.
	 */
	String publisherID = "ca-app-pub-0000000000000000/0000000000";
	
    AdRequest adRequest;
	AlertDialog.Builder BuyDialog;
	String buyDialogMessage;
	String buyDialogBuy;
	String buyDialogRate;
	String buyDialogNo;
	
	SpriteFont stdFont;
	
	Texture2D backGround;
	
	/**
	 * GameMode picks the screen that Update and Draw drive, and lastGameMode is the screen being
	 * faded out; only switchGameMode assigns them.
	 */
	public EGMODE GameMode = EGMODE.GMODE_START;
	public EGMODE lastGameMode = EGMODE.GMODE_START;
	/**
	 * Reset to 0 by switchGameMode on a real mode change; Update only adds frame time while it is
	 * below 10, so it stops near 10.
	 */
	public float globalScreenTimer = 0;
	
	/**
	 * All four channels always hold the same value, so one number acts as both brightness and
	 * alpha for the outgoing screen.
	 */
	Color defaultSceneColorFadeOut;
	
	CSplashScreen splashScreen;
	CMenuScreen menuScreen;
	CHelpScreen helpScreen;
	CEndScreen endScreen;
	CGameLoopScreen gameLoopScreen;
	
	/**
	 * Guards onPause and onWindowFocusChanged, which would otherwise touch gameLoopScreen before
	 * loadGameData has created it.
	 */
	boolean allGameDataLoaded = false;
	/**
	 * Result of gameLoopScreen.loadGameState; when true, the first handleSplashSwitch resumes the
	 * saved game instead of opening the menu.
	 */
	boolean switchToGame = false;
	String platform = "android";
    boolean interstitialLoaded = false;
    InterstitialAd interstitial = null;
    
    /**
     * Only when true does loadGameData call initBuyDialog.
     */
    boolean setBuyDialog = false; 
    
	float welcome = 0.0f;
	
	boolean fullscreenSwitched = false;
	
    AdView rectView = null;
    View rectViewAmazon = null;
    
    /**
     * True until the first handleSplashSwitch call; later calls ignore the saved-game flag and
     * always go to the menu.
     */
    boolean isinSplash = true;
    boolean rectViewisLoaded = false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		maxTime = 0.2f;
		
		setClearColor(0.2f, 0.4f, 0.6f, 1.0f);
		
        // Each branch overrides only the fields it names, and any other market keeps the defaults
        // declared above.
        switch(market)
        {
			case EMARKET_AMAZON:
				MoreGamesLink = "amzn://apps/android?p="+"com.prilanor.tapjewels"+"&showAll=1";
				TapJewelsFullMarketLink = "amzn://apps/android?p="+"com.prilanor.tapjewelsfull";
				TapJewelsMarketLink = "amzn://apps/android?p="+"com.prilanor.tapjewels";
				setBuyDialog = true;
				break;
			case EMARKET_ANDROID:
				MoreGamesLink = "market://search?q=pub:ExamplePublisher";
				marketQRCodeImage = "sharegfx/highscoreBannerQRGooglePlay.jpg";
				setBuyDialog = false;
				showLicenseScreenOnStart = true;
				break;
			case EMARKET_APIT:
				TapJewelsFullMarketLink = "appcenter://package/com.prilanor.tapjewelsfull";
				TapJewelsMarketLink = "appcenter://package/com.prilanor.tapjewels";
				setBuyDialog = true;
				break;
			case EMARKET_MOBIREACH:
				MoreGamesLink = "superstore://search?q=pub:127538";
				break;
			case EMARKET_BLACKBERRY:
				publisherID= "ca-app-pub-0000000000000000/1111111111";
                soundChannels = 8;
				MoreGamesLink = "http://appworld.blackberry.com/webstore/vendor/87726";
				platform = "blackberry";
                isTrial = false;
				break;
	        default:
	        	break;
        }
		
		// Set Default Screen Size
		screenSize = new Vector2(768,1024);
		
		setNativeResolution(screenSize.X,screenSize.Y);

		defaultSceneColorFadeOut = new Color(Color.White);
	
		setGameListener(this);
		
		setContentView(R.layout.activity_tap_jewels);
		// super.onCreate runs last, after the market settings, native resolution, listener and
		// content view have been set.
		super.onCreate(savedInstanceState);
	}
	
	Vector2 screenSize;
	
	Vector2 fullScreenAdButtonPos;
	Vector2 blockSize;
	Vector2 blockOrigin;
	Texture2D fullScreenAdButtonTeture;
	
	Rectangle tapFieldPos;
	
	/**
	 * Only the five colour types have changer textures; ROW, CROSS, COLUMN, CHANGER and anything
	 * else fall back to blue. It needs gameLoopScreen to be loaded.
	 */
	public Texture2D getBlockChangerTextureFromType(EBLOCKTYPE type)
	{
		Texture2D ret;

		switch(type)
		{
			case BLUE:ret=gameLoopScreen.blockChangerBlueTexture; break;
			case PINK:ret=gameLoopScreen.blockChangerPinkTexture; break;
			case GREEN:ret=gameLoopScreen.blockChangerGreenTexture; break;
			case YELLOW:ret=gameLoopScreen.blockChangerYellowTexture; break;
			case RED:ret=gameLoopScreen.blockChangerRedTexture; break;
			default:ret=gameLoopScreen.blockChangerBlueTexture; break;
		}
		
		return ret;
	}
	
	/**
	 * CHANGER has no case here, so it gets the blue texture, as does any unknown type.
	 */
	public Texture2D getBlockTextureFromType(EBLOCKTYPE type)
	{
		Texture2D ret;
		switch(type)
		{
			case BLUE:ret=gameLoopScreen.blockBlueTexture; break;
			case PINK:ret=gameLoopScreen.blockPinkTexture; break;
			case GREEN:ret=gameLoopScreen.blockGreenTexture; break;
			case YELLOW:ret=gameLoopScreen.blockYellowTexture; break;
			case RED:ret=gameLoopScreen.blockRedTexture; break;
			case ROW:ret=gameLoopScreen.blockRowTexture; break;
			case CROSS:ret=gameLoopScreen.blockCrossTexture; break;
			case COLUMN:ret=gameLoopScreen.blockColumnTexture; break;
			default:ret=gameLoopScreen.blockBlueTexture; break;
		}
		
		return ret;
	}
	
	/**
	 * Maps 0 to 8 to the enum values in order, and any other integer, such as -1 or 9, becomes
	 * BLUE instead of failing.
	 */
	public EBLOCKTYPE getBlockTypeFromInteger(int type)
	{
		EBLOCKTYPE ret=EBLOCKTYPE.BLUE;
		
		switch(type)
		{
			case 0:ret=EBLOCKTYPE.BLUE; break;
			case 1:ret=EBLOCKTYPE.PINK; break;
			case 2:ret=EBLOCKTYPE.GREEN; break;
			case 3:ret=EBLOCKTYPE.YELLOW; break;
			case 4:ret=EBLOCKTYPE.RED; break;
			case 5:ret=EBLOCKTYPE.ROW; break;
			case 6:ret=EBLOCKTYPE.CROSS; break;
			case 7:ret=EBLOCKTYPE.COLUMN; break;
			case 8:ret=EBLOCKTYPE.CHANGER; break;
			default:ret=EBLOCKTYPE.BLUE; break;
		}
		
		return ret;
	}
	
	/**
	 * Called by Update once the fade alpha crosses zero. It hides the ad when help is now shown,
	 * and when help was the previous screen it puts the help screen to sleep and shows the ad.
	 */
	public void onPreviouseScreenDisappeared()
	{

		switch(GameMode)
		{
			case GMODE_HOWTOPLAY: hideAd();break;
		}
		
		switch(lastGameMode)
		{
			case GMODE_HOWTOPLAY: helpScreen.goSleep();showAd();break;
	
		}
	}
	
	/**
	 * Switching to the current mode skips the fade reset, but still runs the ad calls and makes
	 * lastGameMode equal GameMode. For example, GAME to MENU shows the ad because GAME is being
	 * left, and MENU has no case of its own.
	 */
	public void switchGameMode(EGMODE newGameMode)
	{

		if(newGameMode!=GameMode)
		{
			globalScreenTimer = 0;
			
			// Makes the outgoing screen fully opaque so Update can fade it from 255 down to 0.
			defaultSceneColorFadeOut.A=defaultSceneColorFadeOut.B=defaultSceneColorFadeOut.G=defaultSceneColorFadeOut.R = 255;
		}	
		
		// Ad calls for the mode being left run before those for the mode being entered, so GAME to
		// SPLASHSCREEN shows the ad and then hides it again, ending hidden.
		switch(GameMode)
		{
			case GMODE_GAME:showAd();break;
			case GMODE_SPLASHSCREEN:showAd();break;

	
		}
		
		switch(newGameMode)
		{
			case GMODE_GAME:hideAd();resetUpdateTimer();break;
			// The help screen is prepared at once; goSleep only runs after the fade away from it
			// has finished.
			case GMODE_HOWTOPLAY: helpScreen.makeReady(); break;
			case GMODE_SPLASHSCREEN:hideAd();break;
		}
		
		lastGameMode = GameMode;
		GameMode = newGameMode; 
	}
	
	/**
	 * One high and last score pair per play mode, matched to the PMODE cases in
	 * switchHighScoreString and saveHighscore.
	 */
	int highScorepq;
	int lastScorepq;
	
	int highScoretc;
	int lastScoretc;
	
	int highScoresv;
	int lastScoresv;
	
	/**
	 * Display strings for the current play mode, refreshed by switchHighScoreString and
	 * saveHighscore.
	 */
	String highScoreString;
	String lastScoreString;
	
	/**
	 * An unlisted play mode leaves both strings as they were.
	 */
	void switchHighScoreString()
	{
		switch(gameLoopScreen.playMode)
		{
			case PMODE_PUZZLEQUEST:
				highScoreString = Integer.toString(highScorepq);
				lastScoreString = Integer.toString(lastScorepq);
				
				break;
			case PMODE_TIMECHALLENGE:
				highScoreString = Integer.toString(highScoretc);
				lastScoreString = Integer.toString(lastScoretc);
				
				break;
			case PMODE_SURVIVAL:
				highScoreString = Integer.toString(highScoresv);
				lastScoreString = Integer.toString(lastScoresv);
				
				break;
			default:
				break;
		
		}	
	}
	
	/**
	 * Any exception, such as no file on the first run, bad XML or a non-numeric attribute, resets
	 * all six scores to 0 and both strings to "0", including scores already parsed earlier in this
	 * method.
	 */
	public void loadHighscore()
    {
		  
		try {
	 
		FileInputStream fis= openFileInput("highscore");
		
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    DocumentBuilder builder = factory.newDocumentBuilder();
	    Document dom = builder.parse(fis);
	    Element root = dom.getDocumentElement();
		
	    String value;
	    
		value = root.getAttribute("highScorepq");
		// A missing attribute comes back as an empty string and is skipped, so that field keeps
		// its current value.
		if(value.length()>0)
			highScorepq =  Integer.parseInt(value);
		
		   
		value = root.getAttribute("lastScorepq");
		if(value.length()>0)
			lastScorepq =  Integer.parseInt(value);

	    
		value = root.getAttribute("highScoretc");
		if(value.length()>0)
			highScoretc =  Integer.parseInt(value);
		  
		value = root.getAttribute("lastScoretc");
		if(value.length()>0)
			lastScoretc =  Integer.parseInt(value);
			

		value = root.getAttribute("highScoresv");
		if(value.length()>0)
			highScoresv =  Integer.parseInt(value);
		    

		value = root.getAttribute("lastScoresv");
		if(value.length()>0)
			lastScoresv =  Integer.parseInt(value);
		   
		  // Reads gameLoopScreen.playMode, so this method must run after gameLoopScreen exists;
		  // loadGameData calls it last for that reason.
		  switchHighScoreString();
		    
		   fis.close();
		    
	  
		} catch (Exception e) {
			highScorepq = lastScorepq = highScoretc = lastScoretc = highScoresv = lastScoresv = 0;
			highScoreString = lastScoreString = "0";
		}
    }
	    
	/**
	 * Updates the pair for the current play mode, then rewrites all six values. Example: with high
	 * 500, a score of 300 gives high 500 and last 300, while a score of 700 sets both to 700.
	 */
	public void saveHighscore() 
	{
		
		switch(gameLoopScreen.playMode)
		{
			case PMODE_PUZZLEQUEST:
				if(gameLoopScreen.score > highScorepq)
					highScorepq = gameLoopScreen.score;
				
				lastScorepq = gameLoopScreen.score;
				highScoreString = Integer.toString(highScorepq);
				lastScoreString = Integer.toString(lastScorepq);
				
				break;
			case PMODE_TIMECHALLENGE:
				if(gameLoopScreen.score > highScoretc)
					highScoretc = gameLoopScreen.score;
				
				lastScoretc = gameLoopScreen.score;
				highScoreString = Integer.toString(highScoretc);
				lastScoreString = Integer.toString(lastScoretc);
				
				break;
			case PMODE_SURVIVAL:
				if(gameLoopScreen.score > highScoresv)
					highScoresv = gameLoopScreen.score;
				
				lastScoresv = gameLoopScreen.score;
				highScoreString = Integer.toString(highScoresv);
				lastScoreString = Integer.toString(lastScoresv);
				
				break;
			default:
				break;
		
		}
		
		
		 // The XML is built in memory first, and openFileOutput with MODE_PRIVATE then replaces
		 // the file, which keeps the attribute names that loadHighscore reads.
		 XmlSerializer serializer = Xml.newSerializer();
		    StringWriter writer = new StringWriter();
		    try {
		            serializer.setOutput(writer);
		            serializer.startDocument("UTF-8", true);
		            
		            serializer.startTag("", "Hscore");

		            serializer.attribute("", "highScoretc",Integer.toString( highScoretc));
		            serializer.attribute("", "lastScoretc",Integer.toString( lastScoretc));

		            serializer.attribute("", "highScoresv",Integer.toString( highScoresv));
		            serializer.attribute("", "lastScoresv",Integer.toString( lastScoresv));
		            
		            serializer.attribute("", "highScorepq",Integer.toString( highScorepq));
		            serializer.attribute("", "lastScorepq",Integer.toString( lastScorepq));

		            serializer.endTag("", "Hscore");

		            serializer.endDocument();
		            
		           //  save xml
		            FileOutputStream fos = openFileOutput("highscore",  MODE_PRIVATE);
		            // getBytes uses the default charset while the header says UTF-8; the values
		            // are digits only, so both encodings give the same bytes.
		            fos.write(writer.toString().getBytes());
		            fos.close();
		            
		            
		            
		    } catch (Exception e) {
		            e.printStackTrace();
		    } 
	}
	
	/**
	 * Points fallingVelocity along the difference between ComboTimerPos and startPos, then
	 * normalizes and scales it by 1000, so the speed does not depend on the distance.
	 */
	void initFalling(Vector2 startPos,Vector2 fallingVelocity)
	{
		Vector2.Sub(gameLoopScreen.ComboTimerPos,startPos,fallingVelocity);
		fallingVelocity.Normalize();
		fallingVelocity.Mul(1000.0f);
	}
	
	/**
	 * loadConfig runs before the music starts so the stored sound flags are already in place.
	 * gameLoopScreen is built before loadGameState and loadHighscore read it, and
	 * allGameDataLoaded is set last so lifecycle callbacks never see a half-built state.
	 */
	public void loadGameData()
	{
		stdFont= SpriteFont.loadSpriteFont(this, Content, "fonts/RubberStamp_font");
		
			
		loadConfig();

		loadMusic("0.mp3");
		playMusic();
		
		backGround = Content.LoadTexture2D("gfx/background");
		
		menuScreen = new CMenuScreen(this);
		menuScreen.LoadContent(Content);

		gameLoopScreen = new CGameLoopScreen(this);
		gameLoopScreen.LoadContent(Content);
		
		endScreen = new CEndScreen(this);
		endScreen.LoadContent(Content);
		
		helpScreen = new CHelpScreen(this);
		helpScreen.LoadContent(Content);
		
			
		if(setBuyDialog)
		{
			initBuyDialog();
		}
		
		 switchToGame = gameLoopScreen.loadGameState();
		
		loadHighscore();
		
		allGameDataLoaded = true;
	}

	/**
	 * If the file is missing or unreadable, the exception is swallowed and noSound and noMusic
	 * keep their current values.
	 */
	public void loadConfig()
    {
		try {
	 
		FileInputStream fis= openFileInput("ConfigData");
		
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    DocumentBuilder builder = factory.newDocumentBuilder();
	    Document dom = builder.parse(fis);
	    Element root = dom.getDocumentElement();
		
	    String value;
	    
		value = root.getAttribute("noSound");
		if(value != null)
		noSound =  Boolean.parseBoolean(value);
		
		   
		value = root.getAttribute("noMusic");
		if(value != null)
		noMusic =  Boolean.parseBoolean(value);

	    
		   fis.close();
		
		
		} catch (Exception e) {
			
			
		}
    }
	
	/**
	 * Writes the same attribute names that loadConfig reads, and ignores failures.
	 */
	public void saveConfig() 
	{
		
		 XmlSerializer serializer = Xml.newSerializer();
		    StringWriter writer = new StringWriter();
		    try {
		            serializer.setOutput(writer);
		            serializer.startDocument("UTF-8", true);
		            
		            serializer.startTag("", "ConfigData");

		            serializer.attribute("", "noSound",Boolean.toString( noSound));


		            serializer.attribute("", "noMusic",Boolean.toString( noMusic));


		            serializer.endTag("", "ConfigData");

		            serializer.endDocument();
		            
		            FileOutputStream fos = openFileOutput("ConfigData",  MODE_PRIVATE);
		            fos.write(writer.toString().getBytes());
		            fos.close();
		            
		            
		            
		    } catch (Exception e) {
		    	
		    } 
	}
	
	/**
	 * Only the Runnable's work is posted to the UI thread; the splash setup below runs on the
	 * calling thread at once. Fields set inside the Runnable, such as the interstitial, can
	 * therefore still be null for a while, and showFullScreenAd and loadFullScreenAd check for
	 * that.
	 */
	@Override
	public void LoadContent(final ContentManager Content)
	{
	
		runOnUiThread(new Runnable() {
			@Override
		    public void run() {
					
					final TapJewelsActivity mainGame = TapJewelsActivity.this;
					
				    AdRequest.Builder adb = new AdRequest.Builder();
				    adb.setGender(AdRequest.GENDER_FEMALE);
				    adRequest = adb.build();
				    		
					    	interstitial = new InterstitialAd(mainGame);
							interstitial.setAdUnitId(publisherID);
					
					// onAdClosed continues through handleSplashSwitch, the same path that
					// showFullScreenAd takes when no ad is ready.
					interstitial.setAdListener(new AdListener() {
		                public void onAdLoaded() {
		                    interstitialLoaded = true;
		                   
		                }
		                
		                public void onAdClosed(){
		                	handleSplashSwitch();

		                }
		            });
					
		    		blockSize = new Vector2(75,75);
		    		blockOrigin = new Vector2(blockSize.X / 2.0f, blockSize.Y / 2.0f);
		    	
		    		tapFieldPos = new Rectangle(159, 100, 600, 923);
		    
		    		// Round the display scale down to a power of two (max 8) for texture scaling
		    		float sc = scalefactor;
		    		
		    		if(scalefactor >= 8.0f)
		    			sc = 8.0f;
		    		else
		    			if(scalefactor >= 4.0f)
		    				sc = 4.0f;
		    				else
		    					if(scalefactor >= 2.0f)
		    						sc = 2.0f;
		    						else
		    							sc = 1.0f;
		    		
		    		textureScaleFactor = 1.0f /sc;
		    	
		    		
		    		  try
		   		      {
		    			  ConnectivityManager connMgr = (ConnectivityManager) mainGame
		  	    				.getSystemService(Context.CONNECTIVITY_SERVICE);
		  				NetworkInfo wifi = connMgr
		  					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		  				
		  				NetworkInfo mobile = connMgr
		  					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		  				
		  				boolean wifiConnected;
		  				// A null NetworkInfo, for a network type the device lacks, counts as not
		  				// connected.
		  				if (wifi == null)
		  					wifiConnected = false;
		  				else
		  					wifiConnected = wifi.isConnected();
		  								 					 								
		  				boolean mobileConnected;
		  				if (mobile == null)
		  					mobileConnected = false;
		  				else
		  					mobileConnected = mobile.isConnected();
		  			
						if (wifiConnected  || mobileConnected) 
		  			    {
						
							
							// Stays 0 if the file is missing, and read returns -1 on an empty
							// file; only a stored byte of 1 skips the request.
							int in = 0;

							 try
							 {
								 FileInputStream fis= openFileInput("firstStart");
								 in = fis.read();
								 fis.close();
							 }
							 catch(Exception e)
							 {
							 }
							 // Notify the server once on the first start
							 if(in != 1)
							 {	
							        	
								 	 // The marker is written before the request starts, so a
								 	 // request that fails is not retried on later starts.
								 	 FileOutputStream fos = openFileOutput("firstStart",  MODE_PRIVATE);
						        	 fos.write(1);
						        	 fos.close();	
									
									 // The request runs on its own thread because network calls on
									 // the UI thread are not allowed. The response is ignored, and
									 // errors are only printed.
									 new Thread(new Runnable()
									{
										
										@Override
										public void run() 
										{
													try
													{
														String packageName = getPackageName();
													
														String url = "http://www.games-publisher.example/client/news.php?platform="+platform+"&game="+packageName+"&language="+language+"&clientNewsId="+0;
														DefaultHttpClient client = new DefaultHttpClient();
														HttpGet ServerRequest = new HttpGet(url);
							
														client.execute(ServerRequest);
								
													}
													 catch (Exception ex){
														ex.printStackTrace();
													 }
										}
									}).start();
							}
						 }
		  			}catch (Exception ex){
		  				 
		  				}

		        }});
    
		// These lines run on the calling thread right away, without waiting for the UI Runnable.
		fullScreenAdButtonPos = new Vector2(500.0f,100.0f);
		fullScreenAdButtonTeture = Content.LoadTexture2D("gfx/AdExit");
		splashScreen = new CSplashScreen(this);
		splashScreen.LoadContent(Content);
		

		
		// GameMode starts as GMODE_START, so this is a real change: the fade is reset and the ad
		// is hidden.
		switchGameMode(EGMODE.GMODE_SPLASHSCREEN);
	}
	
	/**
	 * Once data is loaded, the game state is saved on every pause. The high score is saved and the
	 * pause overlay raised only while a game is running.
	 */
	@Override
	protected void onPause() {

		super.onPause();

		if(allGameDataLoaded)
		{
			gameLoopScreen.saveGameState();
			
			switch(GameMode)
			{
				case GMODE_GAME:saveHighscore();gameLoopScreen.showPause = true;break;
			}
		
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
	}
	
	/**
	 * Before the data is loaded, focus changes are ignored. After that, gaining focus restarts the
	 * music, and losing it stops the music and raises the pause overlay.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
	
		
		if (hasFocus) 
		{
				if(allGameDataLoaded)
					playMusic();
		}
		else
		{
			if(allGameDataLoaded)
			{
				stopMusic();
				gameLoopScreen.showPause = true;
			
			}
		}

	}
	
	
	
	@Override
	public void showBuyDialog()
	{
    	// Does nothing until createBuyDialog has built the builder.
    	if(BuyDialog!=null)
    		BuyDialog.show();
	}
	
	@Override
	public void createBuyDialog()
	{
		// German text is used when the locale's ISO 639-2 language code is "deu", and English
		// otherwise.
		if(locale.getISO3Language().equals("deu"))
		{
			buyDialogMessage = "Wenn Du Tap Jewels magst, bitte unterstütze uns, mit einer Bewertung oder dem Kauf der Vollversion";
			buyDialogBuy = "zur Vollversion";
			buyDialogRate= "zur Bewertung";
			buyDialogNo = "Nein Danke";
			
		}else 
		{
			buyDialogMessage = "If you like Tap Jewels, please support us. Please rate this game or buy the fullversion";
			buyDialogBuy = "Buy Fullversion";
			buyDialogRate= "Rate";
			buyDialogNo = "No Thanks";
		}
		
		BuyDialog = new AlertDialog.Builder(this);
    	BuyDialog.setMessage(buyDialogMessage);
    
    	BuyDialog.setPositiveButton(buyDialogBuy, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface arg0, int arg1) {

    			  try {

    	            	// All three buttons write a single byte of 1 to the "buyDialog" file. A
    	            	// failed write is ignored so the link still opens.
    	            	FileOutputStream fos = openFileOutput("buyDialog",  MODE_PRIVATE);
    	            	fos.write(1);
    	            	fos.close();
    		    	
    	    	    	}
    	    	    	catch(Exception e)
    	    	    	{
    	    	    		
    	    	    	}
    			
    			Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri
    					.parse(TapJewelsFullMarketLink));
    			startActivity(viewIntent);
    			
    		}
    	});
    	
    	BuyDialog.setNeutralButton(buyDialogRate, new DialogInterface.OnClickListener() {
    		
    		public void onClick(DialogInterface arg0, int arg1) {

    			  try {

    	            	FileOutputStream fos = openFileOutput("buyDialog",  MODE_PRIVATE);
    	            	fos.write(1);
    	            	fos.close();
    		    	
    	    	    	}
    	    	    	catch(Exception e)
    	    	    	{
    	    	    		
    	    	    	}
    			
    			Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri
    					.parse(TapJewelsMarketLink));
    			startActivity(viewIntent);
    			

    		}
    	});
    	
    	// Unlike the other two buttons, this one only writes the marker and opens no link.
    	BuyDialog.setNegativeButton(buyDialogNo, new DialogInterface.OnClickListener() {
    		
    		public void onClick(DialogInterface arg0, int arg1) {

    			  try {

    	            	FileOutputStream fos = openFileOutput("buyDialog",  MODE_PRIVATE);
    	            	fos.write(1);
    	            	fos.close();
    		    	
    	    	    	}
    	    	    	catch(Exception e)
    	    	    	{
    	    	    		
    	    	    	}

    		}
    	});
	}	
	
	@Override
	public void Update(float time)
	{

		// At 700 alpha units per second, a fade from 255 takes about 0.36 s, which is roughly 22
		// frames at 1/60 s.
		double fadetime = 700.0f * time;
		
		if(globalScreenTimer < 10.0f)
			globalScreenTimer += time;
		
		// Fade out the previous screen
		{
			double alphaout = defaultSceneColorFadeOut.A;
			
			if(alphaout>0.0)
			{
				alphaout -= fadetime;
			
				// This runs only on the frame where alpha goes from above 0 to 0 or below. Alpha
				// is then stored as 0, so the outer branch is skipped from then on and the
				// callback fires once per switch.
				if(alphaout <=0.0)
				{
					onPreviouseScreenDisappeared();
				}
			
				if(alphaout>=255)
					defaultSceneColorFadeOut.A=defaultSceneColorFadeOut.B=defaultSceneColorFadeOut.G=defaultSceneColorFadeOut.R = 255;
				else
					if(alphaout<=0.0)
						defaultSceneColorFadeOut.A=defaultSceneColorFadeOut.B=defaultSceneColorFadeOut.G=defaultSceneColorFadeOut.R = 0;
					else
						defaultSceneColorFadeOut.A=defaultSceneColorFadeOut.B=defaultSceneColorFadeOut.G=defaultSceneColorFadeOut.R = (int)alphaout;
			}
		}
		
		
		switch(GameMode)
		{
			case GMODE_GAME:gameLoopScreen.update(time);break;
			// Menu input and animation pause while the full-screen ad button overlay is up.
			case GMODE_MENU:if(!showFullScreenadButton)menuScreen.update(time);break;
			case GMODE_HOWTOPLAY: helpScreen.update(time);break;
			case GMODE_SPLASHSCREEN:splashScreen.update(time);break;
			case GMODE_ENDSCREEN:endScreen.update(time);break;
		}
		
		
		// While fullscreenSwitched is set, the overlay check is skipped for this frame, and the
		// flag is cleared at the end of Update.
		if(!fullscreenSwitched)
		if(showFullScreenadButton)
		{
			hideAd();
			
			
				// The overlay closes when a touch ends, meaning a touch in the previous frame and
				// none now, or when back is pressed.
				if((!currentToucheState.AnyTouch() && previousToucheState.AnyTouch()) ||
						isPressedBack())
					showFullScreenadButton = false;
		}
		
		fullscreenSwitched = false;
		
	}
	
	@Override
	public void newSufaceCreated() {
		
	}
	
	@Override
	public void surfaceChanged() {
		
	}
	
	/**
	 * The current screen is drawn first at full colour, and the previous screen is drawn over it
	 * with the fading colour while alpha is above 0. The ad button overlay is drawn last, on top
	 * of everything.
	 */
	@Override
	public void Draw() 
	{

		switch(GameMode)
		{
			
			case GMODE_GAME:gameLoopScreen.draw(Color.White);break;
			case GMODE_MENU:menuScreen.draw(Color.White);break;
			case GMODE_HOWTOPLAY: helpScreen.draw(Color.White); break;
			case GMODE_SPLASHSCREEN:if(!showFullScreenadButton)splashScreen.draw(Color.White);break;
			case GMODE_ENDSCREEN:endScreen.draw(Color.White);break;
			
		}
		
	
		if(defaultSceneColorFadeOut.A > 0)
		{
		
			switch(lastGameMode)
			{
				
				case GMODE_GAME:gameLoopScreen.draw(defaultSceneColorFadeOut);break;
				case GMODE_MENU:menuScreen.draw(defaultSceneColorFadeOut);break;
				case GMODE_HOWTOPLAY: helpScreen.draw(defaultSceneColorFadeOut); break;
				case GMODE_SPLASHSCREEN:if(!showFullScreenadButton)splashScreen.draw(defaultSceneColorFadeOut);break;
				case GMODE_ENDSCREEN:endScreen.draw(defaultSceneColorFadeOut);break;
			
			}
		}
		
		if(showFullScreenadButton)
		{
			spriteBatch.Begin();
			spriteBatch.Draw(backGround, Vector2.Zero, Color.White);
			spriteBatch.Draw(fullScreenAdButtonTeture, fullScreenAdButtonPos, Color.White);
			spriteBatch.End();
		}
	}

boolean showFullScreenadButton;

/**
 * Reached from the interstitial's onAdClosed or directly from showFullScreenAd. The first call
 * resumes the saved game behind the pause overlay, or opens the menu when no game was saved.
 */
public void handleSplashSwitch()
{
	
	  if(isinSplash)
	  {
		 if( switchToGame) 
		 {	
		               	 switchGameMode(EGMODE.GMODE_GAME);
		               	 welcome = 1.1f;
		               	 gameLoopScreen.showPause = true;
		     	         gameLoopScreen.updateTimerSize(0.0f);
		     	         
		     	         gameLoopScreen.addScore(0);
		}else  
		  {
			   switchGameMode(EGMODE.GMODE_MENU);
			   resetUpdateTimer(); 
		}
		  
		  isinSplash = false;
	  }
	  else
	  {
		  
			 switchGameMode(EGMODE.GMODE_MENU);
   			 resetUpdateTimer(); 
	  }
}

public void showFullScreenAd()
{
	runOnUiThread(new Runnable() {
		@Override
	    public void run() {
			
			// The loaded flag is cleared before show; handleSplashSwitch then runs later, from
			// onAdClosed.
			if(interstitial != null && interstitial.isLoaded())
			{
				interstitialLoaded = false;
				interstitial.show();
				
				
			}
			else
		    handleSplashSwitch();
		}});
}

/**
 * The outer check avoids posting when there is no interstitial; the inner check repeats it because
 * the Runnable runs later. adRequest is assigned in the same UI Runnable before interstitial, so a
 * non-null interstitial means adRequest is set.
 */
public void loadFullScreenAd()
{
	if(interstitial != null)
	{
		runOnUiThread(new Runnable() {
				@Override
			    public void run() {
					
					if(interstitial != null)
					{
						interstitial.loadAd(adRequest);
					}
				}});
	
	}
}

}
