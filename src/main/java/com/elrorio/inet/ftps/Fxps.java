/*
 * Copies files directly from one Ftps server to another, with this client only sending control
 * commands. transfer sends a command to serverA, cuts part of its reply and appends it to a
 * command sent to serverB. It then starts a sender thread on serverA and a receiver thread on
 * serverB, and the calling thread polls until the receiver ends. Registered listeners get start
 * and end events from the caller's thread and failure events from the two worker threads.
 * transferDir walks directories recursively, and mtransfer sends matching plain files from
 * serverA's current listing.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftp.FxpEndEvent;
import com.elrorio.inet.ftp.FxpFailedEvent;
import com.elrorio.inet.ftp.FxpListener;
import com.elrorio.inet.ftp.FxpStartEvent;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The class that performs server-to-server FXP transfer. 
*/
public class Fxps {
    /**
     * Listeners in registration order; addFxpListener does not check for duplicates, so a listener
     * added twice is notified twice per event.
     */
    private Vector listeners = new Vector();
    /**
     * Command texts used by transfer, built once in the static block at the end of the class.
     */
    private static final String[] strings;
    
    public synchronized void addFxpListener(FxpListener l) {
        listeners.addElement(l);
    }

    /**
     * removeElement drops only the first occurrence, so a listener added twice stays registered
     * once.
     */
    public synchronized void removeFxpListener(FxpListener l) {
        if (listeners.contains(l)) {
            listeners.removeElement(l);
        }
    }

    /**
     * If serverA's connect throws, serverB is not connected at all.
     */
    private void connectIfNeeded(Ftps serverA, Ftps serverB)
                throws FtpException {
        if (!serverA.isConnected()) {
            serverA.connect();
        }
        if (!serverB.isConnected()) {
            serverB.connect();
        }
    }
    
    /**
     * dir is resolved against each server's current directory, and both current directories are
     * restored before returning or rethrowing.
     */
    public void transferDir(Ftps serverA, Ftps serverB, String dir)
                    throws FtpException {
        connectIfNeeded(serverA, serverB);
        FtpException ftpe = null;
        String dirA = serverA.getDir();
        String dirB = serverB.getDir();
        serverA.setDir(dir);
        try {
            // A makeDir failure, for example when the directory already exists on serverB, is
            // ignored; a real problem then surfaces at setDir below.
            serverB.makeDir(dir);
        } catch (Exception e) {}
        serverB.setDir(dir);
        try {
            // The listing is taken after setDir, so recursive calls can pass bare names relative
            // to the level just entered.
            Enumeration files = serverA.getDirListing();
            while (files.hasMoreElements()) {
                FtpFile f = (FtpFile)files.nextElement();
                if (f.isDirectory()) {
                    transferDir(serverA, serverB, f.getFilename());
                } else {
                    transfer(serverA, serverB, f.getFilename());
                }
            }
       } catch (FtpException e) {
            // The exception is held so the finally block restores directories before it is
            // rethrown at the end.
            ftpe = e;
        } finally {
            // The restore happens even on failure, so a nested call leaves the parent level's
            // directory in place for its remaining entries.
            serverA.setDir(dirA);
            serverB.setDir(dirB);
        }
        if (ftpe != null) throw ftpe;
    }

