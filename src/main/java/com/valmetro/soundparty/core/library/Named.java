/*
 * An item with a changeable name, comparable to any other Named item.
 */
package com.valmetro.soundparty.core.library;

public interface Named extends Comparable<Named> {
	
	String getName();

	void setName(String name);
}
