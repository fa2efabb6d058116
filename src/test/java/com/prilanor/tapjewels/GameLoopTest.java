/*
 * Plays the game through GameTest's start, tap, run and back helpers on a board of 7 columns by 9
 * rows, 63 blocks, addressed as column then row. board recolours every block so that no group
 * exists, then lays the chosen blocks, so each test sets up exactly the groups it taps. A spare
 * red pair is often added only to leave a move and keep the game going. The tests check scores,
 * refills, timers, specials, hints, pause, game over and what a restart keeps.
 */
package com.prilanor.tapjewels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.prilanor.engine.Vector2;

import java.io.FileOutputStream;
import java.util.Vector;

import org.junit.Test;

/**
 * The three game modes, their specials, pause, game over, high scores and the saved game, played
 * from the start with taps on the blocks.
 */
public class GameLoopTest extends GameTest
{
	CGameLoopScreen loop;

	/**
	 * Starts a game of the mode; Survival begins behind the trial's lock, as Play does without it.
	 */
	void play(EPlayMode mode)
	{
		start();
		loop = game.gameLoopScreen;
		loop.playMode = mode;
		if(mode == EPlayMode.PMODE_SURVIVAL)
		{
			loop.reset();
			game.switchGameMode(EGMODE.GMODE_GAME);
		}
		else
			tap(game.menuScreen.buttonPlay);
		run(2.0f);
		assertEquals(EGMODE.GMODE_GAME, game.GameMode);
	}

	Block block(int column, int row)
	{
		return loop.columns.elementAt(column).elementAt(row);
	}

	/**
	 * Colours the board in four colours so that no two neighbours match, red left out, then lays the given blocks on it.
	 */
	void board(Object... blocks)
	{
		for(int column = 0; column < loop.columns.size(); column++)
			for(int row = 0; row < loop.columns.elementAt(column).size(); row++)
				block(column, row).changeTypeTo(game.getBlockTypeFromInteger((column + 2 * row) % 4));
		for(int i = 0; i < blocks.length; i += 3)
			block((Integer) blocks[i], (Integer) blocks[i + 1]).changeTypeTo((EBLOCKTYPE) blocks[i + 2]);
		// The special block is looked up again after the types change.
		loop.spezialBlock = loop.getSpecialBlock();
	}

	void tapBlock(int column, int row)
	{
		Block block = block(column, row);
		tap(block.pos.X, block.pos.Y);
	}

	int blocks()
	{
		int count = 0;
		for(Vector<Block> column : loop.columns)
			count += column.size();
		return count;
	}

	static final EBLOCKTYPE RED = EBLOCKTYPE.RED;

	@Test
	public void puzzleQuestScoresGroupsRefillsAndEnds()
	{
		play(EPlayMode.PMODE_PUZZLEQUEST);
		// Reds at (0,0), (1,0), (1,1) and (1,2) form one group of 4 worth 40, refilled with 4, so
		// 63 blocks stay.
		board(0, 0, RED, 1, 0, RED, 1, 1, RED, 1, 2, RED, 5, 8, RED, 6, 8, RED);
		tapBlock(1, 1);
		assertEquals(40, loop.score);
		assertEquals(63, blocks());
		assertEquals(3.0f, loop.comboLine, 0.5f);

		board(0, 0, RED, 0, 1, RED, 0, 2, RED, 1, 8, RED, 2, 8, RED);
		// A group of 3 adds 3 points and only 2 refills: 63 - 3 + 2 = 62.
		tapBlock(0, 1);
		assertEquals(43, loop.score);
		assertEquals(62, blocks());

		// A lone block is a wrong tap; it resets the combo line and removes nothing.
		tapBlock(3, 0);
		assertTrue(played("wrong"));
		assertEquals(0, loop.comboLine, 0);
		assertEquals(62, blocks());
		assertFalse(loop.gameOver);

		board(1, 8, RED, 2, 8, RED);
		// The last pair scores 2 with no refill, and with no group left the game ends.
		tapBlock(1, 8);
		assertEquals(45, loop.score);
		assertEquals(60, blocks());
		assertTrue(loop.gameOver);
	}

	/**
	 * Takes the top blocks off a column, as removals do.
	 */
	void trim(int column, int size)
	{
		Vector<Block> blocks = loop.columns.elementAt(column);
		while(blocks.size() > size)
			blocks.remove(blocks.size() - 1).destroy();
	}

