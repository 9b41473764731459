package com.elrorio.util.jar;

import java.io.File;
import java.io.IOException;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Reads jar files.
 */
public final class JarTools {

    private JarTools() {
    }

    /** A main attribute of the jar's manifest, or null when the jar has no manifest or no such attribute. */
    public static String getManifestAttribute(File file, String attribute) throws IOException {
        // Throws IOException when the file cannot be opened as a jar.
        JarFile jar = new JarFile(file);
        try {
            Manifest manifest = jar.getManifest();
            return manifest == null ? null : manifest.getMainAttributes().getValue(attribute);
        } finally {
            // Closing in finally releases the file even when reading the manifest throws.
            jar.close();
        }
    }
}
