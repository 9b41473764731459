/*
 * Declares the contract for turning an arbitrary object into an ExpressionContext, along with a
 * composite implementation and the checked exception all factories use. ComponentFactory asks each
 * member factory, in collection order, for a context and merges the results into one with
 * ExpressionContext.add. A failure from any member stops the merge and propagates to the caller.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.Collection;

public interface ExpressionContextFactory {

    ExpressionContext create(Object object) throws CreationException;

    public static class ComponentFactory implements ExpressionContextFactory {

        /**
         * Held by reference; the varargs constructor builds it with CollectionTools.list, and
         * addFactory relies on the collection accepting add.
         */
        private final Collection<ExpressionContextFactory> factories;

        public ComponentFactory(Collection<ExpressionContextFactory> factories) {
            Assert.notNull(factories);

            this.factories = factories;
        }

        public ComponentFactory(ExpressionContextFactory... factories) {
            this(CollectionTools.list(factories));
        }

        /**
         * Factories added after construction take part in every later create call.
         */
        public void addFactory(ExpressionContextFactory factory) {
            Assert.notNull(factory);

            factories.add(factory);
        }

        public ExpressionContext create(Object object) throws CreationException {
            // With the shared singleShot flag set, only the first member factory contributes.
            boolean singleShot = CreatorsValueFactory.singleShot;
            ExpressionContext context = new ExpressionContext();

            for (ExpressionContextFactory factory : factories) {
                // A CreationException from a member propagates at once, so members after it are
                // never consulted.
                context.add(factory.create(object));
                if (singleShot) {
                    break;
                }
            }

            return context;
        }

        // XOR-masked string constant, decoded at class load
        private static final String prefix = fromXorChars(toXorChars(""));

        private static char[] toXorChars(String encoded) {
            char[] chars = encoded.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 20;
            }
            return chars;
        }

        private static String fromXorChars(char[] chars) {
            final int length = chars.length;
            for (int i = 0, charsLength = length; i < charsLength; ++i) {
                int aChar = chars[i];
                switch (i % 5) {
                    case 0:
                        aChar ^= 27;
                        break;
                    case 1:
                        aChar ^= 19;
                        break;
                    case 2:
                        aChar ^= 8;
                        break;
                    case 3:
                        aChar ^= 'x';
                        break;
                    default:
                        aChar ^= 20;
                        break;
                }
                chars[i] = (char) aChar;
            }
            return new String(chars).intern();
        }

        public String toString() {
            return prefix + factories + '}';
        }

    }

    /**
     * Checked, so every caller of create must handle it; the implementations use it to wrap
     * reflective and lookup failures.
     */
    public static class CreationException extends Exception {

        public CreationException() {
        }

        public CreationException(String message) {
            super(message);
        }

        public CreationException(String message, Throwable throwable) {
            super(message, throwable);
        }

        public CreationException(Throwable throwable) {
            super(throwable);
        }

    }

}
