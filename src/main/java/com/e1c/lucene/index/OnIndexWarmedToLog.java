/*
 * Logs a one-line warm-up summary only when the warm-up took at least 4 ms, found at least 1000
 * terms and covered at least 100 documents; smaller warm-ups are dropped.
 */
package com.e1c.lucene.index;

import com.e1c.base.time.Duration;
import com.e1c.core.log.LogTools;
import com.e1c.core.text.Str;

import java.util.logging.Logger;

public class OnIndexWarmedToLog implements OnIndexWarmed {
  
  protected Logger log;
  
  public OnIndexWarmedToLog(Logger log) {
    // A null logger falls back to the "Fts" logger.
    if (log == null) {
      log = LogTools.getLogger("Fts");
    }
    this.log = log;
  }
  
  @Override
  public void onIndexWarmed(IndexWarmedInfo info) {
    if (info.timeInMillis < 4) {
      return;
    }
    if (info.warmedTermsCount < 1000) {
      return;
    }
    if (info.numDocs < 100) {
      return;
    }
    log.info(Str.concat("Index warmed: ", info.leafInfo, ", numDocs: ", info.numDocs, ", warmedTerms: ",
        info.warmedTermsCount, ", warmedDocs: ", info.warmedDocsCount, ", time: ",
        Duration.ofMillis(info.timeInMillis)));
  }
}
