/*
 * An undoable edit that builds a new item from stored arguments and inserts it into the
 * repository, keeping the created item in a field.
 */
package com.valmetro.soundparty.core.library;

import com.valmetro.soundparty.undo.Edit;

public class CreateCommand<V extends Named> extends Edit<Repository<V>> {

	private final String[] args;
	private V created;

	public CreateCommand(Repository<V> repo, String... args) {
		super(repo);
		this.args = args;
	}

	@Override
	public void apply(Repository<V> repo) {
		// The repository gives the item a host-supplied name before it is inserted.
		created = repo.createNew(args);
		repo.insert(created);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ": Create new.";
	}
}
