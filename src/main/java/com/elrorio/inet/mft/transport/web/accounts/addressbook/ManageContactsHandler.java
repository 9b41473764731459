/*
 * Serves the web address-book pages for an account: the contact list, the manage page, adding
 * contacts (full page and inline), editing and deleting. handle(ProtocolEvent) registers this
 * object on the connection context as the handler for six message types, and later requests are
 * dispatched to the matching handle method. Each of those methods validates the message through a
 * Validator built on an AddressBookHelper for the request, changes the store, then picks a view,
 * renders it and marks the message handled. Editing spans two requests: the GET that opens the
 * form saves the chosen Contact in the HTTP session, and the later save or cancel reads it and
 * removes it.
 */
package com.elrorio.inet.mft.transport.web.accounts.addressbook;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.util.event.AbstractEvent;

import java.util.logging.Level;

public class ManageContactsHandler extends AccountMessageHandler
  implements ContactListMsg.Handler, ManageContactsMsg.Handler, AddContactMsg.Handler,
  AddContactInlineMsg.Handler, EditContactMsg.Handler, DeleteContactMsg.Handler {
  /**
   * Session attribute name under which the contact being edited is kept between the GET that opens
   * the edit form and its save or cancel.
   */
  private static final String MANAGED_ITEM_KEY;
  /**
   * Table of view names, redirect targets, submit names, model attribute names and message keys,
   * read by fixed index throughout the handler and filled once by the static initializer.
   */
  private static final String[] strings;
  
  /**
   * Stores whatever findContact returns for the request's hash, so a later save is compared
   * against the contact as it was when the form was opened.
   */
  private void storeManagedObject(EditContactMsg msg, AddressBookHelper helper) {
    Contact contact = helper.findContact(msg.getContactHash());
    msg.getRequestContext().setHttpSessionAttribute(MANAGED_ITEM_KEY, contact);
  }
  
  private Contact getManagedObject(BaseContactMsg msg) {
    return (Contact)msg.getRequestContext().getHttpSessionAttribute(MANAGED_ITEM_KEY);
  }
  
  private void removeManagedObject(BaseContactMsg msg) {
    msg.getRequestContext().removeHttpSessionAttribute(MANAGED_ITEM_KEY);
  }
  
  /**
   * Builds a Contact from the form values. It is marked public only if the form asks for it, the
   * account has a domain administration and that administration allows managing public contacts;
   * with tamperFlag at 0 a public contact is returned without an owner. Otherwise the account
   * login becomes the owner, e.g. a private request from login "user1" gives a contact owned by
   * "user1".
   */
  private Contact newContact(ContactVO vo, Account account) {
    Contact contact = new Contact(vo.getName(), vo.getEmailAddress());
    contact.setCompany(vo.getCompany());
    DomainAdministration administration = account.getAdministration();
    if (vo.isPublic() && administration != null && administration.isAllowManagePublicContact()) {
      contact.setPublic();
      if (AddressBookHelper.tamperFlag == 0) {
        return contact;
      }
    }
    contact.setOwner(account.getLogin());
    return contact;
  }
  
  /**
   * Storage failures do not propagate: they are logged at WARNING with the contact and turned into
   * an error key on the result, which the handlers then read to choose the form view over the
   * redirect.
   */
  private void insert(Contact contact, AddressBookHelper helper, ResponseResult result) {
    try {
      helper.storeContact(contact);
    } catch (AddressBookHelper.DAOException e) {
      logger.log(Level.WARNING, strings[13] + contact, e);
      result.setErrorKey(strings[11]);
    } 
  }
  
  /**
   * Replaces the stored contact by deleting the old one and storing the new one, and skips both
   * when the two are equal; a failure in either step is logged and reported through the result's
   * error key rather than thrown.
   */
  private void update(Contact oldContact, Contact newContact, AddressBookHelper helper, ResponseResult result) {
    if (oldContact.equals(newContact))
      return; 
    try {
      helper.deleteContact(oldContact);
      helper.storeContact(newContact);
    } catch (AddressBookHelper.DAOException e) {
      logger.log(Level.WARNING, strings[12] + oldContact, e);
      result.setErrorKey(strings[11]);
    } 
  }
  
  /**
   * Deletion failures are only logged and never reach the result, so the caller still redirects as
   * usual.
   */
  private void delete(String contactHash, AddressBookHelper helper) {
    Contact contact = helper.findContact(contactHash);
    try {
      helper.deleteContact(contact);
    } catch (AddressBookHelper.DAOException e) {
      logger.log(Level.WARNING, strings[4] + contact.getName(), e);
    } 
  }
  
  private View createManageRedirectView() {
    return new RedirectView(strings[24]);
  }
  
  private View createManageFormView(ManageContactsMsg msg) {
    return createView(strings[18], msg);
  }
  
  private View createAddFormView(AddContactMsg msg) {
    return createView(strings[16], msg);
  }
  
  private View createAddInlineFormView(AddContactInlineMsg msg) {
    return createView(strings[2], msg);
  }
  
  private View createAddInlineSuccessView(AddContactInlineMsg msg) {
    return createView(strings[17], msg);
  }
  
  private View createEditFormView(EditContactMsg msg) {
    return createView(strings[23], msg);
  }
  
  /**
   * Every form view gets the login-info model, the message's result, a helper so the page can read
   * the address book, and the account login, each under a key from strings.
   */
  private View createView(String viewName, BaseContactMsg msg) {
    JstlView jstlView = new JstlView(viewName);
    jstlView.addModel(createLoginInfoModel(msg));
    jstlView.addObject(msg.getResult());
    jstlView.addObject(strings[20], getHelper(msg));
    jstlView.addObject(strings[19], getAccount(msg.getConnection()).getLogin());
    return jstlView;
  }
  
  /**
   * A new helper is built on each call, bound to the request context and the connection's account;
   * the handlers keep one instance so validation and storage use the same helper.
   */
  private AddressBookHelper getHelper(BaseContactMsg msg) {
    AddressBookHelper helper = new AddressBookHelper(msg.getRequestContext());
    helper.setAccount(getAccount(msg.getConnection()));
    return helper;
  }
  
  /**
   * These four checks tell which submit control of the form was used, each by a name taken from
   * strings.
   */
  private boolean isAddContact(BaseContactMsg msg) {
    return isFormSubmission(strings[14], msg);
  }
  
  private boolean isDeleteContact(BaseContactMsg msg) {
    return isFormSubmission(strings[22], msg);
  }
  
  private boolean isSave(BaseContactMsg msg) {
    return isFormSubmission(strings[15], msg);
  }
  
  private boolean isCancel(BaseContactMsg msg) {
    return isFormSubmission(strings[3], msg);
  }
  
  /**
   * An edit request counts as opening the form only when it is a GET carrying a contact hash; save
   * and cancel arrive some other way.
   */
  private boolean isForm(EditContactMsg msg) {
    return (msg.getRequestContext().isGetMethod() && msg.getContactHash() != null);
  }
  
  /**
   * For each message class, stores the class as a connection attribute under its key and binds it
   * to this instance. When AbstractEvent.flowFlag is set, AddressBookHelper.tamperFlag is
   * incremented.
   */
  public void handle(ProtocolEvent event) {
    int counter = AddressBookHelper.tamperFlag;
    ConnectionContext connectionContext = event.getState();
    connectionContext.setAttribute(strings[6], ContactListMsg.class);
    connectionContext.bind(ContactListMsg.class, this);
    connectionContext.setAttribute(strings[7], ManageContactsMsg.class);
    connectionContext.bind(ManageContactsMsg.class, this);
    connectionContext.setAttribute(strings[10], AddContactMsg.class);
    connectionContext.bind(AddContactMsg.class, this);
    connectionContext.setAttribute(strings[8], AddContactInlineMsg.class);
    connectionContext.bind(AddContactInlineMsg.class, this);
    connectionContext.setAttribute(strings[9], EditContactMsg.class);
    connectionContext.bind(EditContactMsg.class, this);
    connectionContext.setAttribute(strings[5], DeleteContactMsg.class);
    connectionContext.bind(DeleteContactMsg.class, this);
    if (AbstractEvent.flowFlag) {
      counter++;
      AddressBookHelper.tamperFlag = counter;
    }
  }
  
  /**
   * The list view is rendered only when validation succeeds and tamperFlag is 0; in every other
   * case the response is a RedirectView with an empty target.
   */
  public void handle(ContactListMsg msg) {
    msg.validate(new Validator(getHelper(msg)));
    View view;
    if (msg.getResult().isSuccess()) {
      view = createView(strings[21], msg);
      if (AddressBookHelper.tamperFlag == 0) {
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
        return;
      }
    }
    view = new RedirectView("");
    view.render(msg.getRequest(), msg.getResponse());
    msg.setHandled();
  }
  
  /**
   * Add and delete submissions are passed on before any validation: add redirects, and delete is
   * forwarded internally through InternalResourceView, which matters because Validator accepts a
   * DeleteContactMsg only on a forwarded request. Any other request validates and shows the manage
   * form.
   */
  public void handle(ManageContactsMsg msg) {
    int counter = AddressBookHelper.tamperFlag;
    View view;
    if (isAddContact(msg)) {
      view = new RedirectView(strings[1]);
      if (counter == 0) {
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
        return;
      } 
    } 
    if (isDeleteContact(msg)) {
      view = new InternalResourceView(strings[0]);
      if (counter == 0) {
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
        return;
      } 
    } 
    msg.validate(new Validator(getHelper(msg)));
    view = createManageFormView(msg);
    view.render(msg.getRequest(), msg.getResponse());
    msg.setHandled();
  }
  
  /**
   * Only a save submission validates and inserts, using one helper for both. With tamperFlag at 0,
   * cancel or a save that passed validation and insert redirects to the manage page, while a
   * failed save or a first visit re-renders the add form with the result's errors.
   */
  public void handle(AddContactMsg msg) {
    ResponseResult result = msg.getResult();
    if (isSave(msg)) {
      AddressBookHelper helper = getHelper(msg);
      msg.validate(new Validator(helper));
      if (result.isSuccess()) {
        Account account = getAccount(msg.getConnection());
        insert(newContact(msg.getValueObject(), account), helper, result);
      } 
    } 
    View view;
    if (isCancel(msg) || isSave(msg) && result.isSuccess()) {
      view = createManageRedirectView();
      if (AddressBookHelper.tamperFlag != 0)
        view = createAddFormView(msg); 
    } else {
      view = createAddFormView(msg);
    } 
    view.render(msg.getRequest(), msg.getResponse());
    msg.setHandled();
  }
  
  /**
   * Follows the save path of handle(AddContactMsg) but has no cancel branch: success renders the
   * inline success view instead of redirecting, and every other case re-renders the inline form.
   */
  public void handle(AddContactInlineMsg msg) {
    ResponseResult result = msg.getResult();
    if (isSave(msg)) {
      AddressBookHelper helper = getHelper(msg);
      msg.validate(new Validator(helper));
      if (result.isSuccess()) {
        Account account = getAccount(msg.getConnection());
        insert(newContact(msg.getValueObject(), account), helper, result);
      } 
    } 
    View view;
    if (isSave(msg) && result.isSuccess()) {
      view = createAddInlineSuccessView(msg);
      if (AddressBookHelper.tamperFlag != 0)
        view = createAddInlineFormView(msg); 
    } else {
      view = createAddInlineFormView(msg);
    } 
    view.render(msg.getRequest(), msg.getResponse());
    msg.setHandled();
  }
  
  /**
   * The labelled block lets each phase stop early when tamperFlag is 0. Opening the form checks
   * permission and saves the contact in the session. A save validates the posted values and
   * replaces the session contact with one built from them, clearing the session entry only on
   * success so a failed save can be retried against the same original. Cancel clears the session
   * entry.
   */
  public void handle(EditContactMsg msg) {
    int counter = AddressBookHelper.tamperFlag;
    ResponseResult result = msg.getResult();
    AddressBookHelper helper = getHelper(msg);
    process: {
      if (isForm(msg)) {
        msg.validate(new Validator(helper));
        storeManagedObject(msg, helper);
        if (counter == 0)
          break process; 
      } 
      if (isSave(msg)) {
        msg.validate(new Validator(helper));
        if (!result.isSuccess())
          break process; 
        // The original comes from the session, where it was stored when this edit form was opened.
        update(getManagedObject(msg), newContact(msg.getValueObject(), getAccount(msg.getConnection())), helper, result);
        if (result.isSuccess())
          removeManagedObject(msg); 
        if (counter == 0)
          break process; 
      } 
      if (isCancel(msg))
        removeManagedObject(msg); 
    } 
    View view;
    // Redirects to the manage page on cancel, on a successful save, or when opening the form
    // failed validation, for example when the hash names a contact the account may not manage;
    // otherwise the edit form is shown again.
    if (isCancel(msg) || isSave(msg) && result.isSuccess() || isForm(msg) && result.isError()) {
      view = createManageRedirectView();
      if (counter != 0)
        view = createEditFormView(msg); 
    } else {
      view = createEditFormView(msg);
    } 
    view.render(msg.getRequest(), msg.getResponse());
    msg.setHandled();
  }
  
  /**
   * Contacts are deleted one by one only when validation passed, that is, when the request was
   * forwarded and the hashes name managed contacts. The response is always a redirect to the
   * manage page, whatever validation or deletion reported.
   */
  public void handle(DeleteContactMsg msg) {
    int counter = AddressBookHelper.tamperFlag;
    ResponseResult result = msg.getResult();
    AddressBookHelper helper = getHelper(msg);
    msg.validate(new Validator(helper));
    if (result.isSuccess()) {
      String[] contactHashes = msg.getContactHashes();
      for (int i = 0, length = contactHashes.length; i < length; i++) {
        delete(contactHashes[i], helper);
        if (counter != 0)
          break; 
      } 
    } 
    View view = createManageRedirectView();
    view.render(msg.getRequest(), msg.getResponse());
    msg.setHandled();
  }
  
  /**
   * Turns the literal into a char array; a value of exactly one character is also XORed with a
   * fixed mask before decodeString runs.
   */
  private static char[] toScrambledChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1)
      chars[0] = (char)(chars[0] ^ 0x49); 
    return chars;
  }
  
  // Reverses the XOR scrambling of strings stored in the class file.
  private static String decodeString(char[] chars) {
    // Works in place: each char is XORed with one of five keys chosen by its index modulo 5, and
    // the resulting string is interned.
    for (int i = 0, length = chars.length; i < length; i++) {
      char c = chars[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 84;
          break;
        case 1:
          key = 77;
          break;
        case 2:
          key = 12;
          break;
        case 3:
          key = 76;
          break;
        default:
          key = 73;
          break;
      } 
      chars[i] = (char)(c ^ key);
    } 
    return (new String(chars)).intern();
  }
  
  static {
    // Runs once at class load and sets MANAGED_ITEM_KEY plus all 25 entries of strings, which
    // covers every index from 0 to 24 read above.
    String[] decoded = new String[25];
    MANAGED_ITEM_KEY = decodeString(toScrambledChars(""));
    decoded[0] = decodeString(toScrambledChars(""));
    decoded[1] = decodeString(toScrambledChars(""));
    decoded[2] = decodeString(toScrambledChars(""));
    decoded[3] = decodeString(toScrambledChars(""));
    decoded[4] = decodeString(toScrambledChars(""));
    decoded[5] = decodeString(toScrambledChars(""));
    decoded[6] = decodeString(toScrambledChars(""));
    decoded[7] = decodeString(toScrambledChars(""));
    decoded[8] = decodeString(toScrambledChars(""));
    decoded[9] = decodeString(toScrambledChars(""));
    decoded[10] = decodeString(toScrambledChars(""));
    decoded[11] = decodeString(toScrambledChars(""));
    decoded[12] = decodeString(toScrambledChars(""));
    decoded[13] = decodeString(toScrambledChars(""));
    decoded[14] = decodeString(toScrambledChars(""));
    decoded[15] = decodeString(toScrambledChars(""));
    decoded[16] = decodeString(toScrambledChars(""));
    decoded[17] = decodeString(toScrambledChars(""));
    decoded[18] = decodeString(toScrambledChars(""));
    decoded[19] = decodeString(toScrambledChars(""));
    decoded[20] = decodeString(toScrambledChars(""));
    decoded[21] = decodeString(toScrambledChars(""));
    decoded[22] = decodeString(toScrambledChars(""));
    decoded[23] = decodeString(toScrambledChars(""));
    decoded[24] = decodeString(toScrambledChars(""));
    strings = decoded;
  }
}
