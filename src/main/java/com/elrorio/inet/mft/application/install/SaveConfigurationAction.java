/*
 * An install4j install action that reads a server host, port, user name and password from
 * installer variables and writes five configuration files into the installation directory. install
 * first stores the context, then initParameters fills the fields, and only then do the server and
 * client save methods run, since each of them reads those fields. Any Throwable from these steps
 * is caught, shown as an error dialog and reported as a failed action by returning false. Files
 * written before a failure stay on disk. The strings table holds the variable names, file names
 * and other text, rebuilt from encoded literals when the class loads.
 */
package com.elrorio.inet.mft.application.install;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.elrorio.inet.mft.Administrator;
import com.elrorio.inet.mft.ServerManagementServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.inet.mft.subsystems.gui.GuiSettings;
import com.elrorio.inet.mft.subsystems.gui.GuiSettingsFile;
import com.elrorio.inet.mft.subsystems.gui.ConnectionStore;
import com.elrorio.inet.mft.subsystems.DataFileAdministratorRepository;
import com.elrorio.inet.mft.subsystems.management.ManagerConnection;
import com.elrorio.inet.mft.subsystems.management.ServerManagementServiceConfigurationFile;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.io.ComponentCodec;
import com.elrorio.util.io.ComponentFile;
import com.elrorio.util.io.EncipheredSource;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.io.xml.XMLDataReader;
import com.elrorio.util.io.xml.XMLDataWriter;

import java.io.File;

public class SaveConfigurationAction extends AbstractInstallAction {
	/**
	 * Decoded during class initialization and used as the host argument for both the manager
	 * connection and the GUI settings.
	 */
	private static final String localHost = decode(toChars(""));
    /**
     * Kept so that each save method can resolve its file against the installation directory.
     */
    private InstallerContext installerContext;
    private String serverHost;
    private int port;
    private String username;
    private String password;
    /**
     * Public and static so that DeleteFilesAction can read it during uninstall; nothing in this
     * class assigns it.
     */
    public static boolean keepFiles;

    public boolean install(InstallerContext installerContext) throws UserCanceledException {
        try {
            this.installerContext = installerContext;
            initParameters();
            saveServerConfiguration();
            saveClientConfiguration();
            return true;
        } catch (Throwable e) {
            showError(e);
            return false;
        }
    }

    private void initParameters() {
        serverHost = (String) installerContext.getVariable(strings[6]);
        // Unboxing the Integer throws NullPointerException when the variable is unset, and
        // ClassCastException when it holds another type; install catches both.
        port = (Integer) installerContext.getVariable(strings[4]);
        username = (String) installerContext.getVariable(strings[7]);
        password = (String) installerContext.getVariable(strings[5]);
    }

    private void saveServerConfiguration() throws Exception {
        saveServerManagementServiceConfiguration();
        saveAdministrator();
    }

    private void saveClientConfiguration() throws Exception {
        saveManagerConnection();
        saveConnectConfiguration();
        saveManagerConfiguration();
    }

    private void showError(Throwable e) {
        // When the exception has no message, its toString is used, so the dialog never shows a
        // bare prefix followed by null.
        Util.showErrorMessage(strings[3] + (e.getMessage() != null ? e.getMessage() : e.toString()));
    }

    private void saveServerManagementServiceConfiguration() throws Exception {
        ServerManagementServiceConfiguration serverManagementServiceConfiguration = new ServerManagementServiceConfiguration(
                serverHost, port, 600000L);
        File file = new File(installerContext.getInstallationDirectory(), strings[2]);
        if (!file.exists()) {
            // Written when absent; the else branch writes the same content when
            // confirmFileOverwriting agrees, so the outcome is identical either way.
            new ServerManagementServiceConfigurationFile(new FileSource(file)).write(serverManagementServiceConfiguration);
        } else {
            if (confirmFileOverwriting(file)) {
                new ServerManagementServiceConfigurationFile(new FileSource(file)).write(serverManagementServiceConfiguration);
            }
        }
    }

