/*
 * SAX handler that turns each element into an Expression through the factory and keeps these
 * expressions on a Context stack. startElement pushes, endElement pops and evaluates against that
 * context, and characters passes text to whatever is on top. The handler pushes itself first, so
 * it sits beneath every element and acts as the root Expression. Values passed to its
 * withParameter collect in results, which callers read through getResults or getResult after
 * parsing.
 */
package com.elrorio.util.io.xml.bean;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler for expressions.
 * 
 * @see Expression
 * @see ExpressionFactory
 * 
 */
public class XMLBeanHandler<T> extends DefaultHandler implements Expression {
    // fields
    private final ExpressionFactory expressionFactory;
    /**
     * Holds the stack and the id bindings that every expression created during the parse shares.
     */
    private final Context context;

    /**
     * Collects the objects handed to withParameter while this handler is the receiving expression.
     */
    private final List<Object> results;

    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    // constructors
    /**
     * Constructor.
     * 
     * @param expressionFactory
     *            the expressionFactory
     */
    public XMLBeanHandler(ExpressionFactory expressionFactory) {
        super();

        Assert.notNull(expressionFactory);
        this.expressionFactory = expressionFactory;
        this.context = new Context();
        this.results = CollectionTools.newLinkedList();

        // Pushed before any element so it stays at the bottom of the stack.
        this.context.push(this);
    }

    // Expression implementation
    /**
     * {@inheritDoc}
     */
    public Expression withParameter(final Object obj) {
        results.add(obj);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    public Expression withData(String data) {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    public Object evaluate(Context context_) throws EvaluationException {
        // Evaluates to the handler itself, so an expression that targets it operates on the
        // handler.
        return this;
    }

    // SAX handler methods
    /**
     * {@inheritDoc}
     */
    @Override
    public void startElement(String nsURI, String lName, String qName, Attributes attrs) throws SAXException {
        try {
            // qName selects the kind of expression; nsURI and lName are not used.
            final Expression expression = expressionFactory.create(qName, SAXTools.attributes2Map(attrs));
            context.push(expression);
        } catch (Exception e) {
            // Factory or attribute-conversion failures surface as SAXException and stop the parse.
            throw new SAXException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void endElement(String nsURI, String lName, String qName)
                    throws SAXException {
        try {
            // The expression is popped before it is evaluated, so its own entry is off the stack
            // while it runs.
            final Expression expression = context.pop();
            expression.evaluate(context);
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void characters(char[] buffer, int start, int length)
                    throws SAXException {
        // SAX may deliver one text node in several chunks, and each chunk goes separately to the
        // expression on top.
        context.peek().withData(new String(buffer, start, length));
    }

    // accessors
    /**
     * Returns the results.
     * 
     * @return the results
     */
    public List<Object> getResults() {
        // Returns the live list, not a copy.
        return results;
    }

    /**
     * Returns the result at the specified position.
     * 
     * @param <T>
     *            the type that the caller expects
     * @param index
     *            the index position
     * 
     * @return the result
     */
    @SuppressWarnings("unchecked")
    public <T> T getResult(int index) {
        // The cast is unchecked, so a wrong T shows up as ClassCastException at the caller, and an
        // index out of range throws IndexOutOfBoundsException.
        return (T) results.get(index);
    }

    @Override
    public String toString() {
        return STRINGS[3] + expressionFactory + STRINGS[1] + context
            + STRINGS[0] + results + STRINGS[2] + super.toString();
    }

    // decoding of the encoded string constants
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
                    key = 93;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 37;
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
