package com.elrorio.util.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.util.Attemptable;
import com.elrorio.util.BooleanLock;
import com.elrorio.util.ThreadPool;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class ExecutorsTest {

    static class Step extends AbstractTask {
        final List<String> log;

        Step(String name, List<String> log) {
            super(name);
            this.log = log;
        }

        protected void execute() {
            log.add(getName());
        }
    }

    @Test(timeout = 10000)
    public void singleThreadedExecutorRunsTasksInOrder() {
        List<String> log = new CopyOnWriteArrayList<String>();
        SingleThreadedExecutor executor = new SingleThreadedExecutor(true);
        executor.start();
        Step last = new Step("c", log);
        executor.addTask(new Step("a", log));
        executor.addTask(new Step("b", log));
        executor.addTask(last);
        // One thread runs the tasks in the order they were added, so waiting on the last task
        // covers all three.
        last.waitUntilStarted(5000);
        last.waitUntilDone();
        executor.stop();
        assertEquals(java.util.Arrays.asList("a", "b", "c"), log);
    }

    @Test(timeout = 10000)
    public void multiThreadedExecutorRunsTasksSideBySide() throws Exception {
        final CountDownLatch bothRunning = new CountDownLatch(2);
        final CountDownLatch release = new CountDownLatch(1);
        // start() is never called, yet both tasks run, as the latch shows.
        MultiThreadedExecutor executor = new MultiThreadedExecutor(true);
        for (int i = 0; i < 2; i++) {
            executor.addTask(new AbstractTask("blocking") {
                protected void execute() throws Exception {
                    bothRunning.countDown();
                    release.await();
                }
            });
        }
        // Neither task is released until both have counted down. That only happens if they run at
        // the same time, so a single worker would time out here.
        assertTrue(bothRunning.await(5, TimeUnit.SECONDS));
        // The blocked tasks are released before stop so they can end.
        release.countDown();
        executor.stop();
        assertFalse(executor.isStarted());
    }

    @Test(timeout = 10000)
    public void threadPoolRunsCommandsOnItsWorkers() throws Exception {
        // With two workers, the five commands queue up and run on at most two distinct threads.
        ThreadPool pool = new ThreadPool(2);
        final CountDownLatch done = new CountDownLatch(5);
        final List<String> threads = Collections.synchronizedList(new java.util.ArrayList<String>());
        for (int i = 0; i < 5; i++) {
            pool.execute(new Runnable() {
                public void run() {
                    threads.add(Thread.currentThread().getName());
                    done.countDown();
                }
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(new java.util.HashSet<String>(threads).size() <= 2);
        // The workers are stopped so their threads do not outlive the test.
        pool.stopAllWorkers();
    }

    @Test
    public void attemptableRetriesUntilTheOperationSucceeds() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        String result = new Attemptable<String>(new Callable<String>() {
            public String call() throws Exception {
                if (calls.incrementAndGet() < 3) {
                    throw new IOException("busy");
                }
                return "done";
            }
        }, 1L, 3).call();
        assertEquals("done", result);
        assertEquals(3, calls.get());
    }

    @Test
    public void attemptableGivesUpWithTheLastFailure() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        try {
            new Attemptable<Void>(new Callable<Void>() {
                public Void call() throws Exception {
                    throw new IOException("failure " + calls.incrementAndGet());
                }
            }, 1L, 2).call();
            fail();
        } catch (IOException e) {
            assertEquals("failure 2", e.getMessage());
        }
    }

    @Test(timeout = 10000)
    public void booleanLockWaitEndsWhenTheValueIsSetOrTheTimeoutPasses() throws Exception {
        final BooleanLock lock = new BooleanLock(false);
        // Nothing sets the value, so the wait ends false once the timeout passes.
        assertFalse(lock.waitUntilTrue(50L));
        new Thread(new Runnable() {
            public void run() {
                lock.setValue(true);
            }
        }).start();
        // The wait ends true once the other thread sets the value.
        assertTrue(lock.waitUntilTrue(5000L));
    }
}
