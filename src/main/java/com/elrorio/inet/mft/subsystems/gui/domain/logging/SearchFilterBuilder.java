/*
 * Turns the filter controls of a LogSearchPanel into one boolean expression for a LogSearch. The
 * constructor captures each enabled control as a comparison of a named variable against a
 * constant, and stores null for each disabled one. build then joins the non-null parts with AND,
 * left to right in a fixed order. When nothing is enabled, build returns a shared constant-true
 * expression, so a search without criteria yields true.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.ExpressionContext;
import com.elrorio.util.workflow.VariableDateRangeExpression;
import com.elrorio.util.workflow.VariableExpression;
import com.elrorio.util.workflow.operators.BooleanAndOperator;

public class SearchFilterBuilder {

    private static final UnaryFunction<ExpressionContext, Object> alwaysTrue = new ConstantExpression(Boolean.TRUE);

    /**
     * Read only inside the constructor; build works from the expressions captured there.
     */
    private LogSearchPanel source;

    private UnaryFunction<ExpressionContext, Object> dateRange;
    private UnaryFunction<ExpressionContext, Object> filter1;
    private UnaryFunction<ExpressionContext, Object> filter2;
    private UnaryFunction<ExpressionContext, Object> filter3;
    private UnaryFunction<ExpressionContext, Object> filter4;
    private UnaryFunction<ExpressionContext, Object> filter5;
    private UnaryFunction<ExpressionContext, Object> filter6;
    private UnaryFunction<ExpressionContext, Object> filter7;
    private UnaryFunction<ExpressionContext, Object> filter8;
    private UnaryFunction<ExpressionContext, Object> filter9;
    private UnaryFunction<ExpressionContext, Object> sizeFilter1;
    private UnaryFunction<ExpressionContext, Object> sizeFilter2;
    /**
     * Accumulates the AND chain; it starts null and only appendCondition sets it.
     */
    private UnaryFunction<ExpressionContext, Object> condition;

    /**
     * Names of the variables looked up in the ExpressionContext, computed once at class load. A
     * filter's index here does not follow its number: filter1 reads labels[3] and sizeFilter2
     * reads labels[0].
     */
    private static final String[] labels = {
            decode(unmask("")),//0
            decode(unmask("")),//1
            decode(unmask("")),//2
            decode(unmask("")),//3
            decode(unmask("")),//4
            decode(unmask("")),//5
            decode(unmask("")),//6
            decode(unmask("")),//7
            decode(unmask("")),//8
            decode(unmask("")),//9
            decode(unmask("")),//10
            decode(unmask("")),//11

    };

    /**
     * Every control is read here, which fixes the criteria at construction. getStartDate and
     * getEndDate are only called when the date range is enabled.
     */
    public SearchFilterBuilder(LogSearchPanel source) {
        Assert.notNull(source);
        this.source = source;
        createDateRange();
        createFilter1();
        createFilter2();
        createFilter3();
        createFilter4();
        createFilter5();
        createFilter6();
        createFilter7();
        createFilter8();
        createFilter9();
        createSizeFilter1();
        createSizeFilter2();
    }

    /**
     * With only dateRange, filter2 and sizeFilter1 enabled, the result is ((dateRange AND filter2)
     * AND sizeFilter1). A second call ANDs every part onto the existing chain again, giving an
     * equivalent but deeper expression.
     */
    public UnaryFunction<ExpressionContext, Object> build() {
        appendCondition(dateRange);
        appendCondition(filter1);
        appendCondition(filter2);
        appendCondition(filter3);
        appendCondition(filter4);
        appendCondition(filter5);
        appendCondition(filter6);
        appendCondition(filter7);
        appendCondition(filter8);
        appendCondition(filter9);
        appendCondition(sizeFilter1);
        appendCondition(sizeFilter2);
        return condition != null ? condition : alwaysTrue;
    }

    private void createDateRange() {
        // Both bounds are passed as milliseconds from getTime. Turning the start-date control off
        // drops the whole range, the end date included.
        dateRange = source.isStartDateEnabled()
                ? new VariableDateRangeExpression(labels[8], source.getStartDate().getTime(), source.getEndDate().getTime())
                : null;
    }

    private void createFilter1() {
        // Each filter follows this pattern. When its control is enabled, the variable is compared
        // with the panel's value using the operator the panel supplies. Otherwise the filter is
        // null, and appendCondition skips it.
        filter1 = source.isFilter1Enabled()
                ? new BinaryExpression(new VariableExpression(labels[3]), source.getFilter1Operator(), new ConstantExpression(source.getFilter1Value()))
                : null;
    }

    private void createFilter2() {
        filter2 = source.isFilter2Enabled()
                ? new BinaryExpression(new VariableExpression(labels[1]), source.getFilter2Operator(), new ConstantExpression(source.getFilter2Value()))
                : null;
    }

    private void createFilter3() {
        filter3 = source.isFilter3Enabled()
                ? new BinaryExpression(new VariableExpression(labels[10]), source.getFilter3Operator(), new ConstantExpression(source.getFilter3Value()))
                : null;
    }

    private void createFilter4() {
        filter4 = source.isFilter4Enabled()
                ? new BinaryExpression(new VariableExpression(labels[2]), source.getFilter4Operator(), new ConstantExpression(source.getFilter4Value()))
                : null;
    }

    private void createFilter5() {
        filter5 = source.isFilter5Enabled()
                ? new BinaryExpression(new VariableExpression(labels[7]), source.getFilter5Operator(), new ConstantExpression(source.getFilter5Value()))
                : null;
    }

    private void createFilter6() {
        filter6 = source.isFilter6Enabled()
                ? new BinaryExpression(new VariableExpression(labels[11]), source.getFilter6Operator(), new ConstantExpression(source.getFilter6Value()))
                : null;
    }

    private void createFilter7() {
        filter7 = source.isFilter7Enabled()
                ? new BinaryExpression(new VariableExpression(labels[5]), source.getFilter7Operator(), new ConstantExpression(source.getFilter7Value()))
                : null;
    }

    private void createFilter8() {
        filter8 = source.isFilter8Enabled()
                ? new BinaryExpression(new VariableExpression(labels[6]), source.getFilter8Operator(), new ConstantExpression(source.getFilter8Value()))
                : null;
    }

    private void createFilter9() {
        filter9 = source.isFilter9Enabled()
                ? new BinaryExpression(new VariableExpression(labels[4]), source.getFilter9Operator(), new ConstantExpression(source.getFilter9Value()))
                : null;
    }

    private void createSizeFilter1() {
        // The size filters take getSizeFilter1Size or getSizeFilter2Size as the constant; in every
        // other respect they work like filters 1 to 9.
        sizeFilter1 = source.isSizeFilter1Enabled()
                ? new BinaryExpression(new VariableExpression(labels[9]), source.getSizeFilter1Operator(), new ConstantExpression(source.getSizeFilter1Size()))
                : null;
    }

    private void createSizeFilter2() {
        sizeFilter2 = source.isSizeFilter2Enabled()
                ? new BinaryExpression(new VariableExpression(labels[0]), source.getSizeFilter2Operator(), new ConstantExpression(source.getSizeFilter2Size()))
                : null;
    }

    /**
     * Works as a left fold: the first non-null part becomes the condition, and each later part is
     * joined with the current chain as its left operand under a BooleanAndOperator.
     */
    private void appendCondition(UnaryFunction<ExpressionContext, Object> c) {
        if (c != null) {
            condition = condition != null
                    ? new BinaryExpression(condition, new BooleanAndOperator(), c)
                    : c;
        }
    }

    // Decodes the masked string constants.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x69;
        }
        return chars;
    }

    /**
     * Each char is XORed with one of five keys chosen by its index mod 5, so the key sequence
     * repeats every five chars; the result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
