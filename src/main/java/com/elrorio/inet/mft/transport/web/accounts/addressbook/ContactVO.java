/*
 * A value object for one address-book contact, built either from a domain Contact through valueOf
 * or field by field through setters. A hash of name, email and owner identifies a contact across
 * requests. Finder locates a contact by that hash, and Matcher locates it by comparing name, email
 * and owner directly. Only valueOf sets the hash, so objects filled through setters report a null
 * hash. toString renders the fields with fixed labels for the message parameter strings.
 */
package com.elrorio.inet.mft.transport.web.accounts.addressbook;

import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.util.MD5;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.functor.UnaryPredicate;

@SuppressObfuscation
public class ContactVO
{

    private String name;
    private String email;
    private String company;
    private String owner;
    private boolean isPublic;
    private String hash;
    /**
     * Label order as used by toString: 0 opening text, 1 company, 2 public flag, 3 name, 4 owner,
     * 5 email.
     */
    private static final String fieldLabels[] = {
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars(""))
    };

//
// Implementation
//
    public static ContactVO valueOf(Contact c)
    {
        ContactVO vo = new ContactVO();
        vo.name = c.getName();
        vo.email = c.getEmail();
        vo.company = c.getCompany();
        vo.owner = c.getOwner();
        vo.isPublic = c.isPublic();
        // Computed from the source contact, not from the copied fields; later setter calls leave
        // the hash unchanged.
        vo.hash = generateHash(c);
        return vo;
    }

    private static String generateHash(Contact c)
    {
        // String concatenation turns a null part into the text "null". For example, name "A",
        // email "B" and owner null hash the string "ABnull". Company and the public flag are not
        // included, so changing them keeps the same hash.
        return (new MD5(c.getName() + c.getEmail() + c.getOwner())).getHash();
    }

    public String getName()
    {
        return name;
    }

    public void setName(String string)
    {
        name = string;
    }

    public String getEmailAddress()
    {
        return email;
    }

    public void setEmailAddress(String string)
    {
        email = string;
    }

    public String getCompany()
    {
        return company;
    }

    public void setCompany(String string)
    {
        company = string;
    }

    public String getOwner()
    {
        return owner;
    }

    public void setOwner(String string)
    {
        owner = string;
    }

    public boolean isPublic()
    {
        return isPublic;
    }

    public void setPublic(boolean flag)
    {
        isPublic = flag;
    }

    public String getHash()
    {
        return hash;
    }

    @Override
    public String toString()
    {
        int tamperFlag = AddressBookHelper.tamperFlag;
        StringBuilder builder = new StringBuilder();
        // Fields are appended in the order name, email, company, owner, public, each closed by a
        // single quote, with a closing brace at the end.
        builder.append(fieldLabels[0]);
        builder.append(fieldLabels[3]).append(name).append('\'');
        builder.append(fieldLabels[5]).append(email).append('\'');
        builder.append(fieldLabels[1]).append(company).append('\'');
        builder.append(fieldLabels[4]).append(owner).append('\'');
        builder.append(fieldLabels[2]).append(isPublic).append('\'');
        builder.append('}');
        String result = builder.toString();
        if(tamperFlag != 0)
        {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return result;
    }

//
// Private
//
    private static char[] stringToChars(String s)
    {
        char[] c = s.toCharArray();
        // Only a one-character input has its character XOR-ed with a fixed key.
        if(c.length == 1)
        {
             c[0] = (char)((int)c[0] ^ 18);
        }

        return c;
    }

    private static String decodeString(char[] s)
    {
        int length = s.length;
        char[] c = s;
        // Each character is XOR-ed in place with one of five keys picked by index modulo 5.
        for(int i = 0; i < length; i++)
        {
            char s1 = c[i];
            char c1;
            switch(i % 5)
            {
            case 0: // '\0'
                c1 = '}';
                break;

            case 1: // '\001'
                c1 = 'U';
                break;

            case 2: // '\002'
                c1 = '5';
                break;

            case 3:
                c1 = 'v';
                break;

            default:
                c1 = '\022';
                break;
            }
            c[i] = (char)(s1 ^ c1);
        }

        return (new String(c)).intern();
    }

//
// Types
//
    public static final class Finder extends UnaryPredicate<Contact>
    {

        private final String hash;

        public Finder(String hash)
        {
            // A valid hash is required, so an absent hash must be handled before a Finder is
            // built.
            Assert.isValidString(hash);
            this.hash = hash;
        }

        @Override
        public boolean evaluate(Contact c)
        {
            // The hash is recomputed for each candidate, so a lookup costs one MD5 per contact
            // until a match is found.
            return hash.equals(generateHash(c));
        }
    }

    public static final class Matcher
            extends UnaryPredicate<Contact>
    {

        private final ContactVO obj;

        public Matcher(ContactVO obj)
        {
            Assert.notNull(obj);
            this.obj = obj;
        }

        @Override
        public boolean evaluate(Contact arg)
        {
            // The value object's name and email must be non-null, or the equals calls fail. Owner
            // comparison is null-safe: a null owner matches only a contact with a null owner.
            return obj.name.equals(arg.getName()) && obj.email.equals(arg.getEmail()) && (obj.owner != null ? obj.owner.equals(arg.getOwner()) : arg.getOwner() == null);
        }

    }

}
