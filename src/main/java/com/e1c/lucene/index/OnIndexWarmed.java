/*
 * Callback that receives the summary of one warmed segment.
 */
package com.e1c.lucene.index;

@FunctionalInterface
public interface OnIndexWarmed {

	void onIndexWarmed(IndexWarmedInfo info);
}
