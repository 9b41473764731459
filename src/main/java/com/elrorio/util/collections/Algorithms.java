/*
 * Static helpers for filtering, searching, looping, copying, converting to arrays, and set-like
 * difference and intersection over iterators, collections and arrays. Most operations are written
 * once for an Iterator. The Collection overload passes collection.iterator(), and the array
 * overload wraps the array in ArrayIterator. Filtering happens lazily in FilterIterator and
 * mapping in TransformIterator, and copyIf drains such an iterator into a new list. Copy, toArray,
 * difference and intersection all end in copyIf. Calls advance the iterator they are given, so it
 * cannot be reused for a second pass.
 */
package com.elrorio.util.collections;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.Copyable;
import com.elrorio.util.functor.BinaryPredicate;
import com.elrorio.util.functor.Identity;
import com.elrorio.util.functor.Predicate;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.functor.UnaryProcedure;
import com.elrorio.util.functor.adapters.BoundFirstUnaryPredicate;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class Algorithms {

    /**
     * The filtered view is drained, so elements keep their iteration order and duplicates are
     * kept. An empty or fully rejected input yields an empty list, never null. For input [1, 2, 3,
     * 4] and an even-number predicate, the result is [2, 4].
     */
    public static <T> List<T> copyIf(final Iterator<T> iterator, final UnaryPredicate<? super T> predicate) {
        final List<T> res = CollectionTools.newLinkedList();
        final Iterator<T> filtered = FilterIterator.adapt(iterator, predicate);
        while (filtered.hasNext()) {
            res.add(filtered.next());
        }
        return res;
    }

    public static <T> List<T> copyIf(final Collection<T> collection, final UnaryPredicate<? super T> predicate) {
        return copyIf(collection.iterator(), predicate);
    }

    public static <T> List<T> copyIf(final T[] arr, final UnaryPredicate<? super T> predicate) {
        return copyIf(ArrayIterator.iterator(arr), predicate);
    }

    public static <T> int count(final Iterator<T> iterator, final UnaryPredicate<? super T> predicate) {
        int res = 0;
        final Iterator<T> filtered = FilterIterator.adapt(iterator, predicate);
        while (filtered.hasNext()) {
            res++;
        }
        return res;
    }

    public static <T> int count(final Collection<T> collection, final UnaryPredicate<? super T> predicate) {
        return count(collection.iterator(), predicate);
    }

    public static <T> int count(final T[] arr, final UnaryPredicate<? super T> predicate) {
        return count(ArrayIterator.iterator(arr), predicate);
    }

    /**
     * Only the first match is pulled from the lazy filter, so the base iterator stops just past
     * it. With no match, defValue is returned. A matching element that is itself null also returns
     * null, and the caller cannot tell that apart from a null default.
     */
    public static <T> T find(final Iterator<T> iterator, final UnaryPredicate<? super T> predicate, final T defValue) {
        final Iterator<T> filtered = FilterIterator.adapt(iterator, predicate);
        return (filtered.hasNext() ? filtered.next() : defValue);
    }

    public static <T> T find(final Collection<T> collection, final UnaryPredicate<? super T> predicate, final T defValue) {
        return find(collection.iterator(), predicate, defValue);
    }

    public static <T> T find(final T[] arr, final UnaryPredicate<? super T> predicate, final T defValue) {
        return find(ArrayIterator.iterator(arr), predicate, defValue);
    }

    /**
     * Null is the default, so a null result means either no match or a null match.
     */
    public static <T> T find(final Iterator<T> iterator, final UnaryPredicate<? super T> predicate) {
        return find(iterator, predicate, null);
    }

    public static <T> T find(final Collection<T> collection, final UnaryPredicate<? super T> predicate) {
        return find(collection.iterator(), predicate);
    }

    public static <T> T find(final T[] arr, final UnaryPredicate<? super T> predicate) {
        return find(ArrayIterator.iterator(arr), predicate);
    }

    /**
     * The continue condition is evaluated before each element, ahead of hasNext, so once it turns
     * false no further element is taken from the iterator. The procedure is returned with its
     * concrete type U, so a caller can read back any state it gathered.
     */
    public static <T, U extends UnaryProcedure<? super T>> U forEach(final Iterator<T> iterator, final U procedure, final Predicate predicate) {
        while (predicate.evaluate() && iterator.hasNext()) {
            procedure.evaluate(iterator.next());
        }
        return procedure;
    }

    public static <T, U extends UnaryProcedure<? super T>> U forEach(final Collection<T> collection, final U procedure, final Predicate predicate) {
        return forEach(collection.iterator(), procedure, predicate);
    }

    public static <T, U extends UnaryProcedure<? super T>> U forEach(final T[] arr, final U procedure, final Predicate predicate) {
        return forEach(ArrayIterator.iterator(arr), procedure, predicate);
    }

    /**
     * Runs over the iterator with Predicate.TRUE as the continue condition.
     */
    public static <T, U extends UnaryProcedure<? super T>> U forEach(final Iterator<T> iterator, final U procedure) {
        return forEach(iterator, procedure, Predicate.TRUE);
    }

    public static <T, U extends UnaryProcedure<? super T>> U forEach(final Collection<T> collection, final U procedure) {
        return forEach(collection.iterator(), procedure);
    }

    public static <T, U extends UnaryProcedure<? super T>> U forEach(final T[] arr, final U procedure) {
        return forEach(ArrayIterator.iterator(arr), procedure);
    }

    /**
     * Each element passes through Identity and is accepted by UnaryPredicate.True, giving a new
     * list built by copyIf in the source order.
     */
    public static <T, U> List<U> copy(final Iterator<T> iterator) {
        return copyIf(TransformIterator.adapt(iterator, new Identity()), new UnaryPredicate.True());
    }

    public static <T, U> List<U> copy(final Collection<T> collection) {
        return copy(collection.iterator());
    }

    public static <T, U> List<U> copy(final T[] arr) {
        return copy(ArrayIterator.iterator(arr));
    }

    /**
     * Elements are first mapped into a list, because the final size is unknown until the iterator
     * ends. Array.newInstance then creates an array of resultClass of exactly that size, so
     * List.toArray fills and returns that same array. Three strings mapped by a length function
     * with Integer.class give an Integer[3].
     */
    public static <T, R> R[] toArray(final Iterator<T> iterator, final Class<R> resultClass, final UnaryFunction<? super T, ? extends R> function) {
        final List<R> resList = copy(TransformIterator.adapt(iterator, function));
        return resList.toArray((R[]) Array.newInstance(resultClass, resList.size()));
    }

    public static <T, R> R[] toArray(final Collection<T> collection, final Class<R> resultClass, final UnaryFunction<? super T, ? extends R> function) {
        return toArray(collection.iterator(), resultClass, function);
    }

    /**
     * Identity is the mapping, so each element is stored as it is and must be an instance of
     * resultClass, or List.toArray throws ArrayStoreException.
     */
    public static <T, R> R[] toArray(final Collection<T> collection, final Class<R> resultClass) {
        return (R[]) toArray(collection, resultClass, new Identity());
    }

    public static <T, R> R[] toArray(final Iterator<T> iterator, final Class<R> resultClass) {
        return (R[]) toArray(iterator, resultClass, new Identity());
    }

    public static <T, R> R[] toArray(final T[] arr, final Class<R> resultClass) {
        return toArray(ArrayIterator.iterator(arr), resultClass);
    }
    
    /**
     * Keeps, in order, each element for which no element of collection satisfies predicate. Each
     * check scans collection through Contained, so the cost grows with the product of both sizes.
     */
    public static <T, U> Collection<T> difference(final Iterator<T> iterator, final Collection<U> collection, final BinaryPredicate<? super T, ? super U> predicate) {
        return copyIf(iterator, UnaryPredicate.not(new Contained<T, U>(collection, predicate)));
    }
    
    public static <T, U> Collection<T> difference(final Collection<T> collection, final Collection<U> another, final BinaryPredicate<? super T, ? super U> predicate) {
        return difference(collection.iterator(), another, predicate);
    }
    
    /**
     * Keeps each element that predicate matches with at least one element of collection, using the
     * same per-element scan as difference.
     */
    public static <T, U> Collection<T> intersection(final Iterator<T> iterator, final Collection<U> collection, final BinaryPredicate<? super T, ? super U> predicate) {
        return copyIf(iterator, new Contained<T, U>(collection, predicate));
    }

    public static <T, U> Collection<T> intersection(final Collection<T> collection, final Collection<U> another, final BinaryPredicate<? super T, ? super U> predicate) {
        return intersection(collection.iterator(), another, predicate);
    }

    /**
     * Walks the whole iterator and returns the last element seen. An empty iterator gives null,
     * and so does a last element that is null.
     */
    public static <T> T lastElement(Iterator<T> iterator) {
        T element = null;
        while (iterator.hasNext()) {
            element = iterator.next();
        }
        return element;
    }

    public static <T> T lastElement(Collection<T> collection) {
        return lastElement(collection.iterator());
    }

    /**
     * Unlike copy, this calls copy() on each element, so the new list holds the Copyable copies. A
     * null element stops it with a NullPointerException.
     */
    public static <T extends Copyable<T>> List<T> clone(Iterator<T> iterator) {
        List<T> list = CollectionTools.newLinkedList();
        while (iterator.hasNext()) {
            list.add(iterator.next().copy());
        }
        return list;
    }

    public static <T extends Copyable<T>> List<T> clone(Collection<T> collection) {
        return clone(collection.iterator());
    }

    public static <T extends Copyable<T>> List<T> clone(T[] arr) {
        return clone(ArrayIterator.iterator(arr));
    }

    /**
     * Private, so the class only holds static methods.
     */
    private Algorithms() {
    }

    /**
     * Predicate that tests an object against the elements of collection. The test is find over the
     * collection with a BoundFirstUnaryPredicate built from predicate and the object.
     */
    public static class Contained<T, U> extends UnaryPredicate<T> {
        private final Collection<U> collection;
        private final BinaryPredicate<? super T, ? super U> predicate;

        private Contained(final Collection<U> collection, final BinaryPredicate<? super T, ? super U> predicate) {
            this.collection = collection;
            this.predicate = predicate;
        }

        @Override
        public boolean evaluate(T object) {
            // Because the test is find != null, a matching element that is null does not count as
            // contained.
            return find(collection, new BoundFirstUnaryPredicate(predicate, object)) != null;
        }
    }
}
