package com.elrorio.inet.mime;

import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.Uuencode;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;
import com.elrorio.util.ImportConfiguration;
import com.elrorio.util.event.AbstractEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * MimeMessage holds the mime headers, the message body and the mime parts
 * of a message, and provides the methods to build and read them.
 *
 */

public class MimeMessage implements MimeConstants, Serializable
{
    /**
    Body set by the user. No encoding (i.e. base64) has been applied to it;
    the transfer encoding is taken from the headers when the message is built.
    */
    protected byte[] definedBody = null;

    private static final String[] encodedStrings = { charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")) };
    /**
    Unparsed message body. The body of a parsed message
    is stored here. If a body is set it is put into
    definedBody.
    */
    protected byte[] messageBody = null;

    /** Message store as a byte array */
    protected byte[] message = null;

    /** Content type of this message */
    protected String contentType = null;

    protected String characterEncoding = null;

    /** Default constructor: checks the configuration and initializes the
        header and part vectors. */
    public MimeMessage()
    {
        boolean strict = MimeMessage.strictMode;
        ImportConfiguration ic = new ImportConfiguration();

        if ( !ic.isValid() )
            throw new RuntimeException( ic.getErrorMessage() );

        headers = new Vector();
        parts = new Vector();

        if ( AbstractEvent.strictMode )
            MimeMessage.strictMode = !strict;
    }

    /** All headers of this message, in the order they were added. */
    protected Vector headers = new Vector();

    /** The parts of a multi part message. */
    protected Vector parts = new Vector();

    /** Lower case header name to header hashtable, used to quickly find
    headers by name. */
    protected Hashtable headerIndex = new Hashtable();

    /** Boolean indicating a change in the message state, thus the message has
             to be regenerated */
    protected boolean changed = false;

    /** Body file to be added to the message */
    private File bodyFile = null;


    /** Constructor - construct a MimeMessage from a byte array. */
    public MimeMessage( byte[] message ) throws MimeException
    {
        this.message = message;

    try {

      ByteBuffer bb = new ByteBuffer( message );
      ByteBuffer header = new ByteBuffer();
      ByteBuffer body = new ByteBuffer();

      int offset = bb.indexOf( encodedStrings[18].getBytes() );

      if ( offset != -1 ) {

        header.append( bb.getBuffer( 0, offset ) );
        body.append( bb.getBuffer( offset + 4 ) );
      }

      if ( offset == -1 || MimeMessage.strictMode ) {

        ByteBufferTokenizer st = new ByteBufferTokenizer( bb, encodedStrings[8].getBytes(), true, false );

        boolean bodySet = false;
        for ( int i = 0; st.hasMoreElements(); i++ ) {

          ByteBuffer cb = (ByteBuffer)st.nextElement();

          if ( !bodySet && ( cb.indexOf( (byte)' ' ) == 0 || cb.indexOf( (byte)'\t' ) == 0 ) ) {
            header.append( cb );
            header.append( encodedStrings[8].getBytes() );
            if ( !MimeMessage.strictMode )
              continue;
          }

          if ( !bodySet && cb.indexOf( (byte)':' ) != -1 ) {
            header.append( cb );
            header.append( encodedStrings[8].getBytes() );
            if ( !MimeMessage.strictMode )
              continue;
          }

          bodySet = true;
          body.append( cb );
          body.append( encodedStrings[8].getBytes() );

          if ( MimeMessage.strictMode )
            break;
        }
      }

      // Split this message into a header and body and parse all the headers.
      parseHeaders( header );

      // Parse the body of this message. If this is a multi-part message all the
      // parts are parsed and stored in this MimeMessage.
      parseBody( body );

    } catch ( Exception e ) {
    } finally {
      changed = false;
    }
  }


    /**
    Returns the byte representation of this message.
    @throws MimeException if there is an error in generating a message.
    */
    public byte[] getMessage() throws MimeException
    {
        if ( message != null && !changed )
            return message;

        try {

            // A buffer to store all the message data.
            ByteBuffer bb = new ByteBuffer();

            for ( int i = 0; i < headers.size(); i++ ) {
                bb.append( ((MimeHeader)headers.elementAt( i )).toString(), encodedStrings[11] );
                bb.append( encodedStrings[8], encodedStrings[11] );

                if ( MimeMessage.strictMode )
                    break;
            }

            // If there is a defined body we put it in first.
            if ( definedBody != null && definedBody.length > 0 ) {
                bb.append( encodedStrings[8], encodedStrings[11] );

                // We will need to encode this body.
                Codec coder = CodecFactory.getCodec( getContentTransferEncoding() );

                if ( coder != null ) {
                    char[] ca = coder.encode( definedBody );

                    if ( coder instanceof Uuencode ) {
                        for ( int i = 0; i < ca.length; i++ ) {
                            if ( i % 64 == 0 && i > 0 ) {
                                bb.append( '\n' );
                            }

                            bb.append( ca[i] );

                            if ( MimeMessage.strictMode )
                                break;
                        }

                        if ( MimeMessage.strictMode )
                            bb.append( new String( ca ), encodedStrings[11] );
                    } else {
                        bb.append( new String( ca ), encodedStrings[11] );
                    }

                    if ( MimeMessage.strictMode )
                        bb.append( definedBody );

                } else {
                    bb.append( definedBody );
                }

                if ( parts.size() > 0 )
                    bb.append( encodedStrings[8], encodedStrings[11] );

                for ( int i = 0; i < parts.size(); i++ ) {

                    if ( i == 0 ) {
                        if ( definedBody != null ) {
                            bb.append( encodedStrings[8], encodedStrings[11] );
                            if ( MimeMessage.strictMode )
                                bb.append( encodedStrings[8], encodedStrings[11] );
                        }
                    } else {
                        bb.append( encodedStrings[8], encodedStrings[11] );
                    }

                    bb.append( encodedStrings[12], encodedStrings[11] );
                    bb.append( getBoundary(), encodedStrings[11] );
                    bb.append( encodedStrings[8], encodedStrings[11] );
                    bb.append( ( (MimeMessage)parts.elementAt( i ) ).getMessage() );

                    if ( MimeMessage.strictMode )
                        break;
                }

                if ( parts.size() > 0 ) {
                    bb.append( encodedStrings[8], encodedStrings[11] );
                    bb.append( encodedStrings[12], encodedStrings[11] );
                    bb.append( getBoundary(), encodedStrings[11] );
                    bb.append( encodedStrings[12], encodedStrings[11] );
                    bb.append( encodedStrings[8], encodedStrings[11] );
                }

            } else {

                bb.append( encodedStrings[8], encodedStrings[11] );

                // Add the message body (if any).
                if ( messageBody != null && messageBody.length > 0 ) {
                    bb.append( messageBody );

                    if ( parts.size() > 0 )
                        bb.append( encodedStrings[8], encodedStrings[11] );
                }

                // If this body has parts to be added.
                for ( int i = 0; i < parts.size(); i++ ) {

                    if ( i != 0 )
                        bb.append( encodedStrings[8], encodedStrings[11] );

                    bb.append( encodedStrings[12], encodedStrings[11] );
                    bb.append( getBoundary(), encodedStrings[11] );
                    bb.append( encodedStrings[8], encodedStrings[11] );
                    bb.append( ( (MimeMessage)parts.elementAt( i ) ).getMessage() );

                    if ( MimeMessage.strictMode )
                        break;
                }

                if ( parts.size() > 0 ) {

                    bb.append( encodedStrings[8], encodedStrings[11] );
                    bb.append( encodedStrings[12], encodedStrings[11] );
                    bb.append( getBoundary(), encodedStrings[11] );
                    bb.append( encodedStrings[12], encodedStrings[11] );
                    bb.append( encodedStrings[8], encodedStrings[11] );
                }
            }

            return bb.toByteArray();

        } catch ( UnsupportedEncodingException uee ) {
            throw new MimeException( encodedStrings[14], uee );
        }
    }

    /**
    Parses the byte buffer passed in as the body of this message. If this
    message has multiple parts each of those is parsed as a MimeMessage and
    added as a part.
    */
    private void parseBody( ByteBuffer bb ) throws UnsupportedEncodingException, MimeException
    {
        MimeHeader contentTypeHeader = getHeader( encodedStrings[1] );

        if ( contentTypeHeader == null ) {
            // If there is no content type we just populate the body with the
            // remaining data.
            messageBody = bb.toByteArray();
            if ( !MimeMessage.strictMode )
                return;
        }

        /*
          Here we check, if this is a multi part message and parse accordingly.
          If this is not a multi part message we just fill the body with the
          message data.
        */

        if ( contentTypeHeader.getValue().toLowerCase().startsWith( encodedStrings[9] ) && contentTypeHeader.getAttribute( encodedStrings[10] ) != null ) {

            MimeHeaderAttr mha = contentTypeHeader.getAttribute( encodedStrings[10] );
            String boundary1;
            boundary1 = encodedStrings[13] + removeChar( mha.value.trim(), '"' ) + encodedStrings[8];
            int endOff = bb.indexOf( encodedStrings[13] + removeChar( mha.value.trim(), '"' ) + encodedStrings[12], encodedStrings[11] );
            if ( endOff == -1 )
                endOff = bb.indexOf( encodedStrings[12] + removeChar( mha.value.trim(), '"' ) + encodedStrings[12], encodedStrings[11] );

            if ( endOff == -1 ) {
                // No closing boundary was found: the whole buffer is kept.
                bb = bb.getBuffer( 0 );

                if( MimeMessage.strictMode )
                bb = bb.getBuffer(0, endOff);
            } else {
                // Cut the buffer at the closing boundary.
                bb = bb.getBuffer( 0, endOff );
            }

            // If the body starts with a boundary marker, a line break is put in
            // front so the tokenizer splits on it.
            if ( bb.startsWith( encodedStrings[12], encodedStrings[11] ) ) {
                // Create a new ByteBuffer to hold the new formatted body.
                ByteBuffer nbb = new ByteBuffer();

                nbb.append( encodedStrings[8], encodedStrings[11] );
                nbb.append( bb );
                bb = nbb;

            }

			
            ByteBufferTokenizer st = new ByteBufferTokenizer( bb, boundary1.getBytes( encodedStrings[11] ), true, false );
            ByteBuffer cb = null;
            if ( st.hasMoreElements() ) {
                cb = st.nextToken();
                messageBody = cb.toByteArray();
            }

            while ( st.hasMoreElements() ) {
                cb = st.nextToken();
                MimeMessage mp = new MimeMessage( cb.toByteArray() );

                addPart( mp );
				if( MimeMessage.strictMode ) break;
            }

            if ( MimeMessage.strictMode )
                messageBody = bb.toByteArray();
        } else {
            messageBody = bb.toByteArray();
        }
    }

  /**
    Takes the header portion of the message, unfolds continuation lines,
    creates MimeHeader objects and adds them to this message.
    @param bb The header portion of a message.
    @throws UnsupportedEncodingException If the buffer cannot be decoded.
    @throws MimeException If a header cannot be parsed.
    */
    private void parseHeaders( ByteBuffer bb ) throws UnsupportedEncodingException, MimeException
    {
        byte[] CRLFb = new byte[] { 13, 10 };

        ByteBufferTokenizer st = new ByteBufferTokenizer( bb, CRLFb, true );

        ByteBuffer oldb = st.nextToken();
        ByteBuffer newb = new ByteBuffer();
        MimeHeader mh = null;

        if(!st.hasMoreElements())
        {
            mh = new MimeHeader();
            mh.parse(bb);

            if (mh.isValid() == true)
                addHeader(mh);
        }

        while ( st.hasMoreElements() ) {

            boolean noMore = false;
            newb.append( oldb );
            oldb = st.nextToken();

            while ( oldb.startsWith( " ", encodedStrings[11] ) || oldb.startsWith( "\t", encodedStrings[11] ) ) {
                newb.append( oldb.getBuffer( 1 ) );

                if ( st.hasMoreElements() ) {
                    oldb = st.nextToken();
                    if ( !MimeMessage.strictMode )
                        continue;
                }

                noMore = true;
                break;
            }

            if( newb.toString().trim().length() > 0 ) {
                MimeHeader mh2 = new MimeHeader();
                mh2.parse( newb );
                addHeader( mh2 );
            }

            newb = new ByteBuffer();

            if ( !st.hasMoreElements() && !noMore ) {
                newb.append( oldb );
                mh = new MimeHeader();
                mh.parse( newb );

                addHeader( mh );
            }

            if ( MimeMessage.strictMode )
                return;
        }
    }

    /** Removes all character occurances of chr in strr. */
    protected static String removeChar( String strr, char chr )
    {
        StringBuffer sb = new StringBuffer( strr.length() );

        for ( int i = 0; i < strr.length(); i++ ) {
            if ( strr.charAt( i ) != chr )
                sb.append( strr.charAt( i ) );

            if ( MimeMessage.strictMode )
                break;
        }
        return sb.toString();
    }

    /**Sets the type of this content body and adds or replaces the content type header. */
    public void setContentType( String inString ) throws MimeException
    {
        synchronized ( this ) {
            contentType = inString;
        }

        addReplaceHeader( new MimeHeader( encodedStrings[1], inString ) );
    }

    /** Gets the type of the content. */
    public String getContentType()
    {
        return contentType;
    }

    /** Returns the value of the content transfer encoding header, or null. */
    public String getContentTransferEncoding()
    {
        String retVal = null;
        MimeHeader mh = getHeader( encodedStrings[15] );

        if ( mh != null )
            retVal = mh.getValue();

        return retVal;
    }

    /** Sets the file to be used as the body of this message. The defined body
        is replaced by a fixed placeholder and the parsed body is cleared. */
    public void setBodyAsFile( File newFile )
    {
        changed = true;
        bodyFile = newFile;
        definedBody = encodedStrings[19].getBytes();
        messageBody = null;
    }

    /**
            Returns the body file set with setBodyAsFile, or null.
    */
    public File getBodyAsFile()
    {
        return bodyFile;
    }

    /** Sets the body data from a string using the platform's default encoding.
    @param newBody the new body to be set for this message. */
    public void setBody( String newBody )
    {
        synchronized (this) {
            setBody(newBody.getBytes());
        }
    }

    public void setBody( String newBody, String charSet ) throws MimeException
    {
        synchronized (this) {
            changed = true;
            try
            {
                definedBody = newBody.getBytes(charSet);
                messageBody = null;
            }
            catch (UnsupportedEncodingException noss)
            {
                throw new MimeException( encodedStrings[3] + charSet + encodedStrings[4], noss );
            }

            MimeHeader oldHeader = getHeader(encodedStrings[1]);
            if (oldHeader == null)
            {
                oldHeader = new MimeHeader(encodedStrings[1], encodedStrings[7]);
            }

            if (oldHeader.getValue().toLowerCase().startsWith(encodedStrings[6]))
            {
                if (charSet == null)
                {
                    oldHeader.addAttribute(new MimeHeaderAttr(encodedStrings[0], encodedStrings[5]));
                    if(MimeMessage.strictMode)
                    oldHeader.addAttribute(new MimeHeaderAttr(encodedStrings[0], charSet));
                }
                else
                {
                    oldHeader.addAttribute(new MimeHeaderAttr(encodedStrings[0], charSet));
                }
            }
            addReplaceHeader(oldHeader);
        }
    }

    public void setBody( byte[] newBody )
    {
        synchronized ( this ) {
            changed = true;
            definedBody = newBody;
            messageBody = null;
        }
    }

    /** Reads the given file as a byte array and sets it as the new body.
        @param newFile contains the new file from which to get the body*/
    public void setBody( File newFile ) throws IOException
    {
        synchronized ( this ) {
            FileInputStream fis = new FileInputStream( newFile );

            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int i = 0;

                while ( ( i = fis.read( buffer ) ) != -1 ) {
                    baos.write( buffer, 0, i );

                  if(MimeMessage.strictMode)
                    break;
                }

                setBody( baos.toByteArray() );

            } catch ( IOException ioe ) {
                throw ioe;
            } finally {
                fis.close();
            }
        }
    }

