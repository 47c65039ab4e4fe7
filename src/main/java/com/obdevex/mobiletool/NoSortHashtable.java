package com.obdevex.mobiletool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

/**
 * A Hashtable that keeps its keys in insertion order, so entries can also be read by position.
 * Putting an existing key replaces its value and keeps its place; remove(int) shifts the later
 * entries down by one.
 */
public class NoSortHashtable extends Hashtable<Object, Object> {
	private static final long serialVersionUID = 1L;
	private final ArrayList<Object> keyList = new ArrayList<Object>();

	public NoSortHashtable() {
		super();
	}

	@Override
	public synchronized Object put(Object key, Object value) {
		if (!super.containsKey(key))
			keyList.add(key);
		return super.put(key, value);
	}

	@Override
	public synchronized void putAll(Map<? extends Object, ? extends Object> t) {
		if (t instanceof NoSortHashtable) {
			// Keep the other table's order
			NoSortHashtable ns = (NoSortHashtable) t;
			for (int i = 0; i < ns.size(); i++)
				put(ns.keyList.get(i), ns.get(i));
		} else
			for (Map.Entry<? extends Object, ? extends Object> e : t.entrySet())
				put(e.getKey(), e.getValue());
	}

	@Override
	public synchronized Object remove(Object key) {
		if (super.containsKey(key))
			keyList.remove(key);
		return super.remove(key);
	}

	@Override
	public synchronized void clear() {
		keyList.clear();
		super.clear();
	}

	// Value at position index, null when out of range
	public synchronized Object get(int index) {
		if (index < 0 || index >= keyList.size())
			return null;
		return super.get(keyList.get(index));
	}

	// Key at position index as text, null when out of range
	public synchronized String getKey(int index) {
		if (index < 0 || index >= keyList.size())
			return null;
		Object key = keyList.get(index);
		return key == null ? null : key.toString();
	}

	// Removes the entry at position index; the later entries move down by one
	public synchronized Object remove(int index) {
		if (index < 0 || index >= keyList.size())
			return null;
		Object key = keyList.remove(index);
		return super.remove(key);
	}

	// Keys in insertion order
	@Override
	public synchronized Enumeration<Object> keys() {
		return Collections.enumeration(new ArrayList<Object>(keyList));
	}

	// Values in insertion order
	@Override
	public synchronized Enumeration<Object> elements() {
		ArrayList<Object> values = new ArrayList<Object>();
		for (Object key : keyList)
			values.add(super.get(key));
		return Collections.enumeration(values);
	}
}
