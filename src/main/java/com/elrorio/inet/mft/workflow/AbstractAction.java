/*
 * Provides the shared run cycle for workflow actions. A caller first hands in the event context
 * map and the file store, then calls execute(domain, triggerName). That call records the trigger,
 * clears the previous outcome, runs the subclass's execute() and turns the result into a success
 * flag plus a result message. Any Throwable is logged at WARNING and rethrown as an
 * ActionException that names this action. Property descriptions and examples come from a Resources
 * bundle chosen at construction. The run state is held in instance fields that every run
 * overwrites, so concurrent runs of one instance share them.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;
import com.elrorio.util.reflection.types.BooleanField;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressObfuscation
public abstract class AbstractAction implements Action {

    public static final PropertyDescriptor TRIGGER_ERROR_MESSAGE_DESCRIPTOR;
    public static final PropertyDescriptor LOG_ACTION_DESCRIPTOR;
    private static final String PROPERTY_EXAMPLE_KEY_FORMAT;

    protected boolean loggable = true;
    protected EventContext domain;
    protected String triggerName;
    protected boolean success;
    protected String resultMessage;
    protected String triggerErrorMessage;
    /**
     * Static initialisation runs before instance field initialisers, so strings is already filled
     * when the logger name is read here.
     */
    protected final Logger logger = Logger.getLogger(strings[0]);
    private Map<String, Object> eventContext;
    protected VirtualFileStore operationService;
    protected Resources resources;
    public static boolean breakFlag;
    private static final String[] strings;

    static {
        // The array is filled completely before it is published to strings; the no-arg constructor
        // and the logger field both read it.
        String[] ds = new String[4];
        PROPERTY_EXAMPLE_KEY_FORMAT = decodeString(prepareChars(""));
        ds[0] = decodeString(prepareChars(""));
        ds[1] = decodeString(prepareChars(""));
        ds[2] = decodeString(prepareChars(""));
        ds[3] = decodeString(prepareChars(""));
        strings = ds;
        TRIGGER_ERROR_MESSAGE_DESCRIPTOR = new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), false, false);
        LOG_ACTION_DESCRIPTOR = new PropertyDescriptor(decodeString(prepareChars("")), new BooleanField(true), false, false);
    }

    /**
     * Uses the resource name held in strings[3] for the property help bundle.
     */
    protected AbstractAction() {
        this(strings[3]);
    }

    /**
     * The named bundle supplies the texts returned by getPropertyDescription and
     * getPropertyExample.
     */
    protected AbstractAction(String resource) {
        this.resources = new Resources(resource);
    }

    /**
     * The property name itself is the resource key; null is returned when the bundle has no such
     * key.
     */
    public String getPropertyDescription(String property) {
        return this.getResourceString(property, null);
}

    /**
     * The example key is built by formatting the property name into PROPERTY_EXAMPLE_KEY_FORMAT;
     * null is returned when that key is absent.
     */
    public String getPropertyExample(String property) {
        return this.getResourceString(String.format(PROPERTY_EXAMPLE_KEY_FORMAT, property), null);
}

    public boolean isLogAction() {
        return loggable;
}

    public void setLogAction(boolean loggable) {
        this.loggable = loggable;
}

    public String getTriggerName() {
        return this.triggerName;
    }

    public String getResultMessage() {
        return this.resultMessage;
    }

    public String getTriggerErrorMessage() {
        return triggerErrorMessage;
    }

    public void setTriggerErrorMessage(String triggerErrorMessage) {
        this.triggerErrorMessage = triggerErrorMessage;
    }

    public boolean isSuccess() {
        return this.success;
    }

    /**
     * Must be called before a subclass uses getEventProperty; until then eventContext is null and
     * that lookup throws a NullPointerException.
     */
    public void setEventContext(Map<String, Object> context) {
        Assert.notNull(context);
        this.eventContext = context;
    }

    public void setOperationService(VirtualFileStore operationService) {
        Assert.notNull(operationService);
        this.operationService = operationService;
    }

    /**
     * resultMessage is cleared before the subclass runs, so a message the subclass sets wins, and
     * the adjust methods only fill in a default when it is still null.
     */
    public void execute(EventContext domain, String triggerName) throws ActionException {
        this.domain = domain;
        this.triggerName = triggerName;
        this.success = false;
        this.resultMessage = null;
        try {
            this.execute();
            this.success = true;
            this.adjustSuccessMessage();
        } catch (Throwable e) {
            this.success = false;
            this.adjustErrorMessage(e);
            this.logError(strings[2], e);
            throw new ActionException(e, this);
        }
    }

    /**
     * Subclass work. It may set resultMessage to replace the default text, and any exception it
     * throws marks the run as failed.
     */
    protected abstract void execute() throws Exception;

    /**
     * The cast is unchecked, so a type mismatch surfaces as a ClassCastException at the caller's
     * assignment, not here; an absent name yields null.
     */
    protected <T> T getEventProperty(String name) {
        return (T) this.eventContext.get(name);
    }

    /**
     * The level check skips building the log record when WARNING is disabled for this logger.
     */
    protected void logError(String message, Throwable throwable) {
        if (this.logger.isLoggable(Level.WARNING)) {
            this.logger.log(Level.WARNING, message, throwable);
        }
    }

    /**
     * Keeps a message the subclass set; otherwise uses the fixed success text in strings[1].
     */
    private void adjustSuccessMessage() {
        if (this.resultMessage != null) {
            return;
        }
        this.resultMessage = strings[1];
    }

    /**
     * For example, a NullPointerException created without text has a null message, so toString()
     * supplies its class name instead.
     */
    private void adjustErrorMessage(Throwable e) {
        if (this.resultMessage != null) {
            return;
        }
        this.resultMessage = (e.getMessage() != null) ? e.getMessage() : e.toString();
    }

    /**
     * The contains check comes before getString, so a missing key returns defaultValue; every
     * caller here passes null.
     */
    private String getResourceString(String property, String defaultValue) {
        return this.resources.contains(property) ? resources.getString(property) : defaultValue;
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x30);
        }

        return chars;
    }

    // Reverses the XOR encoding of the string constants above.
    private static String decodeString(char[] chars) {
        for( int i = 0, l = chars.length; i < l; i++ ) {
            switch( i % 5 ) {
                case 0:
                    chars[i] ^= 0x2A;
                    break;

                case 1:
                    chars[i] ^= 0x25;
                    break;

                case 2:
                    chars[i] ^= 0x6;
                    break;

                case 3:
                    chars[i] ^= 0x40;
                    break;

                default:
                    chars[i] ^= 0x30;
                    break;

            }
        }

        return new String(chars).intern();
    }

}
