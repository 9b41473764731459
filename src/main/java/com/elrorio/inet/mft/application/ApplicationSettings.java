/*
 * Builds the program's fixed defaults once, when the class is first initialized, and exposes them
 * as public static fields. Each text value comes from passing a literal through scrambleToChars
 * and then unscrambleToString, which XOR its characters with small fixed keys and intern the
 * result. The static block then builds service configurations, XML codecs, GUI theme and locale
 * choices, and report metrics with their formatters. It also fills catalogues of event classes,
 * workflow actions and function classes, and finally registers XML persistence delegates with
 * XMLDataWriter. Assignments that read other fields must stay after the fields they read, and any
 * exception in the block makes the whole class unusable.
 */
package com.elrorio.inet.mft.application;

import com.elrorio.inet.mft.AftpReverseProxyDescriptor;
import com.elrorio.inet.mft.AftpServiceConfiguration;
import com.elrorio.inet.mft.AftpServiceDescriptor;
import com.elrorio.inet.mft.DirectoryMonitorServiceConfiguration;
import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.IPSubstitutor;
import com.elrorio.inet.mft.JmxServiceConfiguration;
import com.elrorio.inet.mft.ManagementAccessServiceConfiguration;
import com.elrorio.inet.mft.ServerLicense;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.inet.mft.audit.reporting.metricses.DailyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.GeneralStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.HourlyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.LastUserLogon;
import com.elrorio.inet.mft.audit.reporting.metricses.MonthlyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopAttachmentsReceived;
import com.elrorio.inet.mft.audit.reporting.metricses.TopAttachmentsSent;
import com.elrorio.inet.mft.audit.reporting.metricses.TopDownloads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopErrors;
import com.elrorio.inet.mft.audit.reporting.metricses.TopExternalDownloads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopExternalUploads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopHosts;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUploads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUsers;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mft.common.FailoverSynchronizationEvent;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.common.LogRotatedEvent;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.events.AdministratorAddedEvent;
import com.elrorio.inet.mft.events.AdministratorChangedEvent;
import com.elrorio.inet.mft.events.AdministratorDeletedEvent;
import com.elrorio.inet.mft.events.AdministratorLoginEvent;
import com.elrorio.inet.mft.events.DlpRuleMatchedEvent;
import com.elrorio.inet.mft.events.LogSearchCompletedEvent;
import com.elrorio.inet.mft.events.TagChangedEvent;
import com.elrorio.inet.mft.functions.AddFunction;
import com.elrorio.inet.mft.functions.ConcatFunction;
import com.elrorio.inet.mft.functions.DivideFunction;
import com.elrorio.inet.mft.functions.FormatFunction;
import com.elrorio.inet.mft.functions.GetGlobalVariableFunction;
import com.elrorio.inet.mft.functions.GetServerVersionFunction;
import com.elrorio.inet.mft.functions.GetUserGroupFunction;
import com.elrorio.inet.mft.functions.GetUserRootDirectoryExpandedFunction;
import com.elrorio.inet.mft.functions.GetUserRootDirectoryFunction;
import com.elrorio.inet.mft.functions.IndexOfFunction;
import com.elrorio.inet.mft.functions.LastIndexOfFunction;
import com.elrorio.inet.mft.functions.LengthFunction;
import com.elrorio.inet.mft.functions.ModulusFunction;
import com.elrorio.inet.mft.functions.MultiplyFunction;
import com.elrorio.inet.mft.functions.ReplaceAllFunction;
import com.elrorio.inet.mft.functions.ReplaceFirstFunction;
import com.elrorio.inet.mft.functions.SubstringFunction;
import com.elrorio.inet.mft.functions.SubtractFunction;
import com.elrorio.inet.mft.functions.ToLowerCaseFunction;
import com.elrorio.inet.mft.functions.ToUpperCaseFunction;
import com.elrorio.inet.mft.functions.TrimFunction;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.LinkExpiresRange;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileAddedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileChangedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorQuotaExceededEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.security.AccountDisabledEvent;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.subsystems.OptionSet;
import com.elrorio.inet.mft.subsystems.gui.GuiSettings;
import com.elrorio.inet.mft.subsystems.gui.ThemeSettings;
import com.elrorio.inet.mft.subsystems.LicensePolicy;
import com.elrorio.inet.mft.subsystems.ServiceRegistryConfig;
import com.elrorio.inet.mft.subsystems.management.ErrorCode;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.inet.mft.subsystems.management.codec.XMLMessageCodec;
import com.elrorio.inet.mft.subsystems.DescriptorRegistry;
import com.elrorio.inet.mft.subsystems.ServiceTypeRegistry;
import com.elrorio.inet.mft.subsystems.SubsystemDescriptors;
import com.elrorio.inet.mft.subsystems.DropZoneRegistry;
import com.elrorio.inet.mft.subsystems.reporting.MetricsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.AbstractChartFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.BarChartFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.ChartFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.DailyStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.GeneralStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.HourlyStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.LastUserLogonFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.MonthlyStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TableFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopAttachmentsReceivedFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopAttachmentsSentFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopDownloadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopErrorsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopExternalDownloadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopExternalUploadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopHostsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopUploadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopUsersFormatter;
import com.elrorio.inet.mft.subsystems.DropZoneRegistryCodec;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;
import com.elrorio.inet.mft.transport.events.DirectoryCreateEvent;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadAbortedEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadStartedEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadAbortedEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadStartedEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.mft.transport.events.UserPasswordChangedEvent;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.inet.mft.workflow.TriggerErrorEvent;
import com.elrorio.inet.mft.workflow.actions.AdHocEmailFileTransferAction;
import com.elrorio.inet.mft.workflow.actions.AppendFileAction;
import com.elrorio.inet.mft.workflow.actions.CheckEmailAction;
import com.elrorio.inet.mft.workflow.actions.ConvertFileAction;
import com.elrorio.inet.mft.workflow.actions.CopyDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.CopyFileAction;
import com.elrorio.inet.mft.workflow.actions.CopyRegexFileAction;
import com.elrorio.inet.mft.workflow.actions.CreateDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.DeleteAccountsAction;
import com.elrorio.inet.mft.workflow.actions.DeleteDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.DeleteFileAction;
import com.elrorio.inet.mft.workflow.actions.DeleteFilesAction;
import com.elrorio.inet.mft.workflow.actions.DirectoryDownloadSynchronizationAction;
import com.elrorio.inet.mft.workflow.actions.DirectoryUploadSynchronizationAction;
import com.elrorio.inet.mft.workflow.actions.DisableAccountAction;
import com.elrorio.inet.mft.workflow.actions.DisableInactiveAccountsAction;
import com.elrorio.inet.mft.workflow.actions.FileTransferScriptAction;
import com.elrorio.inet.mft.workflow.actions.FtpCreateDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.FtpDeleteDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.FtpDeleteFileAction;
import com.elrorio.inet.mft.workflow.actions.FtpDirDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpDirUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpRegexFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpRegexFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpRenameFileAction;
import com.elrorio.inet.mft.workflow.actions.FtpsCreateDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.FtpsDeleteDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.FtpsDeleteFileAction;
import com.elrorio.inet.mft.workflow.actions.FtpsDirDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsDirUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsRegexFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsRegexFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsRenameFileAction;
import com.elrorio.inet.mft.workflow.actions.GunzipFileAction;
import com.elrorio.inet.mft.workflow.actions.GzipFileAction;
import com.elrorio.inet.mft.workflow.actions.HttpRequestAction;
import com.elrorio.inet.mft.workflow.actions.JudoScriptAction;
import com.elrorio.inet.mft.workflow.actions.MoveDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.MoveFileAction;
import com.elrorio.inet.mft.workflow.actions.MoveRegexFileAction;
import com.elrorio.inet.mft.workflow.actions.PGPDecryptFileAction;
import com.elrorio.inet.mft.workflow.actions.PGPEncryptFileAction;
import com.elrorio.inet.mft.workflow.actions.RenameDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.RenameFileAction;
import com.elrorio.inet.mft.workflow.actions.RunProcessAction;
import com.elrorio.inet.mft.workflow.actions.RunReportAction;
import com.elrorio.inet.mft.workflow.actions.ScpFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.ScpFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.SendEmailAction;
import com.elrorio.inet.mft.workflow.actions.SftpCreateDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.SftpDeleteDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.SftpDeleteFileAction;
import com.elrorio.inet.mft.workflow.actions.SftpDirDownloadAction;
import com.elrorio.inet.mft.workflow.actions.SftpDirUploadAction;
import com.elrorio.inet.mft.workflow.actions.SftpFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.SftpFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.SftpRegexFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.SftpRegexFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.SftpRenameFileAction;
import com.elrorio.inet.mft.workflow.actions.SqlQueryAction;
import com.elrorio.inet.mft.workflow.actions.SystemConfigurationBackupAction;
import com.elrorio.inet.mft.workflow.actions.SystemOutAction;
import com.elrorio.inet.mft.workflow.actions.TarDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.TradingPartnerCreateDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.TradingPartnerDeleteDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.TradingPartnerDeleteFileAction;
import com.elrorio.inet.mft.workflow.actions.TradingPartnerDirectoryDownloadAction;
import com.elrorio.inet.mft.workflow.actions.TradingPartnerDirectoryDownloadSynchronizationAction;
import com.elrorio.inet.mft.workflow.actions.TradingPartnerDirectoryUploadAction;
import com.elrorio.inet.mft.workflow.actions.TradingPartnerDirectoryUploadSynchronizationAction;
import com.elrorio.inet.mft.workflow.actions.TradingPartnerFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.TradingPartnerFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.TradingPartnerRegexFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.TradingPartnerRegexFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.TradingPartnerRenameFileAction;
import com.elrorio.inet.mft.workflow.actions.TwitterDirectMessageAction;
import com.elrorio.inet.mft.workflow.actions.TwitterUpdateAction;
import com.elrorio.inet.mft.workflow.actions.UnzipFileAction;
import com.elrorio.inet.mft.workflow.actions.ZipDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.ZipFileAction;
import com.elrorio.inet.mft.workflow.actions.ZipRegexFileAction;
import com.elrorio.inet.util.PortRange;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DataLossPrevention;
import com.elrorio.inet.vfs.FileDescriptorPersistenceDelegate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.PairPersistenceDelegate;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.gui.ThemeInfo;
import com.elrorio.util.io.ComponentCodec;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.xml.EnumPersistenceDelegate;
import com.elrorio.util.io.xml.XMLDataReader;
import com.elrorio.util.io.xml.XMLDataWriter;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLSocketFactory;
import javax.swing.UIManager;

