/*
 * Callback contract that is notified when a PromptDialog is added, removed or updated.
 */
package com.elrorio.inet.mft.subsystems;

public interface PromptDialogListener {

    void onAdded(PromptDialog pd);

    void onRemoved(PromptDialog pd);
    void onUpdated(PromptDialog pd);
}
