/*
 * Stores the list mode by name and turns it back into the enum when it is read.
 */
package com.belmevia.sdk.pub.gui.core.events;

import com.belmevia.sdk.pub.gui.core.common.SCListModus;

public class SCListModusChangedEvent extends SCBaseControllerEvent {

	public SCListModusChangedEvent(SCListModus modus) {
		super(SCControllerEventType.ListModusChanged);
		getData().putString("modus", modus.name());
	}

	public SCListModus getModus() {
		// Throws if the stored name is missing or matches no constant.
		return SCListModus.valueOf(getData().getString("modus"));
	}
}
