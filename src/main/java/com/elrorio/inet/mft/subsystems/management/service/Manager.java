package com.elrorio.inet.mft.subsystems.management.service;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.DlpRule;
import com.elrorio.inet.mft.DocumentViewerConfiguration;
import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.DomainsAutoStart;
import com.elrorio.inet.mft.DropZoneDescriptor;
import com.elrorio.inet.mft.EmailServiceDescriptor;
import com.elrorio.inet.mft.IPSubstitutor;
import com.elrorio.inet.mft.JmxServiceConfiguration;
import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.LogSearch;
import com.elrorio.inet.mft.ManagementAccessServiceConfiguration;
import com.elrorio.inet.mft.ServerManagementServiceConfiguration;
import com.elrorio.inet.mft.ServerParameters;
import com.elrorio.inet.mft.ServerStatistics;
import com.elrorio.inet.mft.TradingPartner;
import com.elrorio.inet.mft.TriggerState;
import com.elrorio.inet.mft.WebServiceDescriptor;
import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.subsystems.management.ErrorCode;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Client side manager used to navigate and configure a server instance.
 */
public interface Manager {

  /**
   * Establishes the connection with the server instance.
   * @throws ManagerException if the connection cannot be established.
   */
  void open() throws ManagerException;

  /**
   * Terminates the connection with the server instance.
   */
  void close();

  /**
   * Returns true if this manager is open and ready to interact with the
   * server instance. Returns false otherwise.
   * @return true if this manager is open and ready to interact with the
   * server instance. Returns false otherwise.
   */
  boolean isOpen();

  /**
   * Returns the client side manager configuration.
   * @return the client side manager configuration.
   */
  ManagerConfiguration getConfiguration();

  /**
   * Updates the client side manager configuration.
   * @param value a new client side manager configuration.
   */
  void setConfiguration(ManagerConfiguration value);

  /**
   * Returns an up-to-date information on the server side Management Service's configuration.
   * @return up-to-date information on the server side Management Service's configuration.
   * @throws ManagerException if an error occurs while interacting with the server instance.
   */
  ServerManagementServiceConfiguration getServerManagementServiceConfiguration() throws ManagerException;

  /**
   * Updates the server side Management Service's configuration.
   * @param value a new server side Management Service's configuration.
   * @throws ManagerException if an error occurs while interacting with the server instance.
   */
  void setServerManagementServiceConfiguration(ServerManagementServiceConfiguration value) throws ManagerException;

  /**
   * Returns up-to-date information on the server side parameters.
   * @return up-to-date information on the server side parameters.
   * @throws ManagerException if an error occurs while interacting with the server instance.
   */
  ServerParameters getServerParameters() throws ManagerException;

  /**
   * Returns up-to-date statistics on the server instance.
   * @return up-to-date statistics on the server instance.
   * @throws ManagerException if an error occurs while interacting with the server instance.
   */
  ServerStatistics getServerStatistics() throws  ManagerException;

  /**
   * Returns a list of the server side administrators, each represented by an
   * instance of {@link com.elrorio.inet.mft.Administrator}.
   * @return list of the server side administrators
   * @throws ManagerException if an error occurs while interacting with the server instance.
   */
  Set<Administrator> getAdministrators() throws ManagerException;

  /**
   * Updates a list of the server side administrators.
   * @param set a set of {@link com.elrorio.inet.mft.Administrator}'s instances.
   * @throws ManagerException if an error occurs while interacting with the server instance.
   */
  void setAdministrators(Set<Administrator> set) throws ManagerException;

  String[] getDbDrivers() throws ManagerException;

  void setDbDrivers(String[] value) throws ManagerException;

  Keys getKeys() throws ManagerException;

  void setKeys(Keys keys) throws ManagerException;

  SearchingServiceConfiguration getSearchingServiceConfiguration() throws ManagerException;

  void setSearchingServiceConfiguration(SearchingServiceConfiguration value) throws ManagerException;

  DocumentViewerConfiguration getDocumentViewerConfiguration() throws ManagerException;

  void setDocumentViewerConfiguration(DocumentViewerConfiguration value) throws ManagerException;

  ManagementAccessServiceConfiguration getManagementAccessServiceConfiguration() throws ManagerException;

  void setManagementAccessServiceConfiguration(ManagementAccessServiceConfiguration value) throws ManagerException;

  EmailServiceDescriptor getEmailServiceConfiguration() throws ManagerException;

  void setEmailServiceConfiguration(EmailServiceDescriptor value) throws ManagerException;

  WebServiceDescriptor getWebServiceConfiguration() throws ManagerException;

  void setWebServiceConfiguration(WebServiceDescriptor value) throws ManagerException;

  JmxServiceConfiguration getJmxServiceConfiguration() throws ManagerException;

  void setJmxServiceConfiguration(JmxServiceConfiguration value) throws ManagerException;

  FailoverServiceConfiguration getFailoverServiceConfiguration() throws ManagerException;

  void setFailoverServiceConfiguration(FailoverServiceConfiguration value) throws ManagerException;

  void syncServerState(
          String hostName,
          int port,
          long heartbeatRate,
          String user,
          String password,
          IPSubstitutor ipSubstitutor,
          boolean synchronizeUsers
  ) throws ManagerException;

  String[] getDomainNames() throws ManagerException;

  DomainDescriptor[] getDomains() throws ManagerException;

  DomainDescriptor getDomain(String name) throws ManagerException;

  void deleteDomain(String name) throws ManagerException;

  void storeDomain(DomainDescriptor value) throws ManagerException;

  void setDomainDescription(String domainName, String domainDescription) throws ManagerException;

  void startDomain(String name) throws ManagerException;

  void stopDomain(String name) throws ManagerException;

  void pauseDomain(String domain) throws ManagerException;

