/*
 * Runs one match of a tap-to-clear block puzzle: a board of columns filled from a fixed pool of
 * blocks, touch handling that clears a connected group or a special block's row, column, cross or
 * colour set, scoring with a combo meter, per-mode timers, particle effects, and XML save and load
 * of the board. LoadContent must run first, because it builds the column list, the block and
 * emitter pools and the score position that reset and the rest rely on. Each update reads the
 * touch edge, settles and hit-tests blocks, removes the hit set, refills the board and calls
 * checkPossibilities, which either leaves a hint group in posibleTap or sets gameOver. draw then
 * renders the board, HUD and pause overlay in three sprite batches from the same shared fields.
 */
package com.prilanor.tapjewels;

import android.content.Context;
import android.util.Xml;

import com.prilanor.engine.BlendState;
import com.prilanor.engine.CSound;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.Rectangle;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.SpriteSortMode;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class CGameLoopScreen extends GameScreen {

	// general game mode
	public EPlayMode playMode = EPlayMode.PMODE_PUZZLEQUEST;
	/**
	 * A tap must clear more than this many blocks unless a special block was hit.
	 * checkPossibilities uses the same bound, so 1 needs pairs, 2 needs triples and 0 lets a
	 * single block count.
	 */
	int minTapBlock = 1;
	/**
	 * When set, every column is topped up to rowCount after each clearing tap, and
	 * checkPossibilities scans only a checkerboard of start cells.
	 */
	boolean shouldAddNewBlock = false;
	/**
	 * Lets checkPossibilities turn a block into a CROSS, instead of ending the game, when no move
	 * exists.
	 */
	boolean addNewPossibleBlock = false;
	/**
	 * Used only when shouldAddNewBlock is off: the number of blocks dropped into random columns
	 * then scales with how many were cleared.
	 */
	boolean addNewBlocksRemovedDependent = true;
	/**
	 * Counts playTimer down each frame and ends the game at zero; clearing taps add seconds back.
	 */
	boolean isPlayTimer = false;
	/**
	 * After clearing, empty columns are shifted to the left edge, so the remaining columns close
	 * up towards the right.
	 */
	boolean isFillOffRight = true;
	boolean isSpecials = true;
	/**
	 * Survival rule: small clears cost 10 seconds and clears of four or more add 5. playTimer is
	 * not decremented per frame in this mode, so time runs out only through penalties.
	 */
	boolean isTimePenalization = false;

	// block textures
	Texture2D blockBlueTexture;
	Texture2D blockRedTexture;
	Texture2D blockGreenTexture;
	Texture2D blockYellowTexture;
	Texture2D blockPinkTexture;
	Texture2D blockChangerBlueTexture;
	Texture2D blockChangerRedTexture;
	Texture2D blockChangerYellowTexture;
	Texture2D blockChangerGreenTexture;
	Texture2D blockChangerPinkTexture;
	Texture2D blockCrossTexture;
	Texture2D blockColumnTexture;
	Texture2D blockRowTexture;
	Texture2D particleTexture;
	Texture2D gameOverTexture;
	Texture2D eyeTexture;
	Texture2D notificationX2Texture;
	Texture2D manaFillTexture;

	// Block Array
	int blocksCount;
	/**
	 * Fixed pool of blocks; getFreeBlock hands out the first one whose isThere is false.
	 */
	Block[] blockArray;
	/**
	 * The board's current special block, or null. addNewBlocks spawns a new special only while
	 * this is null, and update recomputes it from the board after every clear.
	 */
	Block spezialBlock = null;

	// particle emitter
	CParticleEmitter particleEmitterArray[];

	// game play
	boolean gameOver = false;
	float gameOverAlpha = 0;
	/**
	 * Seconds since the last low-time beep. It resets to 0 once it reaches 1, giving one beep per
	 * second below 10 s in time challenge.
	 */
	float warnTimer;

	// sounds
	CSound tapSound1Snd;
	CSound tapSound2Snd;
	CSound tapSound3Snd;
	CSound tapSound4Snd;
	CSound tapSound5Snd;
	CSound tapSound6Snd;
	CSound tapBigSoundSnd;
	CSound timeWarnSnd;
	CSound gameOverSnd;
	CSound wrongSnd;

	String scoreString = null;
	String playTimeString = null;

	int rowCount = 9;
	int columnCount = 7;

	int lastTimer = 0;
	int lastTime = -1;

	/**
	 * Seconds left. It starts at 120 and is clamped back to 120 after each tap in the timed modes.
	 */
	float playTimer;
	/**
	 * Seconds played, counted in every mode; the time-challenge bonuses shrink once it passes 30,
	 * 60 and 120.
	 */
	float playTime;

	// pause screen
	Texture2D buttonPauseTexture;
	Rectangle buttonPauseRect;
	Vector2 buttonPausePos;
	float fadePauseScreenAlpha;
	Texture2D buttonResumeTexture;
	Rectangle buttonResume;
	Texture2D buttonMainMenuTexture;
	Rectangle buttonMainMenu;
	boolean showPause;

	// game frame (background)
	Texture2D gameFrameTexture;
	Vector2 gameFramePos;

	// time bar
	Texture2D timeBarTexture;
	/**
	 * Drawn centred on timeBarOrigin; updateTimerSize changes its width as time drains.
	 */
	Rectangle timeBarPos;
	Vector2 timeBarOrigin;
	public Vector2 ComboTimerPos;

	// mouth
	Texture2D mouthTexture;
	Vector2 mouthStartPos;
	Vector2 mouthPos;
	boolean mouthUp;
	/**
	 * Bob amplitude in pixels, measured above and below mouthStartPos.
	 */
	int mouthUpDown;
	float mouthUpDownSpeed;
	float mouthAngle;
	float mouthAngleSpeed;

	// eye
	Vector2 eyePos;

	// comboline
	float comboLine;
	float manaAnlgeSpeed;
	float manaFillAngle;
	Vector2 manaFillEndPos;
	Vector2 manaFillPos;
	Vector2 manaFillStartPos;
	/**
	 * Counts down the one-second interval at which comboSignAlpha is bumped to 2 while comboLine
	 * is above 80.
	 */
	float comboSignTime;
	float comboSignAlpha;
	Vector2 gameModePos;

	// x2 notification
	Vector2 notificationX2Pos;
	Vector2 notificationX2StartPos;
	boolean notificationX2Up;
	int notificationX2UpDown;
	int notificationX2UpDownSpeed;

	// possible tap sign
	Vector<Block> posibleTap;
	/**
	 * Cycles from 0 to 1 once per second and drives the hint's fade and scale.
	 */
	float posibleTapSignTimer;
	/**
	 * Seconds since the last clearing tap, counted up to 10; the hint is drawn from 10 on.
	 */
	float lastTap;

	// List
	Vector<Vector<Block>> columns;
	/**
	 * Scratch set of the blocks hit by the current tap; it is cleared once they are removed or the
	 * tap is rejected.
	 */
	Vector<Block> removeBlock;
	Vector<CParticleEmitter> particleEmitter;
	Vector<CParticleEmitter> particleEmitter2;
	Vector<CParticleEmitter> removeEmitterList;
	Vector<CParticleEmitter> removeEmitterList2;
	/**
	 * Scratch list for addNewBlocksInRandomColumn, emptied before that method returns whenever any
	 * column had room.
	 */
	Vector<Vector<Block>> freeColumns = new Vector<Vector<Block>>();

	TapJewelsActivity mainGame;
	SpriteBatch spriteBatch;
	/**
	 * Shared scratch vector. In update it first holds the shifted touch point for hit tests and
	 * later the falling-star centre; addNewBlocks reuses it for spawn positions.
	 */
	Vector2 tmpVec;
	Vector2 tmpVec2;
	Vector2 tmpVec3;
	int score;
	Vector2 scorePos;
	Color scoreColor;
	Color tempColor;
	Vector2 particleVelocityA;
	Vector2 particleVelocityB;
	Vector2 particleVelocity;
	Vector2 gameOverPos;

	/**
	 * Combo threshold. It is also the span used to place the mana fill and to choose the tap
	 * sound.
	 */
	int comboSize;

	/**
	 * Builds only lists, scratch vectors and colours. Textures, pools and columns come from
	 * LoadContent, which must run before update or draw.
	 */
	public CGameLoopScreen(TapJewelsActivity mGame) {
		mainGame = mGame;

		spriteBatch = GameActivity.spriteBatch;

		removeBlock = new Vector<Block>();
		posibleTap = new Vector<Block>();

		particleEmitter = new Vector<CParticleEmitter>();
		removeEmitterList = new Vector<CParticleEmitter>();
		particleEmitter2 = new Vector<CParticleEmitter>();
		removeEmitterList2 = new Vector<CParticleEmitter>();

		tmpVec = new Vector2();
		tmpVec2 = new Vector2();
		tmpVec3 = new Vector2();
		score = 0;
		// Score text colour: black at alpha 150.
		scoreColor = new Color(Color.Black);
		scoreColor.A = 150;

		tempColor = new Color(Color.White);
		lastTap = 0f;

		// Velocity bounds for the burst emitted where each block vanishes.
		particleVelocityA = new Vector2(100, 100);
		particleVelocityB = new Vector2(-100, -100);
		particleVelocity = new Vector2();
		
		// The game-over image's x position depends on the store build; y is 462 either way.
		if(mainGame.market == TapJewelsActivity.EMARKET.EMARKET_TSTORE)
			gameOverPos = new Vector2(229, 462.0f);
		else
			gameOverPos = new Vector2(204, 462.0f);
		
		comboSize = 30;
	}

	/**
	 * Copies one mode's rule set into the flags. The switch has no default, so any other value
	 * keeps the previous flags. Call it whenever playMode changes, as reset and loadGameState do.
	 */
	void setPlayMode() {
		switch (playMode) {
		case PMODE_PUZZLEQUEST:
			minTapBlock = 1;
			shouldAddNewBlock = false;
			addNewPossibleBlock = false;
			addNewBlocksRemovedDependent = true;
			isPlayTimer = false;
			isFillOffRight = true;
			isSpecials = true;
			isTimePenalization = false;
			break;
		case PMODE_TIMECHALLENGE:
			minTapBlock = 2;
			shouldAddNewBlock = true;
			addNewPossibleBlock = true;
			addNewBlocksRemovedDependent = false;
			isPlayTimer = true;
			isFillOffRight = false;
			isSpecials = true;
			isTimePenalization = false;
			break;
		case PMODE_SURVIVAL:
			minTapBlock = 0;
			shouldAddNewBlock = true;
			addNewPossibleBlock = true;
			addNewBlocksRemovedDependent = false;
			isPlayTimer = false;
			isFillOffRight = false;
			isSpecials = true;
			isTimePenalization = true;
			break;
		}
	}

	@Override
	public void draw(final Color defaultSceneColor) {
		// First batch: background, blocks below tapFieldPos.Y + 130, time bar, mouth, mana fill,
		// frame and eyes. Later draws sit on top of earlier ones.
		spriteBatch.Begin();
		// draw background (only if opengl render)
		if (!mainGame.softwareRenderer)
			spriteBatch.Draw(mainGame.backGround, Vector2.Zero, defaultSceneColor);

		// draw blocks behind the mouth
		Vector<Block> column;
		Block block;
		for (int i = 0; i < columns.size(); i++) {
			column = columns.elementAt(i);
			for (int j = 0; j < column.size(); j++) {
				block = column.elementAt(j);
				// Blocks at or above this line are skipped, so newly spawned blocks, which start
				// at negative Y, appear only once they pass it.
				if (block.pos.Y > mainGame.tapFieldPos.Y + 130) {
					spriteBatch.Draw(block.texture, block.pos, null,
							defaultSceneColor, 0, mainGame.blockOrigin, 1.0f,
							SpriteEffects.None, 0);
				}
			}
		}

		// draw time bar
		spriteBatch.Draw(timeBarTexture, timeBarPos, null, defaultSceneColor,
				0, timeBarOrigin, SpriteEffects.None, 0);

		// draw mouth
		if (mouthAngle != 0) {
			// While the clock is under 10 s, the mouth is drawn on a 2-pixel circle around its
			// start, giving a shake; otherwise it is drawn at its bobbing position.
			tmpVec.X = (float) (mouthStartPos.X + (2 * Math.sin(mouthAngle)));
			tmpVec.Y = (float) (mouthStartPos.Y + (2 * Math.cos(mouthAngle)));
			spriteBatch.Draw(mouthTexture, tmpVec, defaultSceneColor);
		} else {
			spriteBatch.Draw(mouthTexture, mouthPos, defaultSceneColor);
		}

		// draw mana fill
		if (comboLine >= comboSize) {
			// The mana fill gets the same 2-pixel wobble while the combo is active.
			tmpVec.X = (float) (manaFillPos.X + (2 * Math.sin(manaFillAngle)));
			tmpVec.Y = (float) (manaFillPos.Y + (2 * Math.cos(manaFillAngle)));
			spriteBatch.Draw(manaFillTexture, tmpVec, defaultSceneColor);
		} else {
			spriteBatch.Draw(manaFillTexture, manaFillPos, defaultSceneColor);
		}

		// draw gameframe
		spriteBatch.Draw(gameFrameTexture, gameFramePos, defaultSceneColor);

		// draw eyes
		if (comboLine >= comboSize)
			spriteBatch.Draw(eyeTexture, eyePos, defaultSceneColor);

		spriteBatch.End();

		// Second batch uses additive blending for glows: the x2 label, the tap hint, changer
		// pulses and particles.
		spriteBatch.Begin(SpriteSortMode.Immediate, BlendState.Additive);

		// draw x2
		if (comboLine >= comboSize)
			spriteBatch.Draw(notificationX2Texture, notificationX2Pos,
					defaultSceneColor);

		// draw possible tap fade
		if (lastTap >= 10) {
			// Brightness falls as the timer rises; at posibleTapSignTimer 0.5 the colour is grey
			// 127 and the scale 1.2. The value is capped at the scene alpha, so fading the whole
			// scene also dims the hint.
			tempColor.A = (int) ((1.0f - posibleTapSignTimer) * 255);
			if (tempColor.A > defaultSceneColor.A)
				tempColor.A = defaultSceneColor.A;
			tempColor.R = tempColor.G = tempColor.B = tempColor.A;

			for (int i = 0; i < posibleTap.size(); i++) {
				block = posibleTap.elementAt(i);
				spriteBatch.Draw(block.texture, block.pos, null, tempColor, 0,
						mainGame.blockOrigin, 1.0f + posibleTapSignTimer * 0.4f,
						SpriteEffects.None, 0);
			}
		}

		// draw change sign when available
		for (int i = 0; i < columns.size(); i++) {
			column = columns.elementAt(i);
			for (int j = 0; j < column.size(); j++) {
				block = column.elementAt(j);
				// A changer pulses whenever its notificationSignTimer is not exactly 1, using the
				// same brightness and scale formula as the hint.
				if (block.type == EBLOCKTYPE.CHANGER
						&& block.notificationSignTimer != 1.0f) {
					tempColor.A = (int) ((1.0f - block.notificationSignTimer) * 255);
					if (tempColor.A > defaultSceneColor.A)
						tempColor.A = defaultSceneColor.A;
					tempColor.R = tempColor.G = tempColor.B = tempColor.A;
					spriteBatch.Draw(block.texture, block.pos, null,
							tempColor, 0, mainGame.blockOrigin,
							1.0f + block.notificationSignTimer * 0.4f,
							SpriteEffects.None, 0);
				}
			}
		}

		// particle
		for (CParticleEmitter pe : particleEmitter)
			pe.draw(defaultSceneColor);
		// particle2
		for (CParticleEmitter pe : particleEmitter2)
			pe.draw(defaultSceneColor);

		spriteBatch.End();

		// Third batch, with normal blending: score, mode label, game-over image, pause button, and
		// the pause overlay on top of everything.
		spriteBatch.Begin();
		tempColor.copyColorFrom(scoreColor);
		tempColor.copyColorIfLighter(defaultSceneColor);

		// draw score
		spriteBatch.DrawString(mainGame.stdFont, scoreString, scorePos,
				tempColor);

		// draw game mode
		switch (playMode) {
		case PMODE_PUZZLEQUEST:
			spriteBatch.Draw(
					mainGame.menuScreen.labelGameModePuzzleQuestTexture,
					gameModePos, null, defaultSceneColor, 0,
					mainGame.menuScreen.labelGameModePuzzleQuestOrigin, 1.0f,
					SpriteEffects.None, 0);
			break;
		case PMODE_TIMECHALLENGE:
			spriteBatch.Draw(
					mainGame.menuScreen.labelGameModeTimeChallengeTexture,
					gameModePos, null, defaultSceneColor, 0,
					mainGame.menuScreen.labelGameModeTimeChallengeOrigin, 1.0f,
					SpriteEffects.None, 0);
			break;
		case PMODE_SURVIVAL:
			spriteBatch.Draw(mainGame.menuScreen.labelGameModeSurvivalTexture,
					gameModePos, null, defaultSceneColor, 0,
					mainGame.menuScreen.labelGameModeSurvivalOrigin, 1.0f,
					SpriteEffects.None, 0);
			break;
		}

		// update raises gameOverAlpha from 0 to 1, which fades this image in.
		if (gameOver) {
			MiscHelper.getNewColorFromAlpha(defaultSceneColor, tempColor,
					gameOverAlpha);
			spriteBatch.Draw(gameOverTexture, gameOverPos, tempColor);
		}

		spriteBatch.Draw(buttonPauseTexture, buttonPausePos, defaultSceneColor);

		// draw pause screen
		if (showPause) {
			// The pause overlay redraws the background and frame at 80% alpha over the board, then
			// draws the pause, main-menu and resume buttons at full colour.
			MiscHelper.getNewColorFromAlpha(defaultSceneColor, tempColor, 0.8f);
			spriteBatch.Draw(mainGame.backGround, Vector2.Zero, tempColor);
			spriteBatch.Draw(gameFrameTexture, gameFramePos, tempColor);
			spriteBatch.Draw(buttonPauseTexture, buttonPausePos, defaultSceneColor);
			spriteBatch.Draw(buttonMainMenuTexture, buttonMainMenu, defaultSceneColor);
			spriteBatch.Draw(buttonResumeTexture, buttonResume, defaultSceneColor);
		}

		spriteBatch.End();
	}

	/**
	 * Starts a fresh match in the current playMode. setPlayMode must come before addNewBlocks,
	 * because the flags decide special spawns and how checkPossibilities scans. clearBlocks must
	 * free the pool before addNewBlocks takes blocks from it.
	 */
	public void reset() {
		mainGame.loadFullScreenAd();
		playTimer = 120f;
		setPlayMode();
		playTime = 0;
		gameOverAlpha = 0f;
		gameOver = false;
		warnTimer = 0;
		fadePauseScreenAlpha = 0;
		comboLine = 0;
		showPause = false;
		lastTap = 0f;
		resetScore();
		// With playTimer at 120, this restores the full texture width and zeroes mouthAngle.
		updateTimerSize(0);
		clearBlocks();
		addNewBlocks();
		clearParticles();
	}

	/**
	 * Re-centres the score on a 768-pixel-wide layout: x = (768 − text width) / 2.
	 */
	void addScore(int value) {
		score += value;
		scoreString = "" + score;
		scorePos.X = (768 - mainGame.stdFont.MeasureString(scoreString).X) / 2;
	}

	/**
	 * Uses a fixed x here instead of measuring the text as addScore does.
	 */
	void resetScore() {
		score = 0;
		scoreString = "" + score;
		scorePos.X = 376.5f;
	}

	/**
	 * Maps playTimer to the bar width: full texture width at 120 s or more, moving linearly
	 * towards 165 px at 0 s, so at 60 s it is halfway between. The origin stays at half the width,
	 * so the bar changes equally on both sides. Below 10 s it also advances mouthAngle by
	 * mouthAngleSpeed per second, wrapping to 0 past 359; a time of 0 only refreshes the size.
	 */
	void updateTimerSize(float time) {
		if (playTimer < 10) {
			mouthAngle += mouthAngleSpeed * time;
			if (mouthAngle > 359) {
				mouthAngle = 0;
			}
		} else {
			mouthAngle = 0;
		}
		if (playTimer < 120f) {
			timeBarPos.Width = timeBarTexture.Width
					+ (int) ((165 - timeBarTexture.Width) * (1 - (playTimer / 120f)));
			timeBarOrigin.X = timeBarPos.Width / 2;
		} else {
			timeBarPos.Width = timeBarTexture.Width;
			timeBarOrigin.X = timeBarPos.Width / 2;
		}
	}

	/**
	 * Cross clear: the whole column plus the tapped row. The contains checks in both helpers keep
	 * the shared block from being listed twice.
	 */
	void removeBlocksCross(int row, int col, Vector<Block> removeList) {
		removeBlocksColumn(row, col, removeList);
		removeBlocksRow(row, col, removeList);
	}

	/**
	 * Adds every block of column col; row is not used here.
	 */
	void removeBlocksColumn(int row, int col, Vector<Block> removeList) {
		Block element;
		for (int i = 0; i < columns.elementAt(col).size(); i++) {
			element = columns.elementAt(col).elementAt(i);
			if (!removeList.contains(element))
				removeList.add(element);
		}
	}

	/**
	 * Adds the block at index row from each column. Columns with no block at that height are
	 * skipped.
	 */
	void removeBlocksRow(int row, int col, Vector<Block> removeList) {
		Vector<Block> cl;
		Block element;
		for (int i = 0; i < columns.size(); i++) {
			cl = columns.elementAt(i);
			if (cl.size() > row) {
				element = cl.elementAt(row);
				if (!removeList.contains(element))
					removeList.add(element);
			}
		}
	}

	/**
	 * Flood fill: adds every block connected to (row, col) through same-type neighbours. It
	 * recurses on each new neighbour's row and column fields, which getAdjacentBlocksFromSameType
	 * writes just before, and the contains check stops revisits. Callers add the start block first
	 * so the contains check covers it too.
	 */
	void removeBlocks(int row, int col, Vector<Block> removeList) {
		Vector<Block> list;
		Block element;
		int listsize;

		list = getAdjacentBlocksFromSameType(row, col);
		listsize = list.size();

		if (listsize > 0) {
			for (int i = listsize - 1; i >= 0; i--) {
				element = list.elementAt(i);
				if (!removeList.contains(element)) {
					removeList.add(element);
					removeBlocks(element.row, element.column, removeList);
				}
			}
		} else {
			return;
		}
	}

	/**
	 * Returns up to four same-type neighbours of (row, col): the next and previous index in the
	 * same column, and the same index in the columns to the left and right when those columns
	 * reach that height. As a side effect it stamps each inspected neighbour's row and column,
	 * which removeBlocks reads when it recurses. Two specials of the same type also count as
	 * neighbours.
	 */
	Vector<Block> getAdjacentBlocksFromSameType(int row, int col) {
		Vector<Block> result = new Vector<Block>();
		Block up, down, left, right;
		Vector<Block> column = columns.elementAt(col);

		Block curBlock = column.elementAt(row);
		// check block at top
		if (row < column.size() - 1) {
			up = column.elementAt(row + 1);
			up.column = col;
			up.row = row + 1;
			// check type
			if (up.type == curBlock.type)
				result.add(up);
		}
		// check block at bottom
		if (row > 0) {
			down = column.elementAt(row - 1);
			down.column = col;
			down.row = row - 1;
			if (down.type == curBlock.type)
				result.add(down);
		}

		// check block at left side
		if (col > 0 && columns.elementAt(col - 1).size() > row) {
			left = columns.elementAt(col - 1).elementAt(row);
			left.column = col - 1;
			left.row = row;
			if (left.type == curBlock.type)
				result.add(left);
		}

		// check block at right side
		if (col < columns.size() - 1 && columns.elementAt(col + 1).size() > row) {
			right = columns.elementAt(col + 1).elementAt(row);
			right.column = col + 1;
			right.row = row;
			if (right.type == curBlock.type)
				result.add(right);
		}
		return result;
	}

	/**
	 * Returns the first CHANGER, COLUMN, CROSS or ROW block found, scanning columns left to right
	 * and each column bottom to top, or null if there is none.
	 */
	Block getSpecialBlock() {
		Vector<Block> col;
		Block block;
		for (int i = 0; i < columns.size(); i++) {
			col = columns.elementAt(i);
			for (int j = 0; j < col.size(); j++) {
				block = col.elementAt(j);
				if (block.type == EBLOCKTYPE.CHANGER
						|| block.type == EBLOCKTYPE.COLUMN
						|| block.type == EBLOCKTYPE.CROSS
						|| block.type == EBLOCKTYPE.ROW)
					return block;
			}
		}
		return null;
	}

	/**
	 * Appends every board block of the given type; a changer uses this to collect all blocks of
	 * its changerType.
	 */
	void addBlocksOfTypeToList(EBLOCKTYPE type, Vector<Block> list) {
		Vector<Block> col;
		Block block;
		for (int i = 0; i < columns.size(); i++) {
			col = columns.elementAt(i);
			for (int j = 0; j < col.size(); j++) {
				block = col.elementAt(j);
				if (block.type == type)
					list.add(block);
			}
		}
	}

	/**
	 * Linear scan of the pool for the first block whose isThere is false; returns null when all
	 * 126 are taken.
	 */
	Block getFreeBlock() {
		Block result = null;
		for (int i = 0; i < blocksCount; i++) {
			if (blockArray[i].isThere == false) {
				result = blockArray[i];
				break;
			}
		}
		return result;
	}

	/**
	 * Same scan over the emitter pool, which also has blocksCount entries; callers skip the effect
	 * when this returns null.
	 */
	CParticleEmitter getFreeParticleEmitter() {
		CParticleEmitter result = null;
		for (int i = 0; i < blocksCount; i++) {
			if (particleEmitterArray[i].isThere == false) {
				result = particleEmitterArray[i];
				break;
			}
		}
		return result;
	}

	/**
	 * Marks every active emitter free for reuse, then drops it from both lists.
	 */
	void clearParticles() {
		for (CParticleEmitter part : particleEmitter)
			part.isThere = false;
		particleEmitter.clear();
		for (CParticleEmitter part : particleEmitter2)
			part.isThere = false;
		particleEmitter2.clear();
	}

	/**
	 * Frees every board block back to the pool and empties each column. The column vectors
	 * themselves are kept, so columns.size() stays at columnCount.
	 */
	void clearBlocks() {
		spezialBlock = null;
		Vector<Block> row;
		Block block;
		for (int i = 0; i < columns.size(); i++) {
			row = columns.elementAt(i);
			for (int j = 0; j < row.size(); j++) {
				block = row.elementAt(j);
				block.isThere = false;
			}
			row.clear();
		}
	}

	/**
	 * At a combo of comboSize or more, the x2 label bobs between its start and 100 px lower. The mouth
	 * bobs ±2 px except under 10 s, where the shake takes over. The mana fill moves from y 970
	 * towards 900 as comboLine goes from 0 to comboSize; for example, 15 gives 935. It is clamped
	 * at 900 while the combo is 100.
	 */
	void updateComboLine(float time) {
		if (comboLine >= comboSize) {
			// manaFillAngle drives the 2-pixel wobble drawn in draw and wraps to 0 past 359.
			manaFillAngle += manaAnlgeSpeed * time;
			if (manaFillAngle > 359)
				manaFillAngle = 0;
			// notification
			if (!notificationX2Up) {
				notificationX2Pos.Y += notificationX2UpDownSpeed * time;
				if (notificationX2Pos.Y >= notificationX2StartPos.Y
						+ notificationX2UpDown) {
					notificationX2Pos.Y = notificationX2StartPos.Y
							+ notificationX2UpDown;
					notificationX2Up = true;
				}
			} else {
				notificationX2Pos.Y -= notificationX2UpDownSpeed * time;
				if (notificationX2Pos.Y <= notificationX2StartPos.Y) {
					notificationX2Pos.Y = notificationX2StartPos.Y;
					notificationX2Up = false;
				}
			}

			if (playTimer >= 10) {
				// mouth
				if (!mouthUp) {
					mouthPos.Y += mouthUpDownSpeed * time;
					if (mouthPos.Y >= mouthStartPos.Y + mouthUpDown) {
						mouthPos.Y = mouthStartPos.Y + mouthUpDown;
						mouthUp = true;
					}
				} else {
					mouthPos.Y -= mouthUpDownSpeed * time;
					if (mouthPos.Y <= mouthStartPos.Y - mouthUpDown) {
						mouthPos.Y = mouthStartPos.Y - mouthUpDown;
						mouthUp = false;
					}
				}
			}
		} else {
			// Leaving the combo resets the bob state so the next combo starts from the start
			// positions. Under 10 s the mouth keeps its current position.
			if (playTimer >= 10) {
				mouthUp = false;
				mouthPos.X = mouthStartPos.X;
				mouthPos.Y = mouthStartPos.Y;
			}
			notificationX2Up = false;
			notificationX2Pos.X = notificationX2StartPos.X;
			notificationX2Pos.Y = notificationX2StartPos.Y;
			manaFillAngle = 0;
		}
		// mana fill
		manaFillPos.Y = manaFillStartPos.Y
				- ((manaFillStartPos.Y - manaFillEndPos.Y) * comboLine / comboSize);
		if (manaFillPos.Y < manaFillEndPos.Y)
			manaFillPos.Y = manaFillEndPos.Y;
	}

	/**
	 * Tops every column up to rowCount, then runs checkPossibilities with the blocks added to the
	 * first column that received any, so a fallback CROSS lands on a fresh block.
	 */
	void addNewBlocks() {
		Vector<Block> addedBlock = null;
		int csize = columns.size();
		for (int i = 0; i < csize; i++)
			if (addedBlock == null)
				addedBlock = addNewBlocks(i, rowCount);
			else
				addNewBlocks(i, rowCount);

		checkPossibilities(addedBlock);

		if (addedBlock != null)
			addedBlock.clear();
	}

	/**
	 * Drops single blocks into randomly chosen columns that are below rowCount, removing each
	 * column from the candidates once it is full, and stops early when none is left. For example,
	 * clearing 8 blocks calls this with 10, and if only 6 cells are free, 6 blocks are added. Only
	 * the last added block reaches checkPossibilities. When every column is already full, it only
	 * checks for moves.
	 */
	void addNewBlocksInRandomColumn(int blocks) {
		Vector<Block> addedBlock = null;

		// add free columns
		for (Vector<Block> col : columns)
			if (col.size() < rowCount)
				freeColumns.add(col);

		if (freeColumns.size() != 0) {
			int ran, index;
			while (blocks > 0) {
				ran = mainGame.randomNext(freeColumns.size());
				// freeColumns holds the column vectors themselves; indexOf maps the pick back to
				// that column's current board index for positioning.
				index = columns.indexOf(freeColumns.elementAt(ran));
				addedBlock = addNewBlocks(index, 1);

				// remove full column from list
				if (freeColumns.elementAt(ran).size() == rowCount)
					freeColumns.remove(ran);

				blocks--;
				if (freeColumns.size() == 0)
					break;
			}

			// Re-packs empty columns after the drops, as update does before refilling.
			if (isFillOffRight)
				fillOffRight();

			freeColumns.clear();
			checkPossibilities(addedBlock);

			if (addedBlock != null)
				addedBlock.clear();
		} else {
			checkPossibilities(null);
		}
	}

	/**
	 * Searches for a playable group and leaves it in posibleTap for the hint. Each start cell is
	 * added and flood-filled with removeBlocks, and the group is accepted when it is larger than
	 * minTapBlock; otherwise the list is cleared and the next cell is tried. If nothing qualifies,
	 * an existing special becomes the hint. Failing that, modes with addNewPossibleBlock turn a
	 * block into a CROSS, and the others end the game.
	 */
	void checkPossibilities(Vector<Block> newBlockList) {
		// clear possible tap list
		posibleTap.clear();

		int csize = columns.size();
		for (int i = 0; i < csize; i++) {
			// handle one column
			int cesize = columns.elementAt(i).size();

			// when new blocks are added, only every second block is checked
			int j = 0;
			int k;
			if (shouldAddNewBlock)
				k = i % 2;
			else
				k = 0;

			for (j = k; j < cesize; j += shouldAddNewBlock ? 2 : 1) {
				// add current block for tap
				posibleTap.add(columns.elementAt(i).elementAt(j));

				removeBlocks(j, i, posibleTap);

				// enough connected blocks found: this is a possible tap
				if (posibleTap.size() > minTapBlock)
					return;
				else
					posibleTap.clear();
			}

		}
		// no possibility found!
		// game over! or add new block

		// old special block is still there use it
		if (spezialBlock != null) {
			posibleTap.add(spezialBlock);
		} else {
			if (addNewPossibleBlock) {
				if (newBlockList != null) {
					// Prefers the first freshly added block, so the fallback CROSS appears among
					// the new blocks; otherwise it uses the bottom block of column 0.
					newBlockList.elementAt(0).changeTypeTo(EBLOCKTYPE.CROSS);
				} else {
					columns.elementAt(0).elementAt(0)
							.changeTypeTo(EBLOCKTYPE.CROSS);
				}
				// The hint becomes whatever special getSpecialBlock finds first.
				Block blk = getSpecialBlock();
				if (blk != null)
					posibleTap.add(blk);
			} else {
				gameOver = true;
				return;
			}
		}
	}

	/**
	 * Appends up to addBlocksInRow new blocks to one column without exceeding rowCount, returning
	 * the blocks added or null if none were. Each block starts above the field at y = −72 × its
	 * index, so a column holding 2 blocks places the next at y −144, with x taken from the column
	 * index. A roll of 5, possible only with specials on, gives a special when randomNext(10) is
	 * below 3 and no special exists; otherwise it rerolls among the five colours.
	 */
	Vector<Block> addNewBlocks(int column, int addBlocksInRow) {
		Vector<Block> result = null;
		Vector<Block> row = columns.elementAt(column);
		while (row.size() < rowCount && addBlocksInRow > 0) {
			int randobl = mainGame.randomNext(isSpecials ? 6 : 5);
			Block nb = getFreeBlock();
			tmpVec.X = (column * mainGame.blockSize.X) + mainGame.tapFieldPos.X;
			tmpVec.Y = -(row.size() * 72);

			if (randobl == 5) {
				if (mainGame.randomNext(10) < 3 && spezialBlock == null) {
					switch (mainGame.randomNext(5)) {
					case 0:
						nb.init(tmpVec, EBLOCKTYPE.COLUMN);
						break;
					case 1:
						nb.init(tmpVec, EBLOCKTYPE.CROSS);
						break;
					case 2:
						nb.init(tmpVec, EBLOCKTYPE.ROW);
						break;
					case 3:
						nb.init(tmpVec, EBLOCKTYPE.CHANGER);
						break;
					default:
						nb.init(tmpVec, EBLOCKTYPE.ROW);
					}
					// Recording the special here prevents a second special in the same batch.
					spezialBlock = nb;
					row.add(nb);
					if (result == null)
						result = new Vector<Block>();
					result.add(nb);
					addBlocksInRow--;
					continue;
				} else {
					randobl = mainGame.randomNext(5);
				}
			}
			switch (randobl) {
			case 0:
				nb.init(tmpVec, EBLOCKTYPE.BLUE);
				break;
			case 1:
				nb.init(tmpVec, EBLOCKTYPE.RED);
				break;
			case 2:
				nb.init(tmpVec, EBLOCKTYPE.YELLOW);
				break;
			case 3:
				nb.init(tmpVec, EBLOCKTYPE.GREEN);
				break;
			case 4:
				nb.init(tmpVec, EBLOCKTYPE.PINK);
				break;
			default:
				nb.init(tmpVec, EBLOCKTYPE.BLUE);
			}
			row.add(nb);
			if (result == null)
				result = new Vector<Block>();
			result.add(nb);
			addBlocksInRow--;
		}
		return result;
	}

	/**
	 * Handles one frame: pause and game over first, then timers and effects, then the touch test,
	 * removal, scoring, refill and move check. Touch and back use the edge between the current and
	 * previous state: pause and menu buttons react on release, block taps on press.
	 */
	@Override
	public void update(float time) {

		// pause screen: resume or return to menu
		if (showPause) {
			// Back acts on release: pressed last frame and not pressed now.
			if (!mainGame.currentBack && mainGame.previouseBack) {
				showPause = false;
			}
			if (!mainGame.currentToucheState.AnyTouch()
					&& mainGame.previousToucheState.AnyTouch()) {
				Vector2 tPos = mainGame.getCurrentTouchPos();
				if (buttonResume.Intersects(tPos)) {
					showPause = false;
				} else if (buttonMainMenu.Intersects(tPos)) {
					mainGame.saveHighscore();
					mainGame.switchGameMode(EGMODE.GMODE_MENU);
				}
			}
			// While paused nothing else updates, so timers, combo and blocks stay frozen.
			return;
		} else {
			if (!mainGame.currentBack && mainGame.previouseBack) {
				showPause = true;
			}
		}

		if (gameOver) {
			if (gameOverAlpha < 1) {
				// Fades in over a quarter second at 4 per second; the sound plays once, on the
				// frame when alpha reaches 1.
				gameOverAlpha += 4.0f * time;
				if (gameOverAlpha >= 1) {
					gameOverAlpha = 1.0f;
					gameOverSnd.play();
				}
			} else {
				// Only after the fade finishes does a touch release save the high score and return
				// to the menu.
				if (!mainGame.currentToucheState.AnyTouch()
						&& mainGame.previousToucheState.AnyTouch()) {
					mainGame.saveHighscore();
					mainGame.switchGameMode(EGMODE.GMODE_MENU);
					mainGame.showFullScreenAd();
				}
			}
			// update blocks
			for (Vector<Block> row : columns) {
				int rs = row.size();
				for (int j = 0; j < rs; j++) {
					Block block = row.elementAt(j);
					block.update(time);

					if (j != 0) {
						// check y position
						if (block.pos.Y > row.elementAt(j - 1).pos.Y
								- mainGame.blockSize.Y) {
							block.pos.Y = row.elementAt(j - 1).pos.Y
									- mainGame.blockSize.Y;
							block.rect.Y = (int) block.pos.Y;
						}

					}
				}
			}
			return;
		}

		// display warning when time is running out
		if (isPlayTimer || isTimePenalization) {
			// time ending
			if (playTimer <= 0) {
				playTimer = 0;
				gameOver = true;
				return;
			}
			// time warning
			if (playTimer < 10 && !isTimePenalization) {
				// display time warning
				warnTimer += time;
				if (warnTimer >= 1.0f) {
					warnTimer = 0;
					// add time warn sound
					timeWarnSnd.play();
				}
			} else {
				warnTimer = 0;
			}
		}

		// update particle of the past
		for (CParticleEmitter pe : particleEmitter) {
			pe.emitt();
			pe.update(time);
			if (pe.isThere == false)
				removeEmitterList.add(pe);
		}
		// update particle of the past
		for (CParticleEmitter pe : particleEmitter2) {
			pe.update(time);
			if (pe.isThere == false)
				removeEmitterList2.add(pe);
		}
		// remove particle emitter if not needed
		if (removeEmitterList.size() > 0) {
			for (CParticleEmitter rmel : removeEmitterList)
				particleEmitter.remove(rmel);
			removeEmitterList.clear();
		}
		// remove particle emitter2 if not needed
		if (removeEmitterList2.size() > 0) {
			for (CParticleEmitter rmel : removeEmitterList2)
				particleEmitter2.remove(rmel);
			removeEmitterList2.clear();
		}

		if (comboSignAlpha > 1)
			comboSignAlpha -= time;
		if (comboSignAlpha < 1)
			comboSignAlpha = 1;

		// fade in effect for possible touch signal
		posibleTapSignTimer += time;
		if (posibleTapSignTimer > 1.0f)
			posibleTapSignTimer = 0;

		// Counts idle time; when it reaches 10, the hint starts drawing with its pulse restarted
		// at 0.
		if (lastTap < 10) {
			lastTap += time;
			// last tap is over 10 -> add possible tap signal
			if (lastTap >= 10) {
				posibleTapSignTimer = 0f;
			}
		}

		// Above 80 means the combo has triggered and jumped to 100. It then drains 1 per second
		// and drops straight to 0 at 80, so double scoring lasts 20 seconds. Below that, the meter
		// decays at 1.6 per second; for example, 15 falls to 0 in about 9.4 s.
		if (comboLine > 80) {
			if (comboSignTime > 0) {
				comboSignTime -= time;
			} else {
				comboSignTime = 1.0f;
				comboSignAlpha = 2f;
			}
			comboLine -= time;
			if (comboLine <= 80)
				comboLine = 0;
		} else {
			comboLine -= 1.6f * time;
			if (comboLine < 0)
				comboLine = 0;
		}

		// animate combo line
		updateComboLine(time);

		// decrease time only if in time challenge mode
		if (isPlayTimer && playTimer > 0) {
			playTimer -= time;
			if (playTimer <= 0f) {
				playTimer = 0;
			}
		}

		playTime += time;

		if (isPlayTimer || isTimePenalization) {
			updateTimerSize(time);
		}

		boolean isTouched = false;
		boolean isRemoved = false;
		boolean isSpezial = false;
		int removedBlocks = 0;

		// Press edge: touched now but not last frame.
		if (mainGame.currentToucheState.AnyTouch()
				&& !mainGame.previousToucheState.AnyTouch()) {
			isTouched = true;
			Vector2 tPos = mainGame.getCurrentTouchPos();
			// buttonpause rect clicked
			if (buttonPauseRect.Intersects(tPos)) {
				showPause = true;
				return;
			} else {
				// Hit tests use each block's rect, whose y follows pos, while the sprite is drawn
				// at pos with blockOrigin, so the touch point is shifted by that origin.
				tmpVec.X = tPos.X + mainGame.blockOrigin.X;
				tmpVec.Y = tPos.Y + mainGame.blockOrigin.Y;
			}

		}
		// move each block from the top to the bottom
		Vector<Block> row;
		Block block;
		int cs = columns.size();
		// Each column is settled and hit-tested in one pass; tmpVec still holds the touch point
		// here.
		for (int i = 0; i < cs; i++) {
			// get a row
			row = columns.elementAt(i);
			int rs = row.size();
			for (int j = 0; j < rs; j++) {
				block = row.elementAt(j);
				block.update(time);

				if (j != 0) {
					// check y position
					if (block.pos.Y > row.elementAt(j - 1).pos.Y
							- mainGame.blockSize.Y) {
						block.pos.Y = row.elementAt(j - 1).pos.Y
								- mainGame.blockSize.Y;
						block.rect.Y = (int) block.pos.Y;
					}
				}

				// block clicked?
				if (isTouched && block.rect.Intersects(tmpVec)) {
					// special block
					switch (block.type) {
					case ROW:
						removeBlocksRow(j, i, removeBlock);
						isSpezial = true;
						break;
					case CROSS:
						removeBlocksCross(j, i, removeBlock);
						isSpezial = true;
						break;
					case COLUMN:
						removeBlocksColumn(j, i, removeBlock);
						isSpezial = true;
						break;
					case CHANGER:
						removeBlock.add(block);
						addBlocksOfTypeToList(block.changerType, removeBlock);
						isSpezial = true;
						break;
						
					default:
						// normal block (start removing all);
						removeBlock.add(block);
						removeBlocks(j, i, removeBlock);
					}
					isRemoved = true;
					// One tap hits at most one block, and the break leaves this column's scan.
					break;
				}
			}
			// Non-zero only for the column holding the hit block, because removeBlock is empty
			// otherwise.
			removedBlocks = removeBlock.size();
			if (removedBlocks > 0) {
				// Accepted tap. Each removed block is found in its column, destroyed and taken off
				// the board, and blocks below tapFieldPos.Y + 100 also get a burst emitter from
				// the pool.
				if (removedBlocks > minTapBlock || isSpezial) {
					Vector<Block> rrow;
					CParticleEmitter emitter;
					for (Block rem : removeBlock)
						// remove block from list
						for (int i1 = 0; i1 < columns.size(); i1++) {
							// get a row
							rrow = columns.elementAt(i1);
							if (rrow.contains(rem)) {
								rem.destroy();
								rrow.remove(rem);
								if (rem.pos.Y > mainGame.tapFieldPos.Y + 100) {
									emitter = getFreeParticleEmitter();
									if (emitter != null) {
										// big bang
										tmpVec3.X = rem.pos.X - 20;
										tmpVec3.Y = rem.pos.Y - 20;
										tmpVec2.X = rem.pos.X + 20;
										tmpVec2.Y = rem.pos.Y + 20;
										float scale = mainGame
												.randomNext(100) / 100f;
										emitter.init(particleTexture,
												tmpVec3, tmpVec2,
												particleVelocityA,
												particleVelocityB, scale,
												1f, 0.8f, 0, 0f);
										emitter.emitt(2);

										particleEmitter2.add(emitter);
									}
								}
								// A block sits in only one column, so the search stops at the
								// first match.
								break;
							}
						}

					// add score
					int addScore = 0;
					if (removedBlocks > 5) {
						addScore = removedBlocks * 50;
						if (isTimePenalization) {
							playTimer += 5f;
						} else if (isPlayTimer) {
							if (playTime > 120f)
								playTimer += 1f;
							else if (playTime > 60f)
								playTimer += 3f;
							else if (playTime > 30f)
								playTimer += 4f;
							else
								playTimer += 5f;
						}

						// Each accepted tap adds 3 to the combo while it is below comboSize, and
						// passing comboSize jumps it to 100; for example, 28.5 + 3 = 31.5 becomes
						// 100.
						if (comboLine < comboSize) {
							comboLine += 3f;
							if (comboLine > comboSize) {
								comboLine = 100;
							}
						}
					} else if (removedBlocks > 4) {
						addScore = removedBlocks * 30;
						if (isTimePenalization) {
							playTimer += 5f;
						} else if (isPlayTimer) {
							if (playTime > 120f)
								playTimer += 1f;
							else if (playTime > 60f)
								playTimer += 2f;
							else
								playTimer += 3f;
						}
						if (comboLine < comboSize) {
							comboLine += 3f;
							if (comboLine > comboSize) {
								comboLine = 100;
							}
						}
					} else if (removedBlocks > 3) {
						addScore = removedBlocks * 10;
						if (isTimePenalization) {
							playTimer += 5f;
						} else if (isPlayTimer) {
							if (playTime > 60f)
								playTimer += 1f;
							else
								playTimer += 2f;
						}
						if (comboLine < comboSize) {
							comboLine += 3f;
							if (comboLine > comboSize) {
								comboLine = 100;
							}
						}
					} else if (removedBlocks > 2) {
						addScore = removedBlocks;
						if (isPlayTimer)
							playTimer += 1f;
						// In survival, taps of three or fewer do not feed the combo.
						if (comboLine < comboSize && !isTimePenalization) {
							comboLine += 3f;
							if (comboLine > comboSize) {
								comboLine = 100;
							}
						}
					} else {
						// Reached for one or two blocks, or for a special that cleared that few;
						// survival charges 10 s for it.
						addScore = removedBlocks;
						if (isTimePenalization)
							playTimer -= 10f;
						else if (isPlayTimer)
							playTimer += 1f;

						if (comboLine < comboSize && !isTimePenalization) {
							comboLine += 3f;
							if (comboLine > comboSize) {
								comboLine = 100;
							}
						}
					}

					// Doubling applies only during a triggered combo above 80.
					if (comboLine > 80) {
						addScore *= 2;
					}
					addScore(addScore);

					// Below the combo, the sound climbs with the meter: above 25 plays tap5, above
					// 20 tap4, above 15 tap3, above 10 tap2, otherwise tap1, so 22 picks tap4.
					// Specials always use the big sound.
					if (comboLine < comboSize) {
						if (isSpezial)
							tapBigSoundSnd.play();
						else if (comboLine > comboSize - 5)
							tapSound5Snd.play();
						else if (comboLine > comboSize - 10)
							tapSound4Snd.play();
						else if (comboLine > comboSize - 15)
							tapSound3Snd.play();
						else if (comboLine > comboSize - 20)
							tapSound2Snd.play();
						else
							tapSound1Snd.play();
					} else {
						if (isSpezial)
							tapBigSoundSnd.play();
						else
							tapSound6Snd.play();
					}

					// falling star
					emitter = getFreeParticleEmitter();
					if (emitter != null) {
						// Start values lie outside any screen coordinate, so the first block sets
						// all four bounds.
						float minX = 10000f;
						float maxX = -10000f;
						float minY = 10000f;
						float maxY = -10000f;
						for (Block rem : removeBlock) {
							if (rem.pos.X < minX)
								minX = rem.pos.X;
							if (rem.pos.Y < minY)
								minY = rem.pos.Y;
							if (rem.pos.X > maxX)
								maxX = rem.pos.X;
							if (rem.pos.Y > maxY)
								maxY = rem.pos.Y;
						}
						// set mean position
						tmpVec.X = (maxX + minX) / 2f;
						tmpVec.Y = (maxY + minY) / 2f;
						
						tmpVec3.X = tmpVec.X - 20;
						tmpVec3.Y = tmpVec.Y - 20;
						tmpVec2.X = tmpVec.X + 20;
						tmpVec2.Y = tmpVec.Y + 20;
						
						mainGame.initFalling(tmpVec, particleVelocity);
						float scale = mainGame.randomNext(100) / 100f;

						emitter.init(particleTexture, tmpVec3, tmpVec2,
								particleVelocity, particleVelocity,
								scale, 1f, 0.8f, 0.3f, 0.05f);
						emitter.emitt();
						
						particleEmitter.add(emitter);
					}
					// REMOVE BLOCKS
					removeBlock.clear();
				} else {
					// Rejected tap: too few blocks and no special. It plays the wrong sound, costs
					// 5 s in time challenge and clears the combo. isRemoved stays false, so the
					// column scan continues and no refill happens.
					if (removeBlock.firstElement().type != EBLOCKTYPE.CHANGER) {
						// wrong move
						wrongSnd.play();
						if (isPlayTimer) {
							playTimer -= 5f;
						}
						if (playTimer < 0) {
							playTimer = 0;
						}
						updateTimerSize(0);
						removeBlock.clear();
						comboLine = 0;

						isRemoved = false;
					}
				}
			}
			if (isRemoved)
				break;
		}
		// Bonuses cannot push the clock past its 120 s start.
		if (isTimePenalization || isPlayTimer)
			if (playTimer > 120f)
				playTimer = 120f;

		if (isRemoved) {
			// remove blocks from screen
			spezialBlock = getSpecialBlock();
			lastTap = 0f;
			// fill off right to left
			if (isFillOffRight)
				fillOffRight();

			if (shouldAddNewBlock) {
				// add random new block at the end of the column
				addNewBlocks();
			} else {
				// Puzzle quest refill by cleared count n: more than 7 drops n + 2, 5 to 7 drops n
				// + 1, 4 drops 4, 3 drops 2, and fewer drops none. For example, clearing 8 drops
				// 10. Every path ends in checkPossibilities.
				if (addNewBlocksRemovedDependent) {
					if (removedBlocks > 7)
						addNewBlocksInRandomColumn(removedBlocks + 2);
					else if (removedBlocks > 4)
						addNewBlocksInRandomColumn(removedBlocks + 1);
					else if (removedBlocks > 3)
						addNewBlocksInRandomColumn(removedBlocks);
					else if (removedBlocks > 2)
						addNewBlocksInRandomColumn(2);
					else
						checkPossibilities(null);
				} else {
					checkPossibilities(null);
				}
			}
		}
	}

	/**
	 * Passes each block its current column index through setPosInColumn after columns have moved.
	 */
	void calculateNewXPos() {
		int xSize = columns.size();
		for (int x = 0; x < xSize; x++) {
			for (Block block : columns.elementAt(x)) {
				block.setPosInColumn(x);
			}
		}
	}

	/**
	 * Moves every empty column to the front of the list, on the left, so columns with blocks shift
	 * right and gaps close, then repositions all blocks. For example, columns [A, empty, B] become
	 * [empty, A, B].
	 */
	void fillOffRight() {
		Vector<Vector<Block>> removeCol = new Vector<Vector<Block>>();
		for (int i = columns.size() - 1; i >= 0; i--) {
			if (columns.elementAt(i).size() == 0) {
				removeCol.add(columns.elementAt(i));
			}
		}
		// Empty columns are collected first, so columns is not modified while it is being scanned.
		for (Vector<Block> spalte : removeCol)
			columns.remove(spalte);

		for (Vector<Block> spalte : removeCol)
			columns.add(0, spalte);

		calculateNewXPos();
	}

	/**
	 * Loads textures and sounds, fixes layout positions, builds the block and emitter pools and
	 * columnCount empty columns, then starts a match with reset. scorePos and the pools must exist
	 * before reset, which writes scorePos.X and draws blocks from the pool.
	 */
	@Override
	public void LoadContent(ContentManager Content) {
		columns = new Vector<Vector<Block>>();

		blockBlueTexture = Content.LoadTexture2D("gfx/blockBlue");
		blockRedTexture = Content.LoadTexture2D("gfx/blockRed");
		blockYellowTexture = Content.LoadTexture2D("gfx/blockYellow");
		blockGreenTexture = Content.LoadTexture2D("gfx/blockGreen");
		blockPinkTexture = Content.LoadTexture2D("gfx/blockPink");

		blockChangerBlueTexture = Content.LoadTexture2D("gfx/specialColorBlue");
		blockChangerRedTexture = Content.LoadTexture2D("gfx/specialColorRed");
		blockChangerYellowTexture = Content
				.LoadTexture2D("gfx/specialColorYellow");
		blockChangerGreenTexture = Content
				.LoadTexture2D("gfx/specialColorGreen");
		blockChangerPinkTexture = Content.LoadTexture2D("gfx/specialColorPink");

		blockCrossTexture = Content.LoadTexture2D("gfx/specialCross");
		blockColumnTexture = Content.LoadTexture2D("gfx/specialColumn");
		blockRowTexture = Content.LoadTexture2D("gfx/specialRow");

		particleTexture = Content.LoadTexture2D("gfx/particle/red");

		gameOverTexture = Content.LoadTexture2D("gfx/gameOver");

		eyeTexture = Content.LoadTexture2D("gfx/redEyes");
		eyePos = new Vector2(307.0f, 130.0f);
		
		gameModePos = new Vector2(384, 1012.0f);

		// x2 notification
		notificationX2Texture = Content.LoadTexture2D("gfx/notificationX2");
		notificationX2Pos = new Vector2(0, -100);
		notificationX2StartPos = new Vector2(0, -100);
		notificationX2Up = false;
		notificationX2UpDown = 100;
		notificationX2UpDownSpeed = 100;

		// fill bar
		manaFillTexture = Content.LoadTexture2D("gfx/manaFill");
		manaFillEndPos = new Vector2(286, 900);
		manaFillStartPos = new Vector2(286, 970);
		manaFillPos = new Vector2(manaFillStartPos.X, manaFillStartPos.Y);

		// mouth
		mouthUpDownSpeed = 5.0f;
		mouthAngleSpeed = 5.0f;
		manaAnlgeSpeed = 5.0f;

		// pause screen
		buttonPauseTexture = Content.LoadTexture2D("gfx/buttonPause");
		buttonPauseRect = new Rectangle(144, 962, 110, 60);
		buttonPausePos = new Vector2(189.0f, 977.0f);
		buttonResumeTexture = Content.LoadTexture2D("gfx/buttonResume");
		buttonResume = new Rectangle(392, 527, buttonResumeTexture.Width,
				buttonResumeTexture.Height);
		buttonMainMenuTexture = Content.LoadTexture2D("gfx/buttonMainMenu");
		buttonMainMenu = new Rectangle(232, 527, buttonMainMenuTexture.Width,
				buttonMainMenuTexture.Height);

		mouthTexture = Content.LoadTexture2D("gfx/mouth");
		mouthStartPos = new Vector2(342.0f, 196.0f);
		mouthPos = new Vector2(342.0f, 196.0f);
		mouthUp = false;
		mouthUpDown = 2;
		mouthAngle = 0f;

		gameFrameTexture = Content.LoadTexture2D("gfx/gameFrame");
		gameFramePos = new Vector2(0, 102);

		timeBarTexture = Content.LoadTexture2D("gfx/timeBar");
		timeBarOrigin = new Vector2(timeBarTexture.halfWidth,
				timeBarTexture.halfHeight);
		timeBarPos = new Rectangle(gameFrameTexture.halfWidth, 208,
				timeBarTexture.Width, timeBarTexture.Height);
		// The origin is half the bar width, so the rectangle is placed by its centre at the
		// frame's horizontal middle.
		timeBarOrigin.X = timeBarPos.Width / 2;

		ComboTimerPos = new Vector2(gameFrameTexture.halfWidth + gameFramePos.X, gameFrameTexture.Height
				+ gameFramePos.Y - 60);

		// add sounds effects

		tapSound1Snd = new CSound(mainGame, "snd/tap1");
		tapSound2Snd = new CSound(mainGame, "snd/tap2");
		tapSound3Snd = new CSound(mainGame, "snd/tap3");
		tapSound4Snd = new CSound(mainGame, "snd/tap4");
		tapSound5Snd = new CSound(mainGame, "snd/tap5");
		tapSound6Snd = new CSound(mainGame, "snd/tap6");
		tapBigSoundSnd = new CSound(mainGame, "snd/tapBig");
		timeWarnSnd = new CSound(mainGame, "snd/timeWarn");
		gameOverSnd = new CSound(mainGame, "snd/gameover");
		wrongSnd = new CSound(mainGame, "snd/wrong");

		// 9 × 7 × 2 = 126 entries each for blocks and emitters.
		blocksCount = rowCount * columnCount * 2;

		particleEmitterArray = new CParticleEmitter[blocksCount];
		for (int i = 0; i < blocksCount; i++)
			particleEmitterArray[i] = new CParticleEmitter(mainGame);

		blockArray = new Block[blocksCount];
		for (int i = 0; i < blocksCount; i++)
			blockArray[i] = new Block(mainGame);

		for (int i = 0; i < columnCount; i++) {
			Vector<Block> newRow = new Vector<Block>();
			columns.add(newRow);
		}

		scorePos = new Vector2(376.5f, 970f);
		reset();
	}

	// game save
	boolean loadGameState() {
		boolean result = false;
		// first off all reset
		reset();
		clearBlocks();

		// remove all blocks
		for (int i = 0; i < blocksCount; i++)
			blockArray[i].isThere = false;

		// remove all particles
		for (int i = 0; i < blocksCount; i++)
			particleEmitterArray[i].isThere = false;

		FileInputStream fis = null;
		try {

			fis = mainGame
					.openFileInput("tapbloxgamestate");
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(fis);
			Element root = dom.getDocumentElement();
			int gm = MiscHelper.parseIntegerOfElementAttribute(root, "gamemode");
			// playMode is restored, and its flags applied at once, even when no board was saved.
			playMode = getPlayModeFromInteger(MiscHelper.parseIntegerOfElementAttribute(root, "playMode"));
			setPlayMode();
			
			// The board attributes are only present when the game screen was saved.
			if (gm == EGMODE.GMODE_GAME.ordinal()) {
				playTimer = MiscHelper.parseFloatOfElementAttribute(root,  "playTimer");
				playTime = MiscHelper.parseFloatOfElementAttribute(root,"playTime");
				comboLine = MiscHelper.parseFloatOfElementAttribute(root,"comboLine");
				score = MiscHelper.parseIntegerOfElementAttribute(root,"score");

				// parse column
				NodeList xmlcolumn = root.getElementsByTagName("column");
				// The i-th column element fills columns[i], and each of its rows is appended in
				// document order.
				for (int i = 0; i < xmlcolumn.getLength(); i++) {
					Node item = xmlcolumn.item(i);

					// parse row
					NodeList xmlrows = item.getChildNodes();
					for (int j = 0; j < xmlrows.getLength(); j++) {
						Node rowitem = xmlrows.item(j);
						// parse row:
						NamedNodeMap attribs = rowitem.getAttributes();

						Block newblock = getFreeBlock();
						newblock.pos.X =  MiscHelper.parseFloatOfNamedNodeMapItem(attribs, "xpos");
						newblock.pos.Y =  MiscHelper.parseFloatOfNamedNodeMapItem(attribs, "ypos");

						newblock.type = mainGame.getBlockTypeFromInteger( MiscHelper.parseIntegerOfNamedNodeMapItem(attribs,"type"));
						// init receives the saved position and type, placing the block where it
						// was saved.
						newblock.init(newblock.pos, newblock.type);
						columns.elementAt(i).add(newblock);
					}
				}
				// A loaded special is the board's special, as one added in play is.
				spezialBlock = getSpecialBlock();
				if (shouldAddNewBlock)
					addNewBlocks();
				else
					checkPossibilities(null);
				result = true;
			}
			fis.close();
		} catch (Exception e) {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e2) {
			}
		}
		return result;
	}
	
	/**
	 * Maps a saved ordinal back to a mode; any value other than puzzle quest or survival becomes
	 * time challenge.
	 */
	public EPlayMode getPlayModeFromInteger(int ordinal)
	{
		if(ordinal == EPlayMode.PMODE_PUZZLEQUEST.ordinal())
			return EPlayMode.PMODE_PUZZLEQUEST;
		else if(ordinal == EPlayMode.PMODE_SURVIVAL.ordinal())
			return EPlayMode.PMODE_SURVIVAL;
		else
			return EPlayMode.PMODE_TIMECHALLENGE;
	}

	/**
	 * Writes to the same private file that loadGameState reads. The board is saved only while
	 * GameMode is GMODE_GAME; otherwise only the gamemode and playMode attributes are written.
	 * Each column's blocks are written bottom to top, the order loading appends them.
	 */
	void saveGameState() {
		XmlSerializer serializer = Xml.newSerializer();
		// The XML is built in memory first. The file is opened only after serialization succeeds,
		// so an exception before that point leaves the previous save as it was.
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "SaveGame");

			// the game state is only written while a game is running
			serializer.attribute("", "gamemode",
					Integer.toString(mainGame.GameMode.ordinal()));
			serializer.attribute("", "playMode", Integer.toString(playMode.ordinal()));
			if (mainGame.GameMode == EGMODE.GMODE_GAME) {
				serializer.attribute("", "playTimer",
						Float.toString(playTimer));
				serializer.attribute("", "playTime", Float.toString(playTime));
				serializer.attribute("", "comboLine",
						Float.toString(comboLine));
				serializer.attribute("", "score", Integer.toString(score));

				// save all columns
				for (int i = 0; i < columns.size(); i++) {
					serializer.startTag("", "column");
					Vector<Block> row = columns.elementAt(i);

					// save all rows
					for (int j = 0; j < row.size(); j++) {
						Block blk = row.elementAt(j);
						serializer.startTag("", "row");
						serializer.attribute("", "xpos",
								Float.toString(blk.pos.X));
						serializer.attribute("", "ypos",
								Float.toString(blk.pos.Y));
						serializer.attribute("", "type",
								Integer.toString(blk.type.ordinal()));
						serializer.endTag("", "row");
					}
					serializer.endTag("", "column");
				}
			}

			serializer.endTag("", "SaveGame");

			serializer.endDocument();

			FileOutputStream fos = mainGame.openFileOutput(
					"tapbloxgamestate", Context.MODE_PRIVATE);
			try {
				fos.write(writer.toString().getBytes());
			} finally {
				fos.close();
			}

		} catch (Exception e) {
			// Failures are only printed; callers get no signal.
			e.printStackTrace();
		}
	}
}
