/*
 * Backs a Swing table of accounts. Each Account is wrapped in an AccountInfo row, getValueAt reads
 * four columns from that wrapper, and header text comes from StringResource lookups keyed by
 * columnNames. Every mutator changes the row list and then fires fireTableDataChanged, so attached
 * tables reload in full. A login-keyed quota map is held beside the rows and starts null, so
 * setQuotas must be called before replaceAccount or getQuota, since both read it. containsAccount
 * and indexOfAccount build a fresh AccountInfo and rely on its equality to find an existing row.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

final class AccountTableModel extends AbstractTableModel {

    private final EventContext context;
    /**
     * Rows in display order; the index taken by every index-based method here is a position in
     * this list.
     */
    private final List<AccountInfo> entries;
    /**
     * Quotas keyed by account login. The map passed to setQuotas is kept as is, so the put in
     * replaceAccount writes into the caller's map.
     */
    private Map<String, AccountTransferQuota> quotas;
    /**
     * Resource keys for the column headers; its length fixes the column count that the table
     * reports.
     */
    private static final String[] columnNames;

    /**
     * Assert.notNull rejects a null context; the context is used only to resolve header strings.
     */
    public AccountTableModel(EventContext ctx) {
        Assert.notNull(ctx);
        context = ctx;
        entries = new ArrayList<>();
    }

    public Account[] getAccounts() {
        int flag = AccountDetailsDialog.breakFlag;
        Account[] accounts = new Account[entries.size()];
        for (int i = 0; i < accounts.length; i++) {
            accounts[i] = getAccount(i);
            if (flag != 0) {
                break;
            }
        }
        return accounts;
    }

    /**
     * Clears all current rows before wrapping the new accounts, then fires one full data-changed
     * event. A null array throws when its length is read, after the old rows are already gone.
     */
    public void setAccounts(Account[] accounts) {
        int flag = AccountDetailsDialog.breakFlag;
        entries.clear();
        Account[] source = accounts;
        int count = source.length;
        for (int i = 0; i < count; i++) {
            Account acc = source[i];
            entries.add(new AccountInfo(acc));
            if (flag != 0) {
                break;
            }
        }
        fireTableDataChanged();
    }

    public Account getAccount(int index) {
        return entries.get(index).getAccount();
    }

    public void addAccount(Account account) {
        entries.add(new AccountInfo(account));
        fireTableDataChanged();
    }

    /**
     * Swaps the row first, so getQuota below looks up the new account's login. If the login
     * changed, the old login's entry stays in the map, and the new entry starts from the fallback
     * quota getQuota builds.
     */
    public void replaceAccount(int index, Account account) {
        entries.set(index, new AccountInfo(account));
        AccountTransferQuota quota = new AccountTransferQuota(getQuota(index), account);
        quotas.put(account.getLogin(), quota);
        fireTableDataChanged();
    }

    public void removeAccount(int index) {
        entries.remove(index);
        fireTableDataChanged();
    }

    public boolean containsAccount(Account account) {
        // Wraps the argument the same way rows are wrapped, so List.contains compares AccountInfo
        // with AccountInfo.
        return entries.contains(new AccountInfo(account));
    }

    public int indexOfAccount(Account account) {
        return entries.indexOf(new AccountInfo(account));
    }

    public Map getQuotas() {
        return quotas;
    }

    public void setQuotas(Map<String, AccountTransferQuota> quotas) {
        Assert.notNull(quotas);
        this.quotas = quotas;
    }

    /**
     * Never returns null. When no quota is stored for the row's login, a new AccountTransferQuota
     * is built from the account and returned without being put into the map, so repeated calls
     * yield fresh objects.
     */
    public AccountTransferQuota getQuota(int index) {
        Account account = getAccount(index);
        AccountTransferQuota quota = quotas.get(account.getLogin());
        return quota != null ? quota : new AccountTransferQuota(account);
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return entries.size();
    }

    /**
     * Columns 0 to 3 give user name, login, owner and company name. Any other column throws
     * IndexOutOfBoundsException, and a row outside the list fails in entries.get.
     */
    public Object getValueAt(int row, int column) {
        AccountInfo info = entries.get(row);
        switch (column) {
            case 0:
                return info.getUsername();

            case 1:
                return info.getLogin();

            case 2:
                return info.getOwner();

            case 3:
                return info.getCompanyName();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String getColumnName(int i) {
        // The header is resolved through the context on each call rather than cached.
        return (new StringResource(context, columnNames[i])).toString();

    }

    /**
     * Turns the literal into a mutable char array. A one-character literal is first XORed with 78;
     * longer ones pass through unchanged for decrypt.
     */
    private static char[] toChars(String s1) {
        char[] c = s1.toCharArray();
        if (c.length == 1){
            c[0] = (char)((char)c[0] ^ 78);
        }
        return c;
    }

    // Restores an XOR-masked string
    private static String decrypt(final char[] chars) {
        final char[] result = chars;
        for (int length = result.length, i = 0; length > i; ++i) {
            final char[] array = result;
            final int n = i;
            final char c = array[n];
            char c2 = ' ';
            // The key cycles with period five over the index, so positions 0, 5 and 10 use the
            // first key and positions 1, 6 and 11 use the second. Because XOR is its own inverse,
            // running the same cycle again would give back the input.
            switch (i % 5) {
                case 0: {
                    c2 = ']';
                    break;
                }
                case 1: {
                    c2 = ':';
                    break;
                }
                case 2: {
                    c2 = 'G';
                    break;
                }
                case 3: {
                    c2 = 'b';
                    break;
                }
                default: {
                    c2 = 'N';
                    break;
                }
            }
            array[n] = (char)(c ^ c2);
        }
        // Interned, so equal keys share one String instance.
        return new String(result).intern();
    }

    static {

        // Runs once at class load, before any instance can ask for the column count or names.
        columnNames = (new String[]{decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars(""))});
    }
    
}
