/*
 * Wraps one group's evaluation as a Runnable, so it can run on another thread; run passes the
 * stored group to the visitor's evaluate method.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.vfs.Group;

class GroupEvaluationTask implements Runnable {
    final ResourceVisitor indexer;
    final Group group;
    final SearchingService searchingService;

    GroupEvaluationTask(SearchingService searchingService, ResourceVisitor indexer, Group group) {
        this.searchingService = searchingService;
        this.indexer = indexer;
        this.group = group;
    }

    public void run() {
        this.indexer.evaluate(this.group);
    }
}
