/*
 * Panel for editing one node of a condition expression tree. The user either picks a plain And or
 * Or connective, or a custom comparison made of a property, an operator and a constant value.
 * loadProperties fills the property list for a type, loadExpression shows an ExpressionNode's
 * state, and buildExpression turns the current choice back into an expression. The property,
 * operator and value selectors are enabled only while the custom button is chosen.
 * refreshOperators and refreshValues keep the operator list and the value editor in step with the
 * selected property and operator.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.BinaryFunction;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.ExpressionContext;
import com.elrorio.util.workflow.VariableExpression;
import com.elrorio.util.workflow.operators.BooleanAndOperator;
import com.elrorio.util.workflow.operators.BooleanEqualsOperator;
import com.elrorio.util.workflow.operators.BooleanNotEqualOperator;
import com.elrorio.util.workflow.operators.BooleanOrOperator;
import com.elrorio.util.workflow.operators.NumberContainsOperator;
import com.elrorio.util.workflow.operators.NumberEqualsOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOperator;
import com.elrorio.util.workflow.operators.NumberLessOperator;
import com.elrorio.util.workflow.operators.NumberMatchesOperator;
import com.elrorio.util.workflow.operators.NumberNotContainOperator;
import com.elrorio.util.workflow.operators.NumberNotEqualOperator;
import com.elrorio.util.workflow.operators.NumberNotMatchOperator;
import com.elrorio.util.workflow.operators.StringContainsOperator;
import com.elrorio.util.workflow.operators.StringEqualsOperator;
import com.elrorio.util.workflow.operators.StringMatchesOperator;
import com.elrorio.util.workflow.operators.StringNotContainOperator;
import com.elrorio.util.workflow.operators.StringNotEqualOperator;
import com.elrorio.util.workflow.operators.StringNotMatchOperator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

class ConditionPanel extends ContextPanel implements ActionListener {

    private final PropertySelectorPanel propertySelector;
    private final FunctionSelectorPanel operatorSelector;
    private final ExpressionPanel2 valueSelector;

    private final JRadioButton andButton;
    private final JRadioButton orButton;
    private final JRadioButton customButton;

    /**
     * Type whose properties are loaded; it is null until the first load, so the first
     * loadProperties call always fills the selectors.
     */
    private Class currentType;

    private static final Class[] supportedTypes = new Class[] {
            boolean.class, byte.class, short.class, int.class, long.class, String.class
    };

    /**
     * Operator sets grouped by operand kind: two for booleans, eight for numbers and six for
     * strings.
     */
    static final BinaryFunction<Object, Object, Object>[] booleanOperators = CollectionTools.array(
            new BinaryFunction[] {
                    new BooleanEqualsOperator(), new BooleanNotEqualOperator()
            }
    );
    static final BinaryFunction<Object, Object, Object>[] numberOperators = CollectionTools.array(
            new BinaryFunction[]{
                    new NumberGreaterOperator(), new NumberLessOperator(),
                    new NumberEqualsOperator(), new NumberNotEqualOperator(),
                    new NumberContainsOperator(), new NumberNotContainOperator(),
                    new NumberMatchesOperator(), new NumberNotMatchOperator()
            }
    );
    static final BinaryFunction<Object, Object, Object>[] stringOperators = CollectionTools.array(
            new BinaryFunction[]{
                    new StringContainsOperator(), new StringNotContainOperator(),
                    new StringMatchesOperator(), new StringNotMatchOperator(),
                    new StringEqualsOperator(), new StringNotEqualOperator()
            }
    );

    /**
     * Holds Boolean.TRUE and is what buildExpression returns when no property is selected;
     * ExpressionNode accepts such a constant as an operand it can split on.
     */
    private static final ConstantExpression trueCondition = new ConstantExpression(Boolean.TRUE);
    private static final String scrollPaneConstraint = "";

    static final DefaultEditors editors = new DefaultEditors();

    public ConditionPanel(EventContext context) {
        super(new BorderLayout(), context);

        propertySelector = new PropertySelectorPanel(this);
        operatorSelector = new FunctionSelectorPanel(this);

        // The operator and value selectors start out hidden.
        operatorSelector.setVisible(false);

        valueSelector = new ExpressionPanel2();

        valueSelector.setVisible(false);

        // The connective buttons take their labels from the operators' toString.
        andButton = new JRadioButton(new BooleanAndOperator().toString());
        andButton.addActionListener(this);

        orButton = new JRadioButton(new BooleanOrOperator().toString());
        orButton.addActionListener(this);

        customButton = new JRadioButton();
        customButton.addActionListener(this);

        // Grouping makes the three buttons mutually exclusive, which selectedConnective and
        // loadExpression rely on when they test one button at a time.
        ButtonGroup group = new ButtonGroup();
        group.add(andButton);
        group.add(orButton);
        group.add(customButton);

        JPanel panel = UITools.createVerticalPanel();
        panel.add(UITools.createHorizontalPanel(new JComponent[] {andButton}, true));
        panel.add(UITools.createHorizontalPanel(new JComponent[] {orButton}, true));
        // The third row places the custom button beside the selectors it enables.
        panel.add(UITools.createHorizontalPanel(
                new JComponent[] {customButton, propertySelector, operatorSelector, valueSelector},
                FlowLayout.LEFT,
                true)
        );

        JPanel viewport = new JPanel(new FlowLayout(FlowLayout.LEFT));
        viewport.add(panel);
        // The left-aligned FlowLayout viewport keeps the rows at their preferred width inside the
        // scroll pane instead of stretching them.
        JScrollPane scroll = new JScrollPane(viewport);
        add(scroll, scrollPaneConstraint);
    }

    public void loadProperties(Class type, Collection<ObjectProperty> properties) {
        Assert.notNull(type);

        // This is a reference comparison, so reloading the same type is ignored even if the
        // collection differs, and the user's current choices stay in place.
        if (currentType != type) {
            currentType = type;

            propertySelector.setProperties(
                    properties.toArray(new ObjectProperty[properties.size()])
            );

            // An empty property list leaves nothing to choose, so all three buttons are disabled.
            boolean enabled = !properties.isEmpty();

            andButton.setEnabled(enabled);
            orButton.setEnabled(enabled);
            customButton.setEnabled(enabled);
            // Resets to And and disables the custom selectors, which matches the state after the
            // user clicks And.
            andButton.setSelected(true);
            setEnabled(false);

            revalidate();
            repaint();
        }
    }

    public UnaryFunction<ExpressionContext, Object> buildExpression() {
        ObjectProperty property = propertySelector.getSelectedProperty();

        // With no property selected, the result is the constant true condition, not a comparison.
        if (property == null) {
            return trueCondition;
        }

        VariableExpression lvalue = new VariableExpression(property.getName());
        BinaryFunction operator = operatorSelector.getSelectedFunction();
        ConstantExpression rvalue = valueSelector.getExpression();

        BinaryExpression result = new BinaryExpression(lvalue, operator, rvalue);

        // selectedConnective is null only when neither And nor Or is selected, and then the bare
        // comparison is returned.
        BinaryFunction connective = selectedConnective();
        if (connective != null) {
            BinaryExpression expr = new BinaryExpression(lvalue, operator, rvalue);
            result = new BinaryExpression(result, connective, expr);
        }

        return result;
    }

    public void loadExpression(ExpressionNode expression) {
        Assert.notNull(expression);

        BinaryFunction connective = expression.getOperator();
        UnaryFunction leaf = expression.getLeaf();

        // A node with an operator is an inner node. Only And and Or change the buttons; any other
        // operator leaves the current selection, and the custom selectors are disabled either way.
        if (connective != null) {
            if (connective instanceof BooleanAndOperator) {
                andButton.setSelected(true);
            } else if (connective instanceof BooleanOrOperator) {
                orButton.setSelected(true);
            }
            setEnabled(false);
        } else if (leaf instanceof BinaryExpression) {
            BinaryExpression bexpr = (BinaryExpression)leaf;
            // These casts assume the leaf compares a variable with a constant; any other operand
            // types throw ClassCastException.
            VariableExpression lvalue = (VariableExpression)bexpr.getLeftExpression();
            BinaryFunction operator = bexpr.getOperator();
            ConstantExpression rvalue = (ConstantExpression)bexpr.getRightExpression();
            propertySelector.selectVariable(lvalue);
            operatorSelector.setSelectedFunction(operator);
            valueSelector.setExpression(rvalue);
            customButton.setSelected(true);
            setEnabled(true);
        } else {
            // Any other leaf, such as the constant true condition, falls back to And with the
            // selectors disabled.
            andButton.setSelected(true);
            setEnabled(false);
        }
    }

    private BinaryFunction<Object, Object, Object> selectedConnective() {
        if (andButton.isSelected()) {
            return new BooleanAndOperator();
        }
        if (orButton.isSelected()) {
            return new BooleanOrOperator();
        }
        return null;
    }

    public void actionPerformed(ActionEvent e) {
        // All three buttons fire this, and the selectors are enabled only when the source is the
        // custom button.
        setEnabled(e.getSource() == customButton);
    }

    @Override
    public void setEnabled(boolean b) {
        propertySelector.setEnabled(b);
        operatorSelector.setEnabled(b);
        valueSelector.setEnabled(b);

        // Container.setEnabled does not cascade to children, so each selector is set explicitly
        // before the panel itself.
        super.setEnabled(b);
    }

    /**
     * Rebuilds the operator list for the selected property's type, then shows the value editor for
     * that type and for the class of the newly selected operator. getSelectedFunction must return
     * non-null here, or the getClass call throws.
     */
    final void refreshOperators() {
        ObjectProperty property = propertySelector.getSelectedProperty();
        if (property != null) {
            operatorSelector.updateModelForClass(property.getPropertyType());
            valueSelector.showEditor(
                    property.getPropertyType(),
                    operatorSelector.getSelectedFunction().getClass()
            );
            return;
        }
        setEnabled(false);
    }

    /**
     * Like refreshOperators but keeps the operator list and only swaps the value editor after the
     * operator changes; with no property selected, the selectors are disabled.
     */
    final void refreshValues() {
        ObjectProperty property = propertySelector.getSelectedProperty();
        if (property != null) {
            valueSelector.showEditor(
                    property.getPropertyType(),
                    operatorSelector.getSelectedFunction().getClass()
            );
            return;
        }
        setEnabled(false);
    }

    /**
     * Linear search by exact name that returns null when nothing matches; a property whose name is
     * null throws NullPointerException.
     */
    ObjectProperty findProperty(String name) {
        ObjectProperty[] properties = propertySelector.getProperties();
        for (ObjectProperty property : properties) {
            if (property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }
}
