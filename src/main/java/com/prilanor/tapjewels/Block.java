package com.prilanor.tapjewels;

import com.prilanor.engine.Rectangle;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class Block {
	TapJewelsActivity mainGame;
	Rectangle rect;
	int row;
	int column;
	
	
	EBLOCKTYPE changerType;
	EBLOCKTYPE type;
	
	Texture2D texture;
	Vector2 pos;
	boolean isThere;
	boolean changerNotification; // if a changer change the type, tell it(in the next update the notification automatically be set to false)
	float nextChangerType;
	float notificationSignTimer;
	
	float MoveToX; // position where the objects moves to
	
	Vector2 tmpVector;
	
	
	public Block(TapJewelsActivity mGame)
	{
		mainGame=mGame;
		changerNotification=false;
		isThere=false;
		pos=new Vector2();
		rect=new Rectangle();
		nextChangerType=0;
		tmpVector=new Vector2();
	}
	
	public void init(Vector2 position,EBLOCKTYPE type)
	{
		changerNotification=false;
		pos.X=position.X;
		pos.Y=position.Y;
		rect.X=(int) pos.X;
		rect.Y=(int) pos.Y;
		MoveToX=pos.X; // init the MoveToX postion with the actual position of the new created object
		rect.Width=(int) mainGame.blockSize.X;
		rect.Height=(int) mainGame.blockSize.Y;
		isThere=true;
		this.type=type;
		if(type==EBLOCKTYPE.CHANGER)
		{
			// a changer starts with a random block type
			changerType=mainGame.getBlockTypeFromInteger(mainGame.randomNext(5));
			nextChangerType=0;
			texture=mainGame.getBlockChangerTextureFromType(this.changerType);
		}
		else
		{
			texture=mainGame.getBlockTextureFromType(type);
		}
	}
	
	public void setPosInColumn(int column)
	{
		// Target x for the slide in update. Column 3 with 64-wide blocks and a field x of 32 gives
		// 224.
		MoveToX=column*mainGame.blockSize.X+mainGame.tapFieldPos.X;
	}
	
	void changeTypeTo(EBLOCKTYPE type)
	{
		this.type=type;
		if(type==EBLOCKTYPE.CHANGER)
		{
			// a changer starts with a random block type
			nextChangerType=0;
			changerType=mainGame.getBlockTypeFromInteger(mainGame.randomNext(5));
			texture=mainGame.getBlockChangerTextureFromType(this.changerType);
		}
		else
		{ 
			texture=mainGame.getBlockTextureFromType(type);
		}
	}
	
	void initFalling(Vector2 fallingVelocity)
	{
		mainGame.initFalling(this.pos,fallingVelocity);
	}
	
	void update(float time)
	{
		pos.Y+=1000.0f*time; // move down by 10 with 100 fps
		
		// Slides toward MoveToX at 500 units per second and clamps on arrival, so it never
		// overshoots. At 0.016 s one step is 8.
		if(pos.X!=MoveToX)
		{
			if(pos.X<MoveToX)
			{
				pos.X+=time*500.f;
				if(pos.X>MoveToX)
				{
					pos.X=MoveToX;
				}
			}
			else
			{
				pos.X-=time*500.f;
				if(pos.X<MoveToX)
				{
					pos.X=MoveToX;
				}
			}
			rect.X=(int)pos.X;
		}
		// Cleared before the changer check below, so the flag is true only during the one update
		// in which the type switched.
		changerNotification=false; // set the changer notification to false
		
		
		// switch a changer to the next block type every 2 seconds
		if(type==EBLOCKTYPE.CHANGER)
		{
			notificationSignTimer+=time;
			if(notificationSignTimer>1.f)
			{
				notificationSignTimer=1.f;
			}
			nextChangerType+=time;
			if(nextChangerType>=2.f)
			{
				changerNotification=true;
				notificationSignTimer=0;
				int nexttype=changerType.ordinal();
				// Cycles the ordinals from 0 up to RED, then wraps back to 0.
				if(nexttype>=EBLOCKTYPE.RED.ordinal())
				{
					nexttype=0;
				}
				else
				{
					nexttype++;
				}
				changerType=mainGame.getBlockTypeFromInteger(nexttype);
				texture=mainGame.getBlockChangerTextureFromType(this.changerType);
				
				// Reset to 0 rather than reduced by 2, so any time past the two seconds is
				// dropped.
				nextChangerType=0;
			}
			
		}
		
		// block cant move down outside of game field
		if(pos.Y>mainGame.tapFieldPos.Height-mainGame.tapFieldPos.Y/2)
		{
			pos.Y=mainGame.tapFieldPos.Height-mainGame.tapFieldPos.Y/2;
		}
		rect.Y=(int)pos.Y;
	}
	
	void destroy()
	{
		// Only clears the flag. init sets it again when the object is reused.
		isThere=false;
	}
}
