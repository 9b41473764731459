/**
 * Applies the package-level annotation imported below to the whole web package.
 */
@SuppressObfuscation
package com.elrorio.inet.mft.subsystems.tagging.web;

import com.elrorio.util.SuppressObfuscation;
