package com.garralia.ormdroid;

import java.util.LinkedList;

/**
 * Used internally to maintain a list of Java <-> SQLite datatype mappings.
 */
class MappingList {
	/**
	 * Later mappings go to the front, so iterating from the head gives the newest matching mapping
	 * precedence.
	 */
	private final LinkedList<TypeMapping> mappings = 
			new LinkedList<TypeMapping>();
	
	/* package */ void addMapping(TypeMapping mapping) {
		/* Add to front of the list, so that mappings added later
		 * are found before those added earlier.
		 */
		mappings.addFirst(mapping);
	}

	/* package */ void removeMapping(TypeMapping mapping) {
		mappings.remove(mapping);
	}
	
	/* package */ TypeMapping findMapping(Class<?> type) {
		/* Return first mapping that can handle this
		 * class (or one of its descendents).
		 */
		for (TypeMapping mapping : mappings) {
			// isAssignableFrom lets a mapping for a supertype or interface also match its
			// subclasses.
			if (mapping.javaType().isAssignableFrom(type)) {
				return mapping;
			}
		}
		
		// Null when no mapping handles the type, so callers must check.
		return null;
	}
}