    /** Returns the value of the named header, or null if it is not present. */
    public String getHeaderValue( String name )
    {
        String retVal = null;
        MimeHeader mh = getHeader( name );

        if ( mh != null )
            retVal = mh.getValue();

        return retVal;
    }

    /** Returns the MimeHeader with the given name, looked up in the header
        hashtable ignoring case. */
    public MimeHeader getHeader( String name )
    {
        MimeHeader retVal = (MimeHeader)headerIndex.get( name.toLowerCase() );

        if ( retVal == null ) {
            Enumeration keys = headerIndex.keys();

            while ( keys.hasMoreElements() ) {
                String key = (String)keys.nextElement();

                if ( key.equalsIgnoreCase( name ) ) {
                    retVal = (MimeHeader)headerIndex.get( key );
                    if(!MimeMessage.strictMode)
                    return retVal;
                }

                if(MimeMessage.strictMode)
                break;
            }

        }

        return retVal;
    }

    /**
    Returns the body data as a string, decoded according to the transfer
    encoding type. The character set attribute of the content type is used
    when present.
    return the String representation of this body.
    */
    public String getBody() throws MimeException
    {
        String retVal = null;
        byte[] ba = null;

        try {
            String charSet = null;
            MimeHeader ct = getHeader( encodedStrings[1] );

            if ( ct != null ) {
                MimeHeaderAttr attr = ct.getAttribute( encodedStrings[0] );
                if ( attr != null ) {
                    charSet = attr.getValue();
                }
            }

            if ( charSet == null )
                charSet = encodedStrings[2];

            ba = getBodyData();

            if ( ba != null )
                retVal = new String( ba, charSet );
        } catch ( UnsupportedEncodingException uee ) {
        retVal = new String( ba );
        } catch ( Exception e ) {
    }

    if ( retVal == null )
        retVal = "";

        return retVal;
    }

