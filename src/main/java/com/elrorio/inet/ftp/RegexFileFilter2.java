/*
 * A ListFilter stage that keeps only the files whose whole name matches a regular expression; the
 * next stage, if any, is passed on to ListFilter. The pattern is compiled once in the constructor,
 * so an invalid regex throws PatternSyntaxException there.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexFileFilter2 extends ListFilter {
    private final Pattern pattern;

    public RegexFileFilter2(String regex, ListFilter next) {
        super(next);
        pattern = Pattern.compile(regex);
    }

    public RegexFileFilter2(String regex) {
        this(regex, null);
    }

    @Override
    protected List<FileInfo> filterItems(List<FileInfo> items) {
        List<FileInfo> filtered = CollectionTools.newLinkedList();
        for (FileInfo ff : items) {
            Matcher matcher = pattern.matcher(ff.getName());
            // The whole name must match, so the pattern "b" does not keep "abc".
            if (matcher.matches()) {
                filtered.add(ff);
            }
        }
        return filtered;
    }
}
