/*
 * Computes a maximum segment count for a writer's index from the total index size and the largest
 * merged segment the merge policy allows. Sizes are summed from the segment infos of the last commit
 * on every call, so the result follows the index as it grows.
 */
package com.e1c.lucene.index;

import com.e1c.base.BoxedInt;
import com.e1c.base.BoxedLong;
import com.e1c.base.exception.UncheckedError;

import java.io.IOException;

import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.MergePolicy;
import org.apache.lucene.index.SegmentCommitInfo;
import org.apache.lucene.index.TieredMergePolicy;

public class MergeFactorCalculator implements IMergeFactorCalculator {

  public MergeFactorCalculator() {}

  @Override
  public int calcMaxNumSegments(IndexWriter writer) {
    long indexSize = calcIndexSize(writer);
    long maxSegmentSize = getMaxMergedSegmentBytes(writer);
    // Example: with a 15 GB cap, a 10 GB index gives 1, and a 40 GB index in 10 segments gives
    // max(2, 40 / 15 = 2) = 2.
    if (indexSize < maxSegmentSize) {
      return 1;
    }
    int balancedNumSegments = Math.max(2, (int)(indexSize / maxSegmentSize));
    int numSegments;
    try {
      numSegments = org.apache.lucene.index.SegmentInfos.readLatestCommit(writer.getDirectory()).size();
    } catch (IOException e) { throw UncheckedError.wrapError(e); }
    if (balancedNumSegments < numSegments) {
      return balancedNumSegments;
    }
    // When the index has no more segments than the balanced count, only the tiny segments are
    // folded away: 5 segments, 2 of them under 2 MB, with a balanced count of 6 give max(2, 3) =
    // 3.
    int nSmall = countSmallSegments(writer);
    numSegments = Math.max(2, numSegments - nSmall);
    return numSegments;
  }

  protected long getMaxMergedSegmentBytes(IndexWriter writer) {
    MergePolicy policy = writer.getConfig().getMergePolicy();
    if (policy instanceof TieredMergePolicy) {
      TieredMergePolicy tieredPolicy = (TieredMergePolicy)policy;
      return (long)(tieredPolicy.getMaxMergedSegmentMB() * 1024 * 1024);
    } else {
      // A fallback cap of 5 GB is used for merge policies other than TieredMergePolicy.
      return 5L * 1024 * 1024 * 1024;
    }
  }
  
  protected int countSmallSegments(IndexWriter writer) {
    long minSizeSegment = 2 * 1024 * 1024; // 2 MB
    // A boxed counter holds the count of small segments in the last commit.
    BoxedInt count = BoxedInt.of(0);
    try {
      for (SegmentCommitInfo info : org.apache.lucene.index.SegmentInfos.readLatestCommit(writer.getDirectory())) {
        try {
          long size = info.sizeInBytes();
          if (size < minSizeSegment) {
            count.value++;
          }
        } catch (IOException e) {
          throw UncheckedError.wrapError(e);
        }
      }
    } catch (IOException e) { throw UncheckedError.wrapError(e); }
    return count.value;
  }
  
  protected long calcIndexSize(IndexWriter writer) {
    BoxedLong total = BoxedLong.of(0L);
    try {
      for (SegmentCommitInfo info : org.apache.lucene.index.SegmentInfos.readLatestCommit(writer.getDirectory())) {
        try {
          long size = info.sizeInBytes();
          total.value += size;
        } catch (IOException e) {
          throw UncheckedError.wrapError(e);
        }
      }
    } catch (IOException e) { throw UncheckedError.wrapError(e); }
    return total.value;
  }
}
