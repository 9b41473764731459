package com.elrorio.inet;

/**
 * @exclude
 */
public interface Message2 {

}
