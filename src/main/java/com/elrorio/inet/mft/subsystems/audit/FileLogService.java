/*
 * Manages per-domain file logging: for each domain it builds a RotatingFileLogService from a
 * FileLogServiceDescriptor and that domain's LogConfiguration, picking a rollover policy by
 * strategy name. Configuration requests save the new settings and push buffer size and verbosity
 * into the running service. Named and statistics requests read buffered records back from a
 * domain's service and render them with the shared W3C record format. Before a descriptor is
 * accepted, postDescriptor rejects it if its resolved directory matches another registered
 * service's directory.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.CheckRequestHandler;
import com.elrorio.inet.mft.ConfigurationRequest;
import com.elrorio.inet.mft.DomainStatisticsRequest;
import com.elrorio.inet.mft.DomainStatisticsRequestHandler;
import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.NamedRequest;
import com.elrorio.inet.mft.RecordFormat;
import com.elrorio.inet.mft.W3CRecordFormat;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.AbstractConfiguredService;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.inet.mft.subsystems.SubsystemException5;
import com.elrorio.inet.mft.subsystems.TextReplacements;
import com.elrorio.util.Pair;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class FileLogService extends AbstractConfiguredService implements CheckRequestHandler, DomainStatisticsRequestHandler {
   /**
    * Index 6 names the service type, 5 formats the directory-clash error, 4, 1, 3 and 2 name the
    * monthly, weekly, daily and size strategies, and 0 formats the warning in logWarning.
    */
   private static final String[] messages = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};
   /**
    * One formatter instance serves every domain's service and all record rendering in this class.
    */
   private static final RecordFormat recordFormat = new W3CRecordFormat();

   public FileLogService(String name, SubsystemContext context, LogConfiguration defaultLogConfiguration) {
      super(messages[6], name, context, defaultLogConfiguration);
   }

   /**
    * Only an exact LogConfiguration class is handled; subclasses and other configurations return
    * at once. Saving comes before caching, so a failed save leaves the in-memory map unchanged.
    */
   public synchronized void handle(ConfigurationRequest configurationRequest, EventContext eventContext) throws Request.RequestException {
      Configuration configuration = configurationRequest.getConfiguration();
      if(LogConfiguration.class != configuration.getClass()) {
         return;
      }

      String name = configurationRequest.getContext().getName();
      LogConfiguration logConfiguration = (LogConfiguration)configuration;

      try {
         this.saveConfiguration(name, logConfiguration);
         this.configurations.put(name, logConfiguration);
         // The cast relies on createService having built each managed service as a
         // RotatingFileLogService.
         RotatingFileLogService e = (RotatingFileLogService)this.getService(name);
         e.setCacheLimit(logConfiguration.getMaxBufferRecords());
         e.setVerbose(logConfiguration.getVerbose());
      } catch (SubsystemException5 ignored) {
         ;
      } catch (Exception e) {
         throw new Request.RequestException(configurationRequest, e);
      }

   }

   public synchronized boolean handle(NamedRequest namedRequest, EventContext eventContext) throws Request.RequestException {
      try {
         RotatingFileLogService ex = (RotatingFileLogService)this.getService(namedRequest.getName());
         // The request's retry count is the offset handed to getRecordsSince.
         int offset = namedRequest.getRetryCount();
         List records = ex.getRecordsSince(offset);
         namedRequest.setReason(this.formatRecords(records));
         return true;
      } catch (SubsystemException5 ignored) {
         return false;
      } catch (Exception e) {
         throw new Request.RequestException(namedRequest, e);
      }
   }

   /**
    * Failures here never propagate: SubsystemException5 is dropped and anything else is logged as
    * a warning, leaving the request's log unset.
    */
   public void handle(DomainStatisticsRequest request, EventContext context) throws Request.RequestException {
      String domain = request.getDomain();

      try {
         RotatingFileLogService ex = (RotatingFileLogService)this.getService(domain);
         // The timeout in milliseconds is the value passed to getRecordsSince.
         long timeout = request.getTimeoutMillis();
         List records = ex.getRecordsSince(timeout);
         String log = this.formatRecords(records);
         request.setLog(log);
      } catch (SubsystemException5 ignored) {
         ;
      } catch (Exception e) {
         this.logWarning(domain, e);
      }

   }

   @Override
   protected void attach() {
      // Subscribes to the two extra request types after the base registration; detach removes them
      // before the base teardown, mirroring this order.
      super.attach();
      this.context.attach(this, NamedRequest.class);
      this.context.attach(this, DomainStatisticsRequest.class);
   }

   @Override
   protected void detach() {
      this.context.detach(this, NamedRequest.class);
      this.context.detach(this, DomainStatisticsRequest.class);
      super.detach();
   }

   @Override
   protected boolean supports(ServiceDescriptor descriptor) {
      // Exact class match, so descriptor subclasses are not supported.
      return FileLogServiceDescriptor.class == descriptor.getClass();
   }

   @Override
   protected ServiceDescriptor getDefaultDescriptor() {
      return null;
   }

   @Override
   protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext serviceContext) {
      FileLogServiceDescriptor logService = (FileLogServiceDescriptor)descriptor;
      LogConfiguration logConfiguration = (LogConfiguration)this.getConfiguration(serviceContext.getName());
      Object strategy = this.createStrategy(logService, serviceContext.getName());
      return new RotatingFileLogService(recordFormat, (RolloverPolicy)strategy, new LogBuffer(logConfiguration.getMaxBufferRecords()), logConfiguration.getVerbose());
   }

   @Override
   protected void postDescriptor(EventContext service, ServiceDescriptor serviceDescriptor) throws Exception {
      boolean flag = DatedLogFile.flag;
      super.postDescriptor(service, serviceDescriptor);
      FileLogServiceDescriptor myDescriptor = (FileLogServiceDescriptor)serviceDescriptor;
      // The directory is resolved by replacing the working-directory token and then the domain
      // token with the service name, the same way createStrategy does.
      String myDirectory = TextReplacements.cwdReplacer().then(TextReplacements.replaceTokenB(service.getName())).evaluate(myDescriptor.getDirectory());
      Iterator iterator = this.services.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         String key = (String)entry.getKey();
         FileLogServiceDescriptor testDescriptor = (FileLogServiceDescriptor)((Pair)entry.getValue()).getFirst();
         // Identity comparison skips the descriptor being posted, while every other registered
         // service is checked.
         if(testDescriptor != serviceDescriptor) {
            String testDirectory = TextReplacements.cwdReplacer().then(TextReplacements.replaceTokenB(key)).evaluate(testDescriptor.getDirectory());
            // Case-insensitive, so "Logs/A" and "logs/a" count as a clash even on case-sensitive
            // file systems.
            if(testDirectory.equalsIgnoreCase(myDirectory)) {
               throw new Exception(String.format(messages[5], new Object[]{testDescriptor.getDirectory()}));
            }

            if(flag) {
               break;
            }
         }
      }

      if(AbstractEvent.flipped) {
         DatedLogFile.flag = !flag;
      }

   }

   protected RolloverPolicy createStrategy(FileLogServiceDescriptor descriptor, String domainName) {
      // Unknown or null strategy names fall through to a daily policy, since equals against null
      // is false.
      String strategyName = descriptor.getStrategyName();
      String directoryName = TextReplacements.cwdReplacer().then(TextReplacements.replaceTokenB(domainName)).evaluate(descriptor.getDirectory());
      // A relative directory is resolved against the process working directory so the policy holds
      // an absolute path.
      directoryName = (new File(directoryName)).getAbsolutePath();
      Object result;
      if(messages[4].equals(strategyName)) {
         result = new MonthlyStrategy(directoryName);
      } else if(messages[1].equals(strategyName)) {
         result = new WeeklyStrategy(directoryName);
      } else if(messages[3].equals(strategyName)) {
         result = new DailyStrategy(directoryName);
      } else if(messages[2].equals(strategyName)) {
         // The descriptor's file size must be positive, since SizeStrategy asserts it is greater
         // than zero.
         long maxSize = descriptor.getFileSize();
         result = new SizeStrategy(directoryName, maxSize);
      } else {
         result = new DailyStrategy(directoryName);
      }

      return (RolloverPolicy)result;
   }

   /**
    * Concatenates each record's formatted text with no separator added here; an empty list yields
    * an empty string.
    */
   private String formatRecords(List<LogRecord> list) {
      boolean flag = DatedLogFile.flag;
      StringBuilder builder = new StringBuilder();
      Iterator buffer = list.iterator();

      while(buffer.hasNext()) {
         LogRecord record = (LogRecord)buffer.next();
         String recordText = recordFormat.format(record);
         builder.append(recordText);
         if(flag) {
            break;
         }
      }

      return builder.toString();
   }

   private void logWarning(String domainName, Throwable t) {
      // The level check comes first so the message is formatted only when a warning will be
      // written.
      if(this.logger.isLoggable(Level.WARNING)) {
         String text = String.format(messages[0], new Object[]{domainName});
         this.logger.log(Level.WARNING, text, t);
      }

   }

   private static char[] toChars(String s) {
      char[] bytes = s.toCharArray();
      if(bytes.length == 1) {
         bytes[0] = (char)(bytes[0] ^ 'w');
      }

      return bytes;
   }

   /**
    * XORs each character in place with a key chosen by its index modulo 5 and returns the interned
    * string.
    */
   private static String decode(char[] chars) {
      for(int i = 0; chars.length > i; ++i) {
         char[] target = chars;
         int index = i;
         char original = chars[i];
         char key;
         switch(i % 5) {
         case 0:
            key = 2;
            break;
         case 1:
            key = 'h';
            break;
         case 2:
            key = 32;
            break;
         case 3:
            key = 51;
            break;
         default:
            key = 'w';
         }

         target[index] = (char)(original ^ key);
      }

      return (new String(chars)).intern();
   }
}
