/*
 * Adds, edits and deletes the IP masks that limit a managed user's access. The ProtocolEvent
 * handler binds three message classes to this object. Each handle overload builds a ViewHelper for
 * the target user, validates the message and copies the user's current masks into a new list. It
 * then changes that copy and installs a new verifier on the account through setupIpAccess. Add and
 * edit redirect to the user edit page after a cancel or a successful save and otherwise redisplay
 * their JSTL form. Delete answers with no content on success or with a redirect otherwise.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.mft.MaskIPAccessVerifier;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.NoContentView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.IPAccessVerifier;

import java.util.ArrayList;
import java.util.List;

public class ManageIpAccessHandler extends AccountMessageHandler
  implements AddIpAccessMsg.Handler, EditIpAccessMsg.Handler,
  DeleteIpAccessMsg.Handler {

  public void handle(ProtocolEvent event) {
    ConnectionContext connectionContext = event.getState();
    connectionContext
      .setAttribute(strings[7], AddIpAccessMsg.class);
    connectionContext.bind(AddIpAccessMsg.class, this);
    connectionContext.setAttribute(strings[8],
      EditIpAccessMsg.class);
    connectionContext.bind(EditIpAccessMsg.class, this);
    connectionContext.setAttribute(strings[6],
      DeleteIpAccessMsg.class);
    connectionContext.bind(DeleteIpAccessMsg.class, this);
  }

  public void handle(AddIpAccessMsg msg) {
    ResponseResult result = msg.getResult();

    if (isSave(msg)) {
      ViewHelper helper = getHelper(msg);
      if (msg.isValid(new IpAccessValidator<>(helper))) {
        Account user = helper.getManagedUser();
        add(user, msg.getMask(), helper);
      }
    }

    View view;
    // && binds tighter than ||, so a cancel redirects even without a successful result; when
    // ViewHelper.breakAfterFirst is set, the add form is shown instead.
    if (isCancel(msg) || isSave(msg) && result.isSuccess()) {
      view = createEditUserView(msg);
      if (ViewHelper.breakAfterFirst) {
        view = createAddView(msg);
      }
    } else {
      view = createAddView(msg);
    }
    view.render(msg.getRequest(), msg.getResponse());
    msg.setHandled();
  }

  public void handle(EditIpAccessMsg msg) {
    ResponseResult result = msg.getResult();

    if (isSave(msg)) {
      ViewHelper helper = getHelper(msg);
      if (msg.isValid(new IpAccessValidator<>(helper))) {
        Account user = helper.getManagedUser();
        String newValue = msg.getNewValue();
        edit(user, msg.getMaskId(), newValue, helper);
      }
    }

    View view;
    // The same rule as for add: a cancel, or a save with a successful result, redirects to the
    // user edit page; otherwise the edit form is shown again.
    if (isCancel(msg) || isSave(msg) && result.isSuccess()) {
      view = createEditUserView(msg);
      if (ViewHelper.breakAfterFirst) {
        view = createEditView(msg);
      }
    } else {
      view = createEditView(msg);
    }
    view.render(msg.getRequest(), msg.getResponse());
    msg.setHandled();
  }

  public void handle(DeleteIpAccessMsg msg) {
    ResponseResult result = msg.getResult();

    ViewHelper helper = getHelper(msg);
    if (msg.isValid(new IpAccessValidator<>(helper))) {
      Account user = helper.getManagedUser();
      delete(user, msg.getMaskIds(), helper);
    }

    // Delete runs without a save check; success returns an empty body, and a failure redirects to
    // the target at strings[3].
    View view = result.isSuccess() ? new NoContentView() : new RedirectView(strings[3]);
    view.render(msg.getRequest(), msg.getResponse());
    msg.setHandled();
  }


  /**
   * The masks are copied into a new ArrayList, so the current verifier's list is not changed in
   * place. The raw mask text becomes a WildcardIPMask appended at the end.
   */
  private void add(Account user, String mask, ViewHelper helper) {
    List<MaskIPAccessVerifier.IPMask> masks =
      new ArrayList<>(helper.getIpAccessMasks(user.getIpAccessVerifier()));
    masks.add(new MaskIPAccessVerifier.WildcardIPMask(mask));
    setupIpAccess(user, masks);
  }

  private void edit(Account user, String maskId, String newMask,
    ViewHelper helper) {
    List<MaskIPAccessVerifier.IPMask> masks =
      new ArrayList<>(helper.getIpAccessMasks(user.getIpAccessVerifier()));
    // The old mask is looked up through the user, not the copy, and is then matched in the copy by
    // equals. When indexOf returns -1, setupIpAccess still runs with an unchanged list, which
    // installs a fresh verifier holding the same masks.
    MaskIPAccessVerifier.IPMask oldMask = helper.findIpAccessMask(user, maskId);
    int index = masks.indexOf(oldMask);
    if (index != -1) {
      masks.set(index, new MaskIPAccessVerifier.WildcardIPMask(newMask));
    }
    setupIpAccess(user, masks);
  }

  /**
   * Each id is resolved and removed from the copy with List.remove(Object), which does nothing
   * when the mask is absent. With breakAfterFirst set, only the first id is processed.
   */
  private void delete(Account user, String[] maskIds, ViewHelper helper) {
    boolean shortCircuit = ViewHelper.breakAfterFirst;
    List<MaskIPAccessVerifier.IPMask> masks =
      new ArrayList<>(helper.getIpAccessMasks(user.getIpAccessVerifier()));
    for (String maskId : maskIds) {
      MaskIPAccessVerifier.IPMask mask = helper.findIpAccessMask(user, maskId);
      masks.remove(mask);
      if (shortCircuit) {
        break;
      }
    }
    setupIpAccess(user, masks);
  }

  /**
   * An empty list installs a NullVerifier rather than a MaskIPAccessVerifier with no masks; for
   * example, deleting a user's only mask leaves [] and so a NullVerifier.
   */
  private void setupIpAccess(Account user, List<MaskIPAccessVerifier.IPMask> masks) {
    user.setIpAccessVerifier(masks.isEmpty()
      ? new IPAccessVerifier.NullVerifier() : new MaskIPAccessVerifier(masks));
  }

  /**
   * This helper gets only the user id; these messages carry no path id.
   */
  private ViewHelper getHelper(BaseUserMsg msg) {
    ViewHelper helper =
      new ViewHelper(msg.getRequestContext(), getAccount(msg.getConnection()));
    helper.setUserId(msg.getUserId());
    return helper;
  }

  /**
   * The redirect carries the managed user's id as a parameter under strings[0].
   */
  private View createEditUserView(BaseUserMsg msg) {
    return new RedirectView(strings[1])
      .addObject(strings[0], msg.getUserId());
  }

  /**
   * The login-info model, the ResponseResult and a separately built helper under strings[5] are
   * attached to the named JSTL view.
   */
  private View createFormView(String viewName, BaseUserMsg msg) {
    View result = new JstlView(viewName);
    result.addModel(createLoginInfoModel(msg));
    result.addObject(msg.getResult());
    result.addObject(strings[5], getHelper(msg));
    return result;
  }

  private View createAddView(AddIpAccessMsg msg) {
    return createFormView(strings[10], msg);
  }

  private View createEditView(EditIpAccessMsg msg) {
    return createFormView(strings[2], msg);
  }

  private boolean isCancel(WebMsg msg) {
    return isFormSubmission(strings[4], msg);
  }

  private boolean isSave(WebMsg msg) {
    return isFormSubmission(strings[9], msg);
  }



  /**
   * Keys for context attributes, views, redirect targets and form-submission names, built once
   * when the class loads.
   */
  private static final String[] strings = new String[]{
          toScrambledChars(decodeString("")), //0
          toScrambledChars(decodeString("")), //1
          toScrambledChars(decodeString("")), //2
          toScrambledChars(decodeString("")), //3
          toScrambledChars(decodeString("")), //4
          toScrambledChars(decodeString("")),//5
          toScrambledChars(decodeString("")), //6
          toScrambledChars(decodeString("")),//7
          toScrambledChars(decodeString("")),//8
          toScrambledChars(decodeString("")),//9
          toScrambledChars(decodeString("")) //10
  };

  // Decoding of the obfuscated string constants: the first character of a
  // short string is flipped, then every character is XORed with a rotating key.
  private static char[] decodeString(String initialStr) {
    // Only a one-character input has its char XORed with a fixed value; longer inputs pass through
    // unchanged.
    char[] encodedChars = initialStr.toCharArray();
    int length = encodedChars.length;
    int i = 0;

    if (length == 1) {
      encodedChars[i] ^= 0x16;
    }
    return encodedChars;
  }

  private static String toScrambledChars(char[] chars) {
    int encodedCharsLength = chars.length;

    // Each char is XORed with one of five keys chosen by index mod 5, and the result is interned.
    for (int index = 0; encodedCharsLength > index; ++index) {
      char result = chars[index];
      int key;
      switch (index % 5) {
        case 0:
          key = 65;
          break;
        case 1:
          key = 26;
          break;
        case 2:
          key = 110;
          break;
        case 3:
          key = 97;
          break;
        default:
          key = 22;
          break;
      }
      result = (char) (result ^ key);
      chars[index] = result;
    }

    return (new String(chars)).intern();
  }
}
