/*
 * Keeps one Lucene index per folder, opened through IndexStorage, with one document per file keyed
 * by its path plus name, size, day-resolution modification date, optional parsed content and
 * keyword fields. Write methods open the directory, open a searcher only when an index already
 * exists so earlier documents can be reused, and open an IndexWriter. They then update documents
 * by path term, optimize, and close everything in finally. Caller queries become Lucene queries by
 * double dispatch: filter.accept(this) calls back one handler method here, and andQuery recurses
 * into composite queries. No Lucene handle is kept in fields between calls. Field names and
 * messages are static strings built at class load.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.Query;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.KeywordAnalyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumberTools;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.RangeQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.search.regex.RegexQuery;
import org.apache.lucene.store.Directory;

public class SearchIndex2
implements SearchIndex, NameQueryHandler, SizeQueryHandler, QueryStringQueryHandler, PathQueryHandler, ModifiedDateQueryHandler, AndQueryHandler, TextQueryHandler {

    // fields
    private final IndexStorage storage;
    private final String indexName;
    private final int maxFieldLength;
    private final ContentParser contentExtractor;
    private final Logger logger;

    /**
     * Constructor
     *
     * @param storage The index storage used to access the index
     * @param indexName the name of the index
     * @param maxFieldLength the maximum length of the lucene fields,
     * @param contentExtractor the extractor used to parse the content of indexed files
     */
    public SearchIndex2(IndexStorage storage, String indexName, int maxFieldLength, ContentParser contentExtractor) {
        Assert.notNull(storage);
        this.storage = storage;
        Assert.notNull(indexName);
        this.indexName = indexName;
        // maxFieldLength must be positive; it is passed to every IndexWriter as its
        // MaxFieldLength, bounding how many terms each field contributes.
        Assert.greater(maxFieldLength, 0L, strings[10]);
        this.maxFieldLength = maxFieldLength;
        Assert.notNull(contentExtractor);
        this.contentExtractor = contentExtractor;
        this.logger = Logger.getLogger(strings[9]);
        // logStartup calls toString, which reads every instance field, so it must stay after all
        // assignments.
        logStartup();
    }

    /**
     * For each file, any existing document is reused, keeping its stored fields and keywords, with
     * content added again; otherwise a new document is built. updateDocument deletes documents
     * with the same path term before adding, so re-indexing a path replaces its document instead
     * of duplicating it.
     */
    public void index(SearchVisitor folder, Collection<VirtualFile> files) throws IndexException {
        Analyzer analyzer = new StandardAnalyzer();
        Directory indexDirectory = null;
        IndexSearcher indexSearcher = null;
        IndexWriter indexWriter = null;

        try {
            indexDirectory = storage.open(folder);
            // The searcher is only opened when an index exists. A null searcher tells documentFor
            // to build fresh documents.
            indexSearcher = IndexReader.indexExists(indexDirectory)
                    ? new IndexSearcher(indexDirectory)
                    : null;

            indexWriter = new IndexWriter(indexDirectory, analyzer, new IndexWriter.MaxFieldLength(maxFieldLength));

            for (VirtualFile file : files) {
                final Document doc = documentFor(file, indexSearcher);

                logIndexing(file);

                Term term = new Term(keyField, file.getPath());
                indexWriter.updateDocument(term, doc);

            }

            // optimize runs once after the whole batch rather than per file.
            indexWriter.optimize();

        } catch (Exception e) {
            throw new IndexException(e);
        } finally {
            IndexCloser.closeSearcher(indexSearcher);
            IndexCloser.closeWriter(indexWriter, indexDirectory);
            IndexCloser.closeDirectory(indexDirectory);
            analyzer.close();
        }
    }

    /**
     * Indexes one file like index does, and replaces that file's keyword fields with the given
     * terms.
     */
    public void indexWithTerms(SearchVisitor folder, VirtualFile file, Set<String> terms) throws IndexException {
        Analyzer analyzer = new StandardAnalyzer();
        Directory indexDirectory = null;
        IndexWriter indexWriter = null;
        IndexSearcher indexSearcher = null;

        try {
            indexDirectory = storage.open(folder);

            // an already indexed document for the file is reused
            indexSearcher = IndexReader.indexExists(indexDirectory)
                    ? new IndexSearcher(indexDirectory)
                    : null;

            indexWriter = new IndexWriter(indexDirectory, analyzer, new IndexWriter.MaxFieldLength(maxFieldLength));

            Document doc = documentFor(file, indexSearcher);
            // addKeywords first removes existing keyword fields, so the set replaces rather than
            // merges; an empty set leaves the document with no keywords.
            addKeywords(doc, terms);

            logKeywords(file, terms);

            Term term = new Term(keyField, file.getPath());
            indexWriter.updateDocument(term, doc);

            indexWriter.optimize();

        } catch (Throwable e) {
            throw new IndexException(e);
        } finally {
            IndexCloser.closeSearcher(indexSearcher);
            IndexCloser.closeWriter(indexWriter, indexDirectory);
            IndexCloser.closeDirectory(indexDirectory);
            analyzer.close();
        }
    }

    /**
     * Each file gets a newly created document with no keywords, and updateDocument writes it in
     * place of any document with the same path.
     */
    public void remove(SearchVisitor folder, Collection<VirtualFile> files) throws IndexException {
        Analyzer analyzer = new StandardAnalyzer();
        Directory indexDirectory = null;
        IndexWriter indexWriter = null;

        try {
            indexDirectory = storage.open(folder);
            indexWriter = new IndexWriter(indexDirectory, analyzer, new IndexWriter.MaxFieldLength(maxFieldLength));

            for (VirtualFile file : files) {
                logIndexing(file);

                final Document doc = createDocument(file);

                Term term = new Term(keyField, file.getPath());
                indexWriter.updateDocument(term, doc);
            }

            indexWriter.optimize();

        } catch (Throwable e) {
            throw new IndexException(e);
        } finally {
            IndexCloser.closeWriter(indexWriter, indexDirectory);
            IndexCloser.closeDirectory(indexDirectory);
            analyzer.close();
        }
    }

    /**
     * The writer is opened with create set to false, so it works on an existing index and never
     * creates one.
     */
    public void indexFile(SearchVisitor folder, VirtualFile file) throws IndexException {
        Analyzer analyzer = new StandardAnalyzer();
        Directory indexDirectory = null;
        IndexWriter indexWriter = null;

        try {
            indexDirectory = storage.open(folder);
            indexWriter = new IndexWriter(indexDirectory, analyzer, false, new IndexWriter.MaxFieldLength(maxFieldLength));

            // keyQuery deletes the file's own document and every document whose key starts with
            // the path plus separator. With separator "/", path /a/b removes /a/b and /a/b/c.txt
            // but not /a/bc.
            indexWriter.deleteDocuments(keyQuery(file));
            // Deletions are committed before expungeDeletes, which merges away segments holding
            // deleted documents.
            indexWriter.commit();

            indexWriter.expungeDeletes();

        } catch (FileNotFoundException fnfe) {
            logMissing(file);
        } catch (Throwable e) {
            throw new IndexException(e);
        } finally {
            IndexCloser.closeWriter(indexWriter, indexDirectory);
            IndexCloser.closeDirectory(indexDirectory);
            analyzer.close();
        }
    }

    /**
     * The whole index for the folder is removed by the storage, without opening it in Lucene.
     */
    public void clear(SearchVisitor folder) throws IndexException {

        try {
            storage.delete(folder);
        } catch (Throwable e) {
            throw new IndexException(e);
        }
    }

    /**
     * The caller's query is translated by double dispatch, each matching document is mapped
     * through DocumentContentFunction, and the results are copied into a new collection.
     */
    public Collection<String> search(SearchVisitor folder, Query filter) throws IndexException {
        try {

            Collection<Document> docs = searchDocuments(folder, filter.accept(this));

            return Algorithms.copy(TransformIterator.iterator(docs, new DocumentContentFunction()));

        } catch (Throwable e) {
            throw new IndexException(e);
        }
    }

    /**
     * Returns an empty list when the folder has no index yet. Unlike the other public methods, it
     * throws raw exceptions rather than IndexException.
     */
    public Collection<Document> searchDocuments(SearchVisitor store, org.apache.lucene.search.Query query) throws Exception {

        Directory indexDirectory = null;
        IndexSearcher searcher = null;

        try {
            indexDirectory = storage.open(store);

            if (!IndexReader.indexExists(indexDirectory)) {
                return Collections.emptyList();
            }

            // collect docs while searching
            DocumentCollector collector = new DocumentCollector();

            searcher = new IndexSearcher(indexDirectory);

            // collect the docs matching our query
            searcher.search(query, collector);

            // The documents are read from the searcher here, before finally closes it, so the
            // collector must load them while the searcher is open.
            return collector.getDocuments(searcher);

        } finally {
            IndexCloser.closeSearcher(searcher);
            IndexCloser.closeDirectory(indexDirectory);
        }
    }

    /**
     * Returns the stored keyword values in field order, or an empty array when there is no index
     * or no document is found for the file.
     */
    public String[] getTerms(SearchVisitor folder, VirtualFile file) throws IndexException {
        Directory indexDirectory = null;
        IndexSearcher indexSearcher = null;

        try {
            indexDirectory = storage.open(folder);

            if (!IndexReader.indexExists(indexDirectory)) {
                return new String[0];
            }

            indexSearcher = new IndexSearcher(indexDirectory);

            // findDocument uses keyQuery and returns a document only on exactly one hit. If
            // documents under the path are also indexed, the hit count exceeds one and the result
            // is null.
            Document doc = findDocument(indexSearcher, file);
            if (doc == null) {
                return new String[0];
            }

            List<String> terms = CollectionTools.newLinkedList();
            final Field[] keywordFields = doc.getFields(keywordsField);

            for (Field keywordField : keywordFields) {
                terms.add(keywordField.stringValue());
            }
            return terms.toArray(new String[terms.size()]);

        } catch (Throwable e) {
            throw new IndexException(e);
        } finally {
            IndexCloser.closeSearcher(indexSearcher);
            IndexCloser.closeDirectory(indexDirectory);
        }
    }

    /**
     * Scans every term in the index through a read-only reader and keeps only keyword-field terms,
     * mapping each keyword to the number of documents containing it.
     */
    public Map<String, Integer> getTermCounts(SearchVisitor folder) throws IndexException {
        Directory indexDirectory = null;
        IndexReader idxReader = null;
        TermEnum terms = null;
        Map<String,Integer> termFreqMap = new HashMap<>();

        try {

            indexDirectory = storage.open(folder);

            if (!IndexReader.indexExists(indexDirectory)) {
                return Collections.emptyMap();
            }

            idxReader = IndexReader.open(indexDirectory, true);

            terms = idxReader.terms();

            while(terms.next()){
                Term t = terms.term();
                if(keywordsField.equals(t.field())){ // we only want to collect terms as keywords per file
                    termFreqMap.put(t.text(), terms.docFreq());
                }
            }

        } catch (Throwable e) {
            throw new IndexException(e);
        } finally {
            IndexCloser.closeTermEnum(terms);
            IndexCloser.closeReader(idxReader);
            IndexCloser.closeDirectory(indexDirectory);
        }

        return termFreqMap;
    }

    /**
     * True only when an index exists and findDocument yields a document for the file; the same
     * exactly-one-hit rule applies.
     */
    public boolean contains(SearchVisitor folder, VirtualFile file) throws IndexException {
        boolean result = false;

        Directory indexDirectory = null;
        IndexSearcher indexSearcher = null;

        try {

            indexDirectory = storage.open(folder);

            if (!IndexReader.indexExists(indexDirectory)) {
                return false;
            }

            indexSearcher = new IndexSearcher(indexDirectory);
            Document doc = findDocument(indexSearcher, file);
            result = doc != null;

        } catch (Throwable e) {
            throw new IndexException(e);
        } finally {
            IndexCloser.closeSearcher(indexSearcher);
            IndexCloser.closeDirectory(indexDirectory);
        }

        return result;
    }

    /**
     * Only searches and never writes. The result is true when exactly one document has this exact
     * path and an indexed content term matching the regular expression.
     */
    public boolean updateTerm(SearchVisitor folder, String path, String term) throws IndexException {
        boolean result = false;
        Directory indexDirectory = null;
        IndexSearcher indexSearcher = null;

        try {

            indexDirectory = storage.open(folder);

            if (!IndexReader.indexExists(indexDirectory)) {
                return false;
            }

            indexSearcher = new IndexSearcher(indexDirectory);

            // Content is not stored but is indexed through StandardAnalyzer, so the regex matches
            // individual lowercased tokens. For example, "rep.*" matches content that contained
            // "Report".
            org.apache.lucene.search.Query q = nameAndContentQuery(path, term);
            TopDocs topDocs = indexSearcher.search(q, 1);
            result = topDocs.totalHits == 1;

        } catch (Throwable e) {
            throw new IndexException(e);
        } finally {
            IndexCloser.closeSearcher(indexSearcher);
            IndexCloser.closeDirectory(indexDirectory);
        }

        return result;
    }

    /**
     * The name field is not analyzed, so the wildcard pattern applies to the whole file name;
     * "*.txt" matches names ending in .txt.
     */
    public org.apache.lucene.search.Query handle(NameQuery filter) throws Exception {
        return new WildcardQuery(new Term(nameField, filter.getName()));
    }

    /**
     * NumberTools encodes longs as fixed-width strings whose text order equals numeric order,
     * which is what lets the range queries compare sizes.
     */
    public org.apache.lucene.search.Query handle(SizeQuery filter) throws Exception {

        org.apache.lucene.search.Query sizeQuery;

        long size = filter.getSize();
        ComparisonOperator operator = filter.getFilter();

        switch (operator) {
            case EQUALS:
                sizeQuery = new TermQuery(new Term(sizeField, NumberTools.longToString(size)));
                break;

            case GREATER:
                // The range is exclusive, so GREATER 100 matches sizes 101 up to, but not
                // including, Long.MAX_VALUE.
                sizeQuery = new RangeQuery(new Term(sizeField, NumberTools.longToString(size)), new Term(sizeField, NumberTools.longToString(Long.MAX_VALUE)), false);
                break;

            case LESS:
                // The lower bound 0 is exclusive, so LESS 100 matches sizes 1 to 99, and empty
                // files never match.
                sizeQuery = new RangeQuery(new Term(sizeField, NumberTools.longToString(0L)), new Term(sizeField, NumberTools.longToString(size)), false);
                break;

            default:
                // Any operator other than EQUALS, GREATER or LESS fails query translation.
                throw new Exception(strings[2] + filter.getFilter());
        }

        return sizeQuery;
    }

    /**
     * Dates are rounded to whole days by DateTools, in GMT. EQUALS therefore matches any file
     * modified on the same day, and GREATER and LESS mean strictly later or earlier days.
     */
    public org.apache.lucene.search.Query modifiedDateQuery(ModificationDateQuery filter) throws Exception {

        org.apache.lucene.search.Query modifiedDateQuery;

        final String modifiedDate = DateTools.timeToString(filter.getDate().getTimeInMillis(), DateTools.Resolution.DAY);
        // Timestamp 1 rounds to the epoch day, and the exclusive lower bound means files dated
        // that day never match LESS.
        final String min = DateTools.timeToString(1L, DateTools.Resolution.DAY);
        final String max = DateTools.timeToString(Long.MAX_VALUE, DateTools.Resolution.DAY);

        ComparisonOperator operator = filter.getOperator();

        switch (operator) {
            case EQUALS:
                modifiedDateQuery = new TermQuery(new Term(modifiedField, modifiedDate));
                break;

            case GREATER:
                modifiedDateQuery = new RangeQuery(new Term(modifiedField, modifiedDate), new Term(modifiedField, max), false);
                break;

            case LESS:
                modifiedDateQuery = new RangeQuery(new Term(modifiedField, min), new Term(modifiedField, modifiedDate), false);
                break;

            default:
                throw new Exception(strings[2] + filter.getOperator());
        }

        return modifiedDateQuery;
    }

    /**
     * Matches the exact key only, without the descendants that keyQuery includes.
     */
    public org.apache.lucene.search.Query handle(PathQuery filter) throws Exception {
        return new TermQuery(new Term(keyField, filter.getPath()));
    }

    public org.apache.lucene.search.Query handle(DateRangeQuery filter) throws Exception {
        // both endpoints included
        String from = DateTools.timeToString(filter.getFrom().getTimeInMillis(), DateTools.Resolution.DAY);
        String to = DateTools.timeToString(filter.getTo().getTimeInMillis(), DateTools.Resolution.DAY);
        org.apache.lucene.search.Query dateRangeQuery = new RangeQuery(new Term(modifiedField, from), new Term(modifiedField, to), true);
        return dateRangeQuery;
    }

    /**
     * Parses the caller's string with Lucene query syntax against the content field, using the
     * same StandardAnalyzer as indexing so query terms are normalised the same way. A parse
     * failure propagates to search, which wraps it.
     */
    public org.apache.lucene.search.Query parseQuery(FullTextQuery filter) throws Exception {
        org.apache.lucene.search.Query query;
        Analyzer analyzer = null;
        try {
            analyzer = new StandardAnalyzer();
            QueryParser queryParser = new QueryParser(contentField, analyzer);
            query = queryParser.parse(filter.getQueryString());
        } finally {
            if (analyzer != null) {
                analyzer.close();
            }
        }
        return query;
    }

    /**
     * Every sub-query becomes a MUST clause, and nested composites recurse through accept. An
     * empty list yields a BooleanQuery with no clauses, which matches no documents.
     */
    public org.apache.lucene.search.Query andQuery(CompositeQuery filter) throws Exception {

        BooleanQuery bQuery = new BooleanQuery();
        final List<Query> filters = filter.getQueries();
        for (Query f : filters) {
            bQuery.add(f.accept(this), BooleanClause.Occur.MUST);
        }

        return bQuery;
    }

    public org.apache.lucene.search.Query handle(TextQuery filter) throws Exception {
        org.apache.lucene.search.Query query;
        Analyzer analyzer = null;
        try {
            // searches the keywords field
            analyzer = new KeywordAnalyzer();
            QueryParser queryParser = new QueryParser(keywordsField, analyzer);
            query = queryParser.parse(filter.getText());
        } finally {
            if (analyzer != null) {
                analyzer.close();
            }
        }
        return query;
    }

    /**
     * Used by logStartup at CONFIG level to record the configuration.
     */
    @Override
    public String toString() {
        return strings[3] + storage
                + strings[6] + indexName
                + strings[5] + maxFieldLength
                + strings[4] + contentExtractor
                + '}';
    }


    /**
     * A document read back through the searcher holds only stored fields, and content is stored
     * with Store.NO. addContent must therefore run again, or the replacement document would lose
     * its content.
     */
    private Document documentFor(VirtualFile file, IndexSearcher searcher) throws Exception {
        if (searcher != null) {
            Document doc = findDocument(searcher, file);
            if (doc != null) {
                addContent(doc, file);
                return doc;
            }
        }
        return createDocument(file);
    }

    /**
     * Search the index for a file in the index with the given file absolute path
     */
    private Document findDocument(IndexSearcher searcher, VirtualFile file) throws IOException {
        Document doc = null;

        TopDocs topDocs = searcher.search(keyQuery(file), 1);
        if (topDocs.totalHits == 1) {
            doc = searcher.doc(topDocs.scoreDocs[0].doc);
        }

        return doc;
    }

    /**
     * Every field except content is stored and not analyzed. The size and date encodings must
     * match those built in handle(SizeQuery) and modifiedDateQuery for range queries to work.
     */
    private Document createDocument(VirtualFile file) throws Exception {
        Document doc;
        doc = new Document();
        final String size = NumberTools.longToString(file.getLength());
        final String modified = DateTools.timeToString(file.getLastModified(), DateTools.Resolution.DAY);
        Field keyField = new Field(SearchIndex2.keyField, file.getPath(), Field.Store.YES, Field.Index.NOT_ANALYZED);
        Field nameField = new Field(SearchIndex2.nameField, file.getName(), Field.Store.YES, Field.Index.NOT_ANALYZED);
        Field sizeField = new Field(SearchIndex2.sizeField, size, Field.Store.YES, Field.Index.NOT_ANALYZED);
        Field modified_field = new Field(modifiedField, modified, Field.Store.YES, Field.Index.NOT_ANALYZED);

        doc.add(keyField);
        doc.add(nameField);
        doc.add(sizeField);
        doc.add(modified_field);

        addContent(doc, file);

        return doc;
    }

    /**
     * Unsupported files get no content field. A parse failure is logged at FINE and the document
     * is still indexed without content, so one unreadable file does not abort a batch.
     */
    private void addContent(Document doc, VirtualFile file) throws IOException {
        if (!contentExtractor.supports(file)) {
            return;
        }

        try {
            String content = contentExtractor.parse(file);

            Field content_field = new Field(contentField, content, Field.Store.NO, Field.Index.ANALYZED);
            doc.add(content_field);
        } catch (Throwable e) {
            logger.log(Level.FINE, strings[7], e);
        }
    }

    private void addKeywords(Document doc, Iterable<String> terms) {
        // delete existing keywords fields
        doc.removeFields(keywordsField);
        for (String term : terms) {
            Field keywords_field = new Field(keywordsField, term, Field.Store.YES, Field.Index.NOT_ANALYZED);
            doc.add(keywords_field);
        }
    }

    /**
     * Build a query using the key (path) field for the query term in a filesystem specific way
     * that will match the file itself and all sub files/folders of the file in question.
     * This does not take terms/keywords into account
     */
    private org.apache.lucene.search.Query keyQuery(VirtualFile file) {
        // The two SHOULD clauses mean a document matches on either the exact path or the
        // descendant prefix.
        BooleanQuery bq = new BooleanQuery();
        bq.add(new TermQuery(new Term(keyField, file.getPath())), BooleanClause.Occur.SHOULD);
        bq.add(pathPrefixQuery(file), BooleanClause.Occur.SHOULD);
        return bq;
    }

    private org.apache.lucene.search.Query pathPrefixQuery(VirtualFile file) {
        String query = file.getPath()
                + (file.getPath().endsWith(VirtualPathTools.getSeparator()) ? "" : VirtualPathTools.getSeparator())
                + '*';

        return new WildcardQuery(new Term(keyField, query));
    }

    private org.apache.lucene.search.Query nameAndContentQuery(String path, final String term) {

        BooleanQuery query = new BooleanQuery();
        query.add(new TermQuery(new Term(keyField, path)), BooleanClause.Occur.MUST);

        // the term is matched as a regular expression against the content
        query.add(new RegexQuery(new Term(contentField, term)), BooleanClause.Occur.MUST);
        return query;
    }

    private void logStartup() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[1]);
        }

        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logIndexing(VirtualFile file) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[11], file.getPath()));
        }
    }

    private void logKeywords(VirtualFile file, Set<String> tags) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[0], file.getPath(), tags));
        }
    }

    private void logMissing(VirtualFile file) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[8], file.getPath()));
        }
    }
    /**
     * Lucene field names shared by document building and every query, assigned once in the static
     * block.
     */
    static final private String  contentField            ;
    static final private String  nameField               ;
    static final private String  keywordsField           ;
    static final private String  keyField                 ;
    static final private String  sizeField                ;
    static final private String  modifiedField            ;
    static final private String[]  strings               ;

    static {
        // Twelve messages: 0 keyword log, 1 startup, 2 operator error prefix, 3 to 6 toString
        // parts, 7 content failure, 8 missing index, 9 logger name, 10 assert message, 11 indexing
        // log.
        String[] values = new String[12];
        contentField = decodeChars(toCharBuffer(""));
        nameField = decodeChars(toCharBuffer(""));
        keywordsField = decodeChars(toCharBuffer(""));
        keyField = decodeChars(toCharBuffer(""));
        sizeField = decodeChars(toCharBuffer(""));
        modifiedField = decodeChars(toCharBuffer(""));
        values[0] = decodeChars(toCharBuffer(""));
        values[1] = decodeChars(toCharBuffer(""));
        values[2] = decodeChars(toCharBuffer(""));
        values[3] = decodeChars(toCharBuffer(""));
        values[4] = decodeChars(toCharBuffer(""));
        values[5] = decodeChars(toCharBuffer(""));
        values[6] = decodeChars(toCharBuffer(""));
        values[7] = decodeChars(toCharBuffer(""));
        values[8] = decodeChars(toCharBuffer(""));
        values[9] = decodeChars(toCharBuffer(""));
        values[10] = decodeChars(toCharBuffer(""));
        values[11] = decodeChars(toCharBuffer(""));
        strings = values;
    }

    private static char[] toCharBuffer(String s) {
        final char[] characters = s.toCharArray();
        // A one-character input gets an extra XOR with 102 before decodeChars runs.
        if (characters.length == 1) characters[0] ^= 102;
        return characters;

}

    private static String decodeChars(char[] characters) {
        for (int i = 0, m = characters.length; i < m; i++) {
            int key;
            // The XOR key cycles through five values by position (i % 5), and the result is
            // interned so equal strings share one instance.
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 102;
                    break;
            }
            characters[i] ^= key;
        }

        return new String(characters).intern();

    }
}
