/*
 * Boots the desktop management client. main sets up logging, adds the BouncyCastle security
 * provider and default SSL parameters, then builds the single application object and starts it.
 * The constructor wires everything in a fixed order: enciphered and plain data files, the browser,
 * Swing look and feel and main frame, functions and actions found in manifests and jars, metrics
 * and report formatters, handler objects, and the client connection manager. Most results are
 * published through Registry under keys from the encodedStrings table. The object is also the
 * event context that answers GetStringRequest events from its resource bundle.
 */
package com.elrorio.inet.mft.application;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.elrorio.inet.mft.Function;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.management.client.gui.ActionClassFilter;
import com.elrorio.inet.mft.management.client.gui.ManagerGuiListener;
import com.elrorio.inet.mft.management.client.gui.domain.authentication.panels.AuthenticationRequestHandler;
import com.elrorio.inet.mft.management.client.gui.domain.authentication.panels.CustomAuthenticationRequestHandler;
import com.elrorio.inet.mft.management.client.gui.domain.authentication.panels.DBAccessAuthenticationRequestHandler;
import com.elrorio.inet.mft.management.client.gui.domain.authentication.panels.DBAuthenticationRequestHandler;
import com.elrorio.inet.mft.management.client.gui.domain.authentication.panels.LdapAccessAuthenticationController;
import com.elrorio.inet.mft.management.client.gui.domain.authentication.panels.LdapAuthenticationController;
import com.elrorio.inet.mft.management.client.gui.domain.datastore.panels.DBStoreRequestHandler;
import com.elrorio.inet.mft.management.client.gui.domain.datastore.panels.FileRecordStoreRequestHandler;
import com.elrorio.inet.mft.management.client.gui.domain.datastore.panels.FileStoreRequestHandler;
import com.elrorio.inet.mft.management.client.gui.domain.logging.panels.DbLogServiceHandler;
import com.elrorio.inet.mft.management.client.gui.domain.logging.panels.FileLogServiceHandler;
import com.elrorio.inet.mft.management.client.gui.domain.resources.panels.FtpResourcePanelProvider;
import com.elrorio.inet.mft.management.client.gui.domain.resources.panels.ResourcesMountPanelFactory;
import com.elrorio.inet.mft.management.client.gui.domain.resources.panels.SftpResourcePanelProvider;
import com.elrorio.inet.mft.management.client.gui.domain.resources.panels.WebDavResourcePanelProvider;
import com.elrorio.inet.mft.management.client.gui.domain.transport.panels.AftpTransportHandler;
import com.elrorio.inet.mft.management.client.gui.domain.transport.panels.FtpTransportHandler;
import com.elrorio.inet.mft.management.client.gui.domain.transport.panels.HttpTransportHandler;
import com.elrorio.inet.mft.management.client.gui.domain.transport.panels.TransportRequestHandler;
import com.elrorio.inet.mft.management.client.gui.domain.transport.panels.WebDavRequestHandler;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.inet.mft.subsystems.authentication.ntlm.NtlmRequestHandler;
import com.elrorio.inet.mft.subsystems.authentication.pam.PamAuthenticationRequestHandler;
import com.elrorio.inet.mft.subsystems.authentication.phone.none.NoneAuthenticationModule;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui.PhoneSubviewBinder;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.MessageDialog2;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerController;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerDialogPresenter;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerSelectionDialog;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.TriggerDialog;
import com.elrorio.inet.mft.subsystems.gui.domain.triggers.VariableSelectionDialog;
import com.elrorio.inet.mft.subsystems.gui.ClipboardPopupMenu;
import com.elrorio.inet.mft.subsystems.gui.GuiSettings;
import com.elrorio.inet.mft.subsystems.gui.MainFrame;
import com.elrorio.inet.mft.subsystems.gui.MainFrameController;
import com.elrorio.inet.mft.subsystems.gui.menu.about.AboutDialog;
import com.elrorio.inet.mft.subsystems.gui.menu.about.AboutMenuItem;
import com.elrorio.inet.mft.subsystems.gui.menu.about.BrowserLink;
import com.elrorio.inet.mft.subsystems.gui.menu.connect.AutoConnectController;
import com.elrorio.inet.mft.subsystems.gui.menu.connect.ConnectController;
import com.elrorio.inet.mft.subsystems.gui.menu.connect.KeyStrokeAction;
import com.elrorio.inet.mft.subsystems.gui.menu.disconnect.DisconnectAction;
import com.elrorio.inet.mft.subsystems.gui.menu.disconnect.DisconnectMenuItem;
import com.elrorio.inet.mft.subsystems.gui.menu.exit.ExitMenuItem;
import com.elrorio.inet.mft.subsystems.gui.menu.help.HelpAction;
import com.elrorio.inet.mft.subsystems.gui.menu.help.HelpMenuItem;
import com.elrorio.inet.mft.subsystems.gui.menu.keymanager.KeyManagerShortcutAction;
import com.elrorio.inet.mft.subsystems.gui.menu.newdomain.NewDomainAction;
import com.elrorio.inet.mft.subsystems.gui.menu.newdomain.NewDomainShortcutAction;
import com.elrorio.inet.mft.subsystems.gui.menu.reconnect.ReconnectAction;
import com.elrorio.inet.mft.subsystems.gui.menu.reconnect.ReconnectController;
import com.elrorio.inet.mft.subsystems.gui.menu.refreshdomains.DomainRefresher;
import com.elrorio.inet.mft.subsystems.gui.menu.refreshdomains.RefreshDomainsAction;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsAction;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsDialog;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.SettingsStepChain;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators.AdministratorsController;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.administrators.AdministratorsPanel;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.autostart.AutoStartController;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.autostart.AutoStartMenuItem;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.autostart.AutoStartPanel;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.connections.ConnectionsMenuAction;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.connections.ConnectionsPanel;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.connections.ConnectionsPanelController;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers.DbDriversMenuItem;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers.DriverController;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers.DriverListPanel;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.email.EmailAdvancedOptionsPanel;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.email.EmailSettingsController;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.email.EmailSettingsPanel;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.email.MailSettingsGroup;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.email.PropertiesTablePanel;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.failover.FailoverMenuItem;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.failover.FailoverPanel;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.failover.FailoverRulesPanel;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.failover.FailoverSettings;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.jmx.JmxMenuItem;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.jmx.JmxSettingsController;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.jmx.JmxSettingsView;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess.IpAccessRulesPanel;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess.ManageAccessController;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.managerservice.ManagerServiceController;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.managerservice.ManagerServiceMenuGroup;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.managerservice.ManagerServiceView;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.searching.SearchingSettingsController;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.searching.SearchingSettingsMenu;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.searching.SearchingSettingsPanel;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.uiconfiguration.UiConfigController;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.uiconfiguration.UiConfigMenuItem;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.uiconfiguration.UiConfigPanel;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.web.WebSettingsMenuItem;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.web.CacheSettingsPanel;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.web.CacheSettingsEditor;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.web.WebSettingsController;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.web.WebSettingsController2;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.web.WebSettingsPanel;
import com.elrorio.inet.mft.subsystems.gui.menu.settings.web.WebSettingsPanel2;
import com.elrorio.inet.mft.subsystems.gui.menu.startdomains.StartDomainsAction;
import com.elrorio.inet.mft.subsystems.gui.menu.startdomains.StartDomainsShortcut;
import com.elrorio.inet.mft.subsystems.gui.menu.stopdomains.StopDomainsAction;
import com.elrorio.inet.mft.subsystems.gui.menu.stopdomains.StopDomainsShortcut;
import com.elrorio.inet.mft.subsystems.gui.GuiSettingsFile;
import com.elrorio.inet.mft.subsystems.gui.ThemeSettings;
import com.elrorio.inet.mft.subsystems.gui.ExitHandler;
import com.elrorio.inet.mft.subsystems.gui.ThemeSettingsFile;
import com.elrorio.inet.mft.subsystems.gui.ExitConfirmDialog;
import com.elrorio.inet.mft.subsystems.gui.ConnectionStore;
import com.elrorio.inet.mft.subsystems.gui.ConnectionRepository;
import com.elrorio.inet.mft.subsystems.management.SocketConnectorFactory;
import com.elrorio.inet.mft.subsystems.management.service.ClientManager;
import com.elrorio.inet.mft.subsystems.management.service.HeartBeat;
import com.elrorio.inet.mft.subsystems.reporting.FormatterEnvironment;
import com.elrorio.inet.mft.subsystems.reporting.MetricsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.TemplateReportFormatter;
import com.elrorio.inet.mft.subsystems.TextReplacements;
import com.elrorio.inet.mft.subsystems.triggers.gui.ActionItem;
import com.elrorio.inet.mft.subsystems.triggers.gui.ActionItemFactory;
import com.elrorio.inet.mft.subsystems.triggers.gui.EditActionController;
import com.elrorio.inet.mft.subsystems.triggers.gui.EditActionDialog;
import com.elrorio.inet.mft.subsystems.triggers.gui.EditActionMessageController;
import com.elrorio.inet.mft.subsystems.triggers.gui.NewActionController;
import com.elrorio.inet.mft.subsystems.triggers.gui.NewActionDialog;
import com.elrorio.inet.mft.subsystems.triggers.gui.NewActionMessageController;
import com.elrorio.inet.mft.subsystems.triggers.gui.items.BooleanPanel;
import com.elrorio.inet.mft.subsystems.triggers.gui.items.ChoicePanel;
import com.elrorio.inet.mft.subsystems.triggers.gui.items.CommonItemFactory;
import com.elrorio.inet.mft.subsystems.triggers.gui.items.DirectoryPanel;
import com.elrorio.inet.mft.subsystems.triggers.gui.items.DisableAccountItem;
import com.elrorio.inet.mft.subsystems.triggers.gui.items.FilePanel;
import com.elrorio.inet.mft.subsystems.triggers.gui.items.IntegerPanel;
import com.elrorio.inet.mft.subsystems.triggers.gui.items.MemoPanel;
import com.elrorio.inet.mft.subsystems.triggers.gui.items.PasswordPanel;
import com.elrorio.inet.mft.subsystems.triggers.gui.items.PathPanel;
import com.elrorio.inet.mft.subsystems.triggers.gui.items.PropertyPanelFactory;
import com.elrorio.inet.mft.subsystems.triggers.gui.items.StringPanel;
import com.elrorio.inet.mft.workflow.Action;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.JarClassLoader;
import com.elrorio.util.NamedThreadFactory;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;
import com.elrorio.util.browser.Browser;
import com.elrorio.util.browser.CompoundBrowserFactory;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.functor.IsNull;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.gui.LFService;
import com.elrorio.util.gui.alloy.AlloyThemeService;
import com.elrorio.util.gui.background.EDT;
import com.elrorio.util.gui.background.swing.SwingProvider;
import com.elrorio.util.gui.clipboard.ClipboardMenuController;
import com.elrorio.util.gui.tools.GetStringRequest;
import com.elrorio.util.io.ComponentCodec;
import com.elrorio.util.io.ComponentFile;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.io.EncipheredSource;
import com.elrorio.util.io.FileSource;
import com.elrorio.util.io.xml.XMLDataReader;
import com.elrorio.util.io.xml.XMLDataWriter;
import com.elrorio.util.jar.ManifestClassProvider;
import com.elrorio.util.keystore.files.jce.JCE;
import com.elrorio.util.log.LogManagerTools;
import com.elrorio.util.net.socket.SocketSslConnectionProtector;
import com.elrorio.util.net.ssl.KeystoreSSLContextFactory;
import com.elrorio.util.net.ssl.SSLContextTools;
import com.elrorio.util.net.ssl.SSLParametersFile;

