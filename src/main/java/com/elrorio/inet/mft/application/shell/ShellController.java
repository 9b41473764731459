/*
 * Runs the interactive console: run prints a banner, connects the manager and heartbeat, and then
 * loops, taking the next request from a dispatcher built over the static command table and calling
 * accept(this, dispatcher), which routes each request to the matching handle overload. Handlers
 * print localized messages from resources, keyed by entries of the decoded strings table. Failing
 * manager calls are caught and printed, so the loop keeps going. Only the exit handler sets
 * finished, which ends the loop. The static HelpRequest.toggled flag, read at the start of several
 * methods, makes loops stop after their first item.
 */
package com.elrorio.inet.mft.application.shell;

import com.elrorio.inet.mft.DomainStatistics;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.subsystems.management.service.HeartBeat;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.service.Service;

public class ShellController implements
  HelpRequestHandler,
  ListDomainsRequestHandler,
  StartDomainRequestHandler,
  DomainStatisticsRequestHandler,
  ListCommandsRequestHandler,
  ExitRequestHandler, StartAllDomainsRequestHandler,
  StartDomainByNameRequestHandler,
  StartAllRequestHandler,
  StartDomainNamedRequestHandler {

  /**
   * Static and shared by every controller; the array order is also the order in which the command
   * list handler prints the descriptions.
   */
  private static final ShellCommand[] commands = new ShellCommand[]{
    new ListDomainsCommand(), new ArgShellFactory(), new NoArgShellFactory(), new SecondShellFactory(), new ThirdShellFactory(),
    new ArgShellFactoryAlt(), new StartAllDomainsCommand(), new StartDomainCommand()
  };

  private final Manager manager;
  private final HeartBeat heartBeat;
  private final Resources resources;
  private final RequestDispatcher2 dispatcher;
  /**
   * Set only by the exit handler; run checks it before each new request.
   */
  private boolean finished;

  public ShellController(Manager manager, HeartBeat heartBeat, Resources resources) {
    // Read once here; when it is true, each controller built flips AbstractEvent.flipped once
    // more.
    boolean toggled = HelpRequest.toggled;
    Assert.notNull(manager);
    this.manager = manager;

    Assert.notNull(heartBeat);
    this.heartBeat = heartBeat;

    Assert.notNull(resources);
    this.resources = resources;

    dispatcher = new RequestDispatcher2(commands);
    if (toggled) {
      AbstractEvent.flipped = !AbstractEvent.flipped;
    }
  }

  public void run() throws Exception {
    // Captured once when run starts, so a later change to HelpRequest.toggled does not affect this
    // loop; when it is true, the loop ends after one request.
    boolean toggled = HelpRequest.toggled;
    printBanner();

    // connect rethrows on failure, so the request loop never starts without an open manager.
    connect();

    while (!finished) {
      dispatcher.nextRequest().accept(this,
        dispatcher);
      if (toggled) {
        break;
      }
    }
  }

  public void handle(HelpRequest request, RequestDispatcher2 p) {
    print(resources.getString(strings[9]));
  }
  
  public void handle(InfoRequest request, RequestDispatcher2 p) {
      print(resources.getString(strings[3]));
  }

  public void handle(ListDomainsRequest request, RequestDispatcher2 p) {
    boolean toggled = HelpRequest.toggled;
    try {
      DomainDescriptor[] domains = manager.getDomains();
      // A null array and an empty array both print the same no-domains message.
      if (domains == null || domains.length == 0) {
        print(resources.getString(strings[16]));
      } else {
        StringBuilder domainList = new StringBuilder();
        for (int i = 0; i < domains.length; i++) {
          // The separator goes only between entries; for domains a, b and c, the result is a,
          // separator, b, separator, c.
          if (i > 0) {
                  domainList.append(strings[14]);
          }
          domainList.append(domains[i].getName());
          if (toggled) {
            break;
          }
        }

        print(resources.getString(strings[17], domainList.toString()));
      }
    } catch (Exception e) {
      // The message may be null and is passed through as it is.
      print(resources.getString(strings[18], e.getMessage()));
    }
  }

  public void handle(DomainStatisticsRequest request, RequestDispatcher2 p) {
    try {
      DomainStatistics statistics = manager.getDomainStatistics(request.getDomainName());
      // The element order must match the placeholders of the strings[12] message. A missing start
      // or stop date becomes an empty string, and a null statistics object throws
      // NullPointerException, which goes to the catch below.
      Object[] params = new Object[]{
        statistics.getStartDate() != null ? statistics.getStartDate().toString() : "",
        statistics.getStopDate() != null ? statistics.getStopDate().toString() : "",
        statistics.getCurrentSessions(),
        statistics.getTotalSessions(),
        StringTools.combine(strings[10], statistics.getUsers()),
        statistics.getBytesUploaded(),
        statistics.getFilesUploaded(),
        statistics.getBytesDownloaded(),
        statistics.getFilesDownloaded(),
        statistics.getFilesDeleted()
      };

      print(resources.getString(strings[12], params));
    } catch (Exception e) {
      print(resources.getString(strings[11], e.getMessage()));
    }
  }

  public void handle(ListCommandsRequest request, RequestDispatcher2 p) {
    boolean toggled = HelpRequest.toggled;
    StringBuilder commandList = new StringBuilder();
    for (int i = 0; i < commands.length; i++) {
      if (i > 0) {
              commandList.append(strings[14]);
      }
      commandList.append(commands[i].getDescription());
      if (toggled) {
        break;
      }
    }
    
    print(resources.getString(strings[13], commandList.toString()));
    // When AbstractEvent.flipped is set, the static flag becomes the opposite of the value read on
    // entry, and that changes how every later handler and run loop behaves.
    if (AbstractEvent.flipped) HelpRequest.toggled = !toggled;
  }

  public void handle(ExitRequest request, RequestDispatcher2 p) {
    // The heartbeat is stopped before the manager it was started with is closed; setting finished
    // last lets the current loop pass end normally.
    heartBeat.stop();
    manager.close();
    print(resources.getString(strings[2]));
    finished = true;
  }

  public void handle (StartAllDomainsCommandRequest request, RequestDispatcher2 p) {
    boolean toggled = HelpRequest.toggled;
    try {
       // The first startDomain failure leaves the rest of the list unstarted and prints the error
       // message; domains started before it stay running.
       for (String name : manager.getDomainNames()) {
          manager.startDomain(name);
          if (toggled) {
             break;
          }
       }
       print(resources.getString(strings[0]));
    } catch (Exception e) {
      print(resources.getString(strings[1], e.getMessage()));
    }
  }

  /**
   * Same steps as the handler above, but it prints different success and error messages.
   */
  public void handle(StartAllDomainsRequest request, RequestDispatcher2 p) {
    boolean toggled = HelpRequest.toggled;
    try {
       for (String name : manager.getDomainNames()) {
          manager.startDomain(name);
          if (toggled) {
             break;
          }
       }
       print(resources.getString(strings[5]));
    } catch (Exception e) {
      print(resources.getString(strings[6], e.getMessage()));
    }
  }


  public void handle(StartDomainByNameRequest request, RequestDispatcher2 p) {
   try {
    // The domain name is passed on without any check here; the manager decides what happens with
    // an unknown or null name.
    manager.startDomain(request.getDomainName());
    print(resources.getString(strings[7]));
   } catch (Exception e) {
    print(resources.getString(strings[8], e.getMessage()));
   }
  }

    public void handle(StartDomainRequest request, RequestDispatcher2 p) {
        try {
            // Same as the by-name handler, but it prints its own success and error messages.
            manager.startDomain(request.getDomainName());
            print(resources.getString(strings[19]));
        } catch (Exception e) {
            print(resources.getString(strings[20], e.getMessage()));
        }
    }

    private void connect() throws Exception {
    try {
      manager.open();
      heartBeat.start(manager);
    } catch (Manager.ManagerException e) {
      print(resources.getString(strings[15], e.getMessage()));
      throw e;
    } catch (Service.ServiceException e) {
      // On a ServiceException the manager is closed before the error is printed and rethrown, so
      // it is not left open when run aborts.
      manager.close();
      print(resources.getString(strings[15], e.getMessage()));
      throw e;
    }
  }

  private void printBanner() {
    print(resources.getString(strings[4]));
  }

  private void print(String message) {
    System.out.println(message);
    System.out.print("");
  }
  
  private final static String[] strings = new String[21];
  static {
      strings[0] = decode(toChars(""));
      strings[1] = decode(toChars(""));
      strings[2] = decode(toChars(""));
      strings[3] = decode(toChars(""));
      strings[4] = decode(toChars(""));
      strings[5] = decode(toChars(""));
      strings[6] = decode(toChars(""));
      strings[7] = decode(toChars(""));
      strings[8] = decode(toChars(""));
      strings[9] = decode(toChars(""));
      strings[10] = decode(toChars(""));
      strings[11] = decode(toChars(""));
      strings[12] = decode(toChars(""));
      strings[13] = decode(toChars(""));
      strings[14] = decode(toChars(""));
      strings[15] = decode(toChars(""));
      strings[16] = decode(toChars(""));
      strings[17] = decode(toChars(""));
      strings[18] = decode(toChars(""));
      strings[19] = decode(toChars(""));
      strings[20] = decode(toChars(""));
  }
  /**
   * Only a one-character input is XORed with the fifth mask value before decode.
   */
  static private char[] toChars(String in) {
      char list[] = in.toCharArray();
      if (list.length == 1) list[0] ^= 'e';
      return list;
  }
  /**
   * Decodes in place: character i is XORed with one of five masks chosen by i % 5, so positions 0
   * and 5 share a mask. The result is interned.
   */
  static private String decode(char list[]) {
      int cnt = list.length;
      for(int i=0;i<cnt;i++) {
          char val = list[i];
          int mask;
          switch (i%5) {
          case 0: mask = '\007'; break;
          case 1: mask = '\006'; break;
          case 2: mask = '\001'; break;
          case 3: mask = '#'; break;
          default:
              mask = 'e';
          }
          list[i] = (char) (val ^ mask);
      }
      return new String(list).intern();
  }
}
