/*
 * Stores left/right string pairs as rows, with helpers to add a pair once, look one up, delete it,
 * or list all pairs sharing a left value.
 */
package com.yf.gattlib.db;

import com.garralia.ormdroid.Entity;
import com.garralia.ormdroid.Query;

import java.util.List;

public class Relationship extends Entity {
	public int id;
	public String left;
	public String right;

	public static void createRelationship(String left, String right) {
		Relationship dr = Entity.query(Relationship.class)
				.where(Query.and(Query.eql("left", left), Query.eql("right", right))).execute();
		// Inserts only when the exact pair is absent, so repeated calls with the same arguments
		// leave one row.
		if (dr == null) {
			dr = new Relationship();
			dr.left = left;
			dr.right = right;
			dr.save();
		}
	}

	public static Relationship getRelationship() {
		// With no filter this returns a single row from the table, or null when the table is
		// empty.
		Relationship dr = Entity.query(Relationship.class).execute();
		return dr;
	}

	public static Relationship getRelationship(String left, String right) {
		Relationship dr = Entity.query(Relationship.class)
				.where(Query.and(Query.eql("left", left), Query.eql("right", right))).execute();
		return dr;
	}

	public static void deleteRelationship(String left, String right) {
		Relationship dr = Entity.query(Relationship.class)
				.where(Query.and(Query.eql("left", left), Query.eql("right", right))).execute();
		if (dr != null) {
			dr.delete();
		}
	}

	public static List<Relationship> getAllRelations(String left) {
		List<Relationship> list = Entity.query(Relationship.class).where(Query.eql("left", left))
				.executeMulti();
		return list;
	}

}
