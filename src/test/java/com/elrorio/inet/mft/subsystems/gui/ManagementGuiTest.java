package com.elrorio.inet.mft.subsystems.gui;

import com.elrorio.inet.mft.subsystems.gui.menu.exit.ExitMenuItem;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsDialog;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.connections.NewConnectionController;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.ThemeInfo;
import com.elrorio.util.io.FileSource;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.KeyStroke;

import static org.junit.Assert.*;

/** The management GUI's frame, menus and settings, as far as their jobs go in this source. */
public class ManagementGuiTest {
    /**
     * Each test gets a fresh folder, and JUnit deletes it afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The web and transport settings offer a protocol's cipher suites through a whitelist filter. */
    @Test public void cipherWhitelistKeepsOnlyListedSuitesInTheirOrder() {
        // A suite not on the list yields an empty array rather than null, as the second assertion
        // shows.
        ArrayFilter filter = new StringWhitelistFilter(CollectionTools.list(new String[]{"TLS_B", "TLS_D"}));
        assertArrayEquals(new String[]{"TLS_B", "TLS_D"}, filter.filter(new String[]{"TLS_A", "TLS_B", "TLS_C", "TLS_D"}));
        assertEquals(0, filter.filter(new String[]{"TLS_A"}).length);
    }

    /** The built-in suite lists are empty hidden names: they let no real suite through. */
    @Test public void builtInCipherListsNameNoSuite() {
        String[] suites = {"TLS_RSA_WITH_AES_128_CBC_SHA", "SSL_RSA_WITH_RC4_128_MD5"};
        assertEquals(0, StringWhitelistFilter.createAllowedFilter().filter(suites).length);
        assertEquals(0, StringWhitelistFilter.createRestrictedFilter().filter(suites).length);
    }

    /** A variable chosen in the variable list goes into the focused text field at its caret; a read-only field is left alone. */
    @Test public void chosenVariableIsInsertedAtTheCaretOfAnEditableField() {
        JTextField field = new JTextField("/home/");
        // Caret 6 is the end of "/home/". Inserting the 6-character "%USER%" there moves it to 12
        // (6 + 6).
        field.setCaretPosition(6);
        new TextComponentInserter(field).accept("%USER%");
        assertEquals("/home/%USER%", field.getText());
        assertEquals(12, field.getCaretPosition());

        // Once the field is read-only, the inserter leaves the text exactly as it was.
        field.setEditable(false);
        new TextComponentInserter(field).accept("%DATE%");
        assertEquals("/home/%USER%", field.getText());
    }

    /** Saving the look-and-feel choice writes name, theme and locale under their (empty hidden) keys,
     *  so they overwrite one another and reading the file back finds no theme. */
    @Test public void uiConfigurationStopsAtItsEmptyHiddenKeys() throws Exception {
        ThemeInfo theme = new ThemeInfo("Metal", "javax.swing.plaf.metal.MetalLookAndFeel");
        File file = new File(tmp.getRoot(), "ui.properties");
        ThemeSettingsFile settingsFile = new ThemeSettingsFile(new FileSource(file.getPath()), theme);
        settingsFile.write(new ThemeSettings("admin", theme, Locale.GERMAN));
        // Writing succeeds and leaves bytes in the file even though reading them back fails.
        assertTrue(file.length() > 0);
        try {
            settingsFile.read();
            fail("read back a theme");
        } catch (IOException expected) {
        }
        // The lookup works without a successful read and matches "metal" to the theme named
        // "Metal". It returns the very instance the file was built with.
        assertSame(theme, settingsFile.findTheme("metal"));
    }

    /** The main window's menu entries, the settings dialog, the connection editor and the exit confirmation load their
     *  texts from a resource bundle whose name is an empty hidden string: the client stops there. */
    @Test public void menusAndDialogsStopAtTheirEmptyHiddenBundleNames() {
        // VK_X with no modifiers is a plain X key. The handler does nothing because construction
        // never completes.
        assertStops(() -> new ExitMenuItem(KeyStroke.getKeyStroke(KeyEvent.VK_X, 0), entry -> { }));
        assertStops(() -> new SettingsDialog(null));
        assertStops(() -> NewConnectionController.create(null));
        assertStops(() -> new ExitConfirmDialog(null));
    }

    /** Any other bundle name stops too: Resources cuts the bundle's folder at an empty hidden separator,
     *  so the main window (and the server summary in it) stops before it opens. */
    @Test public void mainWindowStopsAtTheEmptyHiddenBundleSeparator() {
        try {
            // This stop is a StringIndexOutOfBoundsException, not the IllegalArgumentException the
            // other windows raise.
            new MainFrame(new CommonEventContext());
            fail("the main window opened");
        } catch (StringIndexOutOfBoundsException expected) {
        }
    }

    /**
     * Only IllegalArgumentException counts as the expected stop. Any other exception escapes and
     * fails the test as an error.
     */
    private static void assertStops(Runnable job) {
        try {
            job.run();
            fail("no stop at the empty bundle name");
        } catch (IllegalArgumentException expected) {
        }
    }
}
