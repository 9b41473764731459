package com.elrorio.inet.mft.subsystems.gui.template;

import com.elrorio.inet.vfs.AccountTemplate;

/**
 * Told when the user confirms or cancels an account template.
 */
public interface TemplateListener {

    /**
     * The presenter is passed so a listener shared by several presenters can tell them apart.
     */
    void onTemplateConfirmed(AccountTemplatePresenter presenter, AccountTemplate template);

    void onTemplateCancelled(AccountTemplatePresenter presenter);

}
