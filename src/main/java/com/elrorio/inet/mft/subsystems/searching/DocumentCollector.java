package com.elrorio.inet.mft.subsystems.searching;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Scorer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Collects the numbers of the documents that match a search, then reads them.
 */
public class DocumentCollector extends Collector {

    private final List<Integer> docs = new ArrayList<Integer>();
    private int docBase;

    /**
     * Scores are not used, so the scorer is ignored.
     */
    public void setScorer(Scorer scorer) {
    }

    public void collect(int doc) {
        // Adds docBase to make the number index-wide. For example, doc 3 of a segment starting at
        // 100 is stored as 103.
        docs.add(docBase + doc);
    }

    public void setNextReader(IndexReader reader, int docBase) {
        this.docBase = docBase;
    }

    /**
     * Only numbers are kept, so any collection order is acceptable.
     */
    public boolean acceptsDocsOutOfOrder() {
        return true;
    }

    /**
     * Loads the stored documents in the order they were collected.
     */
    public Collection<Document> getDocuments(IndexSearcher searcher) throws IOException {
        List<Document> documents = new ArrayList<Document>(docs.size());
        for (int doc : docs) {
            documents.add(searcher.doc(doc));
        }
        return documents;
    }
}
