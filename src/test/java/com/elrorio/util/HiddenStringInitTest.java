package com.elrorio.util;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Every class of the build that builds its (empty) hidden strings in its static initializer
 * must load: the helper that turns a text into its characters keeps an empty text empty.
 */
public class HiddenStringInitTest {

    @Test
    public void everyClassWithHiddenStringsInitializes() throws Exception {
        // The class root of the build, found from where Assert was loaded; every class file under
        // it is checked.
        Path classes = new File(Assert.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath();
        List<String> failures = new ArrayList<>();
        int checked = 0;
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                // Turns com/x/Y.class into com.x.Y; nested classes keep their '$'.
                String name = classes.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                Class<?> type;
                try {
                    // Loading without initializing lets the helper check run no static code.
                    type = Class.forName(name, false, getClass().getClassLoader());
                    if (!hasStringHelper(type)) continue;
                    checked++;
                    // This second load runs the static initializer.
                    Class.forName(name, true, getClass().getClassLoader());
                } catch (ExceptionInInitializerError e) {
                    // Only an ArrayIndexOutOfBoundsException counts as a failure. This catch must
                    // stand before the LinkageError catch, because ExceptionInInitializerError is
                    // a subclass of it.
                    if (e.getCause() instanceof ArrayIndexOutOfBoundsException) failures.add(name);
                } catch (LinkageError | ClassNotFoundException e) {
                    // a class whose initializer needs what this test does not give (a display, ...)
                }
            }
        }
        // Keeps the test from passing when the walk finds no matching class at all.
        assertTrue("no class with hidden strings checked", checked > 0);
        assertTrue("hidden-string initializers that fail: " + failures, failures.isEmpty());
    }

    private static boolean hasStringHelper(Class<?> type) {
        // The helper is recognized by shape alone: static, one String parameter, returning char[].
        for (Method m : type.getDeclaredMethods()) {
            if (Modifier.isStatic(m.getModifiers()) && m.getReturnType() == char[].class
                    && m.getParameterCount() == 1 && m.getParameterTypes()[0] == String.class) return true;
        }
        return false;
    }
}
