/*
 * Provides a step-by-step wizard dialog on top of StandardDialog, whose content panel uses a
 * CardLayout with one card per step. Subclasses call addStep, which registers each step under the
 * name given by its toString. The previous and next actions move currentItem and then call
 * setupView, which shows the matching card and refreshes which buttons are enabled. A step that is
 * a WizardPanel can refuse either move, and it also gates the OK action. OK is enabled only on the
 * last step, and it closes the dialog as not cancelled. The static initializer fills the string
 * constants before any of this runs.
 */
package com.elrorio.util.gui.windows;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.WizardPanel;

import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public abstract class AbstractWizard extends StandardDialog {
    protected static final String NEXT_ACTION;
    protected static final String NEXT_ACTION_MNEMONIC;
    protected static final String PREVIOUS_ACTION;
    protected static final String PREVIOUS_ACTION_MNEMONIC;

    /**
     * Holds the steps in display order, and currentItem indexes into this list. The list is raw,
     * so entries are cast back to JComponent when read.
     */
    protected List steps = new ArrayList();
    protected int currentItem;
    protected Action previousAction;
    protected Action nextAction;

    /**
     * Holds the key under which mnemonics are stored, the text keys for the OK action, and the
     * MigLayout constraints used by createButtonBar.
     */
    private static final String[] strings;

    static {
        // Each constant and each entry of strings is produced by passing a literal through unmask
        // and then decode.
        String[] decoded = new String[7];
        PREVIOUS_ACTION = decode(unmask(""));
        NEXT_ACTION_MNEMONIC = decode(unmask(""));
        NEXT_ACTION = decode(unmask(""));
        PREVIOUS_ACTION_MNEMONIC = decode(unmask(""));
        decoded[0] = decode(unmask(""));
        decoded[1] = decode(unmask(""));
        decoded[2] = decode(unmask(""));
        decoded[3] = decode(unmask(""));
        decoded[4] = decode(unmask(""));
        decoded[5] = decode(unmask(""));
        decoded[6] = decode(unmask(""));
        strings = decoded;
    }

    protected AbstractWizard(Frame owner, String title, EventContext context) {
        super(owner, title, new JPanel(new CardLayout()), context);
    }

    @Override
    protected void initActions() {
        // The previous and next actions are created after the base actions. setButtonsAccess uses
        // all three of okAction, previousAction and nextAction, so they must exist before the
        // button bar is built.
        super.initActions();
        initPreviousAction();
        initNextAction();
    }

    @Override
    protected void initOkAction() {
        okAction = new AbstractAction(new StringResource(context, strings[2]).toString()) {
            public void actionPerformed(ActionEvent e) {
                // OK also obeys the current step's allowsNext, so a last step that is a
                // WizardPanel can keep the wizard open.
                if (allowsNext()) {
                    AbstractWizard.this.setCanceled(false);
                    AbstractWizard.this.setVisible(false);
                }
            }
        };
        // The mnemonic is the first character of the resource text, stored as an Integer. Empty
        // resource text would throw StringIndexOutOfBoundsException.
        okAction.putValue(strings[0],
                new Integer(new StringResource(context, strings[1]).toString().charAt(0)));
    }

    protected void initNextAction() {
        nextAction = new AbstractAction(new StringResource(context, NEXT_ACTION).toString()) {
            public void actionPerformed(ActionEvent e) {
                nextItem();
            }
        };
        nextAction.putValue(strings[0], new Integer(new StringResource(context, NEXT_ACTION_MNEMONIC).toString().charAt(0)));
    }

    protected void initPreviousAction() {
        previousAction = new AbstractAction(new StringResource(context, PREVIOUS_ACTION).toString()) {
            public void actionPerformed(ActionEvent e) {
                previousItem();
            }
        };
        previousAction.putValue(strings[0], new Integer(new StringResource(context, PREVIOUS_ACTION_MNEMONIC).toString().charAt(0)));
    }

    protected void addStep(JComponent step) {
        Assert.notNull(step);
        // The step's toString is used as its card name. Two steps with equal toString values would
        // share one card name, and showing that name would not tell them apart.
        steps.add(step);
        content.add(step, step.toString());
    }

    @Override
    protected JPanel createButtonBar() {
        setButtonsAccess();

        // The three arguments are the MigLayout layout, column and row constraints, taken from
        // strings.
        JPanel buttonBar = new JPanel(new MigLayout(strings[6], strings[4], ""));
        JButton ok = new JButton(okAction);
        JButton cancel = new JButton(cancelAction);
        UITools.makeSameWidth(ok, cancel);
        JButton previous = new JButton(previousAction);
        JButton next = new JButton(nextAction);
        UITools.makeSameWidth(previous, next);
        buttonBar.add(previous, strings[3]);
        buttonBar.add(next);
        buttonBar.add(ok, strings[5]);
        buttonBar.add(cancel);
        buttonBar.setBorder(UITools.createRecommendedBorder());
        return buttonBar;
    }

    protected void nextItem() {
        // With three steps, next moves currentItem from 0 to 1 to 2 and then does nothing more.
        if (!isLastStep() && allowsNext()) {
            currentItem++;
            setupView();
        }
    }

    protected void previousItem() {
        if (!isFirstStep() && allowsPrevious()) {
            currentItem--;
            setupView();
        }
    }

    protected boolean isLastStep() {
        // With no steps this compares against -1 and is never true. In that state allowsNext and
        // allowsPrevious throw IndexOutOfBoundsException.
        return currentItem == steps.size() - 1;
    }

    protected boolean isFirstStep() {
        return currentItem == 0;
    }

    protected boolean allowsNext() {
        JComponent step = (JComponent) steps.get(currentItem);
        // Steps that are not WizardPanels never block navigation.
        return !(step instanceof WizardPanel) || ((WizardPanel) step).allowsNext();
    }

    protected boolean allowsPrevious() {
        JComponent step = (JComponent) steps.get(currentItem);
        return !(step instanceof WizardPanel) || ((WizardPanel) step).allowsPrevious();
    }

    protected void setupView() {
        JComponent step = (JComponent) steps.get(currentItem);
        ((CardLayout) content.getLayout()).show(content, step.toString());
        setButtonsAccess();
        // The current title is reapplied after the card changes.
        setTitle(getTitle());
    }

    protected void setButtonsAccess() {
        // With three steps, for example, index 0 enables only next, 1 enables previous and next,
        // and 2 enables previous and OK.
        previousAction.setEnabled(!isFirstStep());
        nextAction.setEnabled(!isLastStep());
        okAction.setEnabled(isLastStep());
    }

    // Single-character strings get an extra XOR before the main decoding.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x57;
        }
        return chars;
    }

    // XORs each character with a key that cycles every five positions.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The array is changed in place and then interned, so equal results share one String
        // instance.
        return new String(chars).intern();
    }
}