  void resumeDomain(String domain) throws ManagerException;

  DomainStatistics getDomainStatistics(String domainName) throws ManagerException;

  DomainsAutoStart getDomainsAutostart() throws ManagerException;

  void setDomainsAutostart(DomainsAutoStart value) throws ManagerException;

  void addService(String domain, ServiceDescriptor service) throws ManagerException;

  void deleteService(String domain, ServiceDescriptor service) throws ManagerException;

  void setServiceConfiguration(String domain, Configuration value) throws ManagerException;

  void startService(String domain, ServiceDescriptor service) throws ManagerException;

  void stopService(String domain, ServiceDescriptor service) throws ManagerException;

  void testDatastoreService(ServiceDescriptor service) throws ManagerException;

  void testLogService(ServiceDescriptor service) throws ManagerException;

  void testAuthenticationService(ServiceDescriptor service, String username, String password, String domain) throws ManagerException;

  Report[] getReports(String domainName) throws ManagerException;

  void storeReport(String domainName, Report report) throws ManagerException;

  void deleteReport(String domainName, String reportName) throws ManagerException;

  void storeReverseProxy(String domainName, ResourceDescriptor proxy) throws ManagerException;

  void deleteReverseProxy(String domainName, String host) throws ManagerException;

  void testReverseProxy(ResourceDescriptor proxy) throws ManagerException;

  IPAccessRule[] getAccessRules(String domainName) throws ManagerException;

  void setAccessRules(String domainName, IPAccessRule[] accessRules) throws ManagerException;

  Account[] getAccounts(String domain) throws ManagerException;

  Account getAccount(String domain, String name) throws ManagerException;

  Map getAccountQuotas(String domain) throws ManagerException;

  void storeAccount(String domain, Account account) throws ManagerException;

  void deleteAccount(String domain, String name) throws ManagerException;

  Group[] getGroups(String domain) throws ManagerException;

  void storeGroup(String domain, Group group) throws ManagerException;

  void deleteGroup(String domain, String name) throws ManagerException;

  void storeAccountTemplate(String domain, AccountTemplate value) throws ManagerException;

  void deleteAccountTemplate(String domain, String accountId) throws ManagerException;

  DirectoryMonitor[] getMonitors(String domain) throws ManagerException;

  void storeMonitor(String domain, DirectoryMonitor value) throws ManagerException;

  void deleteMonitor(String domain, String name) throws ManagerException;

  void storeDropZone(String domain, DropZoneDescriptor value) throws ManagerException;

  void deleteDropZone(String domain, String name) throws ManagerException;

  void purgeDropZone(String domain, String name) throws ManagerException;

  void storeWebTheme(String domain, WebTheme value) throws ManagerException;

  void deleteWebTheme(String domain, String name) throws ManagerException;

  void storeTradingPartner(String domain, TradingPartner value) throws ManagerException;

  void deleteTradingPartner(String domain, String name) throws ManagerException;

  void testTradingPartner(TradingPartner partner) throws ManagerException;

  Contact[] getContacts(String domain) throws ManagerException;

  void storeContact(String domain, Contact contact) throws ManagerException;

  void deleteContact(String domain, Contact contact) throws ManagerException;

  void startFileIndexing() throws ManagerException;

  void kickUser(String domain, String username, boolean quietly) throws ManagerException;

  String getLog(String domain, int lines) throws ManagerException;

  void runTrigger(String domain, String name) throws ManagerException;

  TriggerState[] getTriggerStates(String domain) throws ManagerException;

  void killTrigger(String domain, long pId) throws ManagerException;

  void closeDomainConnection(String domain, String protocol, int localPort, String host, int port) throws  ManagerException;

  void newLogSearch(String domainName, LogSearch search) throws ManagerException;

  List<LogSearch> getLogSearches(String domainName) throws ManagerException;

  String getLogSearchResult(String domainName, String searchName) throws ManagerException;

  void startLogSearch(String domainName, String searchName) throws ManagerException;

  void deleteLogSearch(String domainName, String searchName) throws ManagerException;

  List<DlpRule> getDlpRules(String domain) throws ManagerException;

  void storeDlpRule(String domain, DlpRule rule) throws ManagerException;

  void deleteDlpRule(String domain, String name) throws ManagerException;

  class ManagerException extends Exception {

    public ManagerException() {
    }

    public ManagerException(String message) {
      super(message);
    }

    public ManagerException(String message, Throwable cause) {
      super(message, cause);
    }

    public ManagerException(Throwable cause) {
      super(cause);
    }

  }

  class ManagerIOException extends ManagerException {

    public ManagerIOException(String message) {
      super(message);
    }

    public ManagerIOException(Throwable cause) {
      super(cause);
    }

  }

  class ManagerRemoteException extends ManagerException {
    public final ErrorCode code;
    public final String description;
    public final String details;

    public ManagerRemoteException(ErrorCode code, String description, String details) {
      super(String.format(formatPattern, code, description, details));
      Assert.notNull(code);
      this.code = code;
      Assert.notNull(description);
      this.description = description;
      Assert.notNull(details);
      this.details = details;
    }

    private static final String formatPattern = decrypt(prepareKey(""));

    private static char[] prepareKey(String key) {
      char[] result = key.toCharArray();
      if (result.length == 1) {
        result[0] ^= 0x68;
      }
      return result;
    }

    private static String decrypt(char[] value) {
      char[] chars = value;
      for (int i = 0, length = chars.length; i < length; ++i) {
        chars[i] ^= (i % 5 == 4) ? 0x68 : (i % 5 == 3) ? 'p' : (i % 5 == 2) ? '\u001b' : (i % 5 == 1) ? 'e' : 'i';
      }
      return new String(chars).intern();
    }

  }

}
