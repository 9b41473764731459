/*
 * Left-aligned panel with a combo box of BinaryFunction operators, hidden until
 * updateModelForClass picks an operator list from ConditionPanel by property type. Boolean gets
 * booleanOperators, byte, short, int and long get numberOperators, and String gets
 * stringOperators; any other type throws IllegalArgumentException. Combo selection changes go to a
 * FunctionItemListener tied to the owning ConditionPanel.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.BinaryFunction;

import java.awt.FlowLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

class FunctionSelectorPanel extends JPanel
{

    public FunctionSelectorPanel(ConditionPanel owner)
    {
        super(new FlowLayout(FlowLayout.LEFT));
        this.owner = owner;
        comboBox = new JComboBox();
        comboBox.addItemListener(new FunctionItemListener(this, owner));
        add(comboBox);
        setVisible(false);
    }

    /**
     * Example: Integer.TYPE passes isNumeric and shows numberOperators, while the boxed
     * Integer.class matches no branch and throws. Installing a new model replaces the old one, so
     * the previous selection is dropped.
     */
    public void updateModelForClass(Class clazz)
    {
        Assert.notNull(clazz);
        BinaryFunction operators[];
        if(clazz == Boolean.TYPE)
        {
            operators = ConditionPanel.booleanOperators;
        } else
        if(isNumeric(clazz))
        {
            operators = ConditionPanel.numberOperators;
        } else
        if(clazz == String.class)
        {
            operators = ConditionPanel.stringOperators;
        } else
        {
            throw new IllegalArgumentException(ERROR_PREFIX + clazz);
        }
        comboBox.setModel(new DefaultComboBoxModel(operators));
        setVisible(true);
    }

    public BinaryFunction<Object, Object, Object> getSelectedFunction()
    {
        return (BinaryFunction)comboBox.getSelectedItem();
    }

    public void setSelectedFunction(BinaryFunction<Object, Object, Object> function)
    {
        comboBox.setSelectedItem(function);
    }

    /**
     * Compares only against primitive class objects, so wrapper classes and char are not numeric
     * here.
     */
    private boolean isNumeric(Class clazz)
    {
        return clazz == Byte.TYPE || clazz == Short.TYPE || clazz == Integer.TYPE || clazz == Long.TYPE;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        comboBox.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    /**
     * XORs the char of a one-character string with 0x3c; strings of any other length come back as
     * unchanged arrays.
     */
    private static char[] decodeChars(String s)
    {
        char[] a = s.toCharArray();
        if(a.length == 1)
        {
            a[0] = (char)(a[0] ^ 0x3c);
        }
        return a;
    }

    /**
     * Replaces each char in place by XOR with a key chosen by its position modulo 5, then interns
     * the result.
     */
    private static String decodeString(char[] a)
    {
        char c;
        for(int i = 0; a.length > i; i++)
        {
            switch(i % 5)
            {
                case 0:
                    c = (char)(a[i] ^ 77);
                    break;
                case 1:
                    c = (char)(a[i] ^ 94);
                    break;
                case 2:
                    c = (char)(a[i] ^ 33);
                    break;
                case 3:
                    c = (char)(a[i] ^ 15);
                    break;
                default:
                    c = (char)(a[i] ^ 60);
                    break;
            }
            a[i] = c;
        }
        return new String(a).intern();
    }

    private final JComboBox comboBox;
    final ConditionPanel owner;
    /**
     * Text placed before the rejected class in the exception thrown by updateModelForClass.
     */
    private static final String ERROR_PREFIX = decodeString(decodeChars(""));

}