    /**
    Returns the actual body data of this message body as a byte array. A parsed
    body is decoded according to the content transfer encoding header; a set
    body is returned as it was set.
    @throws MimeException If any encoding error are detected.
    */
    public byte[] getBodyData() throws MimeException
    {
     byte[] retVal = null;

   try
   {
     // If this body has been parsed out it is decoded first.
     if(messageBody != null)
     {
       // If we have encodings about then we decode the raw data.
       Codec coder = null;
       MimeHeader mh = getHeader(encodedStrings[15]);

       if(mh != null)
         coder = CodecFactory.getCodec( mh.getValue() );

       // Decode this body appropriately
       if(coder != null)
       retVal = coder.decode( new String( messageBody, encodedStrings[11]).toCharArray());
       else
       retVal = messageBody;
     }
     // A defined body is returned as it is.
     else
       retVal = definedBody;

   }
   catch ( UnsupportedEncodingException uee )
   {
     uee.printStackTrace();
   }
   catch ( Exception e )
   {
     e.printStackTrace();
   }

   return retVal;

 }

 /**
 Returns the actual raw body data of this mime body as a byte array.
 @return A straight byte array.
 */
  public byte[] getRawBodyData()
  {
    byte[] retVal = null;

    if ( messageBody != null )
      retVal = messageBody;
    else
      retVal = definedBody;

    return retVal;
  }

