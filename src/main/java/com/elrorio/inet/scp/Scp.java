package com.elrorio.inet.scp;

import com.elrorio.inet.scp.events.ScpConnectedEvent;
import com.elrorio.inet.scp.events.ScpDisconnectedEvent;
import com.elrorio.inet.scp.events.ScpEvent;
import com.elrorio.inet.scp.events.ScpEventListener;
import com.elrorio.inet.scp.events.ScpFileDownloadedEvent;
import com.elrorio.inet.scp.events.ScpTransferProgressEvent;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.MessageCodec;
import com.elrorio.inet.scp.ssh.SshClientConnector;
import com.elrorio.inet.ssh.SshConfiguration;
import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.util.HostKeyFingerprintVerifier;
import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.inet.ssh.util.SshHostKeys;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.inet.ssh.util.User;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.ImportConfiguration;
import com.elrorio.util.Logger;
import com.elrorio.util.StringTools;
import com.elrorio.util.TimeSpan;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.DataCodec;
import com.elrorio.util.regex.JDKMatcherFactory;
import com.elrorio.util.regex.Matcher;
import com.elrorio.util.regex.MatcherFactory;
import com.elrorio.util.regex.PositiveMatcher;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Scp client implementation.
 * 
 * @see ConnectionClient
 */
public final class Scp {

    /**
     * Internal use only.
     */
    private static final File emptyFile = new File("");

    /** 128 kb read buffer size */
    private static final int readBufferSize = 128 * 1024;

    /** 32 kb write buffer size */
    private static final int writeBufferSize = 32 * 1024;

    /** Messages codec */
    private static final DataCodec<Message> messageCodec = new MessageCodec();

    /** Commands' formatter */
    private static final CommandLine.Formatter formatter = new CommandLine.Formatter(false);

    /** Default block size: 128 Kb blocks */
    private static final int defaultBlockSize = 128 * 1024;

    /** Unset buffer size value */
    private static final int unsetBufferSize = -1;
    
    /** Factory of local file name matchers */
    private static final MatcherFactory matcherFactory = new JDKMatcherFactory();

    /** Connection parameters */
    private SshParameters parameters;
    
    /** Configuration */
    private SshConfiguration configuration;
    
    /** Client connector */
    private ClientConnector connector;
    
    /** Local directory */
    private File localDir;

    /** Default transfer block size for upload */
    private int uploadBlockSize;

    /** Default transfer block size for download */
    private int downloadBlockSize;

    /** Preserve file modification time during transfers */
    private boolean preserveTime;

    /** Send buffer size */
    private int sendBufferSize;

    /** Receive buffer size */
    private int receiveBufferSize;

    /** Listeners set */
    private final Set listeners;

    /** Logger */
    private Logger logger;

    /**
     * Creates instance with the specified parameters and configuration.
     *
     * @param parameters scp client parameters, must not be null
     * @param configuration client configuration, must not be null
     */
    public Scp(SshParameters parameters, SshConfiguration configuration) {
        ImportConfiguration importConfiguration = new ImportConfiguration();
        if (!importConfiguration.isValid()) {
            throw new RuntimeException(importConfiguration.getErrorMessage());
        }
        Assert.notNull(parameters);
        this.parameters = new SshParameters(parameters);
        Assert.notNull(configuration);
        this.configuration = configuration;
        this.localDir = emptyFile;
        this.uploadBlockSize = defaultBlockSize;
        this.downloadBlockSize = defaultBlockSize;
        this.sendBufferSize = unsetBufferSize;
        this.receiveBufferSize = unsetBufferSize;
        this.listeners = Collections.synchronizedSet(new LinkedHashSet());
        this.logger = this.configuration.createLogger();
    }

    /**
     * Creates instance with the specified parameters and the default configuration.
     *
     * @param parameters scp client parameters, must not be null
     */
    public Scp(SshParameters parameters) {
        this(parameters, new SshConfiguration());
        this.configuration.getTransportConfiguration().setHostKeyVerifier(parameters.getHostKeyVerifier());
    }

