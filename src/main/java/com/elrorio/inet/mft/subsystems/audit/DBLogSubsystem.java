/*
 * Manages one database log service per domain, each built from a DBLogServiceDescriptor and a
 * LogConfiguration, and answers requests routed through the subsystem context. attach registers
 * the subsystem for NamedRequest, ServiceRestartRequest and DomainStatisticsRequest on top of the
 * superclass registrations, and detach removes them before calling super. A configuration change
 * is saved, cached and pushed into the domain's running service. Named and domain-statistics
 * requests read records from that service and render them with one shared W3C record format. A
 * restart request builds a throwaway service from the default configuration to check that a
 * descriptor works.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.CheckRequestHandler;
import com.elrorio.inet.mft.ConfigurationRequest;
import com.elrorio.inet.mft.DomainStatisticsRequest;
import com.elrorio.inet.mft.DomainStatisticsRequestHandler;
import com.elrorio.inet.mft.ExchangeHandler;
import com.elrorio.inet.mft.LogRecord;
import com.elrorio.inet.mft.NamedRequest;
import com.elrorio.inet.mft.RecordFormat;
import com.elrorio.inet.mft.ServiceRestartRequest;
import com.elrorio.inet.mft.W3CRecordFormat;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.AbstractConfiguredService;
import com.elrorio.inet.mft.subsystems.ServiceNotFoundException;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.util.Pair;
import com.elrorio.util.db.PooledDatabase;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

import java.util.List;
import java.util.logging.Level;

public class DBLogSubsystem extends AbstractConfiguredService implements CheckRequestHandler, ExchangeHandler, DomainStatisticsRequestHandler {
    /**
     * Passed to every DatabaseLogService made in createDbService and also used by formatRecords,
     * so both format records the same way.
     */
    private static final RecordFormat recordFormat = new W3CRecordFormat();
    /**
     * Filled once at class load: index 1 is the first superclass constructor argument, index 0 the
     * format of the duplicate-URL error and index 2 the format of the statistics warning.
     */
    private static final String[] encodedStrings;
    static {
        encodedStrings = new String[] {
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars(""))
        };
    }


    /**
     * The static initializer has run before any constructor, so encodedStrings[1] is already
     * filled when it is passed up.
     */
    public DBLogSubsystem(String name, SubsystemContext context, Configuration defaultConfiguration) {
        super(encodedStrings[1], name, context, defaultConfiguration);
    }


    /**
     * Only an object of exactly LogConfiguration class is accepted; a subclass fails the class
     * comparison and is ignored. The configuration is saved first, so a failing save leaves the
     * cache and the service untouched and surfaces as a RequestException. A
     * ServiceNotFoundException is swallowed only after saving and caching, so a domain with no
     * running service still keeps the new settings.
     */
    public synchronized void handle(ConfigurationRequest request, EventContext context) throws Request.RequestException {
        Configuration configuration = request.getConfiguration();
        if (LogConfiguration.class != configuration.getClass()) return;
        String name = request.getContext().getName();
        LogConfiguration configuration1 = (LogConfiguration) configuration;
        try {
            saveConfiguration(name, configuration1);
            configurations.put(name, configuration1);
            DatabaseLogService service = (DatabaseLogService) getService(name);
            service.setCapacity(configuration1.getMaxBufferRecords());
            service.setVerbose(configuration1.getVerbose());
        } catch (ServiceNotFoundException notFound) {
            //ignore
        } catch (Exception exception) {
            throw new Request.RequestException(request, exception);
        }
    }

    /**
     * Returns false when the named domain has no service, otherwise stores the formatted records
     * in the request's reason and returns true; the request's retry count is what formatRecords
     * receives.
     */
    public synchronized boolean handle(NamedRequest request, EventContext context) throws Request.RequestException {
        try {
            DatabaseLogService service = (DatabaseLogService) getService(request.getName());
            request.setReason(service.formatRecords(request.getRetryCount()));
            return true;
        } catch (ServiceNotFoundException notFound) {
            return false;
        } catch (Exception exception) {
            throw new Request.RequestException(request, exception);
        }
    }

    /**
     * Builds a fresh service from the default configuration rather than a domain's, starts it with
     * a new empty-named context and calls formatRecords(1) as a probe. It is never added to the
     * managed services and is disposed in finally on success and failure alike. If createDbService
     * throws, service is still null and dispose is skipped.
     */
    public boolean process(ServiceRestartRequest request, EventContext context) throws Request.RequestException {
        ServiceDescriptor descriptor = request.getServiceDescriptor();
        if (!supports(descriptor)) return false;
        DatabaseLogService service = null;
        try {
            service = (DatabaseLogService) createDbService(descriptor, (LogConfiguration) defaultConfiguration);
            service.start(new CommonEventContext(""));
            service.formatRecords(1);
            return true;
        } catch (Exception exception) {
            throw new Request.RequestException(request, exception);
        } finally {
            if (service != null) service.dispose();
        }
    }


    /**
     * Unlike the other handlers, failures here are logged, not thrown; a domain with no service
     * leaves the request's log unset. The request's timeout in milliseconds is the argument to
     * recordsSince.
     */
    public void handle(DomainStatisticsRequest request, EventContext context) throws Request.RequestException {
        String domain = request.getDomain();
        try {
            DatabaseLogService service = (DatabaseLogService) getService(domain);
            request.setLog(formatRecords(service.recordsSince(request.getTimeoutMillis())));
        } catch (ServiceNotFoundException notFound) {
            //no service
        } catch (Exception exception) {
            logWarning(domain, exception);
        }
    }

    /**
     * Superclass registrations come first; detach undoes them in the reverse order.
     */
    @Override
    protected void attach() {
        super.attach();
        context.attach(this, NamedRequest.class);
        context.attach(this, ServiceRestartRequest.class);
        context.attach(this, DomainStatisticsRequest.class);
    }

    @Override
    protected void detach() {
        context.detach(this, NamedRequest.class);
        context.detach(this, ServiceRestartRequest.class);
        context.detach(this, DomainStatisticsRequest.class);
        super.detach();
    }

    /**
     * Exact class match, so descriptor subclasses are not supported.
     */
    protected boolean supports(ServiceDescriptor serviceDescriptor) {
        return DBLogServiceDescriptor.class == serviceDescriptor.getClass();
    }

    protected ServiceDescriptor getDefaultDescriptor() {
        return null;
    }

    /**
     * The configuration is looked up by the context's name and cast, so it must be a
     * LogConfiguration.
     */
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) {
        return createDbService(descriptor, (LogConfiguration) getConfiguration(context.getName()));
    }

    /**
     * Each call makes its own connection pool, table mapper and buffer; the buffer holds at most
     * the configured maximum number of records.
     */
    protected Service<EventContext> createDbService(ServiceDescriptor descriptor, LogConfiguration configuration) {
        PooledDatabase pool = createPool((DBLogServiceDescriptor) descriptor);
        return new DatabaseLogService(recordFormat, pool, new LogRecordTable(), new LogBuffer(configuration.getMaxBufferRecords()),
                configuration.getVerbose());
    }

    /**
     * Every pool setting comes straight from the descriptor.
     */
    protected PooledDatabase createPool(DBLogServiceDescriptor descriptor) {
        return new PooledDatabase(descriptor.getUrl(), descriptor.getUsername(),
                descriptor.getPassword(), descriptor.getPoolSize(), descriptor.getIdleConnectionTTL());
    }

    /**
     * After the superclass has handled the descriptor, its URL is compared with the descriptors of
     * the managed services. The identity check skips the descriptor itself. For example, two
     * descriptors that both use the same URL make the second one fail with an Exception whose
     * message is formatted from encodedStrings[0] and that URL.
     */
    @Override
    protected void postDescriptor(EventContext context, ServiceDescriptor descriptor) throws Exception {
        int check = LogRecordTable.flag;
        super.postDescriptor(context, descriptor);
        DBLogServiceDescriptor dbDescriptor = (DBLogServiceDescriptor) descriptor;
        // two database log services must not share the same database URL
        for (Pair pair : services.values()) {
            // Every managed service pair must hold a DBLogServiceDescriptor as its first element,
            // or this cast throws.
            DBLogServiceDescriptor toCompare = (DBLogServiceDescriptor) pair.getFirst();
            if (toCompare == descriptor) continue;
            if (toCompare.getUrl().equals(dbDescriptor.getUrl())) {
                throw new Exception(String.format(encodedStrings[0], toCompare.getUrl()));
            }
            if (check!=0) break;
        }
    }

    /**
     * Formatted records are joined with no separator added here; an empty list yields an empty
     * string.
     */
    private String formatRecords(List<LogRecord> records) {
        int check = LogRecordTable.flag;
        StringBuilder builder = new StringBuilder();
        for (LogRecord record : records) {
            builder.append(recordFormat.format(record));
            if (check!=0) break;
        }
        return builder.toString();
    }

    /**
     * The message is only formatted when WARNING is loggable.
     */
    private void logWarning(String domain, Throwable exception) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(encodedStrings[2], domain), exception);
        }
    }
    /**
     * Copies the text into a char array; a one-character input has that character XORed with 0x36
     * before decode runs.
     */
    private static char[] toChars(String main) {
        char[] data = main.toCharArray();
        if (data.length == 1) {
            int index = 0;
            data[index] = (char) (data[index]^0x36);
        }
        return data;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, in the order 0x68,
     * 0x1d, 0x75, 0x64, 0x36; for example, index 7 gives 7 % 5 = 2 and uses 0x75. The array passed
     * in is changed, and the result is interned.
     */
    private static String decode(char[] data) {
        int len = data.length;
        for (int i = 0; i<len;++i) {
            switch (i%5) {
                case 0:
                    data[i] ^= 0x68;
                    break;
                case 1:
                    data[i] ^= 0x1d;
                    break;
                case 2:
                    data[i] ^= 0x75;
                    break;
                case 3:
                    data[i] ^= 0x64;
                    break;
                default:
                    data[i] ^= 0x36;
            }
        }
        return new String(data).intern();
    }
}
