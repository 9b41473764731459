/*
 * Evaluates one XML-described call against a target and caches the outcome. The target is either a
 * class resolved by name or the result of the expression that the Context reports as preceding
 * this one. evaluate first picks the target, then dispatches on whichever of method, property or
 * index is a valid string, in that order of priority, and finally binds the result under id when
 * id is valid. Parameters added through withParameter are passed positionally to the reflective
 * call, and their presence decides which accessor prefix the property and index forms use. Creator
 * builds instances from an element's attribute map.
 */
package com.elrorio.util.io.xml.bean;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.MethodInvoker;
import com.elrorio.util.reflection.ReflectionTools;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

/**
 * An expression that invokes a method, a property accessor or an indexed
 * accessor on a target.
 * 
 * @see Expression
 * @see Context
 * @see ShortenedExpression
 * 
 */
public class VoidExpression implements Expression {
    // fields
    private final String id;
    private final String targetClass;
    private final String method;
    private final String property;
    private final String index;

    private final ClassResolver classResolver;
    private final List<Object> parameters;
    /**
     * Cached outcome, returned unchanged by every evaluate call after the first successful one.
     */
    private Object result;

    /**
     * Set only after target resolution, invocation and binding have all succeeded.
     */
    private boolean evaluated;

    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    // constructors
    /**
     * Constructor.
     * 
     * @param id
     *            the id-binding
     * @param targetClass
     *            the target class
     * @param method
     *            the method
     * @param property
     *            the property
     * @param index
     *            the index
     * @param classResolver
     *            the classResolver
     */
    public VoidExpression(String id, String targetClass, String method, String property, String index, ClassResolver classResolver) {
        this.id = id;
        this.targetClass = targetClass;
        this.method = method;
        this.property = property;
        this.index = index;

        // Only the resolver is required here; the string arguments may be null and are checked
        // with isValidString at evaluation time.
        Assert.notNull(classResolver);
        this.classResolver = classResolver;
        // Order matters: parameters reach the reflected method in the order they were added, and
        // invokeIndexMethod inserts at the front.
        this.parameters = CollectionTools.newLinkedList();
    }

