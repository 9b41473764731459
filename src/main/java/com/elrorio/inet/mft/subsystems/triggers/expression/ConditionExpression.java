package com.elrorio.inet.mft.subsystems.triggers.expression;

import com.elrorio.util.functor.BinaryFunction;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.ExpressionContext;
import com.elrorio.util.workflow.FunctionExpression;
import com.elrorio.util.workflow.VariableExpression;
import com.elrorio.util.workflow.operators.BooleanAndOperator;
import com.elrorio.util.workflow.operators.BooleanEqualsOperator;
import com.elrorio.util.workflow.operators.BooleanNotEqualOperator;
import com.elrorio.util.workflow.operators.BooleanOrOperator;
import com.elrorio.util.workflow.operators.NumberContainsOperator;
import com.elrorio.util.workflow.operators.NumberEqualsOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOrEqualOperator;
import com.elrorio.util.workflow.operators.NumberLessOperator;
import com.elrorio.util.workflow.operators.NumberLessOrEqualOperator;
import com.elrorio.util.workflow.operators.NumberMatchesOperator;
import com.elrorio.util.workflow.operators.NumberNotEqualOperator;
import com.elrorio.util.workflow.operators.StringContainsOperator;
import com.elrorio.util.workflow.operators.StringEqualsOperator;
import com.elrorio.util.workflow.operators.StringMatchesOperator;
import com.elrorio.util.workflow.operators.StringNotEqualOperator;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

/**
 * Parses a trigger condition into the workflow expression that the trigger evaluates against an event.
 * The text is the one the expressions print: {@code (left op right)}, {@code %property%}, numbers,
 * {@code true}/{@code false}, {@code "text"} or a plain word, and {@code function(arg, ...)}. Without
 * parentheses a comparison binds before {@code &&}, and {@code &&} before {@code ||}. An operator that several
 * types share ({@code =}, {@code !=}, {@code ~}) takes the type of the constant it compares with; text when
 * there is none.
 */
public final class ConditionExpression {
    /**
     * Two-character operators come before their one-character prefixes. Otherwise ">=" would match
     * ">" and leave "=" to be read as the next operand, which fails. "&&" and "||" are listed so
     * that peekOperator sees them and parseComparison can stop there.
     */
    private static final String[] OPERATORS = {"&&", "||", "!=", ">=", "<=", "=", ">", "<", "~", "#"};

    private final String text;
    /**
     * Index of the next unread character. It is shared by all the parse methods, so a parser
     * instance is used for one text only.
     */
    private int position;

    private ConditionExpression(String text) {
        this.text = text;
    }

    /**
     * Builds a new parser for each call. Empty or blank text fails with "operand expected" at
     * offset 0.
     */
    public static UnaryFunction<ExpressionContext, Object> parse(String text) throws ParseException {
        ConditionExpression parser = new ConditionExpression(text);
        UnaryFunction<ExpressionContext, Object> expression = parser.parseOr();
        parser.skipSpaces();
        // Anything left over is rejected. For example, "a = b = c" stops after "a = b" and fails
        // here, because comparisons do not chain.
        if (parser.position < text.length()) {
            throw parser.error("unexpected text");
        }
        return expression;
    }

    /**
     * Each "||" folds into the left side, so "a || b || c" becomes ((a || b) || c).
     */
    private UnaryFunction<ExpressionContext, Object> parseOr() throws ParseException {
        UnaryFunction<ExpressionContext, Object> left = parseAnd();
        while (accept("||")) {
            left = new BinaryExpression(left, new BooleanOrOperator(), parseAnd());
        }
        return left;
    }

    private UnaryFunction<ExpressionContext, Object> parseAnd() throws ParseException {
        UnaryFunction<ExpressionContext, Object> left = parseComparison();
        while (accept("&&")) {
            left = new BinaryExpression(left, new BooleanAndOperator(), parseComparison());
        }
        return left;
    }

    /**
     * Reads at most one comparison. A following "&&" or "||" is left for the callers, which gives
     * comparisons the tightest binding.
     */
    private UnaryFunction<ExpressionContext, Object> parseComparison() throws ParseException {
        UnaryFunction<ExpressionContext, Object> left = parseOperand();
        String operator = peekOperator();
        if (operator == null || operator.equals("&&") || operator.equals("||")) {
            return left;
        }
        position += operator.length();
        UnaryFunction<ExpressionContext, Object> right = parseOperand();
        // The operator type comes from the left constant if there is one, otherwise the right.
        // "%size% = 5" compares as numbers, while "%size% = \"5\"" compares as text.
        return new BinaryExpression(left, comparison(operator, constantOf(left, right)), right);
    }

