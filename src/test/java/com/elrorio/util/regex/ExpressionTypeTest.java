package com.elrorio.util.regex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExpressionTypeTest {

    @Test
    public void storedTypeNameGivesItsMatchers() throws Exception {
        // The type goes through getName and forName, as a stored name would. "*.txt" must match
        // the whole name, so the trailing ".gz" makes "notes.txt.gz" fail.
        Matcher wildcard = ExpressionType.forName(ExpressionType.WILDCARD.getName()).createMatcher("*.txt");
        assertTrue(wildcard.matches("notes.txt"));
        assertFalse(wildcard.matches("notes.txt.gz"));
        Matcher regex = ExpressionType.forName(ExpressionType.JAVA_REGULAR_EXPRESSION.getName()).createMatcher("inv_\\d+\\.pdf");
        assertTrue(regex.matches("inv_42.pdf"));
        assertFalse(regex.matches("inv_x.pdf"));
    }

    /**
     * A pattern with bad syntax is rejected when the matcher is created, as a CreationException.
     */
    @Test(expected = CreationException.class)
    public void malformedRegularExpressionIsRejected() throws Exception {
        ExpressionType.JAVA_REGULAR_EXPRESSION.createMatcher("(unclosed");
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownTypeNameIsRejected() {
        ExpressionType.forName("GLOB");
    }
}