    /**
     * Returns parameters
     *
     * @return scp client parameters
     */
    public SshParameters getParameters() {
        return new SshParameters(parameters);
    }    

    /**
     * Returns configuration
     *
     * @return scp client configuration
     */
    public SshConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Returns remote host
     *
     * @return SCP host
     */
    public String getHost() {
        return parameters.getSshHostname();
    }

    /**
     * Returns port
     *
     * @return SCP port
     */
    public int getPort() {
        return parameters.getSshPort();
    }

    /**
     * Returns local directory for downloads
     *
     * @return local directory for downloads
     */
    public File getLocalDir() {
        return localDir;
    }

    /**
     * Sets local directory for downloads.
     *
     * @param value non-null, valid directory
     */
    public void setLocalDir(File value) {
        Assert.isTrue(value != null &&
                      value.exists() &&
                      value.isDirectory(),
                strings[1]);
        localDir = value;
    }

    /**
     * Returns upload block size
     *
     * @return transfer block size that is used for upload
     */
    public int getUploadBlockSize() {
        return uploadBlockSize;
    }

    /**
     * Sets upload block size
     *
     * @param value upload block size, must be positive
     */
    public void setUploadBlockSize(int value) {
        Assert.greater(value, 0L, strings[5]);
        uploadBlockSize = value;
    }

    /**
     * Returns download block size
     *
     * @return transfer block size that is used for download
     */
    public int getDownloadBlockSize() {
        return downloadBlockSize;
    }

    /**
     * Sets download block size.
     *
     * @param value download block size, must be positive
     */
    public void setDownloadBlockSize(int value) {
        Assert.greater(value, 0L, strings[3]);
        downloadBlockSize = value;
    }

    /**
     * Returns whether files preserve modification time while transfer
     *
     * @return whether files preserve modification time while transfer
     */
    public boolean getPreserveTime() {
        return preserveTime;
    }

    /**
     * Sets whether files preserve modification time while transfer.
     *
     * @param value true/false
     */
    public void setPreserveTime(boolean value) {
        preserveTime = value;
    }

    /**
     * Sets send buffer size
     *
     * @param sendBufferSize send buffer size
     */
    public void setSendBufferSize(int sendBufferSize) {
        this.sendBufferSize = sendBufferSize;
    }

    /**
     * Sets receive buffer size
     *
     * @param receiveBufferSize receive buffer size
     */
    public void setReceiveBufferSize(int receiveBufferSize) {
        this.receiveBufferSize = receiveBufferSize;
    }

    /**
     * Gets debug mode
     * @return <code>true</code> if debug mode is on
     */
    public boolean getDebug() {
        return configuration.getLoggerLevel() != Logger.Level.OFF;
    }

    /**
     * Sets debug mode.
     *
     * @param value true/false
     */
    public void setDebug(boolean value) {
        Logger.Level logLevel = value ? Logger.Level.FINE : Logger.Level.OFF;
        configuration.setLoggerLevel(logLevel);
        logger.setLevel(logLevel);
    }

    /**
     * Sets stream for debug and error logging.
     *
     * @param aSystemOut to set
     */
    public void setDebugStream(PrintStream aSystemOut) {
        Assert.isValidState(!isConnected(), strings[4]);
        logger.close();
        configuration.setLoggerStream(aSystemOut);
        logger = configuration.createLogger();
    }

    /**
     * Get stream for debug and error logging.
     *
     * @return stream for debug and error logging.
     */
    public PrintStream getDebugStream(){
        return logger.getStream();
    }

    /**
     * Adds SCP event listener
     *
     * @param value non-null scp event listener
     */
    public void addListener(ScpEventListener value) {
        Assert.notNull(value);
        listeners.add(value);
    }

    /**
     * Removes SCP event listener
     *
     * @param value scp event listener
     */
    public void removeListener(ScpEventListener value) {
        listeners.remove(value);
    }

