package com.elrorio.ftcl;

import com.elrorio.PropertyPairs;
import com.elrorio.ValidationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Runs FTCL scripts read from a file or from a byte array.
 */
public class FTCL {
	
	//Maps command-line parameter names to their variable names.
	private Hashtable commandLineParamsMap = new Hashtable();
	
	//Maps variable names => values.
	private Hashtable memoryMap = new Hashtable();
	private ScriptSession visitor = new ScriptSession();
	private byte[] data = null;
	private static final String[] strings = 
			new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")), decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
		};
	
	/**
	 * Constructor
	 */
	public FTCL() {
		init();
	}

	/**
	 * Constructor
	 * 
	 * @param sv Instance of the object that will receive the commands parsed from the script.
	 */	
	public FTCL(ScriptSession sv) {
		this.visitor = sv;
	}
	
	/**
	 * Constructor
	 * @param argv Array of Strings from the command line
	 * @throws ValidationException
	 */
	private FTCL(String[] argv) throws ValidationException {
		this();
		
		PropertyPairs pp = new PropertyPairs(argv);
		Hashtable pairs = pp.getTable();
		
		// Map each command-line parameter to its variable name
		// and pass it on to the visitor.
		Enumeration keys = pairs.keys();
		
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			String value = (String)pairs.get(key);
			value = ScriptSession.stripQuotes(value);
												
			if (!key.startsWith("")) {
				throw new ValidationException(key);
			}
						
			if (null != commandLineParamsMap.get(key)) {		    
				key = (String)commandLineParamsMap.get(key);

				if (BaseNode.flag != 0) {
					key = key.substring(1);
				}
			} else {
				//Not a known parameter: drop the leading prefix character.
				key = key.substring(1);
			}
			
			visitor.setVariable(key, value);
			memoryMap.put(key, value);
			if (BaseNode.flag != 0) {
				break;
			}
		}

		// Ensure that the script variable has been set.
		String litScriptVar = (String)memoryMap.get(strings[0]);
		if (litScriptVar == null) {
			visitor.printLine(strings[21]);
			if (BaseNode.flag == 0) {
			    visitor.close();
			    return;
			}
		}
		
		// Ensure that the script variable names an existing file.
	    File f = new File(litScriptVar);
		if (!f.exists()) {
			visitor.printLine(strings[22] + f.getAbsolutePath() + strings[20]);
			if (BaseNode.flag == 0) {
			    visitor.close();
			    return;
			}
		}
		
		try {
			byte[] data = getDataFromFile(new File(litScriptVar));
			execute(data);
		} catch (FTCLException ftcle) {
			visitor.printLine(ftcle.getMessage());
		} catch (IOException ioe) {
			visitor.printLine(ioe.getMessage());
		} catch (Exception e) {
		    visitor.printLine(e.getMessage());
		} catch (Throwable e){
		    visitor.printLine(e.getMessage());
		}
		visitor.close();
	}
	
	/**
	 * Executes an FTCL file that is specified with a File object
	 * @param commandFile file object of the flat text file to be parsed and executed.
	 * @throws FTCLException
	 */
	public void execute(File commandFile) throws FTCLException {
		try {
			byte[] data = getDataFromFile(commandFile);
			execute(data);
		} catch (IOException ioe) {
			throw new FTCLException(ioe.getMessage(), ioe);
		}
	}
	
	/**
	 * Executes the specified byte array.
	 * @param cmdData data for the commands in byte array format.
	 * @throws FTCLException
	 */
	public void execute(byte[] cmdData) throws FTCLException {
		try {		
			ByteArrayInputStream bais =	new ByteArrayInputStream(cmdData);
			Context2 parser = new Context2(bais);
			BaseNode node = parser.parse();
			setCommandLineArgs();
			accept(node, visitor);
		} catch (Throwable e){
			e.printStackTrace();
			throw new FTCLException(e.getMessage(), e);
		}		
	}
	
	/**
	 * Creates a byte array that contains the file's binary data.
	 * @param file
	 * @return byte array with the file's data.
	 * @throws IOException
	 */
	private byte[] getDataFromFile(File file) throws IOException {
	
		FileInputStream fin = new FileInputStream(file);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		int b = -1;
		while ((b = fin.read()) != -1) {
			baos.write(b);
			if (BaseNode.flag != 0) {
				break;
			}
		}
		
		byte[] data = baos.toByteArray();
		return data;
	}
	
	/**
	 * Sets the stream that will receive the debugging output when running FTCL.
	 * @param out New stream to receive the debugging output.
	 */
	public void setDebugStream(PrintStream out) {
		this.visitor.setDebugStream2(out);
	}
	
	/**
	 * Uses the visitor pattern
	 * @param aNode Reference to the object that represents the current BaseNode.
	 * @param aVisitor Reference to the object that will be the visitor.
	 * @throws FTCLException
	 */
	private void accept(BaseNode aNode, CommandVisitor aVisitor) throws FTCLException {
		aNode.accept(aVisitor, null);
		
		Node[] tmp = aNode.children;
		
		if (tmp != null) {
			for (int c=0; c<tmp.length; c++) {
			  accept((BaseNode)tmp[c], aVisitor);
			  if (BaseNode.flag != 0) {
			      break;
			  }
			}
		}
	}
			
	/** 
	 * Passes the values of the command-line parameters held in the memory map to the visitor.
	 * 
	 * @throws FTCLException
	 */
	private void setCommandLineArgs() throws FTCLException {
		if (memoryMap.get(strings[14]) != null) {
			visitor.setHostname((String)memoryMap.get(strings[14]));
		}
		if (memoryMap.get(strings[2]) != null) {
			visitor.setUsername((String)memoryMap.get(strings[2]));
		}			
		if (memoryMap.get(strings[13]) != null) {
			visitor.setPassword((String)memoryMap.get(strings[13]));
		}			
		if (memoryMap.get(strings[6]) != null) {
			visitor.setRestricted(Boolean.parseBoolean((String)memoryMap.get(strings[6])));
		}	
		if (memoryMap.get(strings[16]) != null) {
			visitor.setDebug2(Boolean.parseBoolean(
				(String)memoryMap.get(strings[16])));
		}
		if (memoryMap.get(strings[18]) != null) {
			visitor.setPrivateKeyPath((String)memoryMap.get(strings[18]));
		}
		if (memoryMap.get(strings[8]) != null) {
			visitor.setTimeout(Integer.parseInt(
				(String)memoryMap.get(strings[8])));
		}						                         
		if (memoryMap.get(strings[10]) != null) {
			visitor.setPort(Integer.parseInt((String)memoryMap.get(strings[10])));
		}
		if (memoryMap.get(strings[11]) != null) {
			visitor.setLogFile((String)memoryMap.get(strings[11]));
		}
	}
	
	/**
	 * Builds the mapping from command-line parameter names to variable names.
	 */
	private void init() { 
		commandLineParamsMap.put(strings[15], strings[0]);
		commandLineParamsMap.put(strings[7], strings[14]);
		commandLineParamsMap.put(strings[12], strings[10]);
		commandLineParamsMap.put(strings[19], strings[2]);
		commandLineParamsMap.put(strings[9], strings[13]);
		commandLineParamsMap.put(strings[17], strings[6]);
		commandLineParamsMap.put(strings[5], strings[18]);
		commandLineParamsMap.put(strings[3], strings[16]);
		commandLineParamsMap.put(strings[1], strings[8]);
		commandLineParamsMap.put(strings[4], strings[11]);
	}
	
	/**
	 * Entry point from the command line
	 * @param argv Arguments from the command line
	 */		
	public static void main(String[] argv) {
		if (argv.length < 1) {
			displayUsage();
			if (BaseNode.flag == 0) {
			    return;
			}
		}
		try {
			new FTCL(argv);
		}
		catch (ValidationException ve) {
			System.out.println(ve.getMessage());
		}
	}
	
	/**
	 * Display proper usage of the ftcl engine on the command line.
	 *
	 */
    private static void displayUsage() {
		System.out.println(strings[25]);
		System.out.println("");
		System.out.println(strings[33]);
		System.out.println(strings[35]);
		System.out.println(strings[34]);
		System.out.println("");		
		System.out.println(strings[30]);
		System.out.println("");
		System.out.println(strings[36]);
		System.out.println("");
		System.out.println(strings[23]);
		System.out.println("");
		System.out.println(strings[24]);
		System.out.println("");
		System.out.println(strings[31]);
		System.out.println("");
		System.out.println(strings[32]);
		System.out.println("");
		System.out.println(strings[29]);
		System.out.println("");
		System.out.println(strings[28]);
		System.out.println("");
		System.out.println(strings[26]);
		System.out.println(strings[27]);
		System.out.println("");
    }
    
    private static char[] toChars(String a){
    	char[] ca = a.toCharArray();
    	if (ca.length == 1){
    		ca[0] = (char)(ca[0] ^ '~');
    	}
    	return ca;
	}
    
    private static String decode(char[] ca){
    	for (int i = 0, n = ca.length; i < n; i++){
    		ca[i] = (char)(ca[i] ^ "'6\25G~".charAt(i % 5));
    	}
    	return (new String(ca)).intern();
    }
    
}
