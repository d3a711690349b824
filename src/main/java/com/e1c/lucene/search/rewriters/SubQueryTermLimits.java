/*
 * Splits a total term budget among pattern lengths, giving shorter patterns more weight, and
 * answers per-length limits. When no share was computed for a length, it falls back to the whole
 * budget.
 */
package com.e1c.lucene.search.rewriters;

/** The term limits for the specific pattern length. */
public final class SubQueryTermLimits {
    private int maxTotalTermsCount;
    private int[] termMaxCounts;

    public SubQueryTermLimits(int maxTotalTermsCount,
                              int[] patternCounts) {

        termMaxCounts = convertPatternCountsToMaxTermsLimits(maxTotalTermsCount, patternCounts);
        this.maxTotalTermsCount = maxTotalTermsCount;
    }

    /** Returns a term limit for the specified pattern length. */
    public int getTermsLimit(int patternLength) {
        // Pattern lengths start at 1 while the array starts at 0, so length 1 maps to index 0; a
        // length of 0 or less is clamped to index 0 as well.
        patternLength = Math.max(0, patternLength - 1);

        if (patternLength < termMaxCounts.length) {
            int c = termMaxCounts[patternLength];
            // A zero share comes from a length that had no patterns, and in that case the whole
            // total applies.
            return c > 0 ? c : maxTotalTermsCount;
        }

        return maxTotalTermsCount;
    }


    /** The method converts a counter of pattern sizes to the maximum limits for the total number of terms for a particular pattern size. */
    protected static int[] convertPatternCountsToMaxTermsLimits(int totalTermsMaxCount, int[] patternCounts) {
        // Example: a total of 1000 with counts [2, 1, 0] gives maxWeight 3, weights 6, 1 and 0,
        // and a sum of 7. Length 1 then gets 857, split into 428 per pattern; length 2 gets 142;
        // length 3 stays 0.
        int[] weights = new int[patternCounts.length];
        int sum = 0;
        int maxWeight = patternCounts.length;

        for (int i = 0; i < weights.length; i++) {
            int c = patternCounts[i];

            if (c < 0)
                throw new IllegalArgumentException("The value patternCounts[i] can not be less than 0.");

            // Integer division makes the weight factor maxWeight/(i+1), so index 0 gets the
            // largest factor.
            int w = c * (maxWeight / (i + 1));

            weights[i] = w;
            sum += w;
        }

        // This guards the division below when every count is zero; in that case all limits stay 0.
        if (sum == 0)
            sum = 1;

        int[] limits = new int[patternCounts.length];

        for (int i = 0; i < weights.length; i++) {
            int numPatterns = patternCounts[i];

            if (numPatterns > 0) {
                float pw = weights[i];
                float quota = pw / sum;
                int value = (int)(totalTermsMaxCount * quota);

                limits[i] = value / numPatterns;
            }
        }

        return limits;
    }

}
