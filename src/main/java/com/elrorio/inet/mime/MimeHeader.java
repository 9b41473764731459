package com.elrorio.inet.mime;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.email.EmailAddressList;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;
import com.elrorio.util.event.AbstractEvent;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class MimeHeader 
		implements MimeConstants, Serializable
{
    private static final byte[] SEPARATOR = {SEMI_COLON};
    
    protected String name;
    protected String value;

    private Vector attributes = null;

    private boolean folding = true;
    private boolean folded = false;
    
    public MimeHeader() throws MimeException
    {
        this("", "", strings[17]);
    }


    public MimeHeader(String name, String value) throws MimeException
    {
        this(name, value, strings[17]);
    }
    
    /**
     *  Constructor - constructs a MimeHeader
     *
     *@param  name      A <code>String</code> representing the header name
     *@param  value     A <code>String</code> representing the header value
     *@param  encoding  A <code>String</code> representing the encoding of <code>name</code>
     *                  and <code>value</code>.
     * @throws MimeException 
     * @see #MimeHeader(byte[])
     */
    public MimeHeader(String name, String value, String encoding) throws MimeException
    {
        this.name = name;
        this.value = value;        
        attributes = new Vector();
        try
        {
	        this.value = encodeHeaderValue(name, value, encoding);
        }
        catch (UnsupportedEncodingException e) 
        {
        	throw new MimeException(strings[0] + encoding);
		}
    }


    /**
     *  Constructor - takes a byte array representation of a MimeHeader and parses it.
     *
     *@param  data   An array of <code>byte</code>s representing the MIME header,
     *      and all associated values
     * @throws MimeException 
     */
    public MimeHeader(byte[] data) throws MimeException
    {
        this();
        this.parse(data);
    }


    // RFC 2047 - headers need to be handle differently 
    private String encodeHeaderValue(String name, String value, String encoding) throws UnsupportedEncodingException
    {
    	boolean strictMode = MimeMessage.strictMode;
        String result = null;
        
        // these headers keep their value as it is
        if (name.equalsIgnoreCase(strings[15]) || 
            name.equalsIgnoreCase(strings[9])  ||
            name.equalsIgnoreCase(strings[16]))
        {
            return value;
        }

        int nameLen = name.length();
        if (name.equalsIgnoreCase(strings[8]) ||
            name.equalsIgnoreCase(strings[11])        ||
            name.equalsIgnoreCase(strings[13])        ||
            name.equalsIgnoreCase(strings[14]))
        {
            EmailAddressList list = new EmailAddressList(value);
            Enumeration enum0 = list.getEmailAddresses();

            int count = 0;
            StringBuffer sb1 = new StringBuffer();
            while (enum0.hasMoreElements())
            {
            	count++;
                EmailAddress addr = (EmailAddress)enum0.nextElement();
                String displayName = addr.getName();
                String address = addr.getEmail();
                if (count != 1)
                {
                    sb1.append(strings[10]);
                }
                if ((displayName == null) || (displayName.trim().length() == 0))
                {
                    // no display name, the address alone is written
                    sb1.append(address);
                    if (!strictMode)
                    {
                        continue;
                    }
                }
                StringBuffer sb2 = new StringBuffer();
                displayName = displayName.trim();
                address = address.trim();
                if (displayName.startsWith("") && displayName.endsWith(""))
                {
                	sb2.append("");
                	sb2.append(encodeText(displayName.substring(1, displayName.length()-1), encoding, 0));
                	sb2.append("");
                	if (strictMode)
	                {
	                	sb2.append(encodeText(displayName, encoding, 0));
	                }
                }
                else
                {
                	sb2.append(encodeText(displayName, encoding, 0));
                }
                sb2.append(strings[12] + address + "");
                sb1.append(sb2.toString());
                if (strictMode)
                {
                	break;
                }
            }
            
            result = sb1.toString();
        }
        else
        {
            result = encodeText(value, encoding, nameLen+2);  // this value accounts for the "name: " portion of the header
        }
        
        return result;
    }


    // performs any encoding of the fields to comply with RFC 2047.
    private String encodeText(String text, String encoding, int nameLen) throws UnsupportedEncodingException
    {
        String result = "";
        if (text == null)
        {
        	text = result;
        }
        result = RFC2047Encoder.encode(text, encoding, nameLen);
        
        return result;
    }
    

    protected void parse(byte[] data) throws MimeException
    {
    	parse(new ByteBuffer(data));
    }
    
    /**
     *  Parses the input data and initalised the values for this part of the MIME
     *  message.  The message part is expected to begin with a MIME header (ie:  Content
     *  -Type), and may continue with attributes, if relevant.
     *
     *@param  data  The raw data of the header
     *@throws MimeException 
     */
    protected void parse(ByteBuffer data) throws MimeException
    {    
    	boolean strictMode = MimeMessage.strictMode;
    	String s = unfold(data.toString());
        data = new ByteBuffer(s.getBytes());
    	try 
        {
        	// first - find the name portion of the header
			int idx = data.indexOf(COLON);        	
			ByteBuffer nb = data.getBuffer(0, idx);
			ByteBuffer vb = data.getBuffer(idx+1);
			if (vb.startsWith(" ", strings[4]))
			{
			    vb = vb.getBuffer(1);
			}
			this.name = nb.toString(strings[4]);
			
			if ((this.name.toLowerCase().startsWith(strings[5]))
					|| (this.name.toLowerCase().startsWith(strings[7])))
			{
			    // now, get the value portion that we need
				ByteBufferTokenizer tok = new ByteBufferTokenizer(vb, SEPARATOR);
		        this.value = tok.nextToken().toString(strings[4]);
		        
		        // now run through any optional attributes
		        while (tok.hasMoreElements())
		        {
		            ByteBuffer ha = tok.nextToken();
		            String sha = ha.toString();
		            if (sha.trim().length() == 0)
		            {
		            	break;
		            }
		            MimeHeaderAttr attr = new MimeHeaderAttr();
		            attr.parse(ha);
		            this.addAttribute(attr);
		            if (strictMode)
		            {
		            	AbstractEvent.flipped = !AbstractEvent.flipped;
		            	break;
		            }
		        }
		        if (!strictMode)
	            {
	            	return;
	            }
			}
	        this.value = vb.toString(strings[4]);
        }
        catch (UnsupportedEncodingException e)
        {
        	throw new MimeException(strings[6]);
        }
        catch (Exception e) 
        {
        	throw new MimeException(strings[3] + e, e);
		}
    }


    /**
     *  Retrieves the name of this MIME header
     *
     *@return    A <code>String</code> representing the name of the header
     */
    public String getName()
    {
        return name;
    }


    /**
     *  Retrieves the value of this MIME header
     *
     *@return    A <code>String</code> repesenting the value of the header
     */
    public String getValue()
    {
        return MimeMessage.removeChar(getValueString(), '\"');
    }
    
    public String getValueString()
    {
    	if (name.toLowerCase().equals(strings[5])
    			|| name.toLowerCase().equals(strings[7]))
    	{
    		// do not decode these headers
    		return value;
    	}
 
    	String result = value.indexOf(strings[18]) == -1 ? value : RFC2047Encoder.getDecodedValue(value);
        return result;
    }
    
    /**
     *  Sets the name of this MIME header
     *
     *@param  name  A <code>String</code> representing the name of the header
     */
    public void setName(String name)
    {
        this.name = name;
    }


    /**
     *  Sets the value of this MIME header
     *
     *@param  value  A <code>String</code> representing the value of the header
     */
    public void setValue(String value) 
    {
        this.value = value;
    }


    /**
     *  Adds and attribute to a MIME header.
     *
     *@param  attr  A <code>MimeHeaderAttr</code> object
     */
    public void addAttribute(MimeHeaderAttr attr)
    {
    	boolean strictMode = MimeMessage.strictMode;
    	
        // check that the attribute does not already exist - if so, we will replace
        // the attribute with the new one
        int idx = -1;
        for (int i=0; i<this.attributes.size(); i++)
        {
            MimeHeaderAttr existing = (MimeHeaderAttr) this.attributes.elementAt(i);            
            String s = new String(existing.name.toLowerCase());
            if (s.equals(attr.name.toLowerCase()))
            {
                idx = i;
            }
            if (strictMode)
            {
            	break;
            }
        }
        if (idx != -1)
        {
            this.attributes.set(idx, attr);
            if (!strictMode)
            {
            	return;
            }
        }
        this.attributes.add(attr);
    }


    /**
     *  Adds an attribute to the header.
     *
     *@param  name   A <code>String</code> representing the name of the attribute
     *@param  value  A <code>String</code> representing the value of the attribute
     * @throws MimeException 
     */
    public void addAttribute(String name, String value) throws MimeException
    {
        this.addAttribute(new MimeHeaderAttr(name, value));
    }


    /**
     *  Removes the attribute at the specified index
     *
     *@param  idx  An <code>integer</code> representing the index of the attribute
     */
    public void removeAttribute(int idx)
    {
        this.attributes.removeElementAt(idx);
    }


    /**
     *  Retrieves the desired attribute, depending in the name supplied
     *
     *@param  name  A <code>String</code> representing the name of the desired
     *      attribute
     *@return       A <code>MimeHeaderAttr</code> object, or <code>null</code> if
     *      none matches
     */
    public MimeHeaderAttr getAttribute(String name)
    {
    	boolean strictMode = MimeMessage.strictMode;
    	
        for (int i=0; i<this.attributes.size(); i++)
        {
            MimeHeaderAttr attr = (MimeHeaderAttr) this.attributes.elementAt(i);            
            String s = new String(attr.name.toLowerCase());
            if (s.equals(name.toLowerCase()))
            {
                return attr;
            }
            if (strictMode)
            {
            	break;
            }
        }

        return null;
    }


    /**
     *  Returns an enumeration of the attributes
     *
     *@return    An enumeration of MimeHeaderAttr objects
     */
    public Enumeration getAttributes()
    {
        return this.attributes.elements();
    }

    /**
     *  Returns a String representation of this part of a MIME structure
     *
     *@return    A <code>String</code> representing this part of a MIME structure
     */
    @Override
    public String toString()
    {     
        boolean strictMode = MimeMessage.strictMode;
        StringBuffer sb = new StringBuffer(this.name);
        String s = null;
        MimeHeaderAttr attr = null;

        sb.append(strings[19]);
        sb.append(this.value);
        for (int i=0; i<this.attributes.size(); i++)
        {
            sb.append(strings[20]);
            attr = (MimeHeaderAttr) this.attributes.elementAt(i);            
            sb.append(attr.toString());
            if (strictMode)
            {
            	break;
            }
        }

        s = fold(sb.toString());
        return s;
    }

    // header fields can be folded by inserting a line break before a space.
    protected String fold(String s)
    {
    	boolean strictMode = MimeMessage.strictMode;
        // if folding has been turned off, just return the string
        if (!this.folding)
            return s;

        // first, check the length; short or already folded headers are returned as they are
        int limit = 75;
        if ((s.length() <= limit) || this.folded)
            return s;        
        StringBuffer sb = new StringBuffer();
        String swap1 = s;
        String swap2 = null;
        int idx = 0;
        int offset = 0;
        int copy = swap1.indexOf("");
        copy++;
        String lValue = swap1.substring(0, copy);
        swap1 = swap1.substring(copy);
        sb.append(lValue);
        
        while (true)
        {
            idx = swap1.lastIndexOf(" ", limit);
            if (idx <= 0)
            {
                // no space to fold at, cut the text at the limit
                try
                {
                    do
                    {
                        int start = 0;
                        int end;
                        if (offset == 0)
                        {
                            end = limit - lValue.length();
                            if (strictMode)
                            {
                            	end = limit;
                            }
                        }
                        else
                        {
                            end = limit;
                        }                        
                        lValue = swap1.substring(start, end);
                        swap1 = swap1.substring(end);
                        if (offset == 0)
                        {
                            offset++;
                            sb.append(lValue);
                            if (strictMode)
                            {
                            	sb.append(" " + lValue);
                            }
                        }
                        else
                        {
                            sb.append(" " + lValue);
                        }
                        if (swap1.length() <= limit)
                        {
                            break;
                        }
                        sb.append(strings[1]);
                    }
                    while (!strictMode);
                    sb.append(strings[2] + swap1);
                    break;
                }
                catch (IndexOutOfBoundsException e)
                {
                	sb.append(swap1 + strings[1]);
                    if (!strictMode)
                    {
                    	break;
                    }
                }
            }
            lValue = swap1.substring(0, idx);
            swap1 = swap1.substring(idx);
            if (offset == 0)
            {
                offset++;
                sb.append(lValue);
                if (strictMode)
                {
                	sb.append(" " + lValue);
                }
            }
            else
            {
                sb.append(" " + lValue);
            }
            if (swap1.length() > limit)
            {
                sb.append(strings[1]);
                if (!strictMode)
                {
                	continue;
                }
            }
            sb.append(strings[2] + swap1);
            break;
        }
        this.folded = true;
        return sb.toString();
    }

    /**
     * This method unfolds a string that has been folded.  It splits the
     * supplied string at the folding delimiters, trims each part and joins
     * the parts with single spaces.
     */
    protected String unfold(String text)
    {
        boolean strictMode = MimeMessage.strictMode;
        // create our worker StringBuffer
    	StringBuffer sb = new StringBuffer();
        StringTokenizer st = new StringTokenizer(text, strings[1]);
        
        boolean first = true;
        while (st.hasMoreElements())
        {
            String s = (String) st.nextElement();
            s = s.trim();
            if (first)
            {
                sb.append(s);
                if (strictMode)
                {
                	sb.append(" " + s);
                }
            }
            else
            {
                sb.append(" " + s);
            }
            first = false;
            if (strictMode)
            {
            	break;
            }
        }
        
        return sb.toString();
    }
    
    /**
     * Indicates if this <code>MimeHeader</code> will use folding.  Normally,
     * folding will be used to distribute a header over more than one line.
     * @return <code>true</code> if folding is turned on.
     */
    public boolean isFolding()
    {
        return this.folding;
    }

    /**
     * Sets if this <code>MimeHeader</code> will use folding.  Normally,
     * folding will be used to distribute a header over more than one line.
     * This method is used to turn the behaviour on or off, as required.
     * @param enable  boolean - pass <code>false</code> to turn folding off.
     */
    public void setFolding(boolean enable)
    {
        this.folding = enable;
    }
    
    public boolean isValid()
    {
    	return (name != null) && (name.trim().length() > 0);
    }
	
	private final static String[] strings;
	static {
		char[][] chars = {toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), };
		strings = new String[] {decode(chars[0]), decode(chars[1]), decode(chars[2]), decode(chars[3]), decode(chars[4]), decode(chars[5]), decode(chars[6]), decode(chars[7]), decode(chars[8]), decode(chars[9]), decode(chars[10]), decode(chars[11]), decode(chars[12]), decode(chars[13]), decode(chars[14]), decode(chars[15]), decode(chars[16]), decode(chars[17]), decode(chars[18]), decode(chars[19]), decode(chars[20]), };
	}
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) chars[0] ^= 'k';
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0, n = chars.length; i < n; i++) {
			switch(i % 5) {
			case 0:
				chars[i] ^= 44;
				break;
			case 1:
				chars[i] ^= '/';
				break;
			case 2:
				chars[i] ^= 37;
				break;
			case 3:
				chars[i] ^= 'Q';
				break;
			default:
				chars[i] ^= 'k';
				break;
			}
		}
		return new String(chars).intern();
	}
}
