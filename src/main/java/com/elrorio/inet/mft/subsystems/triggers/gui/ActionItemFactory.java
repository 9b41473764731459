/*
 * A factory that turns a workflow Action into the GUI item that edits it. ComponentFactory is a
 * composite: it holds delegate factories and hands each action to the first one whose supports
 * returns true. Both supports and create go through the same find, so they always agree on which
 * delegate owns an action. Callers should check supports before create, because create asserts
 * that a delegate was found before delegating.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.Assert;

public interface ActionItemFactory {

    public boolean supports(Action action);

    public ActionItem create(Action action);

    public static class ComponentFactory implements ActionItemFactory {

        /**
         * Delegates in constructor order. That order decides priority when more than one factory
         * accepts the same action.
         */
        private final ActionItemFactory[] factories;
        private static final String message;

        public ComponentFactory(ActionItemFactory... factories) {
            this.factories = factories;
        }

        public boolean supports(Action action) {
            return find(action) != null;
        }

        /**
         * Looks up the delegate a second time rather than caching it from supports, so the result
         * stays correct even if supports was never called.
         */
        public ActionItem create(Action action) {
            ActionItemFactory factory = find(action);
            Assert.isTrue(factory != null, message);
            return factory.create(action);
        }

        /**
         * Linear scan that stops at the first match. With no delegates, or none accepting the
         * action, it returns null, which makes supports false and fails the assertion in create.
         */
        private ActionItemFactory find(Action action) {
            for (ActionItemFactory factory : factories) {
                if (factory.supports(action)) {
                    return factory;
                }
            }
            return null;
        }

        // First pass of unmasking a string constant.
        private static char[] xorChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x1f;
            }
            return chars;
        }

        // Second pass of unmasking: XOR with a repeating five-value key.
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 32;
                        break;
                    case 1:
                        key = 1;
                        break;
                    case 2:
                        key = 110;
                        break;
                    case 3:
                        key = 18;
                        break;
                    default:
                        key = 31;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

        static {
            // Built once at class initialization; used only as the assertion text in create.
            message = decode(xorChars(""));
        }
    }
}
