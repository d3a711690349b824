/*
 * Builds a small in-memory index once from a list of documents and afterwards serves only searches
 * over it. The constructor writes, commits and closes its own writer before it opens a single
 * reader, so the content cannot change after construction. The Builder collects documents and
 * hands its list to the constructor. One IndexSearcher over the reader is created on first use and
 * then shared.
 */
package com.e1c.lucene.index;

import com.e1c.base.exception.UncheckedError;
import com.e1c.lucene.document.VecTextField;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.IntPoint;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.store.RAMDirectory;

public class ReadOnlyRamIndex implements Closeable {
    
    public static class Builder {
		protected List<Document> docs = new ArrayList<Document>();

        public Builder() {}

        public Builder addDoc(Document doc) {
			this.docs.add(doc);
			return this;
		}

        public Builder addDoc( String title, String content) {
            // The id is the number of documents already added by any overload, so the first
            // document gets 0 and the second gets 1.
            return addDoc(docs.size(), title, content);
        }

        public Builder addDoc(int id, String title, String content) {
            Document doc = new Document();
            // The id is indexed as a point for exact and range queries but is not stored.
            doc.add(new IntPoint("id", id));
            doc.add(new VecTextField("title", title, Field.Store.YES));
            doc.add(new VecTextField("content", content, Field.Store.YES));
            this.docs.add(doc);
            return this;
        }

        public ReadOnlyRamIndex build(Analyzer analyzer) {
			return new ReadOnlyRamIndex(analyzer, this.docs);
		}
	}

	protected final RAMDirectory directory;
	protected final DirectoryReader reader;
  protected final int numDocs;
  protected volatile IndexSearcher searcher;

	public ReadOnlyRamIndex(Analyzer analyzer, List<Document> docs) {
    this.searcher = null;
    this.directory = new RAMDirectory();
		try {
			IndexWriterConfig cfg = new IndexWriterConfig(analyzer);
			IndexWriter writer = new IndexWriter(this.directory, cfg);
			try {
				if(!docs.isEmpty()) {
					writer.addDocuments(docs);
				}
				// The count is taken from the writer before it is closed, so numDocs() needs no
				// call to the reader.
				this.numDocs = writer.numDocs();
				// The commit writes a commit point even when no documents were added, which
				// DirectoryReader.open needs in order to open an empty index.
				writer.commit();
			} finally {
				writer.close();
			}
			this.reader = DirectoryReader.open(this.directory);
		} catch (IOException e) {
			throw UncheckedError.wrapError(e);
		}
	}
    
  public int numDocs() {
    return this.numDocs;
  }
    
  public int countFoundDocs(Query query) {
    try {
      return getSearcher().count(query);
    } catch (IOException e) {
      throw UncheckedError.wrapError(e);
    }
  }

	public IndexSearcher getSearcher() {
		// Double-checked locking: the volatile read avoids taking the lock once the searcher
		// exists, and the second check inside the lock keeps two threads from creating different
		// searchers.
		IndexSearcher s = this.searcher;
    if(s != null) {
			return s;
		}

		synchronized(this) {
			if(this.searcher != null) {
				return this.searcher;
			}
      this.searcher = new IndexSearcher(this.reader);
      return this.searcher;
		}
  }
  
  @Override
  public void close() {
    try {
      // Searchers returned by getSearcher are unusable after the reader is closed.
      this.reader.close();
    } catch (IOException e) {
      throw UncheckedError.wrapError(e);
    }
  }
    
    public static Builder builder() {
        return new Builder();
    }

}
