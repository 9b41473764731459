/*
 * Holds the named variables and named functions that expressions look up when they are evaluated,
 * for example the function that FunctionExpression fetches by name. Mutators return this, so calls
 * can be chained. The contents live in two maps owned by the context.
 */
package com.elrorio.util.workflow;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.functor.UnaryFunction;

import java.util.Map;

@SuppressObfuscation
public class ExpressionContext {

    /**
     * Both maps are created once and never reassigned; clear and add change their contents in
     * place.
     */
    private final Map<String, Object> variables;
    private final Map<String, UnaryFunction<Object[], Object>> functions;
    public static int flowCounter;
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    public ExpressionContext() {
        this.variables = CollectionTools.newMap();
        this.functions = CollectionTools.newMap();
    }

    /**
     * Copies every entry of other into this context, and names already here are overwritten.
     * Example: this has x=1 and other has x=2 and y=3, so afterwards this has x=2 and y=3. other
     * is left unchanged, and the values themselves are shared, not copied.
     */
    public ExpressionContext add(ExpressionContext other) {
        this.variables.putAll(other.variables);
        this.functions.putAll(other.functions);
        return this;
    }

    public ExpressionContext setVariable(String name, Object variable) {
        // Rebinding an existing name replaces its previous value.
        this.variables.put(name, variable);
        return this;
    }

    public Object getVariable(String name) {
        return this.variables.get(name);
    }

    public Object removeVariable(String name) {
        // Returns the value that was removed, following the map's remove result.
        return this.variables.remove(name);
    }

    public ExpressionContext setFunction(String name, UnaryFunction<Object[], Object> function) {
        this.functions.put(name, function);
        return this;
    }

    public UnaryFunction<Object[], Object> getFunction(String name) {
        return this.functions.get(name);
    }

    public UnaryFunction<Object[], Object> removeFunction(String name) {
        return this.functions.remove(name);
    }

    /**
     * Empties both maps but keeps this same context object, so any holder of it sees the cleared
     * state.
     */
    public ExpressionContext clear() {
        this.variables.clear();
        this.functions.clear();
        return this;
    }

    public Map<String, Object> asMap() {
        // Returns the live variables map itself, so changes made through it change this context.
        // Functions are not included.
        return this.variables;
    }

    @Override
    public String toString() {
        // Shows both maps through their own toString, separated by the labels and closed with a
        // brace.
        return STRINGS[1] + variables + STRINGS[0] + functions + '}';
    }

    // Decodes the XOR-masked string constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5f;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