    /**
     * Returns known host keys
     *
     * @return known host keys or null if host key verifier is not fingerprint based
     */
    public SshHostKeys getHostKeys() {
        HostKeyVerifier verifier =
                configuration.getTransportConfiguration().getHostKeyVerifier();
        return verifier instanceof HostKeyFingerprintVerifier ? ((HostKeyFingerprintVerifier)verifier).getKnownKeys() : null;
    }
    
    /**
     * Connects to remote host.
     */
    public synchronized void connect() throws ScpException {
        boolean singleChild = ScpConnection.singleChild;
        Assert.isValidState(!isConnected(), strings[0]);
        ConnectionParameters cParams = parameters.getConnectionParameters();
        cParams.setSendBuffer(sendBufferSize);
        cParams.setReceiveBuffer(receiveBufferSize);
        User user = parameters.getUser();
        try {
            ConnectionClient client = configuration.createConnectionClient(cParams, user);
            connector = new SshClientConnector(client, readBufferSize, writeBufferSize, formatter, messageCodec);
            fireEvent(new ScpConnectedEvent(this, getHost(), getPort()));
        } catch (Exception e) {
            throw new ScpException(e);
        }
        if (singleChild) {
            AbstractEvent.stateFlag = !AbstractEvent.stateFlag;
        }
    }

    /**
     * Disconnects from host
     */
    public synchronized void disconnect() {
        if (isConnected()) {
            connector.dispose();
            fireEvent(new ScpDisconnectedEvent(this, getHost(), getPort()));
        }
    }

    /**
     * Checks whether client is connected to remote host
     *
     * @return true in case of connected, othrerwise false
     */
    public synchronized boolean isConnected() {
        return connector != null;
    }

    /**
     * Interrupt current operation.
     */
    public void interrupt() {
        if (connector != null) {
            connector.dispose();
        }
    }

    /**
     * Downloads file to <code>OutputStream</code>.
     * <blockquote><pre>
     *     Scp scp = ...;
     *     scp.connect();
     *     scp.download(new FileOutputStream("test.txt"), "/home/dev", "test.txt");
     * </pre></blockquote>
     *
     * @param target - non-null <code>OutputStream</code> to write downloaded content
     * @param sourceDir - source directory on remote system where file is located
     *       given in posix format
     * @param sourceFile - source file name
     */
    public void download(OutputStream target, String sourceDir, String sourceFile) throws IOException {
        String temp = sourceDir + sourceFile;
        new ReadFileOperation(
                        temp,
                        target,
                        preserveTime,
                        new DownloadFileListener(
                                sourceFile
                        ),
                        downloadBlockSize
        ).execute(connector);
    }

    /**
     * Downloads file.
     * <blockquote><pre>
     *     Scp scp = ...;
     *     scp.connect();
     *     File result = scp.download("/home/dev", "test.txt");
     * </pre></blockquote>
     *
     * @param sourceDir - source directory on remote system where file is located
     *        given in posix format
     * @param sourceFile - source file name
     * @return object <code>File</code>
     */
    public File download(String sourceDir, String sourceFile) throws IOException {
        boolean singleChild = ScpConnection.singleChild;
        File localFile = new File(localDir, sourceFile);
        FileOutputStream result = new FileOutputStream(localFile);
        File downloadedFile;
        try {
            String temp = sourceDir + sourceFile;
            ReadFileOperation operation = new ReadFileOperation(
                    temp,
                    result,
                    preserveTime,
                    new DownloadFileListener(
                            sourceFile
                    ),
                    downloadBlockSize
            );
            operation.execute(connector);
            if (preserveTime) {
                localFile.setLastModified(operation.getSourceModificationDate());
            }
            downloadedFile = localFile;
        } finally {
            IOTools.close(result);
        }
        if (AbstractEvent.stateFlag) {
            ScpConnection.singleChild = !singleChild;
        }
        return downloadedFile;
    }

