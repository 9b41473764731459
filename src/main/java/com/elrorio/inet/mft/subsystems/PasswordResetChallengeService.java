/*
 * Issues and redeems password reset challenges. An AccountNameRequest or AccountDateRequest on a
 * domain creates a challenge whose id is the MD5 hash of the domain, the login, the time and a
 * random nonce; the date variant also emails a reset link. A later ChallengeRequest applies the
 * response as the new password through a PathEvent and marks the challenge used, and
 * ChallengeRequest2 looks a challenge up by id. All challenges live in one map keyed by id, which
 * is loaded from the DataFile on start and rewritten in full after each change. The public
 * handlers synchronize on the service.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.Md5Digest;
import com.elrorio.inet.PathEvent;
import com.elrorio.inet.mft.AccountDateRequest;
import com.elrorio.inet.mft.AccountNameRequest;
import com.elrorio.inet.mft.AccountNameRequestHandler;
import com.elrorio.inet.mft.ChallengeHandler;
import com.elrorio.inet.mft.ChallengeRequest;
import com.elrorio.inet.mft.ChallengeRequest2;
import com.elrorio.inet.mft.DomainRequest2;
import com.elrorio.inet.mft.EmailMessageRequest;
import com.elrorio.inet.mft.EmailSettingsRequest;
import com.elrorio.inet.mft.MailboxRequestHandler;
import com.elrorio.inet.mft.AccountDateRequestHandler;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.common.EmailResourceTemplate;
import com.elrorio.inet.mft.events.DomainCreatedEvent;
import com.elrorio.inet.mft.transport.web.accounts.password.Challenge;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.io.DataFile;
import com.elrorio.util.service.AbstractService;

import java.net.URI;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordResetChallengeService extends AbstractService<EventContext> implements DomainCreatedEvent.Handler, MailboxRequestHandler, ChallengeHandler,
AccountNameRequestHandler, AccountDateRequestHandler
{

  public PasswordResetChallengeService(DataFile<List<Challenge>> file)
  {
    // The file must be non-null, since both start and every save use it.
    Assert.notNull(file);

    challengeFile = file;
    logger = Logger.getLogger(strings[9]);

    logInit();
  }

  public void handle(DomainCreatedEvent event, EventContext context)
  {
    Domain domain = event.getDomain();
    // Each new domain gets this service attached for account-date and account-name requests; the
    // handler for DomainCreatedEvent is added in attachHandlers.
    domain.attach((Request.RequestHandler) this, AccountDateRequest.class);
    domain.attach((Request.RequestHandler) this, AccountNameRequest.class);
  }

  /**
   * Expired challenges are pruned first. An id that is not in the map sets a null challenge on the
   * request.
   */
  public synchronized void handleChallengeLookup(ChallengeRequest2 request, EventContext context)
  {
    removeExpired();
    request.setChallenge(challenges.get(request.getName()));
  }

  public synchronized void process(ChallengeRequest request, EventContext context) throws Request.RequestException
  {
    int count = eventCount;

    Challenge challenge = request.getChallenge();
    String response = request.getResponse();
    try
    {
      // Applies the response as the login's new password by creating and completing a PathEvent in
      // the challenge's domain. The domain is resolved by name through DomainRequest2 on the
      // service's own context.
      PathEvent.create(this.context.post(new DomainRequest2(challenge.getDomain())).getDomain(),
                challenge.getLogin(), response).complete();

      // After success the challenge is kept for one more hour and flagged used; redeemed at 10:20,
      // it expires at 11:20.
      Calendar cal = Calendar.getInstance();
      cal.add(Calendar.HOUR_OF_DAY, 1);
      challenge.setExpirationDate(cal.getTime());
      challenge.setUsed(true);
      // put replaces the stored entry under the same id, and then the whole map is written.
      challenges.put(challenge.getId(), challenge);
      saveChallenges();
    }
    catch (Exception e)
    {
      // If applying the password throws, the challenge's date and used flag are left untouched and
      // the cause is wrapped for the requester.
      throw new Request.RequestException(request, e);
    }

    if (count != 0) AbstractEvent.flipped = !AbstractEvent.flipped;
  }

  /**
   * Creates a challenge valid for 15 minutes from now (created at 10:00, it expires at 10:15) and
   * returns its id as the request's name.
   */
  public synchronized void handle(AccountNameRequest request, EventContext context) throws Request.RequestException
  {
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.MINUTE, 15);
    Challenge result = createChallenge(context, request.getAccount(), cal.getTime());
    // Stored before saving and removed again if a later step throws. saveChallenges logs its own
    // write errors, so a failed file write leaves the challenge in memory.
    challenges.put(result.getId(), result);
    try
    {
      request.setName(result.getId());
      saveChallenges();
    }
    catch (Throwable t)
    {
      challenges.remove(result.getId());
      throw new Request.RequestException(request, t);
    }
  }

  /**
   * The request supplies the expiration time. The reset email goes to the account's address, using
   * the request name as the link base, the alias as the target path and the limit as the maximum
   * password age.
   */
  public synchronized void handle(AccountDateRequest request, EventContext context)
      throws Request.RequestException
  {
    int count = eventCount;

    Account account = request.getAccount();
    Challenge result = createChallenge(context, account, request.getTimestamp());
    challenges.put(result.getId(), result);
    try
    {
      sendResetEmail(context, account.getEmailAddress(), request.getName(), request.getAlias(), request.getLimit(),
          result);

      saveChallenges();
    }
    catch (Throwable t)
    {
      // If building or sending the email throws, the challenge is removed so that no link-less
      // challenge stays in the map; a failed file write does not trigger this, because it is only
      // logged.
      challenges.remove(result.getId());
      throw new Request.RequestException(request, t);
    }

    if (AbstractEvent.flipped) eventCount = ++count;
  }

  /**
   * The map must be loaded before the handlers are attached, because the challenge map is null
   * until then and every handler uses it.
   */
  protected void actualStart() throws Exception
  {
    challenges = loadChallenges();
    logStart();
    attachHandlers();
  }

  /**
   * Only detaches handlers; the in-memory map is neither cleared nor written here.
   */
  protected void actualStop()
  {
    detachHandlers();
    logStop();
  }

  protected void actualDispose()
  {
    logDispose();
  }

  private void attachHandlers()
  {
    context.attach((Event.EventHandler) this, DomainCreatedEvent.class);
    context.attach((Request.RequestHandler) this, ChallengeRequest2.class);
    context.attach((Request.RequestHandler) this, ChallengeRequest.class);
  }

  private void detachHandlers()
  {
    context.detach((Event.EventHandler) this, DomainCreatedEvent.class);
    context.detach((Request.RequestHandler) this, ChallengeRequest2.class);
    context.detach((Request.RequestHandler) this, ChallengeRequest.class);
  }

  /**
   * Writes a snapshot list of all challenges. A write error is logged at WARNING and swallowed, so
   * callers never see it.
   */
  private void saveChallenges()
  {
    try
    {
      challengeFile.write(new ArrayList<>(challenges.values()));
    }
    catch (Exception e)
    {
      logSaveWarning(e);
    }
  }

  /**
   * Starts from an empty map when reading is not allowed or the read fails; otherwise it builds a
   * map keyed by challenge id.
   */
  private Map<String, Challenge> loadChallenges()
  {
    int count = eventCount;

    if (!challengeFile.readAllowed())
    {
      logReadNotAllowed();
      return CollectionTools.newMap();
    }

    try
    {
      List<Challenge> challengeList = challengeFile.read();
      Map<String, Challenge> result = CollectionTools.newMap();
      for (Challenge challenge : challengeList)
      {
        result.put(challenge.getId(), challenge);
        if (count != 0) return result;
      }

      return result;
    }
    catch (Exception e)
    {
      logLoadWarning(e);
      return CollectionTools.newMap();
    }
  }

  /**
   * Entries are removed through the key iterator, which allows dropping them during iteration
   * without a ConcurrentModificationException.
   */
  private void removeExpired()
  {
    int count = eventCount;

    Iterator it = challenges.keySet().iterator();
    while (it.hasNext())
    {
      String key = (String) it.next();
      if (challenges.get(key).isExpired()) it.remove();
      if (count != 0) break;
    }
  }

  private Challenge createChallenge(EventContext context, Account account, Date expirationDate)
  {
    // random nonce keeps reset tokens unguessable
    byte[] nonce = new byte[16];
    RANDOM.nextBytes(nonce);
    // Two challenges for the same login in the same millisecond still get different ids through
    // the nonce. The domain name and login are also kept on the challenge so that process can
    // later find the account.
    String id = HexFormat.formatData(
            new Md5Digest().transform(
                    StringTools.encode(context.getName() + account.getLogin() + System.currentTimeMillis()
                            + HexFormat.formatData(nonce, ""), strings[6])), "");
    Challenge challenge = new Challenge(id);
    challenge.setDomain(context.getName());
    challenge.setLogin(account.getLogin());
    challenge.setExpirationDate(expirationDate);

    return challenge;
  }

  /**
   * Mail settings are read from the service's own context, but the message is posted on the
   * context passed in. The link is built from the URL base, the target path, the maximum age,
   * emailPath and a final argument that ends with the challenge id.
   */
  private void sendResetEmail(EventContext context, String recipient, String challengeUrl, String targetPath,
                              int maxPasswordAge, Challenge challenge) throws Exception
  {
    Properties emailSettings = this.context.post(new EmailSettingsRequest()).getProperties();
    EmailResourceTemplate template = new EmailResourceTemplate(emailSettings);
    URI uri = template.createEmailUri(challengeUrl, targetPath, maxPasswordAge, emailPath,
            strings[1] + challenge.getId());
    template.setSubjectKey(strings[2], subjectKey);
    template.setBodyKey(strings[3],

            bodyKey, LinkFormatter.format(uri.toString()));

    template.setSender(emptyText);
    template.setRecipient(recipient);
    EmailMessageRequest request = new EmailMessageRequest(template);

    context.post(request);
  }

  private void logInit()
  {
    // Level checks come before logging so that toString is built only when CONFIG output is
    // enabled.
    if (logger.isLoggable(Level.INFO))
      logger.log(Level.INFO, strings[0]);
    if (logger.isLoggable(Level.CONFIG))
      logger.log(Level.CONFIG, toString());
  }

  private void logStart()
  {
    if (logger.isLoggable(Level.INFO))
      logger.log(Level.INFO, strings[11]);
    if (logger.isLoggable(Level.CONFIG))
      logger.log(Level.CONFIG, toString());
  }

  private void logStop()
  {
    if (logger.isLoggable(Level.INFO))
      logger.log(Level.INFO, strings[8]);
  }

  private void logDispose()
  {
    if (logger.isLoggable(Level.INFO))
      logger.log(Level.INFO, strings[7]);
  }

  private void logReadNotAllowed()
  {
    if (logger.isLoggable(Level.CONFIG))
      logger.log(Level.CONFIG, strings[4]);
  }

  private void logLoadWarning(Throwable t)
  {
    if (logger.isLoggable(Level.WARNING))
      logger.log(Level.WARNING, strings[5], t);
  }

  private void logSaveWarning(Throwable t)
  {
    if (logger.isLoggable(Level.WARNING))
      logger.log(Level.WARNING, strings[10], t);
  }

  private static final String emptyText = "";
  private static final String emailPath;
  private static final String subjectKey;
  private static final String bodyKey;

  /**
   * One SecureRandom shared by all challenge nonces.
   */
  private static final SecureRandom RANDOM = new SecureRandom();

  private final DataFile<List<Challenge>> challengeFile;
  private final Logger logger;

  /**
   * Map from id to challenge; null until actualStart loads it, and guarded by the service monitor
   * in the public handlers.
   */
  private Map<String, Challenge> challenges;

  public static int eventCount = 0;

  static
  {
    emailPath = decode(toXorChars(""));
    subjectKey = decode(toXorChars(""));
    bodyKey = decode(toXorChars(""));
    String[] str = new String[12];
    str[0] = decode(toXorChars(""));
    str[1] = decode(toXorChars(""));
    str[2] = decode(toXorChars(""));
    str[3] = decode(toXorChars(""));
    str[4] = decode(toXorChars(""));
    str[5] = decode(toXorChars(""));
    str[6] = decode(toXorChars(""));
    str[7] = decode(toXorChars(""));
    str[8] = decode(toXorChars(""));
    str[9] = decode(toXorChars(""));
    str[10] = decode(toXorChars(""));
    str[11] = decode(toXorChars(""));
    strings = str;
  }

  /**
   * A single character gets the last key here, before decode XORs it again with the position-0
   * key.
   */
  private static char[] toXorChars(String s) {
      char[] chars = s.toCharArray();
      // one-character strings get an extra XOR with the last key
      if (chars.length == 1) {
          chars[0] = (char) (chars[0] ^ 0x5d);
      }
      return chars;
  }

  /**
   * XORs each char in place with one of five keys chosen by index modulo 5, then interns the
   * result.
   */
  private static String decode(char chars[]) {
      for (int i = 0, l = chars.length; i < l; i++) switch (i % 5) {
          case 0:
              chars[i] = (char) (chars[i] ^ 0x56);
              break;

          case 1:
              chars[i] = (char) (chars[i] ^ 0xc);
              break;

          case 2:
              chars[i] = (char) (chars[i] ^ 0x2a);
              break;

          case 3:
              chars[i] = (char) (chars[i] ^ 0x27);
              break;

          default:
              chars[i] = (char) (chars[i] ^ 0x5d);
              break;
      }

      return (new String(chars)).intern();
  }

  private static final String strings[];
}
