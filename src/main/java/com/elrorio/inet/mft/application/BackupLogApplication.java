/*
 * Command-line tool that replays the stored log records of one named domain through a locally
 * assembled set of services. main parses the options, registers the BouncyCastle provider, sets
 * SSL defaults and builds the application. The constructor creates a file resource manager and
 * four services. run starts them in a fixed order, resolves the domain named on the command line
 * and announces it. It then dispatches every record from the domain's record iterator as a
 * LogRecordEvent and posts an EmptyRequest to the domain. dispose shuts the services down in
 * reverse order. All user-facing text comes from the static messages table.
 */
package com.elrorio.inet.mft.application;

import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainRequest;
import com.elrorio.inet.mft.DomainRequest2;
import com.elrorio.inet.mft.EmptyRequest;
import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.LogRecordEvent;
import com.elrorio.inet.mft.RecordIterator;
import com.elrorio.inet.mft.RecordIteratorRequest;
import com.elrorio.inet.mft.events.DomainCreatedEvent;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.subsystems.DBDriversService;
import com.elrorio.inet.mft.subsystems.DataFileStore;
import com.elrorio.inet.mft.subsystems.DomainStateService;
import com.elrorio.inet.mft.subsystems.FileDomainService;
import com.elrorio.inet.mft.subsystems.LineFile;
import com.elrorio.inet.mft.subsystems.audit.DBLogSubsystem;
import com.elrorio.util.FileTools;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.io.transaction.JDKLogger;
import com.elrorio.util.net.ssl.SSLContextTools;

import java.io.IOException;
import java.security.Security;