    /**
     * Downloads several files.
     * <blockquote><pre>
     *      Scp scp = ...;
     *      scp.connect();
     *      List localFileNames = new ArrayList();
     *      localFileNames.add("test.txt");
     *      localFileNames.add("test.bat");
     *      scp.mdownload("/home/dev", Collections.enumeration(localFileNames));
     * </pre></blockquote>
     *
     * @param sourceDir - source directory on remote system
     * @param sourceFiles - non-null, non-empty source file names
     */
    public void mdownload(String sourceDir, Enumeration sourceFiles) throws IOException {
        boolean singleChild = ScpConnection.singleChild;
        for (; sourceFiles.hasMoreElements(); ) {
            download(sourceDir, (String)sourceFiles.nextElement());
            if (singleChild) {
                break;
            }
        }
    }

    /**
     * Downloads several files.
     * <blockquote><pre>
     *     Scp scp = ...;
     *     List localFileNames = new ArrayList();
     *     localFileNames.add("test.txt");
     *     localFileNames.add("test.bat");
     *     scp.connect();
     *     scp.mdownload("/home/dev", localFileNames.iterator());
     * </pre></blockquote>
     *
     * @param sourceDir - source directory on remote system
     * @param sourceFiles - non-null, non-empty source file names
     */
    public void mdownload(String sourceDir, Iterator sourceFiles) throws IOException {
        boolean singleChild = ScpConnection.singleChild;
        for (; sourceFiles.hasNext();) {
            download(sourceDir, (String) sourceFiles.next());
            if (singleChild) {
                break;
            }
        }
    }

    /**
     * Downloads several files.
     * <blockquote><pre>
     *      Scp scp = ...;
     *      String localFileNames[] = new String[2];
     *      localFileNames[0] = "test.txt";
     *      localFileNames[1] = "test.bat";
     *      scp.connect();
     *      scp.mdownload("/home/dev", localFileNames);
     * </pre></blockquote>
     *
     * @param sourceDir - source directory on remote system
     * @param sourceFiles - non-null, non-empty source file names
     */
    public void mdownload(String sourceDir, String[] sourceFiles) throws IOException {
        boolean singleChild = ScpConnection.singleChild;
        for (int i = 0; i < sourceFiles.length; i++) {
            download(sourceDir, sourceFiles[i]);
            if (singleChild) {
                break;
            }
        }
    }

    /**
     * Downloads several files matching the given pattern.
     * <blockquote><pre>
     *      Scp scp = ...;
     *      scp.connect();
     *      scp.mdownload("/home/dev", "t*.*");
     * </pre></blockquote>
     *
     * @param sourceDir - source directory on remote system
     * @param sourceFilesPattern - non-null, non-zero-sized source file names pattern
     */
    public void mdownload(String sourceDir, String sourceFilesPattern) throws IOException {
        String temp = sourceDir + sourceFilesPattern;
        new ReadDirectoryOperation(
                        temp,
                        localDir,
                        preserveTime,
                        new DownloadDirectoryListener(),
                        downloadBlockSize
        ).execute(connector);
    }

    /**
     * Downloads directory.
     * <blockquote><pre>
     *     Scp scp = ...;
     *     scp.connect();
     *     scp.downloadDir("/home/dev", "subdir1");
     * </pre></blockquote>
     *
     * @param sourceDir - source directory on remote system
     * @param subDir - sub directory on remote system
     */
    public void downloadDir(String sourceDir, String subDir) throws IOException {
        String temp = sourceDir + subDir;
        new ReadDirectoryOperation(
                        temp,
                        localDir,
                        preserveTime,
                        new DownloadDirectoryListener(),
                        downloadBlockSize
        ).execute(connector);
    }

    /**
     * Uploads file from the given array of bytes.
     * <blockquote><pre>
     *     Scp scp = ...;
     *     scp.connect();
     *     scp.upload("test".getBytes(), "/home/dev", "test.txt");
     * </pre></blockquote>
     *
     * @param source non-null array of bytes to read data
     * @param targetDir directory on remote system where file should be saved
     * @param targetFile remote file name to save
     */
    public void upload(byte[] source, String targetDir, String targetFile) throws IOException {
        upload(
                new ByteArrayInputStream(
                        source
                ),
                targetDir,
                targetFile
        );
    }

