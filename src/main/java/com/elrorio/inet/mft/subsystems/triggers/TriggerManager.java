/*
 * Keeps a bounded in-memory history of trigger runs, each recorded as a TriggerState with an id
 * drawn from a sequence. add records a run for a given job, addFailed records one already marked
 * failed with job id 0, and once the list grows past maxSize the oldest entry is dropped, so at
 * most maxSize states are kept. getStates returns a snapshot array and cancel marks the state with
 * a given id as cancelled; all list access is synchronized on the manager.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.inet.mft.TriggerState;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Sequence;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.List;

public class TriggerManager {

    private final int maxSize;
    private final List<TriggerState> states;
    private final Sequence sequence;

    public TriggerManager(int maxSize) {
        // maxSize must be positive, otherwise the assertion fails with the first constant as its
        // message.
        Assert.greater(maxSize, 0L, encodedStrings[0]);

        this.maxSize = maxSize;

        states = CollectionTools.newLinkedList();
        sequence = new Sequence(0L, Integer.MAX_VALUE);
    }

    public TriggerState add(Trigger trigger, Object object, int jobId) {
        // nextValue is called before addState takes the lock, so under concurrent calls states may
        // be appended in an order other than their ids.
        return addState(new TriggerState(sequence.nextValue(), trigger.getName(), object.getClass().getSimpleName(), jobId));
    }

    public void addFailed(Trigger trigger, Object object) {
        // Marked failed before it is added, so a reader of getStates never sees this state in an
        // unfailed form.
        TriggerState triggerState = new TriggerState(sequence.nextValue(), trigger.getName(), object.getClass().getSimpleName(), 0);
        triggerState.failed();
        addState(triggerState);
    }

    public synchronized TriggerState[] getStates() {
        // Copies the list but not the states, so later changes to a returned TriggerState, such as
        // a cancel, show through.
        return states.toArray(new TriggerState[states.size()]);
    }

    public synchronized void cancel(final long id) {
        TriggerState state = Algorithms.find(states, new UnaryPredicate<TriggerState>() {
            public boolean evaluate(TriggerState state) {
                return state.getId() == id;
            }
        });

        // An unknown id, or one already dropped from the history, is ignored without error.
        if (state != null) {
            state.cancel();
        }
    }

    // XOR-masked string constants, decoded at class load
    private static final String[] encodedStrings =
            {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
            };

    public String toString() {
        return encodedStrings[1] + maxSize + encodedStrings[2] + states + '}';
    }

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '7';
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        final int length = chars.length;
        for (int i = 0, charsLength = length; i < charsLength; ++i) {
            int aChar = chars[i];
            switch (i % 5) {
                case 0:
                    aChar ^= 1;
                    break;
                case 1:
                    aChar ^= 9;
                    break;
                case 2:
                    aChar ^= '\031';
                    break;
                case 3:
                    aChar ^= '(';
                    break;
                default:
                    aChar ^= '7';
                    break;
            }
            chars[i] = (char) aChar;
        }
        return new String(chars).intern();
    }

    private synchronized TriggerState addState(TriggerState state) {
        states.add(state);
        adjustSize();
        return state;
    }

    /**
     * Runs under the addState lock; a single removal suffices because each add grows the list by
     * one. With maxSize 2, adding a third state removes the first and leaves two.
     */
    private void adjustSize() {
        if (states.size() > maxSize) {
            // Index 0 is the oldest entry, since states are always appended at the end.
            states.remove(0);
        }
    }

}
