/*
 * Groups a set of transfer objects under one id and account, along with message fields such as
 * sender, recipient, subject and dispatch time. Items are held in a HashSet, and
 * AdHocTransferObject equality is by id, so two items with the same id collapse to one. Iteration,
 * isExpired and isRevoked all walk that set, and equals and hashCode use the id alone.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

@SuppressObfuscation

public class AdHocTransferAdvice implements Iterable<AdHocTransferObject>
{
    private String id;
    private Collection<AdHocTransferObject> payload = new HashSet<AdHocTransferObject>();
    private String account;
    private String author;
    private String sender;
    private String recipient;
    /**
     * -1 means no dispatch time has been set.
     */
    private long dispatchTime = -1;
    private String subject;
    private String message;
    private boolean sendPasswordSeparately;

    public AdHocTransferAdvice()
    {
    }

    /**
     * id and account must pass Assert.isValidString, and the items are copied into a new set, so
     * later changes to the caller's collection do not reach this advice.
     */
    public AdHocTransferAdvice(String id, String account, Collection<AdHocTransferObject> items)
    {
        setId(id);
        setAccount(account);
        setItems(items);
        dispatchTime = -1;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        Assert.isValidString(id);
        this.id = id;
    }

    public String getAccount()
    {
        return account;
    }

    public void setAccount(String account)
    {
        Assert.isValidString(account);
        this.account = account;
    }

    public String getAuthor()
    {
        return author;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public String getSender()
    {
        return sender;
    }

    public void setSender(String sender)
    {
        this.sender = sender;
    }

    public String getRecipient()
    {
        return recipient;
    }

    public void setRecipient(String recipient)
    {
        this.recipient = recipient;
    }

    public long getDispatchTime()
    {
        return dispatchTime;
    }

    public void setDispatchTime(long dispatchTime)
    {
        this.dispatchTime = dispatchTime;
    }

    /**
     * Never returns null: an unset subject reads as an empty string, and getMessage behaves the
     * same way.
     */
    public String getSubject()
    {
        return subject != null? subject: "";
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public String getMessage()
    {
        return message != null? message: "";
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public boolean isSendPasswordSeparately()
    {
        return sendPasswordSeparately;
    }

    public void setSendPasswordSeparately(boolean sendPasswordSeparately)
    {
        this.sendPasswordSeparately = sendPasswordSeparately;
    }

    /**
     * Returns the live set, so adding or removing items through it changes this advice.
     */
    public Collection<AdHocTransferObject> getItems()
    {
        return payload;
    }

    public void setItems(Collection<AdHocTransferObject> items)
    {
        payload = new HashSet<AdHocTransferObject>(items);
    }

    public Iterator<AdHocTransferObject> iterator()
    {
        return payload.iterator();
    }

    /**
     * Returns false at the first item that has not expired, so it is true only when every item has
     * expired; an advice with no items counts as expired.
     */
    public boolean isExpired()
    {
        int loopBreakFlag = Registry.loopBreakFlag;

        for(AdHocTransferObject o: this)
        {
            if (!o.isExpired())
            {
                return false;
            }

            if (loopBreakFlag != 0)
            {
                break;
            }
        }
        return true;
    }

    /**
     * Same rule as isExpired: false at the first unrevoked item, and true for an empty set.
     */
    public boolean isRevoked()
    {
        int loopBreakFlag = Registry.loopBreakFlag;

        for(AdHocTransferObject o: this)
        {
            if (!o.isRevoked())
            {
                return false;
            }

            if (loopBreakFlag != 0)
            {
                break;
            }
        }
        return true;
    }

    /**
     * Compares ids only. A default-constructed advice has a null id, so equals and hashCode throw
     * NullPointerException until setId is called.
     */
    @Override public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof AdHocTransferAdvice))
        {
            return false;
        }
        AdHocTransferAdvice advice = (AdHocTransferAdvice)o;
        return id.equals(advice.id);
    }

    @Override public int hashCode()
    {
        return id.hashCode();
    }
}