    /**
     * Uploads file from the given <code>InputStream</code>.
     * Uses <code>InputStream.available()</code> as the file size.
     *
     * @param source non-null <code>InputStream</code> to read data
     * @param targetDir directory on remote system where file should be saved
     * @param targetFile remote file name to save
     */
    public void upload(InputStream source, String targetDir, String targetFile)
            throws IOException {
        String temp = targetDir + targetFile;
        new WriteFileOperation(
                        source,
                        temp,
                        targetFile,
                        source.available(),
                        null,
                        new UploadFileListener(
                                targetFile
                        ),
                        uploadBlockSize
        ).execute(connector);
    }

    /**
     * Uploads file from the given <code>InputStream</code>.
     *
     * @param source non-null <code>InputStream</code> to read data
     * @param fileSize size of the file to transfer
     * @param targetDir directory on remote system where file should be saved
     * @param targetFile remote file name to save
     */
    public void upload(InputStream source, long fileSize, String targetDir, String targetFile)
            throws IOException {
        String temp = targetDir + targetFile;
        new WriteFileOperation(
                        source,
                        temp,
                        targetFile,
                        fileSize,
                        null,
                        new UploadFileListener(
                                targetFile
                        ),
                        uploadBlockSize
                ).execute(connector);
    }

    /**
     * Uploads file.
     * Built on-top of
     * {@link #upload(File, String, String)}
     *
     * @param source non-null <code>File</code> to upload
     * @param targetDir directory on remote system where file should be saved
     */
    public void upload(File source, String targetDir) throws IOException {
        upload(source, targetDir, source.getName());
    }

    /**
     * Uploads file.
     *
     * @param source non-null <code>File</code> to upload
     * @param targetDir directory on remote system where file should be saved
     * @param targetFile remote file name to save
     */
    public void upload(File source, String targetDir, String targetFile)
            throws IOException {
        FileInputStream in = new FileInputStream(source);
        try {
            String temp = targetDir + targetFile;
            Long sourceDate = preserveTime ? source.lastModified() : null;
            new WriteFileOperation(
                            in,
                            temp,
                            targetFile,
                            source.length(),
                            sourceDate,
                            new UploadFileListener(
                                    targetFile
                            ),
                            uploadBlockSize
            ).execute(connector);
        } finally {
            IOTools.close(
                    in
            );
        }
    }

    /**
     * Uploads file from the local directory under the same name.
     * <blockquote><pre>
     *      Scp scp = ...;
     *      scp.connect();
     *      scp.setLocalDir(new File("c:\\"));
     *      scp.upload("/home/dev", "test.txt");
     * </pre></blockquote>
     * Built on-top of {@link #upload(String, String, String)}
     *
     * @param targetDir directory on remote system
     * @param sourceFile source file name
     */
    public void upload(String targetDir, String sourceFile) throws IOException {
        upload(sourceFile, targetDir, sourceFile);
    }

    /**
     * Uploads file. Local directory should be set already
     * <blockquote><pre>
     *      Scp scp = ...;
     *      scp.connect();
     *      scp.setLocalDir(new File("c:\\"));
     *      scp.upload("test.txt", "/home/dev", "test1.txt");
     * </pre></blockquote>
     * Built on-top of {@link #upload(File, String, String)}
     *
     * @param sourceFile source file name
     * @param targetDir directory which stores file on remote system
     * @param targetFile remote file name to save
     */
    public void upload(String sourceFile, String targetDir, String targetFile) throws IOException {
        upload(
                new File(
                        localDir,
                        sourceFile
                ),
                targetDir,
                targetFile
        );
    }

    /**
     * Uploads several files.
     * <blockquote><pre>
     *      Scp scp = ...;
     *      scp.connect();
     *      scp.setLocalDir(new File("c:\\"));
     *      Vector localFileNames = new Vector();
     *      localFileNames.add("test.txt");
     *      localFileNames.add("test.bat");
     *      scp.mupload("/home/dev", localFileNames.elements());
     * </pre></blockquote>
     *
     * @param targetDir directory which stores files on remote system
     * @param sourceFiles non-null enumeration of source file names
     */
    public void mupload(String targetDir, Enumeration sourceFiles) throws IOException {
        boolean singleChild = ScpConnection.singleChild;
        for (; sourceFiles.hasMoreElements();) {
            upload(targetDir, (String) sourceFiles.nextElement());
            if (singleChild) {
                break;
            }
        }
    }

