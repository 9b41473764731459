package com.elrorio.inet.mft.workflow;

import static org.junit.Assert.fail;

import com.elrorio.inet.mft.workflow.actions.ZipFileAction;

import org.junit.Test;

/**
 * A trigger's actions: each one is created with the name of its resource bundle, an empty hidden
 * string, so the trigger service stops at creating it.
 */
public class WorkflowActionsTest {

    @Test
    public void actionStopsAtItsEmptyResourceName() {
        try {
            // ZipFileAction stands for the rest: each takes its resource name at creation, where
            // the refusal happens.
            new ZipFileAction();
            fail("an action was created with an empty resource name");
        } catch (IllegalArgumentException expected) {
        }
    }
}