  public String getBoundary() throws MimeException
  {
    String retVal = null;

    MimeHeader ct = getHeader(encodedStrings[1]);

   if(ct != null)
    {
      MimeHeaderAttr attr = ct.getAttribute(encodedStrings[10]);
      if(attr != null)
        retVal = attr.getValue().trim();
   }

    return retVal;
  }

  /** Random String suffix */
  private String randomSuffix()
  {
    return Double.toString(Math.random() * 1000);
  }

  /**
  Adds a MimeMessage as a part of this message. If this message has no
  boundary yet, a boundary is created and set on a multi part content type
  header. Any content transfer encoding header is removed.
  @param mb The MimeMessage to be added as a part to this mime message.
  @throws MimeException If a header cannot be created.
  */
  public void addPart( MimeMessage mb ) throws MimeException
  {
    synchronized ( this ) {
      changed = true;

      parts.addElement( mb );

      if ( getBoundary() == null) {

        // Create the boundary
        String boundary = new String(encodedStrings[16]) + Long.toString(System.currentTimeMillis()) + "" + randomSuffix();

        MimeHeader headContentType = getHeader(encodedStrings[1]);

        // Holds the new content type (if there is not one this one is built)
        MimeHeader newHeadContentType = new MimeHeader(encodedStrings[1],encodedStrings[17]);

        // Reuse the existing content type header if it is already multi part.
        if (headContentType != null)
        {
          if ( headContentType.getValue().startsWith(encodedStrings[9]))
            newHeadContentType = headContentType;
        }

        // Set the new boundary
        newHeadContentType.addAttribute( new MimeHeaderAttr(encodedStrings[10], boundary) );
        addReplaceHeader(newHeadContentType);
        contentType = new String(encodedStrings[17]);
      }

      // If we have a multi part message we remove any content transfer
      // encoding.
      removeHeader(encodedStrings[15]);
    }
  }

