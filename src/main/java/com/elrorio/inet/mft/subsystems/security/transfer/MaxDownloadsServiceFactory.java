/*
 * Manages one download quota service per domain. It builds each service from its descriptor and
 * answers domain statistics requests with that domain's limit and transferred bytes. Services sit
 * in the inherited services map, keyed by domain. Each entry pairs a descriptor (first) with a
 * running service (second). On dispose, every descriptor is rebuilt from its service's live quota
 * before saveAll and the superclass dispose run.
 */
package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.mft.DomainStatisticsRequest;
import com.elrorio.inet.mft.DomainStatisticsRequestHandler;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.TransferQuota;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.util.Pair;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

public class MaxDownloadsServiceFactory extends DomainServiceManager implements DomainStatisticsRequestHandler {

	private static final String typeName = decode(toChars(""));

	public MaxDownloadsServiceFactory(String name,
																		SubsystemContext context) {
		super(typeName, name, context);
	}

	@Override
	public synchronized void handle(DomainStatisticsRequest request,
																	EventContext context) throws Request.RequestException {
		String domain = request.getDomain();
		// A domain with no quota service is skipped without touching the request, so the request
		// keeps whatever download limits it already held.
		if (!services.containsKey(domain)) {
			return;
		}

		try {
			// Any failure in the lookup, the cast or the quota reads is wrapped in a
			// RequestException tied to this request.
			TransferQuota quota = ((MaxDownloadsService) getService(domain)).getQuota();

			request.setDownloadLimits(quota.getValue(), quota.getTransferredBytes());
		} catch (Exception e) {
			throw new Request.RequestException(request, e);
		}
	}

	@Override
	protected void actualDispose() {
		// Runs before saveAll so the descriptors hold the limit, reset period, transferred bytes
		// and next reset time as read from each quota at this moment, not the values the service
		// was created with.
		updateDescriptors();
		saveAll();

		super.actualDispose();
	}

	@Override
	protected void attach() {
		super.attach();
		// Registered after the superclass attach and removed before the superclass detach, in
		// mirror order.
		context.attach(this, DomainStatisticsRequest.class);
	}

	@Override
	protected void detach() {
		context.detach(this, DomainStatisticsRequest.class);
		super.detach();
	}

	@Override
	protected boolean supports(ServiceDescriptor descriptor) {
		// Exact class comparison, so a subclass of the descriptor type is not accepted.
		return MaxDownloadsServiceDescriptor.class == descriptor.getClass();
	}

	@Override
	protected ServiceDescriptor getDefaultDescriptor() {
		return null;
	}

	@Override
	protected Service<EventContext> createService(ServiceDescriptor descriptor,
																								EventContext context) throws Exception {
		MaxDownloadsServiceDescriptor d = (MaxDownloadsServiceDescriptor) descriptor;
		// The four stored values go to the constructor in this order: limit, reset period,
		// transferred bytes, next reset time.
		return new MaxDownloadsService(d.getValue(), d.getResetPeriod(), d.getTransferredBytes(), d.getNextResetTime());
	}

	private void updateDescriptors() {
		boolean singleIteration = AbstractBandwidthService.singleIteration;
		for (Pair entry : services.values()) {
			// The first element of each entry is replaced with a new descriptor built from the
			// quota. The service in the second element keeps running.
			TransferQuota quota = ((AbstractBandwidthService) entry.getSecond()).getQuota();
			MaxDownloadsServiceDescriptor descriptor =
					new MaxDownloadsServiceDescriptor(quota.getValue(), quota.getResetPeriod(), quota.getTransferredBytes(), quota.getNextResetTime());
			entry.setFirst(descriptor);
			if (singleIteration) {break;}
		}
	}

	// Removes the repeating five-value XOR mask from an encoded string constant.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 16;
					break;
				case 1:
					key = 7;
					break;
				case 2:
					key = 34;
					break;
				case 3:
					key = 101;
					break;
				default:
					key = 70;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * A value of exactly one char gets an extra XOR with 'F' before the masked pass.
	 */
	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 'F');
		}
		return chars;
	}

}