import org.apache.commons.transaction.file.FileResourceManager;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class BackupLogApplication extends CommonEventContext {

    /**
     * The only option; its value is the domain name that run looks up.
     */
    private static final PairOption backupOption;

    /**
     * Shared by initCommandLine, which fills it, and run, which reads the backup option from it.
     */
    private static final CommandLine commandLine;

    private final FileResourceManager resourceManager;

    private final DBDriversService dbDriversService;

    private final DomainStateService backupService;

    private final FileDomainService domainService;

    private final DBLogSubsystem auditService;

    /**
     * Indexed by position throughout the class, so reordering entries changes which text each call
     * site prints or which path it uses.
     */
    private static final String[] messages;

    static {

        messages = new String[] {
                xorDecode(toMaskedChars("")),
                xorDecode(toMaskedChars("")),
                xorDecode(toMaskedChars("")),
                xorDecode(toMaskedChars("")),
                xorDecode(toMaskedChars("")),
                xorDecode(toMaskedChars("")),
                xorDecode(toMaskedChars("")),
                xorDecode(toMaskedChars("")),
                xorDecode(toMaskedChars("")),
                xorDecode(toMaskedChars("")),
                xorDecode(toMaskedChars("")),
                xorDecode(toMaskedChars("")),
                xorDecode(toMaskedChars("")),
                xorDecode(toMaskedChars("")),
                xorDecode(toMaskedChars("")),
                xorDecode(toMaskedChars("")),
                xorDecode(toMaskedChars(""))
        };
        // Built after messages and before commandLine, because CommandLine needs the finished
        // option.
        backupOption = new PairOption(xorDecode(toMaskedChars("")), xorDecode(toMaskedChars("")), true, Integer.MAX_VALUE);
        commandLine = new CommandLine(new Option[]{backupOption});
    }

    public static void main(String[] args) {
        // Called before the try block, so a parse failure exits with status 1 from initCommandLine
        // and never reaches logErrorStartApplication.
        initCommandLine(args);
        try {
            logApplicationVersion();
            // Registered before the SSL defaults are set and before any service is built, so later
            // lookups can find this provider.
            Security.addProvider(new BouncyCastleProvider());
            SSLContextTools.initDefaultParameters(messages[3]);
            (new BackupLogApplication()).run();
        } catch (Exception e) {
            // Only failures during setup or construction end here with status 1; errors raised
            // inside run are caught and logged by run itself, so main then returns normally.
            logErrorStartApplication(e);
            System.exit(1);
        }
    }

    private static void initCommandLine(String[] args) {
        try {
            commandLine.setArguments(args);
        } catch (Exception e) {
            // Prints the message followed by the CommandLine's string form, then exits with status
            // 1.
            System.out.println(messages[10] + commandLine);
            System.exit(1);
        }

    }

    private static void logApplicationVersion() {
        System.out.println(String.format(messages[14], messages[13]));
    }

    private static void logErrorStartApplication(Exception e) {
        System.out.println(messages[0]);
        e.printStackTrace(System.out);
    }

    private BackupLogApplication() throws Exception {
        // The directory is created first, before any service that may write under it is built.
        FileTools.createDirectory(messages[4]);
        resourceManager = createFileResourceManager();
        dbDriversService = createDBDriversService();
        backupService = createBackupService();
        domainService = createDomainService();
        DataFileStore dataFileStore = createServiceFileFactory();
        // Built last because it needs the DataFileStore, which in turn needs the already-created
        // resourceManager.
        auditService = new DBLogSubsystem(messages[5], dataFileStore,
                new LogConfiguration(false));
    }

    private void run() {
        try {

            // The resource manager starts before any service, since the DataFileStore used by the
            // audit service depends on it.
            resourceManager.start();

            // Each service receives this application as its event context, so the post calls below
            // reach whatever the started services register.
            dbDriversService.start(this);
            backupService.start(this);
            domainService.start(this);
            auditService.start(this);

            String domainName = commandLine.getOptionValue(backupOption);

            // Resolves the domain by the name given in the backup option; the returned request
            // supplies the Domain object.
            Domain domain = post(new DomainRequest2(domainName)).getDomain();
            DomainCreatedEvent domainCreatedEvent = new DomainCreatedEvent(domain, true);
            // The domain is announced with DomainCreatedEvent and then DomainRequest before any
            // records are read, so listeners know the domain when replay begins.
            post(domainCreatedEvent);
            post(new DomainRequest(domain));

            // The record iterator is requested from the domain itself, not from the application
            // context.
            restoreLog(domain, domain.post(new RecordIteratorRequest()).getRecordIterator());

            // Posted only after restoreLog returns normally; an exception skips it and logSuccess.
            domain.post(new EmptyRequest());

            logSuccess();

        } catch (Throwable t) {
            logError(t);
        } finally {
            // Runs whether run succeeded or failed, so services are disposed even after an error.
            dispose();
        }
    }

    private void dispose() {
        // Disposes in the reverse of the start order: audit, domain, backup, drivers, then the
        // resource manager.
        auditService.dispose();
        domainService.dispose();
        backupService.dispose();
        dbDriversService.dispose();
        stopResourceManager();
    }

    /**
     * Makes sure the working directory exists before FileResourceManager is pointed at it.
     */
    private FileResourceManager createFileResourceManager() throws Exception {
        FileTools.createDirectory(messages[2]);
        return new FileResourceManager("", messages[2], false, new JDKLogger(
                messages[1]));
    }

    private void stopResourceManager() {
        try {
            // Failures while stopping are logged and swallowed, so they cannot escape dispose or
            // the finally block in run.
            resourceManager.stop(0, 5000L);
        } catch (Exception e) {
            logErrorStopResourceManager(e);
        }
    }

    private DBDriversService createDBDriversService() throws Exception {
        // The driver service is fed from a line-oriented file read through a FileSource.
        LineFile lineFile = new LineFile(new FileSource(messages[16]));
        return new DBDriversService(lineFile);
    }

    private DomainStateService createBackupService() {
        return new DomainStateService(ApplicationSettings.baseDirectory, true);
    }

    private FileDomainService createDomainService() {
        return new FileDomainService(ApplicationSettings.versionFile,
                messages[7], messages[6]);
    }

    /**
     * Shares the resourceManager built earlier, so the constructor must set resourceManager before
     * calling this.
     */
    private DataFileStore createServiceFileFactory() {
        return new DataFileStore(ApplicationSettings.versionFile, messages[11],
                messages[12], resourceManager, ApplicationSettings.zeroBytes,
                ApplicationSettings.auxBytes);
    }

    /**
     * Reads records until next returns null and sends each one to the domain's listeners as a
     * LogRecordEvent.
     */
    private void restoreLog(Domain domain, RecordIterator recordIterator)
            throws IOException {
        // The loop condition reads this copied local value, so any later change to
        // GuiClientApplication.controlFlag does not affect it.
        int controlFlag = GuiClientApplication.controlFlag;
        try {
            LogRecord logRecord;
            // replays every record until the iterator is exhausted
            do {
                if ((logRecord = recordIterator.next()) == null) {
                    break;
                }
                new LogRecordEvent(domain, logRecord).dispatch();
            } while (controlFlag == 0);
        } finally {
            // Closing in finally releases the iterator even if a dispatch throws.
            recordIterator.close();
        }
    }

    private void logSuccess() {
        System.out.println(messages[9]);
    }

    private void logError(Throwable t) {
        // Prints the message text and the Throwable's message, followed by its full stack trace.
        System.out.println(messages[8] + t.getMessage());
        t.printStackTrace(System.out);
    }

    private void logErrorStopResourceManager(Exception e) {
        System.out.println(messages[15]);
        e.printStackTrace(System.out);
    }

    // Decodes the string constants
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        // Only one-character inputs get this extra XOR with 0x54, before xorDecode applies its
        // index-0 key of 0x8.
        if (chars.length == 1) {
            chars[0] ^= (char) 0x54;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            // The key cycles with index modulo 5: index 0 uses 0x8, index 1 uses 0x7a and index 4
            // uses 0x54, then the cycle repeats at index 5.
            switch (i % 5) {
                case 1:
                    chars[i] ^= (char) 0x7a;
                    continue;
                case 2:
                    chars[i] ^= (char) 0x4b;
                    continue;
                case 3:
                    chars[i] ^= (char) 0x3f;
                    continue;
                case 4:
                    chars[i] ^= (char) 0x54;
                    continue;
                case 0:
                    chars[i] ^= (char) 0x8;
                    continue;
            }
        }
        return new String(chars).intern();
    }
}
