/*
 * Command-line tool that turns four options (host, port, user and password) into a NamedEntry and
 * writes a set of matching server and client configuration files from it. configurationFor parses
 * the options and builds the entry. run then writes the server side (management service settings
 * and an administrator) followed by the client side (manager connection, GUI settings and manager
 * configuration). Each writer builds one value object from the entry's name, index, label and
 * description fields and writes it through a file wrapper at a path taken from the static messages
 * table. Any failure ends in main, which prints the error and usage text and exits with status -1.
 */
package com.elrorio.inet.mft.application;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.inet.mft.ServerManagementServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.inet.mft.subsystems.DataFileAdministratorRepository;
import com.elrorio.inet.mft.subsystems.gui.ConnectionStore;
import com.elrorio.inet.mft.subsystems.gui.GuiSettings;
import com.elrorio.inet.mft.subsystems.gui.GuiSettingsFile;
import com.elrorio.inet.mft.subsystems.management.ManagerConnection;
import com.elrorio.inet.mft.subsystems.management.ServerManagementServiceConfigurationFile;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.ComponentCodec;
import com.elrorio.util.io.ComponentFile;
import com.elrorio.util.io.EncipheredSource;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.io.xml.XMLDataReader;
import com.elrorio.util.io.xml.XMLDataWriter;

import java.io.File;

public class ConfigurationApplication {

    /**
     * Each of the four options is built the same way in the static block and is read only by
     * configurationFor.
     */
    private static final PairOption hostOption;

    private static final PairOption portOption;

    private static final PairOption userOption;

    private static final PairOption passwordOption;

    /**
     * Printed by main after any failure, whatever its cause.
     */
    private static final String usage;
    /**
     * Written into both the manager connection and the GUI settings, so both client files refer to
     * the same value.
     */
    private static final String connectHost;

    /**
     * The parsed command-line values; every save method reads its fields from here.
     */
    private final NamedEntry configuration;

    private static final String[] messages;

