package com.elrorio.ftcl;

/**
 * Exception raised while running an FTCL script.
 * 
 */
public class FTCLException extends Exception {
	
	private Throwable source = null;
    public static int errorCode = 0;
	/**
	 * Constructor
	 * @param aMessage
	 */
	public FTCLException(String aMessage) {
		super(aMessage);
	}
	
	/**
	 * Constructor
	 * @param aMessage
	 * @param aSource Throwable
	 */
	public FTCLException (String aMessage, Throwable aSource) {
		super(aMessage);
		this.source = aSource;
	}
	
	/**
	 * Returns the Throwable which generated this exception
	 * @return Throwable this exception's source
	 */
	public Throwable getSource() {
		return this.source;
	}
}
