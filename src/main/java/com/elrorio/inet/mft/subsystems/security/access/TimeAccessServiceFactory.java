/*
 * Creates TimeAccessService instances for the domain service manager from
 * TimeAccessServiceDescriptor objects. The descriptor's rule list and enabled flag are passed
 * straight to the service. supports matches only that exact descriptor class, and
 * getDefaultDescriptor supplies none. The service name given to the superclass is a constant built
 * at class load by toChars and decode.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.mft.TimeAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

public class TimeAccessServiceFactory extends DomainServiceManager {
	
	private static final String serviceName = decode( toChars("") );	
	
	public TimeAccessServiceFactory(String name, SubsystemContext subsystemContext) {
		super(serviceName, name, subsystemContext);
	}

	protected boolean supports(ServiceDescriptor descriptor) {
		// Uses an exact class comparison, so descriptor subclasses are not accepted.
		return TimeAccessServiceDescriptor.class == descriptor.getClass();
	}
	 
	protected ServiceDescriptor getDefaultDescriptor() {
		return null;
	}

	protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
		// The cast throws ClassCastException for any descriptor that supports would reject.
		TimeAccessServiceDescriptor serviceDescriptor = (TimeAccessServiceDescriptor)descriptor;
		return new TimeAccessService(serviceDescriptor.getRules(), serviceDescriptor.isEnabled());
	}
	
	private static char[] toChars(String text)
	{
		char[] chars = text.toCharArray();
		// A one-character input has its char XORed with 0x25 first.
		if (chars.length == 1) chars[0] ^= 0x25;
		return chars;
	}
							
	private static String decode(char[] chars)
	{
		for (int i=0, length=chars.length ; length>i ; i++)
		{
			// Each char is XORed with a key chosen by its index mod 5; the result is interned.
			chars[i] ^= ((i%5)==0) ? 0x6f : ((i%5)==1) ? 0x5a : ((i%5)==2) ? 0x74 : ((i%5)==3) ? 0x40 : 0x25;
		}		
		String result = new String(chars);
		return result.intern();
	}
}
