/*
 * Represents a contact with a name and an email plus an optional company and owner. A null owner
 * marks the contact as public, and setPublic clears the owner to make it so. Equality and hashing
 * use name, email and owner but not company, so the same name and email can exist once as a public
 * contact and once for each owner.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation public class Contact {

    private String name;
    private String email;
    private String company;
    private String owner;

    /**
     * name and email must be non-null; company and owner may be null, and a null owner makes the
     * contact public.
     */
    public Contact(String name, String email, String company, String owner) {
        super();
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(email);
        this.email = email;
        this.company = company;
        this.owner = owner;
    }

    public Contact(String name, String email) {
        this(name, email, null, null);
    }

    /**
     * Leaves name and email null, but equals and hashCode dereference both, so they must be set
     * before the object is compared or hashed.
     */
    public Contact() {
    }

    public String getName() {
        return name;
    }

    /**
     * Uses Assert.isValidString, a different check from the constructor's Assert.notNull; setEmail
     * does the same.
     */
    public void setName(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        Assert.isValidString(email);
        this.email = email;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public boolean isPublic() {
        return owner == null;
    }

    public void setPublic() {
        this.owner = null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Contact contact = (Contact) o;

        // owner is compared null-safely, so two public contacts with the same name and email are
        // equal; company is ignored.
        return  name.equals(contact.name) && email.equals(contact.email) &&
          (owner != null ? owner.equals(contact.owner) : contact.owner == null);
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + email.hashCode();
        // A null owner contributes 0, which matches the null-safe owner test in equals.
        result = 31 * result + (owner != null ? owner.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return strings[3]+name+'\''+
          strings[2]+email+'\''+
          strings[1]+company+'\''+
          strings[0]+owner+'\''+'}';
    }

    // obfuscation methods
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 85;
        }
        return chars;
    }

    // xors each char with a key cycling over five values
    private static String decode(char[] chars) {
        for (int i=0, charsLength=chars.length; i<charsLength; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 110; break;
                case 1: key = 102; break;
                case 2: key = 96; break;
                case 3: key = 7; break;
                default: key = 85; break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    private static final String[] strings = {
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
    };
}
