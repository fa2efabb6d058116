package com.prilanor.engine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.gms.ads.AdView;

import java.util.Locale;
import java.util.Random;

/**
 * Runs a GameListener: a game view that draws the game in its native resolution scaled to the
 * screen and takes touches and the back key, and a frame loop on the main thread. The first frame
 * calls LoadContent; every later frame moves the input states on, calls Update with the time since
 * the last frame (at most maxTime) and redraws. Subclasses set their fields, the native resolution
 * and the listener before calling onCreate.
 */
public class GameActivity extends Activity
{
	public static SpriteBatch spriteBatch;
	public static boolean pixelPerfect = false;
	public static boolean onSDCard = false;
	public static String Direcory = "";

	public ContentManager Content;
	public GameListener listener;
	public float nativeWidth = 768;
	public float nativeHeight = 1024;
	/** Game pixels per screen pixel. */
	public float scalefactor = 1.0f;
	public float textureScaleFactor = 1.0f;
	public float maxTime = 0.1f;
	public Locale locale;
	public String language;
	public boolean noSound = false;
	public boolean noMusic = false;
	public int soundChannels = 4;
	public boolean softwareRenderer = false;
	public boolean showLicenseScreenOnStart = false;
	public boolean dataIsInZip = false;
	public ZipResourceFile expansionFile;

	public CTouchState currentToucheState = new CTouchState();
	public CTouchState previousToucheState = new CTouchState();
	public boolean currentBack = false;
	public boolean previouseBack = false;

	public SoundPool soundPool;
	public MediaPlayer music;
	public AdView adView;
	public View gameView;
	CTouchState touches = new CTouchState();
	boolean backDown = false;
	Vector2 lastTouchPos = new Vector2();
	int clearColor;
	boolean contentLoaded = false;
	boolean buyDialog = false;
	long lastUpdate;
	Random random = new Random();
	Handler handler = new Handler();
	Runnable frame = new Runnable()
	{
		@Override
		public void run()
		{
			handler.postDelayed(this, 16);
			nextFrame();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		locale = getResources().getConfiguration().locale;
		language = locale.getLanguage();
		soundPool = new SoundPool(soundChannels, AudioManager.STREAM_MUSIC, 0);
		Content = new ContentManager(this);
		spriteBatch = new SpriteBatch();
		gameView = new GameView(this);
		addContentView(gameView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		adView = new AdView(this);
		addContentView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		gameView.requestFocus();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		resetUpdateTimer();
		handler.postDelayed(frame, 16);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		handler.removeCallbacks(frame);
	}

	void nextFrame()
	{
		if(!contentLoaded)
		{
			listener.LoadContent(Content);
			contentLoaded = true;
			resetUpdateTimer();
		}
		else
		{
			previousToucheState.copyFrom(currentToucheState);
			currentToucheState.copyFrom(touches);
			if(currentToucheState.AnyTouch())
				lastTouchPos.copyFromVector(currentToucheState.Position(0));
			previouseBack = currentBack;
			currentBack = backDown;

			long now = SystemClock.uptimeMillis();
			float time = (now - lastUpdate) / 1000.0f;
			lastUpdate = now;
			listener.Update(time > maxTime ? maxTime : time);
		}
		gameView.invalidate();
	}

	public void setGameListener(GameListener listener)
	{
		this.listener = listener;
	}

	public void setNativeResolution(float width, float height)
	{
		nativeWidth = width;
		nativeHeight = height;
	}

	public void setClearColor(float r, float g, float b, float a)
	{
		clearColor = android.graphics.Color.argb((int) (a * 255), (int) (r * 255), (int) (g * 255), (int) (b * 255));
	}

	/**
	 * The next Update counts its time from now, so a long load is not taken as game time.
	 */
	public void resetUpdateTimer()
	{
		lastUpdate = SystemClock.uptimeMillis();
	}

	/**
	 * Where the last touch was, still there on the frame the finger lifts.
	 */
	public Vector2 getCurrentTouchPos()
	{
		return lastTouchPos;
	}

	/**
	 * True on the frame the back key is released.
	 */
	public boolean isPressedBack()
	{
		return !currentBack && previouseBack;
	}

	/**
	 * As XNA's Random.Next: from 0 (or min) up to but not including max.
	 */
	public int randomNext(int max)
	{
		return randomNext(0, max);
	}

	public int randomNext(int min, int max)
	{
		return max == min ? min : min + random.nextInt(max - min);
	}

	public void loadMusic(String name)
	{
		try
		{
			music = new MediaPlayer();
			music.setDataSource(Content.cacheFile(name).getPath());
			music.setLooping(true);
			music.prepare();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			music = null;
		}
	}

	public void playMusic()
	{
		if(music != null && !noMusic)
			music.start();
	}

	public void stopMusic()
	{
		if(music != null && music.isPlaying())
			music.pause();
	}

	public void hideAd()
	{
		adView.setVisibility(View.GONE);
	}

	public void showAd()
	{
		adView.setVisibility(View.VISIBLE);
	}

	/**
	 * From here on Exit shows the buy dialog until one of its buttons has written the buyDialog
	 * file.
	 */
	public void initBuyDialog()
	{
		buyDialog = true;
		listener.createBuyDialog();
	}

	public void Exit()
	{
		if(buyDialog && !getFileStreamPath("buyDialog").exists())
			listener.showBuyDialog();
		else
			finish();
	}

	/**
	 * Draws the game scaled from its native resolution to the view, and takes touches and the back
	 * key in game coordinates.
	 */
	class GameView extends View
	{
		GameView(Context context)
		{
			super(context);
			setFocusable(true);
			setFocusableInTouchMode(true);
		}

		@Override
		protected void onAttachedToWindow()
		{
			super.onAttachedToWindow();
			listener.newSufaceCreated();
		}

		@Override
		protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
		{
			scalefactor = Math.max(nativeWidth / width, nativeHeight / height);
			listener.surfaceChanged();
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			canvas.drawColor(clearColor);
			if(contentLoaded)
			{
				canvas.save();
				canvas.scale(1 / scalefactor, 1 / scalefactor);
				spriteBatch.canvas = canvas;
				listener.Draw();
				canvas.restore();
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			int action = event.getActionMasked();
			touches.count = 0;
			if(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL)
			{
				for(int i = 0; i < event.getPointerCount() && i < touches.positions.length; i++)
				{
					if(action == MotionEvent.ACTION_POINTER_UP && i == event.getActionIndex())
						continue;
					touches.positions[touches.count].X = event.getX(i) * scalefactor;
					touches.positions[touches.count].Y = event.getY(i) * scalefactor;
					touches.count++;
				}
			}
			return true;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			if(keyCode != KeyEvent.KEYCODE_BACK)
				return super.onKeyDown(keyCode, event);
			backDown = true;
			return true;
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event)
		{
			if(keyCode != KeyEvent.KEYCODE_BACK)
				return super.onKeyUp(keyCode, event);
			backDown = false;
			return true;
		}
	}
}
