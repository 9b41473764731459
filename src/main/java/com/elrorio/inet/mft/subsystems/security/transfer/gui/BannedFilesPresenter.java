/*
 * Presenter for the banned-files view that adds add and delete operations acting on an
 * ExpressionsView.
 */
package com.elrorio.inet.mft.subsystems.security.transfer.gui;

import com.elrorio.inet.mft.subsystems.gui.BasePresenter;

public interface BannedFilesPresenter extends BasePresenter<BannedFilesView>
{

    void add(ExpressionsView expressionsView);

    void delete(ExpressionsView expressionsView);
}
