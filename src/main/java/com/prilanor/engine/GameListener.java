package com.prilanor.engine;

/**
 * The game that GameActivity runs: LoadContent on the first frame, then Update and Draw on every
 * frame.
 */
public interface GameListener
{
	void LoadContent(ContentManager Content);

	void Update(float time);

	void Draw();

	void newSufaceCreated();

	void surfaceChanged();

	void createBuyDialog();

	void showBuyDialog();
}
