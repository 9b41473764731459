/*
 * File rule that denies an operation when the file's name matches a regular expression and the
 * operation's scope is one of the rule's scopes. The pattern string and its compiled matcher are
 * kept together by setPattern, and equality uses only the pattern text and the scope set.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.regex.CreationException;
import com.elrorio.util.regex.JDKMatcherFactory;
import com.elrorio.util.regex.Matcher;

import java.util.Arrays;
import java.util.EnumSet;

@SuppressObfuscation
public class RegularExpressionFileOperationRule implements FileOperationRule {

    private String pattern;
    private EnumSet<Scope> scopes;
    private Matcher matcher;

    /**
     * Defaults to an empty pattern limited to the File scope.
     */
    public RegularExpressionFileOperationRule() {
        this("", Scope.File);
    }

    public RegularExpressionFileOperationRule(String pattern, Scope... scopes) {
        setPattern(pattern);
        setScopes(scopes);
    }

    public String getPattern() {
        return pattern;
    }

    /**
     * The matcher is built before either field is assigned, so an invalid pattern throws
     * IllegalArgumentException and leaves the previous pattern and matcher unchanged.
     */
    public void setPattern(String pattern) {
        Assert.notNull(pattern);
        matcher = createMatcher(pattern);
        this.pattern = pattern;
    }
    
    public Scope[] getScopes() {
        return scopes.toArray(new Scope[scopes.size()]);
    }

    public void setScopes(Scope... scopes) {
        // EnumSet.copyOf on a list rejects an empty list with IllegalArgumentException, so at
        // least one scope must be given; duplicate scopes collapse into one.
        this.scopes = EnumSet.copyOf(Arrays.asList(scopes));
    }

    /**
     * A file is denied only when both tests hold, so a matching name under an unlisted scope
     * passes silently.
     */
    public void apply(VirtualFile file, Scope scope) throws OperationDeniedException {
        if (scopes.contains(scope) && matcher.matches(file.getName())) {
            throw new OperationDeniedException();
        }
    }

    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (!(o instanceof RegularExpressionFileOperationRule)) { return false; }

        RegularExpressionFileOperationRule rule = (RegularExpressionFileOperationRule)o;
        return pattern.equals(rule.pattern) && scopes.equals(rule.scopes);
    }

    public int hashCode() {
        return 31 * pattern.hashCode() + scopes.hashCode();
    }

    /**
     * Wraps the checked CreationException so setPattern can throw it unchecked.
     */
    private Matcher createMatcher(String pattern) {
        try {
            JDKMatcherFactory f = new JDKMatcherFactory();
            return f.create(pattern);
        }
        catch (CreationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
