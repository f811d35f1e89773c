/*
 * Modes a list can be in: normal, selecting items or deleting items.
 */
package com.belmevia.sdk.pub.gui.core.common;

public enum SCListModus {
	Normal,
	Select,
	Delete
}
