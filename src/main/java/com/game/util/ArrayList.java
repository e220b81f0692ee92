/*
 * A minimal list wrapping Vector; bad indices fail inside Vector, and toArray copies into the
 * given array, which must hold at least size() elements.
 */
package com.game.util;

import java.util.Vector;

/**
 * 简单的列表,基于Vector
 */
public class ArrayList {

	private final Vector list = new Vector();

	public void add(Object o) {
		list.addElement(o);
	}

	public Object get(int index) {
		return list.elementAt(index);
	}

	public void set(int index, Object o) {
		list.setElementAt(o, index);
	}

	public Object remove(int index) {
		Object o = list.elementAt(index);
		list.removeElementAt(index);
		return o;
	}

	public int size() {
		return list.size();
	}

	public Object[] toArray(Object[] array) {
		list.copyInto(array);
		return array;
	}
}
