package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.ConnectionRequestHandler;
import com.elrorio.inet.mft.StringPairRequest4;
import com.elrorio.inet.mft.StringPairRequestHandler3;
import com.elrorio.inet.mft.ThemeRequest;
import com.elrorio.inet.mft.WebThemeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

public class WebThemeService extends DomainServiceManager implements ConnectionRequestHandler, StringPairRequestHandler3 {

	public WebThemeService(String name, SubsystemContext subsystemContext) {
		super(WebThemeService.serviceName, name, subsystemContext);
	}

	public void handle(ThemeRequest request, EventContext context) throws Request.RequestException {
		boolean reverse = ThemeRequestParser.tamperFlag;
		try {
			String name = request.getName();
			ThemeService2 themeService = (ThemeService2) getService(name);
			themeService.addTheme(request.getTheme());
			WebThemeServiceDescriptor descriptor = new WebThemeServiceDescriptor(themeService.getThemes());
			updateDescriptor(name, descriptor);
			saveDescriptor(name, descriptor);
		} catch (Exception ex) {
			throw new Request.RequestException(request, ex);
		}
		if (AbstractEvent.flipped) {
			ThemeRequestParser.tamperFlag = !reverse;
		}
	}

	public void handle(StringPairRequest4 request, EventContext context) throws Request.RequestException {
		boolean reverse = ThemeRequestParser.tamperFlag;
		try {
			String name = request.getName();
			ThemeService2 themeService = (ThemeService2) getService(name);
			themeService.removeTheme(request.getValue());
			WebThemeServiceDescriptor descriptor = new WebThemeServiceDescriptor(themeService.getThemes());
			updateDescriptor(name, descriptor);
			saveDescriptor(name, descriptor);
		} catch (Exception ex) {
			throw new Request.RequestException(request, ex);
		}
		if (reverse) {
			AbstractEvent.flipped = !AbstractEvent.flipped;
		}
	}

	protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
		WebThemeServiceDescriptor themeDescriptor = (WebThemeServiceDescriptor) descriptor;
		return new ThemeService2(themeDescriptor.getThemes());
	}

	protected boolean supports(ServiceDescriptor descriptor) {
		return descriptor.getClass() == WebThemeServiceDescriptor.class;
	}

	protected void attach() {
		super.attach();
		context.attach(this, ThemeRequest.class);
		context.attach(this, StringPairRequest4.class);
	}

	protected void detach() {
		context.detach(this, ThemeRequest.class);
		context.detach(this, StringPairRequest4.class);
		super.detach();
	}

	protected WebThemeServiceDescriptor getDefaultDescriptor() {
		return new WebThemeServiceDescriptor();
	}

	private static final String serviceName = decode(toChars(""));

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			int n = 0;
			chars[n] = (char) (chars[n] ^ 0xf);
		}
		return chars;
	}

	// Reverses the XOR obfuscation of the string constants with a repeating five-character key.
	private static String decode(char[] c) {
		int n;
		for (int i = 0; i < (n = c.length); i++) {
			int index = i;
			c[index] = (char) (c[index] ^ ("\u0007;P\u000f\u000f".charAt(i % 5)));
		}
		return new String(c).intern();
	}
}