    private void saveAdministrator() throws Exception {
        Administrator administrator = new Administrator(username, username, password, true);
        File file = new File(installerContext.getInstallationDirectory(), strings[10]);
        if (!file.exists()) {
            // The repository wraps the file in a ComponentFile with an XML reader and writer pair,
            // and it is given a set holding only this one administrator.
            new DataFileAdministratorRepository(new ComponentFile(new FileSource(file),
                    new ComponentCodec(new XMLDataReader(), new XMLDataWriter()))).
                    setAdministrators(CollectionTools.set(administrator));
        } else {
            if (confirmFileOverwriting(file)) {
                new DataFileAdministratorRepository(new ComponentFile(new FileSource(file),
                        new ComponentCodec(new XMLDataReader(), new XMLDataWriter()))).
                        setAdministrators(CollectionTools.set(administrator));
            }
        }
    }

    private void saveManagerConnection() throws Exception {
        ManagerConnection connection = new ManagerConnection(localHost, serverHost, port,
                300000L, username, password);
        File file = new File(installerContext.getInstallationDirectory(), strings[1]);
        if (!file.exists()) {
            // The file is wrapped in a Blowfish source built with strings[0], so anything reading
            // it back must wrap it the same way with the same value.
            ComponentFile componentFile = new ComponentFile(EncipheredSource.createBlowfishSource
                    (new FileSource(file), strings[0]),
                    new ComponentCodec(new XMLDataReader(), new XMLDataWriter()));
            new ConnectionStore(componentFile).
                    saveConnections(CollectionTools.set(connection));
        } else {
            if (confirmFileOverwriting(file)) {
                ComponentFile componentFile = new ComponentFile(EncipheredSource.createBlowfishSource
                        (new FileSource(file), strings[0]),
                        new ComponentCodec(new XMLDataReader(), new XMLDataWriter()));
                new ConnectionStore(componentFile).
                        saveConnections(CollectionTools.set(connection));
            }
        }
    }

    private void saveConnectConfiguration() throws Exception {
        // Built from the local host value and two false flags; none of the collected installer
        // parameters go into this file.
        GuiSettings settings = new GuiSettings(localHost, false, false);
        File file = new File(installerContext.getInstallationDirectory(), strings[8]);
        if (!file.exists()) {
            new GuiSettingsFile(new FileSource(file)).write(settings);
        } else {
            if (confirmFileOverwriting(file)) {
                new GuiSettingsFile(new FileSource(file)).write(settings);
            }
        }
    }

    private void saveManagerConfiguration() throws Exception {
        // Uses the same host, port, user name and password as the manager connection, but without
        // the local host argument.
        ManagerConfiguration managerConfiguration = new ManagerConfiguration(
                serverHost, port, 300000L, username, password);
        File file = new File(installerContext.getInstallationDirectory(), strings[9]);
        if (!file.exists()) {
            new ManagerConfigurationFile(new FileSource(file)).write(managerConfiguration);
        } else {
            if (confirmFileOverwriting(file)) {
                new ManagerConfigurationFile(new FileSource(file)).write(managerConfiguration);
            }
        }
    }

    // existing files are always overwritten
    private boolean confirmFileOverwriting(File file) throws UserCanceledException {
        return true;
    }

    /**
     * Filled by the static block below; it is ready before any instance method runs, because class
     * initialization ends before install can be called.
     */
    private static final String[] strings = new String[11];
    static {
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
        strings[2] = decode(toChars(""));
        strings[3] = decode(toChars(""));
        strings[4] = decode(toChars(""));
        strings[5] = decode(toChars(""));
        strings[6] = decode(toChars(""));
        strings[7] = decode(toChars(""));
        strings[8] = decode(toChars(""));
        strings[9] = decode(toChars(""));
        strings[10] = decode(toChars(""));
    }
    /**
     * A one-character input gets one extra XOR with the file's fifth mask value before decode;
     * longer inputs pass through unchanged.
     */
    static private char[] toChars(String in) {
        char list[] = in.toCharArray();
        if (list.length == 1) list[0] ^= '$';
        return list;
    }
    /**
     * Decodes in place: character i is XORed with one of five masks chosen by i % 5, so positions
     * 0, 5 and 10 share a mask. Because XOR undoes itself, running the same masks again returns
     * the input. The result is interned.
     */
    static private String decode(char list[]) {
        int cnt = list.length;
        for(int i=0;i<cnt;i++) {
            char val = list[i];
            int mask;
            switch (i%5) {
            case 0: mask = 'l'; break;
            case 1: mask = '%'; break;
            case 2: mask = 'J'; break;
            case 3: mask = 'k'; break;
            default:
                mask = '$';
            }
            list[i] = (char) (val ^ mask);
        }
        return new String(list).intern();
    }
}
