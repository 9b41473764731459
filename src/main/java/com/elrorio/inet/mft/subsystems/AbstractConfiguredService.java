/*
 * Keeps one Configuration per domain on top of the per-domain services held by
 * DomainServiceManager. Any domain without a stored entry falls back to a default Configuration.
 * actualStart fetches the domain list through the event context, loads each domain's configuration
 * from its repository data file, collects the services, and only then attaches as handler for
 * configuration-list and configuration requests. detach removes those handlers before the
 * superclass detach runs. A denied read or a load failure is logged and yields the default, so one
 * bad domain does not stop the start.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.ConfigurationListRequest;
import com.elrorio.inet.mft.ConfigurationListRequestHandler;
import com.elrorio.inet.mft.ConfigurationRequest;
import com.elrorio.inet.mft.ConfigurationRequestHandler;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainsRequest;
import com.elrorio.inet.mft.NameRequest2;
import com.elrorio.inet.mft.ServiceConfigurationsRequest;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;

import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;

public abstract class AbstractConfiguredService
  extends DomainServiceManager
  implements ConfigurationListRequestHandler, ConfigurationRequestHandler
{
  /**
   * Never null, because the constructor asserts it. It is handed out for any domain without its
   * own entry and whenever loading fails.
   */
  protected Configuration defaultConfiguration;
  /**
   * Maps a domain name to its loaded configuration. actualStart replaces the whole map, so entries
   * put here before start are lost.
   */
  protected Map<String, Configuration> configurations;
  /**
   * Format strings, each filled with displayName and then the domain name. Index 0 is used by
   * logReadDenied, 1 by logLoadFailure and 2 by logSaveFailure.
   */
  private static final String[] messages = { decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")) };
  
  protected AbstractConfiguredService(String displayName, String configName, SubsystemContext repository, Configuration defaultConfiguration)
  {
    super(displayName, configName, repository);
    Assert.notNull(defaultConfiguration);
    this.defaultConfiguration = defaultConfiguration;
    this.configurations = CollectionTools.newMap();
  }
  
  public synchronized void handle(ServiceConfigurationsRequest request, EventContext context)
  {
    String domainName = request.getName();
    // services maps a domain name to a pair whose first element is the service descriptor. A
    // domain with no pair adds no descriptor, but a configuration (stored or default) is always
    // added.
    Pair descriptorService = (Pair)this.services.get(domainName);
    if (descriptorService != null) {
      request.addServiceDescriptor((ServiceDescriptor)descriptorService.getFirst());
    }
    request.addConfiguration(getConfiguration(domainName));
  }
  
  public synchronized void handleRemove(NameRequest2 request, EventContext context)
    throws Request.RequestException
  {
    // Superclass removal runs first, so if it throws RequestException the configuration entry is
    // kept.
    super.handleRemove(request, context);
    this.configurations.remove(request.getName());
  }
  
  public void handle(ConfigurationListRequest request, EventContext context)
  {
    // Only the default configuration is reported here, not the per-domain ones.
    request.addConfiguration(this.defaultConfiguration);
  }
  
  protected void actualStart()
    throws Exception
  {
    // The same domain collection feeds both configuration loading and service collection, so both
    // maps cover the same domains.
    Collection domains = this.context.post(new DomainsRequest()).getDomains();
    this.configurations = refreshDescriptors(domains);
    this.services = collectServices(domains);
    logStart();
    // Attaching last means requests reach this service only after both maps are filled.
    attach();
  }
  
  protected void actualDispose()
  {
    super.actualDispose();
  }
  
  protected void attach()
  {
    super.attach();
    this.context.attach(this, ConfigurationListRequest.class);
    this.context.attach(this, ConfigurationRequest.class);
  }
  
  protected void detach()
  {
    this.context.detach(this, ConfigurationListRequest.class);
    this.context.detach(this, ConfigurationRequest.class);
    super.detach();
  }
  
  /**
   * Builds a fresh map instead of updating configurations in place. A domain whose file cannot be
   * read still gets an entry, holding the default configuration.
   */
  protected Map<String, Configuration> refreshDescriptors(Collection<Domain> domains)
  {
    boolean bool = firstOnly;
    Map result = CollectionTools.newMap();
    for (Domain domain : domains)
    {
      String domainName = domain.getName();
      result.put(domainName, loadConfiguration(domainName));
      if (bool) {
        break;
      }
    }
    return result;
  }
  
  /**
   * A readable file returns its contents cast to Configuration. An unreadable file logs at INFO
   * and returns the default. Any exception, including a failed cast, logs a WARNING and returns
   * the default.
   */
  protected Configuration loadConfiguration(String domainName)
  {
    try
    {
      DataFile dataFile = this.repository.getDataFile(domainName, configName);
      if (!dataFile.readAllowed())
      {
        logReadDenied(domainName);
        return this.defaultConfiguration;
      }
      return (Configuration)dataFile.read();
    }
    catch (Exception e)
    {
      logLoadFailure(domainName, e);
    }
    return this.defaultConfiguration;
  }
  
  /**
   * Unlike loading, a failure here propagates to the caller. Nothing in this method logs it;
   * logSaveFailure is a separate step.
   */
  protected void saveConfiguration(String domainName, Configuration configuration)
    throws Exception
  {
    this.repository.getDataFile(domainName, configName).write(configuration);
  }
  
  /**
   * The cast to T is unchecked. A wrong subtype fails with ClassCastException at the caller's
   * assignment, not inside this method.
   */
  protected <T extends Configuration> T getConfiguration(String domainName)
  {
    return (T)(this.configurations.containsKey(domainName) ? 
      this.configurations.get(domainName) : this.defaultConfiguration); }
  
  protected void logReadDenied(String domainName)
  {
    // The level check skips formatting the message when INFO is disabled.
    if (this.logger.isLoggable(Level.INFO)) {
      this.logger.log(Level.INFO, String.format(messages[0], new Object[] { this.displayName, domainName }));
    }
  }
  
  protected void logLoadFailure(String domainName, Exception e)
  {
    if (this.logger.isLoggable(Level.WARNING)) {
      this.logger.log(Level.WARNING, String.format(messages[1], new Object[] { this.displayName, domainName }), e);
    }
  }
  
  protected void logSaveFailure(String domainName, Exception e)
  {
    if (this.logger.isLoggable(Level.WARNING)) {
      this.logger.log(Level.WARNING, String.format(messages[2], new Object[] { this.displayName, domainName }), e);
    }
  }
  
  private static char[] toCharBuffer(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    if (arrayOfChar.length == 1) {
      arrayOfChar[0] = ((char)(arrayOfChar[0] ^ 0x2a));
    }
    return arrayOfChar;
  }
  
  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decodeString(char[] paramArrayOfChar)
  {
    for (int j = 0; j < paramArrayOfChar.length; j++) {
      paramArrayOfChar[j] = ((char)(paramArrayOfChar[j] ^ new int[] { 66, 26, 38, 25, 42 }[(j % 5)]));
    }
    return new String(paramArrayOfChar).intern();
  }
}
