/*
 * Connects the searching settings panel to the settings menu's step protocol and to two background
 * tasks. attach reads the stored SearchingServiceConfiguration from the Registry, copies it into
 * the panel and then reports to the menu. save reads the panel back into a new configuration and
 * hands it to the config task, whose completion or cancellation is reported to the menu. The
 * panel's search button reaches onRequest, which launches the indexing task. attach must run
 * first, because every other step and task callback uses the menu it stores.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.searching;

import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStep;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStepListener;
import com.elrorio.inet.mft.subsystems.gui.operation.FileIndexingListener;
import com.elrorio.inet.mft.subsystems.gui.operation.SearchingConfigListener;
import com.elrorio.inet.mft.subsystems.gui.operation.SearchingConfigTask;
import com.elrorio.inet.mft.subsystems.gui.operation.StartFileIndexingTask;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;

import java.awt.Component;

public class SearchingSettingsController implements SettingsStep, SearchingSettingsListener, FileIndexingListener, SearchingConfigListener {

    private final SearchingSettingsPanel panel;
    private final StartFileIndexingTask menuOperation;
    private final SearchingConfigTask fileOperation;

    private SettingsStepListener settingsMenu;
    /**
     * Set by loadConfiguration during attach and read only by populatePanel; save builds a
     * separate object instead of changing this one.
     */
    private SearchingServiceConfiguration configuration;

    /**
     * Registry lookup key, computed once at class initialisation by passing a constant through
     * unmask and then decode.
     */
    private static final String registryKey = decode(unmask(""));

    /**
     * Builds both tasks against the same parent component and passes them to the constructor
     * together with the panel.
     */
    public static SearchingSettingsController create(Component parent, SearchingSettingsPanel panel) {
        return new SearchingSettingsController(panel, StartFileIndexingTask.create(parent), SearchingConfigTask.create(parent));
    }

    public SearchingSettingsController(SearchingSettingsPanel panel, StartFileIndexingTask menuOperation, SearchingConfigTask fileOperation) {
        Assert.notNull(panel);
        this.panel = panel;
        Assert.notNull(menuOperation);
        this.menuOperation = menuOperation;
        Assert.notNull(fileOperation);
        this.fileOperation = fileOperation;
    }

    @Override
    public void attach(SettingsStepListener settingsMenu) {
        Assert.notNull(settingsMenu);
        this.settingsMenu = settingsMenu;

        // loadConfiguration must come before populatePanel, which reads the loaded fields; a
        // Registry value of another type fails the cast with a ClassCastException.
        loadConfiguration();
        populatePanel();
        // The menu is told only after the panel is filled and this controller is registered as the
        // panel's listener.
        settingsMenu.stepAttached(this);
    }


    @Override
    public void open() {
        settingsMenu.stepAccepted(this);
    }


    @Override
    public void save() {
        // The panel's values are read at the moment of saving, so any edits made after attach are
        // included.
        SearchingServiceConfiguration configuration = buildConfiguration();
        fileOperation.launch(this, configuration);
    }

    @Override
    public void close() {
        settingsMenu.stepClosed(this);
    }

    @Override
    public void onRequest() {
        // Reached through the panel's search button; both result callbacks of this task are empty,
        // so the menu gets no notice of its outcome.
        menuOperation.launch(this);
    }

    @Override
    public void onCompleted(StartFileIndexingTask task) {}

    @Override
    public void onCancelled(StartFileIndexingTask task) {}

    /**
     * Outcome of the config task launched in save is passed back to the settings menu.
     */
    @Override
    public void onCompleted(SearchingConfigTask task) {
        settingsMenu.stepOpened(this);
    }

    @Override
    public void onCancelled(SearchingConfigTask task) {
        settingsMenu.stepSaved(this);
    }

    private void loadConfiguration() {
        configuration = (SearchingServiceConfiguration) Registry.get(registryKey);
    }

    private void populatePanel() {
        // Registers this controller before the setters run; each setter then copies one
        // configuration field into its widget.
        panel.setListener(this);
        panel.setIndexingPeriod(configuration.getIndexingPeriod());
        panel.setMaxThreadCount(configuration.getMaxThreadCount());
        panel.setUpdateFileIndexUponUpload(configuration.isUpdateFileIndexUponUpload());
        panel.setUpdateFileIndexUponRename(configuration.isUpdateFileIndexUponRename());
        panel.setUpdateAccountIndexUponUpdating(configuration.isUpdateAccountIndexUponUpdating());
        panel.setUpdateGroupIndexUponUpdating(configuration.isUpdateGroupIndexUponUpdating());
    }



    private SearchingServiceConfiguration buildConfiguration() {
        // Arguments follow the constructor's order, not the panel's getter order: the thread count
        // goes last, after the four flags.
        return new SearchingServiceConfiguration(
                panel.getIndexingPeriod(),
                panel.isUpdateFileIndexUponUpload(),
                panel.isUpdateFileIndexUponRename(),
                panel.isUpdateAccountIndexUponUpdating(),
                panel.isUpdateGroupIndexUponUpdating(),
                panel.getMaxThreadCount()
        );
    }

    // First step of decoding an encoded string constant
    private static char[] unmask(String s) {
        // Only a one-character input is changed, by XORing its single char with 0x5d; any other
        // length comes back as the plain char array.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5d;
        }
        return chars;
    }

    // Decodes an encoded string constant with a rotating XOR key
    private static String decode(char[] chars) {
        // Each char is XORed with one of five keys picked by its index mod 5, so indexes 0 and 5
        // both use 119. The array is rewritten in place, and interning lets equal results share
        // one String.
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
