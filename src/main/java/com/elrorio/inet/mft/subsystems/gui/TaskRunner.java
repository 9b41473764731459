/*
 * Runs a ManagementTask as a LongTask attached to the application frame, with a title taken from a
 * resource bundle. runTask calls start, then assertSuccess, and only then gives back the same task
 * object, so callers read results from the task they passed in. execute is the override that runs
 * the task, which is why it calls nothing but task.run.
 */
package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.management.ManagementTask;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.LongTask;

public class TaskRunner<R extends ManagementTask> extends LongTask {

    /**
     * Entry 1 names the resource bundle and entry 0 is the key of the title passed to LongTask.
     */
    private static final String[] labels =
        {
            decode(toCharArray("")),
            decode(toCharArray(""))
        };

    protected final EventContext eventContext;
    protected final R task;

    public TaskRunner(EventContext eventContext, R task) {
        // The call to super must come first, so the bundle is opened inline in the argument list
        // and not kept in a field.
        super(Registry.getFrame(), new Resources(labels[1]).getString(labels[0]), true);

        // Both arguments are required; null is rejected after super has already run.
        Assert.notNull(eventContext);
        this.eventContext = eventContext;

        Assert.notNull(task);
        this.task = task;
    }

    /**
     * The task is returned only if assertSuccess returns normally; any Throwable it raises reaches
     * the caller instead.
     */
    public R runTask() throws Throwable {
        start();

        assertSuccess();
        return task;
    }

    @Override
    protected void execute() throws Exception {
        // Any exception from task.run leaves execute unchanged, for LongTask to handle.
        task.run();
    }

    /**
     * Only a one-character string is changed, by XOR with a fixed value; longer strings pass
     * through unchanged.
     */
    private static char[] toCharArray(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xd;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] array) {
        // Five keys repeat in turn, chosen by index modulo 5.
        for (int i = 0; i < array.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 13;
                    break;
            }
            array[i] = (char) (array[i] ^ key);
        }
        return new String(array).intern();
    }

}
