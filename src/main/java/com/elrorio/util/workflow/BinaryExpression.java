/*
 * Expression-tree node that evaluates its left and right subexpressions against the same
 * ExpressionContext and passes both results to a binary operator. Every part can be replaced
 * through setters, and each setter rejects null. The default constructor uses NullExpression
 * operands and a NullOperator, so the node evaluates to null until real parts are set.
 */
package com.elrorio.util.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.functor.BinaryFunction;
import com.elrorio.util.functor.UnaryFunction;

@SuppressObfuscation
public class BinaryExpression extends UnaryFunction<ExpressionContext, Object> {

    /**
     * Never null after construction, because the constructor assigns all three fields through the
     * null-checking setters.
     */
    private UnaryFunction<ExpressionContext, Object> leftExpression;
    private UnaryFunction<ExpressionContext, Object> rightExpression;
    private BinaryFunction<Object, Object, Object> operator;

    /**
     * Goes through the setters so that the same null check covers construction and later changes.
     */
    public BinaryExpression(UnaryFunction<ExpressionContext, Object> leftExpression, BinaryFunction<Object, Object, Object> operator, UnaryFunction<ExpressionContext, Object> rightExpression) {
        setLeftExpression(leftExpression);
        setOperator(operator);
        setRightExpression(rightExpression);
    }

    /**
     * NullOperator.evaluate returns null for any operands, so this default node evaluates to null.
     */
    public BinaryExpression() {
        this(new NullExpression(), new NullOperator(), new NullExpression());
    }

    public UnaryFunction<ExpressionContext, Object> getLeftExpression() {
        return leftExpression;
    }

    public void setLeftExpression(UnaryFunction<ExpressionContext, Object> leftExpression) {
        Assert.notNull(leftExpression);
        this.leftExpression = leftExpression;
    }

    public UnaryFunction<ExpressionContext, Object> getRightExpression() {
        return rightExpression;
    }

    public void setRightExpression(UnaryFunction<ExpressionContext, Object> rightExpression) {
        Assert.notNull(rightExpression);
        this.rightExpression = rightExpression;
    }

    public BinaryFunction<Object, Object, Object> getOperator() {
        return operator;
    }

    public void setOperator(BinaryFunction<Object, Object, Object> operator) {
        Assert.notNull(operator);
        this.operator = operator;
    }

    @Override
    public Object evaluate(ExpressionContext subject) {
        // The left side is evaluated before the right, which matters if a subexpression changes
        // the shared context. Both sides are always evaluated; there is no short-circuit, even
        // when an operand is null.
        Object left = leftExpression.evaluate(subject);
        Object right = rightExpression.evaluate(subject);
        return this.operator.evaluate(left, right);
    }

    /**
     * Returns string representation of this expression.
     * @return string representation of this expression
     */
    @Override
    public String toString() {
        int counter = ExpressionContext.flowCounter;
        // Each binary node wraps itself in parentheses, so nesting shows grouping, for example
        // "((a op b) op c)" for a left-nested tree.
        final String toString = "(" + leftExpression + ' ' + operator + ' ' + rightExpression + ')';
        if (AbstractEvent.flowFlag) {
            counter++;
            ExpressionContext.flowCounter = counter;
        }
        return toString;
    }
}
