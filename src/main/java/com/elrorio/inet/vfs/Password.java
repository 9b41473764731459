package com.elrorio.inet.vfs;

import com.elrorio.Md5Digest;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Stores a password hash.
 * <p/>
 * Also stores the hex form of the hashes of
 * previously set passwords, most recent first.
 */
public
class Password
{
	/**
	 * The maximum size of the password history.
	 */
	private static final int PASSWORD_HISTORY_SIZE = 100;

	private byte[] hash;
	private Date creationDate;
	private List history;

	private static final String[] strings = {
			decrypt(toXorChars("")),
			decrypt(toXorChars(""))
	};

	private
	Password( byte[] hash,
	          Date creationDate,
	          List history )
	{
		this.hash         = hash;
		this.creationDate = creationDate;
		// The history list is copied, so edits do not reach the source. The hash array and date
		// are shared.
		this.history      = new LinkedList(history);
	}


	/**
	 * Creates a void Password.
	 */
	public
	Password()
	{
		// An empty hash marks a void password.
		hash = new byte[0];
		creationDate = null;
		history = new LinkedList();
	}


	public
	Password( char[] password )
	{
		this();
		setPassword(password);
	}

	public
	Password( Password subject )
	{
		this(subject.hash, subject.creationDate, subject.history);
	}


	public byte[]
	getHash()
	{
		return hash;
	}


	public void
	setHash( byte[] hash )
	{
		Assert.notNull(hash);
		this.hash = hash;
	}


	public Date
	getCreationDate()
	{
		return creationDate;
	}


    public void
    setCreationDate( Date creationDate )
    {
        this.creationDate = creationDate;
    }


	/**
	 * returns a list of password history items.
	 * The list is ordered most recent first. Each entry is a hash in hex form.
	 */
	public List
	getHistory()
	{
		return history;
	}

	public void
	setHistory( List history )
	{
		Assert.notNull(history);
		this.history = history;
	}


	public boolean
	isVoid()
	{
		return hash.length == 0;
	}


	/**
	 * @param expiry In ms
	 *
	 * @return true if the password has expired.
	 *         Returns false if expiry has been disabled (creationDate is null).
	 */
	public boolean
	isExpired( long expiry )
	{
		if ( creationDate == null )
		{
			return false;
		}
		// Expired once the age exceeds expiry. For example, created 10000 ms ago with expiry 5000
		// gives true.
		return expiry < System.currentTimeMillis() - creationDate.getTime();
	}


	/**
	 * @param threshold In ms
	 * @param expiry In ms
	 *
	 * @return true if the password expires within the threshold
	 *         Returns false if expiry has been disabled (creationDate is null).
	 */
	public boolean
	expiresIn( long threshold,
	           long expiry )
	{
		if ( creationDate == null )
		{
			return false;
		}
		// True when the remaining time (expiry minus age) is at most threshold, which includes
		// already expired passwords. For example, expiry 10000, age 7000 and threshold 5000 leave
		// 3000 remaining, so the result is true.
		return threshold >= expiry - ( System.currentTimeMillis() - creationDate.getTime() );
	}


	public boolean
	equals( char[] password )
	{
		Assert.notNull(password);
		// A void password matches any input.
		return isVoid() || Arrays.equals(hash, computeHash(password));
	}


	public void
	setPassword( char[] password )
	{
		// An empty input makes the password void. The creation date resets even then.
		final byte newHash[] = password.length > 0 ? computeHash(password) : new byte[0];
		if ( !isVoid() )
		{
			// Only a non-void hash is pushed to the front. Past 100 entries the oldest is dropped.
			history.add(0, HexFormat.formatData(hash));
			if ( history.size() > PASSWORD_HISTORY_SIZE )
			{
				history.remove(history.size() - 1);
			}
		}
		hash         = newHash;
		creationDate = new Date();
	}


	/**
	 * Determines if the given password is in the list of
	 * most recent passwords (based on the historyLength).
	 */
	public boolean
	alreadyUsed( char[] password,
	             int historyLength )
	{
		// historyLength must be greater than zero.
		Assert.greater(historyLength, 0L, strings[1]);
		final String plainHash = HexFormat.formatData(password.length > 0 ? computeHash(password) : new byte[0]);
		// check current password
		if ( !isVoid() && plainHash.equals(HexFormat.formatData(hash)) )
		{
			return true;
		}
		// check history
		int end = Math.min(historyLength - 1, history.size());
		for ( int i = 0; i < end; i++ )
		{
			if ( plainHash.equals(history.get(i)) )
			{
				return true;
			}
		}
		return false;
	}


	private byte[]
	computeHash( char[] password )
	{
		final Md5Digest digest = new Md5Digest();
		// MD5 of the password, encoded with the charset named by strings[0].
		return digest.transform(StringTools.encode(new String(password), strings[0]));
	}

	/**
	 * Converts the string to chars; a single char gets an extra XOR.
	 */
	private static char[] toXorChars( String toConvert )
	{
		char[] chars = toConvert.toCharArray();
		if ( chars.length == 1 )
		{
			chars[0] ^= 0x2b;
		}
		return chars;
	}

	// XORs each char with a key cycling over five values
	private static String decrypt( char[] toDecrypt)
	{
		for (int i = 0, length = toDecrypt.length; i < length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 79;
					break;
				case 1:
					key = 52;
					break;
				case 2:
					key = 33;
					break;
				case 3:
					key = 108;
					break;
				default:
					key = 43;
					break;
			}
			toDecrypt[i] ^= key;
		}
		return new String(toDecrypt).intern();
	}
}
