package com.elrorio.inet.mft.subsystems;

/**
 * The policy of the standard licence: every service, as the subsystem descriptors list them, with
 * their limits.
 */
public class StandardLicensePolicy extends SubsystemDescriptors {
}
