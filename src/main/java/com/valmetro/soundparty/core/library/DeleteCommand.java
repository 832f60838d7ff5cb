/*
 * An undoable edit that removes one named item from a repository.
 */
package com.valmetro.soundparty.core.library;

import com.valmetro.soundparty.undo.Edit;

public class DeleteCommand<V extends Named> extends Edit<Repository<V>> {
	
	private final V item;
	
	public DeleteCommand(Repository<V> repo, String name) {
		super(repo);
		// The item is looked up when the command is built, so apply removes that object even if
		// the item has been renamed since.
		item = repo.find(name);
	}
	
	@Override
	public void apply(Repository<V> repo) {
		repo.removeItem(item);
	}
		
	@Override
	public String toString() {
		return getClass().getSimpleName() + ": Delete \"" + item.getName() + "\".";
	}
}
