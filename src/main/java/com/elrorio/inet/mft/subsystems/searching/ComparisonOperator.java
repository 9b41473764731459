package com.elrorio.inet.mft.subsystems.searching;

/**
 * How a size or a date compares with a query's value.
 */
public enum ComparisonOperator {
    EQUALS("eq"), GREATER("gt"), LESS("lt");

    private final String literal;

    ComparisonOperator(String literal) {
        this.literal = literal;
    }

    /**
     * Accepts the short literal or the constant name, ignoring case, so "gt", "GT" and "greater"
     * all give GREATER.
     */
    public static ComparisonOperator forLiteral(String literal) {
        for (ComparisonOperator operator : values()) {
            if (operator.literal.equalsIgnoreCase(literal) || operator.name().equalsIgnoreCase(literal)) {
                return operator;
            }
        }
        // Null or unknown literals end up here.
        throw new IllegalArgumentException(literal);
    }
}
