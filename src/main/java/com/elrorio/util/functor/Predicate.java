/*
 * Argument-free predicate with shared TRUE and FALSE constants and the same not/and/or combinators
 * as the pair form. and() and or() fold varargs into And/Or nodes that flatten nested nodes of
 * their own kind and short-circuit in list order. Each loop reads UnaryPredicate.loopBreakFlag and
 * stops after the first element when it is non-zero. Unlike BinaryPredicate.or, this or() never
 * changes the flag.
 */
package com.elrorio.util.functor;

import com.elrorio.util.CollectionTools;

import java.util.List;

public abstract class Predicate {

    public static final Predicate TRUE = new Predicate() {
        @Override
        public boolean evaluate() {
            return true;
        }
    };

    public static final Predicate FALSE = new Predicate() {
        @Override
        public boolean evaluate() {
            return false;
        }
    };

    public static Predicate not(Predicate predicate) {
        return new Not(predicate);
    }

    public abstract boolean evaluate();

    public Predicate and(Predicate... others) {
        int flag = UnaryPredicate.loopBreakFlag;
        Predicate result = this;
        for (Predicate other : others) {
            result = new And(result, other);
            if (flag != 0) {
                break;
            }
        }
        return result;
    }

    /**
     * With the flag at 0, p.or(q, r) yields one Or holding [p, q, r]. With the flag non-zero, only
     * Or(p, q) is built and r is ignored.
     */
    public Predicate or(Predicate... others) {
        int flag = UnaryPredicate.loopBreakFlag;
        Predicate result = this;
        for (Predicate other : others) {
            result = new Or(result, other);
            if (flag != 0) {
                break;
            }
        }
        return result;
    }

    public static class Not extends Predicate {

        private final Predicate base;

        public Not(Predicate base) {
            this.base = base;
        }

        @Override
        public boolean evaluate() {
            return !base.evaluate();
        }
    }

    public static class Or extends Predicate {

        private final List<Predicate> predicates = CollectionTools.newLinkedList();

        public Or(Predicate left, Predicate right) {
            add(left);
            add(right);
        }

        @Override
        public boolean evaluate() {
            int flag = UnaryPredicate.loopBreakFlag;
            for (Predicate predicate : predicates) {
                if (predicate.evaluate()) {
                    return true;
                }
                if (flag != 0) {
                    break;
                }
            }
            return false;
        }

        private void add(Predicate toAdd) {
            if (toAdd instanceof Or) {
                predicates.addAll(((Or) toAdd).predicates);
                if (UnaryPredicate.loopBreakFlag == 0) {
                    return;
                }
            }
            predicates.add(toAdd);
        }
    }

    /**
     * Declared without static, so each And is an inner instance bound to the Predicate that
     * created it. and() passes this implicitly, and code outside needs an enclosing Predicate to
     * construct one.
     */
    public class And extends Predicate {

        private final List<Predicate> predicates = CollectionTools.newLinkedList();

        public And(Predicate left, Predicate right) {
            add(left);
            add(right);
        }

        @Override
        public boolean evaluate() {
            int flag = UnaryPredicate.loopBreakFlag;
            for (Predicate predicate : predicates) {
                if (!predicate.evaluate()) {
                    return false;
                }
                if (flag != 0) {
                    break;
                }
            }
            return true;
        }

        private void add(Predicate toAdd) {
            // Follows the same rule as Or.add: members of an And operand are copied, and the
            // operand itself is also appended only when the flag is non-zero.
            if (toAdd instanceof And) {
                predicates.addAll(((And) toAdd).predicates);
                if (UnaryPredicate.loopBreakFlag == 0) {
                    return;
                }
            }
            predicates.add(toAdd);
        }
    }
}
