/*
 * A Pattern repository backed by Library. find loads and caches through the library, add saves to
 * storage, and take deletes from storage. A rename therefore deletes the old entry and saves the
 * item under the new name.
 */
package com.valmetro.soundparty.core.library;

import com.valmetro.soundparty.codec.Pattern;

public class LibraryRepository extends Repository<Pattern> {

	public LibraryRepository(Host host, Factory<Pattern> factory, Library library) {
		super(host, factory, library);
	}

	@Override
	public Pattern find(String id) {
		return findPattern(id);
	}

	@Override
	protected void add(Pattern item) {
		getLibrary().save(item);
	}

	@Override
	protected Pattern take(String name) {
		return removePattern(name);
	}
	
	public Pattern findPattern(String name) {
		return getLibrary().load(name);
	}

	protected Pattern removePattern(String name) {
		return getLibrary().remove(name);
	}
}
