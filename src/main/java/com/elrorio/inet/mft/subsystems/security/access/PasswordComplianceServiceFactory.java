/*
 * Builds password compliance services for the domain service manager. supports accepts only
 * descriptors whose runtime class is exactly PasswordServiceDescriptor. createService copies that
 * descriptor's length, age, notification, history, character-class and login settings into a new
 * PasswordComplianceService. The service name handed to the superclass is a constant built once at
 * class load by toChars and then decode.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

public class PasswordComplianceServiceFactory extends DomainServiceManager {
	
	private static final String serviceName = decode( toChars("") );	
	
	public PasswordComplianceServiceFactory(String name, SubsystemContext subsystemContext) {
		super( serviceName, name, subsystemContext );
	}
	
	protected boolean supports(ServiceDescriptor descriptor) {
		// Uses an exact class comparison, so subclasses of PasswordServiceDescriptor are rejected.
		return PasswordServiceDescriptor.class == descriptor.getClass();
	}
	
	protected ServiceDescriptor getDefaultDescriptor() {
		// Returns null, so this factory offers no built-in default configuration.
		return null; 
	}
	
	protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception { 
		// The cast throws ClassCastException for any descriptor that supports would reject.
		PasswordServiceDescriptor passwordServiceDescriptor = (PasswordServiceDescriptor)descriptor;
		return new PasswordComplianceService( 
				passwordServiceDescriptor.getMinPasswordLength(), 
				passwordServiceDescriptor.getMaxPasswordAge(),
				passwordServiceDescriptor.getPasswordExpirationNotificationDays(), 
				passwordServiceDescriptor.getEqualPasswordsHistoryLength(),
				passwordServiceDescriptor.isUppercaseRequired(), 
				passwordServiceDescriptor.isLowercaseRequired(), 
				passwordServiceDescriptor.isNumericRequired(), 
				passwordServiceDescriptor.isNonAlphaNumericRequired(), 
				passwordServiceDescriptor.isNonCompliantPasswordLoginDenied(),
				passwordServiceDescriptor.isFirstTimeLoginResetPasswordRequired());		               
	}
	 
	private static char[] toChars(String text)
	{
		char[] chars = text.toCharArray();
		// A one-character input has its only char XORed with 0x78 before decode applies its
		// positional key.
		if (chars.length == 1) chars[0] ^= 0x78;
		return chars;
	}
							
	private static String decode(char[] chars)
	{
		for (int i=0, length=chars.length ; length>i ; i++)
		{
			// Each char is XORed with a key picked by its index mod 5, so the key sequence repeats
			// every five characters; interning lets equal results share one instance.
			chars[i] ^= ((i%5)==0) ? 0x17 : ((i%5)==1) ? 0x03 : ((i%5)==2) ? 0x7b : ((i%5)==3) ? 0x05 : 0x78;
		}		
		String result = new String(chars);
		return result.intern();
	}
}
