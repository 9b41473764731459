/*
 * Base for server-side SSH user authentication: registers the userauth message assemblers and
 * request message types on a connection, and keeps a table mapping names to BindHandlers for the
 * services a client may request. Subclasses receive the authentication requests and report the
 * outcome through authenticationCompleted or authenticationFailed. On completion, the requested
 * service is looked up and bound to the connection before the success message goes out, or the
 * connection is disconnected when no service has that name. The optional banner goes out at most
 * once per connection, tracked through a connection attribute.
 */
package com.elrorio.inet.ssh.impl.v2.services;

import com.elrorio.inet.BindHandler;
import com.elrorio.inet.ssh.impl.common.SshMsgAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgUserauthBannerAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgUserauthFailureAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgUserauthRequestAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgUserauthRequestNoneAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgUserauthRequestPasswordAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgUserauthRequestPublickeyAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgUserauthRequestResponseAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgUserauthRequestSubAssembler;
import com.elrorio.inet.ssh.impl.v2.assemblers.SshMsgUserauthSuccessAssembler;
import com.elrorio.inet.ssh.impl.v2.common.AbstractService;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthBanner;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthFailure;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequestNone;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequestPassword;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequestPublickey;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthRequestUnknown;
import com.elrorio.inet.ssh.impl.v2.messages.SshMsgUserauthSuccess;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.CredentialsUpdater;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class ServerAuthenticationService extends AbstractService
  implements BindHandler, SshMsgUserauthRequest.Handler
{
  /**
   * Connection attribute key; its presence records that the banner has already been sent on that
   * connection.
   */
  protected static final String BANNER_SENT_KEY;
  /**
   * Shared by every instance and built once; the request assembler delegates to sub-assemblers for
   * the none, password and publickey methods.
   */
  protected static final SshMsgAssembler[] ASSEMBLERS;
  protected final CredentialsUpdater authenticationService;
  protected final String banner;
  /**
   * Raw HashMap from service name to BindHandler, with no synchronization; registering the same
   * name again replaces the earlier handler.
   */
  protected final Map services;
  private static final String[] strings;

  protected ServerAuthenticationService(CredentialsUpdater authenticationService, String banner)
  {
    Assert.notNull(authenticationService);
    this.authenticationService = authenticationService;
    this.banner = banner;
    services = new HashMap();
  }

  public void bindService(String name, BindHandler handler)
  {
    Assert.notNull(name);
    Assert.notNull(handler);
    services.put(name, handler);
  }

  public void unbindService(String name)
  {
    services.remove(name);
  }

  public BindHandler getService(String name)
  {
    return (BindHandler)services.get(name);
  }

  public String[] getServices()
  {
    // Returns a new array of the registered names in HashMap iteration order, so callers cannot
    // change the table through it.
    Collection list = services.keySet();
    return (String[])list.toArray(new String[list.size()]);
  }

  public boolean bind(ConnectionContext connection)
  {
    // Assemblers are bound before the message handlers, and the method returns true
    // unconditionally.
    bindMessageAssemblers(connection, ASSEMBLERS);
    bindSessionEvents(connection);

    return true;
  }

  protected void bindSessionEvents(ConnectionContext connection)
  {
    connection.bind(SshMsgUserauthRequestNone.class, this);
    connection.bind(SshMsgUserauthRequestPassword.class, this);
    connection.bind(SshMsgUserauthRequestPublickey.class, this);
    connection.bind(SshMsgUserauthRequestUnknown.class, this);
  }

  protected void authenticationCompleted(ConnectionContext connection, String username, String serviceName)
  {
    // The request handler is detached first, then the named service is bound. Success is sent only
    // if a handler exists under serviceName; otherwise the connection is dropped with reason code
    // 7.
    connection.unbind(SshMsgUserauthRequest.class, this);

    if (startService(connection, serviceName))
      sendSuccessMessage(connection);
    else
      disconnect(connection, 7, strings[1]);
  }

  protected void authenticationFailed(SessionContext attributes, ConnectionContext connection, String[] otherAuth)
  {
    // Session attributes are cleared before the failure reply, which reports partialSuccess as
    // false and lists otherAuth as the methods still open.
    attributes.clearSession();
    sendFailureMessage(connection, otherAuth, false);
  }

  protected boolean startService(ConnectionContext connection, String serviceName)
  {
    BindHandler handler = (BindHandler)services.get(serviceName);
    if (handler != null)
    {
      handler.bind(connection);
      return true;
    }

    return false;
  }

  protected void sendBannerMessage(ConnectionContext connection)
  {
    // Skips when the banner fails StringTools.isValidString or the attribute is already set. The
    // flag is stored only after send() returns, so a send that throws leaves it unset.
    if (!StringTools.isValidString(banner) || connection.getAttribute(BANNER_SENT_KEY) != null)
      return;

    new SshMsgUserauthBanner(connection, banner, strings[0]).send();

    connection.setAttribute(BANNER_SENT_KEY, Boolean.TRUE);
  }

  protected void sendFailureMessage(ConnectionContext connection, String[] otherAuth, boolean partialSuccess) {
    new SshMsgUserauthFailure(connection, otherAuth, partialSuccess).send();
  }

  protected void sendSuccessMessage(ConnectionContext connection) {
    new SshMsgUserauthSuccess(connection).send();
  }

  static {
    BANNER_SENT_KEY = xorDecode(toMaskedChars(""));
    char[][] shuffled = {
      toMaskedChars(""),
      toMaskedChars(""),
    };
    strings = new String[shuffled.length];
    for (int i = 0; i < shuffled.length; i++)
      strings[i] = xorDecode(shuffled[i]);

    ASSEMBLERS = new SshMsgAssembler[] { new SshMsgUserauthBannerAssembler(), new SshMsgUserauthFailureAssembler(), new SshMsgUserauthRequestAssembler(new SshMsgUserauthRequestSubAssembler[] { new SshMsgUserauthRequestNoneAssembler(), new SshMsgUserauthRequestPasswordAssembler(), new SshMsgUserauthRequestPublickeyAssembler() }), new SshMsgUserauthRequestResponseAssembler(), new SshMsgUserauthSuccessAssembler() };
  }

  private static char[] toMaskedChars(String input)
  {
    char[] chars = input.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 0x2C);
    }
    return chars;
  }

  // Decodes an obfuscated string constant with a rotating XOR key
  private static String xorDecode(char[] chars) {
    // The same in-place XOR as decodeString elsewhere, but with this class's own five keys;
    // indexes 4 and 9 both use 0x2c, and the array argument is overwritten.
    for (int i = 0, e = chars.length; i < e; i++) {
      final int k;
      switch (i % 5) {
        case 0: k = 0x6c; break;
        case 1: k = 0x73; break;
        case 2: k = 0x19; break;
        case 3: k = 0x28; break;
        default: k = 0x2c;
      }
      chars[i] = (char)(chars[i] ^ k);
    }
    return new String(chars).intern();
  }
}
