/*
 * A three-step wizard that collects a new Trigger: general info, the condition expression and the
 * action contexts. Nothing is filled in at construction. The expression and action steps are first
 * set up when the user leaves the general step, because eventClass starts null and so never equals
 * the chosen class. buildTrigger reads every step's current values into a fresh Trigger.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.triggers.gui.expression.ExpressionController;
import com.elrorio.inet.mft.subsystems.triggers.gui.expression.ExpressionPanel;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.Dimension;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;

final class NewTriggerWizard extends AbstractWizard {
    private static final String titleKey;
    private static final Dimension wizardSize = new Dimension(460, 450);
    /**
     * Null until the first move past the general step. After that it holds the class the later
     * steps were set up for.
     */
    private Class eventClass;
    private final TriggerInfoStep generalStep;
    private final ExpressionPanel expressionPanel;
    private final ExpressionController expressionController;
    private final ActionPanel contextsStep;
    private final Collection<ObjectProperty> properties;

    static {
        titleKey = fromXorChars(toXorChars(""));
    }

    public NewTriggerWizard(EventContext context, String domainName, Collection<ObjectProperty> properties) {
        // The title stays empty until every step is added, so that getTitle can count them.
        super(Registry.getFrame(), "", context);
        this.properties = properties;
        generalStep = new TriggerInfoStep(this.context);
        addStep(generalStep);
        expressionPanel = new ExpressionPanel();
        expressionController = ExpressionController.defaultController(this, expressionPanel);
        addStep(expressionPanel.asJComponent());
        contextsStep = new ActionPanel(this.context, domainName);
        addStep(contextsStep);
        setTitle(getTitle());
        packed = false;
        setSize(wizardSize);
    }

    @Override
    public String getTitle() {
        // With three steps and currentItem 1, the args are {2, 3}.
        Object[] args = {currentItem + 1, steps.size()};
        return new StringResource(context, titleKey).toString(args);
    }

    /**
     * Contexts come from the action step as the user left it. After an event class change, only
     * those chosen after the reset remain.
     */
    public Trigger buildTrigger() {
        Trigger trigger = new Trigger();
        trigger.setName(generalStep.getTriggerName());
        trigger.setEventClass(generalStep.getEventClass());
        trigger.setDescription(generalStep.getDescriptionText());
        trigger.setExpression(expressionController.getExpression());
        trigger.setExpressionString(expressionController.getExpressionText());
        trigger.setContexts(contextsStep.getContexts());
        trigger.setAllowErrorEvent(generalStep.isErrorEventAllowed());
        trigger.setEnabled(generalStep.isTriggerEnabled());
        return trigger;
    }

    @Override
    protected void nextItem() {
        JComponent current = (JComponent) steps.get(currentItem);
        // Example: on the first Next with FileUploadEvent chosen, eventClass is null, so both
        // later steps get the upload form properties. Choosing another class later restarts them
        // with an empty list.
        if (current == generalStep && !generalStep.getEventClass().equals(eventClass)) {
            eventClass = generalStep.getEventClass();
            Collection<ObjectProperty> initial = (eventClass == FileUploadEvent.class) ? properties : new LinkedList<ObjectProperty>();
            expressionController.start(eventClass, initial);
            contextsStep.loadProperties(eventClass, initial);
            // Contexts are cleared because any earlier ones belong to the previous event class.
            contextsStep.setContexts(new ActionContext[0]);
        }
        super.nextItem();
    }

    /**
     * Only a one-char string is changed here, XORed with 34.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 34;
        }
        return chars;
    }

    /**
     * XORs each char in place with the key for its index mod 5 (for example, index 3 with 27),
     * then interns the string.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= (i % 5) == 0 ?
                    22
                    : (i % 5) == 1 ?
                    22
                    : (i % 5) == 2 ?
                    48
                    : (i % 5) == 3 ?
                    27
                    : 34;
        }
        return new String(chars).intern();
    }
}
