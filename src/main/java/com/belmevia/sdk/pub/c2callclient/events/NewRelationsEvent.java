/*
 * Event of type NewRelations that carries string ids as a set, so each id appears at most once.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import java.util.Set;

public class NewRelationsEvent extends SCEvent {
	private final Set<String> _relations;

	public NewRelationsEvent(Set<String> relations, SCEventSource source) {
		super(C2CallEventType.NewRelations, source);
		_relations = relations;
	}

	public Set<String> getRelations() {
		return _relations;
	}
}
