/*
 * Contract for a full-text index of virtual files. Each call takes a SearchVisitor that selects
 * which index to act on. The methods add, remove and clear entries, run queries that return
 * matching strings, and read or update stored terms and per-term counts. Failures are reported as
 * IndexException.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.Query;
import com.elrorio.inet.vfs.VirtualFile;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface SearchIndex {

    void index(SearchVisitor visitor, Collection<VirtualFile> files) throws IndexException;

    void indexWithTerms(SearchVisitor visitor, VirtualFile file, Set<String> terms) throws IndexException;

    void remove(SearchVisitor visitor, Collection<VirtualFile> files) throws IndexException;

    void indexFile(SearchVisitor visitor, VirtualFile file) throws IndexException;

    void clear(SearchVisitor visitor) throws IndexException;

    Collection<String> search(SearchVisitor visitor, Query query) throws IndexException;

    String[] getTerms(SearchVisitor visitor, VirtualFile file) throws IndexException;

    Map<String, Integer> getTermCounts(SearchVisitor visitor) throws IndexException;

    boolean contains(SearchVisitor visitor, VirtualFile file) throws IndexException;

    boolean updateTerm(SearchVisitor visitor, String path, String term) throws IndexException;

}
