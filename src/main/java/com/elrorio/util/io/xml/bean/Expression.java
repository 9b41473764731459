/*
 * Contract for one node of an expression tree: child values come in through withParameter, text
 * content arrives through withData, and evaluate produces the node's value using the shared
 * Context.
 */
package com.elrorio.util.io.xml.bean;

public interface Expression {

    public Expression withParameter(Object parameter);

    public Expression withData(String data);

    public Object evaluate(Context context) throws EvaluationException;

    public static class EvaluationException extends Exception {
        public EvaluationException() {}
        public EvaluationException(String message) { super(message); }
        public EvaluationException(String message, Throwable cause) { super(message, cause); }
        public EvaluationException(Throwable cause) { super(cause); }
    }
}
