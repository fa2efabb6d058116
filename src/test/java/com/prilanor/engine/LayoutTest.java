/*
 * Tests CLayoutObjXNA with the test itself as the layout listener. getNewInstance wires each node
 * back here, and the callbacks record the names loaded, the nodes initialised and updated, a draw
 * count and the last disposed node, which the tests then check. Before each test a game activity
 * is set up and its main looper idled for 100 ms. That lets the 16 ms frame runnable call
 * LoadContent before the root node loads the layout.
 */
package com.prilanor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.prilanor.tapjewels.TapJewelsActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Node;

/**
 * A layout of the test's own (src/test/assets/layout) loaded and drawn through the running game's
 * GameActivity and ContentManager.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutTest implements CLayOutObjListener
{
	GameActivity game;
	List<String> loaded = new ArrayList<String>();
	List<CLayoutObjXNA> inits = new ArrayList<CLayoutObjXNA>();
	List<CLayoutObjXNA> updates = new ArrayList<CLayoutObjXNA>();
	int draws;
	CLayoutObjXNA disposed;
	CLayoutObjXNA root;

	@Override
	public CLayoutObjXNA getNewInstance(GameActivity game)
	{
		CLayoutObjXNA node = new CLayoutObjXNA(game);
		node.setListener(this);
		return node;
	}

	@Override
	public void onLoadElement(String name, CLayoutObjXNA node, Node element)
	{
		loaded.add(name);
	}

	@Override
	public void onInitElement(CLayoutObjXNA node)
	{
		inits.add(node);
	}

	@Override
	public void onUpdateElement(CLayoutObjXNA node, float time)
	{
		updates.add(node);
	}

	@Override
	public void onDrawElement(CLayoutObjXNA node, Color defaultSceneColor)
	{
		draws++;
	}

	@Override
	public void onAfterDrawElement(CLayoutObjXNA node, Color defaultSceneColor)
	{
	}

	@Override
	public void dispose(CLayoutObjXNA node)
	{
		disposed = node;
	}

	@Before
	public void loadLayout()
	{
		game = Robolectric.buildActivity(TapJewelsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		root = getNewInstance(game);
		root.load("layout/screen.xml", 10, 20, 1, 1);
	}

	@Test
	public void loadsTheTreeOfNodes()
	{
		// Each element name must reach onLoadElement at least once, in any order.
		assertTrue(loaded.containsAll(List.of("layout", "image", "text", "media", "include", "part")));
		assertTrue(inits.contains(root) && inits.contains(root.getObjByName("slow")));

		CLayoutObjXNA logo = root.getObjByName("LOGO");
		assertEquals(75, logo.Width);
		assertEquals(110, logo.pos.X, 0);
		assertEquals(70, logo.pos.Y, 0);
		assertEquals(0.5f, logo.alpha, 0);

		CLayoutObjXNA title = root.getObjByName("title");
		assertEquals(30, title.font.Height);
		assertTrue(title.Width > 100);
		// title is centred on x = 210, so a 120-wide title would sit at 150.
		assertEquals(210 - title.Width / 2, title.pos.X, 0);

		CLayoutObjXNA slow = root.getObjByName("slow");
		assertFalse(slow.visible);
		assertEquals(0.5f, slow.xspeed, 0);

		CLayoutObjXNA more = root.getObjByName("more");
		CLayoutObjXNA inner = root.getObjByName("inner");
		assertEquals(150, inner.Width);
		assertEquals(75, inner.image.Width);
		// The include's child points back to it as its parent.
		assertSame(more, more.childobj.parentobj);
		assertNull(root.getObjByName("nothing"));
	}

	@Test
	public void mediaPlaysItsFolderInNameOrderAndUpdatesLeaveTheNodes()
	{
		CAnimObject anim = root.getObjByName("spin").anim;
		Texture2D first = anim.getTexture();
		assertEquals(20, first.Width);
		// 0.11 s moves spin past its first picture and another 0.1 s brings it back, so the folder
		// loops rather than holding its last picture.
		root.update(0.11f);
		Texture2D second = anim.getTexture();
		assertNotSame(first, second);
		root.update(0.1f);
		assertSame(first, anim.getTexture());

		root.updateAll(0.11f);
		assertNotSame(first, anim.getTexture());
		// updateAll reports spin through onUpdateElement and disposes nothing.
		assertTrue(updates.contains(root.getObjByName("spin")));
		assertNull(disposed);
	}

	@Test
	public void drawsMovesAndDisposes()
	{
		Bitmap screen = Bitmap.createBitmap(768, 1024, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		// A clipped red square marks where the additive glow lands; the glow's pixel must keep
		// full red and gain blue.
		canvas.clipRect(400, 400, 475, 475);
		canvas.drawColor(android.graphics.Color.RED);
		// A fresh Canvas without the clip lets the layout draw anywhere on the bitmap.
		GameActivity.spriteBatch.canvas = new Canvas(screen);
		root.drawAll(Color.White);
		assertTrue(draws > 5);
		int logo = screen.getPixel(147, 107);
		// The logo's alpha of 0.5 leaves about 127 of 255 in its pixel, within 2.
		assertEquals(127, android.graphics.Color.alpha(logo), 2);
		assertEquals(0, screen.getPixel(37, 337));
		int glow = screen.getPixel(437, 437);
		assertTrue(android.graphics.Color.red(glow) == 255 && android.graphics.Color.blue(glow) > 200);
		assertEquals(255, android.graphics.Color.alpha(screen.getPixel(542, 705)));
		assertEquals(0, screen.getPixel(515, 730));

		// Shifting the tree by 100 moves the logo by 100 but slow by only 50. The logo's pixel
		// then appears 100 to the right, and its old spot is empty.
		root.addOffsetAll(root, 100, 0);
		assertEquals(100, root.getObjByName("logo").XOffset, 0);
		assertEquals(50, root.getObjByName("slow").XOffset, 0);
		screen.eraseColor(0);
		root.drawAll(Color.White);
		assertEquals(0, screen.getPixel(147, 107));
		assertEquals(logo, screen.getPixel(247, 107));

		// Disposing the root reaches the listener and clears images and animations down through
		// the include.
		root.dispose(root);
		assertSame(root, disposed);
		assertNull(root.getObjByName("logo").image);
		assertNull(root.getObjByName("spin").anim);
		assertNull(root.getObjByName("inner").image);
	}
}
