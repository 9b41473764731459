/*
 * Represents a failed trigger action and carries the trigger name, the action class name, the
 * trigger's configured error message and the action's own message, each required to be non-null.
 * fire delegates to the inherited iterateHandlers. accept casts a handler to Handler and passes it
 * this event, so a registered handler of another type raises a ClassCastException there. getHelp
 * builds a Resources object from a fixed resource name.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

@SuppressObfuscation
public class TriggerErrorEvent extends AbstractDomainEvent {

    private final String triggerName;
    private final String actionClass;
    private final String triggerErrorMessage;
    private final String actionMessage;
    private static final String helpResource;
    static {
        helpResource = decodeString(prepareChars(""));
    }

    /**
     * Creates a new Resources object on every call; nothing is cached.
     */
    public static Resources getHelp() {
        return new Resources(helpResource);
    }

    /**
     * Every argument goes through Assert.notNull. AbstractAction leaves triggerErrorMessage null
     * until it is set, so a caller passing it must supply a value.
     */
    public TriggerErrorEvent(EventContext domain, String triggerName, String actionClass, String triggerErrorMessage,
            String actionMessage) {
        super(domain);
        Assert.notNull(triggerName);
        this.triggerName = triggerName;

        Assert.notNull(actionClass);
        this.actionClass = actionClass;

        Assert.notNull(triggerErrorMessage);
        this.triggerErrorMessage = triggerErrorMessage;

        Assert.notNull(actionMessage);
        this.actionMessage = actionMessage;
    }

    public String getTriggerName() {
        return triggerName;
    }

    public String getActionClass() {
        return actionClass;
    }

    public String getTriggerErrorMessage() {
        return triggerErrorMessage;
    }

    public String getActionMessage() {
        return actionMessage;
    }

    public void fire() {
        this.iterateHandlers();
    }

    protected void accept(EventHandler o) {
        ((Handler) o).handle(this);
    }

    /**
     * Callback for listeners of this event; accept relies on registered handlers implementing it.
     */
    public static interface Handler extends EventHandler {

        void handle(TriggerErrorEvent event);

    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if( chars.length == 1 ) {
            chars[0] = (char) (chars[0] ^ 0x7A);
        }

        return chars;
    }

    // Reverses the XOR encoding of the help resource name.
    private static String decodeString(char[] chars) {
        for( int i = 0, l = chars.length; i < l; i++ ) {
            switch( i % 5 ) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 0x23);
                    break;

                case 1:
                    chars[i] = (char) (chars[i] ^ 47);
                    break;

                case 2:
                    chars[i] = (char) (chars[i] ^ 0x42);
                    break;

                case 3:
                    chars[i] = (char) (chars[i] ^ 0x44);
                    break;

                default:
                    chars[i] = (char) (chars[i] ^ 0x7A);
                    break;

            }
        }

        return (new String(chars)).intern();
    }

}
