/*
 * Handles the web requests that add, edit, delete, reorder and list data-loss-prevention entries
 * for one user's virtual path. The ProtocolEvent handler binds this object to the five message
 * classes on the connection context, and the connection then routes each message to the matching
 * handle overload. Each overload builds a fresh ViewHelper from the request context, the managed
 * account, the user id and the path id. It validates the message, changes the entry list returned
 * by ViewHelper.getDlpEntries in place, then renders a JSTL, internal-resource or no-content view
 * and marks the message handled.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.NoContentView;
import com.elrorio.inet.vfs.DataLossPrevention;

import java.util.Collections;
import java.util.List;

public class ManageDataLossPreventionHandler extends AccountMessageHandler
  implements AddDlpEntryMsg.Handler, EditDlpEntryMsg.Handler,
  DeleteDlpEntryMsg.Handler, OrderDlpEntryMsg.Handler,
  DataLossPreventionMsg.Handler {

  /**
   * Each message class is stored as a context attribute under a key from strings and bound to this
   * handler, so one instance serves all five message types.
   */
  public void handle(ProtocolEvent event) {
    ConnectionContext connectionContext = event.getState();
    connectionContext.setAttribute(strings[8], AddDlpEntryMsg.class);
    connectionContext.bind(AddDlpEntryMsg.class, this);
    connectionContext.setAttribute(strings[12],
      EditDlpEntryMsg.class);
    connectionContext.bind(EditDlpEntryMsg.class, this);
    connectionContext.setAttribute(strings[9],
      DeleteDlpEntryMsg.class);
    connectionContext.bind(DeleteDlpEntryMsg.class, this);
    connectionContext.setAttribute(strings[10],
      OrderDlpEntryMsg.class);
    connectionContext.bind(OrderDlpEntryMsg.class, this);
    connectionContext.setAttribute(strings[11],
      DataLossPreventionMsg.class);
    connectionContext.bind(DataLossPreventionMsg.class, this);
  }

  public void handle(AddDlpEntryMsg msg) {
    ResponseResult result = msg.getResult();

    // Only a save submission changes the list; any other submission goes straight to the form
    // view.
    if (isSave(msg)) {
      ViewHelper helper = getHelper(msg);
      // The add happens only when the message passes path validation; the view choice below reads
      // the same ResponseResult, so a save that fails leads back to the add form.
      if (msg.isValid(new VirtualPathValidator<>(helper))) {
        addEntry(newEntry(msg), helper);
      }
    }

    View view;
    // The success view needs both a save submission and a successful result; when
    // ViewHelper.breakAfterFirst is set, the add form replaces it.
    if (isSave(msg) && result.isSuccess()) {
      view = createAddSuccessView(msg);
      if (ViewHelper.breakAfterFirst) {
        view = createAddFormView(msg);
      }
    } else {
      view = createAddFormView(msg);
    }
    view.render(msg.getRequest(), msg.getResponse());
    msg.setHandled();
  }

  public void handle(EditDlpEntryMsg msg) {
    ResponseResult result = msg.getResult();

    if (isSave(msg)) {
      ViewHelper helper = getHelper(msg);
      if (msg.isValid(new VirtualPathValidator<>(helper))) {
        DataLossPrevention.Entry entry = newEntry(msg);
        // The newEntry(AddDlpEntryMsg) call compiles with an EditDlpEntryMsg argument, so
        // EditDlpEntryMsg is a subtype of AddDlpEntryMsg and carries the same rule, access and
        // enabled fields.
        editEntry(msg.getEntryId(), entry, helper);
      }
    }

    View view;
    if (isSave(msg) && result.isSuccess()) {
      view = createEditSuccessView(msg);
      if (ViewHelper.breakAfterFirst) {
        view = createEditFormView(msg);
      }
    } else {
      view = createEditFormView(msg);
    }
    view.render(msg.getRequest(), msg.getResponse());
    msg.setHandled();
  }

  public void handle(DeleteDlpEntryMsg msg) {
    ViewHelper helper = getHelper(msg);
    // Delete does no save or cancel check, so any message that passes validation removes entries,
    // and the settings view is rendered whether or not it passed.
    if (msg.isValid(new VirtualPathValidator<>(helper))) {
      deleteEntries(msg.getEntryIds(), helper);
    }
    createDlpSettingsView(msg).render(msg.getRequest(), msg.getResponse());
    msg.setHandled();
  }

  public void handle(OrderDlpEntryMsg msg) {
    ResponseResult result = msg.getResult();

    ViewHelper helper = getHelper(msg);
    if (msg.isValid(new VirtualPathValidator<>(helper))) {
      orderEntries(msg.getEntryIdsOrder(), helper);
    }

    // A successful reorder answers with an empty NoContentView; otherwise the settings page is
    // rendered again with the result attached.
    View view = result.isSuccess() ? new NoContentView() : createDlpSettingsView(msg);
    view.render(msg.getRequest(), msg.getResponse());
    msg.setHandled();
  }

  public void handle(DataLossPreventionMsg msg) {
    // The flag is read once. When it is false, delete and order submissions forward to an internal
    // resource and return at once. When it is true, they fall through to the settings view.
    boolean shortCircuit = ViewHelper.breakAfterFirst;
    ViewHelper helper = getHelper(msg);

    View view;
    if (isDeleteEntry(msg)) {
      view = new InternalResourceView(strings[3]);
      if (!shortCircuit) {
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
        return;
      }
    }

    if (isOrderEntries(msg)) {
      view = new InternalResourceView(strings[2]);
      if (!shortCircuit) {
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
        return;
      }
    }

    if (isCancel(msg)) {
      // Cancel passes null to setDlpEntries before the settings view is built.
      helper.setDlpEntries(null);
      view = createDlpSettingsView(msg);
      if (shortCircuit) {
        view = createDlpSettingsView(msg);
      }
    } else {
      view = createDlpSettingsView(msg);
    }
    view.render(msg.getRequest(), msg.getResponse());
    msg.setHandled();
  }

  /**
   * The entry is appended to the end, so a new entry always takes the last position in the
   * ordering.
   */
  private void addEntry(DataLossPrevention.Entry entry, ViewHelper helper) {
    helper.getDlpEntries().add(entry);
  }

  /**
   * The id is resolved through findDlpEntry and then located with indexOf. When indexOf reports
   * -1, the list stays unchanged, so an unknown id changes nothing instead of appending an entry.
   */
  private void editEntry(String entryId, DataLossPrevention.Entry newEntry, ViewHelper helper) {
    List<DataLossPrevention.Entry> entries = helper.getDlpEntries();
    DataLossPrevention.Entry entry = helper.findDlpEntry(entryId, entries);
    int index = entries.indexOf(entry);
    if (index != -1) {
      entries.set(index, newEntry);
    }
  }

  /**
   * List.remove(Object) removes the first equal element and does nothing when none matches. With
   * breakAfterFirst set, only the first id in the array is processed.
   */
  private void deleteEntries(String[] entriesIds, ViewHelper helper) {
    boolean shortCircuit = ViewHelper.breakAfterFirst;
    List<DataLossPrevention.Entry> entries = helper.getDlpEntries();
    for (String entryId : entriesIds) {
      DataLossPrevention.Entry entry = helper.findDlpEntry(entryId, entries);
      entries.remove(entry);
      if (shortCircuit) {
        break;
      }
    }
  }

  /**
   * Each position i in turn receives the entry named by the i-th id. For example, with entries
   * [A,B,C] and order [C,A,B]: at i=0, C is at 2 and the swap gives [C,B,A]; at i=1, A is at 2 and
   * the swap gives [C,A,B]; at i=2, B is already at 2. An id that matches no entry makes index -1,
   * which Collections.swap rejects with IndexOutOfBoundsException.
   */
  private void orderEntries(String[] entriesIdsOrder, ViewHelper helper) {
    boolean shortCircuit = ViewHelper.breakAfterFirst;
    List<DataLossPrevention.Entry> entries = helper.getDlpEntries();
    for (int i = 0; i < entriesIdsOrder.length; i++) {
      DataLossPrevention.Entry entry = helper.findDlpEntry(entriesIdsOrder[i], entries);
      int index = entries.indexOf(entry);
      if (index != i) {
        Collections.swap(entries, i, index);
      }
      if (shortCircuit) {
        return;
      }
    }
  }

  /**
   * Access.valueOf throws IllegalArgumentException when the submitted access text matches no enum
   * constant name, and NullPointerException when it is null.
   */
  private DataLossPrevention.Entry newEntry(AddDlpEntryMsg msg) {
    return new DataLossPrevention.Entry(msg.getRule(),
      DataLossPrevention.Access.valueOf(msg.getAccess()),
      msg.isEnabled());
  }

  /**
   * A new helper is built on every call, so the helper that renders a form view is a separate
   * instance from the one used to change the entries.
   */
  private ViewHelper getHelper(BaseVirtualPathMsg msg) {
    ViewHelper result =
      new ViewHelper(msg.getRequestContext(), getAccount(msg.getConnection()));
    result.setUserId(msg.getUserId());
    result.setResourceId(msg.getPathId());
    return result;
  }

  private View createDlpSettingsView(BaseVirtualPathMsg msg) {
    return createFormView(strings[7], msg);
  }

  private View createAddFormView(BaseVirtualPathMsg msg) {
    return createFormView(strings[0], msg);
  }

  private View createAddSuccessView(BaseVirtualPathMsg msg) {
    return createFormSuccessView(msg);
  }

  private View createEditFormView(BaseVirtualPathMsg msg) {
    return createFormView(strings[4], msg);
  }

  private View createEditSuccessView(BaseUserMsg msg) {
    return createFormSuccessView(msg);
  }

  /**
   * The ResponseResult is added without a name, and the helper is added under the key at
   * strings[1].
   */
  private View createFormView(String viewName, BaseVirtualPathMsg msg) {
    View result = new JstlView(viewName);
    result.addObject(msg.getResult());
    result.addObject(strings[1], getHelper(msg));
    return result;
  }

  private View createFormSuccessView(BaseUserMsg msg) {
    return new JstlView(strings[16]).addObject(msg.getResult());
  }

  private boolean isCancel(BaseUserMsg msg) {
    return isFormSubmission(strings[5], msg);
  }

  private boolean isSave(BaseUserMsg msg) {
    return isFormSubmission(strings[6], msg);
  }

  private boolean isDeleteEntry(DataLossPreventionMsg msg) {
    return isFormSubmission(strings[15], msg);
  }

  private boolean isOrderEntries(DataLossPreventionMsg msg) {
    // Either of two submission names counts as a reorder request.
    return isFormSubmission(strings[13], msg) || isFormSubmission(strings[14], msg);
  }



  /**
   * Keys for context attributes, view names and form-submission names, built once when the class
   * loads.
   */
  private static final String[] strings = new String[]{
          toScrambledChars(decodeString("")), //0
          toScrambledChars(decodeString("")), //1
          toScrambledChars(decodeString("")),//2
          toScrambledChars(decodeString("")),//3
          toScrambledChars(decodeString("")),//4
          toScrambledChars(decodeString("")),//5
          toScrambledChars(decodeString("")),//6
          toScrambledChars(decodeString("")),//7
          toScrambledChars(decodeString("")),//8
          toScrambledChars(decodeString("")),//9
          toScrambledChars(decodeString("")),//10
          toScrambledChars(decodeString("")),//11
          toScrambledChars(decodeString("")), //12
          toScrambledChars(decodeString("")), //13
          toScrambledChars(decodeString("")), //14
          toScrambledChars(decodeString("")),//15
          toScrambledChars(decodeString(""))//16
  };

  // Decoding of the obfuscated string constants: the first character of a
  // short string is flipped, then every character is XORed with a rotating key.
  private static char[] decodeString(String initialStr) {
    // The input is copied into a char array; only a one-character input has its single char XORed
    // with a fixed value, and longer inputs are returned unchanged.
    char[] encodedChars = initialStr.toCharArray();
    int length = encodedChars.length;
    int i = 0;

    if (length == 1) {
      encodedChars[i] ^= 0x70;
    }
    return encodedChars;
  }

  private static String toScrambledChars(char[] chars) {
    int encodedCharsLength = chars.length;

    // Each char is XORed with a key picked from five values by index mod 5, so applying the same
    // pass twice restores the input; interning makes equal results share one String instance.
    for (int index = 0; encodedCharsLength > index; ++index) {
      char result = chars[index];
      int key;
      switch (index % 5) {
        case 0:
          key = 30;
          break;
        case 1:
          key = 75;
          break;
        case 2:
          key = 80;
          break;
        case 3:
          key = 76;
          break;
        default:
          key = 112;
          break;
      }
      result = (char) (result ^ key);
      chars[index] = result;
    }

    return (new String(chars)).intern();
  }
}
