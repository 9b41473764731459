package com.elrorio.inet;

import java.io.IOException;

/**
 * @exclude
 */
public interface Lifecycle {

    /**
     * Starting may fail with IOException, stopping declares no checked exception.
     */
    void start() throws IOException;

    void stop();
}