	@Test
	public void scoringAndRefillFollowTheGroupSize()
	{
		play(EPlayMode.PMODE_PUZZLEQUEST);
		// Each row gives group size, score and refill. For example, size 5 lays reds at (0,0) to
		// (3,0) plus (0,1), scores 150 and ends with before - 5 + 6 blocks.
		int[][] groups = {{3, 3, 2}, {4, 40, 4}, {5, 150, 6}, {6, 300, 7}, {8, 400, 10}};
		for(int[] group : groups)
		{
			int size = group[0];
			Object[] blocks = new Object[size * 3 + 6];
			for(int i = 0; i < size; i++)
			{
				blocks[i * 3] = i % 4;
				blocks[i * 3 + 1] = i / 4;
				blocks[i * 3 + 2] = RED;
			}
			// A spare pair at (5,0) and (6,0) keeps a move on the board after the tap.
			System.arraycopy(new Object[] {5, 0, RED, 6, 0, RED}, 0, blocks, size * 3, 6);
			for(int column = 4; column < 7; column++)
				trim(column, 5);
			loop.score = 0;
			board(blocks);
			int before = blocks();
			tapBlock(0, 0);
			assertEquals(group[1], loop.score);
			assertEquals(before - size + group[2], blocks());
		}
	}

	@Test
	public void groupsAreSameColouredNeighboursInAnyShape()
	{
		play(EPlayMode.PMODE_PUZZLEQUEST);
		trim(2, 4);
		// (0,2) meets the group only diagonally, at (1,3), so the five side-by-side reds are taken
		// and it is not.
		board(1, 3, RED, 1, 4, RED, 1, 5, RED, 0, 5, RED, 2, 3, RED, 0, 2, RED);
		Vector<Block> group = new Vector<Block>();
		group.add(block(1, 4));
		loop.removeBlocks(4, 1, group);
		assertEquals(5, group.size());
		assertFalse(group.contains(block(0, 2)));
	}

	@Test
	public void emptyColumnsCloseToTheRight()
	{
		play(EPlayMode.PMODE_PUZZLEQUEST);
		Vector<Block> second = loop.columns.elementAt(1);
		trim(3, 0);
		trim(5, 0);
		loop.fillOffRight();
		assertEquals(0, loop.columns.elementAt(0).size() + loop.columns.elementAt(1).size());
		assertEquals(second, loop.columns.elementAt(3));
		// Closing the two empty columns moves old column 1 to index 3, whose target x is 3 * 75 +
		// 159 = 384; it gets there within a second.
		assertEquals(3 * 75 + 159, second.firstElement().MoveToX, 0);
		run(1.0f);
		assertEquals(3 * 75 + 159, second.firstElement().pos.X, 0);
	}

	@Test
	public void aStuckBoardGetsACrossOrEndsTheGame()
	{
		play(EPlayMode.PMODE_TIMECHALLENGE);
		// In time challenge a pair is no move, so the stuck board turns (0,0) into a cross and
		// hints it.
		board(0, 0, RED, 1, 0, RED);
		loop.checkPossibilities(null);
		assertEquals(EBLOCKTYPE.CROSS, block(0, 0).type);
		assertEquals(block(0, 0), loop.posibleTap.firstElement());
		assertFalse(loop.gameOver);

		loop.playMode = EPlayMode.PMODE_PUZZLEQUEST;
		loop.setPlayMode();
		// In puzzle quest, a board with no matching neighbours ends the game instead.
		board();
		loop.checkPossibilities(null);
		assertTrue(loop.gameOver);
	}

