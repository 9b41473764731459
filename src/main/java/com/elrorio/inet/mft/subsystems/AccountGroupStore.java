/*
 * Keeps accounts keyed by login and groups keyed by name in two in-memory maps, filled from two
 * data files when the service starts. While started it answers lookup, count and list requests
 * straight from the maps. On each change it rewrites the whole map to its file and then fires an
 * updated or deleted event. Every handler is synchronized on the instance, so the maps and files
 * are only touched by one handler at a time. Deleting a group also rewrites every account that
 * belonged to it.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.AccountRequestHandler;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.CountEvent;
import com.elrorio.inet.mft.EventNoticeHandler;
import com.elrorio.inet.mft.EventTriggerHandler;
import com.elrorio.inet.mft.GroupEvent;
import com.elrorio.inet.mft.GroupLookupRequest;
import com.elrorio.inet.mft.GroupLookupRequestHandler;
import com.elrorio.inet.mft.GroupsEvent;
import com.elrorio.inet.mft.GroupsEventHandler;
import com.elrorio.inet.mft.NamedEvent;
import com.elrorio.inet.mft.ProgressEventHandler;
import com.elrorio.inet.mft.ServiceEventHandler;
import com.elrorio.inet.mft.SessionEventHandler;
import com.elrorio.inet.mft.StringEvent;
import com.elrorio.inet.mft.StringEventHandler;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.service.AbstractService;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountGroupStore
        extends AbstractService<EventContext>
        implements AccountRequestHandler,
        ServiceEventHandler,
        SessionEventHandler,
        EventNoticeHandler,
        ProgressEventHandler,
        GroupLookupRequestHandler,
        GroupsEventHandler,
        EventTriggerHandler,
        StringEventHandler,
        UserLoginEvent.Handler {

    /**
     * Read once per start by loadAccounts and rewritten in full by saveAccounts after every
     * account change.
     */
    private final DataFile<Account[]> accountFile;
    /**
     * Keyed by Account.getLogin(); outside of loading, it is only read or changed inside
     * synchronized methods.
     */
    private final Map<String, Account> accountsByLogin;

    private final DataFile<Group[]> groupFile;
    private final Map<String, Group> groupsByName;

    private final Logger logger;
    /**
     * Built once when the class loads; the log methods and toString pick entries by index, and
     * entry 8 names the logger.
     */
    private static final String[] messages = new String[]{decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars(""))};


    /**
     * Both files must be non-null; the maps start empty and are only filled when actualStart runs.
     */
    public AccountGroupStore(DataFile<Account[]> accountFile,
                             DataFile<Group[]> groupFile) throws IOException {
        Assert.notNull(accountFile);
        this.accountFile = accountFile;
        this.accountsByLogin = CollectionTools.newMap();

        Assert.notNull(groupFile);
        this.groupFile = groupFile;
        this.groupsByName = CollectionTools.newMap();

        this.logger = Logger.getLogger(messages[8]);
        logCreated();
    }


	/**
	 * An unknown login leaves the request's account unchanged; the method returns true in every
	 * case.
	 */
	public synchronized boolean visitAccountRequest(AccountRequest event, EventContext context) throws Request.RequestException {
        Account account = accountsByLogin.get(event.getName());
        if (account != null)
            event.setAccount(account);
        return true;
    }

	public synchronized void handleEvent(CountEvent event) {
        event.setCount(accountsByLogin.size());
    }

	/**
	 * Copies the map values into a new array, so callers such as saveAccounts and
	 * removeGroupFromAccounts hold a snapshot that later map changes do not alter.
	 */
	public synchronized void handle(AccountsEvent event) {
        Collection<Account> values = accountsByLogin.values();
        event.setAccounts(values.toArray(new Account[values.size()]));
    }

	/**
	 * Inserts or replaces the account by login and keeps the previous one (null for a new login)
	 * for the update event. The map changes before the save, so if the write throws, memory keeps
	 * the new account, the file keeps the old one, the event is not marked handled and no update
	 * event fires.
	 */
	public synchronized void visitEventNotice(AccountEvent event) {
        Account accountAfter = event.getAccount();
        Account accountBefore = accountsByLogin.get(accountAfter.getLogin());
        accountsByLogin.put(accountAfter.getLogin(), accountAfter);
        try {
            saveAccounts();
            event.setHandled();
            new AccountUpdatedEvent(context, accountAfter, accountBefore).fire();
        }
        catch (Exception ex) {
            logSaveFailure(ex);
        }
    }

	/**
	 * Removing an unknown login still marks the event handled, with no file write and no delete
	 * event.
	 */
	public synchronized void handle(NamedEvent event) {
        Account account = accountsByLogin.remove(event.getName());
        if (account == null) {
            event.setHandled();
            return;
        }
        try {
            saveAccounts();
            event.setHandled();
            new AccountDeletedEvent(context, account).fire();
        }
        catch (Exception ex) {
            logSaveFailure(ex);
        }
    }

	/**
	 * A null name is answered with no lookup and leaves the group unset.
	 */
	public synchronized boolean handle(GroupLookupRequest event, EventContext context) throws Request.RequestException {
        if (event.getName() == null)
            return true;

        Group group = groupsByName.get(event.getName());
        if (group != null)
            event.setGroup(group);

        return true;
    }

	public synchronized void handle(GroupsEvent event) {
        Collection<Group> groups = groupsByName.values();
        event.setGroups(groups.toArray(new Group[groups.size()]));
    }

	/**
	 * Upserts the group by name; unlike accounts, the update event carries only the new group.
	 */
	public synchronized void visitEventTrigger(GroupEvent event) {
        Group group = event.getGroup();
        this.groupsByName.put(group.getName(), group);
        try {
            saveGroups();
            event.setHandled();
            new GroupUpdatedEvent(context, group).fire();
        }
        catch (Exception ex) {
            logSaveFailure(ex);
        }
    }

	/**
	 * Strips the group from member accounts before saving groups; each stripped account is saved
	 * and announced separately through visitEventNotice, which re-enters this lock on the same
	 * thread.
	 */
	public synchronized void handle(StringEvent event) {
        Group group = groupsByName.remove(event.getValue());
        if (group == null) {
            event.setHandled();
            return;
        }
        removeGroupFromAccounts(event.getValue());
        try {
            saveGroups();
            event.setHandled();
            new GroupDeletedEvent(context, group).fire();
        }
        catch (Exception ex) {
            logSaveFailure(ex);
        }
    }

    /**
     * Only successful logins for known accounts count: the account's last-login date is set to now
     * and the account file is rewritten, with no event fired.
     */
    public synchronized void handle(UserLoginEvent event) {
        if (!event.isSuccess())
            return;

        Account account = accountsByLogin.get(event.getUsername());
        if (account == null)
            return;

        account.setLastLoginDate(new Date());
        accountsByLogin.put(account.getLogin(), account);

        try {
            saveAccounts();
        }
        catch (Exception ex) {
            logSaveFailure(ex);
        }
    }

    /**
     * Shows both file handles and both maps; logStart writes it at CONFIG level.
     */
    @Override
    public String toString() {
        return messages[5] +
                accountFile +
				messages[7] +
                groupFile +
                messages[4] +
                accountsByLogin +
				messages[6] +
                groupsByName +
                '}';
    }

    /**
     * Loading comes before attaching listeners so the first request served already sees the file
     * contents.
     */
    @Override
    protected void actualStart() throws Exception {
        loadAccounts();
        loadGroups();
        logStart();
        attachListeners();
    }

    /**
     * Listeners are removed first; the maps stay filled until the next start clears and reloads
     * them.
     */
    @Override
    protected void actualStop() {
        detachListeners();
        logStop();
    }

    @Override
    protected void actualDispose() {
        logDispose();
    }

    /**
     * Request types are registered with attach and events with bind; detachListeners must undo
     * each of these with the matching call.
     */
    protected void attachListeners() {
		int flag = FileStoreServiceFactory.stopEarly;
        context.attach(this, AccountRequest.class);
        context.bind(CountEvent.class, this);
        context.bind(AccountsEvent.class, this);
        context.bind(AccountEvent.class, this);
        context.bind(NamedEvent.class, this);

        context.attach(this, GroupLookupRequest.class);
        context.bind(GroupsEvent.class, this);
        context.bind(GroupEvent.class, this);
        context.bind(StringEvent.class, this);

        context.bind(UserLoginEvent.class, this);
		if(AbstractEvent.flipped) {
			flag++;
			FileStoreServiceFactory.stopEarly = flag;
		}

    }

    protected void detachListeners() {
		int flag = FileStoreServiceFactory.stopEarly;
        context.detach(this, AccountRequest.class);
        context.unbind(CountEvent.class, this);
        context.unbind(AccountsEvent.class, this);
        context.unbind(AccountEvent.class, this);
        context.unbind(NamedEvent.class, this);

        context.detach(this, GroupLookupRequest.class);
        context.unbind(GroupsEvent.class, this);
        context.unbind(GroupEvent.class, this);
        context.unbind(StringEvent.class, this);

        context.unbind(UserLoginEvent.class, this);
		if(flag != 0) {
			AbstractEvent.flipped = !AbstractEvent.flipped;
		}

    }

    /**
     * The map is cleared first, so if reading is not allowed the store starts with no accounts. A
     * read failure is logged rather than thrown, leaving whatever was put before it.
     */
    private void loadAccounts() throws Exception {
		int flag = FileStoreServiceFactory.stopEarly;
        accountsByLogin.clear();

        if (!accountFile.readAllowed())
            return;

        try {
            Account[] accounts = accountFile.read();
            int length = accounts.length;
			int i = 0;

			while(true) {
				if(i < length) {
					Account account = accounts[i];
					// Entries sharing a login overwrite earlier ones, so the later entry in the
					// file is kept.
					accountsByLogin.put(account.getLogin(), account);
					++i;
					if(flag == 0) {
						continue;
					}
				}

				return;
			}
        }
        catch (Exception ex) {
            logAccountLoadFailure(ex);
        }
    }

    /**
     * Follows the same steps as loadAccounts: clear, check readAllowed, read and log any failure.
     */
    private void loadGroups() throws Exception {
		int flag = FileStoreServiceFactory.stopEarly;
        groupsByName.clear();

        if (!groupFile.readAllowed())
            return;

        try {
            Group[] groups = groupFile.read();
            int length = groups.length;
			int i = 0;

			while(true) {
				if(i < length) {
					Group group = groups[i];
					// A later group with the same name replaces an earlier one.
					this.groupsByName.put(group.getName(), group);
					++i;
					if(flag == 0) {
						continue;
					}
				}

				return;
			}
        }
        catch (Exception ex) {
            logGroupLoadFailure(ex);
        }
    }

    /**
     * Writes the whole snapshot taken through handle(AccountsEvent); any write exception reaches
     * the caller, which logs it.
     */
    private void saveAccounts() throws Exception {
        AccountsEvent event = new AccountsEvent(context);
        handle(event);
        accountFile.write(event.getAccounts());
    }

    /**
     * Same pattern as saveAccounts, for the group file.
     */
    private void saveGroups() throws Exception {
        GroupsEvent event = new GroupsEvent(context);
        handle(event);
        groupFile.write(event.getGroups());
    }

    /**
     * Iterates a snapshot array rather than the map's values, so the puts made by visitEventNotice
     * cannot affect the iteration.
     */
    private void removeGroupFromAccounts(String name) {
		int flag = FileStoreServiceFactory.stopEarly;
        AccountsEvent accountsEvent = new AccountsEvent(context);
        handle(accountsEvent);
        Account[] accounts = accountsEvent.getAccounts();
        int length = accounts.length;
		int i = 0;

		while(true) {
			if(i < length) {
				Account account = accounts[i];
				if(account.isMemberOfGroup(name)) {
					account.removeGroup(name);
					// Each member account triggers its own full account-file write and update
					// event; with three members, that is three writes.
					this.visitEventNotice(new AccountEvent(context, account));
				}

				++i;
				if(flag == 0) {
					continue;
				}
			}

			return;
		}

    }

    private void logCreated() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, messages[2]);
    }

    /**
     * Entry 10 is a format template filled with the context name.
     */
    private void logStart() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, String.format(messages[10], new Object[]{context.getName()}));
        if (logger.isLoggable(Level.CONFIG))
            logger.log(Level.CONFIG, toString());
    }

    private void logStop() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, String.format(messages[1], new Object[]{context.getName()}));
    }

    private void logDispose() {
        if (logger.isLoggable(Level.INFO))
            logger.log(Level.INFO, messages[0]);
    }

    private void logAccountLoadFailure(Exception ex) {
        if (logger.isLoggable(Level.WARNING))
            logger.log(Level.WARNING, String.format(messages[11], new Object[]{accountFile}), ex);
    }

    private void logGroupLoadFailure(Exception ex) {
        if (logger.isLoggable(Level.WARNING))
            logger.log(Level.WARNING, String.format(messages[3], new Object[]{groupFile}), ex);
    }

    /**
     * Shared by every save path; the caller has already changed the map when this runs.
     */
    private void logSaveFailure(Exception ex) {
        if (logger.isLoggable(Level.WARNING))
            logger.log(Level.WARNING, messages[9], ex);
    }

   /**
    * A one-character input is XORed once here before decode; inputs of any other length pass
    * through unchanged.
    */
   private static char[] decodeChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 62);
      }

      return chars;
   }

   /**
    * XORs each character in place with one of five fixed keys chosen by index mod 5; index 7 gives
    * 7 % 5 = 2, so key 63. Applying it twice restores the input, and the result is interned.
    */
   private static String decode(char[] chars) {
      char[] result = chars;
      int length = chars.length;

      for(int i = 0; length > i; ++i) {
         int key;
         switch (i % 5) {
            case 0:
               key = 124;
               break;
            case 1:
               key = 49;
               break;
            case 2:
               key = 63;
               break;
            case 3:
               key = 82;
               break;
            default:
               key = 62;
               break;
         }
         result[i] = (char)(result[i] ^ key);
      }

      return (new String(result)).intern();
   }
}
