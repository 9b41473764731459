/*
 * Finds the classes named in a manifest attribute of jar files. Files under a location are listed
 * through a filter. Each file's attribute value is split on SEPARATOR, trimmed and stripped of
 * empty pieces, then all names are merged into one set and loaded, and names that ClassForName
 * maps to null are dropped. The nested functions are composed with then into a single chain that
 * getClasses evaluates; unreadable manifests are logged per file, and other failures become
 * ProviderException. getClasses and toString also read and update switchCount and
 * AbstractEvent.switchState.
 */
package com.elrorio.util.jar;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.CollectionAppender;
import com.elrorio.util.collections.CollectionsAppender;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.file.ListFiles;
import com.elrorio.util.functor.IsNull;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.reflection.ClassForName;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.Iterator;

public class ManifestClassProvider implements ClassProvider {
    //~ Static fields/initializers ---------------------------------------------

    private static final FileFilter FILTER = new JarFileFilter();
    private static final String SEPARATOR = "";

    public static int switchCount;

    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    //~ Instance fields --------------------------------------------------------

    private final File file;
    private final String attribute;
    private final FileFilter filter;

    //~ Constructors -----------------------------------------------------------

    public ManifestClassProvider(File file, String attribute, FileFilter filter)
    {
        // All three arguments must be non-null; the two-argument constructor supplies the shared
        // JarFileFilter.
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(attribute);
        this.attribute = attribute;
        Assert.notNull(filter);
        this.filter = filter;
    }

    public ManifestClassProvider(File file, String attribute) {
        this(file, attribute, FILTER);
    }

    //~ Methods ----------------------------------------------------------------

    public <T> Collection<Class<T>> getClasses() throws ProviderException {
        int count = switchCount;
        Collection<Class> classes;
        try {
            UnaryFunction<File, String> getManifestAttribute = 
                new GetManifestAttribute(attribute, false);
            UnaryFunction<File, Collection<String>> readManifestAttributes = 
                getManifestAttribute.then(new Split()).then(new TrimValues());

            UnaryFunction<File, Collection<Class>> chain = 
                new ListFiles(filter).then(
                    new CollectData(readManifestAttributes)).then(
                        new GetClasses());

            classes = chain.evaluate(file);
        } catch (Exception e) {
            // Any exception raised by the chain is wrapped, including a RuntimeException thrown
            // inside a step.
            throw new ProviderException(e);
        }
        if (count != 0) {
            AbstractEvent.switchState = !AbstractEvent.switchState;
        }
        // The raw cast is unchecked, so the class types are not verified against T here.
        return (Collection) classes;
    }

    @Override
    public String toString() {
        int count = switchCount;
        String s = STRINGS[0]
            + file
            + '\''
            + STRINGS[1]
            + attribute
            + '\'' + '}';
        if (AbstractEvent.switchState) {
            count++;
            switchCount = count;
        }
        return s;
    }

    // decoding of the encoded string constants
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4c;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    //~ Inner Classes ----------------------------------------------------------

    public static class CollectData extends
                                    UnaryFunction<Collection<File>, Collection<String>> {

        //~ Instance fields ----------------------------------------------------

        private final UnaryFunction<File, Collection<String>> function;

        //~ Constructors -------------------------------------------------------

        public CollectData(UnaryFunction<File, Collection<String>> function) {
            // Maps one file to the names it contributes.
            this.function = function;
        }

        //~ Methods ------------------------------------------------------------

        @Override
        public Collection<String> evaluate(Collection<File> files) {
            // Names from all files feed a single set appender, so a class listed in several jars
            // appears once.
            return Algorithms.forEach(TransformIterator.iterator(files, function),
                CollectionsAppender.<String>setAppender()).getCollection();
        }
    }

    public static class GetClasses extends
                                   UnaryFunction<Collection<String>, Collection<Class>> {

        //~ Methods ------------------------------------------------------------

        @Override
        public Collection<Class> evaluate(Collection<String> strings) {
            // Each name passes through ClassForName, and entries that come back null are removed
            // below by copyIf with not(IsNull).
            Iterator<Class> iterator = TransformIterator.iterator(strings, 
                new ClassForName(false));
            CollectionAppender<Class> appender = 
                Algorithms.forEach(iterator, CollectionAppender.<Class>setAppender());
            return Algorithms.copyIf(appender.getCollection(), UnaryPredicate.not(new IsNull<Class>()));
        }
    }

    public static class NotEmpty extends UnaryPredicate<String> {

        //~ Methods ------------------------------------------------------------

        @Override
        public boolean evaluate(String string) {
            // Only the empty string is rejected; whitespace-only strings pass, which is why
            // TrimValues trims first.
            return string.length() > 0;
        }
    }

    public static class Split extends
                              UnaryFunction<String, Collection<String>> {

        //~ Methods ------------------------------------------------------------

        @Override
        public Collection<String> evaluate(String string) {
            // The split pieces go into a set, so repeated names within one value collapse.
            return CollectionTools.set(string.split(SEPARATOR));
        }
    }

    public static class Trim extends UnaryFunction<String, String> {

        //~ Methods ------------------------------------------------------------

        @Override
        public String evaluate(String string) {
            return string.trim();
        }
    }

    public static class TrimValues extends
                                   UnaryFunction<Collection<String>, Collection<String>> {

        //~ Methods ------------------------------------------------------------

        @Override
        public Collection<String> evaluate(Collection<String> strings) {
            // Trims each piece, then keeps only the non-empty ones; the pieces " a", "" and "b "
            // give "a" and "b".
            return Algorithms.copyIf(TransformIterator.iterator(strings, new Trim()), 
                new NotEmpty());
        }
    }
}
