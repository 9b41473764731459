/*
 * Subassembler for the password userauth method, registered with the parent under the name
 * returned by getMethod. After the header the parent has already handled, the body is a boolean
 * change flag, then the password, and then a new password only when the flag is true. The flag is
 * derived from whether the new password is null, so a message rebuilt by restoreMessage has a null
 * new password exactly when the flag was false.
 */
package com.elrorio.inet.ssh.impl.v2.assemblers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ssh.impl.common.SshMsg;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequestPassword;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A subassembler for password userauth requests.
 */
public final class SshMsgUserauthRequestPasswordAssembler implements SshMsgUserauthRequestSubAssembler {

    /**
     * Computed once at class load through stringToChars and xorToString; it is the method-name key
     * under which the parent finds this subassembler.
     */
    private static final String methodName = xorToString(stringToChars(""));

    public String getMethod() {
        return methodName;
    }

    public Class[] getMessageClasses() {
        return new Class[]{ SshMsgUserauthRequestPassword.class };
    }

    public void storeMessage(SshMsg msg, OutputStream out) throws IOException {
        SshMsgUserauthRequestPassword m = (SshMsgUserauthRequestPassword)msg;
        // A null new password marks a plain login. The flag is false and only the old password
        // follows.
        if(m.getNewPassword()==null) {
            SshBoolean.writeValue(false, out);
            SshString.writeValue(m.getPassword(), out);
        }
        else {
            // A change request: the flag is true and both passwords follow, old first, then new.
            SshBoolean.writeValue(true, out);
            SshString.writeValue(m.getPassword(), out);
            SshString.writeValue(m.getNewPassword(), out);
        }
    }

    public SshMsg restoreMessage(ConnectionContext context, byte[] username, byte[] service, InputStream in) throws IOException {
        // The flag must be read first, because it decides whether a third field follows the
        // password.
        boolean changeRequest = SshBoolean.readValue(in);
        byte[] password = SshString.readValue(in);
        // Stays null unless the flag was true, which matches the null test in storeMessage.
        byte[] newPassword = null;

        if(changeRequest) {
            newPassword = SshString.readValue(in);
       }

        return new SshMsgUserauthRequestPassword(context, username, service, password, newPassword);
    }

    /**
     * Only a single-character input is changed, XORed with 0x6d.
     */
    private static char[] stringToChars(String s) {
        char[] buffer = s.toCharArray();
        if(buffer.length==1) buffer[0]^=0x6d;
        return buffer;
    }

    /**
     * Each char is XORed with a key chosen by index mod 5; for example index 2 uses 0x7f and index
     * 7 wraps to 0x7f as well. The result is interned.
     */
    private static String xorToString(char[] buffer) {
        for(int i0=0, size=buffer.length; i0<size; i0++) {
            switch(i0%5) {
                case 0: buffer[i0]^=0x34; break;
                case 1: buffer[i0]^=0x4d; break;
                case 2: buffer[i0]^=0x7f; break;
                case 3: buffer[i0]^=0x1e; break;
                default: buffer[i0]^=0x6d; break;
            }
        }
        return new String(buffer).intern();
    }
}