    /**
     * Uploads several files.
     * <blockquote><pre>
     *      Scp scp = ...;
     *      scp.connect();
     *      scp.setLocalDir(new File("c:\\"));
     *      List localFileNames = new ArrayList();
     *      localFileNames.add("test.txt");
     *      localFileNames.add("test.bat");
     *      scp.mupload("/home/dev", localFileNames.iterator());
     * </pre></blockquote>
     *
     * @param targetDir directory which stores files on remote system
     * @param sourceFiles non-null iterator of source file names
     */
    public void mupload(String targetDir, Iterator sourceFiles) throws IOException {
        boolean singleChild = ScpConnection.singleChild;
        for (; sourceFiles.hasNext();) {
            upload(targetDir, (String) sourceFiles.next());
            if (singleChild) {
                break;
            }
        }
    }

    /**
     * Uploads several files.
     * <blockquote><pre>
     *      Scp scp = ...;
     *      scp.connect();
     *      scp.setLocalDir(new File("c:\\"));
     *      String localFiles[] = new String[2];
     *      localFiles[0] = "test.txt";
     *      localFiles[1] = "test.bat";
     *      scp.mupload("/home/dev", localFiles);
     * </pre></blockquote>
     *
     * @param targetDir directory which stores files on remote system
     * @param sourceFiles non-null array of source file name
     */
    public void mupload(String targetDir, String[] sourceFiles) throws IOException {
        boolean singleChild = ScpConnection.singleChild;
        for (int i = 0; i < sourceFiles.length; i++) {
            upload(targetDir, sourceFiles[i]);
            if (singleChild) {
                break;
            }
        }
    }

    /**
     * Uploads several files using regular expression syntax.
     * <blockquote><pre>
     *      Scp scp = ...;
     *      scp.connect();
     *      scp.setLocalDir(new File("c:\\"));
     *      scp.mupload("/home/dev", "t.*");
     * </pre></blockquote>
     *
     * @param targetDir directory which stores files on remote system
     * @param sourceFilePattern sources files pattern
     */
    public void mupload(String targetDir, String sourceFilePattern) throws IOException {
        mupload(targetDir, listLocalFiles(sourceFilePattern).iterator());
    }

    /**
     * Uploads directory to remote system under its own name.
     * Built on-top of
     * {@link #uploadDir(File, String, String)}
     *
     * @param sourceDir non-null <code>File</code> - directory to copy
     * @param targetDir remote directory to put source to
     */
    public void uploadDir(File sourceDir, String targetDir) throws IOException {
        uploadDir(sourceDir, targetDir, sourceDir.getName());
    }

    /**
     * Uploads directory to remote system.
     * <blockquote><pre>
     *     Scp scp = ...;
     *     scp.connect();
     *     scp.uploadDir(new File("c:\\data"), "/home/dev/", "data");
     * </pre></blockquote>
     *
     * @param sourceDir non-null <code>File</code> - directory to copy
     * @param targetDir remote directory name to put sources
     * @param targetName remote name of the uploaded directory
     */
    public void uploadDir(File sourceDir, String targetDir, String targetName) throws IOException {
        String dir = targetDir + targetName;
        new WriteDirectoryOperation(
                        sourceDir,
                        dir,
                        preserveTime,
                        new UploadDirectoryListener(),
                        uploadBlockSize
        ).execute(connector);
    }

