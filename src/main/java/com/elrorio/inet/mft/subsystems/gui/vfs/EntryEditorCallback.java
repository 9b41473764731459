/*
 * Receives the result of a DlpEntryEditorPresenter session: either the accepted entry list, or a
 * cancel that carries no list.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.vfs.DataLossPrevention;

import java.util.List;

public interface EntryEditorCallback {

    public void onAccept(DlpEntryEditorPresenter presenter, List<DataLossPrevention.Entry> entries);

    public void onCancel(DlpEntryEditorPresenter presenter);
}
