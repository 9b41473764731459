package com.elrorio.inet.mft.subsystems;

/**
 * What a kind of licence allows: the services it runs, its limits and the features it lets in. The
 * licence enforcer asks the policy of the installed licence's type.
 */
public interface LicensePolicy {

    /** The limit on the index a request asks for (domains). */
    TimeWindow getIndexLimit();

    /** The limit on the value a request asks for. */
    TimeWindow getValueLimit();

    /** The limit on secure connections. */
    TimeWindow getConnectionLimit();

    /** The service descriptors the licence runs. */
    Class[] getServiceClasses();

    /**
     * Whether NoopRequest is allowed; the value is also handed to the licence request.
     */
    boolean isNoopAllowed();

    /**
     * Whether licences without an expiration date keep their requested name instead of the
     * redirect target.
     */
    boolean isCustomNameAllowed();

    boolean isIgnoredRequestAllowed();

    /**
     * Whether NoOpRequest is allowed; this is a separate flag from isNoopAllowed.
     */
    boolean isNoOpAllowed();

    boolean isPassiveAllowed();

    /** Whether a type of service may be made. */
    boolean isTypeAllowed(Class type);

    /** Whether a type is counted against the licence's quotas. */
    boolean isQuotaType(Class type);

    /** Whether the licence's services stay active (handed to the licence request). */
    boolean getOptions();
}