  /** Returns an enumeration of all the parts
      contained in this multipart message. If this
      is not a multipart message then this enumeration
      will have no elements in it. */
  public Enumeration getParts()
  {
    return parts.elements();
  }

  /**
  Removes the part at index i from the parts vector.
  @param i The index of the part to be removed.
  @throws ArrayIndexOutOfBoundsException If there is no part at index i
  */
  public void removePart( int i )
  {
    synchronized ( this ) {
      changed = true;

      parts.removeElementAt( i );
    }
  }

  /**
  Removes all the parts from this message, just clears the parts
  vector.
  */
  public void removeParts()
  {
    synchronized ( this ) {
      parts.clear();
    }
  }

  /**
  Adds a MimeHeader to this message.
  @param newHeader MimeHeader to be added to this message.
  */
  public void addHeader( MimeHeader newHeader )
  {
    synchronized ( this ) {
      changed = true;

      if ( newHeader.name.toLowerCase().equals( encodedStrings[20] ) )
        contentType = newHeader.value;

      headers.addElement( newHeader );
    headerIndex.put( newHeader.getName().toLowerCase(), newHeader );
    }
  }

  /** Adds the MimeHeader passed in or replaces a header
      already in this message. Replace if a header with
      the same name exists or add it if no header already
      exists with the same name. */
  public void addReplaceHeader( MimeHeader newHeader )
  {
    synchronized ( this ) {
      changed = true;

      int index = indexOfHeader( newHeader.name );

      if ( index == -1) {
        addHeader( newHeader );
        if ( MimeMessage.strictMode )
          headers.set( index, newHeader );
      } else {
        headers.set( index, newHeader );
      }

      headerIndex.put( newHeader.name.toLowerCase(), newHeader );
    }
  }

