/*
 * Orders accounts by comparing their login strings with String.compareTo, which is lexicographic
 * and case-sensitive.
 */
package com.elrorio.inet.vfs;

import java.util.Comparator;

public class AccountLoginComparator implements Comparator<Account> {

    public int compare(Account getAccount, Account getAnother) {
        return getAccount.getLogin().compareTo(getAnother.getLogin());
    }
}
