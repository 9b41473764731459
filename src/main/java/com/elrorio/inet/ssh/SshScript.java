/*
 * Keeps an ordered, doubly linked chain of SshTask objects for one Ssh connection and moves from
 * one task to the next. addTask appends a task. That task becomes ACTIVE and is registered as an
 * SshListener on the Ssh if it is the first task or its predecessor is already complete, and it
 * runs at once if it has no start prompt. A task added behind an unfinished one is only linked in.
 * The protected fire methods notify script listeners: each copies the listener list under the lock
 * and makes the calls outside it.
 */
package com.elrorio.inet.ssh;

import java.io.Serializable;
import java.util.Vector;

/**
 * <p>This class represents an ssh script in memory </p>
 */
public class SshScript
    implements Serializable {
    //- SshScript (Ssh)
    public SshScript (Ssh ssh) {
        this.ssh = ssh;
    }
    
    //- SshScript (Ssh, String)
    public SshScript (Ssh ssh, String terminator) {
        this(ssh);
        // This terminator is set on every task added afterwards. When it is null, each task keeps
        // its own terminator.
        this.terminator = terminator;
    }
    
    
    //- isEmpty ()
    public boolean isEmpty () {
        // Emptiness is judged by firstTask alone.
        return (firstTask == null);
    }
    
    //- addTask ()
    public void addTask (SshTask task) {
        synchronized (this) {
            // The task is given a reference to this script before any activation.
            task.setScript(this);
            
            if (terminator != null) {
                task.setTerminator(terminator);
            }
            
            if (isEmpty()) {
                firstTask = task;
                lastTask = firstTask;
				// The first task is activated and registered for Ssh events straight away.
				lastTask.setStatus(SshTask.ACTIVE);
            	//Add this get response
            	ssh.addSshListener(lastTask);
            	//Fire right away if it has no start prompt
            	if(lastTask.getStartPrompt() == null) {
					lastTask.execute();
				}
            }
            else {
                // Appends the task after the current tail, then points the old tail's nextTask at
                // the new task.
                task.previousTask = lastTask;
                task.nextTask = null;
                lastTask = task;
                lastTask.previousTask.nextTask = lastTask;
                
                // The new task starts here only if its predecessor has already finished; otherwise
                // it stays linked but inactive.
                if (lastTask.previousTask.isComplete()) {
					lastTask.setStatus(SshTask.ACTIVE);
                	//Add this get response
                	ssh.addSshListener(lastTask);
                	//Fire right away if no start prompt
                	if(lastTask.getStartPrompt() == null) {
						lastTask.execute();
					}
                }
            }
        }
    }
    
    // - getTask()
    public SshTask getTask(String taskName) {
        // Scans from firstTask and returns the first task whose name equals taskName, or null if
        // none matches. Tasks with a null name never match.
        synchronized (this) {
            SshTask returnTask = null;
            
            SshTask temp = firstTask;
            while (temp != null) {
                String name = temp.getName();
                if (name != null && name.equals(taskName)) {
                    returnTask = temp;
                    break;
                }
                temp = temp.nextTask;
            }
            
            return returnTask;
        }
    }
    
    /**
     * Drops both ends of the chain, so isEmpty() becomes true and the next addTask starts a new
     * first task.
     */
    public void clear () {
        firstTask = null;
        lastTask = null;
    }
    
    //- addSshScriptListener ()
    public synchronized void addSshScriptListener (SshScriptListener listener) {
        listeners.addElement(listener);
    }
    
    //- removeSshScriptListener ()
    public synchronized void removeSshScriptListener (SshScriptListener listener) {
        // Removes only the first matching entry, so a listener added twice has to be removed
        // twice.
        if (listeners.contains(listener)) {
            listeners.removeElement(listener);
        }
    }
    
    //- fireTaskStart ()
    protected void fireTaskStart (SshTask task) {
        Vector listeners;
        
        // create event
        SshTaskStartEvent event = new SshTaskStartEvent(this, task);
        
        synchronized (this) {
            // Copying under the lock lets the callbacks run without holding it. A listener can
            // then add or remove listeners during the loop without changing this pass.
            listeners = (Vector)this.listeners.clone();
        }
        
        // fire event
        for (int i = 0;i < listeners.size();i++) {
            ((SshScriptListener)listeners.elementAt(i)).taskStart(event);
        }
    }
    
    //- fireTaskTimeout ()
    protected void fireTaskTimeout (SshTask task) {
        Vector listeners;
        
        // create event
        SshTaskTimeoutEvent event = new SshTaskTimeoutEvent(this, task);
        
        synchronized (this) {
            // Uses the same copy-then-notify pattern as fireTaskStart.
            listeners = (Vector)this.listeners.clone();
        }
        
        // fire event
        for (int i = 0;i < listeners.size();i++) {
            ((SshScriptListener)listeners.elementAt(i)).taskTimeout(event);
        }
    }
    
    //- fireTaskEnd ()
    protected void fireTaskEnd (SshTask task) {
        Vector listeners;
        
        //create event
        SshTaskEndEvent event = new SshTaskEndEvent(this, task);
        
        synchronized (this) {
            listeners = (Vector)this.listeners.clone();
        }
        
        // fire event
        for (int i = 0;i < listeners.size();i++) {
            ((SshScriptListener)listeners.elementAt(i)).taskEnd(event);
        }
    }
    
    //- fireTaskFailed ()
    protected void fireTaskFailed (SshTask task, Exception exception) {
        Vector listeners;
        
        // create event
        SshTaskFailedEvent event = new SshTaskFailedEvent(this, task, exception);
        
        synchronized (this) {
			listeners = (Vector)this.listeners.clone();
        }
        
        // fire event
        for (int i = 0;i < listeners.size();i++) {
            ((SshScriptListener)listeners.elementAt(i)).taskFailed(event);
        }
    }
    
    // - isComplete ()
    public boolean isComplete() {
    	synchronized(this) {
    		// Completion depends only on the tail task; when there are no tasks, the script counts
    		// as complete.
    		if(lastTask != null)
    	    	return lastTask.isComplete();
    		else
    			return true;
    	    }
	}

    /**
     * These fields are package-private, and SshSession reads lastTask directly to wait on the task
     * it added.
     */
    SshTask firstTask = null;
    SshTask lastTask = null;
    Ssh ssh = null;
    /**
     * Because this field is transient, it is null after deserialization.
     */
    private transient Vector listeners = new Vector();
    private boolean started = false;
    private String terminator;
}
