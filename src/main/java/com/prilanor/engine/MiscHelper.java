/*
 * Static helpers: one scales a whole colour by an alpha. The rest read an attribute through a DOM
 * Element or NamedNodeMap and parse it as an int, float or string. The Node forms go through the
 * node's attribute map.
 */
package com.prilanor.engine;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Colour and XML helpers. An absent attribute, or a node without attributes, reads as 0 or "".
 */
public class MiscHelper
{
	/**
	 * target = source scaled by alpha, every channel.
	 */
	public static void getNewColorFromAlpha(Color source, Color target, float alpha)
	{
		// Each channel is truncated toward zero, so 255 at alpha 0.5 gives 127; source and target
		// may be one object.
		target.R = (int) (source.R * alpha);
		target.G = (int) (source.G * alpha);
		target.B = (int) (source.B * alpha);
		target.A = (int) (source.A * alpha);
	}

	public static int parseIntegerOfElementAttribute(Element element, String name)
	{
		String value = element.getAttribute(name);
		// Only an empty value maps to 0; a non-numeric value throws NumberFormatException.
		return value.length() > 0 ? Integer.parseInt(value) : 0;
	}

	public static float parseFloatOfElementAttribute(Element element, String name)
	{
		String value = element.getAttribute(name);
		return value.length() > 0 ? Float.parseFloat(value) : 0;
	}

	public static String parseStringOfNamedNodeMapItem(NamedNodeMap map, String name)
	{
		// getAttributes is null for nodes that are not elements, so such nodes read as empty.
		Node item = map == null ? null : map.getNamedItem(name);
		return item == null ? "" : item.getNodeValue();
	}

	public static int parseIntegerOfNamedNodeMapItem(NamedNodeMap map, String name)
	{
		String value = parseStringOfNamedNodeMapItem(map, name);
		return value.length() > 0 ? Integer.parseInt(value) : 0;
	}

	public static float parseFloatOfNamedNodeMapItem(NamedNodeMap map, String name)
	{
		String value = parseStringOfNamedNodeMapItem(map, name);
		return value.length() > 0 ? Float.parseFloat(value) : 0;
	}

	public static String parseStringOfNodeAttribute(Node node, String name)
	{
		return parseStringOfNamedNodeMapItem(node.getAttributes(), name);
	}

	public static int parseIntegerOfNodeAttribute(Node node, String name)
	{
		return parseIntegerOfNamedNodeMapItem(node.getAttributes(), name);
	}
}
