import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class I4jScript_Internal_89 extends Script {

    /**
     * Restores saved settings from the backup into the new install; any error shows a stack trace
     * and returns false.
     */
    private boolean eval(final InstallerContext context, final InstallAction action) throws Exception {
        try {
            File installDir = context.getInstallationDirectory();
            File backupDir = new File(context.getVariable("backupDir").toString());

            // copy places src inside dest under its own name, so dest must be the parent
            // directory.
            class Copier {
                public void copy(File src, File dest) throws IOException {
                    if (src.isDirectory()) copyDir(src, dest);
                    else copyFile(src, dest);
                }

                public void copyFile(File src, File dest) throws IOException {
                    // A missing source file is skipped without an error, so optional files such as
                    // the logo may be absent.
                    if (!src.exists()) return;

                    InputStream in = null;
                    OutputStream out = null;

                    try {
                        in = new FileInputStream(src);
                        // An existing target file is overwritten.
                        out = new FileOutputStream(new File(dest, src.getName()));
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
                    } catch (Exception e) {
                        // Any exception that is not an IOException is wrapped, so callers only
                        // handle IOException.
                        if (e instanceof IOException) throw (IOException) e;
                        IOException ioe = new IOException();
                        ioe.initCause(e);
                        throw ioe;
                    } finally {
                        // Both streams are closed in finally, and errors while closing are
                        // ignored.
                        close(in);
                        close(out);
                    }
                }

                public void copyDir(File src, File dest) throws IOException {
                    // The target is a child named after src, for example backup/libs/ext copied
                    // into install/libs gives install/libs/ext.
                    File target = new File(dest, src.getName());
                    // The target directory is created even when src is missing, so it always
                    // exists afterwards.
                    if (!target.exists()) {
                        if (!target.mkdirs()) {
                            throw new IOException("Error creating [" + target + "] directory.");
                        }
                    }

                    if (src.exists() && src.isDirectory()) {
                        File[] files = src.listFiles();
                        // Directories are copied recursively, and all of their files are taken
                        // with no filter.
                        for (File file : files) copy(file, target);
                    }
                }

                private void close(final InputStream in) {
                    if (in == null) return;
                    try {
                        in.close();
                    } catch (Exception e) {
                        // Ignore
                    }
                }

                private void close(final OutputStream out) {
                    if (out == null) return;
                    try {
                        out.close();
                    } catch (Exception e) {
                        // Ignore
                    }
                }
            }
            Copier copier = new Copier();

            // Accepts user directories and configuration, data and licence files; skips directories shipped by the installer
            class CopyFilter implements FileFilter {
                public boolean accept(final File file) {
                    String fileName = file.getName();
                    if (file.isDirectory()) {
                        // These directories come from the new install and are not restored.
                        if (".install4j".equals(fileName) || "jre".equals(fileName) || "doc".equals(fileName) || "http".equals(fileName)
                                || "libs".equals(fileName) || "var".equals(fileName)) return false;
                        else return true;
                    } else if (fileName.endsWith(".cfg") || fileName.endsWith(".dat") || fileName.endsWith(".lic") || fileName.endsWith(".vmoptions")) {
                        return true;
                    } else return false;
                }
            }

            // Only filtered top-level entries are copied back into the install directory.
            File[] entries = backupDir.listFiles(new CopyFilter());
            for (File entry : entries) copier.copy(entry, installDir);

            File backupLibsDir = new File(backupDir, "libs");
            File installLibsDir = new File(installDir, "libs");
            // From libs, only these three subdirectories are restored.
            copier.copyDir(new File(backupLibsDir, "actions"), installLibsDir);
            copier.copyDir(new File(backupLibsDir, "ext"), installLibsDir);
            copier.copyDir(new File(backupLibsDir, "jdbc"), installLibsDir);

            // The logo is copied back into http/img, which is otherwise excluded by the filter.
            copier.copyFile(new File(backupDir, "http/img/logo.gif"), new File(installDir, "http/img"));

            Util.showMessage("Previous settings restored.\nPress OK to continue.");
            return true;
        } catch (Exception e) {
            final StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Util.showErrorMessage(sw.toString());
        }
        return false;
    }

    @Override
    protected Object evaluate(final Object[] args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext)args[0], (InstallAction)args[1]));
    }
}