    public void transfer(Ftps serverA, Ftps serverB, String filename)
                throws FtpException {
        connectIfNeeded(serverA, serverB);
        // The flag turns false if either probe fails, even when serverA accepted it.
        boolean supported = true;
        try {
            serverA.issueCommand(strings[0]);
            serverB.issueCommand(strings[0]);
        } catch (FtpException e) {
            supported = false;
        }
        if (supported) {
            // When both servers accept the probe, protection is handled by one more command on
            // serverA. Otherwise both servers are set to level 'C' for the transfer and back to
            // 'P' at the end.
            serverA.issueCommand(strings[4]);
        } else {
            serverA.setProtectionLevel('C');
            serverB.setProtectionLevel('C');
        }
        // tell clients who's going to do what
        fireFxpStart(serverA, serverB, filename);
        // The text between the bounds found by indexOf and lastIndexOf, with the first bound's
        // character excluded, becomes the argument of serverB's command. This way serverB's data
        // setup uses what serverA reported.
        String reply = serverA.issueCommand(strings[1]);
        String argument = reply.substring(reply.indexOf("") + 1,
                                        reply.lastIndexOf(""));
        serverB.issueCommand(strings[3] + argument);
        // start data transfer - start sender first
        (new FxpsRetr(this, serverA, serverB, filename)).start();
        FxpsStor stor = new FxpsStor(this, serverA, serverB, filename);
        stor.start();
        // stor is waiting for data, so let's wait for it to finish
        while (stor.isAlive()) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {}
        }
        // tell clients transfer is over
        fireFxpEnd(serverA, serverB, filename);
        if (supported) {
            serverA.issueCommand(strings[2]);
        } else {
            serverA.setProtectionLevel('P');
            serverB.setProtectionLevel('P');
        }
    }

    public void mtransfer(Ftps serverA, Ftps serverB, String regexp)
                    throws FtpException {
        // Only serverA's current directory is listed, directories are skipped, and each match goes
        // through transfer.
        Enumeration files = serverA.getDirListing();
        while (files.hasMoreElements()) {
            FtpFile f = (FtpFile)files.nextElement();
            String filename = f.getFilename();
            if (!f.isDirectory() && matchesFilter(filename, regexp)) {
                transfer(serverA, serverB, filename);
            }
        }
    }

    protected void fireFxpStart(Ftps serverA, Ftps serverB, String filename) {
        FxpListener target;
        Vector targets = new Vector();
        FxpStartEvent event;
        // The event is built and the listener list cloned under the lock. Listeners are then
        // called outside it, so a listener can add or remove listeners during delivery.
        synchronized(this) {
            event = new FxpStartEvent(serverA, serverB, filename);
            targets = (Vector)listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            target = (FxpListener)targets.elementAt(i);
            target.fxpStart(event);
        }
    }

    protected void fireFxpEnd(Ftps serverA, Ftps serverB, String filename) {
        FxpListener target;
        Vector targets = new Vector();
        FxpEndEvent event;
        synchronized(this) {
            event = new FxpEndEvent(serverA, serverB, filename);
            targets = (Vector)listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            target = (FxpListener)targets.elementAt(i);
            target.fxpEnd(event);
        }
    }

    /**
     * Called from the FxpsRetr and FxpsStor threads, so listeners receive this event on a worker
     * thread.
     */
    protected void fireFxpFailed(Ftps serverA, Ftps serverB, String filename, Exception ex) {
        FxpListener target;
        Vector targets = new Vector();
        FxpFailedEvent event;
        synchronized(this) {
            event = new FxpFailedEvent(serverA, serverB, filename, ex);
            targets = (Vector)listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            target = (FxpListener)targets.elementAt(i);
            target.fxpFailed(event);
        }
    }

    /**
     * Matches on exact equality or on two wildcard-style tests. The suffix test drops the filter's
     * first character, and the prefix test keeps the part before the last marker.
     */
    private static boolean matchesFilter(String filename, String filter) {
        return (filter.equals("") // if filter is empty string
                // if filename match
                || filename.equals(filter)
                || (filter.startsWith("")
                         && filename.endsWith(filter.substring(1)))
                || (filter.endsWith("")
                         && filename.startsWith(
                                filter.substring(0, filter.lastIndexOf(""))
                            ))
               );
    }

    static {
        // Each entry goes through both decode steps once at class load, and the interned result
        // replaces it.
        String[] a = {
            "",
            "",
            "",
            "",
            "",
        };
        for (int i = 0; i < a.length; i++) {
            a[i] = decode(decode(a[i]));
        }
        strings = a;
    }

    /**
     * XORs each char in place with one of five constants chosen by its index mod 5, then interns
     * the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; ++i) {
            switch(i % 5) {
                case 0: {chars[i] ^= 0x0051; break;}
                case 1: {chars[i] ^= 0x0012; break;}
                case 2: {chars[i] ^= 0x0055; break;}
                case 3: {chars[i] ^= 0x0065; break;}
                case 4: {chars[i] ^= 0x007e; break;}
            }
        }
        return new String(chars).intern();
    }

    /**
     * A one-character input is XORed with 0x007e before the position-based step. Longer and empty
     * inputs are only copied to an array.
     */
    private static char[] decode(String s) {
        char[] ca = s.toCharArray();
        if (ca.length == 1) ca[0] ^= 0x007e;
        return ca;
    }
}
