package com.elrorio.util.task;

/**
 * Runs the tasks it is given on threads of its own.
 */
public interface TaskExecutor {

    void addTask(Task task);

    void start();

    /** Stops running tasks: the running ones are interrupted. */
    void stop();

    /**
     * True from start() until stop().
     */
    boolean isStarted();
}
