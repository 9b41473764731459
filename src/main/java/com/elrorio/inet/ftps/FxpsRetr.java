/*
 * Sender side of one transfer from Fxps.transfer: it sends a command plus the filename to the
 * source server, then waits for the source's reply. Because run cannot throw checked exceptions,
 * any failure is passed to the owning Fxps as a failed event.
 */
package com.elrorio.inet.ftps;

public class FxpsRetr extends Thread {
    private Fxps fxps;
    private Ftps source;
    private Ftps target;
    private String filename;
    /**
     * Command prefix, built once in the static block from two decode steps.
     */
    private static final String command;
    
    public FxpsRetr(Fxps fxps, Ftps source, Ftps target, String filename) {
        this.fxps = fxps;
        this.source = source;
        this.target = target;
        this.filename = filename;
    }

    public void run() {
        try {
            source.issueCommand(command + filename);
            // The reply is read after the command, so the thread stays alive until the source
            // reports that sending ended.
            source.readResponse();
        } catch (Exception e) {
            // notify about failure
            fxps.fireFxpFailed(source, target, this.filename, e);
        }
    }

    static {
        String a = "";
        command = decode(decode(a));
    }

    /**
     * Only a one-character input is XORed here, with 0x0071.
     */
    private static char[] decode(String s) {
        char[] ca = s.toCharArray();
        if (ca.length == 1) ca[0] ^= 0x0071;
        return ca;
    }

    /**
     * XORs each char in place with a constant chosen by index mod 5, then interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; ++i) {
            switch(i % 5) {
                case 0: {chars[i] ^= 0x0001; break;}
                case 1: {chars[i] ^= 0x0031; break;}
                case 2: {chars[i] ^= 0x0066; break;}
                case 3: {chars[i] ^= 0x005b; break;}
                case 4: {chars[i] ^= 0x0071; break;}
            }
        }
        return new String(chars).intern();
    }
}
