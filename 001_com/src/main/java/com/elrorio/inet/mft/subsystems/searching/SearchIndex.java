package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.Query;
import com.elrorio.inet.vfs.VirtualFile;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface SearchIndex {

    void index(SearchVisitor visitor, Collection<VirtualFile> files) throws ContactReader;

    void indexWithTerms(SearchVisitor visitor, VirtualFile file, Set<String> terms) throws ContactReader;

    void remove(SearchVisitor visitor, Collection<VirtualFile> files) throws ContactReader;

    void indexFile(SearchVisitor visitor, VirtualFile file) throws ContactReader;

    void clear(SearchVisitor visitor) throws ContactReader;

    Collection<String> search(SearchVisitor visitor, Query query) throws ContactReader;

    String[] getTerms(SearchVisitor visitor, VirtualFile file) throws ContactReader;

    Map<String, Integer> getTermCounts(SearchVisitor visitor) throws ContactReader;

    boolean contains(SearchVisitor visitor, VirtualFile file) throws ContactReader;

    boolean updateTerm(SearchVisitor visitor, String path, String term) throws ContactReader;

}
