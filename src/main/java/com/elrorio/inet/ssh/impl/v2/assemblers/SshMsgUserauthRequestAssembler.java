/*
 * Encodes and decodes message type 50 by handling the shared header itself, three length-prefixed
 * strings for username, service and method, and passing the rest to a subassembler chosen by
 * method name. Subassemblers live in one map under two kinds of key: their method String and each
 * message Class they report. storeMessage looks one up by the message's method string and fails if
 * none is registered. restoreMessage falls back to an SshMsgUserauthRequestUnknown that keeps the
 * remaining bytes raw when no subassembler matches.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequestUnknown;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A supercontrolling assembler for the userauth request messages.
 */
public final class SshMsgUserauthRequestAssembler implements SshMsgAssembler {

    /**
     * Holds String keys for method names and Class keys for message classes, both mapped to
     * subassemblers; getMessageClasses returns only the Class keys.
     */
    private final Map assemblersByKey = new HashMap();
    /**
     * Two strings built once at class load: the first is the IOException text for an unknown
     * method on store, and the second is passed to StringTools.decode when the method bytes are
     * turned into a String.
     */
    private static final String[] texts = new String[] {
        xorToString(stringToChars("")),
        xorToString(stringToChars(""))
    };

    /**
     * Create an empty userauth request assembler.  There are no subassemblers
     * associated with any methods.
     */
    public SshMsgUserauthRequestAssembler() {}


    /**
     * Create a userauth request assembler with the given subassemblers.
     *
     * @param subassemblers an array of subassemblers
     * @throws NullPointerException when subassemblers is null
     */
    public SshMsgUserauthRequestAssembler(SshMsgUserauthRequestSubAssembler[] subassemblers) {
        // Starts with an empty map, then registers each element in array order.
        this();

        // When two subassemblers share a method name or class, the later one wins because each put
        // replaces the earlier mapping.
        for(int i0=0; i0<subassemblers.length; i0++) {
            addSubAssembler(subassemblers[i0]);
        }
    }


    /**
     * Add a subassembler to this assembler.
     *
     * @param subassembler a subassembler to add
     * @throws NullPointerException when subassembler is null
     * @see com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgUserauthRequestNoneAssembler
     * @see com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgUserauthRequestPasswordAssembler
     */
    public void addSubAssembler(SshMsgUserauthRequestSubAssembler subassembler) {
        // Replaces any subassembler already registered under the same method name.
        assemblersByKey.put(subassembler.getMethod(), subassembler);

        // Also registers each message class, so getMessageClasses reports them for routing.
        Class[] messageClasses = subassembler.getMessageClasses();
        for(int i0=0; i0<messageClasses.length; i0++) {
            assemblersByKey.put(messageClasses[i0], subassembler);
        }
    }

    /**
     * Remove a subassembler.
     *
     * @param subassembler the subassembler to remove
     * @throws NullPointerException when subassembler is null
     */
    public void removeAssembler(SshMsgUserauthRequestSubAssembler subassembler) {
        // Removes by key alone, so if another subassembler has since replaced this one under a
        // key, that newer entry is removed too.
        assemblersByKey.remove(subassembler.getMethod());

        Class[] messageClasses = subassembler.getMessageClasses();
        for(int i0=0; i0<messageClasses.length; i0++) {
            assemblersByKey.remove(messageClasses[i0]);
        }
    }

    public int getMessageType() {
        return 50;
    }

    /**
     * Builds a new array on each call from the Class keys only, skipping the method-name Strings.
     * Order follows HashMap iteration and is not fixed.
     */
    public Class[] getMessageClasses() {
        Collection keys = assemblersByKey.keySet();
        List retval = new ArrayList();
        for(Iterator it = keys.iterator(); it.hasNext(); ) {
            Object next = it.next();
            if(next instanceof Class) {
                retval.add(next);
            }
        }
        return (Class[])retval.toArray(new Class[retval.size()]);
    }

    public void storeMessage(SshMsg msg, OutputStream out) throws IOException {
        SshMsgUserauthRequest m = (SshMsgUserauthRequest)msg;

        // The header is written before the lookup, so an unknown method throws only after these
        // three strings are already on the stream.
        SshString.writeValue(m.getUsername(), out);
        SshString.writeValue(m.getService(), out);
        SshString.writeValue(m.getMethod(), out);

        // The lookup uses the message's method string, which must equal some registered
        // subassembler's getMethod value; class keys play no part here.
        SshMsgUserauthRequestSubAssembler asm = (SshMsgUserauthRequestSubAssembler)assemblersByKey.get(m.getMethodString());

        if(asm==null) {
            throw new IOException(texts[0]);
        }

        // The subassembler writes only the method-specific part that follows the header.
        asm.storeMessage(msg, out);
    }

    public SshMsg restoreMessage(ConnectionContext context, InputStream in) throws IOException {
        // The header fields are read in the order storeMessage wrote them, before the method is
        // known.
        byte[] username = SshString.readValue(in);
        byte[] service = SshString.readValue(in);
        byte[] method = SshString.readValue(in);

        // The method bytes are decoded to a String so they can match the String keys put in by
        // addSubAssembler.
        SshMsgUserauthRequestSubAssembler asm = (SshMsgUserauthRequestSubAssembler)assemblersByKey.get(StringTools.decode(method, texts[1]));

        if(asm!=null) {
            // The already-read username and service are handed over, so the subassembler reads
            // only what follows the method.
            return asm.restoreMessage(context, username, service, in);
        }

        // For an unknown method, the array is sized from in.available(), and all remaining bytes
        // are kept unparsed.
        byte[] data = new byte[in.available()];
        IOTools.read(data, in);

        return new SshMsgUserauthRequestUnknown(context, username, service, method, data);
    }

    /**
     * Changes only a single-character input, XORing that char with 0x36.
     */
    private static char[] stringToChars(String s) {
        char[] buffer = s.toCharArray();
        if(buffer.length==1) buffer[0]^=0x36;
        return buffer;
    }

    /**
     * XORs each char with a key chosen by index mod 5; for example index 4 gives 4 % 5 = 4 and
     * uses the default key 0x36. The result is interned.
     */
    private static String xorToString(char[] buffer) {
        for(int i0=0, size=buffer.length; i0<size; i0++) {
            switch(i0%5) {
                case 0: buffer[i0]^=0x72; break;
                case 1: buffer[i0]^=0x4b; break;
                case 2: buffer[i0]^=0x3d; break;
                case 3: buffer[i0]^=0x7c; break;
                default: buffer[i0]^=0x36; break;
            }
        }
        return new String(buffer).intern();
    }
}
