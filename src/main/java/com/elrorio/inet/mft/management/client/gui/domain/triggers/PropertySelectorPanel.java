/*
 * Left-aligned panel, visible from the start, with a combo box of ObjectProperty choices for the
 * owning ConditionPanel. setProperties and selectVariable both change the combo and then call
 * owner.refreshOperators, so the operator choices follow the current property.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.VariableExpression;

import java.awt.FlowLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

class PropertySelectorPanel extends JPanel
{

    public PropertySelectorPanel(ConditionPanel owner)
    {
        super(new FlowLayout(FlowLayout.LEFT));
        this.owner = owner;
        comboBox = new JComboBox();
        comboBox.addItemListener(new PropertyItemListener(this, owner));
        add(comboBox);
        setVisible(true);
    }

    public void setProperties(ObjectProperty properties[])
    {
        // Kept so that getProperties returns the same array that was passed in.
        this.properties = properties;
        comboBox.setModel(new DefaultComboBoxModel(properties));
        owner.refreshOperators();
    }

    public ObjectProperty[] getProperties()
    {
        return properties;
    }

    public ObjectProperty getSelectedProperty()
    {
        return (ObjectProperty)comboBox.getSelectedItem();
    }

    public void selectVariable(VariableExpression expression)
    {
        String variableName = expression.getVariableName();
        // findProperty maps the variable name to a property, and the combo is set to whatever it
        // returns before the operators are refreshed.
        comboBox.setSelectedItem(owner.findProperty(variableName));
        owner.refreshOperators();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        comboBox.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    private final JComboBox comboBox;
    private ObjectProperty properties[];
    final ConditionPanel owner;
}
