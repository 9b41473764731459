/*
 * Left-aligned panel that stays hidden until showEditor fills it with a ValueEditor from
 * ConditionPanel.editors; the expression accessors then read and write that editor's value as a
 * ConstantExpression.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.util.workflow.ConstantExpression;

import java.awt.FlowLayout;

import javax.swing.JPanel;

public final class ExpressionPanel2 extends JPanel
{

    public ExpressionPanel2()
    {
        super(new FlowLayout(FlowLayout.LEFT));
        setVisible(false);
    }

    public void showEditor(Class condition, Class type)
    {
        // Removes any earlier editor's component so only the new one shows; revalidate and repaint
        // make the swap visible.
        removeAll();
        editor = ConditionPanel.editors.createEditor(condition, type);
        add(editor.getComponent());
        revalidate();
        repaint();
        setVisible(true);
    }

    /**
     * Requires a prior showEditor call, because editor is unset until then; setExpression and
     * setEnabled have the same requirement.
     */
    public ConstantExpression getExpression()
    {
        Object value = editor.getValue();
        return new ConstantExpression(value);
    }

    public void setExpression(ConstantExpression expression)
    {
        Object value = expression.getValue();
        editor.setValue(value);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        editor.getComponent().setEnabled(enabled);
        super.setEnabled(enabled);
    }

    private ValueEditor editor;
}
