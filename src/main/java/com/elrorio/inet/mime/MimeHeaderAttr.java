/*
 * Holds one attribute of a MIME header as a name and a value. An attribute is either built from a
 * name and value, with the value run through RFC2047Encoder, or parsed from raw bytes split at the
 * first '='. MimeHeader creates these while parsing its tokens, and its addAttribute and
 * getAttribute compare their names without regard to case. Reading goes through getValueString,
 * which decodes RFC 2047 text, and through getValue, which also strips double quotes. toString
 * puts the name and value back together.
 */
package com.elrorio.inet.mime;

import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class MimeHeaderAttr
		implements MimeConstants, Serializable
{
    private static final char[] quoteChars = {};
   
    protected String name;
    protected String value;
    
    /**
     * Starts with empty strings rather than nulls, so a new attribute can be printed or compared
     * by name before parse runs.
     */
    public MimeHeaderAttr()
    {
        this.name = "";
        this.value = "";
    }


    public MimeHeaderAttr(String header) 
    	throws MimeException
    {
        this();
        this.parse(header.getBytes());
    }


    public MimeHeaderAttr(byte[] data) 
    	throws MimeException
    {
        this();
        this.parse(data);
    }


    public MimeHeaderAttr(String name, String value)
        throws MimeException
    {
        this(name, value, strings[4]);
    }


    /**
     * The value is encoded from column 0, since attributes are not offset by a header name as
     * whole header values are.
     */
    public MimeHeaderAttr(String name, String value, String encoding)
        throws MimeException
    {
        this.name = name;
        this.value = value;
        try
        {
	        this.value = encodeValue(value, encoding);
	        if (!value.startsWith(""))
	        {
	            if (needsQuoting())
	            {
	                this.value = "" + this.value + "";
	            }
	        }
        }
        catch (UnsupportedEncodingException e) 
        {
        	// The unsupported charset name is appended to the message so the caller can see which
        	// encoding failed.
        	throw new MimeException(strings[3] + encoding);
		}
    }

    private String encodeValue(String value, String encoding) 
			throws UnsupportedEncodingException 
	{
        String result = null;
        
        result = RFC2047Encoder.encode(value, encoding, 0);
        
        return result;
	}
    
    protected void parse(byte[] data) throws MimeException
    {
    	parse(new ByteBuffer(data));
    }
    
    /**
     * Only the first '=' splits the text, so "name=a=b" gives name "name" and value "a=b". Text
     * with no '=' keeps its whole trimmed text as the name and leaves the value null, which
     * toString then prints as the bare name. Both parts are trimmed, so "filename = x.txt" becomes
     * "filename" and "x.txt".
     */
    protected void parse(ByteBuffer data) throws MimeException
    {    
        try 
        {
        	// first - find the name portion of the attribute
			String sdata = data.toString(strings[2]).trim();
			int idx = sdata.indexOf('=');       	
			String name = null;
			String value = null;
			if (idx == -1)
			{
			    name = sdata;
			}
			else
			{
		        name = sdata.substring(0, idx);
		        value = sdata.substring(idx+1);
	        }
			
			this.name = name;
			this.value = value;
			
			if (this.name != null)
			{
				this.name = this.name.trim();
			}
			if (this.value != null)
			{
				this.value = this.value.trim();
			}
        }
        catch (UnsupportedEncodingException e)
        {
        	// The charset used to turn the bytes into text is not supported, and this is reported
        	// as a MimeException.
        	throw new MimeException(strings[0], e);
        }
        catch (StringIndexOutOfBoundsException e) 
        {
        	// The raw data is included in the message so the failing attribute text can be found.
        	throw new MimeException(strings[1] + data.toString(), e);
		}
    }


    /**
     *  Retrieves the name of this MIME header attribute
     *
     *@return    A <code>String</code> representing the name of the attribute
     */
    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }


    /**
     *  Retrieves the value of this MIME header attribute
     *
     *@return    A <code>String</code> repesenting the value of the attribute
     */
    public String getValue()
		throws MimeException
    {
        // Double quotes are removed after decoding, so a quoted value comes back without its quote
        // marks.
        return MimeMessage.removeChar(getValueString(), '\"');
    }

    /**
     * The value is passed to RFC2047Encoder for decoding only when it contains the marker in
     * strings[5]; otherwise the stored value is returned as it is.
     */
    public String getValueString()
    {
        String result = value;
        if (value.indexOf(strings[5]) != -1)
        {
            result = RFC2047Encoder.getDecodedValue(value);
        }
        
        return result;
    }

    public void setValue(String value) 
    {
        this.value = value;
    }


    @Override
    public String toString()
    {
        if (this.value != null)
        {
            return this.name + "" + this.value;
        }
        
        return this.name;
    }
    
    /**
     * Returns true when any character of the encoded value matches an entry in quoteChars.
     */
    private boolean needsQuoting()
    {
        boolean strictMode = MimeMessage.strictMode;
        boolean result = false;
        char[] cArr = this.value.toCharArray();
        for (int i=0; i<cArr.length; i++)
        {
            char c = cArr[i];
            for (int j=0; j<MimeHeaderAttr.quoteChars.length; j++)
            {
                if (c == MimeHeaderAttr.quoteChars[j])
                {
                    result = true;
                    if (!strictMode)
                    {
                    	break;
                    }
                }
                if (strictMode)
                {
                	break;
                }
            }
            if (strictMode)
            {
            	break;
            }
        }
        
        return result;
    }
    
    /**
     * Built once when the class loads, and the lookup messages and markers above index into it by
     * position.
     */
    private final static String[] strings;
    static 
    {
    	char[][] chars = {toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), };
    	strings = new String[] {decode(chars[0]), decode(chars[1]), decode(chars[2]), decode(chars[3]), decode(chars[4]), decode(chars[5]), };
    }
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x10;
        return chars;
    }

    /**
     * Each character is XORed with a key chosen by its position modulo 5. The result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch(i % 5) {
                case 0:
                    chars[i] ^= ' ';
                    break;
                case 1:
                    chars[i] ^= 18;
                    break;
                case 2:
                    chars[i] ^= 66;
                    break;
                case 3:
                    chars[i] ^= '~';
                    break;
                default:
                    chars[i] ^= 16;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
