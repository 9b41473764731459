/*
 * Base type for SSH messages: a subclass passes its message number to the constructor and inherits
 * writers that emit that number as the first byte. Reading goes the other way and uses reflection.
 * `readFrom` looks up a static factory method on the given message class and invokes it, so the
 * caller chooses the concrete type. Failures from lookup, access or the factory itself all come
 * out as `TransportException`.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

public abstract class Message {

    /**
     * Name of the static factory method that `readFrom` looks up on each message class.
     */
    private static final String readMethodName = xorDecode(toXorChars(""));

    private static final Class[] parameterTypes = new Class[]{InputStream.class};
    /**
     * Message number that the writers emit; it is set once by the subclass constructor.
     */
    protected final int type;
    /**
     * Starts at 0 and changes only through `setId`; the class itself never reads it.
     */
    protected long id = 0;

    /**
     * Calls `invoke` with a null receiver, so the looked-up method must be static. A class without
     * a public method of that name and an `InputStream` parameter fails in `getMethod` and is
     * wrapped by the generic catch.
     */
    public static Message readFrom(final InputStream stream,
                                   final Class messageClass) throws TransportException {
        try {
            return (Message) messageClass.getMethod(readMethodName, parameterTypes).invoke(null, stream);
        } catch (InvocationTargetException e) {
            // An exception thrown by the factory is unwrapped so its own cause is reported. An
            // `Error` is not an `Exception`, so it stays wrapped in the
            // `InvocationTargetException`.
            Throwable t = e.getTargetException();
            throw new TransportException(t instanceof Exception ? (Exception) t : e);
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    /**
     * Uses the same method lookup and exception unwrapping as the stream overload, with the reader
     * as the single argument.
     */
    public static Message readFrom(final SshReader reader, final Class messageClass) throws TransportException {
        try {
            return (Message) messageClass.getMethod(readMethodName, parameterTypes).invoke(null, reader);
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            throw new TransportException(t instanceof Exception ? (Exception) t : e);
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    protected Message(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void writeTo(OutputStream stream) throws IOException {
        Assert.notNull(stream);
        SshByte.writeIntTo(type, stream);
    }

    public void writeTo(SshWriter writer) throws IOException {
        Assert.notNull(writer);
        writer.writeByte(type);
    }

    private static char[] toXorChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x45;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, n = chars.length ; n > i ; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= 0x39;
                    break;
                case 1:
                    c ^= 0x71;
                    break;
                case 2:
                    c ^= 0x32;
                    break;
                case 3:
                    c ^= 0x5E;
                    break;
                default:
                    c ^= 0x45;
            }
            chars[i] = c;
        }

        return new String(chars).intern();
    }
}
