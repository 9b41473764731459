package com.elrorio.util;

/**
 * The licence check that the client components (SCP, SFTP, POP, MIME) run when they are made:
 * the check of {@link LicenseValidator}, under the name those components use.
 */
public class ImportConfiguration extends LicenseValidator {
}
