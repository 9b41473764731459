package com.elrorio.inet;

/**
 * Visitor that receives TextCommand messages through process.
 */
public interface ResponseHandler extends Visitor {

    void process(TextCommand command);
}
