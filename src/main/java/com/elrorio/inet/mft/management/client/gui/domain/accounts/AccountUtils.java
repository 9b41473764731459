/*
 * Static helpers that gather domain data by dispatching request events. getAccountLogins collects
 * the logins of accounts that have an administration setting, and getGroups returns the domain's
 * groups.
 */
package com.elrorio.inet.mft.management.client.gui.domain.accounts;

import com.elrorio.inet.mft.management.client.gui.requests.AccountsEvent;
import com.elrorio.inet.mft.management.client.gui.requests.GroupsEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;

import java.util.LinkedList;
import java.util.List;

public class AccountUtils
{
  
	private AccountUtils()
	{
	}
  
	public static String[] getAccountLogins(String domainName, EventContext context)
	{
		// When AccountDetailsDialog.breakFlag is nonzero, the loop stops after the first account;
		// with three accounts, at most one login is returned.
		int i = AccountDetailsDialog.breakFlag;
		Account accounts[] = (new AccountsEvent(context, domainName)).dispatch().getAccounts();
		List logins = new LinkedList();
		for(int j = 0; j < accounts.length; j++)
		{
			Account account = accounts[j];
			// Accounts whose getAdministration is null are left out.
			if(account.getAdministration() != null)
				logins.add(account.getLogin());
			if(i != 0)
				break;
		}
		
		return (String[])logins.toArray(new String[logins.size()]);
	}
	
	public static Group[] getGroups(String domainName, EventContext context)
	{
		return (new GroupsEvent(context, domainName)).dispatch().getGroups();
	}
	
}
