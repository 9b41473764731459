package com.elrorio.inet.mft.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.event.CommonEventContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The management GUI's tasks: each one runs its function on the manager the GUI registered (under
 * its empty hidden registry key), and keeps the manager's failure as its error.
 */
public class ManagementTasksTest {

    /**
     * Each manager call the proxy receives is recorded as "method firstArgument", in call order.
     */
    private final List<String> calls = new ArrayList<>();

    @After
    public void forgetManager() {
        // The Registry is static and shared by the whole JVM. Removing the manager after each test
        // keeps the proxy from reaching other tests.
        Registry.remove("");
    }

    private void register(Throwable failure) {
        Registry.set("", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Manager.class},
                (proxy, method, args) -> {
                    // A proxy receives null args for a method without parameters, so only manager
                    // methods that take an argument can be recorded.
                    calls.add(method.getName() + " " + args[0]);
                    if (failure != null) throw failure;
                    return null;
                }));
    }

    @Test
    public void taskRunsItsFunctionOnTheManager() {
        register(null);
        StartDomain task = new StartDomain(new CommonEventContext(), "domain");
        task.run();
        assertTrue(task.isSuccessful());
        assertEquals(List.of("startDomain domain"), calls);
    }

    @Test
    public void managerFailureIsTheTasksError() {
        Manager.ManagerException failure = new Manager.ManagerException("refused");
        register(failure);
        StopDomain task = new StopDomain(new CommonEventContext(), "domain");
        task.run();
        assertFalse(task.isSuccessful());
        Throwable error = task.getError();
        // The task may invoke the manager reflectively, which wraps the failure once. Either way,
        // the very instance thrown must come out.
        if (error instanceof InvocationTargetException) error = error.getCause();
        assertSame(failure, error);
        assertEquals(List.of("stopDomain domain"), calls);
    }
}
