/*
 * Handles ServiceDescriptorRequest3 events for NTLM descriptors. For each one it builds a
 * temporary NtlmAuthenticationService, starts it, tries to authenticate with names taken from the
 * request, and then disposes of it. attach registers this manager with the subsystem context for
 * ServiceDescriptorRequest3 after the superclass attach, and detach removes it before the
 * superclass detach, so handle is reached only while attached. supports limits the work to
 * descriptors whose runtime class is exactly NtlmServiceDescriptor. createService passes the
 * descriptor's host, Windows domain and account template to the service.
 */
package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.mft.RequestFailedException;
import com.elrorio.inet.mft.SearchRequestListener;
import com.elrorio.inet.mft.ServiceDescriptorRequest3;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.DomainServiceManager;
import com.elrorio.inet.mft.subsystems.SubsystemContext;
import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.inet.mft.subsystems.authentication.InvalidCredentialsException;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

public class NtlmAuthenticationService2 extends DomainServiceManager
  implements SearchRequestListener {

  /**
   * Service name handed to the DomainServiceManager constructor; it is computed once at class load
   * by toChars and then decode.
   */
  private static final String serviceName = decode(toChars(""));

  public NtlmAuthenticationService2(String s, SubsystemContext subsystemcontext) {
    super(NtlmAuthenticationService2.serviceName, s, subsystemcontext);
  }

  /**
   * Returns false, without creating a service, for descriptors this manager does not support; true
   * means authenticate returned without throwing.
   */
  public boolean handle(ServiceDescriptorRequest3 servicedescriptorrequest3, EventContext eventcontext)
    throws Request.RequestException {
    ServiceDescriptor servicedescriptor = servicedescriptorrequest3.getDescriptor();
    NtlmAuthenticationService ntlmauthenticationservice;
    if (!supports(servicedescriptor)) {
      return false;
    }
    ntlmauthenticationservice = null;
    try {
      // The overridden createService always returns an NtlmAuthenticationService, so this cast
      // holds once supports has passed.
      ntlmauthenticationservice = (NtlmAuthenticationService) createService(servicedescriptor,
        new CommonEventContext(""));
      ntlmauthenticationservice.start(new CommonEventContext(""));
      // The request's service name, group name and alias fill the first three Credentials
      // arguments, and the fourth is an empty string.
      ntlmauthenticationservice.authenticate(new Credentials(servicedescriptorrequest3.getServiceName(),
        servicedescriptorrequest3.getGroupName(), servicedescriptorrequest3.getAlias(), ""));

      return true;

    } catch (InvalidCredentialsException invalidcredentialsexception) {
      // Bad credentials are reported as RequestFailedException, apart from the generic wrapping in
      // the next catch.
      throw new RequestFailedException(servicedescriptorrequest3, invalidcredentialsexception);

    } catch (Exception exception) {
      throw new Request.RequestException(servicedescriptorrequest3, exception);
    } finally {
      // The null check covers a createService failure; after a failed start or authenticate the
      // service is still disposed, so it does not outlive this call.
      if (ntlmauthenticationservice != null) {
        ntlmauthenticationservice.dispose();
      }
    }
  }

  @Override
  protected boolean supports(ServiceDescriptor servicedescriptor) {
    // Exact class comparison rather than instanceof, so subclasses of NtlmServiceDescriptor are
    // not supported; a null descriptor throws NullPointerException here.
    return (NtlmServiceDescriptor.class == servicedescriptor.getClass());
  }

  @Override
  protected ServiceDescriptor getDefaultDescriptor() {
    // No default descriptor is offered; callers receive null.
    return null;
  }

  @Override
  protected Service<EventContext> createService(ServiceDescriptor servicedescriptor, EventContext eventcontext)
    throws Exception {
    NtlmServiceDescriptor ntlmservicedescriptor = (NtlmServiceDescriptor) servicedescriptor;
    return (new NtlmAuthenticationService(ntlmservicedescriptor.getHost(),
      ntlmservicedescriptor.getWindowsDomain(), ntlmservicedescriptor.getAccountTemplate()));
  }

  @Override
  protected void attach() {
    super.attach();
    // Registration comes after super.attach(), and detach undoes it in reverse order, before
    // super.detach().
    context.attach(this, ServiceDescriptorRequest3.class);
  }

  @Override
  protected void detach() {
    context.detach(this, ServiceDescriptorRequest3.class);
    super.detach();
  }

  /**
   * Only a one-character input is changed, XORed with 23; empty or longer input comes back as its
   * char array unchanged.
   */
  private static char[] toChars(String stringx) {
    char[] achar = stringx.toCharArray();
    if (achar.length == 1) {
      achar[0] = (char) (achar[0] ^ 23);
    }

    return achar;
  }

  // Decodes an embedded string constant with a rotating XOR key.
  private static String decode(char[] achar) {
    int i;
    char c;
    i = achar.length;

    // The key is chosen by index mod 5, so index 0 uses 101, index 4 uses 23 and index 5 starts
    // over at 101; the array is changed in place and the result is interned.
    for (int j = 0; ((i = i) > j); j++) {
      c = 0;
      switch (j % 5) {
        case 0:
          c = 101;
          break;
        case 1:
          c = 103;
          break;
        case 2:
          c = 102;
          break;
        case 3:
          c = 78;
          break;
        default:
          c = 23;
          break;
      }
      achar[j] = (char) (achar[j] ^ c);
    }

    return (new String(achar)).intern();
  }
}
