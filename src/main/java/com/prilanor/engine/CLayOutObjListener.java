package com.prilanor.engine;

import org.w3c.dom.Node;

/**
 * Handed to CLayoutObjXNA.setListener by the layout's user: it makes the nodes and hears their
 * loading, updates, drawing and disposal.
 */
public interface CLayOutObjListener
{
	CLayoutObjXNA getNewInstance(GameActivity game);

	void onLoadElement(String name, CLayoutObjXNA node, Node element);

	void onInitElement(CLayoutObjXNA node);

	void onUpdateElement(CLayoutObjXNA node, float time);

	void onDrawElement(CLayoutObjXNA node, Color defaultSceneColor);

	void onAfterDrawElement(CLayoutObjXNA node, Color defaultSceneColor);

	void dispose(CLayoutObjXNA node);
}
