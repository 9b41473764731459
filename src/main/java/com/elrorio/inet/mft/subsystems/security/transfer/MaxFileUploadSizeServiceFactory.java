/*
 * Builds one file upload size service for each descriptor of the matching type, passing it the
 * descriptor's single value. It overrides only descriptor matching and service creation.
 */
package com.elrorio.inet.mft.subsystems.security.transfer;

import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

public class MaxFileUploadSizeServiceFactory extends DomainServiceManager {

	private static final String typeName = decode(toChars(""));

	public MaxFileUploadSizeServiceFactory(String name,
																				 SubsystemContext context) {
		super(typeName, name, context);
	}

	@Override
	protected boolean supports(ServiceDescriptor descriptor) {
		// Exact class comparison, so a subclass of the descriptor type is not accepted.
		return MaxFileUploadSizeServiceDescriptor.class == descriptor.getClass();
	}

	@Override
	protected ServiceDescriptor getDefaultDescriptor() {
		return null;
	}

	@Override
	protected Service<EventContext> createService(ServiceDescriptor descriptor,
																								EventContext context) throws Exception {
		MaxFileUploadSizeServiceDescriptor d = (MaxFileUploadSizeServiceDescriptor) descriptor;
		// The service constructor checks that the value is zero or more before the service is
		// returned.
		return new MaxFileUploadSizeService(d.getValue());
	}

	// Removes the repeating five-value XOR mask from an encoded string constant.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 7;
					break;
				case 1:
					key = 5;
					break;
				case 2:
					key = 78;
					break;
				case 3:
					key = 44;
					break;
				default:
					key = 47;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}


	/**
	 * A value of exactly one char gets an extra XOR with '/' before the masked pass.
	 */
	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ '/');
		}
		return chars;
	}

}
