/*
 * One-argument predicate with not/and/or combinators that build Not, And and Or nodes. And and Or
 * keep a flattened linked list of members and short-circuit in order. It owns the static
 * loopBreakFlag that other classes in this package also read. Here and() and And.add ignore the
 * flag and always fold and flatten fully, while or(), Or.add and both evaluate loops honour it.
 */
package com.elrorio.util.functor;

import com.elrorio.util.CollectionTools;

import java.util.List;

public abstract class UnaryPredicate<V> {

    public static <V> UnaryPredicate<V> not(UnaryPredicate<? super V> base) {
        return new Not<V>(base);
    }

    public abstract boolean evaluate(V value);

    /**
     * Left fold over every argument: p.and(q, r) gives And(And(p, q), r), which is flattened to
     * one And of [p, q, r]. With no arguments it returns p itself.
     */
    public UnaryPredicate<V> and(UnaryPredicate<? super V>... others) {
        UnaryPredicate<V> result = this;
        for (UnaryPredicate<? super V> other : others) {
            result = new And<V>(result, other);
        }
        return result;
    }

    public UnaryPredicate<V> or(UnaryPredicate<? super V>... others) {
        int flag = UnaryPredicate.loopBreakFlag;
        UnaryPredicate<V> result = this;
        for (UnaryPredicate<? super V> other : others) {
            result = new Or<V>(result, other);
            if (flag != 0) {
                break;
            }
        }
        return result;
    }

    public static class Not<T> extends UnaryPredicate<T> {

        private final UnaryPredicate<? super T> base;

        public Not(UnaryPredicate<? super T> base) {
            this.base = base;
        }

        @Override
        public boolean evaluate(T value) {
            return !base.evaluate(value);
        }
    }

    public static class Or<T> extends UnaryPredicate<T> {

        private final List<UnaryPredicate<? super T>> predicates = CollectionTools.newLinkedList();

        public Or(UnaryPredicate<? super T> left, UnaryPredicate<? super T> right) {
            add(left);
            add(right);
        }

        @Override
        public boolean evaluate(T value) {
            int flag = UnaryPredicate.loopBreakFlag;
            for (UnaryPredicate<? super T> predicate : predicates) {
                if (predicate.evaluate(value)) {
                    return true;
                }
                if (flag != 0) {
                    break;
                }
            }
            return false;
        }

        @SuppressWarnings("unchecked")
        private void add(UnaryPredicate<? super T> toAdd) {
            // With the flag at 0, a nested Or is replaced by its members. Otherwise its members
            // are copied and the nested Or is appended as well, and evaluate then checks only the
            // first copied member.
            if (toAdd instanceof Or) {
                predicates.addAll(((Or) toAdd).predicates);
                if (UnaryPredicate.loopBreakFlag == 0) {
                    return;
                }
            }
            predicates.add(toAdd);
        }
    }

    public static class And<T> extends UnaryPredicate<T> {

        private final List<UnaryPredicate<? super T>> predicates = CollectionTools.newLinkedList();

        public And(UnaryPredicate<? super T> left, UnaryPredicate<? super T> right) {
            add(left);
            add(right);
        }

        @Override
        public boolean evaluate(T value) {
            // With the flag non-zero, only the first member is tested and its answer is the
            // result, so an And of [p, q] ignores q.
            int flag = UnaryPredicate.loopBreakFlag;
            for (UnaryPredicate<? super T> predicate : predicates) {
                if (!predicate.evaluate(value)) {
                    return false;
                }
                if (flag != 0) {
                    break;
                }
            }
            return true;
        }

        @SuppressWarnings("unchecked")
        private void add(UnaryPredicate<? super T> toAdd) {
            // Unlike Or.add, this always flattens and never adds the And operand itself.
            if (toAdd instanceof And) {
                predicates.addAll(((And) toAdd).predicates);
            } else {
                predicates.add(toAdd);
            }
        }
    }

    public static class False<T> extends UnaryPredicate<T> {

        /**
         * A parameter typed Object still overrides evaluate(T), since T erases to Object. The
         * result is constant for any input, null included.
         */
        @Override
        public boolean evaluate(Object value) {
            return false;
        }
    }

    public static class True<T> extends UnaryPredicate<T> {

        @Override
        public boolean evaluate(Object value) {
            return true;
        }
    }

    // A non-zero value makes the combinator loops stop after the first element.
    public static int loopBreakFlag;
}
