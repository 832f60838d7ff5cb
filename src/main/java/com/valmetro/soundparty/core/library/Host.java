/*
 * Supplies new and copy names and is told of names added or removed.
 */
package com.valmetro.soundparty.core.library;

public interface Host {
	
	String newName();

	void onNameAdded(String name);

	void onNameRemoved(String name);

	String copyName(String name);
}
