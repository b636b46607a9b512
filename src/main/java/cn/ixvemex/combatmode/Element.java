package cn.ixvemex.combatmode;

import org.joml.Vector3f;

/**
 * The seven elements. Each carries an internal tag, an ARGB colour and a
 * translation key for its localised name.
 */
public enum Element {

	/**
	 * Declaration order fixes ordinal(), which byId and pitch() depend on, so reordering or
	 * inserting constants changes both.
	 */
	FIRE   ("fire",    0xFFFF5A2B),
	ICE    ("ice",     0xFFBFF2FF),
	WATER  ("water",   0xFF3F76E4),
	THUNDER("thunder", 0xFFFFE33A),
	WOOD   ("wood",    0xFF63DB57),
	EARTH  ("earth",   0xFF9C6B3F),
	WIND   ("wind",    0xFF9FE8D2);

	private final String tag;
	private final int color;

	Element(String tag, int color) {
		this.tag = tag;
		this.color = color;
	}

	/** Internal tag of this element. */
	public String tag() { return tag; }

	/** Registry base name of the matching bottle: {@code bottle_<tag>}. */
	public String bottleId() { return "bottle_" + tag; }

	/** Opaque ARGB colour. */
	public int color() { return color; }

	/** Translation key for the localised element name. */
	public String nameKey() { return "element.combatmode." + tag; }

	/** The colour's RGB channels as a {@link Vector3f} in the 0&ndash;1 range. */
	public Vector3f particleColor() {
		// Shifts drop the alpha byte; for FIRE 0xFF5A2B gives roughly (1.0, 0.353, 0.169).
		return new Vector3f((color >> 16 & 0xFF) / 255.0F,
				(color >> 8 & 0xFF) / 255.0F, (color & 0xFF) / 255.0F);
	}

	/**
	 * Suggested pitch for this element's sound, rising by 0.13 per element
	 * from 0.7 so each element sounds distinct.
	 */
	public float pitch() { return 0.7F + ordinal() * 0.13F; }

	/** Element for the given ordinal, or {@code null} for an invalid id. */
	public static Element byId(int id) {
		// Out-of-range ids, including negatives, give null rather than throwing, so callers must
		// check.
		return id >= 0 && id < values().length ? values()[id] : null;
	}

	/** Resolve an element from its internal tag, or {@code null}. */
	public static Element byName(String name) {
		// Linear scan over seven values; an unknown or null name yields null.
		for (Element e : values()) {
			if (e.tag.equals(name)) return e;
		}
		return null;
	}
}
