/*
 * Warms one leaf reader in two steps. It first loads the norms of the indexed fields. It then
 * looks up a requested percentage of one field's terms in that field's term dictionary. The terms
 * are drawn from the term vectors of randomly chosen documents. The counts and the elapsed time go
 * to the optional OnIndexWarmed callback, but only when the field has terms.
 */
package com.e1c.lucene.index;

import com.e1c.meta.Immutable;

import java.io.IOException;
import java.util.Objects;
import java.util.Random;

import org.apache.lucene.index.FieldInfo;
import org.apache.lucene.index.Fields;
import org.apache.lucene.index.IndexOptions;
import org.apache.lucene.index.LeafReader;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.util.BytesRef;

@Immutable
public class PercentIndexWarmer {
  
  protected String field;
  protected Random rnd;
  protected OnIndexWarmed onIndexWarmed;
  protected int maxTermsPerDocument;
  protected int minTermSizeAllowed;
  
  public PercentIndexWarmer(String field, OnIndexWarmed onIndexWarmed) {
    this.rnd = new Random();
    this.maxTermsPerDocument = 100;
    this.minTermSizeAllowed = 4;
    this.field = Objects.requireNonNull(field);
    this.onIndexWarmed = onIndexWarmed;
  }
  
  public void warmUp(LeafReader reader, int percent) throws IOException {
    if (percent <= 0) {
      return;
    }
    if (percent > 100) {
      percent = 100;
    }
    if (reader == null) {
      return;
    }
    long startTime = System.currentTimeMillis();
    IndexWarmedInfo results = new IndexWarmedInfo();
    // Norms are loaded for every indexed field that has them; the returned values are discarded
    // because only loading them matters.
    for (FieldInfo info : reader.getFieldInfos()) {
      if (info.getIndexOptions() != IndexOptions.NONE) {
        results.numIndexedFields++;
        if (info.hasNorms()) {
          reader.getNormValues(info.name);
          results.normsCount++;
        }
      }
    }
    Terms readerTerms = reader.terms(field);
    // A field without terms ends the warm-up without calling the callback.
    if (readerTerms == null) {
      return;
    }
    long totalTermCount = readerTerms.size();
    // Example: 10,000 terms at 25 percent gives 2,500 terms to find; a small field whose share
    // rounds down to 0 is raised to 1.
    long partTermCount = (long)(totalTermCount * percent / 100.0f);
    if (partTermCount == 0) {
      partTermCount = 1;
    }
    int numDocs = reader.numDocs();
    int warmedDocsCount = 0;
    long countFoundTerms = 0L;
    // At most twice the document count is sampled, so documents without term vectors cannot loop
    // forever; an empty reader gives 0 and skips sampling, which also avoids calling nextInt(0).
    int maxWarmedDocsCount = (int)Math.min(Integer.MAX_VALUE - 16, numDocs * 2L);
    // Sample random documents until enough terms are found, the sample limit is hit or the reader changes
    while (countFoundTerms < partTermCount 
        && warmedDocsCount < maxWarmedDocsCount
        && numDocs == reader.numDocs()) {
      // Random picks may repeat, so a document can be sampled and counted more than once.
      int docNum = rnd.nextInt(numDocs);
      Fields fields = reader.getTermVectors(docNum);
      if (fields == null) {
        ++warmedDocsCount;
        continue;
      }
      Terms docTerms = fields.terms(field);
      if (docTerms == null) {
        ++warmedDocsCount;
        continue;
      }
      TermsEnum en = docTerms.iterator();
      for (int iTerm = 0; en.next() != null && iTerm < this.maxTermsPerDocument; ++iTerm) {
        final BytesRef term = en.term();
        // Terms shorter than 4 bytes are skipped and do not count toward the target.
        if (term.length >= this.minTermSizeAllowed) {
          // A fresh iterator over the field's dictionary seeks each term, so the dictionary blocks
          // holding that term are read.
          if (readerTerms.iterator().seekExact(en.term())) {
            countFoundTerms++;
            if (countFoundTerms >= partTermCount) {
              break;
            }
          }
        }
      }
      ++warmedDocsCount;
    }
    results.leafInfo = reader.toString();
    results.numDocs = reader.numDocs();
    results.warmedTermsCount = countFoundTerms;
    results.warmedDocsCount = warmedDocsCount;
    results.timeInMillis = System.currentTimeMillis() - startTime;
    if (this.onIndexWarmed != null) {
      this.onIndexWarmed.onIndexWarmed(results);
    }
  }
}
