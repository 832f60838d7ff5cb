/*
 * An undoable edit that copies a named item under a host-derived name and inserts the copy.
 */
package com.valmetro.soundparty.core.library;

import com.valmetro.soundparty.undo.Edit;

public class DuplicateCommand<V extends Named> extends Edit<Repository<V>> {

	private V copy;
	private final String name;
	
	public DuplicateCommand(Repository<V> repo, String name) {
		super(repo);
		this.name = name;
	}
	
	@Override
	public void apply(Repository<V> repo) {
		// The source is looked up at apply time, not when the command is built.
		copy = repo.copy(name);
		repo.insert(copy);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ": Duplicate \"" + name + "\".";
	}
}
