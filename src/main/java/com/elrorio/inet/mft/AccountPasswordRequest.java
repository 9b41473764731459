/*
 * Carries an account and a password to an AccountPasswordRequestHandler, and accept passes the
 * handler's boolean result straight back to its caller. If no handler takes the request,
 * onNotHandled does nothing. Only the password goes through Assert.notNull; the account is stored
 * as given.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class AccountPasswordRequest 
  implements Request<AccountPasswordRequestHandler> {
  
  private final Account account;
  private final String  password;
  
  public AccountPasswordRequest(Account account, String password) {
    this.account = account;
    Assert.notNull(password);
    this.password = password;
  }
  
  public boolean accept(AccountPasswordRequestHandler handler, EventContext cxt) 
    throws RequestException {
    return handler.handle(this, cxt);
  }
  
  public void onNotHandled() throws RequestException {
    // NOP
  }
 
  public Account getAccount() {
    return account;
  }
  
  /**
   * String.toCharArray makes a new array on each call, so a caller may clear or change the result
   * without touching the stored password.
   */
  public char[] getPasswordChars() {
    return password.toCharArray();
  }
  
}
