package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.util.SshParameters;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class SshSession {
    
    private static final String[] strings = {decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    public SshSession (SshParameters parameters) throws SshException {
        this.parameters = new SshParameters(parameters);
        ssh = new Ssh(parameters);
        script = new SshScript(ssh);
    }
    
    public SshSession (String host, int port, String username, String password) throws SshException {
        this(new SshParameters(host, port, username, password));
    }
    
    public SshSession (String host, String username, String password) throws SshException {
        this(host, 22, username, password);
    }
    
    public synchronized void connect (int timeout) throws SshException {
        SshTask task = new SshTask(strings[1], shellPrompt, null, shellPrompt);
    	task.setTerminator(commandTerminator);
        task.setStartPromptRegex(promptIsRegex);
    	task.setEndPromptRegex(promptIsRegex);
        task.setRegexMatchLength(regexMatchLength);
        task.setCharacterSet(characterSet);
    	if (timeout > 0) {
    		task.setStartPromptTimeout(timeout);
    	    task.setEndPromptTimeout(timeout);
    	}
    	task.setDebug(ssh.getDebug());
    	task.setDebugStream(ssh.getDebugStream());

        script.addTask(task);
        task.setStatus(SshTask.RUNNING);
    	
    	// launch connect
    	if (timeout > 0) {
    		ssh.setTimeout(timeout);
    	}
    	ssh.connect();
    	
    	SshTask lastTask = script.lastTask;
    	{
    	    if (lastTask != null) {
    	        while ((lastTask != null) && !lastTask.isComplete() && !interrupted) {
    	            try {
    	                Thread.sleep(500);
    			    } 
    	            catch (Exception e) {
    			    }
    			}
    			
    			if (interrupted) {
    			    if (lastTask != null) {
        			    lastTask.cancel();
    			    }
    			    
    			    interrupted = false;
    			}
    			
    			if ((lastTask != null) && lastTask.isTimedOut()) { 
    				throw new SshTaskTimeoutException(lastTask);
    			}
    		}
    	}
    	
    	// clear lastTask
		script.clear();
    }
    
    public synchronized Ssh getSsh () {
        return ssh;
    }
    
    public synchronized void setSsh (Ssh ssh) {
        this.ssh = ssh;
    }
    
    public synchronized void connect () throws SshException {
        connect(-1);
    }
    
    public synchronized boolean getEcho () {
        return ssh.getEcho();
    }
    
    public synchronized void setEcho (boolean flag) {
        ssh.setEcho(flag);
    }
    
    public synchronized String send (String cmd, long timeout) throws SshException {
        SshTask task = new SshTask(null, cmd, shellPrompt);
        task.setTerminator(commandTerminator);
        task.setEndPromptRegex(promptIsRegex);
        task.setRegexMatchLength(regexMatchLength);
        task.setCharacterSet(characterSet);
		
        //set task timeout
		if (timeout > 0) {
		    task.setEndPromptTimeout(timeout);
		}
        
        //start debugging based on above objects
        task.setDebug(ssh.getDebug());
        task.setDebugStream(ssh.getDebugStream());
        
        script.addTask(task);

        // wait
        for (;;) {
            if (task.isComplete() || interrupted) {
                break;
            }
            
            try {
                Thread.sleep(pollingInterval);
            }
            catch (InterruptedException ex) {
            }
        }

        if (interrupted) {
            task.cancel();
            interrupted = false;
        }

        if (task.isTimedOut()) {
            throw new SshTaskTimeoutException(task);
        }
        
        String result = task.getResponse();
        
        script.clear();
        
        return result;
    }
    
    public synchronized String send (String cmd) throws SshException {
        return send(cmd, -1);
    }
    
    public synchronized String send (String cmd, String endPrompt) throws SshException {
        return sendWait(cmd, endPrompt);
    }
    
    public synchronized void sendNoWait (String cmd) throws IOException {
        OutputStream os = ssh.getOutputStream();
        os.write((cmd + commandTerminator).getBytes());
        os.flush();
    }
    
    public synchronized String sendWait (String cmd, String endPrompt, long timeout) throws SshException {
    	return sendWait(cmd, endPrompt, false, timeout);
    }
    
    public synchronized String sendWait (String cmd, String endPrompt, boolean endPromptIsRegex, long timeout) throws SshException {
        SshTask task = new SshTask(null, cmd, endPrompt);
        task.setTerminator(commandTerminator);
        task.setEndPromptRegex(endPromptIsRegex);
        task.setRegexMatchLength(regexMatchLength);
        task.setCharacterSet(characterSet);
        
        if (timeout > 0) {
		    task.setEndPromptTimeout(timeout);
		}
        
        //add as ssh listener and activate task
        script.addTask(task);

        // wait
        for (;;) {
            if (task.isComplete() || interrupted) {
                break;
            }
            
            try {
                Thread.sleep(pollingInterval);
            }
            catch (InterruptedException ex) {
            }
        }

        if (interrupted) {
            task.cancel();
            interrupted = false;
        }

		if (task.isTimedOut()) {
			throw new SshTaskTimeoutException(task);
        }

        String result = task.getResponse();
        
        script.clear();
        
        return result;
    }

    public void interrupt () {
        interrupted = true;
        debug(strings[0]);
    }
    
    public synchronized String sendWait (String cmd, String endPrompt) throws SshException {
        return sendWait(cmd, endPrompt, false, -1);
    }
	
	public synchronized String sendWait (String cmd, String endPrompt, boolean endPromptIsRegex) throws SshException {
		return sendWait(cmd, endPrompt, endPromptIsRegex, -1);
	}
    
    public synchronized void sendRaw (String output) throws IOException {
        OutputStream os = ssh.getOutputStream();
        os.write(output.getBytes());
        os.flush();
    }
    
    public synchronized void disconnect () {
        ssh.disconnect();
    }
    
    public synchronized String getShellPrompt () {
        return shellPrompt;
    }
    
    public synchronized void setShellPrompt (String prompt) {
        setShellPrompt(prompt, false);
    }

    public synchronized void setShellPrompt (String prompt, boolean isRegex) {
        shellPrompt = prompt;
        promptIsRegex = isRegex;
    }
    
    public synchronized boolean getDebug () {
        return ssh.getDebug();
    }
    
    public synchronized void setDebug (boolean flag) {
        ssh.setDebug(flag);
    }
    
    public synchronized void setDebugStream (PrintStream stream) {
        ssh.setDebugStream(stream);
    }
    
    public synchronized PrintStream getDebugStream() {
        return ssh.getDebugStream();
    }
    
    public synchronized String getCommandTerminator () {
        return commandTerminator;
    }
    
    public synchronized void setCommandTerminator (String commandTerminator) {
        this.commandTerminator = commandTerminator;
    }
    
    public synchronized void debug (String message) {
        ssh.debug(message);
    }
    
    public synchronized void pause (long time) {
        try {
            Thread.sleep(time);
        }
        catch (Exception ex) { }
    }
    
    public void addSshListener (SshListener listener) {
        synchronized (ssh) {
            ssh.addSshListener(listener);
        }
    }
    
    public void removeSshListener (SshListener listener) {
        synchronized (ssh) {
            ssh.removeSshListener(listener);
        }
    }
    
    public synchronized void setPollingInterval (int pollingInterval) {
        this.pollingInterval = pollingInterval;
    }
    
    public synchronized int getPollingInterval () {
        return pollingInterval;
    }
    
    public synchronized void setRegexMatchLength (int regexMatchLength) {
        this.regexMatchLength = regexMatchLength;
    }
    
    public synchronized int getRegexMatchLength () {
        return regexMatchLength;
    }
    
    public synchronized void setCharacterSet (String characterSet) {
        this.characterSet = characterSet;
    }
    
    public synchronized String getCharacterSet () {
        return characterSet;
    }
    
    private String shellPrompt = "";
    private boolean promptIsRegex = false;
    private String commandTerminator = "\n";
    private Ssh ssh;
    private SshScript script;
    private int pollingInterval = 100;
    private int regexMatchLength = 20;
    private String characterSet = null;
    private boolean interrupted = false;
    private SshParameters parameters;
    
    
    private static char[] decodeChars(String s0) {
    	char[] arr = s0.toCharArray();
        
        if (arr.length == 1) {
    		arr[0] ^= 'B';
    	}
        
        return arr;
    }

    private static String decodeString(char[] arr) {

    	for (int i = 0, len = arr.length; i < len; i++) {
    		char a = 0;
    		switch(i % 5) {
    		case 0: a = 'y';  break;
    		case 1: a = '\u001a';  break;
    		case 2: a = '\u000b';  break;
    		case 3: a = 'j';  break;
    		default: a = 'B';  break;    		
        }
		arr[i] = (char)(arr[i] ^ a);
        }

    	return new String(arr).intern();
    }
}
