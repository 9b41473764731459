/*
 * Authenticates users against PAM and answers AccountRequest events by turning a PAM login into an
 * account with groups and a folder. process first authenticates the request's name and password,
 * then finds the local account or, when allowed, creates one from the configured template. It then
 * checks that the account is enabled and unexpired, posts an AccountPasswordRequest, and verifies
 * the account against the address resolved from getHomePath. Last, it attaches groups and a folder
 * made by the ResourceCollector. actualStart creates that collector before subscribing to
 * AccountRequest and actualStop unsubscribes, so process runs between start and stop. Failures
 * become RequestException messages chosen by exception type.
 */
package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.AccountRequest;
import com.elrorio.inet.TaskRequestHandler;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountPasswordRequest;
import com.elrorio.inet.mft.AccountTemplateRequest;
import com.elrorio.inet.mft.CancelledRequestException;
import com.elrorio.inet.mft.FlagsRequestException;
import com.elrorio.inet.mft.GroupLookupRequest;
import com.elrorio.inet.mft.subsystems.FolderCreator;
import com.elrorio.inet.mft.subsystems.ResourceCollector;
import com.elrorio.inet.mft.subsystems.SubsystemException4;
import com.elrorio.inet.mft.subsystems.TextReplacements;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationException;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationService;
import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.inet.mft.subsystems.authentication.InvalidCredentialsException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.net.InetAddress;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jpam.Pam;

