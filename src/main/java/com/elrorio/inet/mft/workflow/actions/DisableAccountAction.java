/*
 * Disables one account as a workflow action. execute takes the account name from setUsername or,
 * when that is null, from an event property. It then fetches the Account by posting an
 * AccountRequest to the domain, clears the enabled flag, dispatches an AccountEvent and formats
 * the result message with the name. When no name is available, it throws before any lookup.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;

public class DisableAccountAction
        extends AbstractAction {

    protected static final String DESCRIPTION;
    protected static final PropertyDescriptor[] DESCRIPTORS;
    /**
     * This must be declared before the static block, because that block reads decodedStrings[2].
     * Static initializers run in text order, so moving this declaration lower would leave the
     * array null there.
     */
    private static final String[] decodedStrings = new String[]{decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars("")), decode(prepareChars(""))};

    static {
        DESCRIPTION = decode(prepareChars(""));

        // The ChoiceField descriptor uses the same key, decodedStrings[2], that initAccountName
        // reads from the event properties.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decodedStrings[2], new ChoiceField(true), true, false),
                TRIGGER_ERROR_MESSAGE_DESCRIPTOR,
                LOG_ACTION_DESCRIPTOR
        };
    }

    protected String username;
    protected String accountName;
    protected Account account;

    public DisableAccountAction() {
        super(decodedStrings[1]);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    protected void execute()
            throws Exception {
        init();
        disableAccount();
        setResultMessage();
    }

    protected void init()
            throws Exception {
        initAccountName();
        initAccount();
    }

    protected void disableAccount() {
        // An account that is already disabled is left untouched and no AccountEvent is dispatched,
        // so two runs on the same account fire one event.
        if (account.isEnabled()) {
            account.setEnabled(false);
            new AccountEvent(domain, account).dispatch();
        }
    }

    protected void setResultMessage() {
        resultMessage = String.format(decodedStrings[0], accountName);
    }

    protected void initAccountName()
            throws Exception {
        // An explicitly set username wins over the event property; for example, after
        // setUsername("alice") the event value is never read. If the property holds something
        // other than a String, the cast throws ClassCastException.
        String name = username != null ? username : (String) getEventProperty(decodedStrings[2]);
        if (name == null)
            throw new Exception(decodedStrings[3]);
        accountName = name;
    }

    protected void initAccount()
            throws Exception {
        // domain is inherited from AbstractAction. The lookup goes through post and the response's
        // getAccount.
        account = domain.post(new AccountRequest(accountName)).getAccount();
    }

    // Single-character strings get an extra mask before the key pass
    private static char[] prepareChars(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1) {
            ac[0] = (char) (ac[0] ^ 73);
        }
        return ac;
    }

    // XORs every character with a repeating five-character key
    private static String decode(char[] ac) {
        for (int i = 0; i < ac.length; i++)
            ac[i] = (char) (ac[i] ^ "}\007\0223I".charAt(i % 5));

        return new String(ac).intern();
    }

}
