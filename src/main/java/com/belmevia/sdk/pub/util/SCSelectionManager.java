package com.belmevia.sdk.pub.util;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Items the user selected in lists, as sets of ids per selection key.
 */
public class SCSelectionManager {

	private static final SCSelectionManager __instance = new SCSelectionManager();

	private final Map<String, Set<String>> _selections = new HashMap<String, Set<String>>();

	public static SCSelectionManager instance() {
		return __instance;
	}

	/**
	 * null when nothing was ever selected under the key.
	 */
	public synchronized Set<String> getSelection(String key) {
		return _selections.get(key);
	}

	public synchronized void addToSelection(String key, String id) {
		Set<String> selection = _selections.get(key);
		if (selection == null) {
			selection = new LinkedHashSet<String>();
			_selections.put(key, selection);
		}
		selection.add(id);
	}

	public synchronized boolean isSelected(String key, String id) {
		final Set<String> selection = _selections.get(key);
		return selection != null && selection.contains(id);
	}

	/**
	 * Selects the id when it is not selected, else deselects it.
	 */
	public synchronized void toogleSelection(String key, String id) {
		if (isSelected(key, id)) {
			_selections.get(key).remove(id);
		} else {
			addToSelection(key, id);
		}
	}

	public synchronized void clear(String key) {
		_selections.remove(key);
	}

	public synchronized void clear(StringPair keys) {
		clear(keys.first);
		clear(keys.second);
	}
}