/**
 * A holder of shared defaults that cannot be instantiated; every member is static and every field
 * except aftpConfiguration is final, so once initialization finishes the other references never
 * change. The suppression covers the raw Class arrays and the generic codec constructions below.
 * An exception thrown while the static block runs leaves the class in an erroneous state: the
 * first access fails with ExceptionInInitializerError, and later accesses fail with
 * NoClassDefFoundError.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class ApplicationSettings {

    // Most numbered settingText fields get their value in the static block from
    // unscrambleToString(scrambleToChars(literal)), so each is an interned String computed once at
    // class initialization. The block assigns them in an order unrelated to declaration order,
    // which Java allows as long as each blank final is assigned exactly once and before any read.
    public static final String settingText1;
    public static final String settingText2;
    public static final String settingText3;
    public static final String settingText4;
    public static final String settingText5;
    public static final String settingText6;
    // Taken from the running JVM's default SSLSocketFactory at class initialization, so it lists
    // the suites the installed provider enables by default rather than a fixed set. The same array
    // object is passed to both ftpConfiguration and aftpConfiguration.
    public static final String[] supportedCipherSuites;
    public static final String settingText7;
    // A compile-time constant. Other classes that read it get the literal copied into their own
    // bytecode, so reading it never runs this class's static block. A changed value only reaches
    // them after they are recompiled. The same applies to blankString and to the int and long
    // constants declared with initializers further down.
    public static final String emptyString = "";
    public static final String settingText8;
    public static final String[] keyStrings;
    public static final String settingText9;
    public static final String settingText10;
    public static final String settingText11;
    public static final String settingText12;
    // Built once from three derived strings, with null passed for the last two constructor
    // arguments.
    public static final ServerLicense serverLicense;
    public static final String settingText13;
    public static final String settingText14;
    // Maps derived string keys to registry objects. Every entry gets its own new instance, so the
    // two ServiceTypeRegistry values and the two ServiceRegistryConfig values are distinct
    // objects. defaultProvider is a further DescriptorRegistry, separate from the one stored in
    // this map.
    public static final Map<String, LicensePolicy> providerMap;
    // Two option sets: the first is built from three derived strings, the second from two.
    public static final OptionSet[] transportDescriptors;
    public static final LicensePolicy defaultProvider;
    public static final String settingText15;
    public static final String settingText16;
    public static final String settingText17;
    public static final String settingText18;
    public static final String settingText19;
    public static final String settingText20;
    public static final String settingText21;
    public static final String settingText22;
    public static final String settingText23;
    public static final String settingText24;
    public static final String settingText25;
    public static final String settingText26;
    public static final String settingText27;
    public static final String settingText28;
    public static final SearchingServiceConfiguration searchingConfiguration;
    public static final String settingText29;
    public static final byte[] zeroBytes;
    public static final byte[] auxBytes;
    public static final String settingText30;
    public static final String settingText31;
    // Carries two IP access rules, each made from two derived strings with the flag true, followed
    // by the numbers 10000, 3, 60000 and 0, passed as boxed Long, Integer, Long and Long values.
    public static final ManagementAccessServiceConfiguration managementAccessConfiguration;
    public static final byte[] saltBytes;
    public static final byte[] ivBytes;
    public static final String settingText32;
    public static final String settingText33;
    public static final EmailServiceConfiguration emailConfiguration;
    // A fresh Properties instance, separate from System.getProperties(), filled by seven
    // setProperty calls in the static block.
    public static final Properties systemProperties;
    public static final byte[] wrapperBytes;
    public static final byte[] xorBytes;
    public static final String settingText34;
    public static final byte[] logoBytes;
    public static final byte[] macKey;
    // Constructing a File only records a path: nothing is created, opened or checked for
    // existence. These fields, like exportFile, baseDirectory and the other File fields, are
    // therefore valid values even when the paths do not exist yet.
    public static final File versionFile;
    public static final String settingText35;
    public static final WebConfiguration webConfiguration;
    public static final File exportFile;
    public static final String settingText36;
    public static final String blankString = "";
    public static final String settingText37;
    public static final String settingText38;
    public static final String settingText39;
    public static final String settingText40;
    public static final String defaultThemeName;
    public static final String settingText41;
    public static final String settingText42;
    public static final String settingText43;
    public static final String settingText44;
    public static final JmxServiceConfiguration jmxConfiguration;
    public static final String settingText45;
    public static final byte[] zipBytes;
    public static final byte[] bufferBytes;
    public static final FailoverServiceConfiguration failoverConfiguration;
    public static final File baseDirectory;
    public static final String settingText46;
    public static final String settingText47;
    public static final String settingText48;
    public static final byte[] sealBytes;
    public static final byte[] tokenBytes;
    public static final String settingText49;
    public static final String settingText50;
    public static final String settingText51;
    public static final String settingText52;
    public static final String settingText53;
    public static final String settingText54;
    public static final String settingText55;
    public static final String settingText56;
    public static final String settingText57;
    public static final String settingText58;
    public static final String settingText59;
    public static final String settingText60;
    public static final String settingText61;
    public static final String settingText62;
    public static final String settingText63;
    public static final String settingText64;
    public static final String settingText65;
    public static final String settingText66;
    public static final String settingText67;
    public static final String settingText68;
    public static final String settingText69;
    public static final String settingText70;
    public static final String settingText71;
    public static final String settingText72;
    public static final String settingText73;
    public static final String settingText74;
    public static final String settingText75;
    public static final String settingText76;
    public static final String settingText77;
    public static final String settingText78;
    public static final String settingText79;
    public static final String settingText80;
    public static final String settingText81;
    public static final String settingText82;
    public static final String settingText83;
    public static final String settingText84;
    public static final String settingText85;
    public static final String settingText86;
    public static final String settingText87;
    public static final String settingText88;
    public static final String settingText89;
    public static final String settingText90;
    public static final String settingText91;
    // Unlike its neighbours, this field is set in its own declaration. Java runs static field
    // initializers and static blocks in textual order, so this line runs before the static block
    // below. That is possible because the two helper methods read only their argument and constant
    // keys, never a static field that might still be unassigned.
    public static final String settingText92 = unscrambleToString(scrambleToChars(""));
    public static final String settingText93;
    public static final String settingText94;
    public static final String settingText95;
    public static final String settingText96;
    public static final String settingText97;
    public static final File yieldFile;
    public static final File zoneFile;
    public static final File installDirectory;
    public static final FtpConfiguration ftpConfiguration;
    // The one non-final field here. The static block assigns it, but any code may replace it
    // later, and readers then see whichever instance was assigned last.
    public static AftpServiceConfiguration aftpConfiguration;
    // Nine data-loss-prevention rules, each built from three derived strings around the
    // FILE_CONTENTS scope.
    public static final List<DlpRule> dlpRules;
    public static final String settingText98;
    // Each of the four component codecs pairs its own new XMLDataReader and XMLDataWriter; the
    // diamond infers the element type from the field type. Writing through them relies on the
    // persistence delegates registered at the end of the static block.
    public static final DataCodec<Account[]> accountCodec;
    public static final String settingText99;
    public static final DataCodec<Group[]> groupCodec;
    public static final String settingText100;
    public static final DataCodec<Account> accountItemCodec;
    public static final String settingText101;
    public static final DataCodec<Group> groupItemCodec;
    public static final DirectoryMonitorServiceConfiguration directoryMonitorConfiguration;
    public static final String settingText102;
    // Holds the DropZoneRegistryCodec built in the static block.
    public static final DataCodec<DropZoneRegistry> reportCodec;
    public static final int defaultRetries = 1000;
    public static final int maxRetries = 3;
    // Holds the XMLMessageCodec built in the static block, typed to read and write Message values.
    public static final DataCodec<Message> messageCodec;
    public static final String settingText103;
    public static final String settingText104;
    public static final String settingText105;
    public static final String settingText106;
    public static final String settingText107;
    public static final String settingText108;
    public static final String settingText109;
    public static final String settingText110;
    public static final String settingText111;
    public static final String settingText112;
    // Three timing constants. Counted in milliseconds, 5000, 300000 and 600000 are 5 seconds, 5
    // minutes and 10 minutes. ftpConfiguration and aftpConfiguration pass their own literal
    // 300000L rather than this constant, so changing the constant here does not change them.
    public static final long pollIntervalMs = 5000L;
    public static final int longTimeoutMs = 300000;
    public static final int sessionTimeoutMs = 600000;
    // Built from defaultThemeName, which is also the name given to themes[0], so the main window's
    // theme name and the first theme entry stay in step.
    public static final GuiSettings mainWindow;
    public static final String settingText113;
    public static final File homeDirectory;
    public static final File acFile;
    public static final String settingText114;
    // Swing's LookAndFeelInfo only records a display name and a class name; creating it neither
    // loads nor installs that look and feel.
    public static final UIManager.LookAndFeelInfo lookAndFeelInfo;
    public static final ThemeInfo[] themes;
    public static final String settingText115;
    // locales holds only Locale.ENGLISH and supplies the locale for guiConfiguration.
    // availableLocales, declared below, lists every locale the running JVM reports and does not
    // depend on this array.
    public static final Locale[] locales;
    public static final ThemeSettings guiConfiguration;
    public static final List<Locale> availableLocales;
    public static final String tableFormatterText;
    public static final TableFormatter tableFormatter;
    public static final ChartFormatter chartFormatter;
    // Fourteen formatters, one per metric kind, and all share the single chartFormatter and
    // tableFormatter instances.
    public static final MetricsFormatter[] metricsFormatters;
    // Fourteen metric objects, one for each formatter kind, but listed in a different order from
    // metricsFormatters. For example, index 1 is TopUsers here and the hourly formatter there, so
    // a position in one array does not give the same kind in the other.
    public static final Metrics[] metrics;
    // Fifty-seven event class literals, ordered mostly by name with TagChangedEvent and
    // DlpRuleMatchedEvent appended at the end. A class literal does not initialize its class, so
    // listing them here runs none of their static code.
    public static final Class[] eventClasses;
    // Eighty-five action instances in class-name order. They are created eagerly, so every listed
    // Action constructor runs when this class is first initialized, and any exception from one of
    // them fails the whole initialization.
    public static final Action[] actions;
    public static final String settingText116;
    public static final String settingText117;
    public static final String settingText118;
    // Twenty-one function classes: string operations first, then arithmetic, then lookups of
    // server version, user group, user root directory and global variables. Only class literals
    // are stored, so no function object exists until other code creates one.
    public static final Class[] functionClasses;
    public static final String settingText119;

    static {
        // Order inside this block matters. Java rejects reading a blank final field by simple name
        // before it is definitely assigned. Moving defaultThemeName, tableFormatterText,
        // supportedCipherSuites, themes, locales, chartFormatter or tableFormatter below the line
        // that first reads it therefore stops the class from compiling. Lines that only assign
        // from literals can be reordered freely.
        settingText90 = unscrambleToString(scrambleToChars(""));
        settingText47 = unscrambleToString(scrambleToChars(""));
        settingText30 = unscrambleToString(scrambleToChars(""));
        settingText62 = unscrambleToString(scrambleToChars(""));
        settingText103 = unscrambleToString(scrambleToChars(""));
        settingText59 = unscrambleToString(scrambleToChars(""));
        settingText18 = unscrambleToString(scrambleToChars(""));
        settingText2 = unscrambleToString(scrambleToChars(""));
        settingText88 = unscrambleToString(scrambleToChars(""));
        settingText22 = unscrambleToString(scrambleToChars(""));
        settingText96 = unscrambleToString(scrambleToChars(""));
        settingText102 = unscrambleToString(scrambleToChars(""));
        settingText109 = unscrambleToString(scrambleToChars(""));
        settingText107 = unscrambleToString(scrambleToChars(""));
        settingText113 = unscrambleToString(scrambleToChars(""));
        settingText98 = unscrambleToString(scrambleToChars(""));
        settingText71 = unscrambleToString(scrambleToChars(""));
        settingText85 = unscrambleToString(scrambleToChars(""));
        settingText52 = unscrambleToString(scrambleToChars(""));
        settingText7 = unscrambleToString(scrambleToChars(""));
        settingText17 = unscrambleToString(scrambleToChars(""));
        settingText68 = unscrambleToString(scrambleToChars(""));
        settingText111 = unscrambleToString(scrambleToChars(""));
        settingText118 = unscrambleToString(scrambleToChars(""));
        settingText41 = unscrambleToString(scrambleToChars(""));
        settingText43 = unscrambleToString(scrambleToChars(""));
        settingText48 = unscrambleToString(scrambleToChars(""));
        settingText87 = unscrambleToString(scrambleToChars(""));
        settingText104 = unscrambleToString(scrambleToChars(""));
        settingText53 = unscrambleToString(scrambleToChars(""));
        settingText14 = unscrambleToString(scrambleToChars(""));
        settingText97 = unscrambleToString(scrambleToChars(""));
        settingText4 = unscrambleToString(scrambleToChars(""));
        settingText46 = unscrambleToString(scrambleToChars(""));
        settingText33 = unscrambleToString(scrambleToChars(""));
        settingText9 = unscrambleToString(scrambleToChars(""));
        settingText93 = unscrambleToString(scrambleToChars(""));
        settingText91 = unscrambleToString(scrambleToChars(""));
        settingText78 = unscrambleToString(scrambleToChars(""));
        settingText108 = unscrambleToString(scrambleToChars(""));
        settingText100 = unscrambleToString(scrambleToChars(""));
        settingText76 = unscrambleToString(scrambleToChars(""));
        settingText61 = unscrambleToString(scrambleToChars(""));
        // Read twice later: by mainWindow and as the name of themes[0]. Its assignment must
        // therefore stay above both.
        defaultThemeName = unscrambleToString(scrambleToChars(""));
        settingText55 = unscrambleToString(scrambleToChars(""));
        settingText16 = unscrambleToString(scrambleToChars(""));
        settingText119 = unscrambleToString(scrambleToChars(""));
        settingText31 = unscrambleToString(scrambleToChars(""));
        settingText106 = unscrambleToString(scrambleToChars(""));
        settingText66 = unscrambleToString(scrambleToChars(""));
        settingText69 = unscrambleToString(scrambleToChars(""));
        settingText32 = unscrambleToString(scrambleToChars(""));
        settingText11 = unscrambleToString(scrambleToChars(""));
        settingText80 = unscrambleToString(scrambleToChars(""));
        settingText3 = unscrambleToString(scrambleToChars(""));
        settingText81 = unscrambleToString(scrambleToChars(""));
        settingText63 = unscrambleToString(scrambleToChars(""));
        settingText35 = unscrambleToString(scrambleToChars(""));
        settingText1 = unscrambleToString(scrambleToChars(""));
        settingText34 = unscrambleToString(scrambleToChars(""));
        // Consumed when tableFormatter is built near the end of the block, so this assignment must
        // stay above that line.
        tableFormatterText = unscrambleToString(scrambleToChars(""));
        settingText21 = unscrambleToString(scrambleToChars(""));
        settingText51 = unscrambleToString(scrambleToChars(""));
        settingText73 = unscrambleToString(scrambleToChars(""));
        settingText60 = unscrambleToString(scrambleToChars(""));
        settingText101 = unscrambleToString(scrambleToChars(""));
        settingText39 = unscrambleToString(scrambleToChars(""));
        settingText117 = unscrambleToString(scrambleToChars(""));
        settingText29 = unscrambleToString(scrambleToChars(""));
        settingText57 = unscrambleToString(scrambleToChars(""));
        settingText40 = unscrambleToString(scrambleToChars(""));
        settingText58 = unscrambleToString(scrambleToChars(""));
        settingText13 = unscrambleToString(scrambleToChars(""));
        settingText110 = unscrambleToString(scrambleToChars(""));
        settingText82 = unscrambleToString(scrambleToChars(""));
        settingText28 = unscrambleToString(scrambleToChars(""));
        settingText74 = unscrambleToString(scrambleToChars(""));
        settingText37 = unscrambleToString(scrambleToChars(""));
        settingText5 = unscrambleToString(scrambleToChars(""));
        settingText36 = unscrambleToString(scrambleToChars(""));
        settingText77 = unscrambleToString(scrambleToChars(""));
        settingText64 = unscrambleToString(scrambleToChars(""));
        settingText54 = unscrambleToString(scrambleToChars(""));
        settingText12 = unscrambleToString(scrambleToChars(""));
        settingText99 = unscrambleToString(scrambleToChars(""));
        settingText70 = unscrambleToString(scrambleToChars(""));
        settingText38 = unscrambleToString(scrambleToChars(""));
        settingText94 = unscrambleToString(scrambleToChars(""));
        settingText24 = unscrambleToString(scrambleToChars(""));
        settingText95 = unscrambleToString(scrambleToChars(""));
        settingText72 = unscrambleToString(scrambleToChars(""));
        settingText15 = unscrambleToString(scrambleToChars(""));
        settingText105 = unscrambleToString(scrambleToChars(""));
        settingText112 = unscrambleToString(scrambleToChars(""));
        settingText6 = unscrambleToString(scrambleToChars(""));
        settingText44 = unscrambleToString(scrambleToChars(""));
        settingText115 = unscrambleToString(scrambleToChars(""));
        settingText49 = unscrambleToString(scrambleToChars(""));
        settingText116 = unscrambleToString(scrambleToChars(""));
        settingText45 = unscrambleToString(scrambleToChars(""));
        settingText19 = unscrambleToString(scrambleToChars(""));
        settingText25 = unscrambleToString(scrambleToChars(""));
        settingText114 = unscrambleToString(scrambleToChars(""));
        settingText65 = unscrambleToString(scrambleToChars(""));
        settingText67 = unscrambleToString(scrambleToChars(""));
        settingText27 = unscrambleToString(scrambleToChars(""));
        settingText8 = unscrambleToString(scrambleToChars(""));
        settingText26 = unscrambleToString(scrambleToChars(""));
        settingText56 = unscrambleToString(scrambleToChars(""));
        settingText75 = unscrambleToString(scrambleToChars(""));
        settingText10 = unscrambleToString(scrambleToChars(""));
        settingText23 = unscrambleToString(scrambleToChars(""));
        settingText86 = unscrambleToString(scrambleToChars(""));
        settingText83 = unscrambleToString(scrambleToChars(""));
        settingText42 = unscrambleToString(scrambleToChars(""));
        settingText84 = unscrambleToString(scrambleToChars(""));
        settingText79 = unscrambleToString(scrambleToChars(""));
        settingText50 = unscrambleToString(scrambleToChars(""));
        settingText20 = unscrambleToString(scrambleToChars(""));
        settingText89 = unscrambleToString(scrambleToChars(""));
        // getDefault is declared to return a plain SocketFactory; the cast is needed to reach
        // getDefaultCipherSuites. The result is read by the ftpConfiguration and aftpConfiguration
        // constructions further down, which is why this line sits above them.
        supportedCipherSuites = ((SSLSocketFactory) SSLSocketFactory.getDefault()).getDefaultCipherSuites();
        // Two derived strings, in a fixed order that callers index into.
        keyStrings = new String[]{unscrambleToString(scrambleToChars("")),
                unscrambleToString(scrambleToChars(""))};
        // The license object is built from derived strings only, with the two trailing arguments
        // left null.
        serverLicense = new ServerLicense(unscrambleToString(scrambleToChars("")),
                unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")), null, null);
        // Six pairs, each created with its own registry instance so that no two keys share a
        // mutable object.
        providerMap = CollectionTools.map(Pair.pair(unscrambleToString(scrambleToChars("")), new DescriptorRegistry()),
                Pair.pair(unscrambleToString(scrambleToChars("")), new ServiceTypeRegistry()),
                Pair.pair(unscrambleToString(scrambleToChars("")), new ServiceTypeRegistry()),
                Pair.pair(unscrambleToString(scrambleToChars("")), new SubsystemDescriptors()),
                Pair.pair(unscrambleToString(scrambleToChars("")), new ServiceRegistryConfig()),
                Pair.pair(unscrambleToString(scrambleToChars("")), new ServiceRegistryConfig()));
        transportDescriptors = new OptionSet[]{new OptionSet(unscrambleToString(scrambleToChars("")),
                unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars(""))),
                new OptionSet(unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")))};
        // A separate instance from the DescriptorRegistry stored in providerMap, so changes made
        // through one are not seen through the other.
        defaultProvider = new DescriptorRegistry();
        // Passes null as the first argument, then four false flags and the number 10.
        searchingConfiguration = new SearchingServiceConfiguration(null, false, false, false, false, 10);
        zeroBytes = new byte[]{};
        auxBytes = new byte[]{};
        // The numeric arguments are boxed explicitly with Long.valueOf and Integer.valueOf,
        // matching wrapper-typed constructor parameters.
        managementAccessConfiguration = new ManagementAccessServiceConfiguration(new IPAccessRule[]{new IPAccessRule(unscrambleToString(scrambleToChars("")),
                unscrambleToString(scrambleToChars("")), true),
                new IPAccessRule(unscrambleToString(scrambleToChars("")),
                unscrambleToString(scrambleToChars("")), true)}, Long.valueOf(10000L), Integer.valueOf(3),
                Long.valueOf(60000L), Long.valueOf(0L));
        saltBytes = new byte[]{};
        ivBytes = new byte[]{};
        emailConfiguration = new EmailServiceConfiguration("", 25, "", "", "", "", "", "", "", false, false, 1, false,
                new LinkExpiresRange(5, 90, 5), 5);
        // setProperty stores each key–value pair, and a later call with an equal key replaces the
        // earlier value. unscrambleToString never returns null, so the NullPointerException that
        // Properties throws for null keys or values cannot come from these arguments.
        systemProperties = new Properties();
        // The first two properties store the empty literal as their value; the remaining five
        // store derived strings.
        systemProperties.setProperty(unscrambleToString(scrambleToChars("")), "");
        systemProperties.setProperty(unscrambleToString(scrambleToChars("")), "");
        systemProperties.setProperty(unscrambleToString(scrambleToChars("")),
                unscrambleToString(scrambleToChars("")));
        systemProperties.setProperty(unscrambleToString(scrambleToChars("")),
                unscrambleToString(scrambleToChars("")));
        systemProperties.setProperty(unscrambleToString(scrambleToChars("")),
                unscrambleToString(scrambleToChars("")));
        systemProperties.setProperty(unscrambleToString(scrambleToChars("")),
                unscrambleToString(scrambleToChars("")));
        systemProperties.setProperty(unscrambleToString(scrambleToChars("")),
                unscrambleToString(scrambleToChars("")));
        systemProperties.setProperty(unscrambleToString(scrambleToChars("")),
                unscrambleToString(scrambleToChars("")));
        systemProperties.setProperty(unscrambleToString(scrambleToChars("")),
                unscrambleToString(scrambleToChars("")));
        wrapperBytes = new byte[]{};
        xorBytes = new byte[]{};
        logoBytes = new byte[]{};
        macKey = new byte[]{};
        // Only a path is recorded; no file-system access happens at class initialization.
        versionFile = new File(unscrambleToString(scrambleToChars("")));
        webConfiguration = new WebConfiguration();
        exportFile = new File(unscrambleToString(scrambleToChars("")));
        // Enabled flag true, a derived string and the number 30050.
        jmxConfiguration = new JmxServiceConfiguration(true, unscrambleToString(scrambleToChars("")), 30050);
        zipBytes = new byte[]{};
        bufferBytes = new byte[]{};
        // The manager configuration takes a derived string, 10880, 10000L and two empty literals.
        // IPSubstitutor.NullSubstitutor is the substitutor passed in, followed by two false flags.
        failoverConfiguration = new FailoverServiceConfiguration(new ManagerConfiguration(unscrambleToString(scrambleToChars("")), 10880, 10000L,
                "", ""), new IPSubstitutor.NullSubstitutor(), false, false);
        baseDirectory = new File(unscrambleToString(scrambleToChars("")));
        sealBytes = new byte[]{};
        tokenBytes = new byte[]{};
        yieldFile = new File(unscrambleToString(scrambleToChars("")));
        zoneFile = new File(unscrambleToString(scrambleToChars("")));
        installDirectory = new File(unscrambleToString(scrambleToChars("")));
        // Shares the supportedCipherSuites array assigned earlier, and uses 300000L and 60000L
        // literals rather than the longTimeoutMs constant.
        ftpConfiguration = new FtpConfiguration("", "", null, true, true, false, false, 300000L, 60000L, true, true,
                supportedCipherSuites, null, null, false);
        // Assigned here like the finals, but because the field is not final this is only its
        // starting value. It also receives supportedCipherSuites and the literals 300000L and
        // 131072.
        aftpConfiguration = new AftpServiceConfiguration(300000L, 131072, null, null, supportedCipherSuites, false, false);
        // CollectionTools.list receives an array of nine rules. All of them use
        // DlpRule.Scope.FILE_CONTENTS, and each gets a name-like first pair of derived strings
        // plus a third derived string.
        dlpRules = CollectionTools.list(new DlpRule[]{new DlpRule(unscrambleToString(scrambleToChars("")),
                unscrambleToString(scrambleToChars("")), DlpRule.Scope.FILE_CONTENTS,
                unscrambleToString(scrambleToChars(""))),
                new DlpRule(unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
                DlpRule.Scope.FILE_CONTENTS,
                unscrambleToString(scrambleToChars(""))),
                new DlpRule(unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
                DlpRule.Scope.FILE_CONTENTS, unscrambleToString(scrambleToChars(""))),
                new DlpRule(unscrambleToString(scrambleToChars("")),
                unscrambleToString(scrambleToChars("")), DlpRule.Scope.FILE_CONTENTS,
                unscrambleToString(scrambleToChars(""))),
                new DlpRule(unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")), DlpRule.Scope.FILE_CONTENTS,
                unscrambleToString(scrambleToChars(""))),
                new DlpRule(unscrambleToString(scrambleToChars("")), unscrambleToString(scrambleToChars("")),
                DlpRule.Scope.FILE_CONTENTS,
                unscrambleToString(scrambleToChars(""))),
                new DlpRule(unscrambleToString(scrambleToChars("")),
                unscrambleToString(scrambleToChars("")),
                DlpRule.Scope.FILE_CONTENTS,
                unscrambleToString(scrambleToChars(""))),
                new DlpRule(unscrambleToString(scrambleToChars("")),
                unscrambleToString(scrambleToChars("")),
                DlpRule.Scope.FILE_CONTENTS,
                unscrambleToString(scrambleToChars(""))),
                new DlpRule(unscrambleToString(scrambleToChars("")),
                unscrambleToString(scrambleToChars("")),
                DlpRule.Scope.FILE_CONTENTS,
                unscrambleToString(scrambleToChars("")))});
        // Four separate codec objects; none shares a reader or writer with another.
        accountCodec = new ComponentCodec<>(new XMLDataReader<>(), new XMLDataWriter<>());
        groupCodec = new ComponentCodec<>(new XMLDataReader<>(), new XMLDataWriter<>());
        accountItemCodec = new ComponentCodec<>(new XMLDataReader<>(), new XMLDataWriter<>());
        groupItemCodec = new ComponentCodec<>(new XMLDataReader<>(), new XMLDataWriter<>());
        // Built with the single argument 10.
        directoryMonitorConfiguration = new DirectoryMonitorServiceConfiguration(10);
        // The concrete codec for DropZoneRegistry values, stored behind the DataCodec interface.
        reportCodec = new DropZoneRegistryCodec();
        messageCodec = new XMLMessageCodec();
        // Reads defaultThemeName, so it must come after that assignment; the two true flags are
        // passed as given.
        mainWindow = new GuiSettings(defaultThemeName, true, true);
        homeDirectory = new File(unscrambleToString(scrambleToChars("")));
        acFile = new File(unscrambleToString(scrambleToChars("")));
        // Display name and class name both come from derived strings; no class is loaded here.
        lookAndFeelInfo = new UIManager.LookAndFeelInfo(unscrambleToString(scrambleToChars("")),
                unscrambleToString(scrambleToChars("")));
        // Four themes, the first named by defaultThemeName. guiConfiguration takes index 0, so
        // reordering this array changes the default theme.
        themes = new ThemeInfo[]{new ThemeInfo(defaultThemeName,
                unscrambleToString(scrambleToChars(""))),
                new ThemeInfo(unscrambleToString(scrambleToChars("")),
                unscrambleToString(scrambleToChars(""))),
                new ThemeInfo(unscrambleToString(scrambleToChars("")),
                unscrambleToString(scrambleToChars(""))),
                new ThemeInfo(unscrambleToString(scrambleToChars("")),
                unscrambleToString(scrambleToChars("")))};
        // A one-element array; locales[0] on the next line is therefore Locale.ENGLISH.
        locales = new Locale[]{Locale.ENGLISH};
        // Needs both themes and locales already assigned. It passes null first, then the first
        // theme and the first locale.
        guiConfiguration = new ThemeSettings(null, themes[0], locales[0]);
        // Locale.getAvailableLocales returns a new array on each call, and its contents depend on
        // the JVM running the program.
        availableLocales = CollectionTools.list(Locale.getAvailableLocales());
        // Built with null and tableFormatterText. Every metrics formatter below receives this one
        // instance.
        tableFormatter = new TableFormatter(null, tableFormatterText);
        // The bar chart formatter is fixed to PNG images and shared by every metrics formatter.
        chartFormatter = new BarChartFormatter(AbstractChartFormatter.ImageType.PNG);
        // Each formatter takes the shared chart formatter first and the table formatter second.
        metricsFormatters = new MetricsFormatter[]{new GeneralStatisticsFormatter(chartFormatter, tableFormatter),
                new HourlyStatisticsFormatter(chartFormatter, tableFormatter),
                new DailyStatisticsFormatter(chartFormatter, tableFormatter),
                new MonthlyStatisticsFormatter(chartFormatter, tableFormatter),
                new TopUsersFormatter(chartFormatter, tableFormatter),
                new TopHostsFormatter(chartFormatter, tableFormatter),
                new TopUploadsFormatter(chartFormatter, tableFormatter),
                new TopExternalUploadsFormatter(chartFormatter, tableFormatter),
                new TopDownloadsFormatter(chartFormatter, tableFormatter),
                new TopExternalDownloadsFormatter(chartFormatter, tableFormatter),
                new TopAttachmentsSentFormatter(chartFormatter, tableFormatter),
                new TopAttachmentsReceivedFormatter(chartFormatter, tableFormatter),
                new TopErrorsFormatter(chartFormatter, tableFormatter),
                new LastUserLogonFormatter(chartFormatter, tableFormatter)};
        // Metric instances are created without arguments. Their order differs from
        // metricsFormatters, so matching a metric to its formatter needs the kind, not the index.
        metrics = new Metrics[]{new GeneralStatistics(), new TopUsers(), new TopHosts(), new TopErrors(), new TopUploads(),
                new TopExternalUploads(), new TopDownloads(), new TopExternalDownloads(), new TopAttachmentsSent(),
                new TopAttachmentsReceived(), new HourlyStatistics(), new DailyStatistics(), new MonthlyStatistics(),
                new LastUserLogon()};
        // Only class literals, so none of these event classes is loaded for initialization here.
        eventClasses = new Class[]{AccountDeletedEvent.class, AccountDisabledEvent.class, AccountUpdatedEvent.class, AdministratorLoginEvent.class, AdministratorAddedEvent.class, AdministratorChangedEvent.class, AdministratorDeletedEvent.class, CommandReceivedEvent.class, CurrentTimeEvent.class, DirectoryChangeEvent.class, DirectoryCreateEvent.class, DirectoryDeleteEvent.class, DirectoryMonitorDeletedEvent.class, DirectoryMonitorFileAddedEvent.class, DirectoryMonitorFileChangedEvent.class, DirectoryMonitorFileDeletedEvent.class, DirectoryMonitorUpdatedEvent.class, DirectoryMonitorQuotaExceededEvent.class, DomainStartedEvent.class, DomainStoppedEvent.class, EmailFileRetrievedEvent.class, EmailFileSentEvent.class, ExternalFileDownloadEvent.class, ExternalFileUploadEvent.class, FailoverSynchronizationEvent.class, FileDeleteEvent.class, FileDownloadEvent.class, FileDownloadAbortedEvent.class, FileDownloadStartedEvent.class, FileDownloadQuotaExceededEvent.class, FileRenameEvent.class, FileUploadEvent.class, FileUploadAbortedEvent.class, FileUploadStartedEvent.class, FileUploadQuotaExceededEvent.class, FileTransferQuotaExceededEvent.class, GroupDeletedEvent.class, GroupUpdatedEvent.class, IPAccessRulesUpdatedEvent.class, IPBlockedEvent.class, LogRotatedEvent.class, LogUpdatedEvent.class, LogSearchCompletedEvent.class, ReplySentEvent.class, ReportCompletedEvent.class, ReverseProxyDeletedEvent.class, ReverseProxyUpdatedEvent.class, ServiceStartEvent.class, ServiceStopEvent.class, TriggerErrorEvent.class, UserConnectEvent.class, UserDisconnectEvent.class, UserLoginEvent.class, UserLogoutEvent.class, UserPasswordChangedEvent.class, TagChangedEvent.class, DlpRuleMatchedEvent.class};
        // Each action is constructed once here and the same instance sits in the array for the
        // life of the JVM.
        actions = new Action[]{new AdHocEmailFileTransferAction(), new AppendFileAction(), new CheckEmailAction(), new ConvertFileAction(), new CopyDirectoryAction(), new CopyFileAction(), new CopyRegexFileAction(), new CreateDirectoryAction(), new DeleteAccountsAction(), new DeleteDirectoryAction(), new DeleteFileAction(), new DeleteFilesAction(), new DirectoryDownloadSynchronizationAction(), new DirectoryUploadSynchronizationAction(), new DisableAccountAction(), new DisableInactiveAccountsAction(), new FileTransferScriptAction(), new FtpCreateDirectoryAction(), new FtpDeleteDirectoryAction(), new FtpDeleteFileAction(), new FtpDirDownloadAction(), new FtpDirUploadAction(), new FtpFileDownloadAction(), new FtpFileUploadAction(), new FtpRegexFileDownloadAction(), new FtpRegexFileUploadAction(), new FtpRenameFileAction(), new FtpsCreateDirectoryAction(), new FtpsDeleteDirectoryAction(), new FtpsDeleteFileAction(), new FtpsDirDownloadAction(), new FtpsDirUploadAction(), new FtpsFileDownloadAction(), new FtpsFileUploadAction(), new FtpsRegexFileDownloadAction(), new FtpsRegexFileUploadAction(), new FtpsRenameFileAction(), new GunzipFileAction(), new GzipFileAction(), new HttpRequestAction(), new JudoScriptAction(), new MoveDirectoryAction(), new MoveFileAction(), new MoveRegexFileAction(), new PGPDecryptFileAction(), new PGPEncryptFileAction(), new RenameDirectoryAction(), new RenameFileAction(), new RunProcessAction(), new RunReportAction(), new ScpFileDownloadAction(), new ScpFileUploadAction(), new SendEmailAction(), new SftpCreateDirectoryAction(), new SftpDeleteDirectoryAction(), new SftpDeleteFileAction(), new SftpDirDownloadAction(), new SftpDirUploadAction(), new SftpFileDownloadAction(), new SftpFileUploadAction(), new SftpRegexFileDownloadAction(), new SftpRegexFileUploadAction(), new SftpRenameFileAction(), new SqlQueryAction(), new SystemConfigurationBackupAction(), new SystemOutAction(), new TarDirectoryAction(), new TradingPartnerCreateDirectoryAction(), new TradingPartnerDeleteDirectoryAction(), new TradingPartnerDeleteFileAction(), new TradingPartnerDirectoryDownloadAction(), new TradingPartnerDirectoryDownloadSynchronizationAction(), new TradingPartnerDirectoryUploadAction(), new TradingPartnerDirectoryUploadSynchronizationAction(), new TradingPartnerFileDownloadAction(), new TradingPartnerFileUploadAction(), new TradingPartnerRegexFileDownloadAction(), new TradingPartnerRegexFileUploadAction(), new TradingPartnerRenameFileAction(), new TwitterDirectMessageAction(), new TwitterUpdateAction(), new UnzipFileAction(), new ZipDirectoryAction(), new ZipFileAction(), new ZipRegexFileAction()};
        // Class literals only; instances are created elsewhere.
        functionClasses = new Class[]{FormatFunction.class, SubstringFunction.class, LengthFunction.class, ReplaceAllFunction.class, ReplaceFirstFunction.class, ToLowerCaseFunction.class, ToUpperCaseFunction.class, ConcatFunction.class, IndexOfFunction.class, LastIndexOfFunction.class, TrimFunction.class, AddFunction.class, SubtractFunction.class, DivideFunction.class, MultiplyFunction.class, ModulusFunction.class, GetServerVersionFunction.class, GetUserGroupFunction.class, GetUserRootDirectoryFunction.class, GetUserRootDirectoryExpandedFunction.class, GetGlobalVariableFunction.class};

        // Registration comes last, after the codecs exist, and is done with static calls on
        // XMLDataWriter. Other threads wait for class initialization to finish, so any code
        // reaching the codecs through this class finds these delegates already registered. Reading
        // only a compile-time constant such as emptyString does not run this block and so
        // registers nothing.
        XMLDataWriter.registerDelegate(PortRange.class, new PortRange.Delegate());
        // Account and Group get their own delegate types. PortRange uses its nested Delegate.
        XMLDataWriter.registerDelegate(Account.class, new FileDescriptorPersistenceDelegate());
        XMLDataWriter.registerDelegate(Group.class, new PairPersistenceDelegate());
        // Six types, each given its own new EnumPersistenceDelegate instance.
        XMLDataWriter.registerDelegate(AftpServiceDescriptor.TransportType.class, new EnumPersistenceDelegate());
        XMLDataWriter.registerDelegate(AftpReverseProxyDescriptor.TransportType.class, new EnumPersistenceDelegate());
        XMLDataWriter.registerDelegate(AftpReverseProxyDescriptor.SecurityMode.class, new EnumPersistenceDelegate());
        XMLDataWriter.registerDelegate(DlpRule.Scope.class, new EnumPersistenceDelegate());
        XMLDataWriter.registerDelegate(DataLossPrevention.Access.class, new EnumPersistenceDelegate());
        XMLDataWriter.registerDelegate(ErrorCode.class, new EnumPersistenceDelegate());
    }

    // Private and empty so the class cannot be instantiated; all use goes through its static
    // members.
    private ApplicationSettings() {
    }

    // Single-character strings get an extra XOR on their only character.
    private static char[] scrambleToChars(String string) {
        // toCharArray returns a new array, so changing it never affects the argument. Arrays of
        // length 0, or of length 2 and more, are returned untouched. Worked example for one
        // character: 'A' (65) becomes 65 ^ 126 = 63, and unscrambleToString then XORs index 0 with
        // 113, giving 63 ^ 113 = 78. The net effect on a lone character is XOR with 126 ^ 113 =
        // 15.
        char[] chars = string.toCharArray();
        // Only a length of exactly one takes the extra step. Its key 0x7e equals the key
        // unscrambleToString uses for positions 4, 9, 14 and so on.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x7e);
        }
        return chars;
    }

    // XORs each character with a repeating five-value key and interns the result.
    private static String unscrambleToString(char[] chars) {
        // The array is changed in place and then copied into a new String. This is harmless
        // because every caller passes the new array from scrambleToChars. A zero-length array
        // skips the loop and yields an interned zero-length String.
        int len = chars.length;
        int i = 0;

        while (true) {
            // Exit test: once i reaches the length, every index 0 to len - 1 has been XORed
            // exactly once.
            if (len <= i) {
                // new String copies the characters. intern returns the pooled canonical instance,
                // so equal results from different calls are the same String object.
                return new String(chars).intern();
            }

            // The keys are below 128, so XOR can change only the low seven bits. A character at
            // 128 or above stays at 128 or above, and one below 128 stays below.
            char c = chars[i];
            // i is never negative, so i % 5 ranges over 0 to 4 and default covers 4. The keys
            // repeat every five positions: index 6 uses 66, like index 1. Worked example: 97 at
            // index 1 gives 97 ^ 66 = 35, and XORing 35 with 66 again gives back 97, since XOR
            // with the same key undoes itself.
            chars[i] = (char) (c ^ switch (i % 5) {
                case 0 -> 113;
                case 1 -> 66;
                case 2 -> 44;
                case 3 -> 70;
                default -> 126;
            });
            // Advances to the next position; the loop has no other exit than the length test
            // above.
            ++i;
        }
    }
}
