package com.garralia.ormdroid;

/**
 * A Java type that can be stored in a column (see MappingList).
 */
interface TypeMapping {
	Class<?> javaType();
}
