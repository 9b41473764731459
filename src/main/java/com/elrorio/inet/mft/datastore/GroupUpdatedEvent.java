/*
 * Carries a Group that was changed to its listeners, with the group required and fixed at
 * construction and getGroupName reading its name. The framework calls accept, which casts the
 * generic handler to this class's Handler and passes the event. A static help key is derived once
 * at class load through toXorChars and xorDecode, and getHelp wraps it in a new Resources object
 * on each call.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class GroupUpdatedEvent extends AbstractDomainEvent {

    private final Group group;
    private static final String helpKey = xorDecode(toXorChars(""));

    public static Resources getHelp(){
        return new Resources(helpKey);
    }

    public GroupUpdatedEvent(EventContext context, Group group) {
        super(context);
        // Null groups are rejected so getGroupName can call the group directly.
        Assert.notNull(group);
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }

    public String getGroupName() {
        return group.getName();
    }

    /**
     * The cast assumes only GroupUpdatedEvent.Handler listeners receive this event; other handlers
     * fail with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * A one-character input is XORed with 127 here and with 37 in xorDecode as index 0; other
     * lengths are returned as is.
     */
    private static char[] toXorChars(String asciiDump) {
        final char[] chars = asciiDump.toCharArray();
        if (chars.length == 1){
            chars[0] ^= 127;
            return chars;
        }

        return chars;
    }
    /**
     * Keys cycle by index mod 5 through 37, 102, 68, 37 and 127, so indexes 0 and 3 share a key;
     * the result is interned.
     */
    private static String xorDecode(char[] c){
        for (int i = 0, len = c.length; len > i; ++i){
            int m = -1;
            final char xorChar = c[i];
            switch (i % 5 ){
                case 0:
                    m = 37;
                    break;
                case 1:
                    m = 102;
                    break;
                case 2:
                    m = 68;
                    break;
                case 3:
                    m = 37;
                    break;
                default:
                    m = 127;
                    break;
            }
            c[i] = (char)(xorChar ^ m);
        }
        return new String(c).intern();
    }
    /**
     * Listener contract for group updates, reached only through accept.
     */
    public interface Handler extends EventHandler {

        void handle(GroupUpdatedEvent event);
    }
}
