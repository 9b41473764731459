/*
 * Builds an expression context holding one function instance per configured class, registered
 * under the name that instance reports. For each class in order, create skips classes that do not
 * implement Function and instantiates the rest, preferring a constructor that takes the
 * EventContext domain and falling back to a no-argument one. A class that cannot be built is
 * logged as a warning and left out, so create does not throw for a bad class. New instances are
 * made on every create call.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.inet.mft.Function;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.ObjectCreator;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FunctionsFactory implements ExpressionContextFactory {

    private final EventContext domain;
    private final Collection<Class> functionClasses;
    private final Logger logger;

    public FunctionsFactory(EventContext domain, Collection<Class> functionClasses) {
        Assert.notNull(domain);
        this.domain = domain;

        Assert.notNull(functionClasses);
        this.functionClasses = functionClasses;

        logger = Logger.getLogger(encodedStrings[2]);
    }

    /**
     * Although declared to throw, this method does not itself throw CreationException; bad classes
     * are logged and skipped.
     */
    public ExpressionContext create(Object object) throws CreationException {
        boolean singleShot = CreatorsValueFactory.singleShot;
        ExpressionContext context = new ExpressionContext();

        for (Class functionClass : functionClasses) {
            addFunction(functionClass, context);
            if (singleShot) {
                break;
            }
        }

        return context;
    }

    private void addFunction(Class functionClass, ExpressionContext context) {
        // Classes that are not Function implementations are skipped silently, with no warning.
        if (!Function.class.isAssignableFrom(functionClass)) {
            return;
        }

        try {
            Function function = createFunction(functionClass);
            context.setFunction(function.getName(), function);
        } catch (Exception e) {
            logError(functionClass, e);
        }
    }

    private Function createFunction(Class functionClass) throws Exception {
        // Any exception here, whether the domain constructor is missing or throws, leads to the
        // no-argument attempt; if that also fails, its exception is the one logged and the first
        // is lost.
        try {
            return (Function) ObjectCreator.create(functionClass, new Class[] { EventContext.class }, domain);
        } catch (Exception e) {
            return (Function) ObjectCreator.create(functionClass);
        }
    }

    private void logError(Class functionClass, Exception e) {
        // Checks the level first, so the message is formatted only when warnings are actually
        // logged.
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(encodedStrings[1], functionClass.getName()), e);
        }
    }

    // XOR-masked string constants, decoded at class load
    private static final String[] encodedStrings = { fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")) };

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'W';
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        final int length = chars.length;
        for (int i = 0, charsLength = length; i < charsLength; ++i) {
            int aChar = chars[i];
            switch (i % 5) {
                case 0:
                    aChar ^= 'h';
                    break;
                case 1:
                    aChar ^= 26;
                    break;
                case 2:
                    aChar ^= 'F';
                    break;
                case 3:
                    aChar ^= '6';
                    break;
                default:
                    aChar ^= 'W';
                    break;
            }
            chars[i] = (char) aChar;
        }
        return new String(chars).intern();
    }

    public String toString() {
        return encodedStrings[0] + functionClasses + '}';
    }
}
