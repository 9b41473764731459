/*
 * Builds string-rewriting functions that put runtime values in place of placeholder tokens: the
 * current directory, caller-supplied values, a formatted date and the system line separator.
 * Tokens and patterns are static strings computed once in the static initializer, and each pattern
 * is its token passed through wrapPattern. Public methods chain RegexValueReplacer steps with
 * then, in the order the chain is written. Every value is fixed when the function is built, not
 * when it is applied. The class has no state beyond these constants, and the private constructor
 * prevents instances.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.functor.RegexValueReplacer;
import com.elrorio.util.functor.RegexValueSubstituter;
import com.elrorio.util.functor.UnaryFunction;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class TextReplacements
{

    public static final String tokenA;
    public static final String tokenB;
    public static final String tokenC;
    public static final String tokenD;
    public static final String tokenE;
    public static final String tokenF;
    public static final String tokenG;
    public static final String tokenH;
    public static final String tokenI;

    public static final String[] tokenSet1;
    public static final String[] tokenSet2;
    public static final String[] tokenSet3;
    public static final String[] tokenSet4;

    private static final String emptyString = "";
    private static final String dateFormat;
    private static final String cwdPattern;
    private static final String tokenBPattern;
    private static final String tokenCPattern;
    private static final String tokenDPattern;
    private static final String tokenEPattern;
    private static final String tokenFPattern;
    private static final String newlinePattern;
    private static final String datePattern;
    private static final String tokenGPattern;
    private static final String tokenYPattern;
    private static final String tokenZPattern;
    private static final String emptyReplacement;

    /**
     * Names the system property that newlineReplacer reads.
     */
    private static final String lineSeparatorProperty = xorToString(xorChars(""));

    static
    {
        // Tokens are assigned first because the token-set arrays and the patterns below are built
        // from them.
        tokenA = xorToString(xorChars(""));
        tokenB = xorToString(xorChars(""));
        tokenC = xorToString(xorChars(""));
        tokenD = xorToString(xorChars(""));
        tokenE = xorToString(xorChars(""));
        tokenF = xorToString(xorChars(""));
        tokenG = xorToString(xorChars(""));
        tokenH = xorToString(xorChars(""));
        tokenI = xorToString(xorChars(""));
        dateFormat = xorToString(xorChars(""));
        tokenYPattern = xorToString(xorChars(""));
        tokenZPattern = xorToString(xorChars(""));
        emptyReplacement = xorToString(xorChars(""));

        // The four groups overlap. For example, tokenC appears in all four, and tokenA, tokenB and
        // tokenF appear in both of the first two.
        tokenSet1 = new String [] { tokenA, tokenB, tokenC, tokenF };
        tokenSet2 = new String [] { tokenA, tokenB, tokenC, tokenE, tokenF };
        tokenSet3 = new String [] { tokenC, tokenD };
        tokenSet4 = new String [] { tokenG, tokenC, tokenD, tokenH, tokenI };

        // Pattern names do not line up with token names: newlinePattern wraps tokenG, datePattern
        // wraps tokenH and tokenGPattern wraps tokenI. tokenYPattern and tokenZPattern are taken
        // directly from the char helpers, not from wrapPattern.
        cwdPattern = wrapPattern(tokenA);
        tokenBPattern = wrapPattern(tokenB);
        tokenCPattern = wrapPattern(tokenC);
        tokenDPattern = wrapPattern(tokenD);
        tokenEPattern = wrapPattern(tokenE);
        tokenFPattern = wrapPattern(tokenF);
        newlinePattern = wrapPattern(tokenG);
        datePattern = wrapPattern(tokenH);
        tokenGPattern = wrapPattern(tokenI);
    }

    /**
     * Places s between two fixed literals. The result serves as the pattern argument of the
     * RegexValueReplacer steps built below.
     */
    public static String wrapPattern(String s)
    {
        return "" + s + "";
    }

    public static UnaryFunction<String, String> cwdReplacer()
    {
        // The directory is resolved each time this function is built, by currentDirectory.
        return new RegexValueReplacer(cwdPattern, currentDirectory());
    }

    public static UnaryFunction<String, String> replaceTokenB(String replacement)
    {
        return new RegexValueReplacer(tokenBPattern, replacement);
    }

    public static UnaryFunction<String, String> replaceTokenC(String replacement)
    {
        return new RegexValueReplacer(tokenCPattern, replacement);
    }

    public static UnaryFunction<String, String> replaceTokenD(String replacement)
    {
        // Matches tokenEPattern. A null replacement becomes the empty string, while the other
        // single-token methods pass their value on as given.
        return new RegexValueReplacer(tokenEPattern, replacement != null ? replacement : emptyString);
    }

    public static UnaryFunction<String, String> replaceTokenE(String replacement)
    {
        // Matches tokenDPattern.
        return new RegexValueReplacer(tokenDPattern, replacement);
    }

    public static UnaryFunction<String, String> replaceAll(String bValue, String cValue, Map<String, String> map)
    {
        // map substitutions run before the token replacers
        final UnaryFunction<String, String> mapReplacer = RegexValueReplacer.make(map);
        // Differs from replaceTokensBC only in the leading step that RegexValueReplacer.make
        // builds from the map entries.
        return mapReplacer.then(cwdReplacer()).then(replaceTokenB(bValue)).then(replaceTokenC(cValue));
    }

    public static UnaryFunction<String, String> replaceTokensBC(String bValue, String cValue)
    {
        return cwdReplacer().then(replaceTokenB(bValue)).then(replaceTokenC(cValue));
    }

    public static UnaryFunction<String, String> replaceTokensBCD(String bValue, String cValue, String dValue)
    {
        // Extends replaceTokensBC with the replaceTokenD step last, so a null dValue is inserted
        // as empty text.
        return cwdReplacer().then(replaceTokenB(bValue)).then(replaceTokenC(cValue)).then(replaceTokenD(dValue));
    }

    public static UnaryFunction<String, String> replaceTokensCE(String cValue, String eValue)
    {
        // Has no current-directory step: only the tokenC step, then the replaceTokenE step, which
        // matches tokenDPattern.
        return replaceTokenC(cValue).then(replaceTokenE(eValue));
    }

    public static UnaryFunction<String, String> replaceTokenCWithNewline(String cValue)
    {
        return replaceTokenC(cValue).then(newlineReplacer());
    }

    public static UnaryFunction<String, String> replaceTokenEWithNewline(char[] password)
    {
        // A null array makes the String constructor throw NullPointerException before any replacer
        // is built.
        return replaceTokenE(new String(password)).then(newlineReplacer());
    }

    public static UnaryFunction<String, String> replaceTokenCWithDate(String cValue, Date date)
    {
        // Applies three steps in order: tokenC, then the date in the default format, then the line
        // separator.
        return replaceTokenC(cValue).then(dateReplacer(date)).then(newlineReplacer());
    }

    public static UnaryFunction<String, String> replaceTokenGWithNewline(String gValue)
    {
        // Builds directly on tokenGPattern, which wraps tokenI, and then inserts the line
        // separator.
        return new RegexValueReplacer(tokenGPattern, gValue).then(newlineReplacer());
    }

    public static UnaryFunction<String, String> newlineReplacer()
    {
        // Reads the property when the function is built and falls back to "\n" when the property
        // is unset.
        return new RegexValueReplacer(newlinePattern, System.getProperty(lineSeparatorProperty, "\n"));
    }

    public static UnaryFunction<String, String> dateReplacer(Date date)
    {
        return dateReplacerWithFormat(date, dateFormat);
    }

    public static UnaryFunction<String, String> dateReplacerWithFormat(Date date, String format)
    {
        // A new SimpleDateFormat formats the date once, and that text is fixed into the replacer.
        // An invalid format throws IllegalArgumentException, and a null date throws
        // NullPointerException.
        return new RegexValueReplacer(datePattern, new SimpleDateFormat(format).format(date));
    }

    public static UnaryFunction<String, String> fileSeparatorSubstituter()
    {
        // Uses RegexValueSubstituter rather than RegexValueReplacer, with tokenZPattern and the
        // shared emptyReplacement. tokenYSubstituter is built the same way with tokenYPattern.
        return new RegexValueSubstituter(tokenZPattern, emptyReplacement);
    }

    public static UnaryFunction<String, String> tokenYSubstituter()
    {
        return new RegexValueSubstituter(tokenYPattern, emptyReplacement);
    }

    public static String currentDirectory()
    {
        try
        {
            // Resolves the working directory to its canonical path and turns backslashes into
            // slashes, so C:\work\app becomes C:/work/app. If resolving the canonical path throws
            // IOException, the absolute path is used instead.
            return new File("").getCanonicalPath().replace('\\', '/');
        }
        catch(IOException ex)
        {
            return new File("").getAbsolutePath().replace('\\', '/');
        }
    }

    private TextReplacements()
    {
        // static functors only
    }

    /**
     * Copies the string to a new char array and applies one extra XOR only when it has exactly one
     * character.
     */
    private static char[] xorChars(String string) {
        char[] temp = string.toCharArray();
        if (temp.length == 1) {
            temp[0] ^= 125;
        }
        return temp;
    }

    /**
     * XORs each char in place with a key picked by its index modulo 5, then returns the interned
     * String.
     */
    private static String xorToString(char[] chars) {
        int max = 0;
        char[] i = chars;
        int b = chars.length;
        for (int x = max; b > x; x++) {
            int key;
            switch (x % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 125;
                    break;
            }
            i[x] ^= key;
        }
        return new String(i).intern();
    }
}
