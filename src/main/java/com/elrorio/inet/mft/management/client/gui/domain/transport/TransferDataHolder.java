/*
 * Passes the bytes loaded by a LoadDataAction straight to the owning WebDavConfigPanel, which
 * shows them as a logo. No check or copy happens here.
 */
package com.elrorio.inet.mft.management.client.gui.domain.transport;

import com.elrorio.util.gui.tools.LoadDataAction;

class TransferDataHolder implements LoadDataAction.DataHolder {

    TransferDataHolder(WebDavConfigPanel owner) {
        this.owner = owner;
    }

    final WebDavConfigPanel owner;

    public void setData(byte[] data) {
        owner.showLogo(data);
    }
}