	@Test
	public void timeChallengeRunsTheClock()
	{
		play(EPlayMode.PMODE_TIMECHALLENGE);
		assertTrue(loop.playTimer < 119);
		loop.playTimer = 100;
		board(2, 0, RED, 2, 1, RED);
		tapBlock(2, 0);
		assertTrue(played("wrong"));
		// A pair is a wrong tap here and costs 5 seconds, so 100 becomes 95.
		assertEquals(95, loop.playTimer, 0.5f);
		assertEquals(63, blocks());

		board(2, 0, RED, 2, 1, RED, 3, 0, RED);
		tapBlock(2, 0);
		assertEquals(3, loop.score);
		assertEquals(96, loop.playTimer, 0.5f);
		// A group of 3 gives 3 points and 1 second and refills all 3, unlike puzzle quest's 2.
		assertEquals(63, blocks());
		int width = loop.timeBarPos.Width;
		assertTrue(width > loop.timeBarTexture.Width);

		loop.playTimer = 9;
		// With 9 seconds left, the warning sounds and the bar and mouth move; 8 more seconds run
		// the clock out and stop it at 0.
		run(1.2f);
		assertTrue(played("timeWarn"));
		assertTrue(loop.timeBarPos.Width > width);
		assertTrue(loop.mouthAngle != 0);
		run(8.0f);
		assertTrue(loop.gameOver);
		assertEquals(0, loop.playTimer, 0);
	}

	@Test
	public void survivalCostsAndGivesTime()
	{
		play(EPlayMode.PMODE_SURVIVAL);
		float start = loop.playTimer;
		run(1.0f);
		assertEquals(start, loop.playTimer, 0);
		board();
		tapBlock(4, 4);
		// A lone tap counts in survival: the timer ends at 110 and the score at 1.
		assertEquals(110, loop.playTimer, 0);
		assertEquals(1, loop.score);

		board(0, 0, RED, 1, 0, RED, 2, 0, RED, 3, 0, RED);
		tapBlock(0, 0);
		// Four in a row add 5 seconds and 40 points, giving 115 and 41.
		assertEquals(115, loop.playTimer, 0);
		assertEquals(41, loop.score);

		loop.playTimer = 5;
		board();
		tapBlock(4, 4);
		run(0.1f);
		// With 5 seconds left, a lone tap ends the game within 0.1 s.
		assertTrue(loop.gameOver);
	}

	@Test
	public void specialsClearTheirLines()
	{
		play(EPlayMode.PMODE_PUZZLEQUEST);
		board(3, 0, EBLOCKTYPE.ROW, 5, 8, RED, 6, 8, RED);
		tapBlock(3, 0);
		// A row special takes its row across 7 columns at 50 each, 350. A column special takes 9
		// rows, 450. A cross at (3,4) takes 7 + 9 - 1 = 15 blocks, 750.
		assertEquals(7 * 50, loop.score);
		assertEquals(63, blocks());

		loop.score = 0;
		board(3, 0, EBLOCKTYPE.COLUMN, 5, 8, RED, 6, 8, RED);
		tapBlock(3, 0);
		assertEquals(9 * 50, loop.score);

		loop.score = 0;
		board(3, 4, EBLOCKTYPE.CROSS);
		tapBlock(3, 4);
		assertEquals(15 * 50, loop.score);
	}

	@Test
	public void changerTakesEveryBlockOfItsColour()
	{
		play(EPlayMode.PMODE_PUZZLEQUEST);
		board(3, 4, EBLOCKTYPE.CHANGER);
		Block changer = block(3, 4);
		changer.changerType = EBLOCKTYPE.BLUE;
		changer.nextChangerType = 0;
		run(2.1f);
		assertEquals(EBLOCKTYPE.PINK, changer.changerType);
		int pink = 0;
		for(Vector<Block> column : loop.columns)
			for(Block block : column)
				if(block.type == EBLOCKTYPE.PINK)
					pink++;
		changer.nextChangerType = 0;
		tapBlock(3, 4);
		// The tap takes every pink block plus the changer, 50 points each.
		assertEquals((pink + 1) * 50, loop.score);
		assertTrue(played("tapBig"));
	}

	@Test
	public void comboDoublesTheScoreAndShowsTheEyes()
	{
		play(EPlayMode.PMODE_PUZZLEQUEST);
		loop.comboLine = 28.5f;
		// From 28.5, a group of 3 fills the combo line to about 100 and scores 6, twice the 3 it
		// would otherwise give.
		board(0, 0, RED, 1, 0, RED, 2, 0, RED, 5, 8, RED, 6, 8, RED);
		tapBlock(0, 0);
		assertEquals(100, loop.comboLine, 1);
		assertEquals(6, loop.score);
		run(1.0f);
		assertEquals(loop.manaFillEndPos.Y, loop.manaFillPos.Y, 0);
		assertTrue(loop.notificationX2Pos.Y > loop.notificationX2StartPos.Y);
		run(20.0f);
		assertEquals(0, loop.comboLine, 0);
	}

