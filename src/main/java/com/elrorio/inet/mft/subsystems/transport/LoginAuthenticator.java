/*
 * Logs transfer sessions in by password or by public key. Each path posts requests to the event
 * context to load the account, runs a chain of account checks, fills the session with account,
 * groups and file system, and then fires a login success event. Both paths first fire a logout for
 * any account already on the session, so a repeated login is recorded as a logout followed by a
 * login. A failure at any step fires a failure event before rethrowing. handle() binds this object
 * on a connection so it receives authentication and key-map events.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.TransferEventHandler;
import com.elrorio.inet.KeyMapsEvent;
import com.elrorio.inet.KeyMapsEventHandler;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.AuthenticationEvent;
import com.elrorio.inet.mft.GroupLookupRequest;
import com.elrorio.inet.mft.AccountRequest3;
import com.elrorio.inet.mft.subsystems.FolderCreator;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.CredentialsUpdater;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileAccessException;
import com.elrorio.inet.vfs.VirtualFileDataSource;
import com.elrorio.inet.vfs.VirtualFileException;
import com.elrorio.inet.vfs.VirtualFileNotFoundException;
import com.elrorio.inet.vfs.VirtualFileStateException;
import com.elrorio.inet.vfs.VirtualFileSystem;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataReader;
import com.elrorio.util.io.DataTools;
import com.elrorio.util.keystore.files.Base64Codec;
import com.elrorio.util.keystore.files.OneLinePublicKeyCodec;
import com.elrorio.util.keystore.files.PemPublicKeyReader;
import com.elrorio.util.keystore.files.SshDsaPublicKeyCodec;
import com.elrorio.util.keystore.files.SshRsaPublicKeyCodec;
import com.elrorio.util.keystore.files.jce.JCEPublicKeyReader;

import java.net.InetAddress;
import java.security.PublicKey;
import java.util.Collection;
import java.util.List;

public class LoginAuthenticator implements CredentialsUpdater, TransferEventHandler, KeyMapsEventHandler {
   /**
    * Readers passed together to DataTools.read for each key file: PEM-wrapped and bare JCE
    * readers, Base64 SSH RSA/DSA codecs, and one-line RSA/DSA codecs.
    */
   private static final DataReader[] keyReaders;
   /**
    * Folder inside the account's file system whose entries are read as candidate public keys.
    */
   private static final String __keysFolder;
   private final EventContext eventContext;
   private final FolderCreator folderCreator;
   /**
    * When true, the loops in isKeyInFolder, getGroups and isKeyInStore stop after their first
    * entry, and a successful setPublicKey flips AbstractEvent.flag. Each method copies the value
    * into a local at entry, so a change during a call does not affect that call.
    */
   public static boolean singlePass;
   /**
    * Index 0 is the path prefix joined with key file names, 1 the key rejection message, 2 and 3
    * the toString parts, 4 the expired message, 5 a format taking the user name, and 6 the
    * disabled message.
    */
   private static final String[] __strings;

   static {
      String[] strings = new String[7];
      __keysFolder = decode(toChars(""));
      strings[0] = decode(toChars(""));
      strings[1] = decode(toChars(""));
      strings[2] = decode(toChars(""));
      strings[3] = decode(toChars(""));
      strings[4] = decode(toChars(""));
      strings[5] = decode(toChars(""));
      strings[6] = decode(toChars(""));
      __strings = strings;
      keyReaders = new DataReader[]{
         new PemPublicKeyReader(new JCEPublicKeyReader(decode(toChars("")), null)),
         new PemPublicKeyReader(new JCEPublicKeyReader(decode(toChars("")), null)),
         new JCEPublicKeyReader(decode(toChars("")), null),
         new JCEPublicKeyReader(decode(toChars("")), null),
         new Base64Codec<>(new SshRsaPublicKeyCodec(null)),
         new Base64Codec<>(new SshDsaPublicKeyCodec(null)),
         new OneLinePublicKeyCodec(new SshRsaPublicKeyCodec(null)),
         new OneLinePublicKeyCodec(new SshDsaPublicKeyCodec(null))};
   }

   /**
    * Both collaborators must be non-null, because every login path uses them.
    */
   public LoginAuthenticator(EventContext eventContext, FolderCreator folderCreator) {
      Assert.notNull(eventContext);
      this.eventContext = eventContext;
      Assert.notNull(folderCreator);
      this.folderCreator = folderCreator;
   }

   /**
    * One AccountRequest carries name, password and remote host, and the request supplies account,
    * groups and file system. Unlike the key path, this path does not call checkAccount,
    * checkAddress or getGroups.
    */
   public void setPassword(SessionContext session, String userName, String password) throws VirtualFileAccessException, VirtualFileException {
      try {
         this.fireLogout(session);
         com.elrorio.inet.AccountRequest request = this.eventContext.post(new com.elrorio.inet.AccountRequest(userName, password, session.remoteAddress.getHost()));
         Account account = request.getAccount();
         this.checkPhoneAuthentication(account);
         this.checkSecureMode(session, account);
         this.checkPasswordReset(account);
         this.initSession(session, account, request.getGroups(), request.getPermissions());
         this.fireLoginSuccess(session);
         return;
      } catch (Request.RequestException e) {
         this.fireLoginFailure(session, userName, e);
         throw new VirtualFileAccessException();
      } catch (Exception e) {
         this.fireLoginFailure(session, userName, e);
         throw VirtualFileException.wrap(e);
      }
   }

   /**
    * Existence, address, groups and file system come first, because the file system is needed to
    * search the keys folder before the key can be accepted. The shared phone, secure-mode and
    * reset checks run only after the key matches.
    */
   public void setPublicKey(SessionContext session, String userName, PublicKey key) throws VirtualFileAccessException, VirtualFileStateException, VirtualFileException {
      boolean toggle = singlePass;
      try {
         this.fireLogout(session);
         Account account = this.eventContext.post(new AccountRequest(userName)).getAccount();
         this.checkAccount(account, userName);
         this.checkAddress(session, account);
         Collection<Group> groups = this.getGroups(account);
         VirtualFileSystem fileSystem = this.createFileSystem(account, groups);
         this.verifyPublicKey(key, account.getBindedKeys(), fileSystem);
         this.checkPhoneAuthentication(account);
         this.checkSecureMode(session, account);
         this.checkPasswordReset(account);
         this.initSession(session, account, groups, fileSystem);
         this.fireLoginSuccess(session);
      } catch (Exception e) {
         this.fireLoginFailure(session, userName, e);
         throw VirtualFileException.wrap(e);
      }

      // Reached only when no exception was thrown, so the flag flips only after a successful key
      // login.
      if(toggle) {
         AbstractEvent.flag = !AbstractEvent.flag;
      }
   }

   public void handle(ProtocolEvent event) {
      ConnectionContext context = event.getState();
      context.bind(AuthenticationEvent.class, this);
      context.bind(KeyMapsEvent.class, this);
   }

   public void handleEvent(KeyMapsEvent service) {
      // Dispatches a fresh key-map event and copies its certificate and public key maps into the
      // caller's event.
      KeyMapsEvent current = (new KeyMapsEvent(this.eventContext)).dispatch();
      service.setMaps(current.getCertificateMap(), current.getPublicKeyMap());
   }

   @Override
   public String toString() {
      return __strings[2] + this.eventContext + __strings[3] + this.folderCreator + '}';
   }

   /**
    * When the account uses phone authentication, an exception from the posted request aborts the
    * login.
    */
   private void checkPhoneAuthentication(Account account) throws Exception {
      if(account.isUsePhoneAuthentication()) {
         this.eventContext.post(new AccountRequest3(account));
      }
   }

   /**
    * Must run before fireLoginSuccess, which reads session.account, and the fields are set before
    * applySessionLimits so the limits see this account.
    */
   private void initSession(SessionContext session, Account account, Collection<Group> groups, VirtualFileSystem fileSystem) {
      session.account = account;
      session.groups = groups;
      session.connection = fileSystem;
      session.applySessionLimits();
   }

   private void checkSecureMode(SessionContext session, Account account) throws Exception {
      // A secured account can only log in on a session in secure mode.
      if(account.isSecured() && !session.secureMode) {
         throw new VirtualFileStateException();
      }
   }

   private void checkPasswordReset(Account account) throws VirtualFileException {
      // Rejects an account flagged for a password reset only if it has logged in before, so an
      // account with a null last login date still gets in.
      if(account.isPasswordResetRequired() && account.getLastLoginDate() != null) {
         throw new VirtualFileNotFoundException();
      }
   }

   private void verifyPublicKey(PublicKey key, String[] keyAliases, VirtualFileSystem fileSystem) throws Exception {
      // The keys folder is searched first, and the key store is consulted only if no file there
      // matches.
      if(!this.isKeyInFolder(key, fileSystem) && !this.isKeyInStore(key, keyAliases)) {
         throw new Exception(__strings[1]);
      }
   }

   private void checkAccount(Account account, String userName) throws Exception {
      // A null account means the user was not found, and the message is formatted with the user
      // name.
      if(account == null) {
         throw new Exception(String.format(__strings[5], userName));
      }
      if(account.isExpired()) {
         throw new Exception(__strings[4]);
      }
      if(!account.isEnabled()) {
         throw new Exception(__strings[6]);
      }
   }

   private void checkAddress(SessionContext session, Account account) throws Exception {
      // A host that cannot be resolved throws UnknownHostException, which fails the login.
      InetAddress address = InetAddress.getByName(session.remoteAddress.getHost());
      account.verifyAddress(address);
   }

   private boolean isKeyInFolder(PublicKey key, VirtualFileSystem fileSystem) throws Exception {
      boolean stop = singlePass;
      // A missing keys folder means no match rather than an error.
      if(!fileSystem.resolve(__keysFolder).exists()) {
         return false;
      }
      for(FileInfo info : fileSystem.listFiles(__keysFolder)) {
         // skip the current and parent directory entries
         if(VirtualPathTools.getCurrent().equals(info.getName()) || VirtualPathTools.getParent().equals(info.getName())) {
            continue;
         }
         // A file that cannot be parsed reads as null, and key.equals(null) is false, so it is
         // simply skipped.
         if(key.equals(this.readPublicKey(fileSystem.resolve(__strings[0] + info.getName())))) {
            return true;
         }
         if(stop) {
            break;
         }
      }
      return false;
   }

   /**
    * Any read or cast failure returns null, so one bad file does not stop the search.
    */
   private PublicKey readPublicKey(VirtualFile file) {
      VirtualFileDataSource source = new VirtualFileDataSource(file);

      try {
         return (PublicKey) DataTools.read(source, keyReaders);
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Groups whose lookup returns null are dropped silently, while a failing lookup request
    * propagates and fails the login.
    */
   private Collection<Group> getGroups(Account account) throws Request.RequestException {
      boolean stop = singlePass;
      List<Group> groups = CollectionTools.newLinkedList();
      for(String name : account.getGroups()) {
         Group group = this.eventContext.post(new GroupLookupRequest(name)).getGroup();
         if(group != null) {
            groups.add(group);
         }

         if(stop) {
            break;
         }
      }

      return groups;
   }

   private boolean isKeyInStore(PublicKey key, String[] keyAliases) {
      boolean stop = singlePass;
      KeyMapsEvent service = (new KeyMapsEvent(this.eventContext)).dispatch();
      // Without bound aliases the loop never runs and the method returns false.
      String[] aliases = keyAliases != null ? keyAliases : new String[0];
      int length = aliases.length;
      int i = 0;
      while(i < length) {
         // Each alias bound to the account is looked up in the freshly dispatched key maps.
         if(key.equals(service.getPublicKey2(aliases[i]))) {
            return true;
         }
         i++;
         if(stop) {
            break;
         }
      }
      return false;
   }

   private VirtualFileSystem createFileSystem(Account account, Collection<Group> groups) throws Exception {
      // Builds the account's virtual file system from its groups, passing an empty path.
      return this.folderCreator.createFolder(account, "", groups);
   }

   private void fireLogout(SessionContext session) {
      // Fires nothing when the session has no account yet, as on a first login.
      if(session.account != null) {
         (new UserLogoutEvent(this.eventContext, session.localAddress, session.remoteAddress, session.account)).fire();
      }
   }

   private void fireLoginSuccess(SessionContext session) {
      UserLoginEvent.success(this.eventContext, session.localAddress, session.remoteAddress, session.account).fire();
   }

   private void fireLoginFailure(SessionContext session, String userName, Exception error) {
      // Falls back to toString so the failure event always carries text, even for exceptions
      // without a message.
      String message = error.getMessage() != null ? error.getMessage() : error.toString();
      UserLoginEvent.failure(this.eventContext, session.localAddress, session.remoteAddress, userName, message).fire();
   }

   // first step of the string decoding: flips the first char of one-char inputs
   private static char[] toChars(String value) {
      char[] chars = value.toCharArray();
      // For a one-char input the two steps combine, because decode then XORs index 0 with 114, so
      // the net key is 47 ^ 114 = 93.
      if(chars.length == 1) {
         chars[0] ^= 0x2f;
      }
      return chars;
   }

   // second step of the string decoding: XOR with a repeating five-value key
   private static String decode(char[] chars) {
      for(int i = 0; i < chars.length; i++) {
         int key;
         // The key repeats every five positions, so indexes 0, 5 and 10 use 114, and index 7 uses
         // 73.
         switch(i % 5) {
         case 0:
            key = 114;
            break;
         case 1:
            key = 7;
            break;
         case 2:
            key = 73;
            break;
         case 3:
            key = 92;
            break;
         default:
            key = 47;
            break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      // Interning makes equal decoded values share one String instance.
      return new String(chars).intern();
   }
}