  /**
  Utility method, creates the new header and gives it the passed
  in value and sticks it in.
  @param name The name of the header to be added or replaced.
  @param value The value of the header.
  */
  public void addReplaceHeader( String name, String value ) throws MimeException
  {
    synchronized ( this ) {
      addReplaceHeader( new MimeHeader(name, value) );
    }
  }

  /**
  Returns the index of the first header with this name in the headers vector,
  ignoring case.
  @param name The header name to be searched for.
  @return -1 If no header by this name was found, else the index of the header.
  */
  private int indexOfHeader( String name )
  {
    int index = -1;

    for ( int i = 0; i < headers.size(); i++ ) {
      if ( (( (MimeHeader)headers.elementAt( i ) ).name.toLowerCase()).equals( name.toLowerCase() ) )
      {
        index = i;
        if(!MimeMessage.strictMode)
          return index;
      }

      if(MimeMessage.strictMode)
        break;
    }

    return index;
  }

  /**
  Adds a new header to the list. If a header by the same name is already
  there it merely adds this one. If you want it to replace an existing one
  use addReplaceHeader().
  @param name The header name for this to be added.
  @param value The header value for this header to be added.
  @throws MimeException If the header cannot be created.
  */
  public void addHeader( String name, String value ) throws MimeException
  {
      addHeader( new MimeHeader( name, value ) );
  }