	@Test
	public void hintPulsesAfterTenIdleSeconds()
	{
		play(EPlayMode.PMODE_PUZZLEQUEST);
		board(0, 0, RED, 1, 0, RED, 5, 0, RED, 6, 0, RED);
		tapBlock(0, 0);
		run(9.0f);
		// lastTap counts seconds since the tap; at 10 the hint lists the two blocks of the spare
		// pair.
		assertTrue(loop.lastTap < 10);
		run(1.5f);
		assertTrue(loop.lastTap >= 10);
		assertEquals(2, loop.posibleTap.size());
		assertTrue(loop.posibleTap.contains(block(5, 0)) && loop.posibleTap.contains(block(6, 0)));
	}

	@Test
	public void pauseStopsTheGame()
	{
		play(EPlayMode.PMODE_TIMECHALLENGE);
		// Tapping (200, 990) opens the pause screen, and the clock stands still while it shows.
		tap(200, 990);
		assertTrue(loop.showPause);
		float timer = loop.playTimer;
		run(1.0f);
		assertEquals(timer, loop.playTimer, 0);
		tap(loop.buttonResume);
		assertFalse(loop.showPause);
		back();
		assertTrue(loop.showPause);
		back();
		assertFalse(loop.showPause);
		// Back toggles pause, and the clock moves again once resumed.
		assertTrue(loop.playTimer < timer);

		back();
		loop.score = 77;
		tap(loop.buttonMainMenu);
		assertEquals(EGMODE.GMODE_MENU, game.GameMode);
		// Leaving through the main menu records 77 as the time challenge high score and last
		// score.
		assertEquals(77, game.highScoretc);
		assertEquals("77", game.lastScoreString);
	}

	@Test
	public void gameOverReturnsToTheMenuThroughTheInterstitial()
	{
		play(EPlayMode.PMODE_PUZZLEQUEST);
		board(0, 0, RED, 1, 0, RED);
		tapBlock(0, 0);
		assertTrue(loop.gameOver);
		assertTrue(game.interstitial.isLoaded());
		run(0.5f);
		assertEquals(1, loop.gameOverAlpha, 0);
		assertTrue(played("gameover"));
		// A tap at (384, 500) on the game over screen returns to the menu, after which the
		// interstitial is no longer loaded; 2 is the pair's score.
		tap(384, 500);
		assertEquals(EGMODE.GMODE_MENU, game.GameMode);
		assertFalse(game.interstitial.isLoaded());
		assertEquals(2, game.lastScorepq);
		assertEquals(2, game.highScorepq);
	}

	@Test
	public void highScoresAreKeptPerModeForTheNextStart() throws Exception
	{
		start();
		game.gameLoopScreen.playMode = EPlayMode.PMODE_TIMECHALLENGE;
		game.gameLoopScreen.score = 120;
		game.saveHighscore();
		game.gameLoopScreen.score = 80;
		game.saveHighscore();
		game.gameLoopScreen.playMode = EPlayMode.PMODE_PUZZLEQUEST;
		game.gameLoopScreen.score = 15;
		game.saveHighscore();
		controller.pause().stop().destroy();

		start();
		assertEquals(120, game.highScoretc);
		assertEquals(80, game.lastScoretc);
		// After the restart the menu shows puzzle quest's 15 until the game mode button switches
		// it to time challenge's 120 and 80.
		assertEquals("15", game.highScoreString);
		tap(game.menuScreen.buttonGameMode);
		assertEquals("120", game.highScoreString);
		assertEquals("80", game.lastScoreString);
		controller.pause().stop().destroy();

		FileOutputStream damaged = game.openFileOutput("highscore", 0);
		// One unparsable value, "x", loses the whole file, so even highScorepq 9 reads back as 0.
		damaged.write("<Hscore highScorepq=\"9\" lastScorepq=\"x\"/>".getBytes());
		damaged.close();
		start();
		assertEquals(0, game.highScorepq + game.highScoretc + game.lastScoretc);
		assertEquals("0", game.highScoreString);
	}

