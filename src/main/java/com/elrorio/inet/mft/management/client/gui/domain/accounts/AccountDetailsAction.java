/*
 * Context action that reloads a server's accounts into a table model. Each invocation runs an
 * account listing task for the server name given at construction. It then pushes the task's
 * account list into the model, and the task's account map as quotas. Any failure, including one
 * thrown by the task, is reported through an error event and does not propagate out of the Swing
 * event handler.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class AccountDetailsAction extends ContextAction {

    /**
     * Assigned in the static block below, after description has been initialized in declaration
     * order; both are passed to the ContextAction constructor as label and description.
     */
    private static final String title;
    private static final String description = xorToString(toMaskedChars(""));
    private final String serverName;
    private final AccountTableModel controller;

    static {
        title = xorToString(toMaskedChars(""));
    }

    public AccountDetailsAction(EventContext context, String serverName, AccountTableModel controller) {
        super(context, title, description);
        Assert.notNull(serverName);
        this.serverName = serverName;
        Assert.notNull(controller);
        this.controller = controller;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            // perform() yields an AccountListTask whose results are read right away. Accounts are
            // set on the model before quotas.
            AccountListTask task = new AccountListTask(this.context, this.serverName).perform();
            this.controller.setAccounts(task.getAccounts());
            this.controller.setQuotas(task.getAccountMap());
        }
        catch (Throwable e) {
            new ErrorEvent(this.context, e, true).fire();
        }
    }

    /**
     * Only a one-character input is altered, by XOR with 0x6F, before the positional pass; input
     * of any other length is returned as is.
     */
    private static char[] toMaskedChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x6F);
        }
        return chars;
    }

    // XOR-decodes the characters with a five-value repeating key
    private static String xorToString(char[] chars) {
        // The array is rewritten in place, since buffer and chars are the same array. The key is
        // chosen by index % 5. For example, index 7 gives 7 % 5 = 2 and key 39. Index 4 matches no
        // case and keeps the default 111.
        int length = chars.length;
        char[] buffer = chars;
        int index = 0;
        while (length > index) {
            char current = buffer[index];
            int position = index % 5;
            int key = 111;
            switch (position) {
                case 0: {
                    key = 121;
                    break;
                }
                case 1: {
                    key = 47;
                    break;
                }
                case 2: {
                    key = 39;
                    break;
                }
                case 3: {
                    key = 88;
                }
            }
            chars[index] = (char)(current ^ key);
            index++;
        }
        // intern() returns the pooled instance of the resulting string.
        return new String(chars).intern();
    }
}
