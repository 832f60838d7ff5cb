/*
 * An undoable edit that renames a repository item from one name to another.
 */
package com.valmetro.soundparty.core.library;

import com.valmetro.soundparty.undo.Edit;

public class RenameCommand<V extends Named> extends Edit<Repository<V>> {
	
	private final String oldName, newName;
	
	public RenameCommand(Repository<V> repo, String oldName, String newName) {
		super(repo);
		this.oldName = oldName;
		this.newName = newName;
	}
	
	@Override
	public void apply(Repository<V> repo) {
		// Renaming to the same name is skipped, so the item is not taken out and added back.
		// newName must not be null.
		if (newName.equals(oldName)) return;
		repo.rename(oldName, newName);
	}	

	@Override
	public String toString() {
		return getClass().getSimpleName() + ": Rename \"" + oldName + "\" to \"" + newName + "\".";
	}
}
