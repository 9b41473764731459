/*
 * Empty package-private class with no members or behaviour.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

class WebSupport {
}
