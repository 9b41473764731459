/*
 * Holds one domain's administration permissions and limits as plain mutable fields: booleans for
 * the allow flags, nullable Integer caps and a restrictDir string. State is filled either by the
 * full constructor, by the copy constructor (which chains into it), or field by field through the
 * setters after the empty constructor. Only setMaxUrlBrandings and setMaxDropZones validate their
 * input. The static strings table is built once when the class loads and feeds both toString and
 * those two assertion messages.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

public class DomainAdministration
{
	/**
	 * Nullable; setMaxOwnedCount stores any value, null included, without a range check.
	 */
	private Integer maxOwnedCount;
	private boolean manageNonOwned;
	private boolean allowGroupAssignment;
	private boolean allowResourceMapping;
	private String restrictDir;
	private boolean shareQuotas;
	private boolean allowSetPhoneAuth;
	private boolean allowUrlBranding;
	/**
	 * When set through setMaxUrlBrandings this is either null or at least 1; maxDropZones follows
	 * the same rule.
	 */
	private Integer maxUrlBrandings;
	private boolean allowDropZone;
	private Integer maxDropZones;
	private boolean allowManagePublicContact;
	private boolean allowSystemPgpKeyAssignment;
	/**
	 * Each entry passes through toXorChars and then decrypt during class initialisation. Code
	 * refers to the entries only by index, so reordering them changes which text toString and the
	 * assertions show.
	 */
	private static final String[] strings = {
			decrypt(toXorChars("")), decrypt(toXorChars("")),
			decrypt(toXorChars("")),
			decrypt(toXorChars("")),
			decrypt(toXorChars("")),
			decrypt(toXorChars("")),
			decrypt(toXorChars("")),
			decrypt(toXorChars("")), decrypt(toXorChars("")),
			decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")),
			decrypt(toXorChars("")),
			decrypt(toXorChars("")),
			decrypt(toXorChars("")),
	};

	/**
	 * Assigns every field directly, so values given here skip the positivity checks that
	 * setMaxUrlBrandings and setMaxDropZones apply.
	 */
	public
	DomainAdministration( Integer maxOwnedCount,
	                      boolean manageNonOwned,
	                      boolean allowGroupAssignment,
	                      boolean allowResourceMapping,
	                      String restrictDir,
	                      boolean shareQuotas,
	                      boolean allowSetPhoneAuth,
	                      boolean allowUrlBranding, Integer maxUrlBrandings,
			                    boolean allowDropZone, Integer maxDropZones,
			                    boolean allowManagePublicContact, boolean allowSystemPgpKeyAssignment)
	{
		this.maxOwnedCount                = maxOwnedCount;
		this.manageNonOwned               = manageNonOwned;
		this.allowGroupAssignment         = allowGroupAssignment;
		this.allowResourceMapping         = allowResourceMapping;
		this.restrictDir                  = restrictDir;
		this.shareQuotas                  = shareQuotas;
		this.allowSetPhoneAuth            = allowSetPhoneAuth;
		this.allowUrlBranding             = allowUrlBranding;
		this.maxUrlBrandings              = maxUrlBrandings;
		this.allowDropZone                = allowDropZone;
		this.maxDropZones                 = maxDropZones;
		this.allowManagePublicContact     = allowManagePublicContact;
		this.allowSystemPgpKeyAssignment  = allowSystemPgpKeyAssignment;
	}

	/**
	 * Leaves both Integer caps, maxOwnedCount and restrictDir null and every boolean false.
	 */
	public
	DomainAdministration()
	{
	}

	public
	DomainAdministration( DomainAdministration subject )
	{
		// Copies field by field; Integer and String are immutable, so the new object shares no
		// changeable state with subject. A null subject raises NullPointerException when its
		// fields are read.
		this( subject.maxOwnedCount,
		      subject.manageNonOwned,
		      subject.allowGroupAssignment,
		      subject.allowResourceMapping,
		      subject.restrictDir,
		      subject.shareQuotas,
		      subject.allowSetPhoneAuth,
		      subject.allowUrlBranding,
		      subject.maxUrlBrandings,
		      subject.allowDropZone,
		      subject.maxDropZones,
		      subject.allowManagePublicContact,
		      subject.allowSystemPgpKeyAssignment);
	}

	public Integer
	getMaxOwnedCount()
	{
		return maxOwnedCount;
	}

	public void
	setMaxOwnedCount( Integer maxOwnerCount )
	{
		// The parameter name differs from the field, but the value lands in maxOwnedCount.
		this.maxOwnedCount = maxOwnerCount;
	}

	public boolean
	isManageNonOwned()
	{
		return manageNonOwned;
	}

	public void
	setManageNonOwned( boolean manageNonOwned )
	{
		this.manageNonOwned = manageNonOwned;
	}

	public boolean
	isAllowGroupAssignment()
	{
		return allowGroupAssignment;
	}

	public void
	setAllowGroupAssignment( boolean allowGroupAssignment )
	{
		this.allowGroupAssignment = allowGroupAssignment;
	}

	public boolean
	isAllowResourceMapping()
	{
		return allowResourceMapping;
	}

	public void
	setAllowResourceMapping( boolean allowResourceMapping )
	{
		this.allowResourceMapping = allowResourceMapping;
	}

	public String
	getRestrictDir()
	{
		return restrictDir;
	}

	public void
	setRestrictDir( String restrictDir )
	{
		this.restrictDir = restrictDir;
	}

	public boolean
	isShareQuotas()
	{
		return shareQuotas;
	}

	public void
	setShareQuotas( boolean shareQuotas )
	{
		this.shareQuotas = shareQuotas;
	}

	public boolean
	isAllowSetPhoneAuth()
	{
		return allowSetPhoneAuth;
	}

	public void
	setAllowSetPhoneAuth( boolean allowSetPhoneAuth )
	{
		this.allowSetPhoneAuth = allowSetPhoneAuth;
	}

	public boolean
	isAllowUrlBranding()
	{
		return allowUrlBranding;
	}

	public void
	setAllowUrlBranding( boolean allowUrlBranding )
	{
		this.allowUrlBranding = allowUrlBranding;
	}

	public Integer
	getMaxUrlBrandings()
	{
		return maxUrlBrandings;
	}

	public void
	setMaxUrlBrandings( Integer maxUrlBrandings )
	{
		// Null passes the first branch; otherwise the value must exceed zero, so 0 or -2 fail the
		// assertion while 1 or 5 pass, with strings[14] as the message.
		Assert.isTrue(maxUrlBrandings == null || maxUrlBrandings > 0,  strings[14]);
		this.maxUrlBrandings = maxUrlBrandings;
	}

	public boolean
	isAllowDropZone()
	{
		return allowDropZone;
	}

	public void
	setAllowDropZone( boolean allowDropZone )
	{
		this.allowDropZone = allowDropZone;
	}

	public Integer
	getMaxDropZones()
	{
		return maxDropZones;
	}

	public void
	setMaxDropZones( Integer maxDropZones )
	{
		// Same rule as setMaxUrlBrandings, using strings[13] as the message.
		Assert.isTrue(maxDropZones == null || maxDropZones > 0,  strings[13]);
		this.maxDropZones = maxDropZones;
	}

	public boolean
	isAllowManagePublicContact()
	{
		return allowManagePublicContact;
	}

	public void
	setAllowManagePublicContact( boolean allowManagePublicContact )
	{
		this.allowManagePublicContact = allowManagePublicContact;
	}

	public boolean
	isAllowSystemPgpKeyAssignment()
	{
		return allowSystemPgpKeyAssignment;
	}

	public void
	setAllowSystemPgpKeyAssignment( boolean allowSystemPgpKeyAssignment )
	{
		this.allowSystemPgpKeyAssignment = allowSystemPgpKeyAssignment;
	}

	public String
	toString()
	{
		// String concatenation prints null caps or a null restrictDir as "null". The quote
		// character after restrictDir closes its value.
		return strings[9] +
				maxOwnedCount + strings[12] +
				manageNonOwned + strings[4] +
				allowGroupAssignment + strings[1] +
				allowResourceMapping + strings[10] +
				restrictDir + '\'' + strings[2] +
				shareQuotas + strings[3] + allowSetPhoneAuth + strings[11] + allowUrlBranding + strings[0] + maxUrlBrandings + strings[6] + allowDropZone
		       + strings[8] + maxDropZones + strings[7] + allowManagePublicContact + strings[5] + allowSystemPgpKeyAssignment;
	}

	/**
	 * toCharArray returns a fresh array, so decrypt's in-place XOR never alters the literal. Only
	 * a one-character input gets the extra XOR with 0x06 before the cycling keys.
	 */
	private static char[] toXorChars( String toConvert )
	{
		char[] chars = toConvert.toCharArray();
		if ( chars.length == 1 )
		{
			chars[0] ^= 0x06;
		}
		return chars;
	}

	// XORs each char with a key cycling over five values
	private static String decrypt( char[] toDecrypt)
	{
		for (int i = 0, length = toDecrypt.length; i < length; i++)
		{
			int key;
			// The key is chosen by i % 5: index 7 uses 90, and index 10 starts the cycle again at
			// 98. Because XOR undoes itself, running the same keys twice restores the input.
			switch (i % 5)
			{
				case 0:
					key = 98;
					break;
				case 1:
					key = 66;
					break;
				case 2:
					key = 90;
					break;
				case 3:
					key = 72;
					break;
				default:
					key = 6;
					break;
			}
			toDecrypt[i] ^= key;
		}
		// Interning returns the pooled instance, so equal results share one String.
		return new String(toDecrypt).intern();
	}
}
