/*
 * Lets a user try a boolean expression against sample values typed into an ExpressionTestDialog.
 * start stores the expression and function list, fills the dialog with the expression text and one
 * input per property, and then shows the dialog with this controller as its listener. On submit, a
 * fresh ExpressionContext is built from the dialog's current values and the stored functions, the
 * expression is evaluated, and the dialog reports true or false. Cancel disposes the dialog. start
 * must run before any submit, because onSubmit reads the fields it sets.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.inet.mft.Function;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.reflection.ObjectCreator;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.ExpressionContext;

import java.awt.Component;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ExpressionTestController implements ExpressionTestDialog.Listener {

    private final ExpressionTestDialog dialog;

    private UnaryFunction<ExpressionContext, Object> expression;
    private List<Function> functions;

    public static ExpressionTestController defaultController(Component parent) {
        return new ExpressionTestController(new ExpressionTestDialog(parent));
    }

    public ExpressionTestController(ExpressionTestDialog dialog) {
        Assert.notNull(dialog);
        this.dialog = dialog;
    }

    /**
     * exp is only displayed, while expression is what gets evaluated, so nothing here checks that
     * the two agree. properties is not null-checked here, but setProperties iterates it.
     */
    public void start(String exp, UnaryFunction<ExpressionContext, Object> expression, Collection<ObjectProperty> properties, List<Function> functions) {
        Assert.notNull(expression);
        this.expression = expression;
        Assert.notNull(functions);
        this.functions = functions;
        dialog.setExpression(exp);
        dialog.setProperties(properties);
        // The dialog is modal, so this call blocks until onCancel disposes it. Submits are handled
        // while it is open.
        dialog.show(this);
    }

    @Override
    public void onSubmit(ExpressionTestDialog dialog) {
        // Any exception counts as a false result, so evaluation errors and genuinely false
        // outcomes look the same to the user. This includes a ClassCastException for a non-Boolean
        // result and a NullPointerException from unboxing null.
        try {
            if ((Boolean) expression.evaluate(createExpressionContext())) {
                dialog.showTestTrue();
            } else {
                dialog.showTestFalse();
            }
        } catch (Exception e) {
            dialog.showTestFalse();
        }
    }

    @Override
    public void onCancel(ExpressionTestDialog dialog) {
        dialog.hide();
    }

    /**
     * A new context on each submit keeps values from an earlier test out of the next one.
     */
    private ExpressionContext createExpressionContext() {
        ExpressionContext context = new ExpressionContext();
        setVariables(context);
        setFunctions(context);
        return context;
    }

    private void setVariables(ExpressionContext context) {
        Map<String, Object> vars = dialog.getValues();
        // Each variable is named after the property name that setProperties used for its input
        // panel.
        for (String name : vars.keySet()) {
            context.setVariable(name, vars.get(name));
        }
    }

    private void setFunctions(ExpressionContext context) {
        EventContext eventContext = new CommonEventContext();
        for (Function function : functions) {
            context.setFunction(function.getName(), function);
        }
    }

    private Function createFunction(Class cl, EventContext eventContext) throws Exception {
        try {
            return (Function) ObjectCreator.create(cl, new Class[]{EventContext.class}, eventContext);
        } catch (Exception e) {
            return (Function) ObjectCreator.create(cl);
        }
    }
}
