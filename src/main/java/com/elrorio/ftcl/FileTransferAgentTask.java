package com.elrorio.ftcl;

import java.io.File;
import java.util.Vector;

import org.apache.tools.ant.Task;

/**
 * <p>
 * Ant task that runs an FTCL script through {@link FTCL#main(String[])}.
 * </p>
 */
public class FileTransferAgentTask extends Task {

	private String scriptFile;
	private String hostname;
	private String username;
	private String password;
	private boolean secure;
	private String keyFile;
	private String logFile;	
	private boolean debug = true;
	
	private static final String[] strings =
		new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars(""))};
	
	/**
	 * Triggers running the script.
	 */
	public void execute () {
		Vector argv = new Vector();
		
		if (scriptFile != null) {
			if (new File(scriptFile).exists() == false) {
				throw new RuntimeException(strings[10] + scriptFile + strings[2]);
			}
			
			argv.add(strings[6]);
			argv.add(scriptFile);
			if (BaseNode.flag != 0) {
				throw new RuntimeException(strings[9]);
			}
		} else {
			throw new RuntimeException(strings[9]);
		}
		
		if (hostname != null) {
			argv.add(strings[3]);
			argv.add(hostname);
		}
		
		if (username != null) {
			argv.add(strings[1]);
			argv.add(username);
		}
		
		if (password != null) {
			argv.add(strings[0]);
			argv.add(password);
		}
		
		if (secure == true) {
			argv.add(strings[8]);
			argv.add(strings[5]);
		}
				
		if (keyFile != null) {
			argv.add(strings[4]);
			argv.add(keyFile);
		}
		
        if (logFile != null) {
            argv.add(strings[7]);
            argv.add(logFile);
        }
		
		String[] stringArgv = new String[argv.size()];
		for (int c=0; c<stringArgv.length; c++) {
			stringArgv[c] = (String)argv.get(c);
			if (BaseNode.flag != 0) {
				break;
			}
		}
				
		try {
			FTCL.main(stringArgv);
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
 		}
	}
	
	/**
	 * Set the name of the script file to use.
	 * @param aScriptFile
	 */
	public void setScriptFile(String aScriptFile) {
		this.scriptFile = aScriptFile;
	}
	
	/**
	 * Get the current name of the script file to use
	 * @return The script file to use
	 */
	public String getScriptFile() {
		return this.scriptFile;
	}
	
	/**
	 * Get the current debug setting.
	 * @return the current debug setting
	 */
	public boolean isDebug() {
		return this.debug;
	}
	
	/**
	 * Hostname to use in the script.
	 * @return the hostname to use in the script
	 */
	public String getHostname() {
		return this.hostname;
	}
	
	/**
	 * The key file currently in use.
	 * @return the key file currently in use
	 */
	public String getKeyFile() {
		return this.keyFile;
	}
	
	/**
	 * The logfile currently in use
	 * @return current logfile currently in use
	 */
	public String getLogFile() {
		return this.logFile;
	}
	
	/**
	 * The password for the username in use.
	 * @return the password for the username in use
	 */
	public String getPassword() {
		return this.password;
	}
	
	/**
	 * Whether to use secure mode
	 * @return true to use secure mode
	 */
	public boolean isSecure() {
		return this.secure;
	}
	
	/**
	 * The username to use when connecting
	 * @return the username to use when connecting
	 */
	public String getUsername() {
		return this.username;
	}
	
	/**
	 * Whether to display debugging messages.
	 * <br><b>Valid values</b>: true=on; false=off.
	 * <br><b>Default</b>: true
	 * @param aDebug
	 */
	public void setDebug(boolean aDebug) {
		this.debug = aDebug;
	}
	
	/**
	 * The hostname to use in the script
	 * @param aHostname The hostname to use in the script
	 */
	public void setHostname(String aHostname) {
		this.hostname = aHostname;
	}
	
	/**
	 * The key file to use
	 * @param aKeyFile The key file to use
	 */
	public void setKeyFile(String aKeyFile) {
		this.keyFile = aKeyFile;
	}
	
	/**
	 * The logfile to use
	 * @param aLogFile The logfile to use
	 */
	public void setLogFile(String aLogFile) {
		this.logFile = aLogFile;
	}
	
	/**
	 * The password to use to validate the username
	 * @param aPassword The password to use to validate the username
	 */
	public void setPassword(String aPassword) {
		this.password = aPassword;
	}
	
	/**
	 * The secure option to use
	 * @param aSecure The secure option to use
	 */
	public void setSecure(boolean aSecure) {
		this.secure = aSecure;
	}
	
	/**
	 * The username to use when connecting
	 * @param aUsername The username to use when connecting
	 */
	public void setUsername(String aUsername) {
		this.username = aUsername;
	}

	/**
	 * Runs the task with a fixed script file.
	 * @param argv
	 */
	public static void main(String[] argv) {
		FileTransferAgentTask task = new FileTransferAgentTask();
		task.setScriptFile(strings[11]);
		task.execute();
	}	

    private static char[] toChars(String a){
    	char[] ca = a.toCharArray();
    	if (ca.length == 1){
    		ca[0] = (char)(ca[0] ^ '3');
    	}
    	return ca;
	}
    
    private static String decode(char[] ca){
    	for (int i = 0, n = ca.length; i < n; i++){
    		ca[i] = (char)(ca[i] ^ "Y]W23".charAt(i % 5));
    	}
    	return (new String(ca)).intern();
    }
    
}
