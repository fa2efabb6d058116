package com.prilanor.tapjewels;

import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

/**
 * Pooled particle. Instances are reused through init, and isThere marks whether one is in use.
 */
public class CParticle {

	GameActivity mGame;
	
	Texture2D mTexture;
	
	public boolean isThere = false;
	
	Vector2 pos;
	Vector2 velocity;
	Vector2 origin;
	float scale;
	Color sceneColor;
	
	float lifeTime;
	float maxLifeTime;
	
	//Creates an inactive particle
	public CParticle(GameActivity game) {
		
		//Save Reference to the game, we need for fast Access
		mGame = game;
		
		//We only create vectors here.
		//When we have 100 Particles we don't want
		//To create and delete an Instance every second
		//So we just give the particle another position later
		pos = new Vector2();
		origin = new Vector2();
		velocity = new Vector2();
		
		sceneColor = new Color(Color.White);
	}
	
	public void init(Texture2D tex, Vector2 ipos, Vector2 vel )
	{
		init(tex, ipos,vel, 1f, 0.0f);
	}
	
	/**
	 * Values are copied into this particle's own vectors, so the caller may reuse ipos and vel. A
	 * maxLifeTime of 0 or less means the particle never expires.
	 */
	public void init(Texture2D tex, Vector2 ipos, Vector2 vel, float iscale, float imaxLifeTime ) {
		
		mTexture = tex;
		pos.X =	ipos.X;
		pos.Y =	ipos.Y;
		origin.X = tex.halfWidth;
		origin.Y = tex.halfHeight;
		
		velocity.X =vel.X;
		velocity.Y =vel.Y;
		
		isThere = true;
		
		
		scale = iscale;
		
		lifeTime = 0f;
		maxLifeTime = imaxLifeTime;
		
	}
	
	public boolean update(float time) {
		
		boolean alive = false;
		
		
		lifeTime += time;
		// Once expired, update returns false and the particle is free for reuse.
		if(maxLifeTime > 0f && lifeTime > maxLifeTime) {
			isThere = false;
		} else {
			
			if(maxLifeTime > 0f) {
				pos.X += velocity.X * time;
				pos.Y += velocity.Y * time;
			} else {
				// With no lifetime, each step grows with the elapsed time, so the particle speeds
				// up.
				pos.X += velocity.X * lifeTime * time;
				pos.Y += velocity.Y * lifeTime * time;
			} 
			alive = true;
		}
		
		
		return alive;
	}
	
	public void draw(Color defaultSceneColor) {
		
		sceneColor.A = defaultSceneColor.A;
		
		//Fade out over the lifetime
		if(maxLifeTime > 0f) {
			// Linear fade: with A at 255 and half the lifetime gone, alpha becomes 255 - 127 =
			// 128.
			sceneColor.A -= (int)(sceneColor.A * (lifeTime/maxLifeTime));
		}
		
		// The color channels follow alpha, so the faded tint stays white.
		sceneColor.B = sceneColor.G = sceneColor.R = sceneColor.A;
		
		//Draws the particle to the backbuffer.
		GameActivity.spriteBatch.Draw(mTexture, pos, null, sceneColor, 
				0, origin, scale, SpriteEffects.None, 0);
	}
}
