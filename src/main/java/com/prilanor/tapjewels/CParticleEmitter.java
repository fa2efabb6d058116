/*
 * Keeps a fixed pool of particles and spawns them with a random position, velocity and scale taken
 * between two corner values, then updates and draws only the live ones. init resets the pool and
 * turns the emitter on; before that, and after it switches itself off, every emit, update and draw
 * call does nothing. update advances both timers each frame. The interval-gated emit methods fire
 * only after deltaEmitt seconds have built up, then set the timer back to zero.
 */
package com.prilanor.tapjewels;

import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.MathHelper;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CParticleEmitter {
	/**
	 * Pool size for every emitter, so no emitter ever has more live particles than this.
	 */
	static int maxDrops = 10;

	CParticle[] drops;
	Texture2D texture;

	Vector2 aPosition;
	Vector2 bPosition;

	Vector2 aVelocity;
	Vector2 bVelocity;

	/**
	 * Scratch vectors reused for each spawn instead of allocating new ones.
	 */
	Vector2 tempVector1;
	Vector2 tempVector2;
	
	float minScale;
	float maxScale;
	float maxLifeTime;
	float emittTime;
	float deltaEmitt;
	float lastEmitt;
	public boolean isThere;
	GameActivity mGame;

	public CParticleEmitter(GameActivity game) {
		tempVector1 = new Vector2(0, 0);
		tempVector2 = new Vector2(0, 0);
		aPosition = new Vector2(0, 0);
		bPosition = new Vector2(0, 0);
		aVelocity = new Vector2(0, 0);
		bVelocity = new Vector2(0, 0);
		drops = new CParticle[maxDrops];
		for (int i = 0; i < maxDrops; i++) {
			drops[i] = new CParticle(game);
		}
		mGame = game;
	}

	public void init(Texture2D tex, Vector2 apos, Vector2 bpos,
			Vector2 avel, Vector2 bvel, float minscale,
			float maxscale, float imaxLifeTime, float emittTime,float deltaEmitt) {
		for (int i = 0; i < maxDrops; i++) {
			drops[i].isThere = false;
		}
		maxLifeTime = imaxLifeTime;
		texture = tex;
		aPosition.X = apos.X;
		aPosition.Y = apos.Y;
		bPosition.X = bpos.X;
		bPosition.Y = bpos.Y;

		aVelocity.X = avel.X;
		aVelocity.Y = avel.Y;
		bVelocity.X = bvel.X;
		bVelocity.Y = bvel.Y;
		minScale = minscale;
		maxScale = maxscale;
		
		isThere = true;
		
		// Starting lastEmitt at deltaEmitt lets the first interval-gated emit fire at once instead
		// of waiting a full interval.
		this.lastEmitt=deltaEmitt;	
		this.emittTime = emittTime;
		this.deltaEmitt=deltaEmitt;
	}

	

	/**
	 * Spawns one particle at the given point, with no interval gate and no position box. The scale
	 * works in thousandths, so scales 0.5 and 1.5 become randomNext(500, 1500) / 1000. It still
	 * resets the interval timer.
	 */
	public void emitt(Vector2 pos) {
		if (isThere) {
			lastEmitt=0.0f;
			for (int i = 0; i < maxDrops; i++) {
				if ( !drops[i].isThere) {
					tempVector1.X=mGame.randomNext((int) aVelocity.X,(int) bVelocity.X);
					tempVector1.Y=mGame.randomNext((int) aVelocity.Y,(int) bVelocity.Y);
					drops[i].init(texture, pos, tempVector1,
							mGame.randomNext((int) (minScale * 1000),(int) (maxScale * 1000)) / 1000.0f, maxLifeTime);
					break;
				}
			}
		}
	}

	public void emitt(int number) {
		if (isThere) {
			if(lastEmitt<deltaEmitt) {
				return;
			}
			lastEmitt=0.0f;
			// Clamping keeps the loop inside the pool array.
			if (number > maxDrops) {
				number=maxDrops;
			}
			// Only the first number slots are checked, and a live slot among them is skipped
			// rather than replaced by a later free one: emitt(3) with slot 1 live spawns at most
			// two.
			for (int i = 0; i < number; i++) {
				if ( !drops[i].isThere) {
					// Equal bounds skip randomNext. Min/Max let the corners be given in either
					// order. The int casts drop fractions, so bounds 1.7 and 3.2 sample between 1
					// and 3.
					if (aVelocity.X != bVelocity.X) {
						tempVector2.X=mGame.randomNext((int)MathHelper.Min(aVelocity.X, bVelocity.X ),(int)MathHelper.Max(aVelocity.X, bVelocity.X));
					} else {
						tempVector2.X=aVelocity.X;
					}					
					if (aVelocity.Y != bVelocity.Y) {
						tempVector2.Y=mGame.randomNext((int)MathHelper.Min(aVelocity.Y, bVelocity.Y ),(int)MathHelper.Max(aVelocity.Y, bVelocity.Y));
					} else {
						tempVector2.Y=aVelocity.Y;
					}					
					
					if (aPosition.X != bPosition.X) {
						tempVector1.X=mGame.randomNext((int)MathHelper.Min(aPosition.X, bPosition.X),(int)MathHelper. Max(aPosition.X, bPosition.X) );
					} else {
						tempVector1.X=aPosition.X;
					}						
					if (aPosition.Y != bPosition.Y) {
						tempVector1.Y=mGame.randomNext((int)MathHelper.Min(aPosition.Y, bPosition.Y), (int)MathHelper.Max(aPosition.Y, bPosition.Y));					
					} else {
						tempVector1.Y=aPosition.Y;
					}
					float usedScale = 0;
					if (minScale != maxScale) {
						// The scale range is multiplied by 1000 so the integer random gives a
						// scale to three decimals.
						usedScale=mGame.randomNext((int)(MathHelper.Min(minScale, maxScale)*1000),(int)(MathHelper.Max(minScale, maxScale)*1000))/1000.0f;	
					} else {
						usedScale=minScale;
				}
				drops[i].init(texture, tempVector1, tempVector2, usedScale, maxLifeTime);
			}
		}
	}
	}
	/**
	 * Still bound by the interval gate, so it can spawn nothing if called too soon after another
	 * emit.
	 */
	public void emittAll() {
		emitt(maxDrops);
	}

	/**
	 * Spawns at most one particle per call and stops once emittTime has run down, so continuous
	 * spawning lasts emittTime seconds after init.
	 */
	public void emitt() {
		if (isThere) {
			if(emittTime<=0.0f){
				return;
			}
			if(lastEmitt<deltaEmitt) {
				return;
			}
			lastEmitt = 0.0f;
			for (int i = 0; i < maxDrops; i++) {	
				if ( !drops[i].isThere) {
					if (aVelocity.X != bVelocity.X) {
						tempVector2.X=mGame.randomNext((int)MathHelper.Min(aVelocity.X, bVelocity.X ),(int)MathHelper.Max(aVelocity.X, bVelocity.X));
					} else {
						tempVector2.X=aVelocity.X;
					}					
					if (aVelocity.Y != bVelocity.Y) {
						tempVector2.Y=mGame.randomNext((int)MathHelper.Min(aVelocity.Y, bVelocity.Y ),(int)MathHelper.Max(aVelocity.Y, bVelocity.Y ));
					} else {
						tempVector2.Y=aVelocity.Y;
					}					
					
					if (aPosition.X != bPosition.X) {
						tempVector1.X=mGame.randomNext((int)MathHelper.Min(aPosition.X, bPosition.X),(int)MathHelper. Max(aPosition.X, bPosition.X) );
					} else {
						tempVector1.X=aPosition.X;
					}						
					if (aPosition.Y != bPosition.Y) {
						tempVector1.Y=mGame.randomNext((int)MathHelper.Min(aPosition.Y, bPosition.Y), (int)MathHelper.Max(aPosition.Y, bPosition.Y));					
					} else {
						tempVector1.Y=aPosition.Y;
					}
					float usedScale = 0;
					if (minScale != maxScale) {
						usedScale=mGame.randomNext((int)(MathHelper.Min(minScale, maxScale)*1000),(int)(MathHelper.Max(minScale, maxScale)*1000))/1000.0f;	
					} else {
						usedScale=minScale;
				}
					drops[i].init(texture, tempVector1, tempVector2, usedScale, maxLifeTime);
					// One free slot is filled per call.
					break;
				}
			}
		}
	}

	public void update(float time) {
		if (isThere) {
			emittTime -= time;
			lastEmitt+=time;
			boolean allDeleted=true;
			for (int i = 0; i < maxDrops; i++) {
				if (drops[i].isThere) {
					isThere=true;
					drops[i].update(time);
					allDeleted=false;
				}
			}
			// The emitter goes off once no particle is live. An update after init that comes
			// before any emit switches it off at once.
			if (allDeleted) {
				isThere=false;
			}
		}
	}

	public void draw(Color defaultSceneColor) {
		if (isThere) {
			for (int i = 0; i < maxDrops; i++) {
				if (drops[i].isThere) {
					drops[i].draw(defaultSceneColor);
				}
			}
		}
	}

}
