/*
 * Runs one DirectoryMonitorService per service key. Each service is built from a stored
 * descriptor, which holds its monitor list, and from a configuration, which holds its maximum
 * thread count. Requests to add a monitor, remove a monitor or change a configuration arrive
 * through the event context. The add and remove handlers change the service, then save and publish
 * a new descriptor built from the service's current monitors. actualStart sets the shared Timer
 * before the superclass starts, and createService hands that field to every service it builds,
 * each with its own cache directory and thread pool.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.ConfigurationRequest;
import com.elrorio.inet.mft.DirectoryMonitorRequest;
import com.elrorio.inet.mft.DirectoryMonitorServiceConfiguration;
import com.elrorio.inet.mft.StringPairRequest2;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.NamedThreadFactory;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.service.Service;

import java.io.File;
import java.util.Timer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DirectoryMonitorSubsystem extends AbstractConfiguredService implements com.elrorio.inet.mft.DirectoryMonitorRequestHandler,
        com.elrorio.inet.mft.ScheduleRequestHandler {

    /**
     * One factory shared by the thread pools of every service built in createService.
     */
    private static final ThreadFactory daemonThreadFactory = NamedThreadFactory.daemonsFactory(decode(toChars("")));
    private final String directoryName;
    /**
     * Handed to each service's ComponentFileCache, which uses it to read and write the
     * DropZoneRegistry it keeps on disk.
     */
    private final DataCodec<DropZoneRegistry> codec;
    /**
     * Passed unchanged to each ComponentFileCache built in createService.
     */
    private final int maxQueueSize;
    /**
     * Null until actualStart runs; createService passes this field to each service, so a service
     * built before start would receive null.
     */
    private Timer timer;
    private static final String strings[] = {
        decode(toChars("")), decode(toChars(""))
    };

    public DirectoryMonitorSubsystem(String serviceKey, SubsystemContext context, DirectoryMonitorServiceConfiguration configuration, String directoryName, DataCodec<DropZoneRegistry> codec, int maxQueueSize) {
        super(strings[1], serviceKey, context, configuration);
        Assert.notNull(directoryName);
        this.directoryName = directoryName;
        Assert.notNull(codec);
        this.codec = codec;
        Assert.notNull(Integer.valueOf(maxQueueSize));
        this.maxQueueSize = maxQueueSize;
    }

    /**
     * Adds the request's monitor to the service keyed by its directory path. It then saves and
     * publishes a descriptor of that service's whole monitor list. The method is synchronized, as
     * is visitStringPairRequest, so an add and a remove on this subsystem cannot interleave
     * between getMonitors and the save. Any failure, including an unknown key or a service of
     * another type, is rethrown as a RequestException carrying the request.
     */
    public synchronized void handle(DirectoryMonitorRequest request, EventContext context) throws Request.RequestException {
        try {
            String sessionKey = request.getDirectoryPath();
            DirectoryMonitorService monitorService = (DirectoryMonitorService) getService(sessionKey);
            monitorService.addMonitor(request.getMonitor());
            DirectoryMonitorServiceDescriptor descriptor = new DirectoryMonitorServiceDescriptor(monitorService.getMonitors());
            // The stored copy is written first; if saving throws, updateDescriptor is skipped and
            // the request fails.
            saveDescriptor(sessionKey, descriptor);
            updateDescriptor(sessionKey, descriptor);
        } catch (Exception error) {
            throw new Request.RequestException(request, error);
        }
    }

    /**
     * Removal request: the name is the service key and the value identifies the monitor to drop.
     * It follows the same save-then-publish sequence as the add handler.
     */
    public synchronized void visitStringPairRequest(StringPairRequest2 request, EventContext context) throws Request.RequestException {
        try {
            String sessionKey = request.getName();
            DirectoryMonitorService monitorService = (DirectoryMonitorService) getService(sessionKey);
            monitorService.removeMonitor(request.getValue());
            DirectoryMonitorServiceDescriptor descriptor = new DirectoryMonitorServiceDescriptor(monitorService.getMonitors());
            saveDescriptor(sessionKey, descriptor);
            updateDescriptor(sessionKey, descriptor);
        } catch (Exception error) {
            throw new Request.RequestException(request, error);
        }
    }

    public void handle(ConfigurationRequest request, EventContext context) throws Request.RequestException {
        Configuration c = request.getConfiguration();
        // Exact class match: subclasses and other configuration types are ignored silently,
        // without an error.
        if (DirectoryMonitorServiceConfiguration.class != c.getClass()) {
            return;
        }
        String serviceKey = request.getContext().getName();
        DirectoryMonitorServiceConfiguration configuration = (DirectoryMonitorServiceConfiguration) c;
        try {
            // The configuration is saved and cached before the service lookup, so a key with no
            // running service still keeps its new settings. The ServiceNotFoundException that
            // getService then throws is swallowed on purpose.
            saveConfiguration(serviceKey, configuration);
            configurations.put(serviceKey, configuration);
            DirectoryMonitorService monitorService = (DirectoryMonitorService) getService(serviceKey);
            // Changes the running service's thread limit; services built later read the limit
            // through getConfiguration in createService.
            monitorService.setMaxThreads(configuration.getMaxThreadCount());
        } catch (ServiceNotFoundException consistencyError) {
        } catch (Exception error) {
            throw new Request.RequestException(request, error);
        }
    }

    protected void actualStart() throws Exception {
        // The second argument makes the timer thread a daemon, so it does not keep the JVM alive.
        timer = new Timer(strings[0], true);
        super.actualStart();
    }

    protected void actualStop() {
        // The superclass stops the services first, and only then is the timer they share
        // cancelled.
        super.actualStop();
        timer.cancel();
    }

    protected boolean supports(ServiceDescriptor d) {
        // Exact class match, so descriptor subclasses are not supported.
        return DirectoryMonitorServiceDescriptor.class == d.getClass();
    }

    protected ServiceDescriptor getDefaultDescriptor() {
        return new DirectoryMonitorServiceDescriptor();
    }

    /**
     * Looks up the service's configuration, then creates the directoryName folder under the
     * component's repository folder. It builds a file cache there and a pool with one core thread,
     * a maximum of getMaxThreadCount threads and a 60-second keep-alive for idle extra threads.
     */
    protected Service<EventContext> createService(ServiceDescriptor d, EventContext serviceContext) throws Exception {
        DirectoryMonitorServiceDescriptor descriptor = (DirectoryMonitorServiceDescriptor) d;
        DirectoryMonitorServiceConfiguration monitorServiceConfiguration = (DirectoryMonitorServiceConfiguration) getConfiguration(serviceContext.getName());
        File componentFolderPath = repository.getDirectory(configName, serviceContext.getName());
        File directory = new File(componentFolderPath, directoryName);
        FileTools.createDirectory(directory);
        ComponentFileCache fileCache = new ComponentFileCache(directory, codec, maxQueueSize);
        // ThreadPoolExecutor throws IllegalArgumentException when the maximum is below 1, so a
        // configured thread count of 0 makes service creation fail.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, monitorServiceConfiguration.getMaxThreadCount(), 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), daemonThreadFactory);
        return new DirectoryMonitorService(descriptor.getMonitors(), fileCache, timer, threadPoolExecutor);
    }

    protected void attach() {
        // The two request types are attached after the superclass's own registrations; detach
        // removes them in the reverse order.
        super.attach();
        context.attach(this, com.elrorio.inet.mft.DirectoryMonitorRequest.class);
        context.attach(this, com.elrorio.inet.mft.StringPairRequest2.class);
    }

    protected void detach() {
        context.detach(this, com.elrorio.inet.mft.DirectoryMonitorRequest.class);
        context.detach(this, com.elrorio.inet.mft.StringPairRequest2.class);
        super.detach();
    }
    /**
     * Converts the input to a char array that decode then overwrites in place; a one-character
     * input is XORed once here before decode runs.
     */
    private static char[] toChars(String input) {
        char result[] = input.toCharArray();
        if (result.length == 1) {
            result[0] ^= 15;
        }
        return result;
    }
    // Reverses the XOR masking applied to string constants.
    private static String decode(char input[]) {
        // Each character is XORed with one of five values chosen by its index mod 5, so the sixth
        // character uses the same value as the first. The result is interned.
        for(int i = 0, len = input.length; i < len; i++) {
            char currentChar = input[i];
            int paramChar;
            switch (i % 5) {
                case 0:
                    paramChar = 15;
                    break;

                case 1:
                    paramChar = 106;
                    break;

                case 2:
                    paramChar = 93;
                    break;

                case 3:
                    paramChar = 109;
                    break;

                default:
                    paramChar = 15;
                    break;
            };
            input[i] = (char) (currentChar ^ paramChar);
        }
        return (new String(input)).intern();
    }
}