public class PamAuthenticationService extends AbstractService<EventContext>
        implements AuthenticationService, TaskRequestHandler {

  /**
   * Name of the template used to create unknown accounts; when it is null, process never creates
   * accounts.
   */
  private final String accountTemplate;
  private final Pam pam;
  private final Logger logger;
  /**
   * Set in actualStart, so it is null until the service has been started.
   */
  private FolderCreator accountHandler;
  private static final String[] messages =
          {
                  decryptString(xorKeyChars("")), decryptString(xorKeyChars("")),
                  decryptString(xorKeyChars("")), decryptString(xorKeyChars("")),
                  decryptString(xorKeyChars("")), decryptString(xorKeyChars("")),
                  decryptString(xorKeyChars("")), decryptString(xorKeyChars("")),
                  decryptString(xorKeyChars("")), decryptString(xorKeyChars("")),
                  decryptString(xorKeyChars("")), decryptString(xorKeyChars("")),
                  decryptString(xorKeyChars("")), decryptString(xorKeyChars(""))
          };

  /**
   * Only sets the PAM logger level and logs the start; subscribing to events waits for
   * actualStart.
   */
  public PamAuthenticationService(String s, boolean flag) {
    accountTemplate = s;
    pam = new Pam();
    configureLogging(flag);
    logger = Logger.getLogger(messages[4]);
    logStarting();
  }

  /**
   * A false result from pam raises InvalidCredentialsException; AuthenticationException is
   * rethrown unchanged, and any other exception, such as one from the PAM call, is wrapped in
   * AuthenticationException.
   */
  public void authenticate(Credentials credentials)
          throws AuthenticationException {
    try {
      if (!pam.authenticateSuccessful(credentials.getLogin(), credentials
              .getPassword())) {
        throw new InvalidCredentialsException();
      }

    } catch (AuthenticationException authenticationexception) {
      throw authenticationexception;

    } catch (Exception exception) {
      throw new AuthenticationException(exception);
    }
  }

  public boolean process(AccountRequest accountrequest, EventContext eventcontext)
          throws Request.RequestException {
    boolean flag = PamAuthenticationServiceDescriptor.flag;
    try {
      String s1 = accountrequest.getName();
      String s2 = accountrequest.getPassword();
      String s3 = accountrequest.getHomePath();
      // Authentication comes first, so a bad password triggers no account lookup or creation; the
      // fourth credential part is the context name.
      authenticate(new Credentials(s1, s2, s3, context.getName()));

      // Creation is allowed only when the request is enabled and a template name is configured.
      Account account = findOrCreateAccount(s1, s2,
              accountrequest.isEnabled() && accountTemplate != null);
      // Checked after lookup or creation, so a newly created account that is disabled or expired
      // is still refused.
      ensureAccountUsable(account);
      postAccountEvent(account, s2);
      // getByName may perform a DNS lookup; an UnknownHostException falls into the last catch,
      // where it is logged at FINE and its message returned.
      account.verifyAddress(InetAddress.getByName(s3));

      Collection collection = lookupGroups(account);
      // Groups are resolved before the folder is made because createFolder takes the group
      // collection.
      accountrequest.setDetails(account, collection,
              accountHandler.createFolder(account, s2, collection));

    } catch (AuthenticationException authenticationexception) {
      // Catch order matters: the specific exceptions map to fixed messages, and only the final
      // catch passes on the exception's own message.
      throw new Request.RequestException(accountrequest, messages[8]);

    } catch (FlagsRequestException accountflagsrequestexception) {
      throw new Request.RequestException(accountrequest, messages[11]);

    } catch (CancelledRequestException cancelledrequestexception) {
      throw new Request.RequestException(accountrequest, messages[10]);

    } catch (SubsystemException4 authenticationsubsystemexception) {
      throw new Request.RequestException(accountrequest, messages[9]);

    } catch (Exception exception) {
      logAuthenticationFailure(exception);
      throw new Request.RequestException(accountrequest, exception
              .getMessage());
    }
    if (flag) {
      AbstractEvent.flipped = !(AbstractEvent.flipped);
    }
    return true;
  }

  @Override
  public String toString() {
    // Includes the template name and the Pam object's string form; logStarted writes it at CONFIG
    // level.
    return messages[3] + accountTemplate + '\'' + messages[2]
            + pam + '}';
  }

  @Override
  protected void actualStart() throws Exception {
    // Created before attachEvents so that accountHandler is already set when the first
    // AccountRequest arrives.
    accountHandler = new ResourceCollector(context);
    logStarted();
    attachEvents();
  }

  @Override
  protected void actualStop() {
    detachEvents();
    logStopped();
  }

  @Override
  protected void actualDispose() {
    logDisposed();
  }

  protected void attachEvents() {
    context.attach(this, AccountRequest.class);
  }

  protected void detachEvents() {
    context.detach(this, AccountRequest.class);
  }

  private void configureLogging(boolean flag) {
    // true selects FINE and false selects WARNING, on the Pam class logger rather than this
    // service's own logger.
    Logger.getLogger(Pam.class.getName()).setLevel(
            flag ? Level.FINE : Level.WARNING);
  }

  private void ensureAccountUsable(Account account) throws Exception {
    // Throws a plain Exception, which process logs at FINE and reports with its message.
    if (!account.isEnabled() || account.isExpired()) {
      throw new Exception(messages[7]);
    }
  }

  private void postAccountEvent(Account account, String s)
          throws Request.RequestException {
    context.post(new AccountPasswordRequest(account, s));
  }

  /**
   * Resolves group names by posting GroupLookupRequest; names that resolve to a null Group are
   * dropped instead of failing the request.
   */
  private Collection<Group> lookupGroups(Account account) throws Request.RequestException {
    boolean flag = PamAuthenticationServiceDescriptor.flag;
    List list = CollectionTools.newLinkedList();
    for (String s : account.getGroups()) {
      GroupLookupRequest grouplookuprequest = context
              .post(new GroupLookupRequest(s));
      Group group = grouplookuprequest.getGroup();
      if (group != null) {
        list.add(group);
      }
      if (flag) {
        break;
      }
    }
    return list;
  }

  private Account findOrCreateAccount(String s, String s1, boolean flag)
          throws Exception {
    // Fully qualified because this lookup AccountRequest is a different type from the imported
    // com.elrorio.inet.AccountRequest that process handles.
    com.elrorio.inet.mft.AccountRequest accountlookuprequest = context
            .post(new com.elrorio.inet.mft.AccountRequest(s));
    Account account = accountlookuprequest.getAccount();
    if (account != null) {
      return account;
    }
    // Unknown login with creation disallowed: fails with the login formatted into messages[0].
    if (!flag) {
      throw new Exception(String.format(messages[0], s));
    }
    AccountTemplateRequest accounttemplaterequest = context
            .post((new AccountTemplateRequest(accountTemplate)));
    AccountTemplate accounttemplate = accounttemplaterequest.getTemplate();
    // The template builds the account from login, password and the text
    // TextReplacements.replaceTokensBC produces from the context name and login.
    Account account1 = accounttemplate.createAccount(s, s1, TextReplacements
            .replaceTokensBC(context.getName(), s));
    // An AccountEvent is dispatched for the new account before it is returned.
    AccountEvent accountevent = new AccountEvent(context, account1);
    accountevent.dispatch();
    return account1;
  }

  private void logStarting() {
    if (logger.isLoggable(Level.INFO)) {
      logger.log(Level.INFO, messages[6]);
    }
  }

  /**
   * isLoggable is checked first so that String.format and toString run only when the level is
   * enabled.
   */
  private void logStarted() {
    if (logger.isLoggable(Level.INFO)) {
      logger.log(Level.INFO, String.format(messages[13],
              new Object[]{context.getName()}));
    }
    if (logger.isLoggable(Level.CONFIG)) {
      logger.log(Level.CONFIG, toString());
    }
  }

  private void logStopped() {
    if (logger.isLoggable(Level.INFO)) {
      logger.log(Level.INFO, String.format(messages[1],
              new Object[]{context.getName()}));
    }
  }

  private void logDisposed() {
    if (logger.isLoggable(Level.INFO)) {
      logger.log(Level.INFO, messages[12]);
    }
  }

  /**
   * Logs only at FINE, with the exception attached so its stack trace is recorded.
   */
  private void logAuthenticationFailure(Exception exception) {
    if (logger.isLoggable(Level.FINE)) {
      logger.log(Level.FINE, messages[5], exception);
    }
  }

  /**
   * XORs a one-character input with 15; other inputs pass through as their char array.
   */
  private static char[] xorKeyChars(String s) {
    char[] achar = s.toCharArray();
    if (achar.length == 1) {
      achar[0] = (char) (achar[0] ^ 15);
    }

    return achar;
  }

  // Decodes an embedded string constant with a rotating XOR key.
  private static String decryptString(char[] achar) {
    int j;
    char c;
    j = achar.length;

    // The key for index i is entry i mod 5 of 35, 21, 26, 28, 15, so index 7, for example, uses
    // 26.
    for (int j1 = 0; ((j = j) > j1); j1++) {
      c = 0;

      switch (j1 % 5) {
        case 0:
          c = 35;
          break;
        case 1:
          c = 21;
          break;
        case 2:
          c = 26;
          break;
        case 3:
          c = 28;
          break;
        default:
          c = 15;
          break;
      }
      achar[j1] = (char) (achar[j1] ^ c);
    }

    return (new String(achar)).intern();
  }

}
