/*
 * Base of a singly linked chain of string transforms. apply runs this filter's doApply and passes
 * the result recursively to the next filter, and dispose tears the chain down from front to back.
 * Subclasses supply doApply and may override doDispose to release their own resources.
 */
package com.elrorio.util;

public abstract class StringFilter {
    private StringFilter next;

    protected StringFilter() {
    }

    protected StringFilter(StringFilter next) {
        chain(next);
    }

    public StringFilter getNext() {
        return next;
    }

    public StringFilter chain(StringFilter next) {
        this.next = next;
        // Returns the new next filter rather than this one, so calls such as a.chain(b).chain(c)
        // build the chain a, b, c.
        return this.next;
    }

    public String apply(String value) throws ProcessException {
        value = doApply(value);
        // The recursion goes as deep as the chain is long.
        return (next != null) ? next.apply(value) : value;
    }

    public void dispose() {
        doDispose();
        if (next != null) {
            next.dispose();
        }

        // The link is cut only after the rest of the chain has been disposed.
        next = null;
    }

    protected abstract String doApply(String value) throws ProcessException;

    protected void doDispose() {
    }

    /**
     * Returns its input unchanged, so it only forwards the value to the next filter.
     */
    class NullFilter extends StringFilter {
        public NullFilter() {
        }

        public NullFilter(StringFilter next) {
            super(next);
        }

        @Override
        protected String doApply(String value) {
            return value;
        }
    }

    public class ProcessException extends Exception {
        public ProcessException() {
        }

        public ProcessException(String explanation) {
            super(explanation);
        }

        public ProcessException(String explanation, Throwable cause) {
            super(explanation, cause);
        }

        public ProcessException(Throwable cause) {
            super(cause);
        }
    }
}
