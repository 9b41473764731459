/*
 * Builds an expression context from an object that exposes its attributes through two public
 * methods chosen by name: one returning an Iterator of attribute names and one taking a name and
 * returning its value. The constructor turns both names into method predicates once; create finds
 * the first method by reflection on the object's class, walks the names it returns, and for each
 * one calls the second method and stores the result as a variable under that name. An object
 * without the iterator method yields an empty context rather than an error.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.reflection.IsPublicMethod;
import com.elrorio.util.reflection.MethodFinder;
import com.elrorio.util.reflection.MethodInvoker;
import com.elrorio.util.reflection.MethodNameEquals;
import com.elrorio.util.workflow.ExpressionContext;

import java.lang.reflect.Method;
import java.util.Iterator;

public class DynamicAttributeContextFactory implements ExpressionContextFactory {

    private final String attributeIteratorMethodName;
    private final String getAttributeValueMethodName;
    private final UnaryPredicate<Method> attributesIteratorPredicate;
    private final UnaryPredicate<Method> attributesSetPredicate;

    public DynamicAttributeContextFactory(String attributeIteratorMethodName, String getAttributeValueMethodName) {
        Assert.isValidString(attributeIteratorMethodName);
        this.attributeIteratorMethodName = attributeIteratorMethodName;

        Assert.isValidString(getAttributeValueMethodName);
        this.getAttributeValueMethodName = getAttributeValueMethodName;

        // Each predicate needs public visibility and an exact name match; a non-public method with
        // the right name is ignored, and the parameter list is not part of the match.
        attributesIteratorPredicate = new IsPublicMethod().and(new MethodNameEquals(attributeIteratorMethodName));
        attributesSetPredicate = new IsPublicMethod().and(new MethodNameEquals(getAttributeValueMethodName));
    }

    public ExpressionContext create(Object object) throws CreationException {
        // The shared flag is read once, so a change made during the loop does not affect this
        // call.
        boolean singleShot = CreatorsValueFactory.singleShot;
        ExpressionContext context = new ExpressionContext();
        
        // Used only as a presence check; the invocation below finds the method again through the
        // same predicate.
        Method method = MethodFinder.find(object.getClass(), attributesIteratorPredicate);

        if (method == null) {
            return context;
        }

        try {

            // The cast is unchecked: a result that is not an Iterator fails here, and non-String
            // elements fail at next(), both with ClassCastException that the catch wraps.
            Iterator<String> attributeIterator = (Iterator<String>) MethodInvoker.invoke(object, attributesIteratorPredicate);
            while (attributeIterator.hasNext()) {

                String attribute = attributeIterator.next();
                // Each attribute name is passed as the single argument to the value method.
                Object value = MethodInvoker.invoke(object, attributesSetPredicate, attribute);
                context.setVariable(attribute, value);
                if (singleShot) {
                    break;
                }
            }

        } catch (Exception e) {
            // Any failure, reflective or thrown by the object's own methods, becomes a
            // CreationException and the partly filled context is discarded.
            throw new CreationException(e);
        }

        return context;
    }

    // XOR-masked string constants, decoded at class load
    private static final String[] encodedStrings = { fromXorChars(toXorChars("")), fromXorChars(toXorChars("")) };

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 19;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        final int length = chars.length;
        for (int i = 0, charsLength = length; i < charsLength; ++i) {
            int aChar = chars[i];
            switch (i % 5) {
                case 0:
                    aChar ^= 'C';
                    break;
                case 1:
                    aChar ^= 'x';
                    break;
                case 2:
                    aChar ^= 16;
                    break;
                case 3:
                    aChar ^= 'R';
                    break;
                default:
                    aChar ^= 19;
                    break;
            }
            chars[i] = (char) aChar;
        }
        return new String(chars).intern();
    }

    /**
     * Each configured method name is wrapped in single quotes after its label.
     */
    public String toString() {
        return new StringBuilder()
            .append(encodedStrings[0])
            .append(attributeIteratorMethodName)
            .append('\'')
            .append(encodedStrings[1])
            .append(getAttributeValueMethodName)
            .append('\'')
            .append('}')
            .toString();
    }

}