    // Expression implementation
    /**
     * {@inheritDoc}
     */
    public VoidExpression withParameter(Object param) {
        // Mutates and returns this so calls can be chained; it does not clear an already cached
        // result.
        parameters.add(param);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    public VoidExpression withData(String data) {
        // Character data is ignored by this expression type.
        return this;
    }

    /**
     * {@inheritDoc}
     */
    public Object evaluate(Context context) throws EvaluationException {
        // A repeated evaluation returns the cached result without invoking the method again or
        // rebinding id.
        if (evaluated) {
            return result;
        }
        try {
            final Object target = resolveTarget(context);
            result = evaluate(target);
            // Binding happens before evaluated is set, so a failure here leaves the expression
            // unevaluated.
            storeReference(result, context);
            evaluated = true;
            return result;
        } catch (Exception e) {
            // Any failure is wrapped in EvaluationException, including the NumberFormatException
            // from an index that does not parse.
            throw new EvaluationException(e);
        }
    }

    @Override
    public String toString() {
        return STRINGS[8] + this.id + '\'' + STRINGS[12] + this.targetClass + '\'' 
        	+ STRINGS[7] + this.method + '\'' + STRINGS[6] + this.property 
        	+ '\'' + STRINGS[9] + this.index + '\'' + STRINGS[10]
            + this.classResolver + STRINGS[11] + this.parameters
            + STRINGS[5] + this.result + STRINGS[4] + this.evaluated + '}';
    }

    // methods
    private Object resolveTarget(Context context) throws Exception {
        // With a valid targetClass the resolver supplies the target. Otherwise the target is the
        // expression that peekPrevios returns for this one, evaluated in the same context; because
        // evaluate caches, an already evaluated neighbour just yields its stored result.
        return StringTools.isValidString(targetClass) ? getTargetClass() : context.peekPrevios(this).evaluate(context);
    }

    private Object getTargetClass() throws Exception {
        return classResolver.resolve(targetClass);
    }

    /**
     * If several of method, property and index are set, only the first valid one counts; with none
     * set the evaluation fails.
     */
    private Object evaluate(final Object target) throws Exception {
        if (StringTools.isValidString(method)) {
            return invokeMethod(target, method);
        } else if (StringTools.isValidString(property)) {
            return invokePropertyMethod(target);
        } else if (StringTools.isValidString(index)) {
            return invokeIndexMethod(target);
        } else {
            throw new Exception(STRINGS[0]);
        }
    }

    private Object invokeMethod(Object target, String method) throws Exception {
        // Array targets go to invokeArrayMethod, which uses java.lang.reflect.Array rather than a
        // method lookup. Every other target goes to MethodInvoker with the current parameters.
        return ReflectionTools.isArray(target) ? invokeArrayMethod(target, method) : MethodInvoker.invoke(target, method, parameters.toArray());
    }

    private Object invokePropertyMethod(Object target) throws Exception {
        // With property "size", the method name is the prefix chosen by resolveMethodPrefix
        // followed by "Size". The prefix differs depending on whether any parameters were added.
        return invokeMethod(target, resolveMethodPrefix() + capitalizeFirstLetter(property));
    }

    private Object invokeIndexMethod(Object target) throws Exception {
        // The prefix is chosen before the index is inserted, so it reflects only the parameters
        // added through withParameter.
        String prefix = resolveMethodPrefix();
        // index must parse as a decimal int.
        final Integer intIndex = new Integer(index);
        // With no explicit parameters the list becomes [i], or [i, i] when
        // ShortenedExpression.stopAfterFirst is set. With explicit parameters [v] it becomes [i,
        // v].
        if (parameters.isEmpty()) {
            parameters.add(intIndex);
            if (ShortenedExpression.stopAfterFirst) {
                parameters.add(0, intIndex);
            }
        } else {
            parameters.add(0, intIndex);
        }
        // For index access the prefix alone is the method name, with no property suffix.
        return invokeMethod(target, prefix);
    }

    private Object invokeArrayMethod(Object target, String method) throws Exception {
        // This is the name resolveMethodPrefix gives when no parameters were added; the element is
        // read at position parameters[0], which must be an Integer.
        if (STRINGS[2].equals(method)) {
            return Array.get(target, (Integer) parameters.get(0));
        } else if (STRINGS[1].equals(method)) {
            Object value = parameters.get(1);
            Array.set(target, (Integer) parameters.get(0), value);
            return value;
        } else {
            // Any other method name on an array fails.
            throw new Exception(STRINGS[3] + method);
        }
    }

    private String resolveMethodPrefix() {
        // An empty parameter list selects one name and a non-empty list the other;
        // invokeArrayMethod recognises the same two names.
        return parameters.isEmpty() ? STRINGS[2] : STRINGS[1];
    }

    private String capitalizeFirstLetter(String s) {
        // Only the first character changes, so "name" becomes "Name"; a string that already starts
        // upper-case is returned as is.
        char firstLetter = s.charAt(0);
        return Character.isUpperCase(firstLetter) ? s : Character.toUpperCase(firstLetter) + s.substring(1);
    }

    private void storeReference(Object reference, Context context) {
        // Later expressions can look the result up by this id in the Context; the result is passed
        // to put even when it is null.
        if (StringTools.isValidString(id)) {
            context.put(id, reference);
        }
    }

    // decoding of the encoded string constants
    private static char[] toChars(String s) {
        // Only single-character inputs get an extra XOR before decode; longer arrays pass through
        // unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x13;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each char is XORed in place with a key chosen by its position modulo 5, and the
        // resulting string is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
 
    /**
     * Maps an element's attribute map onto the constructor arguments and shares one ClassResolver
     * across all expressions it creates; missing attributes arrive as null.
     */
    public static class Creator implements ExpressionCreator {
        private final ClassResolver classResolver;

        private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
                decode(toChars("")), decode(toChars(""))};
        
        public Creator(ClassResolver classResolver) {
            Assert.notNull(classResolver);
            this.classResolver = classResolver;
        }
     
        public VoidExpression create(Map<String, String> attrMap) throws CreationException {
            return new VoidExpression(attrMap.get(STRINGS[4]), 
                    attrMap.get(STRINGS[2]), 
                    attrMap.get(STRINGS[3]), 
                    attrMap.get(STRINGS[1]), 
                    attrMap.get(STRINGS[0]),
                    classResolver);
        }

        // decoding of the encoded string constants
        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x23;
            }
            return chars;
        }

        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 87;
                        break;
                    case 1:
                        key = 18;
                        break;
                    case 2:
                        key = 68;
                        break;
                    case 3:
                        key = 79;
                        break;
                    default:
                        key = 35;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }
}
