/**
 * Applies the package-level annotation imported below to the whole tagging package.
 */
@SuppressObfuscation
package com.elrorio.inet.mft.subsystems.tagging;

import com.elrorio.util.SuppressObfuscation;
