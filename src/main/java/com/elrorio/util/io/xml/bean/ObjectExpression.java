/*
 * Builds or looks up one object and hands it to the enclosing expression. Child values arrive
 * through withParameter and become constructor or method arguments. Evaluate either fetches an
 * object stored earlier under idRef, or resolves targetClass through the ClassResolver. It then
 * calls a constructor, a method, a property accessor or an indexed accessor, or reads a field. The
 * result goes to the expression below it on the Context stack and is stored under id when one is
 * set. The nested Creator maps element attributes onto the constructor arguments.
 */
package com.elrorio.util.io.xml.bean;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.reflection.ConstructorInvoker;
import com.elrorio.util.reflection.FieldGetter;
import com.elrorio.util.reflection.MethodInvoker;

import java.util.List;
import java.util.Map;

public class ObjectExpression implements Expression {

    private final String id;
    private final String idRef;
    private final String targetClass;
    private final String field;
    private final String method;
    private final String property;
    private final String index;
    private final ClassResolver classResolver;

    /**
     * Arguments from child expressions in arrival order; they are turned into an array for each
     * reflective call.
     */
    private final List<Object> parameters;

    private Object result;
    /**
     * Once true, evaluate returns the cached result without invoking anything again.
     */
    private boolean evaluated;

    private static final String[] objectLabels = {xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public ObjectExpression(String id, String idRef, String targetClass, String field, String method, String property, String index, ClassResolver classResolver) {
        this.id = id;
        this.idRef = idRef;
        this.targetClass = targetClass;
        this.field = field;
        this.method = method;
        this.property = property;
        this.index = index;
        // Every path except idRef needs the resolver to turn targetClass into a Class.
        Assert.notNull(classResolver);
        this.classResolver = classResolver;
        parameters = CollectionTools.newLinkedList();
    }

    /**
     * Each call appends, so argument order follows the order in which the child expressions
     * evaluate.
     */
    public ObjectExpression withParameter(Object parameter) {
        parameters.add(parameter);
        return this;
    }

    public ObjectExpression withData(String data) {
        return this;
    }

    /**
     * A valid idRef yields whatever the Context holds under that key, which is null if nothing was
     * stored. Otherwise targetClass is resolved and acted on. Any failure, including an
     * unresolvable class, is wrapped in EvaluationException and leaves evaluated false.
     */
    public Object evaluate(Context context) throws EvaluationException {
    	if( evaluated )return result;
    	try {
    		result = StringTools.isValidString(idRef)?context.get(idRef):evaluate(getTargetClass());
    		context.peekPrevios(this).withParameter(result);
    		// This runs after the result is handed to the parent, so a failure there leaves the id
    		// unset.
    		storeReference(result, context);
    		evaluated = true;
    		return result;
    	}catch(Exception x) {
    		throw new EvaluationException(x);
    	}
    }

    public String toString() {
    	boolean stopAfterFirst = ShortenedExpression.stopAfterFirst;
        String printOut = objectLabels[12] + id + '\'' + objectLabels[8] +
                idRef + '\'' + objectLabels[5] +
                targetClass + '\''
                + objectLabels[10] + field + '\'' + objectLabels[2] + method + '\''
                + objectLabels[6] + property + '\'' + objectLabels[3] + index +
                '\'' + objectLabels[9] + classResolver + objectLabels[7] + parameters
                + objectLabels[11] + result + objectLabels[4] +
                evaluated + '}';
        if (AbstractEvent.stopAfterFirst) {
            ShortenedExpression.stopAfterFirst = !stopAfterFirst;
        }
        return printOut;
    }

    // private
    
    private Class getTargetClass() throws Exception {
        return classResolver.resolve(targetClass);
    }

    /**
     * Picks a single action by which attribute is a valid string, checked in order: method,
     * property, index, field, and a constructor call when none is set. A method equal to
     * objectLabels[13] also means a constructor call. E.g. property count with no parameters
     * invokes objectLabels[0] followed by Count.
     */
    private Object evaluate(Class targetClass) throws Exception {

        if ( StringTools.isValidString(method) ) {
           return (method.equals(objectLabels[13]) ? invokeConstructor(targetClass) : invokeMethod(targetClass, method));
        }

        if ( StringTools.isValidString(property) ) {
            return invokePropertyMethod(targetClass);
        }

        if ( StringTools.isValidString(index) ) {
            return invokeIndexMethod(targetClass);
        }

        if ( StringTools.isValidString(field) ) {
            return getField(targetClass);
        }

       return invokeConstructor(targetClass);
    }

    private Object invokeConstructor(Class targetClass) throws Exception {
        return ConstructorInvoker.invoke(targetClass, parameters.toArray());
    }

    private Object invokeMethod(Object target, String methodName) throws Exception {
        return MethodInvoker.invoke(target, methodName, parameters.toArray());
    }

    /**
     * The method name is the prefix chosen by whether any parameters exist, plus the property with
     * its first letter upper-cased; the name is then invoked with those parameters.
     */
    private Object invokePropertyMethod(Object target) throws Exception {
        String method = resolveMethodPrefix() + capitalizeFirstLetter(property);
        return invokeMethod(target, method);
    }

    /**
     * Puts the parsed index ahead of any child values and calls a method named by the prefix
     * alone. E.g. index 2 with one child value v calls objectLabels[1] with (2, v), and with no
     * child values it calls objectLabels[0] with (2). An index that is not an int throws
     * NumberFormatException.
     */
    private Object invokeIndexMethod(Object target) throws Exception {

        // This must run before the index is inserted, because the prefix depends on whether
        // parameters is empty.
        String method = resolveMethodPrefix();
        Integer integerIndex = new Integer(index);

        if (parameters.isEmpty()) {
            parameters.add(integerIndex);
            if (ShortenedExpression.stopAfterFirst)
            	parameters.add(0, integerIndex);
        } else {
            parameters.add(0, integerIndex);
        }

        return invokeMethod(target, method);
    }

    private Object getField(Object targetClass) throws Exception {
        return FieldGetter.get(targetClass, field);
    }

    /**
     * Returns objectLabels[0] when no parameters were passed and objectLabels[1] otherwise.
     */
    private String resolveMethodPrefix() {
        return parameters.isEmpty() ? objectLabels[0] : objectLabels[1];
    }

    /**
     * Leaves names that already start upper-case as they are; e.g. count becomes Count.
     */
    private String capitalizeFirstLetter(String property) {
        char firstLetter = property.charAt(0);
        return Character.isUpperCase(firstLetter) ? property : Character.toUpperCase(firstLetter) + property.substring(1);
    }

    /**
     * Only an id that StringTools accepts is stored; a later object with the same id replaces the
     * earlier entry in the map.
     */
    private void storeReference(Object result, Context context) {
        if( StringTools.isValidString(id) )context.put(id, result);
    }

    private static char[] toXorChars(String str) {
        char[] data = str.toCharArray();

        if (data.length == 1) {
            data[0] ^= 0x23;
        }

        return data;
    }

    private static String xorDecode(char[] data) {
        for (int x = 0, n = data.length; x < n; x++) {
            switch (x % 5) {
            case 0:
            	data[x] ^= 0x20;
				break;
			case 1:
				data[x] ^= 0x5f;
				break;
			case 2:
				data[x] ^= 0x1c;
				break;
			case 3:
				data[x] ^= 0x1c;
				break;
			default:
				data[x] ^= 0x23;
				break;
			}
        }
        return new String(data).intern();
    }

    public static class Creator implements ExpressionCreator {

        // static

        private static final String[] creatorKeys = {xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

        // instance

        private final ClassResolver classResolver;

        /**
         * One resolver is shared by every expression this Creator builds.
         */
        public Creator(ClassResolver classResolver) {
            Assert.notNull(classResolver);
            this.classResolver = classResolver;
        }

        /**
         * The key order differs from the argument order: creatorKeys[3] supplies id, [0] idRef,
         * [2] targetClass, [6] field, [1] method, [5] property and [4] index. An absent attribute
         * becomes null.
         */
        public ObjectExpression create(Map<String,String> attributes) throws CreationException {
            return new ObjectExpression(
                    attributes.get(creatorKeys[3]),
                    attributes.get(creatorKeys[0]),
                    attributes.get(creatorKeys[2]),
                    attributes.get(creatorKeys[6]),
                    attributes.get(creatorKeys[1]),
                    attributes.get(creatorKeys[5]),
                    attributes.get(creatorKeys[4]),
                    classResolver);
        }

        private static char[] toXorChars(String str) {
            char[] data = str.toCharArray();

            if (data.length == 1) {
                data[0] ^= 0x40;
            }

            return data;
        }

        private static String xorDecode(char[] data) {
            for (int x = 0, n = data.length; x < n; x++) {
                switch (x % 5) {
                case 0:
                	data[x] ^= 0x2b;
    				break;
    			case 1:
    				data[x] ^= 0x22;
    				break;
    			case 2:
    				data[x] ^= 0xe;
    				break;
    			case 3:
    				data[x] ^= 0x63;
    				break;
    			default:
    				data[x] ^= 0x40;
    				break;
    			}
            }
            return new String(data).intern();
        }
    }
}