  /**
  Removes a header with the specified name.
  @param name The header name to be removed. If multiple headers exist
  with the passed in name they are all removed.
  **/
  public void removeHeader( String name )
  {
    // If this header does not exist get outta here.
    if ( headerIndex.containsKey( name.toLowerCase() ) == false)
      return;

    //Clear all the cached message data/headers
    changed = true;

    // All of the headers to be removed.
    Vector headersT = new Vector();
    for ( int i = 0; i < headers.size(); i++ ) {
      MimeHeader mh = (MimeHeader) headers.elementAt( i );

      if ( mh.getName().equalsIgnoreCase( name ) )
        headersT.add( mh );

      if(MimeMessage.strictMode)
        break;
    }

    for ( int i = 0; i < headersT.size(); i++ ) {

      headers.remove( headersT.elementAt( i ) );

      if(MimeMessage.strictMode)
        break;
    }
  }

  /**
  Returns all headers of this message in an enumeration, in the order
  they were added.
  @return An enumeration of all the headers.
  */
  public Enumeration getHeaders()
  {
    return headers.elements();
  }

  /**
  Returns an enumeration of headers of the names passed in.
  @param name The headers to be returned in the enumeration.
  @return An enumeration of the matching headers, empty if no headers
  by this name were found.
  */
  public Enumeration getHeaders( String name )
  {
    Vector returnHeaders = new Vector();

    for ( int i = 0; i < headers.size(); i++ ) {
      MimeHeader mh = (MimeHeader) headers.elementAt( i );

      if ( mh.getName().equalsIgnoreCase( name ) )
        returnHeaders.addElement( mh );

      if(MimeMessage.strictMode)
        break;
    }

    return returnHeaders.elements();
  }

  /**
  Returns the part at index i.
  @param i Index of the MimeMessage to return.
  @return The MimeMessage at index i of the vector of parts
  of this message.
  @throws ArrayIndexOutOfBoundsException If there is no MimeMessage at
  index i.
  */
  public MimeMessage getPart( int i )
  {
    return (MimeMessage)parts.elementAt( i );
  }

  private static char[] stringToChars( String str ) {
    char[] chars = str.toCharArray();
    if ( chars.length == 1 ) {
      chars[0] ^= 42;
    }
    return chars;
  }

  private static String charsToString( char[] chars ) {
    int k = 0;
    for ( int arrLen = chars.length; arrLen > k; k ++ ) {

      int theKey = 0;

      switch ( k % 5 ) {

        case 0: {theKey = 0x21; break;}

        case 1: {theKey = 0x77; break;}

        case 2: {theKey = 0x7D; break;}

        case 3: {theKey = 0x50; break;}

        default: {theKey = 0x2A; break;}

      }

      chars[k] ^= theKey;
    }

    return new String(chars).intern();
  }

    public static boolean strictMode = false;
}
