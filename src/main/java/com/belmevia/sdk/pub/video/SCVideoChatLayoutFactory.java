/*
 * Chooses layout resources for video chat, with one fixed layout for a peer call and a
 * member-count table for group calls. The table is copied and sorted by count when the factory is
 * built. A lookup then returns the first entry whose count is at least the requested member count.
 * If no entry is large enough, it falls back to the entry with the largest count.
 */
package com.belmevia.sdk.pub.video;

import android.support.annotation.LayoutRes;
import android.util.Pair;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SCVideoChatLayoutFactory implements IVideoChatLayoutFactory {

	private List<Pair<Integer, Integer>> _groupLayouts = new ArrayList<Pair<Integer, Integer>>();
	private int _peerLayout;

	public SCVideoChatLayoutFactory(@LayoutRes int p, List<Pair<Integer, Integer>> l){
		_peerLayout = p;
		_groupLayouts = new ArrayList<Pair<Integer, Integer>>(l);
		// Sorts ascending by member count, which getGroupLayout's first-match scan relies on.
		Collections.sort(_groupLayouts, new Comparator<Pair<Integer, Integer>>() {
			@Override
			public int compare(Pair<Integer, Integer> lhs, Pair<Integer, Integer> rhs) {
				return lhs.first - rhs.first;
			}
		});
	}

	public static SCVideoChatLayoutFactory getDefault(){
		// Counts 3 and 4 share sc_videochat_3, so the layout names do not match the counts one to
		// one from 4 on.
		return new SCVideoChatLayoutFactory(R.layout.sc_videochat_peer,
				Pair.create(1, R.layout.sc_videochat_1),
				Pair.create(2, R.layout.sc_videochat_2),
				Pair.create(3, R.layout.sc_videochat_3),
				Pair.create(4, R.layout.sc_videochat_3),
				Pair.create(5, R.layout.sc_videochat_4),
				Pair.create(6, R.layout.sc_videochat_5),
				Pair.create(7, R.layout.sc_videochat_6));
	}

	public SCVideoChatLayoutFactory(@LayoutRes int peerLayout, Pair<Integer, Integer>... pairs){
		this(peerLayout, new ArrayList<Pair<Integer, Integer>>(Arrays.asList(pairs)));
	}

	@Override
	@LayoutRes
	public int getPeerLayout() {
		Ln.d("fc_video", "SCVideoChatLayoutFactory.getPeerLayout()");
		return _peerLayout;
	}

	@Override
	@LayoutRes
	public int getGroupLayout(int memberCount) {
		Ln.d("fc_video", "SCVideoChatLayoutFactory.getGroupLayout() - memberCount: %d", memberCount);

		// In the default table, a memberCount of 4 returns sc_videochat_3, and 0 returns
		// sc_videochat_1.
		for(Pair<Integer, Integer> p : _groupLayouts){
			if(p.first >= memberCount)
				return p.second;
		}

		// Reached when memberCount exceeds every count, as with 9, which gets sc_videochat_6 in
		// the default table. An empty table throws IndexOutOfBoundsException here.
		return _groupLayouts.get(_groupLayouts.size() - 1).second;
	}
}
