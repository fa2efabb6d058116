package com.prilanor.engine;

/**
 * The fingers on the game view at one frame, in game coordinates.
 */
public class CTouchState
{
	int count;
	Vector2[] positions = new Vector2[10];

	CTouchState()
	{
		for(int i = 0; i < positions.length; i++)
			positions[i] = new Vector2();
	}

	public boolean AnyTouch()
	{
		return count > 0;
	}

	public Vector2 Position(int finger)
	{
		return positions[finger];
	}

	void copyFrom(CTouchState other)
	{
		count = other.count;
		for(int i = 0; i < count; i++)
			positions[i].copyFromVector(other.positions[i]);
	}
}
