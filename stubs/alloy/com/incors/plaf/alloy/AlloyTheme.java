/*
 * Stand-in (stubs/alloy): the Alloy look and feel is served by no registry. A theme of the stand-in
 * look and feel is a Metal theme.
 */
package com.incors.plaf.alloy;

import javax.swing.plaf.metal.DefaultMetalTheme;

public class AlloyTheme extends DefaultMetalTheme {
}
