/*
 * Checks address-book messages before a handler acts on them, reporting failures as error keys or
 * text on the given ResponseResult instead of throwing. Each message type has its own validate
 * overload, chosen at compile time from the caller's static type. The WebMsg overload throws
 * UnsupportedOperationException, so a message type without its own overload fails at once.
 * Permission checks go through the AddressBookHelper given to the constructor, which must not be
 * null.
 */
package com.elrorio.inet.mft.transport.web.accounts.addressbook;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

class Validator implements com.elrorio.inet.mft.transport.web.servlet.Validator {
  /**
   * Message keys read by index: 0 for a blank name, 1 for a list request that is not an include, 2
   * for a bad email, 3 for an existing contact and 4 for a permission failure.
   */
  private static final String[] strings = new String[] { xorDecode(toCharBuffer("")), 
      xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), 
      xorDecode(toCharBuffer("")) };
  
  private AddressBookHelper helper;
  
  Validator(AddressBookHelper helper) {
    Assert.notNull(helper);
    this.helper = helper;
  }
  
  public void validate(WebMsg msg, ResponseResult result) {
    throw new UnsupportedOperationException();
  }
  
  public void validate(ManageContactsMsg msg, ResponseResult result) {}
  
  public void validate(ContactListMsg msg, ResponseResult result) {
    if (!WebTools.isIncludeRequest(msg.getRequest()))
      result.setText(strings[1], false); 
  }
  
  /**
   * The checks do not stop one another, so each of them runs even after an earlier one has set an
   * error.
   */
  public void validate(AddContactMsg msg, ResponseResult result) {
    ContactVO contactVO = msg.getValueObject();
    validatePermission(msg, result);
    validateName(contactVO.getName(), result);
    validateExistence(contactVO, msg.getRequestContext(), result);
    validateEmail(contactVO.getEmailAddress(), result);
  }
  
  public void validate(AddContactInlineMsg msg, ResponseResult result) {
    ContactVO contactVO = msg.getValueObject();
    validatePermission(msg, result);
    validateName(contactVO.getName(), result);
    validateExistence(contactVO, msg.getRequestContext(), result);
    validateEmail(contactVO.getEmailAddress(), result);
  }
  
  /**
   * Permission is checked on every edit request, but the field checks run only on POST, so opening
   * the form with GET checks just that the contact is managed.
   */
  public void validate(EditContactMsg msg, ResponseResult result) {
    validatePermission(msg, result);
    if (msg.getRequestContext().isPostMethod()) {
      ContactVO contactVO = msg.getValueObject();
      validateName(contactVO.getName(), result);
      validateExistence(contactVO, msg.getRequestContext(), result);
      validateEmail(contactVO.getEmailAddress(), result);
    } 
  }
  
  /**
   * A delete must arrive as a forwarded request, which handle(ManageContactsMsg) provides; a
   * direct one gets the permission key and skips the per-contact checks.
   */
  public void validate(DeleteContactMsg msg, ResponseResult result) {
    if (!WebTools.isForwardRequest(msg.getRequest())) {
      result.setErrorKey(strings[4]);
      return;
    } 
    validatePermission(msg, result);
  }
  
  /**
   * Uses a new helper built only from the request context and treats a found contact as a
   * duplicate. If findContact returns, the error is set with the contact's name; only
   * ContactNotFoundException means no such contact exists.
   */
  private void validateExistence(ContactVO contactVO, RequestContext context, ResponseResult result) {
    try {
      (new AddressBookHelper(context)).findContact(contactVO);
      result.setErrorKey(strings[3], contactVO.getName());
    } catch (AddressBookHelper.ContactNotFoundException e) {}
  }
  
  private void validateName(String name, ResponseResult result) {
    if (!StringTools.isValidString(name))
      result.setErrorKey(strings[0]); 
  }
  
  private void validateEmail(String email, ResponseResult result) {
    // Blank and malformed addresses give the same key; an EmailAddress is built only after the
    // blank check has passed.
    if (!StringTools.isValidString(email) || !(new EmailAddress(email)).isValid())
      result.setErrorKey(strings[2]); 
  }
  
  private void validatePermission(AddContactMsg msg, ResponseResult result) {
    assertAllowCreatePublicContact(msg.getValueObject(), result);
  }
  
  private void validatePermission(AddContactInlineMsg msg, ResponseResult result) {
    assertAllowCreatePublicContact(msg.getValueObject(), result);
  }
  
  private void validatePermission(EditContactMsg msg, ResponseResult result) {
    Contact contact = this.helper.findContact(msg.getContactHash());
    if (!isManagedContact(contact))
      result.setErrorKey(strings[4]); 
  }
  
  /**
   * With tamperFlag at 0, the first hash that names an unknown or unmanaged contact sets the
   * permission key and ends the check.
   */
  private void validatePermission(DeleteContactMsg msg, ResponseResult result) {
    int counter = AddressBookHelper.tamperFlag;
    String[] contactHashes = msg.getContactHashes();
    int length = contactHashes.length;
    int i = 0;
    while (i < length) {
      String contactHash = contactHashes[i];
      if (!isManagedContact(this.helper.findContact(contactHash))) {
        result.setErrorKey(strings[4]);
        if (counter == 0)
          return; 
      } 
      i++;
      if (counter != 0)
        break; 
    } 
  }
  
  /**
   * A null contact, meaning nothing was found for the hash, counts as not managed, so an unknown
   * hash fails the permission check.
   */
  private boolean isManagedContact(Contact contact) {
    return (contact != null && this.helper.isManaged(contact));
  }
  
  /**
   * Private contacts always pass; a public one needs the helper to allow creating public contacts.
   */
  private void assertAllowCreatePublicContact(ContactVO contactVO, ResponseResult result) {
    if (contactVO.isPublic() && !this.helper.isAllowCreatePublic())
      result.setErrorKey(strings[4]); 
  }
  
  /**
   * Only a one-character value is masked here; longer values go to xorDecode unchanged.
   */
  private static char[] toCharBuffer(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1)
      chars[0] = (char)(chars[0] ^ 0x4E); 
    return chars;
  }
  
  // Reverses the XOR scrambling of strings stored in the class file.
  private static String xorDecode(char[] chars) {
    // XORs each char in place with one of five keys picked by its index modulo 5, then interns the
    // result.
    for (int i = 0, length = chars.length; i < length; i++) {
      char c = chars[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 31;
          break;
        case 1:
          key = 108;
          break;
        case 2:
          key = 22;
          break;
        case 3:
          key = 79;
          break;
        default:
          key = 78;
          break;
      } 
      chars[i] = (char)(c ^ key);
    } 
    return (new String(chars)).intern();
  }
}
