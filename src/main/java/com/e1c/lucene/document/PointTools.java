/*
 * Helpers over packed point values, where the dimensions lie one after another with a fixed
 * number of bytes each.
 */
package com.e1c.lucene.document;

import java.util.Arrays;

public final class PointTools {

	private PointTools() {
	}

	/** Splits a packed point into one array per dimension. */
	public static byte[][] unpack(byte[] packed, int bytesPerDim) {
		byte[][] dims = new byte[packed.length / bytesPerDim][];
		for (int dim = 0; dim < dims.length; dim++) {
			dims[dim] = Arrays.copyOfRange(packed, dim * bytesPerDim, (dim + 1) * bytesPerDim);
		}
		return dims;
	}
}
