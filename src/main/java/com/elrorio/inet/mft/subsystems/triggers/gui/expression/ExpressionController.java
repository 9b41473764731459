/*
 * Drives an expression-editing panel for trigger conditions. start loads the readable properties
 * of an event class, plus extra ones for the upload event class, along with that class's help
 * resources, then shows the panel with this controller as listener. Insert requests from the panel
 * open helper dialogs for variables, functions, operators, constants and time expressions; each
 * helper reports back here, and completed text is inserted into the panel while cancels change
 * nothing. Testing and advancing parse the text and walk the parsed tree, checking variable names
 * against the loaded properties and function names against the help map, and report failures
 * through the message controller. start has to run before the insert, test, help and validation
 * paths, because they read the property state it sets.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui.expression;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerCallback;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerCallback2;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerCompletionListener;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerController;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerDialogPresenter;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.ExpressionTrigger;
import com.elrorio.inet.mft.subsystems.triggers.expression.ConditionExpression;
import com.elrorio.inet.mft.subsystems.triggers.gui.ExpressionTestController;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.reflection.MethodInvoker;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.ExpressionContext;
import com.elrorio.util.workflow.FunctionExpression;
import com.elrorio.util.workflow.VariableExpression;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * One instance implements every helper's listener interface, so each dialog reports to the same
 * object, which keeps the event property state between start and the later callbacks.
 */
