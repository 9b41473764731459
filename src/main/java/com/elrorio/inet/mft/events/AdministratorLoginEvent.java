/*
 * Records one administrator login attempt: the server and client transport addresses, the
 * administrator, and whether the login succeeded. The event hands itself to a Handler through
 * accept. The host, port and name getters delegate to the wrapped address and administrator
 * objects on each call. toString and getHelp take their fixed text from a static table, built once
 * at class load by passing each entry through prepare and then decode.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.TransportAddress;

public class AdministratorLoginEvent extends DomainEventBase implements Event<AdministratorLoginEvent.Handler> {

    private final TransportAddress serverAddress;
    private final TransportAddress clientAddress;
    private final Administrator    administrator;
    private final boolean          success;
    /**
     * toString reads this table in the order 1, 3, 5, 2, 4 and getHelp reads index 0, so
     * reordering the initializers changes the rendered output.
     */
    private static final String[]  TEXTS = {decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare(""))};

    public static Resources getHelp() {
        return new Resources(TEXTS[0]);
    }

    public AdministratorLoginEvent(TransportAddress serverAddress,
                                   TransportAddress clientAddress,
                                   Administrator administrator,
                                   boolean success) {
        // The base class is given an empty domain name, unlike the DLP event, which forwards a
        // caller-supplied one.
        super("");
        // Each reference argument is asserted before it is stored, so the getters can dereference
        // the fields without their own null checks.
        Assert.notNull(serverAddress);
        this.serverAddress = serverAddress;
        Assert.notNull(clientAddress);
        this.clientAddress = clientAddress;
        Assert.notNull(administrator);
        this.administrator = administrator;
        this.success = success;
    }

    public String getServerHost() {
        return serverAddress.getHost();
    }

    public int getServerPort() {
        return serverAddress.getPort();
    }

    public String getClientHost() {
        return clientAddress.getHost();
    }

    public int getClientPort() {
        return clientAddress.getPort();
    }

    public Administrator getAdministrator() {
        return administrator;
    }

    public String getAdministratorName() {
        return administrator.getName();
    }

    public String getAdministratorUsername() {
        return administrator.getUsername();
    }

    public boolean isAdministratorEnabled() {
        return administrator.isEnabled();
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public void accept(Handler handler, EventContext context) {
        // The handler's overload for this concrete type is chosen at compile time, so a handler
        // receives the event without casting.
        handler.handle(this, context);
    }

    @Override
    public String toString() {
        return TEXTS[1] + serverAddress +
               TEXTS[3] + clientAddress +
               TEXTS[5] + administrator +
               TEXTS[2] + success +
               TEXTS[4] +
               super.toString();
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is altered, XORed with 4; empty or longer inputs pass through
        // as the array from toCharArray.
        if (chars.length == 1) {
            chars[0] ^= 4;
        }
        return chars;
    }

    // Reverses the XOR masking of the string table.
    private static String decode(char[] chars) {
        // Each char is XORed in place with a key chosen by its index modulo 5; for example, index
        // 7 gives 7 % 5 = 2 and key 84. The result is interned, so equal entries share one String
        // instance.
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

    public static interface Handler extends EventHandler {

        void handle(AdministratorLoginEvent event, EventContext ctx);

    }

}