    /**
     * Parentheses recurse into parseOr, so a grouped operand may hold a whole "||" expression.
     */
    private UnaryFunction<ExpressionContext, Object> parseOperand() throws ParseException {
        skipSpaces();
        if (position >= text.length()) {
            throw error("operand expected");
        }
        char c = text.charAt(position);
        if (c == '(') {
            position++;
            UnaryFunction<ExpressionContext, Object> inner = parseOr();
            expect(')');
            return inner;
        }
        if (c == '%') {
            // The name runs to the next '%' with no escaping. "%%" gives an empty name.
            int end = text.indexOf('%', position + 1);
            if (end < 0) {
                throw error("unclosed property name");
            }
            String name = text.substring(position + 1, end);
            position = end + 1;
            return new VariableExpression(name);
        }
        if (c == '"') {
            // Text runs to the next double quote. There is no escape, so a quoted value can never
            // contain '"'.
            int end = text.indexOf('"', position + 1);
            if (end < 0) {
                throw error("unclosed text");
            }
            String value = text.substring(position + 1, end);
            position = end + 1;
            return new ConstantExpression(value);
        }
        String word = readWord();
        if (word.isEmpty()) {
            throw error("operand expected");
        }
        // A function call needs '(' directly after the name. In "f (x)" the word becomes a text
        // constant and the "(" is reported as unexpected text.
        if (position < text.length() && text.charAt(position) == '(') {
            position++;
            List<UnaryFunction<ExpressionContext, Object>> parameters = new LinkedList<UnaryFunction<ExpressionContext, Object>>();
            skipSpaces();
            if (!accept(")")) {
                do {
                    // Each argument is a full expression, split on top-level commas.
                    parameters.add(parseOr());
                } while (accept(","));
                expect(')');
            }
            return new FunctionExpression(word, parameters);
        }
        // Only lower-case true and false are booleans. "TRUE" becomes text.
        if (word.equals("true") || word.equals("false")) {
            return new ConstantExpression(Boolean.valueOf(word));
        }
        // "contains" is reserved as an operator and cannot stand as an operand.
        if (word.equals("contains")) {
            throw error("operand expected");
        }
        // Only whole numbers within long range become Long. "-5" is a number, but "3.5" and values
        // that overflow long fall back to text.
        try {
            return new ConstantExpression(Long.valueOf(word));
        } catch (NumberFormatException notNumber) {
            return new ConstantExpression(word);
        }
    }

    /**
     * Returns null when neither side is a constant, which makes comparison pick the text form.
     */
    private static Object constantOf(UnaryFunction<ExpressionContext, Object> left, UnaryFunction<ExpressionContext, Object> right) {
        if (left instanceof ConstantExpression) {
            return ((ConstantExpression) left).getValue();
        }
        if (right instanceof ConstantExpression) {
            return ((ConstantExpression) right).getValue();
        }
        return null;
    }

    private BinaryFunction<Object, Object, Object> comparison(String operator, Object constant) throws ParseException {
        // Only "=", "!=" and "~" depend on the constant's type. A boolean constant with "~" still
        // matches as text.
        boolean number = constant instanceof Number;
        boolean bool = constant instanceof Boolean;
        if (operator.equals("=")) {
            return number ? new NumberEqualsOperator() : bool ? new BooleanEqualsOperator() : new StringEqualsOperator();
        } else if (operator.equals("!=")) {
            return number ? new NumberNotEqualOperator() : bool ? new BooleanNotEqualOperator() : new StringNotEqualOperator();
        } else if (operator.equals("~")) {
            return number ? new NumberMatchesOperator() : new StringMatchesOperator();
        } else if (operator.equals("#")) {
            return new StringContainsOperator();
        } else if (operator.equals("contains")) {
            return new NumberContainsOperator();
        } else if (operator.equals(">")) {
            return new NumberGreaterOperator();
        } else if (operator.equals(">=")) {
            return new NumberGreaterOrEqualOperator();
        } else if (operator.equals("<")) {
            return new NumberLessOperator();
        } else if (operator.equals("<=")) {
            return new NumberLessOrEqualOperator();
        }
        throw error("unknown operator " + operator);
    }

    /**
     * Skips leading spaces but leaves position on the operator; the caller advances past it.
     */
    private String peekOperator() {
        skipSpaces();
        for (String operator : OPERATORS) {
            if (text.startsWith(operator, position)) {
                return operator;
            }
        }
        // "contains" counts as an operator only at a word boundary, so "containsX" is not one.
        if (text.startsWith("contains", position)) {
            int end = position + "contains".length();
            if (end == text.length() || !isWordChar(text.charAt(end))) {
                return "contains";
            }
        }
        return null;
    }

    private String readWord() {
        int start = position;
        while (position < text.length() && isWordChar(text.charAt(position))) {
            position++;
        }
        return text.substring(start, position);
    }

    /**
     * '-', '.' and most punctuation are word characters. Only spaces and the operator and grouping
     * characters end a word.
     */
    private static boolean isWordChar(char c) {
        return !Character.isWhitespace(c) && "()%\",&|!=<>~#".indexOf(c) < 0;
    }

    /**
     * Skips spaces before matching, so callers may allow whitespace before any token.
     */
    private boolean accept(String token) {
        skipSpaces();
        if (text.startsWith(token, position)) {
            position += token.length();
            return true;
        }
        return false;
    }

    private void expect(char c) throws ParseException {
        if (!accept(String.valueOf(c))) {
            throw error("'" + c + "' expected");
        }
    }

    private void skipSpaces() {
        while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
            position++;
        }
    }

    /**
     * The message carries both the offset and the full text. The offset is also given as the
     * ParseException error offset.
     */
    private ParseException error(String message) {
        return new ParseException(message + " at " + position + ": " + text, position);
    }
}
