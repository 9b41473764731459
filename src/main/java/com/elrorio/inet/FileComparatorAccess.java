/*
 * Empty type that serves as the parameter of FileNameComparator's package-level constructor.
 */
package com.elrorio.inet;

class FileComparatorAccess
{
}
