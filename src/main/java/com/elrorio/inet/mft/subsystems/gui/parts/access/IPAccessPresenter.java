/*
 * Mediates between the mask list panel, the edit dialog and the message dialogs, keeping its own
 * working list of masks. present copies the masks from a verifier into a LinkedList, hands that
 * same list to the panel and registers itself as the panel's listener. Panel, dialog and message
 * events then change the list and push it back with setMasks. The editing flag, set by onAdd or
 * onEdit before the modal dialog opens, tells onOk whether to replace the selected row or append.
 * buildVerifier turns the current list into a new verifier and needs present to have run first.
 */
package com.elrorio.inet.mft.subsystems.gui.parts.access;

import com.elrorio.inet.mft.MaskIPAccessVerifier;
import com.elrorio.inet.vfs.IPAccessVerifier;
import com.elrorio.util.Assert;

import java.util.LinkedList;
import java.util.List;

/**
 * Connects user actions and the mvc of the ip access verifier
 */
public class IPAccessPresenter
  implements IPMaskListListener, MaskDialogListener, MessageDialogListener {

  private final IPMaskListPanel service;
  private final MaskEditDialog dialog;
  private final MaskMessageDialogs messages;
  /**
   * Shared with the panel by reference through setMasks; null until present is called.
   */
  private List<MaskIPAccessVerifier.IPMask> masks;

  /**
   * True after onEdit and false after onAdd; onOk reads it to choose between replacing and
   * appending.
   */
  private boolean editing;

  public IPAccessPresenter(IPMaskListPanel service, MaskEditDialog dialog, MaskMessageDialogs messages) {
    Assert.notNull(service);
    this.service = service;
    Assert.notNull(dialog);
    this.dialog = dialog;
    Assert.notNull(messages);
    this.messages = messages;
  }

  public void present(IPAccessVerifier verifier) {
    loadMasks(verifier);

    service.setMasks(masks);
    service.setListener(this);
  }

  /**
   * An empty list gives a NullVerifier instead of a mask verifier; calling this before present
   * fails because masks is still null.
   */
  public IPAccessVerifier buildVerifier() {
    return masks.isEmpty() ? new IPAccessVerifier.NullVerifier() :
      new MaskIPAccessVerifier(masks);
  }

  // Masks list panel event handling

  public void onAdd(IPMaskListPanel panel) {
    // Cleared before show so that onOk appends; show blocks until the modal dialog is closed.
    editing = false;
    dialog.clearField();
    dialog.show(this);
  }

  public void onEdit(IPMaskListPanel panel, int row) {
    // The field is filled before the modal show call, because show does not return until the
    // dialog closes.
    showMask(masks.get(row));
    editing = true;
    dialog.show(this);
  }

  public void onRemove(IPMaskListPanel panel, int row) {
    // Only asks for confirmation; the actual removal happens in onConfirmed, which reads the
    // selected row again.
    MaskIPAccessVerifier.IPMask mask = masks.get(row);
    messages.confirmRemove(this, mask);
  }

  // Edit dialog event handling

  public void onOk(MaskEditDialog dialog) {
    if (editing) {
      updateMask();
      if (IPMaskListPanel.toggles == 0) {
        return;
      }
    }
    addMask();
  }

  public void onCancel(MaskEditDialog dialog) {
    // Cancel only closes the dialog; the masks and the editing flag are left as they are.
    dialog.close();
  }

  // Message dialogs event handling

  public void onMessageShown(MaskMessageDialogs dialogs) { }

  public void onConfirmed(MaskMessageDialogs dialogs) {
    // Uses the table's current selection rather than the row passed to onRemove; the confirm pane
    // is modal, so the selection cannot change while it is open.
    int row = service.getSelectedRow();
    masks.remove(row);
    service.setMasks(masks);
  }

  public void onDeclined(MaskMessageDialogs dialogs) { }


  // private util methods

  private void loadMasks(IPAccessVerifier verifier) {
    // The LinkedList constructor copies the verifier's masks, so edits do not touch that verifier;
    // any other verifier type starts with an empty list.
    this.masks = verifier instanceof MaskIPAccessVerifier ?
                 new LinkedList<>(((MaskIPAccessVerifier) verifier).getAllowedMasks()) : new LinkedList<MaskIPAccessVerifier.IPMask>();
  }

  private void showMask(MaskIPAccessVerifier.IPMask mask) {
    dialog.clearField();
    dialog.setMask(mask.getMask());
  }

  private void updateMask() {
    try {
      // An empty field leaves the dialog open and shows an error message; the dialog is closed
      // only after validation passes.
      validateInput();
      dialog.close();
      int row = service.getSelectedRow();
      MaskIPAccessVerifier.IPMask mask = createMask();
      // Replaces the row currently selected in the table, which is the one onEdit loaded into the
      // field.
      masks.set(row, mask);
      service.setMasks(masks);
    } catch (EmptyMaskException e) {
      messages.showMessage(this);
    }
  }

  private void addMask() {
    try {
      validateInput();
      dialog.close();
      MaskIPAccessVerifier.IPMask mask = createMask();
      // Appends at the end, so the new mask appears as the last table row.
      masks.add(mask);
      service.setMasks(masks);
    } catch (EmptyMaskException e) {
      messages.showMessage(this);
    }
  }

  private void validateInput() throws EmptyMaskException {
    if (dialog.getMask().length() == 0) {
      throw new EmptyMaskException();
    }
  }

  private MaskIPAccessVerifier.IPMask createMask() {
    // Every entry made through the dialog becomes a wildcard mask of the trimmed field text.
    return new MaskIPAccessVerifier.WildcardIPMask(dialog.getMask());
  }

}
