package com.belmevia.sdk.pub.video;

import java.io.Serializable;

/**
 * Layouts of the video chat screen: one for a call with one peer, one per group size.
 */
public interface IVideoChatLayoutFactory extends Serializable {
	int getPeerLayout();

	int getGroupLayout(int memberCount);
}
