package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

import java.util.Comparator;

/**
 * A data loss prevention rule: a regular expression matched against a file's name or its contents.
 */
@SuppressObfuscation public class DlpRule {

    public enum Scope {
        FILE_NAME,
        FILE_CONTENTS
    }

    private String name;
    private String description;
    private Scope scope;
    private String expression;

    /**
     * Every field goes through its setter, so all four are non-null from construction on.
     */
    public DlpRule(String name, String description, Scope scope, String expression) {
        setName(name);
        setDescription(description);
        setScope(scope);
        setExpression(expression);
    }

    /**
     * Defaults to an empty rule that is matched against file names.
     */
    public DlpRule() {
        this("", "", Scope.FILE_NAME, "");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.notNull(name);
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        Assert.notNull(description);
        this.description = description;
    }

    public Scope getScope() {
        return scope;
    }

    public void setScope(Scope scope) {
        Assert.notNull(scope);
        this.scope = scope;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        Assert.notNull(expression);
        this.expression = expression;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class NameComparator implements Comparator<DlpRule> {

        /**
         * String.compareTo is case-sensitive and compares UTF-16 code units, so "Zeta" sorts
         * before "alpha".
         */
        public int compare(DlpRule o1, DlpRule o2) {
            return o1.name.compareTo(o2.name);
        }
    }
}