    private List listLocalFiles(String pattern) throws IOException {
        boolean singleChild = ScpConnection.singleChild;
        Matcher matcher = createMatcher(pattern);
        File dir = localDir;
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException(
                    strings[2]
            );
        }
        List result = new LinkedList();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isFile() && matcher.matches(file.getName())) {
                result.add(file.getName());
            }
            if (singleChild) {
                break;
            }
        }
        return result;
    }

    private Matcher createMatcher(String pattern) {
        try {
            return StringTools.isValidString(pattern) ?
                    matcherFactory.create(pattern)
                    : new PositiveMatcher();
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    private void fireEvent(ScpEvent event) {
        boolean singleChild = ScpConnection.singleChild;
        synchronized (listeners) {
            for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
                ScpEventListener l = (ScpEventListener) iterator.next();
                event.accept(l);
                if (singleChild) {
                    break;
                }
            }
        }
    }

    private static final String strings[] = {
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
    };

    private static char[] prepareChars(String init) {
        char[] data = init.toCharArray();
        if (data.length==1) {
            data[0] ^= 97;
        }
        return data;
    }

    private static String decode(char[] data) {
        for (int i = 0, _len = data.length; i < _len; i++) {
            data[i] ^= (new char[] { 50, 120, 57, 34, 97 })[i%5];
        }
        return new String(data).intern();
    }
    
    /**
     * Help class to report upload state
     */
    private class UploadFileListener implements OperationListener {

        private final String fileName;

        /** Timer */
        private TimeSpan timer;

        private UploadFileListener(String fileName) {
            Assert.notNull(fileName);
            this.fileName = fileName;
        }

        @Override
        public void onTransferStarted(File source) {
            timer = new TimeSpan();
        }

        @Override
        public void onTransferProgress(File source, long transferred, long total) {
            fireEvent(new ScpTransferProgressEvent(Scp.this, fileName, transferred, total, 0));
        }

        @Override
        public void onDirectoryCreated(File source) {
            // do nothing by default
        }

        @Override
        public void onTransferCompleted(File source, long total) {
            fireEvent(new ScpFileDownloadedEvent(Scp.this, fileName, total, timer.getElapsedMillis()));
        }
    }

    /**
     * Helper class to report download state
     */
    private class DownloadFileListener implements OperationListener {

        private final String fileName;

        /** Timer */
        private TimeSpan timer;

        private DownloadFileListener(String fileName) {
            Assert.notNull(fileName);
            this.fileName = fileName;
        }

        @Override
        public void onTransferStarted(File destination) {
            timer = new TimeSpan();
        }

        @Override
        public void onTransferProgress(File destination, long transferred, long total) {
            fireEvent(new ScpTransferProgressEvent(Scp.this, fileName, transferred, total, 1));
        }

        @Override
        public void onDirectoryCreated(File destination) {
            // do nothing by default
        }

        @Override
        public void onTransferCompleted(File destination, long total) {
            fireEvent(new ScpFileDownloadedEvent(Scp.this, fileName, total, timer.getElapsedMillis()));
        }
    }

    /**
     * Help class to report upload state
     */
    private class UploadDirectoryListener implements OperationListener {

        /** Timer */
        private TimeSpan timer;

        @Override
        public void onTransferStarted(File source) {
            timer = new TimeSpan();
        }

        @Override
        public void onTransferProgress(File source, long transferred, long total) {
            fireEvent(new ScpTransferProgressEvent(Scp.this, source.getName(), transferred, total, 0));
        }

        @Override
        public void onDirectoryCreated(File source) {
            // do nothing by default
        }

        @Override
        public void onTransferCompleted(File source, long total) {
            fireEvent(new ScpFileDownloadedEvent(Scp.this, source.getName(), total, timer.getElapsedMillis()));
        }
    }

    /**
     * Helper class to report download state
     */
    private class DownloadDirectoryListener implements OperationListener {

        /** Timer */
        private TimeSpan timer;

        @Override
        public void onTransferStarted(File destination) {
            timer = new TimeSpan();
        }

        @Override
        public void onTransferProgress(File destination, long transferred, long total) {
            fireEvent(new ScpTransferProgressEvent(Scp.this, destination.getName(), transferred, total, 1));
        }

        @Override
        public void onDirectoryCreated(File destination) {
            // do nothing by default
        }

        @Override
        public void onTransferCompleted(File destination, long total) {
            fireEvent(new ScpFileDownloadedEvent(Scp.this, destination.getName(), total, timer.getElapsedMillis()));
        }
    }
}