    static {

        connectHost = xorDecode(toXorChars(""));
        usage = xorDecode(toXorChars(""));
        // Accessed by position: index 1 is the error prefix, and the other indices are file paths
        // or a key used by the save methods.
        messages = new String[] {
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))
        };
        hostOption = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), true, Integer.MAX_VALUE);
        portOption = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), true, Integer.MAX_VALUE);
        userOption = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), true, Integer.MAX_VALUE);
        passwordOption = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), true, Integer.MAX_VALUE);
    }

    public static void main(String[] args) {
        try {
            // Parsing and all file writing share this one try, so a bad option and a write failure
            // get the same handling.
            NamedEntry configuration = configurationFor(args);
            (new ConfigurationApplication(configuration)).run();
        } catch (Throwable e) {
            // Catches Throwable, so even errors from parsing or writing print the message plus
            // usage and exit with status -1.
            System.out.println(messages[1] + e.getMessage());
            System.out.println(usage);
            System.exit(-1);
        }
    }

    /**
     * Public and static, so other code can build a NamedEntry from arguments without running the
     * writers.
     */
    public static NamedEntry configurationFor(String args[]) {
        int controlFlag = GuiClientApplication.controlFlag;
        CommandLine commandLine = new CommandLine(new Option[]{hostOption, portOption, userOption, passwordOption});
        // The CommandLine is created on each call, unlike the shared instances in the other
        // applications.
        commandLine.setArguments(args);
        String host = commandLine.getOptionValue(hostOption);
        // A non-numeric port makes Integer.parseInt throw NumberFormatException, which reaches
        // main's catch block.
        int port = Integer.parseInt(commandLine.getOptionValue(portOption));
        String user = commandLine.getOptionValue(userOption);
        String password = commandLine.getOptionValue(passwordOption);
        // Arguments are passed in the order host, port, user, password.
        NamedEntry configuration = new NamedEntry(host, port, user, password);
        if (controlFlag != 0) {
            AbstractEvent.controlState = !AbstractEvent.controlState;
        }
        return configuration;
    }

    public ConfigurationApplication(NamedEntry configuration) {
        super();
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    /**
     * Server files are written before client files; a failure in one writer stops all later ones,
     * leaving earlier files in place.
     */
    public void run() throws Exception {
        saveServerConfiguration();
        saveClientConfiguration();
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

    private void saveServerManagementServiceConfiguration() throws Exception {
        // The third argument is a fixed 600000, whereas the client-side writers use 300000.
        ServerManagementServiceConfiguration serverManagementServiceConfiguration = new ServerManagementServiceConfiguration(configuration.name, configuration.index, 600000L);
        File configurationFile = new File(messages[2]);
        ServerManagementServiceConfigurationFile configurationFile2 = new ServerManagementServiceConfigurationFile(new FileSource(configurationFile));
        configurationFile2.write(serverManagementServiceConfiguration);
    }

    private void saveAdministrator() throws Exception {
        // The entry's label fills both of the first two constructor arguments, and the final true
        // is fixed.
        Administrator administrator = new Administrator(configuration.label, configuration.label, configuration.description, true);
        File configurationFile = new File(messages[3]);
        DataFileAdministratorRepository dataFileAdministratorRepository = new DataFileAdministratorRepository(new ComponentFile<>(new FileSource(configurationFile), new ComponentCodec<>(new XMLDataReader<>(), new XMLDataWriter<>())));
        // The repository holds a one-element set with this administrator, persisted as XML through
        // the ComponentFile.
        dataFileAdministratorRepository.setAdministrators(CollectionTools.set(new Administrator[]{administrator}));
    }

    private void saveManagerConnection() throws Exception {
        // Same name, index, label and description as saveManagerConfiguration, plus connectHost.
        ManagerConnection managerConnection = new ManagerConnection(connectHost, configuration.name, configuration.index, 300000L, configuration.label, configuration.description);
        File configurationFile = new File(messages[4]);
        // This file alone passes through a Blowfish-enciphered source keyed with messages[5]; the
        // rest are written through a plain FileSource.
        ComponentFile configurationFile2 = new ComponentFile<>(EncipheredSource.createBlowfishSource(new FileSource(configurationFile), messages[5]), new ComponentCodec<>(new XMLDataReader<>(), new XMLDataWriter<>()));
        new ConnectionStore(configurationFile2).saveConnections(CollectionTools.set(new ManagerConnection[]{managerConnection}));
    }

    private void saveConnectConfiguration() throws Exception {
        // Both boolean flags are fixed to false.
        GuiSettings connectConfiguration = new GuiSettings(connectHost, false, false);
        File configurationFile = new File(messages[0]);
        GuiSettingsFile settingsFile = new GuiSettingsFile(new FileSource(configurationFile));
        settingsFile.write(connectConfiguration);
    }

    private void saveManagerConfiguration() throws Exception {
        // Uses the same fixed 300000 as the manager connection.
        ManagerConfiguration managerConfiguration = new ManagerConfiguration(configuration.name, configuration.index, 300000L, configuration.label, configuration.description);
        File configurationFile = new File(messages[6]);
        ManagerConfigurationFile configurationFile2 = new ManagerConfigurationFile(new FileSource(configurationFile));
        configurationFile2.write(managerConfiguration);
    }

    // Decodes the string constants
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character string gets this XOR with 0x56, which xorDecode then follows with
        // its index-0 key of 0x72.
        if (chars.length == 1) {
            chars[0] ^= (char) 0x56;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            // Index modulo 5 selects the key, so index 0 uses 0x72, index 2 uses 0x4f and index 5
            // starts again with 0x72.
            switch (i % 5) {
                case 1:
                    chars[i] ^= (char) 0x1d;
                    continue;
                case 2:
                    chars[i] ^= (char) 0x4f;
                    continue;
                case 3:
                    chars[i] ^= (char) 0x8;
                    continue;
                case 4:
                    chars[i] ^= (char) 0x56;
                    continue;
                case 0:
                    chars[i] ^= (char) 0x72;
                    continue;
            }
        }
        return new String(chars).intern();
    }
}
