package com.elrorio.util;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;

/**
 * Loads the classes of a jar or zip file.
 */
public final class JarClassLoader {

    private JarClassLoader() {
    }

    /**
     * The classes of the file that the filter accepts, loaded by a class loader of the file (over this
     * class's loader). Classes that do not load are left out; a file that cannot be read gives none.
     */
    public static Class[] loadClasses(File jarOrZipFile, ClassFilter filter) {
        Assert.notNull(jarOrZipFile);
        Assert.notNull(filter);
        List<Class> result = new ArrayList<Class>();
        try {
            JarFile jar = new JarFile(jarOrZipFile);
            try {
                // The loader's parent is this class's loader, so classes in the file can use
                // classes visible here.
                ClassLoader loader = new URLClassLoader(new URL[]{jarOrZipFile.toURI().toURL()},
                        JarClassLoader.class.getClassLoader());
                for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                    String name = entries.nextElement().getName();
                    if (!name.endsWith(".class")) {
                        continue;
                    }
                    try {
                        // The ".class" suffix (6 chars) is stripped and slashes become dots, as
                        // "a/b/C.class" gives "a.b.C". No static initializer runs because
                        // initialize is false.
                        Class type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader);
                        if (filter.accept(type)) {
                            result.add(type);
                        }
                    } catch (Throwable e) {
                        java.util.logging.Logger.getLogger(JarClassLoader.class.getName()).log(Level.FINE, name, e);
                    }
                }
            } finally {
                jar.close();
            }
        } catch (Exception e) {
            java.util.logging.Logger.getLogger(JarClassLoader.class.getName()).log(Level.WARNING, jarOrZipFile.getPath(), e);
        }
        return result.toArray(new Class[result.size()]);
    }
}
