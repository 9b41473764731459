package com.elrorio.util.gui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.elrorio.util.task.AbstractTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TaskPerformerTest {
    private final List<String> done = new ArrayList<String>();

    private AbstractTask task(final String name, final Exception failure) {
        return new AbstractTask(name) {
            protected void execute() throws Exception {
                if (failure != null) {
                    // A failing task throws before recording its name, so done lists only
                    // completed tasks.
                    throw failure;
                }
                done.add(getName());
            }
        };
    }

    @Test
    public void runsTheTasksInOrderAndStopsAtTheFirstFailure() {
        IOException failure = new IOException("lost");
        try {
            // start runs the tasks before returning; the first failure stops the run, "c" never
            // executes, and the IOException is kept as the cause.
            new TaskPerformer(null, "t", true, new AbstractTask[]{task("a", null), task("b", failure), task("c", null)}).start();
            fail();
        } catch (TaskPerformer.ExecutionException e) {
            assertSame(failure, e.getCause());
        }
        assertEquals(1, done.size());
        assertEquals("a", done.get(0));
    }
}