public class ExpressionController implements ExpressionPanel.Listener, PanelHelpDialog.Listener, TriggerCallback2, TriggerCallback,
                                             OperatorController.Listener, ConstantDialog.Listener,
                                             TriggerCompletionListener, ExpressionMessageController.Listener {
    /**
     * Filled in the static block; index 0 is the registry key for the function help map, index 1
     * the key read from each function's Resources, and index 2 the registry key for the list
     * handed to the test controller.
     */
    private static final String[] decodedStrings;

    /**
     * Builds each collaborator with parent as its owner and takes the function help map from
     * Registry under decodedStrings[0] through an unchecked cast.
     */
    public static ExpressionController defaultController(Component parent, ExpressionPanel panel) {
        return new ExpressionController(panel, new PanelHelpDialog(parent), TriggerController.create(parent), TriggerDialogPresenter.create(parent), OperatorController.defaultController(parent),
                new ConstantDialog(parent), ExpressionTrigger.create(parent), new ExpressionMessageController(parent), ExpressionTestController.defaultController(parent),
                (Map<String, Resources>) Registry.get(decodedStrings[0]));
    }

    private final ExpressionPanel panel;
    private final PanelHelpDialog helpDialog;
    private final TriggerController eventPropertiesController;
    private final TriggerDialogPresenter functionController;
    private final OperatorController operatorController;
    private final ConstantDialog constantDialog;
    private final ExpressionTrigger timeExpressionController;
    private final ExpressionMessageController messageController;
    private final ExpressionTestController expressionTestController;
    /**
     * Its keys are the only function names validation accepts; its values supply the help text.
     */
    private final Map<String, Resources> functionsHelp;
    /**
     * Set by start; sorted, and used both to find a constant's type and by the expression test.
     */
    private List<ObjectProperty> eventObjectProperties;
    /**
     * Names of eventObjectProperties in the same order; validation and the variable picker use
     * these.
     */
    private List<String> eventProperties;
    /**
     * Null when the event class's help method cannot be invoked.
     */
    private Resources eventPropertiesHelp;

    /**
     * Each collaborator passes through Assert.notNull before it is stored; the event property
     * fields stay unset until start.
     */
    public ExpressionController(ExpressionPanel panel, PanelHelpDialog helpDialog, TriggerController eventPropertiesController,
                                TriggerDialogPresenter functionController, OperatorController operatorController,
                                ConstantDialog constantDialog, ExpressionTrigger timeExpressionController,
                                ExpressionMessageController messageController,
                                ExpressionTestController expressionTestController,
                                Map<String, Resources> functionsHelp) {
        Assert.notNull(panel);
        this.panel = panel;
        Assert.notNull(helpDialog);
        this.helpDialog = helpDialog;
        Assert.notNull(eventPropertiesController);
        this.eventPropertiesController = eventPropertiesController;
        Assert.notNull(functionController);
        this.functionController = functionController;
        Assert.notNull(operatorController);
        this.operatorController = operatorController;
        Assert.notNull(constantDialog);
        this.constantDialog = constantDialog;
        Assert.notNull(timeExpressionController);
        this.timeExpressionController = timeExpressionController;
        Assert.notNull(messageController);
        this.messageController = messageController;
        Assert.notNull(expressionTestController);
        this.expressionTestController = expressionTestController;
        Assert.notNull(functionsHelp);
        this.functionsHelp = functionsHelp;
    }

    /**
     * Property state must be loaded before show, since panel callbacks read it; reset clears any
     * earlier text.
     */
    public void start(Class type, Collection<ObjectProperty> additionalProperties) {
        eventObjectProperties = getEventProperties(type, additionalProperties);
        eventProperties = Algorithms.copy(TransformIterator.iterator(eventObjectProperties, new ObjectProperty.NameExtractor()));
        eventPropertiesHelp = getEventPropertiesHelp(type);
        panel.reset();
        panel.show(this);
    }

    /**
     * Text equal to TRUE_EXPRESSION's string form is shown empty, mirroring parseExpression, which
     * turns empty text back into TRUE_EXPRESSION; expression must be non-null because equals is
     * called on it.
     */
    public void start(Class type, Collection<ObjectProperty> additionalProperties, String expression) {
        eventObjectProperties = getEventProperties(type, additionalProperties);
        eventProperties = Algorithms.copy(TransformIterator.iterator(eventObjectProperties, new ObjectProperty.NameExtractor()));
        eventPropertiesHelp = getEventPropertiesHelp(type);
        panel.setExpression(expression.equals(TRUE_EXPRESSION.toString()) ? "" : expression);
        panel.show(this);
    }

    public void onInsertVariable(ExpressionPanel panel) {
        // The chosen name comes back in onCompleted(TriggerController, String).
        eventPropertiesController.start(this, eventProperties, eventPropertiesHelp);
    }

    public void onInsertFunction(ExpressionPanel panel) {
        functionController.start(this);
    }

    public void onInsertOperator(ExpressionPanel panel) {
        operatorController.start(this, SUPPORTED_OPERATORS);
    }

    public void onInsertConstant(ExpressionPanel panel) {
        // The dialog is adjusted first so its constant type matches the left operand before the
        // user sees it.
        adjustConstantDialog();
        constantDialog.show(this);
    }

    public void onInsertAndOperator(ExpressionPanel panel) {
        panel.insert(AND_OPERATOR);
    }

    public void onInsertOrOperator(ExpressionPanel panel) {
        panel.insert(OR_OPERATOR);
    }

    public void onInsertTimeExpression(ExpressionPanel panel) {
        timeExpressionController.start(this, eventPropertiesHelp);
    }

    /**
     * Empty text parses to TRUE_EXPRESSION, which validation lets through because constants are
     * not checked. The specific exceptions are caught before Throwable, which also catches parse
     * errors and anything thrown by the test controller.
     */
    public void onTestExpression(ExpressionPanel panel) {
        String text = this.panel.getExpressionText();
        try {
            UnaryFunction<ExpressionContext, Object> parsedExpression = parseExpression(text);
            validateExpression(parsedExpression);
            expressionTestController.start(text, parsedExpression, eventObjectProperties, (List) Registry.get(decodedStrings[2]));
        } catch (BadEventPropertyException ex) {
            messageController.showUnknownEventPropertyError(this, ex.getMessage());
        } catch (BadFunctionException ex) {
            messageController.showUnknownFunctionError(this, ex.getMessage());
        } catch (Throwable ex) {
            messageController.showCompilationError(this, ex);
        }
    }

    /**
     * Returning true lets the panel advance; empty text passes without parsing, and any error is
     * shown before false is returned.
     */
    public boolean onNextStep(ExpressionPanel panel) {
        String expression = panel.getExpressionText();
        if (expression.length() == 0) {
            return true;
        }
        try {
            validateExpression(ConditionExpression.parse(expression));
        } catch (BadEventPropertyException ex) {
            messageController.showUnknownEventPropertyError(this, ex.getMessage());
            return false;
        } catch (BadFunctionException ex) {
            messageController.showUnknownFunctionError(this, ex.getMessage());
            return false;
        } catch (Throwable ex) {
            messageController.showCompilationError(this, ex);
            return false;
        }
        return true;
    }

    /**
     * Event property help is checked first, so a key present in both sources gets property help;
     * unknown keys give an empty string.
     */
    public String getHelp(ExpressionPanel panel, String key) {
        if (eventPropertiesHelp.contains(key)) {
            return eventPropertiesHelp.getString(key);
        }
        if (functionsHelp.containsKey(key)) {
            return functionsHelp.get(key).getString(decodedStrings[1]);
        }
        return "";
    }

    public void onHelpRequested(ExpressionPanel panel) {
        helpDialog.show(this);
    }

    public void onClose(PanelHelpDialog helpDialog) {
        helpDialog.hide();
    }

    public void onCompleted(TriggerController controller, String event) {
        panel.insert(event);
    }

    /**
     * Nothing was inserted, so there is nothing to undo.
     */
    public void onCancelled(TriggerController controller) {
    }

    public void onCompleted(TriggerDialogPresenter controller, String function) {
        panel.insert(function);
    }

    public void onCancelled(TriggerDialogPresenter controller) {
    }

    public void onCompleted(OperatorController controller, String operator) {
        panel.insert(operator);
    }

    public void onCancelled(OperatorController controller) {
    }

    /**
     * The dialog is hidden before the text is inserted; the entered text fills
     * STRING_CONSTANT_TEMPLATE through String.format.
     */
    public void onSubmit(ConstantDialog constantDialog, String expression) {
        constantDialog.hide();
        panel.insert(String.format(STRING_CONSTANT_TEMPLATE, expression));
    }

    /**
     * Written in decimal, e.g. 42 becomes "42".
     */
    public void onSubmit(ConstantDialog constantDialog, long expression) {
        constantDialog.hide();
        panel.insert(Long.toString(expression));
    }

    public void onSubmit(ConstantDialog constantDialog, boolean b) {
        constantDialog.hide();
        panel.insert(b? TRUE_CONSTANT : FALSE_CONSTANT);
    }

    public void onCancel(ConstantDialog constantDialog) {
        constantDialog.hide();
    }

    public void onCompleted(ExpressionTrigger controller, String text) {
        panel.insert(text);
    }

    public void onCancelled(ExpressionTrigger controller) {
    }

    /**
     * No follow-up is needed; the panel stays open for editing.
     */
    public void onErrorShown(ExpressionMessageController controller) {
    }

    public String getExpressionText() {
        return panel.getExpressionText();
    }

    /**
     * Never throws: any parse failure yields an empty BinaryExpression, and empty text yields
     * TRUE_EXPRESSION. No name validation is done here.
     */
    public UnaryFunction<ExpressionContext, Object> getExpression() {
        try {
            return parseExpression(panel.getExpressionText());
        } catch (Throwable ex) {
            return new BinaryExpression();
        }
    }

    /**
     * Only properties whose type is one of SUPPORTED_PROPERTIES_CLASSES are collected; the result
     * is sorted by ObjectProperty's natural order and is not de-duplicated.
     */
    private List<ObjectProperty> getEventProperties(Class type, Collection<ObjectProperty> additionalProperties) {
        List<ObjectProperty> result = new LinkedList<ObjectProperty>();
        for (Class propertyClass : SUPPORTED_PROPERTIES_CLASSES) {
            result.addAll(Arrays.asList(ObjectProperty.getReadableProperties(type, propertyClass)));
        }
        // An identity comparison, so subclasses of the upload event class do not receive the
        // additional properties.
        if (type == UPLOAD_FORM_AWARE_EVENT_CLASS) {
            result.addAll(additionalProperties);
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Runs GET_HELP_METHOD through MethodInvoker on the event class; any Exception turns into
     * null.
     */
    private Resources getEventPropertiesHelp(Class eventClass) {
        try {
            return (Resources) MethodInvoker.invoke(eventClass, GET_HELP_METHOD);
        } catch (Exception ex) {
            return null;
        }
    }

    private UnaryFunction<ExpressionContext, Object> parseExpression(String expression) throws Exception {
        return expression.length() > 0 ? ConditionExpression.parse(expression) : TRUE_EXPRESSION;
    }

    /**
     * The casts select the typed overloads below; without them the call would come back to this
     * method. For example, a binary node whose left side is a variable and whose right side is a
     * function call checks the variable name, then the function name, then each of that function's
     * parameters. Other node kinds, such as constants, pass unchecked.
     */
    private void validateExpression(UnaryFunction<ExpressionContext, Object> expression) throws Exception {
        if (expression instanceof FunctionExpression) {
            validateExpression((FunctionExpression) expression);
        } else if (expression instanceof VariableExpression) {
            validateExpression((VariableExpression) expression);
        } else if (expression instanceof BinaryExpression) {
            BinaryExpression binaryExpression = (BinaryExpression) expression;
            validateExpression(binaryExpression.getLeftExpression());
            validateExpression(binaryExpression.getRightExpression());
        }
    }

    /**
     * The first unknown name found is thrown with the name as the message, and that text is shown
     * to the user.
     */
    private void validateExpression(FunctionExpression expression) throws Exception {
        String functionName = expression.getFunctionName();
        if (!functionsHelp.containsKey(functionName)) {
            throw new BadFunctionException(functionName);
        }
        for (UnaryFunction<ExpressionContext, Object> function : expression.getParameters()) {
            validateExpression(function);
        }
    }

    /**
     * Needs an exact, case-sensitive match in eventProperties.
     */
    private void validateExpression(VariableExpression expression) throws Exception {
        String propertyName = expression.getVariableName();
        if (!eventProperties.contains(propertyName)) {
            throw new BadEventPropertyException(propertyName);
        }
    }

    /**
     * Reset comes first so that a type from an earlier insert does not carry over when no left
     * operand is found.
     */
    private void adjustConstantDialog() {
        constantDialog.reset();
        Class type = getLeftOperandType();
        if (type != null) {
            constantDialog.setConstantType(type);
        }
    }

    /**
     * Returns null when the operand fails StringTools.isValidString or matches no property name.
     */
    private Class getLeftOperandType() {
        String operand = getLeftOperand();
        if (!StringTools.isValidString(operand)) return null;
        for (ObjectProperty property : eventObjectProperties) {
            if (property.getName().equals(operand)) {
                return property.getPropertyType();
            }
        }
        return null;
    }

    /**
     * Takes the second-to-last token when splitting on single spaces, and split drops trailing
     * empty strings. For example, both "size >" and "size > " give ["size", ">"], so the result is
     * "size". Fewer than two tokens give null.
     */
    private String getLeftOperand() {
        String[] expressions = panel.getCurrentExpressionText().split(" ");
        return expressions.length >= 2? expressions[expressions.length - 2] : null;
    }

    /**
     * toCharArray returns a new array, which decodeString then overwrites in place; only
     * one-character input has its character XORed with 0x55.
     */
    private static char[] prepareChars(String in) {
        char[] out = in.toCharArray();
        if (out.length != 1) {
            return out;
        }
        out[0] ^= 0x55;
        return out;
    }
    
    /**
     * XORs each character in place with a key chosen by its position mod 5 (88, 6, 57, 48, 85);
     * for example index 6 gives 6 % 5 = 1, so that character is XORed with 6.
     */
    private static String decodeString(char[] chars) {
        char[] decodedChars = chars;
        int length = decodedChars.length;
        for (int i = 0; i < length; ++i) {
            int index = i;
            int value = decodedChars[index];
            
            switch (i % 5) {
            case 0: 
                value ^= 88;
                break;
            case 1: 
                value ^= 6;
                break;
            case 2: 
                value ^= 57;
                break;
            case 3: 
                value ^= 48;
                break;
            default: 
                value ^= 85;
                break;
            }
            decodedChars[index] = (char) value;
        }
        // Interned, so equal results share one instance.
        return new String(decodedChars).intern();
    }

    private static final String GET_HELP_METHOD;
    private static final ConstantExpression TRUE_EXPRESSION;
    private static final String AND_OPERATOR;
    private static final String OR_OPERATOR;
    /**
     * Their order does not matter, because getEventProperties sorts its result.
     */
    private static final Class[] SUPPORTED_PROPERTIES_CLASSES;
    private static final Class UPLOAD_FORM_AWARE_EVENT_CLASS;
    /**
     * This order is the order passed to the operator picker.
     */
    private static final List<String> SUPPORTED_OPERATORS;
    private static final String STRING_CONSTANT_TEMPLATE;
    private static final String TRUE_CONSTANT;
    private static final String FALSE_CONSTANT;

    /**
     * The message carries the offending property name, which onTestExpression and onNextStep show
     * to the user.
     */
    private static class BadEventPropertyException extends Exception {
        private BadEventPropertyException(String message) {
            super(message);
        }
    }

    /**
     * The message carries the unknown function name shown to the user.
     */
    private static class BadFunctionException extends Exception {
        private BadFunctionException(String message) {
            super(message);
        }
    }

    static {
        // Every constant is built here in one pass; each decodeString call gets a new array from
        // prepareChars, because it writes into that array.
        decodedStrings = new String[] { 
            ExpressionController.decodeString(ExpressionController.prepareChars("")), 
            ExpressionController.decodeString(ExpressionController.prepareChars("")), 
            ExpressionController.decodeString(ExpressionController.prepareChars("")) };
        
        GET_HELP_METHOD = decodeString(prepareChars(""));
        // start compares incoming text to this constant's toString.
        TRUE_EXPRESSION = new ConstantExpression(Boolean.TRUE);
        AND_OPERATOR = decodeString(prepareChars(""));
        OR_OPERATOR = decodeString(prepareChars(""));
        SUPPORTED_PROPERTIES_CLASSES = new Class[] {boolean.class, byte.class, short.class, int.class, long.class, String.class};
        UPLOAD_FORM_AWARE_EVENT_CLASS = FileUploadEvent.class;
        SUPPORTED_OPERATORS = CollectionTools.list(
                "",
                decodeString(prepareChars("")),
                "",
                "",
                decodeString(prepareChars("")),
                decodeString(prepareChars("")),
                "",
                decodeString(prepareChars("")),
                "",
                decodeString(prepareChars(""))
        );
        // Filled by String.format with a single argument in onSubmit.
        STRING_CONSTANT_TEMPLATE = decodeString(prepareChars(""));
        TRUE_CONSTANT = decodeString(prepareChars(""));
        FALSE_CONSTANT = decodeString(prepareChars(""));
    }
}
