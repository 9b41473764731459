package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.functor.UnaryFunction;

import java.text.MessageFormat;

/**
 * Puts a link into an email body: the body's first placeholder ({0}) becomes the link.
 */
public class LinkFormatter
{
    /**
     * The link becomes the argument for {0}. MessageFormat treats single quotes in the body as
     * quoting, so a literal apostrophe must be written as two.
     */
    public static UnaryFunction<String, String> format(final String link)
    {
        return new UnaryFunction<String, String>()
        {
            @Override
            public String evaluate(String body)
            {
                return MessageFormat.format(body, link);
            }
        };
    }
}
