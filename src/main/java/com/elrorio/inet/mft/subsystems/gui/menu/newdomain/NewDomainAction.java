/*
 * Handles the new-domain menu selection by reopening a DomainWizard until the user creates a
 * domain or cancels. Each confirmed pass builds a DomainDescriptor. A duplicate name, or a service
 * that fails the permission or license checks, shows a notification and reopens the same wizard
 * instance. A domain that passes is started, set to auto-start, listed, has its statistics shown,
 * and is then added to the DomainRegistry. The running flag drops further selections while one
 * handle() call is still in progress.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.newdomain;

import com.elrorio.inet.mft.AddressBookServiceDescriptor;
import com.elrorio.inet.mft.DomainsAutoStart;
import com.elrorio.inet.mft.DropZoneServiceDescriptor;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.TradingPartnerServiceDescriptor;
import com.elrorio.inet.mft.WebThemeServiceDescriptor;
import com.elrorio.inet.mft.management.client.common.DomainRegistry;
import com.elrorio.inet.mft.management.client.gui.common.ListTask;
import com.elrorio.inet.mft.management.client.gui.domain.DomainStartTask;
import com.elrorio.inet.mft.management.client.gui.domain.DomainStatisticsAction;
import com.elrorio.inet.mft.management.client.gui.domain.DomainWizard;
import com.elrorio.inet.mft.management.client.gui.requests.ServicePermissionEvent;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.subsystems.gui.MenuEntry;
import com.elrorio.inet.mft.subsystems.gui.SelectionListener;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.Notification;

import java.util.Arrays;
import java.util.List;

public class NewDomainAction implements SelectionListener {

	/**
	 * Titles passed to Notification, each decoded once at class load.
	 */
	private static final String dialogTitle   = unscrambleString(toScrambledChars(""));
	private static final String errorTitle    = unscrambleString(toScrambledChars(""));
	private static final String successTitle  = unscrambleString(toScrambledChars(""));
	private static final String failureTitle  = unscrambleString(toScrambledChars(""));
	private static final String warningTitle  = unscrambleString(toScrambledChars(""));

	/**
	 * Shared static instances: the same descriptor objects are added to every domain built in this
	 * JVM, after addAllowedServices filters them against the allowed classes.
	 */
	private static final ServiceDescriptor[] DEFAULT_SERVICES = new ServiceDescriptor[] {
			new StatisticsServiceDescriptor(),
			new ReportServiceDescriptor(),
			new ResourceServiceDescriptor(),
			new EventServiceDescriptor(),
			new AccountAuthenticationServiceDescriptor(),
			new IPAccessServiceDescriptor(),
			new DirectoryMonitorServiceDescriptor(),
			new PasswordServiceDescriptor(),
			new AccountTemplateServiceDescriptor(),
			new DropZoneServiceDescriptor(),
			new WebThemeServiceDescriptor(),
			new TradingPartnerServiceDescriptor(),
			new AddressBookServiceDescriptor()
		};

	private final EventContext context;
	private final DomainRegistry domainRegistry;
	/**
	 * True only during handle(); finally resets it on every exit path, including cancel and
	 * exceptions.
	 */
	private boolean running;

	public static int eventsInverted;

	public NewDomainAction(EventContext context, DomainRegistry domainRegistry) {
		int inverted = eventsInverted;
		Assert.notNull(context);
		this.context = context;
		Assert.notNull(domainRegistry);
		this.domainRegistry = domainRegistry;
		if (inverted != 0) {
			AbstractEvent.inverted = !AbstractEvent.inverted;
		}
	}

	public void handle(MenuEntry entry) {
		if (running) return;
		else running = true;

		try {
			DomainWizard wizard = new DomainWizard(context);
			// A list of classes, because both checks match with contains(descriptor.getClass()).
			List allowedServices = Arrays.asList(Registry.getServerParameters().getAllowedDescriptors());

			// runWizard returns true on cancel, so the loop goes on until cancel or a successful
			// return.
			while (!runWizard(wizard)) {
				// Read on each pass so that the unavailable-service notice shows the current
				// license type.
				String licenseType = Registry.getServerParameters().getLicense().getType();
				try {
					DomainDescriptor descriptor = buildDomain(wizard, allowedServices, licenseType);

					// The registry gets the domain only after start, auto-start, listing and
					// statistics all succeed; if any of them throws, the domain is not registered
					// and the wizard reopens.
					new DomainStartTask(context, descriptor).execute();
					enableAutoStart(descriptor.getName());

					new ListTask(context, descriptor.getName()).execute();
					new DomainStatisticsAction(context, descriptor.getName()).
							actionPerformed(null);

					domainRegistry.addDomain(descriptor);
					return;
				}
				catch (DomainNameExistsException e) {
					showError(e.getMessage());
				}
				catch (UnavailableServiceException e) {
					// The message receives the service's text and the license type, in that order.
					new Notification(context, dialogTitle, failureTitle).
							show(new Object[]{e.getDescriptor().toString(), licenseType});
				} catch (ForbiddenServiceException e) {
					new Notification(context, dialogTitle, successTitle).
							show(e.getDescriptor());
				}
				catch (Throwable throwable) {
					// Any other failure fires an ErrorEvent and the loop reopens the wizard
					// instead of ending.
					new ErrorEvent(context, throwable, true).fire();
				}
			}
		} catch (Throwable throwable) {
			// Catches failures outside the loop, such as building the wizard or reading the server
			// parameters.
			new ErrorEvent(context, throwable, true).fire();
		} finally {
			running = false;
		}
	}

	/**
	 * The Registry entry is cast to DomainsAutoStart; any other type there throws a
	 * ClassCastException, which the loop's catch-all reports.
	 */
	private void enableAutoStart(String domain) {
		((DomainsAutoStart)Registry.get(autoStartKey)).set(domain, true);
	}

	/**
	 * Shows and disposes the wizard on each pass, then reads its cancel state; true ends the loop
	 * in handle().
	 */
	private boolean runWizard(DomainWizard wizard) {
		wizard.setVisible(true);
		wizard.dispose();
		return wizard.isCanceled();
	}

	/**
	 * The duplicate-name check runs first. The transport, datastore and log descriptors are added
	 * before checkPermissions, so they are checked. The default services are added afterwards, so
	 * they are only filtered by the allowed list and never permission-checked.
	 */
	private DomainDescriptor buildDomain(DomainWizard wizard, List allowedServices, String licenseType) throws Throwable {
		DomainDescriptor descriptor = wizard.getDomainDescriptor();
		if (domainRegistry.containsDomain(descriptor.getName())) {
			// The domain name becomes the exception message that showError displays.
			throw new DomainNameExistsException(descriptor.getName(), null);
		}
		descriptor.addServiceDescriptor(wizard.getTransportDescriptor());
		descriptor.addServiceDescriptor(wizard.getDatastoreDescriptor());
		descriptor.addServiceDescriptor(wizard.getLogDescriptor());
		// Descriptors are checked in array order, and the first one that fails aborts the build.
		checkPermissions(descriptor.getName(), descriptor.getServiceDescriptors(), allowedServices);

		addAllowedServices(descriptor, allowedServices);

		applyDefaultConfigurations(descriptor);
		return descriptor;
	}

	private void showError(String reason) {
		new Notification(context, dialogTitle, errorTitle).show(reason);
	}

	/**
	 * For each descriptor, permission is asked first: if it is denied, the result is Forbidden
	 * whatever the allowed list holds. If it is permitted but its class is not allowed, the result
	 * is Unavailable, which the PermissionException catch does not intercept.
	 */
	private void checkPermissions(String domain, ServiceDescriptor[] descriptors, List allowed)
		throws ForbiddenServiceException, UnavailableServiceException {

		int inverted = eventsInverted;
		for (ServiceDescriptor descriptor : descriptors) {
			try {
				new ServicePermissionEvent(context, domain, descriptor, null).requirePermission();
				if (!allowed.contains(descriptor.getClass())) {
					throw new UnavailableServiceException(descriptor, null);
				}
			} catch (PermissionException e) {
				throw new ForbiddenServiceException(descriptor, null);
			}
			if (inverted != 0) {
				break;
			}
		}
	}

	/**
	 * Adds each default service whose exact runtime class is in the allowed list; a subclass of an
	 * allowed class does not match.
	 */
	private void addAllowedServices(DomainDescriptor descriptor, List allowed) {
		int inverted = eventsInverted;
		for (ServiceDescriptor serviceDescriptor : DEFAULT_SERVICES) {
			if (allowed.contains(serviceDescriptor.getClass())) {
				descriptor.addServiceDescriptor(serviceDescriptor);
			}
			if (inverted != 0) {
				break;
			}
		}
	}

	private void applyDefaultConfigurations(DomainDescriptor descriptor) {
		// Replaces the descriptor's configurations with the server's defaults.
		descriptor.setConfigurations(Registry.getServerParameters().getDefaultConfigurations());
	}

	/**
	 * The Registry key that enableAutoStart uses for the auto-start settings.
	 */
	private static final String autoStartKey = unscrambleString(toScrambledChars(""));

	/**
	 * Returns a fresh array; a single-character input gets one more XOR before unscrambleString
	 * runs.
	 */
	private static char[] toScrambledChars(String source) {
		char[] chars = source.toCharArray();
		if (chars.length == 1) {
			// one-character strings are masked once more
			chars[0] ^= 	((byte) 'L');
		}
		return chars;
	}
	
	// XORs every character with a repeating five-byte key
	private static String unscrambleString(char[] chars) {
		for (int i = 0, j = chars.length; i < j; i++) {
			final int offset   = i;
			final char current = chars[offset];
			final byte mask;
			// The mask is picked by i % 5; for example, index 8 gives 3 and uses the fourth entry.
			switch (i % 5) {
				case 0:
					mask = (byte) '{';
					break;
				case 1:
					mask = (byte) 'o';
					break;
				case 2:
					mask = (byte) 8;
					break;
				case 3:
					mask = (byte) 'o';
					break;
				default:
	                mask = (byte) 'L';
			}
			chars[offset] = (char) (current ^ mask);
		}
        return new String(chars).intern();
	}

}
