package com.elrorio.inet.mime;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

/**
 *  This class is an encapsulation of a MIME attachment  (RFC 822) message.  It is
 *  used in conjuction with the {@link MimeMessage} class to create the MIME structure
 *  required to send or store MIME compliant email.
 */
public class Attachment extends MimeMessage
{  
    private String fileName;

    private String charset;
    
    
    public Attachment(File file, String charset) throws IOException, MimeException
    {
        fileName = file.getName();
        this.charset = charset;
		// load the file data from disk
		DataInputStream fileStream = new DataInputStream(new FileInputStream(file));
		byte data[] = new byte[(int)file.length()];
		fileStream.readFully(data);
		fileStream.close();		
		configure(data);
    }
    
    /**
     *  Constructor - construct the message from a file on disk
     *
     *@param  file                   A <code>File</code> object containing the data to
     *      be attached to the message
     */
    public Attachment(File file) throws IOException, MimeException
    {
        this(file, strings[5]);
    }


    /**
     *  Constructor - construct the message using the supplied data, in this case a file
     *  name and byte array containing the data
     *
     *@param  name                   A <code>String</code> containing the name of the
     *      file.
     *@param  data                   An array of <code>byte</code>s containing the data
     *      of the file.
	 * @throws MimeException 
     */
    public Attachment(String name, byte[] data, String charset) throws MimeException 
    {
        fileName = new String(name);   
        this.charset = charset;
		configure(data);
	}

    public Attachment(String name, byte[] data) throws MimeException 
    {
        this(name, data, strings[5]);
    }

    /**
     *  Constructor - create an attachment without a file name from the supplied data
     *
     *@param  data                   An array of <code>byte</code>s containing the
     *      data of the attachment
     *@exception  MimeException      Thrown if the headers of the attachment cannot be
     *      created
     */
    public Attachment(byte[] data) throws MimeException
    {
        configure(data);
    }

    /**
     *  Constructor - create a <code>MimeAttachment<code> object from the supplied
     *      <code>MimeMessage</code>
     *
     *@param  message                A <code>MimeMessage</code> object, to which the
     *      new <code>MimeAttachment</code> object is to 'mimic'

     */
    public Attachment(MimeMessage message) throws MimeException
    {
        super(message.getMessage());
    }


    // configure this attachment with the supplied byte array: set the content type
    // from the file name, add the header carrying the file name and set the body
    private void configure(byte[] data) throws MimeException
    {
        // determine the content type        
        MimetypesFileTypeMap ftm = new MimetypesFileTypeMap();
        String contentType = null;
        if (fileName != null)
        {
            contentType = ftm.getContentType(this.fileName);
        }
        if (contentType == null)
        {
            contentType = strings[2];
        }
        setContentType(contentType);   // this also sets the content encoding header
        // create the header carrying the file name
        MimeHeader h = new MimeHeader(strings[0], strings[1]);
        if (this.fileName != null)
        {
            h.addAttribute(new MimeHeaderAttr(strings[3], this.fileName, this.charset));
        }
        this.addReplaceHeader(h);
        setBody(data);
    }


    /**
     *  Returns the Content-Type of the MIME attachment.
     *
     *@return    A <code>String</code> containing the Content-Type for this attachment.
     *@see       javax.activation.MimeType
     */
    @Override
    public String getContentType()
    {
        return super.getContentType();
    }


