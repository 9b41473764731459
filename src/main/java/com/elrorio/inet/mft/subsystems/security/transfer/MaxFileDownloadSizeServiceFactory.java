/*
 * Builds one file download size cap service for each descriptor of the matching type, passing it
 * the descriptor's single value. It overrides only descriptor matching and service creation.
 */
package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

public class MaxFileDownloadSizeServiceFactory extends DomainServiceManager {

	private static final String typeName = decode(toChars(""));

	public MaxFileDownloadSizeServiceFactory(String name,
																					 SubsystemContext context) {
		super(typeName, name, context);
	}

	@Override
	protected boolean supports(ServiceDescriptor descriptor) {
		// Exact class comparison, so a subclass of the descriptor type is not accepted.
		return MaxFileDownloadSizeServiceDescriptor.class == descriptor.getClass();
	}

	@Override
	protected ServiceDescriptor getDefaultDescriptor() {
		return null;
	}

	@Override
	protected Service<EventContext> createService(ServiceDescriptor descriptor,
																								EventContext context) throws Exception {
		MaxFileDownloadSizeServiceDescriptor d = (MaxFileDownloadSizeServiceDescriptor) descriptor;
		// The service constructor checks that the value is zero or more before the service is
		// returned.
		return new MaxFileDownloadSizeService(d.getValue());
	}

	// Removes the repeating five-value XOR mask from an encoded string constant.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 53;
					break;
				case 1:
					key = 80;
					break;
				case 2:
					key = 19;
					break;
				case 3:
					key = 5;
					break;
				default:
					key = 69;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}


	/**
	 * A value of exactly one char gets an extra XOR with 'E' before the masked pass.
	 */
	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 'E');
		}
		return chars;
	}

}
