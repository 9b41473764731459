/*
 * Contract for converting between one tag string and separate tags.
 */
package com.elrorio.inet.mft.subsystems.tagging.web;

public interface TagFormatter {

    String[] splitTags(String tagString);

    String joinTags(String... tags);

}