    /**
     *  Sets the Content-Type of this MIME message to contentType.  This is the Content-Type for
     *  the attachment, not for the MIME document.  The content encoding header is also set,
     *  depending on the base type of contentType.
     *
     *@param  contentType            A <code> String </code> representing the
     *      Content-Type for this attachment
     *@see                           javax.activation.MimeType
     *@exception  MimeException      A MIME specific exception, relating to the
     *      <code> Content-Type </code> header
     */
    @Override
    public void setContentType(String contentType) throws MimeException
    {
        MimeType type = null;
        MimeHeader ce = null;
        try
        {
            type = new MimeType(contentType);

            // choose the encoding from the base type
            String s = type.getBaseType();
            if ((s != null) && s.equalsIgnoreCase(strings[10]))
            {
                ce = new MimeHeader(strings[4], strings[11]);
            }
            else
            {
                ce = new MimeHeader(strings[4], strings[12]);
            }
        }
        catch (MimeTypeParseException e)
        { // not much we can do, just compose the header
            ce = new MimeHeader(strings[4], strings[12]);
        }

        // write the content encoding header
        addReplaceHeader(ce);
        
        super.setContentType(contentType);
    }


    /**
     *  Returns the value of the content encoding to be used for the attachment
     *
     *@return    A <code>String</code> representing the content encoding, or
     *      <code>null</code> if one has not been set
     */
    public String getContentEncoding()
    {
        String s = null;
        MimeHeader header = getHeader(strings[4]);
        if (header == null)
        {
            s = null;
        }
        else
        {
            s = header.getValue();
        }
        
        return s;
    }


    /**
     *  Sets the content encoding header to be used for the attachment
     *
     *@param  ce                     A <code>String</code> representing the desired
     *      content encoding
     *@exception  MimeException      A MIME specific exception, relating to the
     *      content encoding header
     */
    public void setContentEncoding(String ce) throws MimeException
    {
        MimeHeader h = new MimeHeader(strings[4], ce);
        addReplaceHeader(h);
    }


    /**
     *  Retrieves the name of the attachment from the headers of the attachment, if
     *  present.
     *
     *@return    A <code>String</code> containing the name of the file represented by the
     *      MIME attachment, or <code>null</code> if none is found.
     */
    public String getFilename()
    {
        String s = null;
        MimeHeaderAttr ha = null;
        MimeHeader h = null;
        MimeHeader fallbackHeader = null;
        try
        {
            // first step, pull from the header carrying the file name
            h = getHeader(strings[0]);
            if (h != null)
            {
                ha = h.getAttribute(strings[3]);
            }
            if (ha != null)
            {
                s = ha.getValue();  // if we find it, we're done
            }
            else
            {
                // we're not done - check the name attribute of another header next
                fallbackHeader = getHeader(strings[7]);
                ha = null;
                if (fallbackHeader != null)
                {
                    ha = fallbackHeader.getAttribute(strings[8]);
                    if (ha != null)
                    {
                        s = ha.getValue();
                    }
                }

                // if still not done, depending on the value of the first header,
                // take the value of a third header
                if (s == null)
                {
                    if (h.value.equals(strings[9]))
                    {
                        h = getHeader(strings[6]);
                        if (h != null)
                        {
                            s = h.getValue();
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {}
        return s;
    }


    /**
     *  Retrieves the body of the MIME attachment as an array of bytes
     *
     *@return                        An array of <code>byte</code>s containing the entire
     *      contents of the attached file
     *@exception  Exception          Thrown if an error occurs retrieving the data
     */
    public byte[] getFileData() throws Exception
    {
        return getBodyData();
    }
    
    private final static String[] strings;
    static 
    {
    	char[][] chars = {toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), toXorChars(""), };
    	strings = new String[] {decode(chars[0]), decode(chars[1]), decode(chars[2]), decode(chars[3]), decode(chars[4]), decode(chars[5]), decode(chars[6]), decode(chars[7]), decode(chars[8]), decode(chars[9]), decode(chars[10]), decode(chars[11]), decode(chars[12]), };
    }
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 'I';
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch(i % 5) {
                case 0:
                    chars[i] ^= 20;
                    break;
                case 1:
                    chars[i] ^= '_';
                    break;
                case 2:
                    chars[i] ^= 4;
                    break;
                case 3:
                    chars[i] ^= 'n';
                    break;
                default:
                    chars[i] ^= 'I';
                    break;
            }
        }
        return new String(chars).intern();
    }
}
