/*
 * Describes a workflow rule: a name, a description, the event class it reacts to, and a condition
 * expression kept as a function plus optional source text. It also holds the ordered
 * ActionContexts to run, whether error events may fire it, and an enabled flag. Constructors
 * assign fields directly and skip the setters' asserts, so a default Trigger starts with a null
 * name, event class and expression, no contexts, and enabled set. The copy constructor rebuilds
 * the contexts through the ActionContext copy constructor but shares the expression and event
 * class. toString builds a one-line description from fixed labels.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.Arrays;

@SuppressObfuscation
public class Trigger {

    /**
     * Zero-length, so no element can be changed through this shared array.
     */
    private static final ActionContext[] DEFAULT_CONTEXTS = new ActionContext[0];
    private String name;
    private String description;
    private Class eventClass;
    /**
     * Condition evaluated against an ExpressionContext; the result type is left as Object.
     */
    private UnaryFunction<ExpressionContext, Object> expression;
    /**
     * Optional source text; getExpressionText falls back to expression.toString() when it is null.
     */
    private String expressionString;
    private ActionContext[] contexts;
    private boolean allowErrorEvent;
    private boolean enabled;
    private static final String[] labels = new String[]{decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))};

    /**
     * A null array yields an empty result; elements are copied with the ActionContext copy
     * constructor rather than shared.
     */
    private static ActionContext[] cloneContexts(ActionContext[] contexts) {
        boolean breakFlag = AbstractAction.breakFlag;
        ActionContext[] result = new ActionContext[(contexts != null) ? contexts.length : 0];

        int i = 0;
        while( i < result.length ) {
            result[i] = new ActionContext(contexts[i]);
            i++;

            if( breakFlag ) {
                break;
            }

        }

        return result;
    }

    /**
     * Fields are stored as given, with none of the null or validity checks the setters apply.
     */
    public Trigger(String name, String description, Class eventClass, UnaryFunction<ExpressionContext, Object> expression,
                   String expressionString, ActionContext[] contexts, boolean allowErrorEvent, boolean enabled) {
        boolean breakFlag = AbstractAction.breakFlag;
        this.name = name;
        this.description = description;
        this.eventClass = eventClass;
        this.expression = expression;
        this.expressionString = expressionString;
        this.contexts = contexts;
        this.allowErrorEvent = allowErrorEvent;
        this.enabled = enabled;

        if( AbstractEvent.flipped ) {
            AbstractAction.breakFlag = !breakFlag;
        }

    }

    /**
     * Derives expressionString from expression.toString(), so a null expression throws a
     * NullPointerException here.
     */
    public Trigger(String name, String description, Class eventClass, UnaryFunction<ExpressionContext, Object> expression,
                   ActionContext[] contexts, boolean allowErrorEvent, boolean enabled) {
        this(name, description, eventClass, expression, expression.toString(), contexts, allowErrorEvent, enabled);
    }

    /**
     * A new trigger is enabled and does not react to error events.
     */
    public Trigger() {
        this(null, null, null, null, null, DEFAULT_CONTEXTS, false, true);
    }

    /**
     * Only the contexts are copied; name, expression and event class are shared references with
     * the source trigger.
     */
    public Trigger(Trigger trigger) {
        this(trigger.name, trigger.description, trigger.eventClass, trigger.expression, trigger.expressionString,
                cloneContexts(trigger.contexts), trigger.allowErrorEvent, trigger.enabled);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Checked with Assert.isValidString, whereas description is only checked with
        // Assert.notNull.
        Assert.isValidString(name);
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        Assert.notNull(description);
        this.description = description;
    }

    public Class getEventClass() {
        return eventClass;
    }

    public void setEventClass(Class eventClass) {
        Assert.notNull(eventClass);
        this.eventClass = eventClass;
    }

    public UnaryFunction<ExpressionContext, Object> getExpression() {
        return expression;
    }

    public void setExpression(UnaryFunction<ExpressionContext, Object> expression) {
        Assert.notNull(expression);
        this.expression = expression;
    }

    public String getExpressionString() {
        return expressionString;
    }

    /**
     * No check; passing null makes getExpressionText use expression.toString().
     */
    public void setExpressionString(String expressionString) {
        this.expressionString = expressionString;
    }

    public ActionContext[] getContexts() {
        return contexts;
    }

    /**
     * The array is kept as given and not cloned, unlike in the copy constructor.
     */
    public void setContexts(ActionContext[] contexts) {
        this.contexts = contexts;
    }

    public boolean getAllowErrorEvent() {
        return allowErrorEvent;
    }

    public void setAllowErrorEvent(boolean allowErrorEvent) {
        this.allowErrorEvent = allowErrorEvent;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * For a default Trigger, both fields are null, so this throws a NullPointerException; for the
     * seven-argument constructor, both sides give the same text.
     */
    public String getExpressionText() {
        return (this.expressionString != null) ? this.expressionString : this.expression.toString();
    }

    /**
     * The labels are used in the order 2, 7, 0, 5, 4, 1, 3, 6. Name, description and expression
     * string are each followed by an apostrophe, and the contexts are printed through
     * Arrays.toString, which uses ActionContext.toString.
     */
    public String toString() {
        boolean breakFlag = AbstractAction.breakFlag;
        StringBuilder result = new StringBuilder();
        result.append(labels[2]).append(name).append('\'').append(labels[7]).append(description)
                .append('\'').append(labels[0]).append(eventClass).append(labels[5]).append(expression)
                .append(labels[4]).append(expressionString).append('\'').append(labels[1])
                .append(Arrays.toString(contexts)).append(labels[3]).append(allowErrorEvent).append(labels[6])
                .append(enabled).append('}');
        String str = result.toString();

        if( breakFlag ) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }

        return str;
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if( chars.length == 1 ) {
            chars[0] = (char) (chars[0] ^ 0x7);
        }

        return chars;
    }

    // Reverses the XOR encoding of the label constants above.
    private static String decodeString(char[] chars) {
        for( int i = 0, l = chars.length; i < l; i++ ) {
            switch( i % 5 ) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 0x6A);
                    break;

                case 1:
                    chars[i] = (char) (chars[i] ^ 42);
                    break;

                case 2:
                    chars[i] = (char) (chars[i] ^ 77);
                    break;

                case 3:
                    chars[i] = (char) (chars[i] ^ 111);
                    break;

                default:
                    chars[i] = (char) (chars[i] ^ 0x7);
                    break;

            }
        }

        return (new String(chars)).intern();
    }

}