	@Test
	public void aPausedGameIsResumedAtTheNextStart()
	{
		play(EPlayMode.PMODE_TIMECHALLENGE);
		board(0, 0, RED, 6, 8, EBLOCKTYPE.CROSS);
		loop.score = 321;
		loop.comboLine = 12;
		loop.playTimer = 50;
		controller.pause();
		assertTrue(loop.showPause);
		// Pausing the activity already records 321 as the high score; the restart then restores
		// the mode, score, timer, combo and every block.
		assertEquals(321, game.highScoretc);
		EBLOCKTYPE[] types = new EBLOCKTYPE[63];
		for(int i = 0; i < 63; i++)
			types[i] = block(i / 9, i % 9).type;
		controller.stop().destroy();

		start();
		loop = game.gameLoopScreen;
		assertEquals(EGMODE.GMODE_GAME, game.GameMode);
		assertTrue(loop.showPause);
		assertEquals(EPlayMode.PMODE_TIMECHALLENGE, loop.playMode);
		assertEquals(321, loop.score);
		assertEquals("321", loop.scoreString);
		assertEquals(50, loop.playTimer, 0);
		assertEquals(12, loop.comboLine, 0);
		for(int i = 0; i < 63; i++)
			assertEquals(types[i], block(i / 9, i % 9).type);
	}

	@Test
	public void outsideAGameOnlyThePlayModeIsKept()
	{
		start();
		tap(game.menuScreen.buttonGameMode);
		controller.pause().stop().destroy();
		start();
		assertEquals(EGMODE.GMODE_MENU, game.GameMode);
		assertEquals(EPlayMode.PMODE_TIMECHALLENGE, game.gameLoopScreen.playMode);
	}

	@Test
	public void losingTheWindowPausesTheGameAndTheMusic()
	{
		play(EPlayMode.PMODE_PUZZLEQUEST);
		assertTrue(game.music.isPlaying());
		// Losing focus pauses the music and the game; regaining it restarts the music only while
		// noMusic is false.
		controller.windowFocusChanged(false);
		assertFalse(game.music.isPlaying());
		assertTrue(loop.showPause);
		controller.windowFocusChanged(true);
		assertTrue(game.music.isPlaying());
		game.noMusic = true;
		controller.windowFocusChanged(false);
		controller.windowFocusChanged(true);
		assertFalse(game.music.isPlaying());
	}

	@Test
	public void removedBlocksBurstAndAStarFliesToTheComboTimer()
	{
		play(EPlayMode.PMODE_PUZZLEQUEST);
		board(0, 0, RED, 1, 0, RED, 2, 0, RED, 5, 8, RED, 6, 8, RED);
		touch(android.view.MotionEvent.ACTION_DOWN, block(1, 0).pos.X, block(1, 0).pos.Y);
		run(0.02f);
		// Within 0.02 s, each of the 3 removed blocks has a burst and one star flies toward the
		// combo timer.
		assertEquals(3, loop.particleEmitter2.size());
		assertEquals(1, loop.particleEmitter.size());
		CParticle star = loop.particleEmitter.firstElement().drops[0];
		assertTrue(star.isThere);
		float distance = Math.abs(star.pos.Y - loop.ComboTimerPos.Y);
		run(0.1f);
		assertTrue(Math.abs(star.pos.Y - loop.ComboTimerPos.Y) < distance);
		assertNotNull(star.mTexture);
	}

	@Test
	public void oneEmittedParticleKeepsToTheEmittersRanges()
	{
		start();
		CParticleEmitter emitter = new CParticleEmitter(game);
		emitter.init(game.gameLoopScreen.particleTexture, new Vector2(0, 0), new Vector2(0, 0), new Vector2(-20, 10), new Vector2(20, 30), 0.5f, 1.5f, 1, 1, 0);
		for(int i = 0; i < CParticleEmitter.maxDrops; i++)
		{
			emitter.emitt(new Vector2(100, 200));
			CParticle drop = emitter.drops[i];
			assertTrue(drop.scale >= 0.5f && drop.scale <= 1.5f);
			// Every emitted drop must fall within the init ranges: scale 0.5 to 1.5, velocity x
			// -20 to 20 and velocity y 10 to 30.
			assertTrue(drop.velocity.X >= -20 && drop.velocity.X <= 20 && drop.velocity.Y >= 10 && drop.velocity.Y <= 30);
		}
	}
}
