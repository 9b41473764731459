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
  protected Configuration defaultConfiguration;
  protected Map<String, Configuration> configurations;
  private static final String[] messages = { decodeString(toCharBuffer("")), decodeString(toCharBuffer("")), decodeString(toCharBuffer("")) };
  
  protected AbstractConfiguredService(String paramString1, String paramString2, SubsystemContext paramDataFileProvider, Configuration paramConfiguration)
  {
    super(paramString1, paramString2, paramDataFileProvider);
    Assert.notNull(paramConfiguration);
    this.defaultConfiguration = paramConfiguration;
    this.configurations = CollectionTools.newMap();
  }
  
  public synchronized void handle(ServiceConfigurationsRequest paramServiceConfigurationsRequest, EventContext paramEventContext)
  {
    String str = paramServiceConfigurationsRequest.getName();
    Pair localPair = (Pair)this.services.get(str);
    if (localPair != null) {
      paramServiceConfigurationsRequest.addServiceDescriptor((ServiceDescriptor)localPair.getFirst());
    }
    paramServiceConfigurationsRequest.addConfiguration(getConfiguration(str));
  }
  
  public synchronized void handleRemove(NameRequest2 paramNameRequest2, EventContext paramEventContext)
    throws Request.RequestException
  {
    super.handleRemove(paramNameRequest2, paramEventContext);
    this.configurations.remove(paramNameRequest2.getName());
  }
  
  public void handle(ConfigurationListRequest paramConfigurationListRequest, EventContext paramEventContext)
  {
    paramConfigurationListRequest.addConfiguration(this.defaultConfiguration);
  }
  
  protected void actualStart()
    throws Exception
  {
    Collection localCollection = ((EventContext)this.context).post(new DomainsRequest()).getDomains();
    this.configurations = refreshDescriptors(localCollection);
    this.services = collectServices(localCollection);
    logStart();
    attach();
  }
  
  protected void actualDispose()
  {
    super.actualDispose();
  }
  
  protected void attach()
  {
    super.attach();
    ((EventContext)this.context).attach(this, ConfigurationListRequest.class);
    ((EventContext)this.context).attach(this, ConfigurationRequest.class);
  }
  
  protected void detach()
  {
    ((EventContext)this.context).detach(this, ConfigurationListRequest.class);
    ((EventContext)this.context).detach(this, ConfigurationRequest.class);
    super.detach();
  }
  
  protected Map<String, Configuration> refreshDescriptors(Collection<Domain> paramCollection)
  {
    boolean bool = firstOnly;
    Map localMap = CollectionTools.newMap();
    for (Domain localDomain : paramCollection)
    {
      String str = localDomain.getName();
      localMap.put(str, loadConfiguration(str));
      if (bool) {
        break;
      }
    }
    return localMap;
  }
  
  protected Configuration loadConfiguration(String paramString)
  {
    try
    {
      DataFile localDataFile = this.repository.getDataFile(paramString, configName);
      if (!localDataFile.readAllowed())
      {
        logReadDenied(paramString);
        return this.defaultConfiguration;
      }
      return (Configuration)localDataFile.read();
    }
    catch (Exception localException)
    {
      logLoadFailure(paramString, localException);
    }
    return this.defaultConfiguration;
  }
  
  protected void saveConfiguration(String paramString, Configuration paramConfiguration)
    throws Exception
  {
    this.repository.getDataFile(paramString, configName).write(paramConfiguration);
  }
  
  protected <T extends Configuration> T getConfiguration(String paramString)
  {
    return (T)(this.configurations.containsKey(paramString) ? 
      this.configurations.get(paramString) : this.defaultConfiguration); }
  
  protected void logReadDenied(String paramString)
  {
    if (this.logger.isLoggable(Level.INFO)) {
      this.logger.log(Level.INFO, String.format(messages[0], new Object[] { this.displayName, paramString }));
    }
  }
  
  protected void logLoadFailure(String paramString, Exception paramException)
  {
    if (this.logger.isLoggable(Level.WARNING)) {
      this.logger.log(Level.WARNING, String.format(messages[1], new Object[] { this.displayName, paramString }), paramException);
    }
  }
  
  protected void logSaveFailure(String paramString, Exception paramException)
  {
    if (this.logger.isLoggable(Level.WARNING)) {
      this.logger.log(Level.WARNING, String.format(messages[2], new Object[] { this.displayName, paramString }), paramException);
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
