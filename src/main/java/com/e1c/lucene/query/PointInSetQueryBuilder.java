/*
 * Folds OR-ed exact point queries into Lucene PointInSetQuery: a SetsBuilder accepts point range
 * queries whose lower and upper points are equal, groups them by field, dimensions and bytes per
 * dimension, and builds one set query per group (a group of one gives back its own query).
 */
package com.e1c.lucene.query;

import com.e1c.lucene.query.api.ICanReplaceField;
import com.e1c.lucene.query.filters.TypedRangeQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import org.apache.lucene.search.PointInSetQuery;
import org.apache.lucene.search.PointRangeQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.util.BytesRef;

public final class PointInSetQueryBuilder {

	private PointInSetQueryBuilder() {
	}

	public static SetsBuilder newSetsBuilder() {
		return new SetsBuilder();
	}

	public static final class SetsBuilder {
		private final Map<List<Object>, Group> groups = new LinkedHashMap<>();

		/** Takes the query if it is an exact point query, otherwise returns false. */
		public boolean tryAdd(Query query) {
			if (!(query instanceof PointRangeQuery))
				return false;
			PointRangeQuery q = (PointRangeQuery) query;
			if (!Arrays.equals(q.getLowerPoint(), q.getUpperPoint()))
				return false;
			List<Object> key = Arrays.asList(q.getField(), q.getNumDims(), q.getBytesPerDim());
			groups.computeIfAbsent(key, k -> new Group(q)).add(q);
			return true;
		}

		public boolean isEmpty() {
			return groups.isEmpty();
		}

		public List<Query> buildAll() {
			List<Query> result = new ArrayList<>(groups.size());
			for (Group g : groups.values())
				result.add(g.build());
			return result;
		}
	}

	private static final class Group {
		final PointRangeQuery first;
		// Sorted in unsigned byte order, as PointInSetQuery requires; values are display labels.
		final TreeMap<BytesRef, String> points = new TreeMap<>();

		Group(PointRangeQuery first) {
			this.first = first;
		}

		void add(PointRangeQuery q) {
			String label = q instanceof TypedRangeQuery
					? Arrays.deepToString(((TypedRangeQuery<?>) q).getTypedLowerPoint())
					: new BytesRef(q.getLowerPoint()).toString();
			points.putIfAbsent(new BytesRef(q.getLowerPoint()), label);
		}

		Query build() {
			if (points.size() == 1)
				return first;
			return new PointSetQuery(first.getField(), first.getNumDims(), first.getBytesPerDim(), points);
		}
	}

	/** The set query of a group of two or more points; it moves to another field with its points and labels. */
	public static final class PointSetQuery extends PointInSetQuery implements ICanReplaceField {
		private final TreeMap<BytesRef, String> points;

		PointSetQuery(String field, int numDims, int bytesPerDim, TreeMap<BytesRef, String> points) {
			super(field, numDims, bytesPerDim, stream(points.keySet().iterator()));
			this.points = points;
		}

		private static Stream stream(Iterator<BytesRef> iter) {
			return new Stream() {
				@Override
				public BytesRef next() {
					return iter.hasNext() ? iter.next() : null;
				}
			};
		}

		@Override
		protected String toString(byte[] value) {
			return points.get(new BytesRef(value));
		}

		@Override
		public Query replaceField(Function<String, String> replaceField) {
			String field = replaceField.apply(getField());
			return field.equals(getField()) ? this : new PointSetQuery(field, getNumDims(), getBytesPerDim(), points);
		}
	}
}
