/*
 * Splits an expression body into parts one at a time: plain text becomes a ConstantExpression, and
 * a substitution becomes either a VariableExpression (a name followed by '%') or a
 * FunctionExpression (a name, a parenthesised parameter list, then '%'). The TokenReader cursor is
 * shared state; each method consumes characters and leaves the cursor on the next unread one, so
 * the methods must run in the order shown. Function parameters are cut out as raw text and handed
 * back to ExpressionParser.parse, which lets them contain substitutions of their own.
 */
package com.elrorio.inet.mft.functions;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.ExpressionContext;
import com.elrorio.util.workflow.FunctionExpression;
import com.elrorio.util.workflow.VariableExpression;

import java.util.List;

public class ExpressionReader {

    private final TokenReader tokenReader;

    public ExpressionReader(String body) {
        this.tokenReader = new TokenReader(body);
    }

    /**
     * Returns null once the token reader has nothing left, which is the end signal
     * ExpressionParser loops on. An empty token starts a substitution; any other token becomes a
     * constant.
     */
    public UnaryFunction<ExpressionContext, Object> read() {
        String token = tokenReader.read("");
        if (token == null) {
            return null;
        }
        return "".equals(token) ? readSubstitution() : new ConstantExpression(token);
    }

    private UnaryFunction<ExpressionContext, Object> readSubstitution() {
        // A '%' right at the cursor is consumed and yields a ConstantExpression without reading
        // any name.
        if (tokenReader.currentCharIs('%')) {
            tokenReader.skipChar();
            return new ConstantExpression("");

        } else {
            // The name must exist and be non-empty, otherwise Assert fails with messages[1] or
            // messages[2]. The character left at the cursor then decides the form: '(' means a
            // function call, and anything else must be a variable's closing '%'.
            String substitutionBody = tokenReader.read(messages[0]);
            Assert.isTrue(substitutionBody != null, messages[1]);
            Assert.isFalse("".equals(substitutionBody), messages[2]);

            return tokenReader.currentCharIs('(') ? readFunction(substitutionBody) : readVariable(substitutionBody);
        }
    }

    private UnaryFunction<ExpressionContext, Object> readVariable(String variableBody) {
        // The closing '%' is required and consumed, so the next read starts after the
        // substitution.
        Assert.isTrue(tokenReader.currentCharIs('%'), messages[3]);

        tokenReader.skipChar();

        return new VariableExpression(variableBody);
    }

    private UnaryFunction<ExpressionContext, Object> readFunction(String functionName) {
        // Consumes the '(' that readSubstitution found.
        tokenReader.skipChar();

        List<UnaryFunction<ExpressionContext, Object>> parameters = readParameters();

        // After the parameters, ')' followed by '%' must come next; both are consumed, and a
        // failure on either reports messages[4].
        Assert.isTrue(tokenReader.currentCharIs(')'), messages[4]);
        tokenReader.skipChar();
        Assert.isTrue(tokenReader.currentCharIs('%'), messages[4]);
        tokenReader.skipChar();

        return new FunctionExpression(functionName, parameters);
    }

    private List<UnaryFunction<ExpressionContext, Object>> readParameters() {
        boolean flag = GetServerVersionFunction.done;
        List parameters = CollectionTools.newLinkedList();
        // Stops at end of input or at a ')' that it does not consume, leaving it for
        // readFunction's check. A parameter starting with '"' is read as quoted text, so commas
        // inside the quotes do not split it, and the raw text is then parsed recursively.
        while (!(tokenReader.eof() || tokenReader.currentCharIs(')'))) {
            parameters.add(ExpressionParser.parse(tokenReader.currentCharIs('\"') ? readQuotedParameter() : readParameter()));
            if (!flag) continue;
            break;
        }
        return parameters;
    }

    /**
     * Collects characters up to a ',' or ')'. A ',' is consumed so the next parameter starts after
     * it, while ')' is left in place. With remaining input a,b)% the call returns "a" and leaves
     * the cursor on b. Spaces are kept, not trimmed.
     */
    private String readParameter() {
        boolean flag = GetServerVersionFunction.done;
        StringBuilder sb = new StringBuilder();
        while (!tokenReader.eof()) {
            char c = tokenReader.currentChar();
            if (c == ',') {
                tokenReader.skipChar();
                if (!flag) break;
            }
            if (c == ')') break;
            sb.append(c);
            tokenReader.skipChar();
            if (!flag) continue;
            break;
        }
        return sb.toString();
    }

    private String readQuotedParameter() {
        boolean flag = GetServerVersionFunction.done;
        // Skips the opening quote and starts the count at 1. A quote ends the parameter when isOdd
        // accepts the incremented count (num % 2 == 0) and the next character is ',' or ')'. That
        // closing quote is not appended, a following ',' is consumed, and ')' is left. So "x,y",z
        // yields x,y with the cursor on z, and "a""b") yields a""b because the inner quotes are
        // not followed by ',' or ')'.
        tokenReader.skipChar();
        int quotesFound = 1;
        StringBuilder sb = new StringBuilder();
        while (!tokenReader.eof()) {
            char c = tokenReader.currentChar();
            tokenReader.skipChar();
            if (c == '\"' && isOdd(++quotesFound) && (tokenReader.currentCharIs(',') || tokenReader.currentCharIs(')'))) {
                if (!tokenReader.currentCharIs(',')) break;
                tokenReader.skipChar();
                if (!flag) break;
            }
            sb.append(c);
            if (!flag) continue;
            break;
        }
        return sb.toString();
    }

    private boolean isOdd(int num) {
        return num % 2 == 0;
    }

    /**
     * Decoded once at class load; messages[0] is passed to tokenReader.read in readSubstitution,
     * and messages[1] to messages[4] are the Assert failure texts used by readSubstitution,
     * readVariable and readFunction.
     */
    private static final String[] messages = {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};
    private static char[] toChars(String strEncoded) {
        char[] charArray = strEncoded.toCharArray();
        if(charArray.length == 1) {
            charArray[0] = (char)( charArray[0] ^ 80 );
        }
        return charArray;
    }
    private static String decode(char [] charArray) {
        for(int i = 0, length = charArray.length; i < length; i++) {
            charArray[i] = (char)(charArray[i] ^ getKey(i) );
        }
        return new String(charArray).intern();
    }
    private static int getKey(int i) {
        switch(i % 5) {
            case 0: return 20;
            case 1: return 25;
            case 2: return 55;
            case 3: return 106;
            case 4: return 80;
            default: throw new RuntimeException("This cannot happen!");
        }
    }
}
