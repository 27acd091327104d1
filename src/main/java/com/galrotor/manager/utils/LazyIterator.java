package com.galrotor.manager.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Iterates over the values of a map from a copy taken on first
 * use, so that the map may change (for instance entities evicted from a Hibernate persistence
 * context) while the iteration goes on.
 */
public class LazyIterator implements Iterator<Object> {

	private final Collection<?> source;
	private Iterator<Object> snapshot;

	public LazyIterator(Map<?, ?> map) {
		this.source = map == null ? null : map.values();
	}

	private Iterator<Object> snapshot() {
		if (snapshot == null) {
			snapshot = source == null ? new ArrayList<Object>().iterator() : new ArrayList<Object>(source).iterator();
		}
		return snapshot;
	}

	public boolean hasNext() {
		return snapshot().hasNext();
	}

	public Object next() {
		if (!snapshot().hasNext()) {
			throw new NoSuchElementException();
		}
		return snapshot().next();
	}

	public void remove() {
		throw new UnsupportedOperationException("LazyIterator is read only");
	}
}
