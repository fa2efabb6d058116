package com.prilanor.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the game's data by name, without extension: textures are PNG files, scaled by the game's
 * textureScaleFactor.
 */
public class ContentManager
{
	GameActivity game;

	public ContentManager(GameActivity game)
	{
		this.game = game;
	}

	/**
	 * Opens a data file the way CLayoutObjXNA.load does: from the SD card, the expansion file or
	 * the assets.
	 */
	public InputStream openFile(String file) throws IOException
	{
		if(GameActivity.onSDCard)
			return new FileInputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + GameActivity.Direcory + file);
		return game.dataIsInZip ? game.expansionFile.getInputStream(file) : game.getAssets().open(file);
	}

	/**
	 * Copies a data file into the cache folder, for the players and typefaces that read files.
	 */
	public File cacheFile(String file) throws IOException
	{
		File copy = new File(game.getCacheDir(), file.replace('/', '_'));
		InputStream in = openFile(file);
		FileOutputStream out = new FileOutputStream(copy);
		byte[] buffer = new byte[8192];
		for(int read = in.read(buffer); read > 0; read = in.read(buffer))
			out.write(buffer, 0, read);
		out.close();
		in.close();
		return copy;
	}

	Texture2D loadTexture(String name, boolean inRAMOnly)
	{
		Bitmap bitmap;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inMutable = inRAMOnly;
		try
		{
			InputStream in = openFile(name + ".png");
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
		}
		catch(IOException e)
		{
			throw new RuntimeException(e);
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scale = game.textureScaleFactor;
		if(scale != 1.0f)
		{
			Bitmap scaled = Bitmap.createBitmap(Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(scaled);
			canvas.scale(scaled.getWidth() / (float) width, scaled.getHeight() / (float) height);
			canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
			bitmap.recycle();
			bitmap = scaled;
		}
		return new Texture2D(bitmap, width, height, inRAMOnly);
	}

	public Texture2D LoadTexture2D(String name)
	{
		return loadTexture(name, false);
	}

	/**
	 * Layouts load through here. Canvas textures outlive the surface, so there is nothing more to
	 * manage than LoadTexture2D does.
	 */
	public Texture2D LoadManagedTexture2D(String name)
	{
		return loadTexture(name, false);
	}

	public Texture2D LoadTexture2DInRAMOnly(String name)
	{
		return loadTexture(name, true);
	}

	public SpriteFont LoadSpriteFont(String name)
	{
		return SpriteFont.loadSpriteFont(game, this, name);
	}

	public void deleteTexture(Texture2D texture)
	{
		texture.image.recycle();
		texture.image = null;
	}
}
