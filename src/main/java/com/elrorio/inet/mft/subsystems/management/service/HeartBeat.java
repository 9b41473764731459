/*
 * Polls the service context for ServerStatistics on a fixed schedule and reports each result to a
 * Listener. actualStart creates a daemon Timer that first runs requestServer after period
 * milliseconds, then again every period milliseconds. requestServer forwards the statistics to
 * onHeartBeat, or any Exception to onError. actualStop cancels that Timer, so it relies on
 * actualStart having run first.
 */
package com.elrorio.inet.mft.subsystems.management.service;

import com.elrorio.inet.mft.ServerStatistics;
import com.elrorio.util.Assert;
import com.elrorio.util.service.AbstractService;

import java.util.Timer;
import java.util.TimerTask;

public class HeartBeat extends AbstractService<Manager> {
  /**
   * Checked to be above zero in the constructor; the same value serves as both the initial delay
   * and the repeat interval, in milliseconds.
   */
  private final long period;
  private final Listener listener;
  private Timer timer;

  public HeartBeat(long period, Listener listener) {
    Assert.greater(period, 0L, texts[0]);
    this.period = period;
    Assert.notNull(listener);
    this.listener = listener;
  }

  @Override
  protected void actualStart() throws Exception {
    // A daemon timer thread does not keep the JVM alive on its own.
    timer = new Timer(texts[1], true);
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        requestServer();
      }
    }, period, period);
  }

  @Override
  protected void actualStop() {
    // Cancelling discards all future runs, while a run already executing is allowed to finish.
    timer.cancel();
  }

  private void requestServer() {
    try {
      ServerStatistics statistics = context.getServerStatistics();
      listener.onHeartBeat(this, statistics);
    } catch (Exception ex) {
      listener.onError(this, ex);
    }
  }

  private static final String[] texts = {decrypt(prepareKey("")), decrypt(prepareKey(""))};

  private static char[] prepareKey(String key) {
    char[] result = key.toCharArray();
    if (result.length == 1) {
      result[0] ^= 0x6c;
    }
    return result;
  }

  private static String decrypt(char[] value) {
    char[] chars = value;
    for (int i = 0, length = chars.length; i < length; ++i) {
      chars[i] ^= (i % 5 == 4) ? 0x6c : (i % 5 == 3) ? '.' : (i % 5 == 2) ? '{' : (i % 5 == 1) ? '?' : '&';
    }
    return new String(chars).intern();
  }

  public static interface Listener {

    void onHeartBeat(HeartBeat heartBeat, ServerStatistics statistics);

    void onError(HeartBeat heartBeat, Exception ex);

  }

  /**
   * Ignores both callbacks, for callers that need no heartbeat notifications.
   */
  public static class NullListener implements Listener {

    public void onHeartBeat(HeartBeat heartBeat, ServerStatistics statistics) {
    }

    public void onError(HeartBeat heartBeat, Exception ex) {
    }

  }

}
