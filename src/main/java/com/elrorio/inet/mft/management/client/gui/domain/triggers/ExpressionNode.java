/*
 * Turns a condition expression into a tree for display and editing, and rebuilds the expression
 * from that tree. A BinaryExpression whose two operands are each a BinaryExpression or the
 * constant true is split into an inner node holding the operator and two child nodes; anything
 * else becomes a leaf kept whole. For example, (a > 1) AND (b < 2) becomes an AND node with leaves
 * a > 1 and b < 2, because each comparison has a variable and a constant as operands. toExpression
 * reverses this split.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.BinaryFunction;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.ExpressionContext;

class ExpressionNode {

    private BinaryFunction<Object, Object, Object> operator;
    private UnaryFunction<ExpressionContext, Object> leaf;
    private ExpressionNode left;
    private ExpressionNode right;

    public ExpressionNode(UnaryFunction<ExpressionContext, Object> root) {
        setExpression(root);
    }

    public BinaryFunction<Object, Object, Object> getOperator() {
        return operator;
    }

    public UnaryFunction<ExpressionContext, Object> getLeaf() {
        return leaf;
    }

    public ExpressionNode getLeft() {
        return left;
    }

    public ExpressionNode getRight() {
        return right;
    }

    /**
     * Inner nodes build a new BinaryExpression from their children on each call, so the result is
     * not the object originally passed in; leaves are returned as they are.
     */
    public UnaryFunction<ExpressionContext, Object> toExpression() {
        if (leaf != null) {
            return leaf;
        }
        return new BinaryExpression(left.toExpression(), operator, right.toExpression());
    }

    /**
     * Either sets leaf and clears both children, or clears leaf and builds both children
     * recursively, so each node is exactly one kind; calling it again replaces the whole subtree.
     */
    public void setExpression(UnaryFunction<ExpressionContext, Object> expression) {
        Assert.notNull(expression);
        if (isFlattenable(expression)) {
            BinaryExpression bexpr = (BinaryExpression)expression;
            operator = bexpr.getOperator();
            leaf = null;
            left = new ExpressionNode(bexpr.getLeftExpression());
            right = new ExpressionNode(bexpr.getRightExpression());
        } else {
            operator = null;
            leaf = expression;
            left = null;
            right = null;
        }
    }

    @Override
    public String toString() {
        // Inner nodes print only their operator, and leaves print their expression's own text.
        return leaf != null ? leaf.toString() : operator.toString();
    }

    private boolean isFlattenable(UnaryFunction<ExpressionContext, Object> expression) {
        if (isBinaryExpression(expression)) {
            BinaryExpression expr = (BinaryExpression)expression;
            UnaryFunction lexpr = expr.getLeftExpression();
            UnaryFunction rexpr = expr.getRightExpression();
            return (isBinaryExpression(lexpr) || isTrueConstant(lexpr)) &&
                    (isBinaryExpression(rexpr) || isTrueConstant(rexpr));
        }
        return false;
    }

    private boolean isBinaryExpression(UnaryFunction<ExpressionContext, Object> function) {
        return function instanceof BinaryExpression;
    }

    private boolean isTrueConstant(UnaryFunction<ExpressionContext, Object> function) {
        if (!(function instanceof ConstantExpression)) {
            return false;
        }

        ConstantExpression cexpr = (ConstantExpression)function;
        // A Boolean false constant does not count, so (x AND false) stays a single leaf.
        if (!(cexpr.getValue() instanceof Boolean)) {
            return false;
        }

        return (Boolean)cexpr.getValue();
    }
}
