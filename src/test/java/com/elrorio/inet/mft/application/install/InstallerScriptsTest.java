package com.elrorio.inet.mft.application.install;

import com.install4j.api.actions.InstallAction;
import com.install4j.api.beans.Bean;
import com.install4j.api.context.InstallationComponentSetup;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.InstallerUtil;
import com.install4j.runtime.installer.helper.Script;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.Timer;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/** The installer's scripts (default package) and install actions, called as the installer host calls them. */
public class InstallerScriptsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Backs the context's getVariable and setVariable, so scripts and tests share the same
     * variables.
     */
    private final Map<String, Object> vars = new HashMap<>();
    private final List<String> status = new ArrayList<>();
    private final List<InstallationComponentSetup> components = new ArrayList<>();
    private File installDir;
    private boolean unattended;
    private final ByteArrayOutputStream shown = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void setUp() throws Exception {
        installDir = tmp.newFolder("install");
        // the host's unattended mode: Util's messages are printed instead of shown in dialogs
        InstallerUtil.setUnattended(true);
        out = System.out;
        // In unattended mode messages are printed, so the tests search this captured text for
        // them.
        System.setOut(new PrintStream(shown, true));
    }

    @After
    public void tearDown() {
        // Both are global JVM state and are reset so other tests are not affected.
        System.setOut(out);
        InstallerUtil.setUnattended(false);
    }

    private InstallerContext context() {
        return proxy(InstallerContext.class, (name, args) -> {
            switch (name) {
                case "getVariable": return vars.get(args[0]);
                // True only for Boolean.TRUE or the string "true"; a missing variable is false.
                case "getBooleanVariable": return Boolean.TRUE.equals(vars.get(args[0])) || "true".equals(vars.get(args[0]));
                case "setVariable": vars.put((String) args[0], args[1]); return null;
                case "getInstallationDirectory": return installDir;
                case "isUnattended": return unattended;
                // An update installation is one with a previous installation directory recorded.
                case "isUpdateInstallation": return vars.containsKey("sys.previousInstallationDir");
                // nanoTime makes the id differ on every call.
                case "getApplicationId": return "0000-0000-0000-" + System.nanoTime();
                case "getInstallationComponents": return components;
                // Every progress call records its first argument as text.
                case "getProgressInterface": return proxy(ProgressInterface.class, (n, a) -> status.add((String) a[0]));
                // Any other context call throws with its name, so a script using it fails the
                // test.
                default: throw new UnsupportedOperationException(name);
            }
        });
    }

    private interface Handler { Object call(String name, Object[] args); }

    private static <T> T proxy(Class<T> type, Handler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (p, m, a) -> handler.call(m.getName(), a)));
    }

    private static <T> T bean(Class<T> type) {
        // Any call on a bean throws; the scripts under test must not use it.
        return proxy(type, (name, args) -> { throw new UnsupportedOperationException(name); });
    }

    private InstallationComponentSetup component(String id, boolean selected) {
        // getId answers the id, and every other method answers the selected flag.
        return proxy(InstallationComponentSetup.class, (name, args) -> name.equals("getId") ? id : selected);
    }

    private Object run(int number, Bean bean, Object... extra) throws Exception {
        // Each script is a default-package class named by its number; a fresh instance gets the
        // context, the bean and the extra arguments.
        Script script = (Script) Class.forName("I4jScript_Internal_" + number).getDeclaredConstructor().newInstance();
        return script.evaluate(context(), bean, extra);
    }

    private Object action(int number) throws Exception {
        return run(number, bean(InstallAction.class));
    }

    private Object screen(int number) throws Exception {
        return run(number, bean(InstallerScreen.class), bean(FormEnvironment.class));
    }

    @Test
    public void upgradeConditionsFollowTheModeFlags() throws Exception {
        // Variables accumulate, so each assertion sees every variable set above it; for example,
        // 71 is true with uninstallPrevious alone and false once mode.upgrade is "true".
        assertEquals(false, run(69, bean(InstallAction.class)));
        assertEquals(true, run(75, bean(InstallerScreen.class)));
        vars.put("uninstallPrevious", true);
        assertEquals(true, action(71));
        vars.put("installationMode", "UPGRADE");
        assertEquals(true, action(70));
        vars.put("mode.upgrade", "true");
        assertEquals(false, action(71));
        assertEquals(true, action(73));
        assertEquals(false, run(79, bean(InstallerScreen.class)));
        assertEquals(true, action(90));
        // Only the unattended flag changes between these two runs of 90.
        unattended = true;
        assertEquals(false, action(90));
        assertEquals(false, run(83, bean(InstallAction.class)));
    }

    @Test
    public void selectedComponentsGateTheirActions() throws Exception {
        components.add(component("serverComponent.id", true));
        components.add(component("managerComponent.id", false));
        // 92 is false before 78 runs and true after it, so 78 changes what 92 reads; this order
        // must be kept.
        assertEquals(false, action(92));
        assertEquals(true, action(78));
        assertEquals(true, action(92));
        assertEquals(true, action(98));
        assertEquals(false, action(94));
        assertEquals(false, action(100));
        vars.put("manager.started", true);
        assertEquals(true, action(100));
        assertEquals(true, action(101));
    }

    @Test
    public void serverFormNeedsAllFieldsAndMatchingPasswords() throws Exception {
        assertEquals(false, screen(80));
        assertTrue(shown.toString().contains("Please select management host."));
        vars.put("server.host", "127.0.0.1");
        vars.put("server.username", "admin");
        vars.put("server.password", "secret");
        // The two passwords differ only in case, so the comparison is case-sensitive.
        vars.put("server.password.confirm", "Secret");
        assertEquals(false, screen(80));
        assertTrue(shown.toString().contains("Passwords are not equal."));
        vars.put("server.password.confirm", "secret");
        assertEquals(true, screen(80));
    }

    @Test
    public void backupDirectoryScreenRejectsInstallDirAndFiles() throws Exception {
        assertEquals(false, screen(77));
        assertTrue(shown.toString().contains("Select correct backup directory."));
        vars.put("backupDir", new File(installDir, "backup"));
        assertEquals(false, screen(77));
        assertTrue(shown.toString().contains("Cannot use installation directory for backup."));
        vars.put("backupDir", tmp.newFile("plain"));
        assertEquals(false, screen(77));
        assertTrue(shown.toString().contains("already exists."));
        // This sibling's path begins with the installation path and is still accepted, so the
        // check is not a plain string prefix test.
        vars.put("backupDir", new File(installDir.getPath() + "2"));
        assertEquals(true, screen(77));
        assertNull(vars.get("cleanupBackupDir"));
        File full = tmp.newFolder("full");
        assertTrue(new File(full, "entry").createNewFile());
        vars.put("backupDir", full);
        // the user closes the "not empty" question instead of answering it (a dialog needs a display)
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // Every 100 ms any showing dialog is disposed, so screen(77) returns instead of waiting
        // for an answer; stop is in finally so the timer never outlives the test.
        Timer closer = new Timer(100, e -> Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof Dialog && w.isShowing()).forEach(Window::dispose));
        closer.start();
        try {
            assertEquals(false, screen(77));
        } finally {
            closer.stop();
        }
        assertTrue(shown.toString().contains("Cannot backup data into non-empty directory."));
        assertNull(vars.get("cleanupBackupDir"));
    }

    @Test
    public void backupActionCreatesTheDirectory() throws Exception {
        // None of the parent folders exist yet; the action creates them all.
        File backup = new File(tmp.getRoot(), "a/b/backup");
        vars.put("backupDir", backup);
        assertEquals(true, action(86));
        assertTrue(backup.isDirectory());
        assertEquals(Arrays.asList("Backing up..."), status);
        // The parent is a plain file, so the directory cannot be created.
        vars.put("backupDir", new File(tmp.newFile("file"), "backup"));
        assertEquals(false, action(86));
        assertTrue(shown.toString().contains("Error creating ["));
        // The failing run adds no second status text.
        assertEquals(1, status.size());
        // The answer depends only on the file passed as the extra argument.
        assertEquals(false, run(88, bean(InstallAction.class), new File(backup, "server.lck")));
        assertEquals(true, run(88, bean(InstallAction.class), new File(backup, "server.cfg")));
    }

    @Test
    public void restoreActionCopiesSettingsBackIntoTheInstallation() throws Exception {
        File backup = tmp.newFolder("backup");
        for (String name : new String[]{"server.cfg", "notes.txt", "users/u.dat", "jre/lib.cfg",
                "libs/ext/e.jar", "libs/other/o.jar", "http/img/logo.gif"}) {
            File file = new File(backup, name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), name.getBytes());
        }
        // The installation already has http/img before the restore.
        new File(installDir, "http/img").mkdirs();
        vars.put("backupDir", backup);
        assertEquals(true, action(89));
        assertEquals("server.cfg", new String(Files.readAllBytes(new File(installDir, "server.cfg").toPath())));
        assertTrue(new File(installDir, "users/u.dat").isFile());
        assertTrue(new File(installDir, "libs/ext/e.jar").isFile());
        // libs/jdbc is created even though the backup has no such folder.
        assertTrue(new File(installDir, "libs/jdbc").isDirectory());
        assertTrue(new File(installDir, "http/img/logo.gif").isFile());
        // notes.txt, jre and libs/other exist in the backup but are not copied back.
        assertFalse(new File(installDir, "notes.txt").exists());
        assertFalse(new File(installDir, "jre").exists());
        assertFalse(new File(installDir, "libs/other").exists());
        assertTrue(shown.toString().contains("Previous settings restored."));

        vars.put("backupDir", new File(tmp.getRoot(), "missing"));
        // A missing backup folder makes the action fail, and the printed error names
        // NullPointerException.
        assertEquals(false, action(89));
        assertTrue(shown.toString().contains("NullPointerException"));
    }

    @Test
    public void formComponentsAreSetUpFromTheContext() throws Exception {
        JCheckBox check = new JCheckBox();
        vars.put("manager.installed", true);
        assertNull(run(102, bean(FormComponent.class), bean(FormEnvironment.class), check));
        assertTrue(check.isSelected() && check.isVisible());

        JSpinner spinner = new JSpinner();
        run(82, bean(FormComponent.class), bean(FormEnvironment.class), spinner);
        assertTrue(spinner.getEditor() instanceof JSpinner.NumberEditor);
        assertEquals(spinner.getPreferredSize(), spinner.getMinimumSize());

        JComboBox<String> combo = new JComboBox<>(new String[]{"localhost"});
        run(81, bean(FormComponent.class), bean(FormEnvironment.class), combo);
        assertEquals("localhost", combo.getItemAt(0));
        assertTrue(combo.getItemCount() > 1);
        assertTrue(combo.getItemAt(1).matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
    }

    @Test
    public void noRegisteredInstallationGivesNoDirectory() throws Exception {
        assertNull(action(72));
    }

    @Test
    public void saveConfigurationStopsAtItsEmptyVariableNamesAndShowsTheError() throws Exception {
        // the names of the host, port, user and password variables are empty hidden strings: no port is read
        assertFalse(new SaveConfigurationAction().install(context()));
        assertTrue(shown.toString().contains("getVariable"));
        // The action stops before anything is written to the installation folder.
        assertEquals(0, installDir.list().length);
    }

    @Test
    public void deleteFilesRemovesTheInstallationDirectory() throws Exception {
        new File(installDir, "conf/users").mkdirs();
        Files.write(new File(installDir, "conf/users/admin.xml").toPath(), new byte[1]);
        Files.write(new File(installDir, "server.cfg").toPath(), new byte[1]);
        // Every uninstaller call answers the installation folder.
        UninstallerContext uninstaller = proxy(UninstallerContext.class, (name, args) -> installDir);
        assertTrue(new DeleteFilesAction().uninstall(uninstaller));
        // The folder is removed together with its nested folders and files.
        assertFalse(installDir.exists());
    }
}
