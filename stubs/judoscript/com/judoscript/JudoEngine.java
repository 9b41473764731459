/*
 * Stand-in (stubs/judoscript): the JudoScript engine is served by no registry and is a whole
 * scripting language, which is not rebuilt here. This engine reads the script the workflow's
 * script action hands it and refuses to run it, so the action fails with this reason.
 */
package com.judoscript;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

public class JudoEngine {

    public void runScript(String path, String[] args, Map<?, ?> environment) throws Exception {
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        throw new UnsupportedOperationException("no JudoScript engine in this build: " + path);
    }
}
