package com.elrorio.inet.util;

import java.net.MalformedURLException;
import java.util.Properties;

/**
 * helper to break apart a url
 *
 */
public class URLParser
{
    // ivars
    String whole = null;
    String server = null;
    int port = -1;
    String path = null;
    String file = null;
    String authority = null;
    String protocol = null;
    String query = null;
    String reference = null;
    public static Properties protocols = new Properties();

    private static final String[] encodedStrings;

    static
    {
        encodedStrings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
        };

        // add default protocols and port numbers to the protocols list
        protocols.put(decodeString(decodeChars("")), decodeString(decodeChars("")));
        protocols.put(decodeString(decodeChars("")), decodeString(decodeChars("")));
        protocols.put(decodeString(decodeChars("")), decodeString(decodeChars("")));
        protocols.put(decodeString(decodeChars("")), decodeString(decodeChars("")));
    }

    public URLParser(String url) throws MalformedURLException
    {
        parse(url);
    }

    public void parse(String url) throws MalformedURLException
    {
        whole = null;
        server = null;
        port = -1;
        path = null;
        file = null;
        authority = null;
        protocol = null;
        query = null;
        reference = null;

        try
        {
            whole = new String(url);
            String work = new String(url);

            int index = work.indexOf(encodedStrings[0]);
            if (index == -1)
            {
                throw new MalformedURLException(encodedStrings[2]);
            }
            protocol = work.substring(0, index).toLowerCase();

            work = work.substring(index + 1);

            // strip the leading prefix characters
            while (work.startsWith(""))
            {
                work = work.substring(1);
            }

            boolean isSingleFile = false;
            // find where the server:port segment ends
            int hostEnd = work.indexOf("");
            String serverPort = new String(work);
            if (hostEnd > 0)
            {
                // get the server:port
                serverPort = work.substring(0, hostEnd);
                // get the remaining
                work = work.substring(hostEnd);

            }
            else
            {
                // there is no path segment
                isSingleFile = true;
            }

            // check to see if there is an authority segment
            int authorityEnd = serverPort.lastIndexOf("");
            if (authorityEnd > 0)
            {
                // get the authority
                authority = serverPort.substring(0, authorityEnd);
                // get the server:port
                serverPort = serverPort.substring(authorityEnd + 1);
            }

            int colon = serverPort.indexOf(':');
            if (colon > -1)
            {
                // get the server
                server = serverPort.substring(0, colon);
                // get the port
                port = Integer.parseInt(serverPort.substring(colon + 1));
            }
            else
            {
                server = serverPort;
                // get port if there is one for this protocol
                Object defaultPort = protocols.get(protocol);
                if (defaultPort != null)
                {
                    port = Integer.parseInt((String) defaultPort);
                }
                else
                {
                    port = -1;
                }
            }

            if (isSingleFile)
            {
                path = new String("");
                return;
            }

            // check for reference or query string
            index = work.indexOf('#');
            if (index > -1)
            {
                reference = work.substring(index + 1);
                work = work.substring(0, index);
            }

            index = work.indexOf('?');
            if (index > -1)
            {
                query = work.substring(index + 1);
                work = work.substring(0, index);
            }

            // look for the last slash
            int slash = work.lastIndexOf('/');
            if (slash == 0)
            {
                path = new String(work);
                String temp = work.substring(slash + 1);
                if (temp.length() > 0)
                {
                    file = new String(temp);
                }
            }
            else if (slash != -1)
            {
                path = new String(work);
                String temp = work.substring(slash + 1);
                if (temp.length() > 0)
                {
                    file = new String(temp);
                }
            }
            else
            {
                path = new String(work);
            }
        }
        catch (Exception e)
        {
            throw new MalformedURLException(encodedStrings[1]);
        }
    }

    private static void debug(URLParser parser)
    {
        System.out.println(encodedStrings[4]);
        System.out.println(encodedStrings[9] + parser.getURLString());
        System.out.println(encodedStrings[5] + parser.getProtocol());
        System.out.println(encodedStrings[6] + parser.getHost());
        System.out.println(encodedStrings[3] + parser.getPort());
        System.out.println(encodedStrings[10] + parser.getAuthority());
        System.out.println(encodedStrings[11] + parser.getPath());
        System.out.println(encodedStrings[12] + parser.getFile());
        System.out.println(encodedStrings[7] + parser.getQuery());
        System.out.println(encodedStrings[8] + parser.getReference());
        System.out.println(encodedStrings[4]);
    }

    public String getHost()
    {
        return server;
    }

    public int getPort()
    {
        return port;
    }

    public String getPath()
    {
        return path;
    }

    public String getFile()
    {
        return file;
    }

    public String getAuthority()
    {
        return authority;
    }

    public String getProtocol()
    {
        return protocol;
    }

    public String getQuery()
    {
        return query;
    }

    public String getReference()
    {
        return reference;
    }

    public String getURLString()
    {
        return whole;
    }

    private static char[] decodeChars(String str)
    {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 15;
        }

        return chars;
    }

    private static String decodeString(char[] chars)
    {
        for (int i = 0, length = chars.length; i < (length = length); i++)
        {
            chars[i] ^= (char) ("i,c/\u000f".charAt(i % 5));
        }

        return new String(chars).intern();
    }

}
