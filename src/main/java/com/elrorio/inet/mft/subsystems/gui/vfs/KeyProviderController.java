/*
 * Lets the user pick a key provider in a DescriptorDialog and reports the result to a
 * KeyProviderListener. start stores the listener, fills the choices with PGP aliases and
 * preselects an option from the current provider. Preselection uses double dispatch:
 * provider.accept(this) calls back one of the handle methods. onAccept builds a PgpFileKeyProvider
 * when the primary option is selected and otherwise a ServerKeyProvider for the chosen alias.
 * start must come before onAccept or onCancel, because both use the listener it sets.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import com.elrorio.inet.mft.FileKeyProvider;
import com.elrorio.inet.mft.PgpFileKeyProvider;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.ServerKeyProvider;
import com.elrorio.inet.vfs.KeyProvider;
import com.elrorio.util.Assert;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class KeyProviderController implements DialogListener2, FileKeyProvider.Handler, ServerKeyProvider.Handler {
    private final DescriptorDialog view;
    private KeyProviderListener listener;

    public static KeyProviderController create(Component parent) {
        return new KeyProviderController(new DescriptorDialog(parent));
    }

    public KeyProviderController(DescriptorDialog view) {
        Assert.notNull(view);
        this.view = view;
    }

    /**
     * A null current provider makes accept throw a NullPointerException, and acceptProvider
     * catches it and selects the primary option.
     */
    public void start(KeyProviderListener listener, KeyProvider current) {
        Assert.notNull(listener);
        this.listener = listener;
        // Choices are loaded before preselection, so the alias set in handle(ServerKeyProvider) is
        // already in the list.
        this.loadAliases();
        this.acceptProvider(current);
        this.view.show(this);
    }

    public void onAccept(DescriptorDialog dialog) {
        // The view is closed first, yet createKeyProvider still reads the selection state that the
        // closed view holds.
        this.view.close();
        KeyProvider provider = this.createKeyProvider();
        this.listener.onKeyProviderSelected(this, provider);
    }

    public void onCancel(DescriptorDialog dialog) {
        this.view.close();
        this.listener.cancel(this);
    }

    public void handle(ServerKeyProvider provider) throws Exception {
        // Reached from acceptProvider when the current provider is server based; it restores that
        // alias and that option.
        this.view.setSelectedChoice(provider.getKeyAlias());
        this.view.setSecondarySelected(true);
    }

    public void handle(FileKeyProvider provider) throws Exception {
        this.view.setPrimarySelected(true);
    }

    private void loadAliases() {
        try {
            List<String> aliases = new LinkedList<String>();
            String[] pgpPublicAliases = Registry.getKeys().getPgpKeys().getPublicAliases();
            String[] pgpSecretAliases = Registry.getKeys().getPgpKeys().getSecretAliases();
            // Public aliases come first, then secret ones, and an alias present in both lists
            // appears twice.
            aliases.addAll(Arrays.asList(pgpPublicAliases));
            aliases.addAll(Arrays.asList(pgpSecretAliases));
            this.view.setChoices(aliases);
        } catch (Exception e) {
            // Any failure while reading the keys leaves an empty choice list instead of aborting
            // start.
            this.view.setChoices(Collections.<String>emptyList());
        }
    }

    private KeyProvider createKeyProvider() {
        // The choice is read only for the server provider; with the primary option on, the alias
        // selection is ignored.
        return this.view.isPrimarySelected() ? new PgpFileKeyProvider() : new ServerKeyProvider(this.view.getSelectedChoice());
    }

    private void acceptProvider(KeyProvider provider) {
        try {
            provider.accept(this);
        } catch (Exception e) {
            this.view.setPrimarySelected(true);
        }
    }
}
