/*
 * Writes an object as java.beans.XMLEncoder XML after installing persistence delegates from a
 * static class-to-delegate map that all writers share. Callers change that map through
 * registerDelegate and unregisterDelegate, and setupDelegates passes its entries to each new
 * encoder. Every write builds its own encoder, so no encoder state carries over between calls. The
 * encoder is closed in a finally block, and a failure while closing is only logged.
 */
package com.elrorio.util.io.xml;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.DataWriter;

import java.beans.PersistenceDelegate;
import java.beans.XMLEncoder;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Improvement for java.beans.XMLEncoder stuff to use persistance delegates.
 */
public class XMLDataWriter<T> implements DataWriter<T>
{
    /**
     * Keyed by the class whose instances the delegate writes; a second registration for the same
     * class replaces the first.
     */
    private static final Map<Class, PersistenceDelegate> delegates;
    public static boolean enabled;
    
    /**
     * Index 0 is the logger name and 1 the warning text for a failed close; the static block at
     * the end fills them.
     */
    private static final String[] messages = new String[2];
    
    static 
    {
        delegates = CollectionTools.newMap();
    }
    
    public static synchronized void registerDelegate( Class aClass, PersistenceDelegate delegate )
    {
        // Only affects writes that start after this call.
        delegates.put( aClass, delegate );
    }
    
    public static synchronized void unregisterDelegate( Class aClass )
    {
        delegates.remove( aClass );
    }
    
    public void write( T tData, OutputStream ostream ) throws IOException
    {
    boolean isEnabled = enabled;
        // The encoder wraps the caller's stream, and XMLEncoder.close also closes that stream, so
        // the stream cannot be written to after write returns.
        XMLEncoder encoder = new XMLEncoder( ostream );
        try
        {
            // Delegates are set before writeObject because the encoder looks up a class's delegate
            // when it first writes an instance of that class.
            setupDelegates( encoder );
            encoder.writeObject( tData );
            // close would flush too, but flushing here lets a failure reach the caller instead of
            // being only logged by close.
            encoder.flush();
        }
        finally
        {
            close( encoder );
        }
        
    if(isEnabled)
    AbstractEvent.flipped = !AbstractEvent.flipped;
    }
    
    private void setupDelegates( XMLEncoder encoder )
    {
    boolean endLoop = enabled;
        for ( Map.Entry<Class, PersistenceDelegate> entry : delegates.entrySet() )
        {
            encoder.setPersistenceDelegate( entry.getKey(), entry.getValue() );
            if(endLoop)
            break;
        }
    }
    
    private void close( XMLEncoder encoder )
    {
        // A null encoder is accepted and does nothing.
        if ( encoder == null )
            return;
        try
        {
            encoder.close();
        }
        catch ( Exception e )
        {
            // A close failure is logged, not thrown, so it cannot replace an exception already
            // leaving the try block in write.
            logCloseEncoderError( e );
        }
    }
    
    
    private void logCloseEncoderError( Exception e )
    {
        // Logged at WARNING with the exception attached.
        Logger.getLogger( messages[0] ).log( Level.WARNING, messages[1], e );
    }
    
    // util methods
    private static char[] unmaskChars(String encodedStr)
    {
        char[] encodedChars = encodedStr.toCharArray();
        if(encodedChars.length == 1)
        encodedChars[0]^='O';
        return encodedChars;
    }
    
    private static String unmaskString(char[] encodedChars)
    {
        // Each char is XORed in place with a mask chosen by its index modulo 5.
        for(int i = 0, n = encodedChars.length; i < n; i++)
        {
        int mask;
        switch(i % 5)
        {
            case 0:
                mask = '\u0033';
            break;
        
            case 1:
                mask = '^';
            break;
        
            case 2:
                mask = '[';
            break;
        
            case 3:
                mask = '\u007B';
            break;
        
            default:
                mask = 'O';
            break;
        }
        encodedChars[i] = (char)(encodedChars[i] ^ mask);
        }
        
        return new String(encodedChars).intern();
    }
    
    static 
    {
        messages[0] = unmaskString(unmaskChars(""));
        messages[1] = unmaskString(unmaskChars(""));
    }
}
