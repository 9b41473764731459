/*
 * Manages per-domain upload quota services and answers domain statistics requests with a domain's
 * upload limit and uploaded bytes. Services are built from a descriptor's limit, reset period,
 * transferred bytes and next reset time. On dispose, the descriptors are rebuilt from the live
 * quotas before saveAll, so they carry current counters rather than creation-time values.
 */
package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.mft.DomainStatisticsRequest;
import com.elrorio.inet.mft.DomainStatisticsRequestHandler;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.util.Pair;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

public class MaxUploadsServiceFactory extends DomainServiceManager implements DomainStatisticsRequestHandler {

    private static final String serviceName = decode(toChars(""));

    public MaxUploadsServiceFactory(String domainName, SubsystemContext context) {
        super(serviceName, domainName, context);
    }

    public synchronized void handle(DomainStatisticsRequest event, EventContext context) throws Request.RequestException {
        final String domain = event.getDomain();
        // No service for the domain means the request is returned untouched.
        if (!services.containsKey(domain))
            return;
        final MaxUploadsService service;
        try {
            service = (MaxUploadsService) getService(domain);
            final TransferQuota quota = service.getQuota();
            // Only the upload fields of the statistics request are written here.
            event.setUploadLimits(quota.getValue(), quota.getTransferredBytes());
        } catch (Exception ex) {
            throw new Request.RequestException(event, ex);
        }
    }

    @Override
    protected void actualDispose() {
        // Order matters: refreshing descriptors first lets saveAll see the accumulated counts
        // instead of the values from service creation.
        updateDescriptors();
        saveAll();
        super.actualDispose();
    }

    @Override
    protected void attach() {
        super.attach();
        // Attached after the base attach and detached before the base detach.
        context.attach(this, DomainStatisticsRequest.class);
    }

    @Override
    protected void detach() {
        context.detach(this, DomainStatisticsRequest.class);
        super.detach();
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Exact class check; subclasses fail and null throws NullPointerException.
        return MaxUploadsServiceDescriptor.class == descriptor.getClass();
    }

    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        return null;
    }

    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
        MaxUploadsServiceDescriptor musd = (MaxUploadsServiceDescriptor) descriptor;
        return new MaxUploadsService(musd.getValue(), musd.getResetPeriod(), musd.getTransferredBytes(), musd.getNextResetTime());
    }

    private void updateDescriptors() {
        // Static flag on the base bandwidth class; when set, the loop refreshes only the first
        // entry in iteration order.
        boolean singleIteration = AbstractBandwidthService.singleIteration;
        for (Pair service : services.values()) {
            final TransferQuota quota = ((AbstractBandwidthService) service.getSecond()).getQuota();
            // Replaces the Pair's first element with a new descriptor copied from the quota of the
            // service held as its second element.
            service.setFirst(new MaxUploadsServiceDescriptor(quota.getValue(), quota.getResetPeriod(),
                    quota.getTransferredBytes(), quota.getNextResetTime()));
            if (singleIteration)
                break;
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // One-character input: XOR with 0x7e here and with 113 in decode, a net 0x7e ^ 113 =
            // 15.
            chars[0] ^= 0x7e;
        }
        return chars;
    }

    // XOR-decodes an embedded string constant
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Key by index modulo five; index 12 gives 12 % 5 = 2 and key 87.
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
