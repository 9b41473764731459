/*
 * Command-line entry point that runs a named trigger in a named domain after checking the domain's
 * event configuration. main parses the domain, trigger and help options, and createCommand builds
 * the command from both names. The inherited execute leads to process, which loads the domain
 * descriptor, reads its triggers, finds the one with the requested name and requires its event
 * class to be CurrentTimeEvent before calling runTrigger. Each failed check throws an exception
 * with a formatted message, which main prints. The exit status is 0 after a successful execute and
 * 1 on every other path.
 */
package com.elrorio.inet.mft.application.commands;

import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class RunTriggerCommand extends AbstractCommand {

	private static final Option domainOption;
	private static final Option triggerOption;
	private static final SingleOption helpOption;
	private static final CommandLine commandLine;
	
	private final String domainName;
	private final String triggerName;

	static {
		// Option names are decoded inline because strings is assigned in a later static block and
		// is still null here.
		domainOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
		triggerOption = new PairOption(decodeString(xorChars("")), decodeString(xorChars("")), false, Integer.MAX_VALUE);
		helpOption = new SingleOption(decodeString(xorChars("")), false, Integer.MAX_VALUE);

		commandLine = new CommandLine(new Option[]{domainOption, triggerOption, helpOption});

	}
    
	public static void main(String[] args) {
		try {
			commandLine.setArguments(args);
			// After usage is printed, the command still runs only when the inherited
			// stopAfterFirst flag is set. Otherwise control falls through to exit(1).
			if (commandLine.isSet(helpOption)){
				printUsage();
				if (stopAfterFirst) {
				    createCommand().execute();
		            System.exit(0);   
				}
			} else {
	        	createCommand().execute();
	            System.exit(0);   
	        }
		} catch (IllegalArgumentException iae){
			printUsage();
		} catch (Exception exc) {
			System.out.println(strings[7]+exc.getMessage());
		}
		System.exit(1);
	}
	
	private static void printUsage() {
		System.out.println(strings[6]);
        System.out.println();
        System.out.println(strings[2]);
        System.out.println();
        System.out.println(strings[3]);
        System.out.println(strings[4]);
        System.out.println(strings[5]);
	}

	private static RunTriggerCommand createCommand() throws Exception {
		String domainName = getStringValue(commandLine, domainOption, strings[1]);
		String triggerName = getStringValue(commandLine, triggerOption, strings[0]);
		return new RunTriggerCommand(getConfigurationFile(), domainName, triggerName);
	}

	public RunTriggerCommand(String configurationFile, String domainName, String triggerName) throws ManagerException {
		super(configurationFile);
		this.domainName = domainName;
		this.triggerName = triggerName;
	}

	@Override
	protected void process() throws Exception {
		DomainDescriptor domainDescriptor = managerSubsystem.getDomain(domainName);
		Trigger[] triggers = getTriggers(domainDescriptor);
		// A null array means the domain has no EventServiceDescriptor, and an empty array means it
		// has no triggers. Both are reported with the same message.
		if (triggers == null || triggers.length == 0) {
			throw new Exception(String.format(strings[10], domainName));
		}
		Trigger trigger = findNamed(triggerName, triggers);
		if (trigger == null) {
			throw new Exception(String.format(strings[9], triggerName, domainName));
		}
		// The checks run in this order so the error message names the first problem found: no
		// triggers, no matching name, or a trigger that is not time-based.
		if (!isCurrentTimeBased(trigger)) {
			throw new Exception(strings[11]);
		}
		// runTrigger receives only the two names, so the Trigger found above is used only for
		// validation.
		managerSubsystem.runTrigger(domainName, triggerName);
		System.out.printf(strings[8], triggerName);
	}
	
	private boolean isCurrentTimeBased(Trigger trigger) {
		// The Class objects are compared with ==, so a trigger whose event class is a subclass of
		// CurrentTimeEvent is rejected.
		return CurrentTimeEvent.class == trigger.getEventClass();
	}

	private Trigger[] getTriggers(DomainDescriptor domainDescriptor) {
		EventServiceDescriptor eventServiceDescriptor = 
			(EventServiceDescriptor)domainDescriptor.findServiceDescriptor(EventServiceDescriptor.class);
		// findServiceDescriptor is looked up by class and the result is cast; a missing service
		// gives null, which process treats like an empty list.
		return eventServiceDescriptor != null ? eventServiceDescriptor.getTriggers() : null;
	}

	/**
	 * The first trigger whose name equals name is returned. A trigger with a null name would throw
	 * here. When stopAfterFirst is set, only the first trigger is examined.
	 */
	private Trigger findNamed(String name, Trigger[] triggers) {
	    boolean check = stopAfterFirst;
	    
		for (Trigger trigger : triggers) {
			if (trigger.getName().equals(name)) {
				return trigger;
			}
            if(!check) continue;
            return null;
		}
 		return null;
	}
	
    /**
     * Only a one-character string is changed here, by XOR with 'J'.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 'J';
        }
        return chars;
    }

    /**
     * Characters are XORed in place with keys that cycle every five positions ('|', 'P', '?', 'R',
     * 'J'); for example, index 6 gives 6 % 5 = 1 and uses 'P'. The result is interned.
     */
    private static String decodeString(char[] chars) {
        int len = chars.length;
        char[] chars1 = chars;
        for(int i = 0; len > i; ++i) {
            char c = chars1[i];
            switch(i % 5) {
            case 0:
                c ^= '|';
                break;
            case 1:
                c ^= 'P';
                break;
            case 2:
                c ^= '?';
                break;
            case 3:
                c ^= 'R';
                break;
            default:
                c ^= 'J';
            }
            chars1[i] = c;
        }
        return new String(chars1).intern();
    }
    
	private static final String[] strings;
	
	static {
		// Entries are looked up by index in main, printUsage and process, so their order must
		// match those indexes.
		String[] strings1 = {"",
				"",
				"", //2
				"", //3
				"", //4
				"", //5
				"", //6
				"", //7
				"", //8
				"", //9
				"", //10
				""}; //11
 		String[] strings2 = new String[strings1.length];
		for(int i = 0; i < strings1.length; ++i) {
			strings2[i] = decodeString(xorChars(strings1[i]));
		}
		strings = strings2;
	}
}
