package com.belmevia.sdk.pub.gui.videochat.controller;

/**
 * Kind of a video chat slot: the own camera preview or a remote group member's stream.
 */
public enum SCVideoSlotType {
	Preview,
	GroupMember
}
