/*
 * Callback contract for a ChallengeDialog: confirm, reset, close and the selection of a string
 * value each arrive with the dialog that raised them.
 */
package com.elrorio.inet.mft.subsystems;

public interface ChallengeDialogListener {

    public abstract void onConfirm(ChallengeDialog challengedialog);

    public abstract void onReset(ChallengeDialog challengedialog);

    public abstract void onClose(ChallengeDialog challengedialog);

    public abstract void onSelect(ChallengeDialog challengedialog, String s);
}
