/*
 * Manages one ReportingService per domain on top of DomainServiceManager and builds each one from
 * a ReportServiceDescriptor. It handles ReportRequest to add a report and NamedPairRequest to
 * delete one. After each change, and each time a report completes, it rebuilds the descriptor from
 * the service's current reports, then updates and saves it, so the stored state follows the
 * service. Every handler is synchronized on the factory.
 */
package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.mft.NamedPairRequest;
import com.elrorio.inet.mft.ProfileRequestHandler2;
import com.elrorio.inet.mft.ReportRequest;
import com.elrorio.inet.mft.ReportRequestHandler;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

public class ReportingServiceFactory extends DomainServiceManager
        implements ReportingService.Listener, ReportRequestHandler, ProfileRequestHandler2 {
	
	private static final String label = xorToString(xorChars(""));

    public ReportingServiceFactory(String domainName, SubsystemContext context) {
        super(label, domainName, context);
    }

    public synchronized void onReportCompleted(ReportingService service, EventContext context) {
        // The domain is identified by the name of the event context that the service was attached
        // to.
        String domainName = context.getName();
        // The descriptor is rebuilt from the full current report list rather than patched.
        ReportServiceDescriptor descriptor = new ReportServiceDescriptor(service.getReports());
        updateDescriptor(domainName, descriptor);
        saveDescriptor(domainName, descriptor);
    }

    public synchronized void handle(ReportRequest request, EventContext context) throws Request.RequestException {
    	int flag = FormatterEnvironment.flag;
        try {
            // The value returned by getReportName is used as the domain name for finding the
            // service.
            String domainName = request.getReportName();
            ReportingService service = (ReportingService) getService(domainName);
            // A duplicate name throws here, so neither updateDescriptor nor saveDescriptor runs
            // for that request.
            service.addReport(request.getReport());

            ReportServiceDescriptor descriptor = new ReportServiceDescriptor(service.getReports());
            updateDescriptor(domainName, descriptor);
            saveDescriptor(domainName, descriptor);
        } catch (Exception e) {
            // Any failure, including a ClassCastException from the lookup, is wrapped together
            // with the request that caused it.
            throw new Request.RequestException(request, e);
        }
        if (AbstractEvent.flipped) {
            flag++;
            FormatterEnvironment.flag = flag;
        }
    }

    public synchronized void handle(NamedPairRequest request, EventContext context) throws Request.RequestException {
    	int flag = FormatterEnvironment.flag;
        try {
            // The first value names the domain and the second names the report to delete.
            String domainName = request.getFirst();
            ReportingService service = (ReportingService) getService(domainName);
            // An unknown report name does nothing, but the descriptor is still rebuilt and saved.
            service.deleteReport(request.getSecond());

            ReportServiceDescriptor descriptor = new ReportServiceDescriptor(service.getReports());
            updateDescriptor(domainName, descriptor);
            saveDescriptor(domainName, descriptor);
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
        if (flag != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // The exact class is compared, so subclasses of ReportServiceDescriptor are not accepted.
        return ReportServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return new ReportServiceDescriptor();
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
        ReportServiceDescriptor reportDescriptor = (ReportServiceDescriptor) descriptor;
        // The factory passes itself as listener, so completions come back to onReportCompleted.
        return new ReportingService(reportDescriptor.getReports(), this);
    }

    @Override
    protected void attach() {
        // The base class attaches first here and detaches last in detach, so the two follow
        // reverse order.
        super.attach();
        context.attach(this, ReportRequest.class);
        context.attach(this, NamedPairRequest.class);
    }

    @Override
    protected void detach() {
        context.detach(this, ReportRequest.class);
        context.detach(this, NamedPairRequest.class);
        super.detach();
    }
    
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x21;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-char XOR key.
    private static String xorToString(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; ++i) {
            chars[i] ^= (i % 5) == 0 ? '5' : (i % 5) == 1 ? 't' : (i % 5) == 2 ? '3' : (i % 5) == 3 ? '_' : '!';
        }
        return new String(chars).intern();
    }
}
