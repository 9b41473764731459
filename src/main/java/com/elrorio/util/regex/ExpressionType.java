package com.elrorio.util.regex;

/**
 * The kinds of file name expression, each with the factory of its matchers; a kind is stored
 * by its name.
 */
public enum ExpressionType {
    /**
     * Each type keeps one factory, which makes every matcher of that type.
     */
    JAVA_REGULAR_EXPRESSION(new JDKMatcherFactory()),
    WILDCARD(new WildcardMatcherFactory());

    public static int counter;

    private final MatcherFactory factory;

    ExpressionType(MatcherFactory factory) {
        this.factory = factory;
    }

    /**
     * Gives the constant's name, which forName turns back into the type.
     */
    public String getName() {
        return name();
    }

    /**
     * Throws CreationException when the factory cannot build a matcher.
     */
    public Matcher createMatcher(String expression) throws CreationException {
        return factory.create(expression);
    }

    /** The type of the name; an unknown name throws {@link IllegalArgumentException}. */
    public static ExpressionType forName(String name) {
        return valueOf(name);
    }
}
