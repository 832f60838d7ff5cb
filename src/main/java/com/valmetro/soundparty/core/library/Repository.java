/*
 * A store of named items that subclasses back with find, add and take. create and the *Current
 * methods wrap each change in a command. Each command's apply calls back into createNew and
 * insert, copy and insert, rename, or removeItem. setCurrent must choose a name first: the
 * *Current methods do nothing while it is null. Host is told of name changes, and the Observer is
 * told after each change.
 */
package com.valmetro.soundparty.core.library;

import com.valmetro.soundparty.undo.Undoable;
import com.valmetro.soundparty.undo.UndoManager;
import com.valmetro.soundparty.undo.UndoTarget;

public abstract class Repository<V extends Named> implements UndoTarget {

	private final Host host;
	private final Factory<V> factory;
	private final Library library;
	private final UndoManager history;
	/**
	 * The name the *Current methods act on; null makes them do nothing.
	 */
	private String pendingName;
	private Observer<V> listener;
	
	public Repository(Host host, Factory<V> factory, Library library) {
		this.host = host;
		this.factory = factory;
		this.library = library;
		history = new UndoManager();
		pendingName = null;
		// The default Observer ignores every event.
		listener = new Observer<V>() {

			@Override
			public void onAdded(V item) {}

			@Override
			public void onRenamed(V item, String oldName, String newName) {}

			@Override
			public void onRemoved(V item) {}
		};
	}
	
	public Library getLibrary() { return library; }

	public abstract V find(String id);
	
	protected abstract void add(V item);
	
	protected abstract V take(String name);
	
	protected V createNew(String... args) {
		String name = host.newName();
		V item = factory.createFrom(args);
		// The host's name replaces any name the factory set.
		item.setName(name);
		return item;
	}
	
	protected V copy(String name) {
		V original = find(name);
		V copy = factory.create(original);
		// The copy's name comes from host.copyName applied to the source name.
		copy.setName(host.copyName(name));
		return copy;
	}
	
	/**
	 * Host calls bracket the take and re-add. onNameRemoved goes out with the old name before the
	 * move, onNameAdded with the new name after it.
	 */
	protected void rename(String oldName, String newName) {
		host.onNameRemoved(oldName);
		V renamed = take(oldName);
		renamed.setName(newName);
		add(renamed);
		host.onNameAdded(newName);
		listener.onRenamed(renamed, oldName, newName);
	}
	
	/**
	 * Host gets onNameRemoved for the name being dropped, the same call rename makes for the old name.
	 */
	protected void removeItem(V item) {
		String name = item.getName();
		host.onNameRemoved(name);
		take(name);
		listener.onRemoved(item);
	}

	public void insert(V item) {
		add(item);
		String name = item.getName();
		host.onNameAdded(name);
		listener.onAdded(item);
	}
	
	@Override
	public void record(Undoable edit) {
		history.push(edit);
	}
	
	@Override
	public void setRecording(boolean recording) {
		/* nothing to do */
	}
	
	public void create(String... args) {
		new CreateCommand<>(this, args).execute();
	}
	
	public void deleteCurrent() {
		if (pendingName == null) return;
		new DeleteCommand<>(this, pendingName).execute();
	}

	public void duplicateCurrent() {
		if (pendingName == null) return;
		new DuplicateCommand<>(this, pendingName).execute();		
	}

	public void renameCurrent(String newName) {
		if (pendingName == null) return;
		new RenameCommand<>(this, pendingName, newName).execute();		
	}
	
	public void setCurrent(String name) {
		pendingName = name;
		// With nothing selected the factory is disabled; otherwise it is enabled and given the
		// selected item.
		if (name == null) {
			factory.setEnabled(false);
		} else {
			factory.setEnabled(true);
			V item = find(name);
			factory.update(item);
		}
	}
}
