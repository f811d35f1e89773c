/*
 * Walks a view hierarchy depth-first. Each descendant of the given parent, but not the parent
 * itself, is passed to the callback before its own children. traverse() calls onFinish once after
 * the whole tree.
 */
package com.belmevia.sdk.lib.events2;

import android.view.View;
import android.view.ViewGroup;

public class ViewTreeWalker {

	public interface ViewTreeCallback {
		void process(View v);
		void onFinish();
	}

	private final ViewTreeCallback callback;

	public static ViewTreeWalker create(ViewTreeCallback callback) {
		return new ViewTreeWalker(callback);
	}

	private ViewTreeWalker(ViewTreeCallback callback) {
		this.callback = callback;
	}

	public void traverse(ViewGroup parent) {
		traverseChildren(parent);
		callback.onFinish();
	}

	/**
	 * Recursive, one level per nested ViewGroup; calling it directly visits the same views but
	 * skips onFinish.
	 */
	public void traverseChildren(ViewGroup parent){
		int count = parent.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = parent.getChildAt(i);
			callback.process(v);
			if (v instanceof ViewGroup) {
				traverseChildren((ViewGroup) v);
			}
		}
	}

}