import java.awt.Event;
import java.awt.datatransfer.Clipboard;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.security.Security;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Extends CommonEventContext so bind() can register handlers, and implements
 * GetStringRequest.Handler so the instance itself answers string lookups; the private constructor
 * is called only from main.
 */
public final class GuiClientApplication
    extends CommonEventContext
    implements GetStringRequest.Handler {

    /**
     * Instance field, so it is set only after class initialization has filled encodedStrings;
     * logApplicationVersion looks up a logger by the same index 1.
     */
    private final Logger logger = Logger.getLogger(encodedStrings[1]);
    /**
     * Assigned in the static block below and read by the actionItemFactory block after it, so the
     * textual order of the two static blocks is what guarantees it is non-null there.
     */
    private static final PropertyPanelFactory propertyPanelFactory;

    static {
        // Combines one panel factory per property type; the ChoicePanel factory gets a map of five
        // decoded key/value pairs. This block calls xorDecode directly instead of reading
        // encodedStrings, because encodedStrings is declared later in the class and is still null
        // while this block runs.
        propertyPanelFactory = new PropertyPanelFactory.ComponentFactory(
            new BooleanPanel.Factory(), new IntegerPanel.Factory(), new StringPanel.Factory(),
            new PasswordPanel.Factory(), new MemoPanel.Factory(), new FilePanel.Factory(),
            new DirectoryPanel.Factory(), new PathPanel.Factory(),
            new ChoicePanel.Factory(CollectionTools.map(
                Pair.pair(xorDecode(toMaskedChars("")), xorDecode(toMaskedChars(""))),
                Pair.pair(xorDecode(toMaskedChars("")), xorDecode(toMaskedChars(""))),
                Pair.pair(xorDecode(toMaskedChars("")), xorDecode(toMaskedChars(""))),
                Pair.pair(xorDecode(toMaskedChars("")), xorDecode(toMaskedChars(""))),
                Pair.pair(xorDecode(toMaskedChars("")), xorDecode(toMaskedChars("")))
            ))
        );
    }

    /**
     * Turns each Action into an ActionItem for the new and edit action dialogs, through
     * getActionItems.
     */
    private static final ActionItemFactory actionItemFactory;

    static {
        // DisableAccountItem gets its own factory, while the common factory reuses
        // propertyPanelFactory, which is why this block must stay after the one that creates it.
        actionItemFactory = new ActionItemFactory.ComponentFactory(
            new DisableAccountItem.Factory(),
            new CommonItemFactory(propertyPanelFactory)
        );
    }

    /**
     * Builds a file-backed store: reads go from the file, through a Blowfish decipher with the
     * given ciphering key, to an XML decode, and writes take the reverse path. Only
     * initManagerConnectionRepository uses it here.
     */
    private static <T> DataFile<T> createDataFile(final String fileName, final String ciphering) {
        return new ComponentFile<T>(
            EncipheredSource.createBlowfishSource(new FileSource(fileName), ciphering), new ComponentCodec<T>(new XMLDataReader<T>(), new XMLDataWriter<T>())
        );
    }

    /**
     * Backed by the enciphered data file; shared by the connect, reconnect and startup connect
     * controllers and by the connections settings step.
     */
    private ConnectionRepository connectionRepository;

    /**
     * Unenciphered settings file, passed to every connect-style controller and to the connections
     * settings step.
     */
    private DataFile<GuiSettings> connectConfigFile;
    private DataFile<ManagerConfiguration> managerConfigFile;

    /**
     * Assigned on both paths of initBrowser, so the help and about menu items receive a browser
     * object even when no system browser could be created.
     */
    private Browser browser;
    /**
     * Theme and look-and-feel choice read at startup; initLF reads its name and initTheme its
     * theme.
     */
    private ThemeSettings uiConfiguration;
    /**
     * Must be set before initStandardButtons runs and before any GetStringRequest reaches handle.
     */
    private Resources resources;

    /**
     * Created in initFrame; the later UI wiring (clipboard, startup connect, menus, settings
     * dialog) uses this frame as owner or parent.
     */
    private MainFrame mainFrame;
    /**
     * Shared by the main frame controller and the exit menu item, so both paths go through the
     * same confirmation dialog.
     */
    private ExitHandler frameHolder;
    /**
     * Started by start() and handed to HeartBeat in initManager.
     */
    private MainFrameController mainFrameController;

    /**
     * Created in initStartupConnectController, which runs before initFrameMenu, where it receives
     * the dependent menu items; declared with its fully qualified name although the same type is
     * imported.
     */
    com.elrorio.inet.mft.subsystems.gui.menu.connect.AutoConnectController startupConnectController;

    /**
     * Instantiated functions sorted by name; initFunctionsHelp walks this list to build both help
     * maps.
     */
    private List<Function> functions;
    /**
     * Instantiated actions sorted by name; getActionItems maps them to dialog items.
     */
    private List<Action> actions;
    /**
     * Template name to help resources. It is filled by initFunctionsHelp and passed to both
     * trigger dialog presenters, so initFunctions has to run before initActions.
     */
    private Map<String, Resources> helpResources;

    /**
     * Read once by initFunctionsHelp. Zero keeps the loop over every function and template; any
     * other value stops it after the first function.
     */
    public static int stopFlag = 0;
    public static int controlFlag;

    /**
     * The log manager is set up first so every later record, including the version line, follows
     * its configuration. The BouncyCastle provider and the SSL defaults come next, before the
     * constructor builds any SSL context or enciphered store.
     */
    public static void main(String[] args) throws Exception {
        LogManagerTools.initLogManager(new FileSource(encodedStrings[13]));

        logApplicationVersion();

        // Registering the provider with Security makes it available to every later JCA lookup in
        // this JVM.
        Security.addProvider(new BouncyCastleProvider());

        // The file at index 14 is read again by the SSLParametersFile built in initManager.
        SSLContextTools.initDefaultParameters(encodedStrings[14]);

        // The constructor does all wiring and may throw; start runs only after every init step has
        // succeeded, and any exception leaves main.
        new GuiClientApplication().start();
    }

    /**
     * Formats the version text at index 2, which is also shown by the about link, into the pattern
     * at index 3 and logs it at INFO.
     */
    private static void logApplicationVersion() {
        Logger.getLogger(encodedStrings[1]).log(
            Level.INFO, String.format(encodedStrings[3], encodedStrings[2])
        );
    }

    /**
     * Order matters. Data files and the browser come before initUI because the menus built there
     * use them. initFunctions sets helpResources, which the dialogs of initActions need. initUI
     * creates mainFrameController, which initManager hands to HeartBeat.
     */
    private GuiClientApplication() throws Exception {
        initManagerConnectionRepository();
        initConnectConfigurationFile();
        initManagerConfigurationFile();

        initBrowser();

        initUI();

        initFunctions();
        initActions();

        initMetrics();
        initReportFormatter();

        initEvents();

        initWebLocales();

        initFactories();

        initManager();
    }

    /**
     * Answers GetStringRequest events bound in attach() by looking up the request's code in the
     * resource bundle and storing the result on the request itself.
     */
    public void handle(final GetStringRequest request) {
        request.setValue(resources.getString(request.getCode()));
    }

    /**
     * Starts the frame controller on the calling thread, then queues GuiStartupTask on the Swing
     * event thread, so that task runs after start returns and after the events already pending.
     */
    private void start() {
        mainFrameController.start();

        SwingUtilities.invokeLater(new GuiStartupTask(this));
    }

    /**
     * The connection store receives the data file with no type argument; the key at index 17
     * deciphers the file at index 18.
     */
    private void initManagerConnectionRepository() {
        final DataFile manager = createDataFile(
            encodedStrings[18], encodedStrings[17]
        );

        connectionRepository = new ConnectionStore(manager);
    }

    private void initConnectConfigurationFile() {
        // Wraps the file at index 0 in a GuiSettingsFile; unlike the connection repository file it
        // is not enciphered.
        connectConfigFile = new GuiSettingsFile(new FileSource(encodedStrings[0]));
    }

    private void initManagerConfigurationFile() {
        // Manager settings file at index 10, passed to the connect, reconnect and startup
        // controllers together with the connection settings.
        managerConfigFile = new ManagerConfigurationFile(new FileSource(encodedStrings[10]));
    }

    /**
     * Any exception from browser creation is logged as a warning and replaced by a NullBrowser, so
     * startup goes on.
     */
    private void initBrowser() {
        try {
            browser = CompoundBrowserFactory.defaultFactory().create();
        } catch (Exception ex) {
            logError(encodedStrings[16], ex);

            browser = new Browser.NullBrowser();
        }
    }

    /**
     * Steps run in dependency order: the EDT provider first, then configuration, look and feel and
     * theme before any component is built, then resources before the event binding and button
     * texts, and the frame before the clipboard, the startup controller and the menu, which adds
     * items to that controller.
     */
    private void initUI() throws Exception {
        initEDT();
        initUIConfiguration();
        initLF();
        initTheme();
        initResources();
        attach();
        initStandardButtons();
        initFrame();
        initClipboardMenuController();
        initStartupConnectController();
        initFrameMenu();
    }

    /**
     * Collects Function classes listed under the manifest key at index 32 of the yield file and
     * appends ApplicationSettings.functionClasses. Each class is instantiated and null results are
     * dropped. Example: three manifest classes plus two built-ins, with one instantiation giving
     * null, yield four functions, which are then sorted and registered.
     */
    private void initFunctions() throws Exception {
        Collection<Class<Function>> classes = new ManifestClassProvider(
            ApplicationSettings.yieldFile, encodedStrings[32]
        ).getClasses();
        CollectionTools.add(classes, ApplicationSettings.functionClasses);

        functions = Algorithms.copyIf(
            TransformIterator.iterator(classes, new ClassInstantiator(encodedStrings[31])),
            UnaryPredicate.not(new IsNull<Function>())
        );

        // Sorting comes before registration and before initFunctionsHelp, so the registry list and
        // both help maps are built from the sorted order.
        Collections.sort(functions, new FunctionNameComparator(this));

        Registry.set(encodedStrings[30], functions);

        initFunctionsHelp();
    }

    /**
     * Loads the classes in the zone jar that pass ActionClassFilter, instantiates each and drops
     * nulls, then appends ApplicationSettings.actions. The sort comes after the append, so
     * built-in actions are ordered among the loaded ones rather than kept at the end.
     */
    private void initActions() {
        actions = Algorithms.copyIf(
            TransformIterator.iterator(
                JarClassLoader.loadClasses(
                    ApplicationSettings.zoneFile, new ActionClassFilter()
                ),
                new ClassInstantiator(encodedStrings[11])
            ),
            UnaryPredicate.not(new IsNull<Action>())
        );

        CollectionTools.add(actions, ApplicationSettings.actions);

        Collections.sort(actions, new ActionNameComparator(this));

        Registry.set(encodedStrings[12], actions);

        // Both controllers read the actions field through getActionItems, so they must follow the
        // assignment and sort above.
        initNewActionController();
        initEditActionController();
    }

    /**
     * Same discovery pattern as initFunctions, with manifest key index 39. The built-in
     * ApplicationSettings.metrics are appended after the loaded ones and no sort is applied, so
     * the array keeps discovery order followed by the built-ins.
     */
    private void initMetrics() throws Exception {
        List<Metrics> list = Algorithms.copyIf(
            TransformIterator.iterator(
                new ManifestClassProvider(
                    ApplicationSettings.yieldFile, encodedStrings[39]
                ).getClasses(),
                new ClassInstantiator(encodedStrings[38])
            ),
            UnaryPredicate.not(new IsNull<Metrics>())
        );

        CollectionTools.add(list, ApplicationSettings.metrics);

        // toArray sizes the array from the list, so later changes to the list do not reach the
        // registered array.
        Registry.set(encodedStrings[37], list.toArray(new Metrics[list.size()]));
    }

    /**
     * The formatters from getMetricsFormatters drive a template formatter rooted at the install
     * directory. It and a FormatterEnvironment built from ApplicationSettings.acFile are
     * registered under separate keys.
     */
    private void initReportFormatter() throws Exception {
        Collection<MetricsFormatter> formatters = getMetricsFormatters();

        TemplateReportFormatter reportFormatter = new TemplateReportFormatter(
            new FileSource(ApplicationSettings.installDirectory), formatters
        );

        Registry.set(encodedStrings[29], reportFormatter);

        FormatterEnvironment formatterEnvironment = new FormatterEnvironment(
            ApplicationSettings.acFile
        );
        Registry.set(encodedStrings[28], formatterEnvironment);
    }

    private void initEvents() {
        Registry.set(encodedStrings[6], ApplicationSettings.eventClasses);
    }

    private void initWebLocales() {
        Registry.set(encodedStrings[36], ApplicationSettings.availableLocales);
    }

    /**
     * The ExitHandler's confirmation dialog is owned by the main frame, so it can only be built
     * after MainFrame; the frame is then published through Registry.setFrame.
     */
    private void initFrame() throws Exception {
        mainFrame = new MainFrame(this);
        frameHolder = new ExitHandler(new ExitConfirmDialog(mainFrame.getFrame()));
        mainFrameController = new MainFrameController(
            mainFrame, frameHolder
        );

        Registry.setFrame(mainFrame.getFrame());
    }

    /**
     * Needs mainFrame for its toolkit, so it runs after initFrame; the system clipboard and a
     * popup menu are combined into one controller published through Registry.
     */
    private void initClipboardMenuController() {
        Clipboard clipboard = mainFrame.getFrame().getToolkit().getSystemClipboard();

        Registry.setClipboardMenuController(new ClipboardMenuController(
            clipboard, new ClipboardPopupMenu()
        ));
    }

    /**
     * Installs the Swing-backed EDT provider before any other UI step.
     */
    private void initEDT() {
        EDT.setProvider(new SwingProvider());
    }

    /**
     * Any exception while reading theme settings from the home directory falls back to
     * ApplicationSettings.guiConfiguration, so uiConfiguration is assigned on both paths before
     * initLF and initTheme read it.
     */
    private void initUIConfiguration() {
        try {
            uiConfiguration = new ThemeSettingsFile(
                new FileSource(ApplicationSettings.homeDirectory), ApplicationSettings.themes
            ).read();
        } catch (Exception ex) {
            uiConfiguration = ApplicationSettings.guiConfiguration;
        }
    }

    /**
     * Sets the Alloy property before applying a look and feel. When StringTools.isValidString
     * rejects the configured name, the default look-and-feel class is used. A failure is only
     * logged, so startup continues with the look and feel already active.
     */
    private void initLF() {
        AlloyLookAndFeel.setProperty(encodedStrings[33], encodedStrings[35]);

        try {
            new LFService().applyLookAndFeel(StringTools.isValidString(uiConfiguration.name)
                ? uiConfiguration.name
                : ApplicationSettings.lookAndFeelInfo.getClassName());
        } catch (Exception ex) {
            logError(encodedStrings[34], ex);
        }
    }

    /**
     * Applies the configured Alloy theme; a failure is only logged, so a bad theme does not stop
     * startup.
     */
    private void initTheme() {
        try {
            new AlloyThemeService().apply(uiConfiguration.theme);
        } catch (Exception ex) {
            logError(encodedStrings[9], ex);
        }
    }

    private void initResources() {
        // The bundle named at index 46; handle and initStandardButtons both read from it.
        resources = new Resources(encodedStrings[46]);
    }

    /**
     * Overrides four UIManager entries with localized strings taken from resources, so it must
     * follow initResources; it also runs before initFrame creates any component.
     */
    private void initStandardButtons() {
        UIManager.put(encodedStrings[23], resources.getString(encodedStrings[26]));
        UIManager.put(encodedStrings[22], resources.getString(encodedStrings[19]));
        UIManager.put(encodedStrings[25], resources.getString(encodedStrings[20]));
        UIManager.put(encodedStrings[21], resources.getString(encodedStrings[24]));
    }

    /**
     * Builds two maps from the sorted functions: one from function name to its help, and one from
     * each template name to the help of the function that owns it. If two functions share a
     * template name, the later function's help replaces the earlier one. The local helpResources
     * shadows the field until the assignment below.
     */
    private void initFunctionsHelp() {
        // Read once, so a change to stopFlag during the loop has no effect. With a nonzero value
        // only the first function is recorded, with at most its first template.
        int flag = GuiClientApplication.stopFlag;

        Map<String, Resources> helpMapping = CollectionTools.newLinkedMap();

        final Map<String, Resources> helpResources = CollectionTools.newLinkedMap();

        for (final Function function : functions) {
            String name = function.getName();
            Resources help = function.getHelp();
            helpMapping.put(name, help);

            for (final String templateName : function.getTemplates().keySet()) {
                helpResources.put(templateName, help);
                if (flag != 0)
                    break;
            }
            if (flag != 0)
                break;
        }
        this.helpResources = helpResources;

        // Both maps go to Registry under indices 8 and 7, while the template map is also kept in
        // the field for the action controllers.
        Registry.set(encodedStrings[8], helpResources);

        Registry.set(encodedStrings[7], helpMapping);
    }

    /**
     * Builds the new-action dialog tree. The action dialog has no owner; the message controller,
     * the variable selection dialog and the trigger selection dialog are owned by it; the message
     * dialog is owned by the variable selection dialog; and the trigger dialog by the trigger
     * selection dialog. The controller is published under index 27.
     */
    private void initNewActionController() {
        NewActionDialog actionDialog = new NewActionDialog(null, getActionItems());

        NewActionMessageController errorFrameController = new NewActionMessageController(
            actionDialog.getDialog()
        );

        VariableSelectionDialog selectionDialog = new VariableSelectionDialog(
            actionDialog.getDialog()
        );
        TriggerController triggerController = new TriggerController(
            selectionDialog, new com.elrorio.inet.mft.subsystems.gui.domain.triggers.MessageDialog2(
            selectionDialog.getDialog()
        ));

        TriggerSelectionDialog triggersView = new TriggerSelectionDialog(actionDialog.getDialog());
        TriggerDialog windowView = new TriggerDialog(triggersView.getDialog());

        // helpResources must already be set by initFunctionsHelp, otherwise null reaches the
        // presenter.
        TriggerDialogPresenter presenter = new TriggerDialogPresenter(triggersView, windowView,
            helpResources
        );

        NewActionController newActionController = new NewActionController(
            actionDialog, errorFrameController, triggerController, presenter
        );

        Registry.set(encodedStrings[27], newActionController);
    }

    /**
     * Same wiring as initNewActionController, but with the edit dialog and controllers, published
     * under index 15; getActionItems is called again, so each dialog gets its own array.
     */
    private void initEditActionController() {
        EditActionDialog actionDialog = new EditActionDialog(null,
            getActionItems()
        );

        EditActionMessageController errorFrameController = new EditActionMessageController(
            actionDialog.getDialog()
        );

        VariableSelectionDialog selectionDialog = new VariableSelectionDialog(
            actionDialog.getDialog()
        );
        TriggerController triggerController = new TriggerController(
            selectionDialog, new com.elrorio.inet.mft.subsystems.gui.domain.triggers.MessageDialog2(
            selectionDialog.getDialog()
        ));

        TriggerSelectionDialog triggersView = new TriggerSelectionDialog(actionDialog.getDialog());
        TriggerDialog windowView = new TriggerDialog(triggersView.getDialog());

        TriggerDialogPresenter presenter = new TriggerDialogPresenter(triggersView,
            windowView, helpResources
        );

        EditActionController editActionController = new EditActionController(
            actionDialog, errorFrameController, triggerController, presenter
        );

        Registry.set(encodedStrings[15], editActionController);
    }

    /**
     * Each handler or provider receives this event context. None is kept in a field here, so the
     * constructor call with this context is the only link this class makes to them.
     */
    private void initFactories() {
        new NoneAuthenticationModule(this);
        new PhoneSubviewBinder(this);
        new FtpTransportHandler(this);
        new TransportRequestHandler(this);
        new AftpTransportHandler(this);
        new HttpTransportHandler(this);
        new WebDavRequestHandler(this);

        new FileLogServiceHandler(this);
        new DbLogServiceHandler(this);
        new FileRecordStoreRequestHandler(this);
        new FileStoreRequestHandler(this);
        new DBStoreRequestHandler(this);

        new AuthenticationRequestHandler(this);
        new DBAccessAuthenticationRequestHandler(this);
        new DBAuthenticationRequestHandler(this);
        new LdapAccessAuthenticationController(this);
        new LdapAuthenticationController(this);
        new NtlmRequestHandler(this);

        new CustomAuthenticationRequestHandler(this);
        new PamAuthenticationRequestHandler(this);

        new FtpResourcePanelProvider(this);
        new SftpResourcePanelProvider(this);
        new ResourcesMountPanelFactory(this);
        new WebDavResourcePanelProvider(this);
    }

    /**
     * Registers this object as the GetStringRequest handler; it runs after initResources, so
     * lookups already have a bundle.
     */
    private void attach() {
        bind(GetStringRequest.class, this);
    }

    /**
     * Finds formatter classes under manifest key index 4, instantiates them with the instantiator
     * named at index 5, drops nulls and appends ApplicationSettings.metricsFormatters after the
     * loaded ones, with no sort.
     */
    @SuppressWarnings("unchecked")
    private Collection<MetricsFormatter> getMetricsFormatters() throws Exception {
        List<MetricsFormatter> list = Algorithms.copyIf(
            TransformIterator.iterator(
                new ManifestClassProvider(
                    ApplicationSettings.yieldFile, encodedStrings[4]
                ).getClasses(),
                new ClassInstantiator(encodedStrings[5])
            ),
            UnaryPredicate.not(new IsNull<MetricsFormatter>())
        );

        CollectionTools.add(list, ApplicationSettings.metricsFormatters);

        return list;
    }

    /**
     * Builds each menu action with its key stroke, adds them to the frame menu in groups, then
     * registers them as dependents of the connect, reconnect, disconnect and startup controllers.
     * Keys: Ctrl+N for new domain; Ctrl+Alt with A, O, F, C, D, R, M and S for start, stop,
     * refresh, connect, disconnect, reconnect, manager and settings; Alt+X for exit; F1 for help;
     * Alt+F1 for about.
     */
    private void initFrameMenu() throws Exception {
        NewDomainShortcutAction newDomainShortcutAction = new NewDomainShortcutAction(
            KeyStroke.getKeyStroke(KeyEvent.VK_N, Event.CTRL_MASK),
            new NewDomainAction(this, mainFrame)
        );

        StartDomainsShortcut startDomainsShortcut = new StartDomainsShortcut(
            KeyStroke.getKeyStroke(KeyEvent.VK_A, Event.CTRL_MASK | Event.ALT_MASK),
            StartDomainsAction.create(mainFrame.getFrame())
        );
        StopDomainsShortcut stopDomainsShortcut = new StopDomainsShortcut(
            KeyStroke.getKeyStroke(KeyEvent.VK_O, Event.CTRL_MASK | Event.ALT_MASK),
            StopDomainsAction.create(mainFrame.getFrame())
        );

        RefreshDomainsAction refreshDomainsAction = new RefreshDomainsAction(
            KeyStroke.getKeyStroke(KeyEvent.VK_F, Event.CTRL_MASK | Event.ALT_MASK),
            new DomainRefresher(this, mainFrame)
        );

        // Built from the same files, repository, window settings and frame as the reconnect and
        // startup controllers, so all three work on the same stored connections.
        ConnectController connectController = ConnectController.create(
            connectConfigFile, ApplicationSettings.mainWindow,
            connectionRepository, managerConfigFile, mainFrame
        );

        KeyStrokeAction connectAction = new KeyStrokeAction(
            KeyStroke.getKeyStroke(KeyEvent.VK_C, Event.CTRL_MASK | Event.ALT_MASK),
            connectController
        );

        DisconnectAction disconnectAction = new DisconnectAction(mainFrame);

        DisconnectMenuItem disconnectAction1 = new DisconnectMenuItem(
            KeyStroke.getKeyStroke(KeyEvent.VK_D, Event.CTRL_MASK | Event.ALT_MASK),
            disconnectAction
        );

        ReconnectController reconnectController = ReconnectController.create(
            connectConfigFile, ApplicationSettings.mainWindow,
            connectionRepository, managerConfigFile, mainFrame
        );

        ReconnectAction reconnectAction = new ReconnectAction(
            KeyStroke.getKeyStroke(KeyEvent.VK_R, Event.CTRL_MASK | Event.ALT_MASK),
            reconnectController
        );

        KeyManagerShortcutAction keyManagerShortcutAction = new KeyManagerShortcutAction(
            KeyStroke.getKeyStroke(KeyEvent.VK_M, Event.CTRL_MASK | Event.ALT_MASK),
            new ManagerGuiListener(this)
        );

        // Built here, after initFrame, so the settings dialog can be owned by the main frame.
        SettingsStepChain settingsStepChain = createSettingsController();
        SettingsAction settingsAction = new SettingsAction(
            KeyStroke.getKeyStroke(KeyEvent.VK_S, Event.CTRL_MASK | Event.ALT_MASK), settingsStepChain
        );

        ExitMenuItem exitMenuItem = new ExitMenuItem(
            KeyStroke.getKeyStroke(KeyEvent.VK_X, Event.ALT_MASK), frameHolder
        );

        // new URL can throw MalformedURLException, which propagates out of the constructor and out
        // of main.
        HelpMenuItem helpMenuItem = new HelpMenuItem(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),
            new HelpAction(browser, new URL(encodedStrings[48]))
        );

        // The about link shows the version text at index 2 and opens the URL at index 47 through
        // the same browser as help.
        AboutMenuItem aboutMenuItem = new AboutMenuItem(
            KeyStroke.getKeyStroke(KeyEvent.VK_F1, Event.ALT_MASK),
            new BrowserLink(
                new AboutDialog(mainFrame.getFrame()),
                encodedStrings[2], new URL(encodedStrings[47]), browser
            )
        );

        // The menu follows this add order: domain group, connection group, manager and settings,
        // then exit, with separators between groups; help and about go through addHelpMenuItem.
        mainFrame.addMenuItem(newDomainShortcutAction);
        mainFrame.addSeparator();
        mainFrame.addMenuItem(startDomainsShortcut);
        mainFrame.addMenuItem(stopDomainsShortcut);
        mainFrame.addMenuItem(refreshDomainsAction);
        mainFrame.addSeparator();
        mainFrame.addMenuItem(connectAction);
        mainFrame.addMenuItem(disconnectAction1);
        mainFrame.addMenuItem(reconnectAction);
        mainFrame.addSeparator();
        mainFrame.addMenuItem(keyManagerShortcutAction);
        mainFrame.addMenuItem(settingsAction);
        mainFrame.addSeparator();
        mainFrame.addMenuItem(exitMenuItem);

        mainFrame.addHelpMenuItem(helpMenuItem);
        mainFrame.addHelpMenuItem(aboutMenuItem);

        // Exit, help and about are tied to no controller, connectAction to none, and
        // reconnectAction only to the startup controller; the disconnect action's list leaves out
        // its own menu item.
        connectController.addDependentItem(newDomainShortcutAction);
        connectController.addDependentItem(startDomainsShortcut);
        connectController.addDependentItem(stopDomainsShortcut);
        connectController.addDependentItem(refreshDomainsAction);
        connectController.addDependentItem(disconnectAction1);
        connectController.addDependentItem(disconnectAction1);
        connectController.addDependentItem(keyManagerShortcutAction);
        connectController.addDependentItem(settingsAction);

        reconnectController.addDependentItem(newDomainShortcutAction);
        reconnectController.addDependentItem(startDomainsShortcut);
        reconnectController.addDependentItem(stopDomainsShortcut);
        reconnectController.addDependentItem(refreshDomainsAction);
        reconnectController.addDependentItem(disconnectAction1);
        reconnectController.addDependentItem(keyManagerShortcutAction);
        reconnectController.addDependentItem(settingsAction);

        disconnectAction.addDependentItem(newDomainShortcutAction);
        disconnectAction.addDependentItem(startDomainsShortcut);
        disconnectAction.addDependentItem(stopDomainsShortcut);
        disconnectAction.addDependentItem(refreshDomainsAction);
        disconnectAction.addDependentItem(keyManagerShortcutAction);
        disconnectAction.addDependentItem(settingsAction);

        startupConnectController.addDependentItem(newDomainShortcutAction);
        startupConnectController.addDependentItem(startDomainsShortcut);
        startupConnectController.addDependentItem(stopDomainsShortcut);
        startupConnectController.addDependentItem(refreshDomainsAction);
        startupConnectController.addDependentItem(reconnectAction);
        startupConnectController.addDependentItem(disconnectAction1);
        startupConnectController.addDependentItem(keyManagerShortcutAction);
        startupConnectController.addDependentItem(settingsAction);
    }

    /**
     * Each init*Module call adds a menu entry to the dialog and one or more steps to the chain, so
     * the call order fixes both the entry order and the step order; manager service adds three
     * steps and web adds two.
     */
    private SettingsStepChain createSettingsController() {
        final SettingsDialog settingsDialog = new SettingsDialog(
            mainFrame.getFrame()
        );

        SettingsStepChain stepChain = new SettingsStepChain(settingsDialog);

        initConnectionsModule(settingsDialog, stepChain);
        initManagerServiceModule(settingsDialog, stepChain);
        initDomainsAutoStartModule(settingsDialog, stepChain);
        initWebModule(settingsDialog, stepChain);
        initDBDriversModule(settingsDialog, stepChain);
        initEmailModule(settingsDialog, stepChain);
        initFailoverModule(settingsDialog, stepChain);
        initSearchingModule(settingsDialog, stepChain);
        initJmxModule(settingsDialog, stepChain);
        initUIConfigurationModule(settingsDialog, stepChain);

        return stepChain;
    }

    /**
     * The connections step shares the repository and connection settings file with the connect
     * controllers, so edits here act on the same stored connections.
     */
    private void initConnectionsModule(final SettingsDialog settingsDialog, final SettingsStepChain stepChain) {
        ConnectionsPanel connectionsPanel = new ConnectionsPanel();
        settingsDialog.addItem(new ConnectionsMenuAction(connectionsPanel));
        stepChain.addStep(
            ConnectionsPanelController.create(
                settingsDialog.getDialog(), connectionsPanel, connectionRepository, connectConfigFile, ApplicationSettings.mainWindow
            )
        );
    }

    /**
     * Three panels sit under one menu group, and each has its own controller step, added in the
     * order service, access rules, administrators.
     */
    private void initManagerServiceModule(final SettingsDialog settingsDialog, final SettingsStepChain stepChain) {
        ManagerServiceView managerServiceView = new ManagerServiceView();
        IpAccessRulesPanel ipAccessRulesPanel = new IpAccessRulesPanel();
        AdministratorsPanel administratorsPanel = new AdministratorsPanel();
        settingsDialog.addItem(
            new ManagerServiceMenuGroup(
                managerServiceView, ipAccessRulesPanel, administratorsPanel
            )
        );
        stepChain.addStep(
            ManagerServiceController.create(settingsDialog.getDialog(), managerServiceView)
        );
        stepChain.addStep(
            ManageAccessController.create(settingsDialog.getDialog(), ipAccessRulesPanel)
        );
        stepChain.addStep(
            AdministratorsController.create(settingsDialog.getDialog(), administratorsPanel)
        );
    }

    private void initDomainsAutoStartModule(final SettingsDialog settingsDialog, final SettingsStepChain stepChain) {
        AutoStartPanel autoStartPanel = new AutoStartPanel();
        settingsDialog.addItem(new AutoStartMenuItem(autoStartPanel));
        stepChain.addStep(
            AutoStartController.create(settingsDialog.getDialog(), autoStartPanel)
        );
    }

    /**
     * WebSettingsPanel2 and the two cache components go to WebSettingsController2, while
     * WebSettingsPanel goes to WebSettingsController; the steps join the chain in that order.
     */
    private void initWebModule(final SettingsDialog settingsDialog, final SettingsStepChain stepChain) {
        WebSettingsPanel2 webSettingsPanel = new WebSettingsPanel2();
        CacheSettingsPanel cacheSettingsPanel = new CacheSettingsPanel();
        CacheSettingsEditor cacheSettingsEditor = new CacheSettingsEditor();
        WebSettingsPanel webSettingsPanel1 = new WebSettingsPanel();
        settingsDialog.addItem(
            new WebSettingsMenuItem(
                webSettingsPanel, cacheSettingsPanel, cacheSettingsEditor, webSettingsPanel1
            )
        );
        stepChain.addStep(
            WebSettingsController2.create(
                settingsDialog.getDialog(), webSettingsPanel, cacheSettingsPanel, cacheSettingsEditor
            )
        );
        stepChain.addStep(
            WebSettingsController.create(settingsDialog.getDialog(), webSettingsPanel1)
        );
    }

    private void initDBDriversModule(final SettingsDialog settingsDialog, final SettingsStepChain stepChain) {
        DriverListPanel driverListPanel = new DriverListPanel();
        settingsDialog.addItem(new DbDriversMenuItem(driverListPanel));
        stepChain.addStep(
            DriverController.create(settingsDialog.getDialog(), driverListPanel)
        );
    }

    /**
     * The email controller gets the settings and properties panels, TextReplacements.tokenSet4 and
     * the advanced options panel, in that argument order.
     */
    private void initEmailModule(final SettingsDialog settingsDialog, final SettingsStepChain stepChain) {
        EmailSettingsPanel emailSettingsPanel = new EmailSettingsPanel();
        PropertiesTablePanel propertiesTablePanel = new PropertiesTablePanel();
        EmailAdvancedOptionsPanel emailAdvancedOptionsPanel = new EmailAdvancedOptionsPanel();
        settingsDialog.addItem(
            new MailSettingsGroup(
                emailSettingsPanel, emailAdvancedOptionsPanel, propertiesTablePanel
            )
        );
        stepChain.addStep(
            EmailSettingsController.create(
                settingsDialog.getDialog(), emailSettingsPanel, propertiesTablePanel, TextReplacements.tokenSet4,
                emailAdvancedOptionsPanel
            )
        );
    }

    private void initFailoverModule(final SettingsDialog settingsDialog, final SettingsStepChain stepChain) {
        FailoverPanel failoverPanel = new FailoverPanel();
        FailoverRulesPanel failoverRulesPanel = new FailoverRulesPanel();
        settingsDialog.addItem(
            new FailoverMenuItem(failoverPanel, failoverRulesPanel)
        );
        stepChain.addStep(
            FailoverSettings.create(settingsDialog.getDialog(), failoverPanel, failoverRulesPanel)
        );
    }

    private void initSearchingModule(final SettingsDialog settingsDialog, final SettingsStepChain stepChain) {
        SearchingSettingsPanel searchingSettingsPanel = new SearchingSettingsPanel();
        settingsDialog.addItem(new SearchingSettingsMenu(searchingSettingsPanel));
        stepChain.addStep(
            SearchingSettingsController.create(settingsDialog.getDialog(), searchingSettingsPanel)
        );
    }

    private void initJmxModule(final SettingsDialog settingsDialog, final SettingsStepChain stepChain) {
        JmxSettingsView jmxSettingsView = new JmxSettingsView();
        settingsDialog.addItem(new JmxMenuItem(jmxSettingsView));
        stepChain.addStep(
            JmxSettingsController.create(settingsDialog.getDialog(), jmxSettingsView)
        );
    }

    /**
     * Uses a new ThemeSettingsFile over the same home directory and theme list that
     * initUIConfiguration read, with ApplicationSettings.guiConfiguration given to the controller.
     */
    private void initUIConfigurationModule(final SettingsDialog settingsDialog, final SettingsStepChain stepChain) {
        UiConfigPanel uiConfigPanel = new UiConfigPanel();
        settingsDialog.addItem(new UiConfigMenuItem(uiConfigPanel));
        ThemeSettingsFile configSettingsFile = new ThemeSettingsFile(
            new FileSource(ApplicationSettings.homeDirectory), ApplicationSettings.themes
        );
        stepChain.addStep(
            new UiConfigController(
                uiConfigPanel, ApplicationSettings.themes, ApplicationSettings.locales,
                configSettingsFile, ApplicationSettings.guiConfiguration
            )
        );
    }

    /**
     * The connector factory runs its work on a cached thread pool built from
     * NamedThreadFactory.daemonsFactory with the name at index 43. The SSL context factory loads
     * the key store file at index 42 using the value at index 40 and reads SSL parameters from the
     * same index 14 file that main used.
     */
    private void initManager() throws Exception {
        SocketConnectorFactory socketConnectorFactory = new SocketConnectorFactory(
            5, null, null,
            Executors.newCachedThreadPool(
                NamedThreadFactory.daemonsFactory(encodedStrings[43])
            ),
            ApplicationSettings.messageCodec
        );

        SocketSslConnectionProtector connectionProtector = new SocketSslConnectionProtector();

        KeystoreSSLContextFactory serialSocketSSLContextFactory = new KeystoreSSLContextFactory(
            encodedStrings[44], JCE.keyStoreFile(
            new FileSource(encodedStrings[42]), encodedStrings[40]
        ), encodedStrings[40], new SSLParametersFile(new FileSource(encodedStrings[14])), false
        );

        // The client manager and the HeartBeat are registered under separate keys; HeartBeat
        // receives mainFrameController, which initFrame created.
        ClientManager inetClient = new ClientManager(
            3, socketConnectorFactory, serialSocketSSLContextFactory,
            connectionProtector, new ManagerConfiguration()
        );

        Registry.set(encodedStrings[41], inetClient);

        HeartBeat heartBeat = new HeartBeat(5000L, mainFrameController);
        Registry.set(encodedStrings[45], heartBeat);
    }

    /**
     * Uses the same inputs as the connect controller; it must run before initFrameMenu, which adds
     * the dependent items to it.
     */
    private void initStartupConnectController() {
        startupConnectController = AutoConnectController.create(
            connectConfigFile, ApplicationSettings.mainWindow, connectionRepository,
            managerConfigFile, mainFrame
        );
    }

    /**
     * Maps each action through ActionItemFunction with the shared static factory, so the actions
     * field must be set before the first call.
     */
    private ActionItem[] getActionItems() {
        return Algorithms.toArray(TransformIterator.iterator(
            actions, new ActionItemFunction(actionItemFactory)
        ), ActionItem.class);
    }

    /**
     * Checks that WARNING is loggable first; every caller reports a recoverable failure and then
     * goes on.
     */
    private void logError(final String message, final Throwable error) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, message, error);
        }
    }

    // First step of decoding the string table: masks single-character strings.
    private static char[] toMaskedChars(String data) {
        // toCharArray returns a new array on each call, so the in-place XOR in xorDecode never
        // alters the literal.
        char[] chars = data.toCharArray();
        // Only a one-character input is masked here, and longer inputs pass through unchanged; a
        // one-character input is thus XORed twice, once here and once with the key value for index
        // 0.
        if (chars.length == 1) {
            chars[0] ^= 73;
        }
        return chars;
    }

    // XORs each character with a five-value repeating key and interns the result.
    private static String xorDecode(final char[] chars) {
        // buffer aliases the argument, so the caller's array is changed in place.
        char[] buffer = chars;

        for (int i = 0, length = buffer.length; i < length; i++) {
            // The key position cycles every five characters; for a seven-character input the ids
            // are 0, 1, 2, 3, 4, 0, 1.
            buffer[i] ^= getByte(i % 5);
        }

        // intern returns the canonical instance, so equal decoded strings share one object.
        return new String(buffer).intern();
    }

    /**
     * Ids 0 to 3 have their own cases, and id 4 or any other value takes the default; callers pass
     * i % 5 with non-negative i, so only 0 to 4 occur.
     */
    private static int getByte(int id) {
        switch (id) {
            case 0: return 115;
            case 1: return 94;
            case 2: return 69;
            case 3: return 13;
            default: return 73;
        }
    }

    /**
     * Filled during class initialization, in textual order, after both static blocks. Entries are
     * referenced by fixed position across the class, so inserting one shifts every later index,
     * and any static initializer placed above this declaration that reads it would see null.
     */
    private static final String[] encodedStrings = {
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
        xorDecode(toMaskedChars("")),
    };

}
