package com.belmevia.sdk.pub.video;

/**
 * Layouts of the video chat screen: one for a call with one peer, one per group size.
 */
public interface IVideoChatLayoutFactory {
	int getPeerLayout();

	int getGroupLayout(int memberCount);
}
