package com.elrorio.util;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a package, type or member whose names must stay as written (they are read by name,
 * through reflection, XML beans or the web pages).
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface SuppressObfuscation {
}
