/*
 * Checked exception thrown when a new trigger's name already exists, carrying the TriggerPresenter
 * that detected it.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

class DuplicateNameException extends Exception {

    final TriggerPresenter presenter;

    DuplicateNameException(TriggerPresenter presenter) {
        this.presenter = presenter;
    }
}
