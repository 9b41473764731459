package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.Timeout;
import com.elrorio.util.regex.JDKMatcherFactory;
import com.elrorio.util.regex.Matcher;
import com.elrorio.util.regex.MatcherFactory;
import com.elrorio.util.regex.PositiveMatcher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.activation.MimeType;
import javax.activation.MimetypesFileTypeMap;

/**
 * This class contains the real action methods for the ftp client.
 */
public class FtpBaseImplementation extends FtpImplementation {
  private static final int ipv4AddressLength = 4;
  private static final int ipv6AddressLength = 16;
  private static final String blankPrefix = "";
  private static final String blankSuffix = "";
  private static final String blankMarker = "";
  private static final String blankSeparator = "";
  private static final String blankGlue = "";
  private static final String newline = xorToString(toXorChars(""));
  private static final int zeroValue = 0;
  private static final FtpFileParser mlsdParser = new MLSDParser();
  private static final MatcherFactory matcherFactory = new JDKMatcherFactory();

  private boolean passive = true;
  private String response = blankMarker;
  private int transferMode = 2;
  private int dataPort = zeroValue;
  private int dataPortStart = zeroValue;
  private int dataPortEnd = zeroValue;
  private FtpConnection controlConnection;
  private FtpConnection dataConnection;
  private BufferedReader controlReader;
  private BufferedWriter controlWriter;
  private String overrideHost;
  private String currentDir;
  private boolean connectBeforeCommand = true;
  private String natAddress = null;
  private boolean useEPSV = false;
  private boolean useEPRT = false;
  private boolean errorOnSizeCommand = false;
  private boolean compression = false;
  private Vector features;
  private static final String[] messages;

  static {
    String[] strings = new String[75];
    strings[0] = xorToString(toXorChars(""));
    strings[1] = xorToString(toXorChars(""));
    strings[2] = xorToString(toXorChars(""));
    strings[3] = xorToString(toXorChars(""));
    strings[4] = xorToString(toXorChars(""));
    strings[5] = xorToString(toXorChars(""));
    strings[6] = xorToString(toXorChars(""));
    strings[7] = xorToString(toXorChars(""));
    strings[8] = xorToString(toXorChars(""));
    strings[9] = xorToString(toXorChars(""));
    strings[10] = xorToString(toXorChars(""));
    strings[11] = xorToString(toXorChars(""));
    strings[12] = xorToString(toXorChars(""));
    strings[13] = xorToString(toXorChars(""));
    strings[14] = xorToString(toXorChars(""));
    strings[15] = xorToString(toXorChars(""));
    strings[16] = xorToString(toXorChars(""));
    strings[17] = xorToString(toXorChars(""));
    strings[18] = xorToString(toXorChars(""));
    strings[19] = xorToString(toXorChars(""));
    strings[20] = xorToString(toXorChars(""));
    strings[21] = xorToString(toXorChars(""));
    strings[22] = xorToString(toXorChars(""));
    strings[23] = xorToString(toXorChars(""));
    strings[24] = xorToString(toXorChars(""));
    strings[25] = xorToString(toXorChars(""));
    strings[26] = xorToString(toXorChars(""));
    strings[27] = xorToString(toXorChars(""));
    strings[28] = xorToString(toXorChars(""));
    strings[29] = xorToString(toXorChars(""));
    strings[30] = xorToString(toXorChars(""));
    strings[31] = xorToString(toXorChars(""));
    strings[32] = xorToString(toXorChars(""));
    strings[33] = xorToString(toXorChars(""));
    strings[34] = xorToString(toXorChars(""));
    strings[35] = xorToString(toXorChars(""));
    strings[36] = xorToString(toXorChars(""));
    strings[37] = xorToString(toXorChars(""));
    strings[38] = xorToString(toXorChars(""));
    strings[39] = xorToString(toXorChars(""));
    strings[40] = xorToString(toXorChars(""));
    strings[41] = xorToString(toXorChars(""));
    strings[42] = xorToString(toXorChars(""));
    strings[43] = xorToString(toXorChars(""));
    strings[44] = xorToString(toXorChars(""));
    strings[45] = xorToString(toXorChars(""));
    strings[46] = xorToString(toXorChars(""));
    strings[47] = xorToString(toXorChars(""));
    strings[48] = xorToString(toXorChars(""));
    strings[49] = xorToString(toXorChars(""));
    strings[50] = xorToString(toXorChars(""));
    strings[51] = xorToString(toXorChars(""));
    strings[52] = xorToString(toXorChars(""));
    strings[53] = xorToString(toXorChars(""));
    strings[54] = xorToString(toXorChars(""));
    strings[55] = xorToString(toXorChars(""));
    strings[56] = xorToString(toXorChars(""));
    strings[57] = xorToString(toXorChars(""));
    strings[58] = xorToString(toXorChars(""));
    strings[59] = xorToString(toXorChars(""));
    strings[60] = xorToString(toXorChars(""));
    strings[61] = xorToString(toXorChars(""));
    strings[62] = xorToString(toXorChars(""));
    strings[63] = xorToString(toXorChars(""));
    strings[64] = xorToString(toXorChars(""));
    strings[65] = xorToString(toXorChars(""));
    strings[66] = xorToString(toXorChars(""));
    strings[67] = xorToString(toXorChars(""));
    strings[68] = xorToString(toXorChars(""));
    strings[69] = xorToString(toXorChars(""));
    strings[70] = xorToString(toXorChars(""));
    strings[71] = xorToString(toXorChars(""));
    strings[72] = xorToString(toXorChars(""));
    strings[73] = xorToString(toXorChars(""));
    strings[74] = xorToString(toXorChars(""));
    messages = strings;
  }

  /**
   * Creates a new FtpBaseImplementation object.
   *
   * @param controlConnection A connection that will be used by this object to
   *                          communicate with the FTP server.
   * @param dataConnection    A connection that will be used by this object for
   *                          data transfers.
   */
  public FtpBaseImplementation(FtpConnection controlConnection,
                               FtpConnection dataConnection) {
    port = 21;
    this.controlConnection = controlConnection;
    this.dataConnection = dataConnection;
    features = new Vector();
  }

  /**
   * Creates a new FtpBaseImplementation object.
   */
  public FtpBaseImplementation() {
    this(new SocketConnection(), new SocketConnection());
  }

  /**
   * Returns the last reply String from the server.
   *
   * @return A String variable that represents the last reply String from the
   *         server.
   */
  public String getResponse() {
    return response;
  }

  /**
   * Connects to the server using the host and port previously set and logs in.
   *
   * @throws FtpException if the connection or login fails.
   */
  @Override
  synchronized public void connect() throws FtpException {
    connect(true);
  }

  /**
   * @param connectionOnly if true, the login is performed after connecting
   * @throws FtpException
   */
  @Override
  synchronized public void connect(boolean connectionOnly) throws FtpException {
    overrideHost = null;

    if (isConnected()) {
      disconnect();
    }

    debugPrint(messages[42] + host + messages[41] + port);

    if (proxyHostname == null) {
      controlConnection.openOutgoing(host, port, timeout, linger, keepAlive);
    } else {
      controlConnection.openOutgoing(host, port, timeout, keepAlive, linger,
        proxyHostname, proxyPort, proxyUsername, proxyPassword, proxyType);
    }

    fireEvent(new FtpConnectedEvent(this, host));
    openStreams();
    readResponseChecked();

    if (isPreliminaryReply()) {
      readResponseChecked();
    }
    if (connectionOnly) {
      login();
    }
    loadFeatures();
    try {
      currentDir = getDir();
    } catch (Exception e) {
    }

    if (compression) {
      enableCompression();
    } else {
      dataConnection.setCompression(false);
    }
  }

  private void loadFeatures() {
    try {
      features = getFeatures();
    } catch (FtpException e) {
      features = new Vector();
    }
  }

  /**
   * @throws FtpException
   */
  @Override
  synchronized public void login() throws FtpException {
    sendLoginCommands();

    if (ftp.getFtpFileParser() == null) {
      try {
        String result = issueCommandCheck(messages[50]);
        StringTokenizer st = new StringTokenizer(result);
        st.nextToken();
        String systemType = st.nextToken();

        if (systemType.equalsIgnoreCase(messages[53])) {
          ftp.setFtpFileParser(
            new UnixParser());
        } else if (systemType.equalsIgnoreCase(messages[56])) {
          ftp.setFtpFileParser(
            new NTParser());
        } else if (systemType.equalsIgnoreCase(messages[54])) {
          ftp.setFtpFileParser(
            new VMSParser());
        } else if (systemType.equalsIgnoreCase(messages[55])) {
          ftp.setFtpFileParser(
            new AS400Parser());
        } else {
          ftp.setFtpFileParser(
            new UnixParser()); // default parser for all others
        }
      } catch (Exception e) { // protect unprepared parsing environment against
        ftp.setFtpFileParser(
          new UnixParser()); // possible parse exceptions
      }
    }

    sendCommandAndCheck(messages[30]);
  }

  /**
   * Disconnects from the server, closing any open sockets and streams.
   */
  @Override
  synchronized public void disconnect() {
    if (dataConnection.isOpen()) {
      dataConnection.close();
    }

    if (controlConnection.isOpen()) {
      closeSession();
      fireEvent(new FtpDisconnectedEvent(this, host));
    }
  }

  /**
   * Checks to make sure that we are connected to the FTP server.
   *
   * @return A boolean variable that will be true if a connection has been
   *         established to the FTP Server.
   */
  @Override
  synchronized public boolean isConnected() {
    boolean stillConnected = controlConnection.isOpen();
    boolean connectionAlive = false;

    if (stillConnected) {
      try {
        noop();
        connectionAlive = true;
      } catch (FtpException fe) {
        // an error reply with this prefix still counts as a live connection
        if (fe.getMessage().startsWith(blankMarker)) {
          connectionAlive = true;
        }
      }
    }

    // fire ftp connection lost event, if connection lost and normaly connected before
    if (stillConnected && !connectionAlive) {
      fireEvent(new FtpConnectionLostEvent(ftp, host));
    }
    return stillConnected && connectionAlive;
  }

  /**
   * A wrapper for FtpImplementation.issueCommand().
   *
   * @param command Text of the command to issue.
   * @return The server's response to the command.
   * @throws FtpException if the command cannot be sent or the response read.
   */
  @Override
  synchronized public String issueCommand(String command)
    throws FtpException {
    sendCommand(command);
    readResponse();

    if (isPreliminaryReply()) {
      readResponse();
    }

    return response;
  }

  /**
   * @throws FtpException
   */
  @Override
  synchronized public String issueCommandCheck(String command)
    throws FtpException {
    sendCommandAndCheck(command);

    if (isPreliminaryReply()) {
      readResponseChecked();
    }

    return response;
  }

  /**
   * Checks whether the supplied keyword is an FTP FEAT feature supported by the
   * connected FTP server.
   *
   * @param feature the FTP feature to test.
   * @return true if the given feature is supported by the FTP server.
   */
  @Override
  public boolean isFeatureSupported(String feature) {
    String feat = feature.trim();
    for (int i = 0; i < features.size(); i++) {
      String value = features.get(i).toString().trim();
      if (value.startsWith(feat)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Opens an output stream to the server for writing a file. The client must
   * close the stream after using it.
   *
   * @param destFile     The remote file to be written.
   * @param appendOnly   if true then data is appended at the end of the file
   * @param restartPoint the location at which to start the upload.
   * @return The output stream to which the local file contents must be written.
   * @throws FtpException if the data connection or the command fails.
   */
  @Override
  synchronized public OutputStream getOutputStream(String destFile,
                                                   boolean appendOnly,
                                                   long restartPoint)
    throws FtpException {
    Assert.notNull(destFile, messages[34]);

    if (restartPoint <= zeroValue) {
      this.openDataConnection((appendOnly ? messages[33] : messages[32])
        + destFile);
    } else {
      this.openDataConnection(messages[3] + restartPoint);
      sendCommandAndCheck((messages[32]) + destFile);
    }

    return new DataConnectionOutputStream(this, dataConnection);
  }

  /**
   * Uploads from the provided InputStream to a unique file name. This method is
   * a shortcut to upload(source, dest_file, false, 0, 0, true). Note that you
   * should close the InputStream after the upload operation is completed.
   *
   * @param source    The stream to upload the data from.
   * @param dest_file The file that will receive the uploading data OR NULL.
   * @throws FtpException if the transfer fails.
   * @return the string that represents unique file name.
   */
  @Override
  synchronized public String uploadUnique(InputStream source,
                                          String dest_file)
    throws FtpException {
    return upload(source, dest_file, false, zeroValue, zeroValue, true);
  }

  synchronized private String extractFileName(String fullPath) {
    String fileName = blankPrefix;
    int charPosition = zeroValue;
    int ptr = fullPath.length() - 1;

    while (ptr > 0 && fullPath.charAt(ptr - 1) != '/') {
      --ptr;
    }

    fileName = fullPath.substring(ptr, fullPath.length());

    return fileName;
  }

  synchronized private String selectListingEntry(String list, String dest_file) {
    String entry = blankPrefix;

    if (dest_file != null && list != null) {
      String destFileName = extractFileName(dest_file);

      // Did we get a name that matches our desired file?

      StringTokenizer st = new StringTokenizer(list);

      while (st.hasMoreElements()) {
        String listEntry = (String) st.nextElement();

        if (listEntry.indexOf(destFileName) != -1) {
          entry = listEntry;

          break;
        }
      }

      // if we did not find the destination file entry, then
      // we pick the last one by default

      if (entry.equals(blankPrefix)) {
        StringTokenizer st2 = new StringTokenizer(list);

        while (st2.hasMoreElements()) {
          entry = (String) st2.nextElement();
        }
      }
    } else if ((dest_file == null) && (list != null)) {
      StringTokenizer st = new StringTokenizer(list);

      while (st.hasMoreElements()) {
        entry = (String) st.nextElement();
      }
    }

    if (entry.endsWith(blankPrefix)) {
      entry = entry.substring(zeroValue, entry.length() - 1);
    }

    return entry;
  }

  /**
   * Uploads from the provided InputStream to the given file or a unique
   * file-name as specified. Note that you should close the InputStream after
   * the upload operation is completed.
   *
   * @param source       The stream to upload the data from.
   * @param dest_file    The file that will receive the uploading data OR NULL.
   * @param appendOnly   if true then the source data is appended to the dest
   *                     file
   * @param resumeOffset the location at which to start the upload.
   * @param sourceLength the length of the source data, reported in progress
   *                     events
   * @param unique       if set to true then results in a unique file name in
   *                     the current server directory.
   * @throws FtpException if the transfer fails.
   * @return the name of the unique file (in case the unique parameter is set to
   *         true).
   */
  @Override
  synchronized public String upload(InputStream source, String dest_file,
                                    boolean appendOnly, long resumeOffset,
                                    long sourceLength, boolean unique)
    throws FtpException {
    String uniqueFilename = blankPrefix;

    // always skip the requested number of bytes
    skip(source, resumeOffset);

    if (autoMode) {
      autoSetTransferMode();
    }

    try {
      if (unique) {
        if (dest_file != null) {
          openDataConnection(messages[65] + dest_file);
        } else {
          openDataConnection(messages[64]);
        }

        uniqueFilename = selectListingEntry(response, dest_file);
      } else if (resumeOffset <= zeroValue) {
        openDataConnection((appendOnly ? messages[33] : messages[32])
          + dest_file);
      } else {
        openDataConnection(messages[3] + resumeOffset);
        sendCommandAndCheck((messages[32]) + dest_file);
      }

      OutputStream dataOut = dataConnection.getOutputStream();
      long startTime = System.currentTimeMillis();
      long total = transferStream(source, dataOut, 0, resumeOffset, sourceLength);

      long elapsedTime = System.currentTimeMillis() - startTime;

      if (dest_file == null) {
        fireEvent(new FtpUploadEvent(ftp, uniqueFilename, currentDir, blankPrefix,
          total, elapsedTime));
      } else {
        fireEvent(new FtpUploadEvent(ftp, dest_file, currentDir, blankPrefix, total,
          elapsedTime));
      }
    } finally {
      dataConnection.close();

      if (isPreliminaryReply()) {
        readResponseChecked();
      }
    }

    return uniqueFilename;
  }

  /**
   * Opens a stream for reading a file from the server. The client program must
   * close the stream after reading from it.
   *
   * @param srcFile      The remote file to be read.
   * @param resumeOffset the location at which to start the download.
   * @return The input stream from which the remote file contents must be read.
   * @throws FtpException if the data connection or the command fails.
   */
  @Override
  synchronized public InputStream getInputStream(String srcFile,
                                                 long resumeOffset)
    throws FtpException {
    Assert.notNull(srcFile, messages[34]);

    if (resumeOffset <= zeroValue) {
      openDataConnection(messages[4] + srcFile);
    } else {
      openDataConnection(messages[3] + resumeOffset);
      sendCommandAndCheck((messages[4]) + srcFile);
    }

    return new DataConnectionInputStream(this, dataConnection);
  }

  /**
   * Downloads the specified source file to the given destination stream.
   *
   * @param destination  Where the source file will be downloaded.
   * @param source_file  The server's file to be downloaded.
   * @param resumeOffset the location at which to start the download.
   * @throws FtpException if the transfer fails.
   */
  @Override
  synchronized public void download(OutputStream destination,
                                    String source_file,
                                    long resumeOffset)
    throws FtpException {
    long sourceLength = -1;

    try {
      sourceLength = getFileSize(source_file);
    } catch (FtpException e) {
      // a failed size query is only an error when so configured
      if (errorOnSizeCommand) {
        throw e;
      }
    }

    if (autoMode) {
      autoSetTransferMode();
    }

    try {
      if (resumeOffset <= zeroValue) {
        this.openDataConnection(messages[4] + source_file);
      } else {
        this.openDataConnection(messages[3] + resumeOffset);
        sendCommandAndCheck((messages[4]) + source_file);
      }

      InputStream dataIn = dataConnection.getInputStream();

      long startTime = System.currentTimeMillis();
      long total = transferStream(dataIn, destination, 1, resumeOffset,
        sourceLength);

      long elapsedTime = System.currentTimeMillis() - startTime;

      fireEvent(new FtpDownloadEvent(ftp, source_file, currentDir, blankPrefix,
        total, elapsedTime));
    } finally {
      dataConnection.close();

      if (isPreliminaryReply()) {
        readResponseChecked();
      }
    }
  }

  /**
   * Gets the length of the specified file in bytes.
   *
   * @param fileName File name on the remote FTP server.
   * @return A long variable that will represent the length of the file in
   *         bytes.
   * @throws FtpException if the command fails or the response is invalid.
   */
  @Override
  synchronized public long getFileSize(String fileName)
    throws FtpException {
    sendCommandAndCheck((messages[28]) + fileName);

    StringTokenizer st = new StringTokenizer(response);
    st.nextToken();

    String filesize = st.nextToken();

    try {
      return Long.parseLong(filesize);
    } catch (NumberFormatException e) {
      throw new FtpException(messages[27] + filesize);
    }
  }

  /**
   * Gets the last modification time of the specified file.
   *
   * @param fileName File name on the remote FTP server.
   * @return the last modification time of the specified file.
   * @throws FtpException if the command fails or the response is invalid.
   */
  @Override
  synchronized public Date getFileTimeStamp(String fileName)
    throws FtpException {
    sendCommandAndCheck((messages[7]) + fileName);

    StringTokenizer st = new StringTokenizer(response);
    st.nextToken();

    String dateTime = st.nextToken();

    SimpleDateFormat sdf = new SimpleDateFormat(messages[6]);

    TimeZone tz = TimeZone.getTimeZone(messages[8]);
    sdf.setTimeZone(tz);

    try {
      return sdf.parse(dateTime);
    } catch (ParseException e) {
      throw new FtpException(messages[14] + dateTime);
    }
  }

  /**
   * @param filename
   * @param value
   * @throws FtpException
   */
  @Override
  synchronized public void setFileModificationTime(String filename, Date value)
    throws FtpException {
    String dateStr = new SimpleDateFormat(messages[6]).format(value);
    sendCommandAndCheck(messages[38] + dateStr + " "
      + filename);
  }

  /**
   * @param filename
   * @param value
   * @throws FtpException
   */
  @Override
  synchronized public void setFileCreationTime(String filename, Date value)
    throws FtpException {
    String dateStr = new SimpleDateFormat(messages[6]).format(value);
    sendCommandAndCheck(messages[57] + dateStr + " " + filename);
  }

  /**
   * @param filename
   * @param value
   * @throws FtpException
   */
  @Override
  synchronized public void setFileTimeStamp(String filename, Date value)
    throws FtpException {
    TimeZone tz = TimeZone.getTimeZone(messages[8]);
    SimpleDateFormat sdf = new SimpleDateFormat(messages[6]);
    sdf.setTimeZone(tz);
    sendCommandAndCheck(messages[7] + sdf.format(value) + " "
      + filename);
  }

  /**
   * Deletes the specified file from the server.
   *
   * @param fileName File to delete on the remote FTP server.
   * @throws FtpException if the command fails.
   */
  @Override
  synchronized public void deleteFile(String fileName)
    throws FtpException {
    sendCommandAndCheck((messages[39]) + fileName);

    fireEvent(new FtpDeleteFileEvent(this, fileName, currentDir));
  }

  /**
   * Renames an existing remote file on the FTP server to a new remote name.
   *
   * @param oldName The file existing on the server.
   * @param newName The new name to give to the file.
   * @throws FtpException if the command fails.
   */
  @Override
  synchronized public void renameFile(String oldName, String newName)
    throws FtpException {
    sendCommandAndCheck((messages[20]) + oldName);
    sendCommandAndCheck((messages[19]) + newName);

    fireEvent(new FtpRenameFileEvent(this, oldName, newName, currentDir));
  }

  /**
   * Gets a directory listing from the server directory indicated by the 'path'
   * parameter. This listing is returned in a String object, unparsed and
   * unmodified.
   *
   * @param path Directory on the server to list.
   * @throws FtpException if the listing fails.
   * @return string that contains the unparsed directory listing.
   */
  @Override
  synchronized public String getDirListingAsString(String path) throws FtpException {

    String command = messages[11];
    String subCommand = command
      + ((path != null) && (path.length() > zeroValue)
      ? (" " + path) : blankPrefix);
    StringBuffer sb = new StringBuffer();

    try {
      openDataConnection(subCommand);

      BufferedReader dataIn = new BufferedReader(getInputStreamReader(dataConnection.getInputStream()));
      String line = null;

      while ((line = dataIn.readLine()) != null) {
        sb.append(line).append(newline);
      }

    } catch (IOException e) {
      throw new FtpException(e.getMessage(), e);
    } finally {
      dataConnection.close();

      if (isPreliminaryReply()) {
        readResponseChecked();
      }
    }

    return sb.toString();

  }

  /**
   * Gets a parsed directory listing from the server directory indicated by the
   * 'path' parameter.
   *
   * @param path parameter
   * @throws FtpException if the listing fails.
   * @return a vector that contains FtpFile objects with directory listing
   *         information.
   */
  @Override
  synchronized public Vector getDirListing(String path) throws FtpException {
    String command = messages[11];
    String subCommand = command
      + ((path != null) && (path.length() > zeroValue)
      ? (" " + path) : blankPrefix);

    try {
      openDataConnection(subCommand);

      BufferedReader dataIn = new BufferedReader(getInputStreamReader(
        dataConnection.getInputStream()));

      FtpFileParser ftpFileParser = ftp.getFtpFileParser();
      Vector ret = new Vector();
      Enumeration list = ftpFileParser.parse(dataIn);

      while (list.hasMoreElements()) {
        ret.addElement(list.nextElement());
      }

      // notify listeners about the event
      fireEvent(new FtpListingEvent(ftp, ret.elements()));

      return ret;
    } catch (IOException e) {
      throw new FtpException(e.getMessage(), e);
    } finally {
      dataConnection.close();

      if (isPreliminaryReply()) {
        readResponseChecked();
      }
    }
  }

  /**
   * Return a server-generated machine-readable single-line listing of a given
   * file name if it exists.
   *
   * @param path from which to get the machine-readable listing.
   * @throws FtpException
   * @return FtpFile object representing the file
   */
  @Override
  public FtpFile getMachineFileListing(String path)
    throws FtpException {
    MLSTRequest mlstRequest = new MLSTRequest();
    mlstRequest.setFilename(path);
    mlstRequest.execute(new FtpProtocolInterpreter(this));

    return mlstRequest.getFile();
  }

  /**
   * Return a server-generated machine-readable listing of filenames in the
   * named directory if it exists, filtering by the provided pattern.
   *
   * @param path   from which to get the machine-readable directory listing.
   * @param filter a pattern matching filter depending on the matchers factory
   *               class; all entries are returned when it is empty.
   * @throws FtpException
   * @return Vector of FtpFile objects representing the directory entries
   */
  @Override
  public Vector getMachineDirListing(String path, String filter)
    throws FtpException {
    Matcher filterMatcher = createFilterMatcher(filter);
    try {
      openDataConnection(messages[48] + path);

      BufferedReader dataIn = new BufferedReader(
        getInputStreamReader(dataConnection.getInputStream()));

      Vector ret = new Vector();
      Enumeration list = mlsdParser.parse(dataIn);

      while (list.hasMoreElements()) {
        FtpFile file = (FtpFile) list.nextElement();

        if (filterMatcher.matches(file.getFilename())) {
          ret.addElement(file);
        }
      }

      // notify listeners about the event
      fireEvent(new FtpListingEvent(ftp, ret.elements()));

      return ret;
    } catch (IOException e) {
      throw new FtpException(e.getMessage(), e);
    } finally {
      dataConnection.close();

      if (isPreliminaryReply()) {
        readResponseChecked();
      }
    }
  }

  /**
   * Return a server-generated machine-readable listing of filenames in the
   * named directory if it exists.
   *
   * @param path from which to get the machine-readable directory listing.
   * @throws FtpException
   * @return Vector of FtpFile objects representing the directory
   *         entries
   */
  @Override
  public Vector getMachineDirListing(String path)
    throws FtpException {
    return getMachineDirListing(path, null);
  }

  /**
   * Returns the list of FEAT features supported by the connected FTP server.
   *
   * @return the list of FTP features supported by the FTP server.
   * @throws FtpException
   * @see #isFeatureSupported(String)
   */
  @Override
  public Vector getFeatures() throws FtpException {
    FeatRequest feat = new FeatRequest();
    feat.execute(new FtpProtocolInterpreter(this));
    return new Vector(Arrays.asList(feat.getFeatures()));
  }

  /**
   * Gets a name listing from the server directory indicated by the 'path'
   * parameter. This listing is returned in a Vector object, with one String
   * per line.
   *
   * @param path Directory on the server to list.
   * @throws FtpException if the listing fails.
   * @return vector that contains the name listing.
   */
  @Override
  synchronized public Vector getNameListing(String path) throws FtpException {
    String command = messages[9];
    String subCommand = command
      + ((path != null) && (path.length() > zeroValue)
      ? (" " + path) : blankPrefix);

    try {
      openDataConnection(subCommand);

      BufferedReader dataIn = new BufferedReader(
        getInputStreamReader(dataConnection.getInputStream()));

      Vector ret = new Vector();
      String line;

      while ((line = dataIn.readLine()) != null) {
        ret.addElement(line);
      }

      return ret;
    } catch (IOException e) {
      throw new FtpException(e.getMessage(), e);
    } finally {
      dataConnection.close();

      if (isPreliminaryReply()) {
        readResponseChecked();
      }
    }
  }

  /**
   * Gets the current working directory on the server.
   *
   * @return The name of the current directory.
   * @throws FtpException if the command fails or the response is invalid.
   */
  @Override
  synchronized public String getDir() throws FtpException {
    sendCommandAndCheck(messages[37]);

    try {
      return response
        .substring(response.indexOf(blankPrefix) + 1,
          response.lastIndexOf(blankPrefix));
    } catch (Exception e) {
      throw new FtpException(messages[36], e);
    }
  }

  /**
   * Attempts to change the remote directory to the indicated dirname.
   *
   * @param dirName Directory to change to on the remote FTP server.
   * @throws FtpException if the command fails.
   */
  @Override
  synchronized public void setDir(String dirName)
    throws FtpException {
    sendCommandAndCheck((messages[26]) + dirName);
    currentDir = getDir();

    fireEvent(new FtpChangeDirEvent(this, currentDir));
  }

  /**
   * Attempts to set the remote directory context to the parent directory.
   *
   * @throws FtpException if the command fails.
   */
  @Override
  synchronized public void dirUp() throws FtpException {
    sendCommandAndCheck(messages[72]);
    currentDir = getDir();

    fireEvent(new FtpChangeDirEvent(this, currentDir));
  }

  @Override
  synchronized public void setErrorOnSizeCommand(boolean value) {
    errorOnSizeCommand = value;
  }

  @Override
  synchronized public boolean getErrorOnSizeCommand() {
    return errorOnSizeCommand;
  }

  /**
   * Creates the indicated directory on the remote FTP server.
   *
   * @param dirName Directory to create on the remote FTP server.
   * @throws FtpException if the command fails.
   */
  @Override
  synchronized public void makeDir(String dirName)
    throws FtpException {
    sendCommandAndCheck((messages[71]) + dirName);

    fireEvent(new FtpCreateDirEvent(this, dirName, currentDir));
  }

  /**
   * Deletes the indicated directory on the remote FTP server.
   *
   * @param dirName   Directory to delete on the remote FTP server.
   * @param recursive whether to delete the directory contents recursively.
   * @throws FtpException if the command fails.
   */
  @Override
  synchronized public void deleteDir(String dirName, boolean recursive) throws FtpException {
    if (recursive) {
      deleteDirRecursive(dirName);
    } else {
      sendCommandAndCheck((messages[52]) + dirName);
      fireEvent(new FtpDeleteDirEvent(this, dirName, currentDir));
    }
  }

  /**
   * Gets the remote FTP system type.
   *
   * @return A String property that will represent the system type of the FTP
   *         Server.
   * @throws FtpException if the command fails.
   */
  @Override
  synchronized public String getSystemType() throws FtpException {
    sendCommandAndCheck(messages[50]);
    return response.substring(response.indexOf(" ")).trim();

  }

  /**
   * Sends a "keep-alive" message to the FTP server.
   *
   * @return The server's reply.
   * @throws FtpException if the command fails.
   */
  @Override
  synchronized public String noop() throws FtpException {
    sendCommandAndCheck(messages[40]);
    return response;
  }

  /**
   * Gets transfer mode of client.
   *
   * @return 0 in automatic mode, otherwise the current transfer mode
   */
  @Override
  synchronized public int getTransferMode() {
    return autoMode ? zeroValue : transferMode;
  }

  /**
   * Enables or disables EPSV mode of client (default is false).
   *
   * @param useEPSV a boolean flag indicating EPSV usage for this session.
   */
  @Override
  synchronized public void setUseEPSV(boolean useEPSV) {
    this.useEPSV = useEPSV;
  }

  /**
   * Gets the EPSV mode status of client.
   *
   * @return EPSV mode status of client. The default value is false;
   */
  @Override
  synchronized public boolean getUseEPSV() {
    return useEPSV;
  }

  /**
   * Gets the EPRT mode status of client.
   *
   * @return EPRT mode status of client. The default value is false;
   */
  @Override
  synchronized public boolean getUseEPRT() {
    return useEPRT;
  }

  /**
   * Enables or disables EPRT mode of client (default is false).
   *
   * @param useEPRT a boolean flag indicating EPRT usage for this session.
   */
  @Override
  synchronized public void setUseEPRT(boolean useEPRT) {
    this.useEPRT = useEPRT;
  }

  /**
   * Sets transfer mode for client.
   *
   * @param num transfer mode: 0, 1 or 2; 2 selects binary transfers
   * @throws FtpException if the mode is unknown or the command fails.
   */
  @Override
  synchronized public void setTransferMode(int num) throws FtpException {
    switch (num) {
      case 0: {
        break;
      }

      case 1: {
        if (this.transferMode != 1) {
          sendCommandAndCheck(messages[31]);
        }

        break;
      }

      case 2: {
        if (this.transferMode != 2) {
          sendCommandAndCheck(messages[30]);
        }

        break;
      }

      default: {
        throw new FtpException(messages[29] + num);
      }
    }

    transferMode = num;
  }

  synchronized private void autoSetTransferMode() throws FtpException {
    String mimeType = new MimetypesFileTypeMap().getContentType(targetFile);

    try {
      MimeType mt = new MimeType(mimeType);
      boolean isAscii = mt.getPrimaryType().equals(messages[25]);

      if (isAscii && transferMode == 2) {
        setTransferMode(1);
      } else if (!isAscii && transferMode != 2) {
        setTransferMode(2);
      }
    } catch (Exception e) {
      throw new FtpException(messages[24], e);
    }
  }

  /**
   * Returns the passive mode status for this session. If passive mode fails,
   * the client reverts to active mode.
   *
   * @return true if in passive mode; false if in active mode.
   */
  @Override
  synchronized public boolean isPassive() {
    return passive;
  }

  /**
   * Sets the passive mode for this session.
   *
   * @param passive if true, the client will connect to the server for all data
   *                transfers.
   */
  @Override
  synchronized public void setPassive(boolean passive) {
    this.passive = passive;
  }

  /**
   * Sets the send buffer size of the data connection.
   *
   * @param size an int variable that represents the buffer size
   */
  @Override
  synchronized public void setSendBufferSize(int size) {
    dataConnection.setSendBufferSize(size);
  }

  /**
   * Sets the receive buffer size of the data connection.
   *
   * @param size int variable
   */
  @Override
  synchronized public void setReceiveBufferSize(int size) {
    dataConnection.setReceiveBufferSize(size);
  }

  /**
   * Sets the string representation of the NAT-friendly IP address to be used
   * for the remote FTP server.
   *
   * @param address ip v4 address
   * @throws FtpException
   */
  @Override
  synchronized public void setNATAddress(String address) throws FtpException {
    if (isIpv4Address(address)) {
      this.natAddress = address;
    } else {
      throw new FtpException(messages[58]);
    }
  }

  /**
   * @return String value
   */
  @Override
  synchronized public String getNATAddress() {
    return natAddress;
  }

  /**
   * @param value boolean
   */
  @Override
  synchronized public void setCompression(boolean value) {
    compression = value;
  }

  /**
   * @return boolean
   */
  @Override
  synchronized public boolean getCompression() {
    return compression;
  }

  /**
   * Gets the response code from the server connection.
   *
   * @return Integer representing the last response code from the server, or
   *         -1 if it cannot be parsed.
   */
  @Override
  synchronized public int getResponseCode() {
    try {
      return Integer.parseInt(response.substring(0, 3));
    } catch (Exception e) {
      return -1;
    }
  }

  /**
   * Gets the data port setting.
   *
   * @return Port number for the data socket.
   */
  @Override
  synchronized public int getDataPort() {
    return dataPort;
  }

  /**
   * Controls order in which data connection is opened and command issued
   *
   * @param value boolean value
   */
  @Override
  synchronized public void setConnectBeforeCommand(boolean value) {
    connectBeforeCommand = value;
  }

  /**
   * Retrieves whether the passive data socket is opened before the command is
   * sent.
   */
  @Override
  synchronized public boolean getConnectBeforeCommand() {
    return connectBeforeCommand;
  }

  /**
   * Sets the data port setting.
   *
   * @param port Port number for the data socket.
   */
  @Override
  synchronized public void setDataPort(int port) {
    dataPort = port;
  }

  /**
   * Gets the port range beginning value for active mode data connections.
   *
   * @return port range beginning value
   */
  @Override
  synchronized public int getDataPortStart() {
    return dataPortStart;
  }

  /**
   * Gets the port range end value for active mode data connections.
   *
   * @return port range end value
   */
  @Override
  synchronized public int getDataPortEnd() {
    return dataPortEnd;
  }

  /**
   * Sets the port range beginning value for active mode data connections.
   *
   * @param value port range beginning value
   */
  @Override
  synchronized public void setDataPortStart(int value) {
    if (value > dataPortEnd) {
      throw new IllegalArgumentException(messages[51]);
    }

    dataPortStart = value;
  }

  /**
   * sets the port range end value for active mode data connections
   *
   * @param value port range end value
   */
  @Override
  synchronized public void setDataPortEnd(int value) {
    if (value < dataPortStart) {
      throw new IllegalArgumentException(messages[0]);
    }

    dataPortEnd = value;
  }

  private synchronized void sendLoginCommands() throws FtpException {
    sendCommandAndCheck(messages[67] + user);

    int responseCode;
    try {
      responseCode = this.getResponseCode();
    } catch (Exception e) {
      throw new FtpException(messages[66] + response);
    }

    if ((responseCode != 230) && password != null) {
      sendCommandAndCheck(messages[69] + password);
    }

    if (account != null) {
      sendCommandAndCheck(messages[68] + account);
    }
  }

  /**
   * Changes password on the FTP server.
   *
   * @param oldPassword Current password of the user.
   * @param newPassword New password to assign to the user.
   * @throws FtpException if the command fails.
   */
  @Override
  synchronized public void changePassword(String oldPassword, String newPassword)
    throws FtpException {
    sendCommandAndCheck(messages[1] + oldPassword + messages[2]
      + blankSeparator + newPassword + blankSuffix);
  }

  private void closeSession() {
    try {
      sendCommandAndCheck(messages[23]);
    } catch (Exception e) {
    }

    controlConnection.close();
    controlReader = null;
    controlWriter = null;
  }

  /**
   * Sends a command to the server.
   *
   * @param command The command to send to the server.
   * @throws FtpException if the server is not connected or the command cannot
   *                      be written.
   */
  public void sendCommand(String command) throws FtpException {
    ensureOpen();
    fireEvent(new FtpCommandEvent(ftp, command));

    try {
      // keep the password out of the debug output
      debugPrint(command != null && command.startsWith(messages[69]) ? messages[69] + "***" : command);
      controlWriter.write(command + newline);
      controlWriter.flush();
    } catch (IOException ioe) {
      throw new FtpConnectionLostException(ioe.getMessage(), ioe);
    }
  }

  private void sendCommandAndCheck(String command)
    throws FtpException {
    sendCommand(command);
    readResponseChecked();
  }

  private void enableCompression() throws FtpException {
    if (isFeatureSupported(messages[47])) {
      sendCommand(messages[47]);
      readResponseChecked();
      dataConnection.setCompression(true);
    } else {
      dataConnection.setCompression(false);
    }
  }

  private void readResponseChecked() throws FtpException {
    readResponse();

    if (isErrorReply()) {
      throw new FtpException(response);
    }
  }

  /**
   * @throws FtpException
   */
  @Override
  public void readResponse() throws FtpException {
    response = blankPrefix;

    String line = null;
    StringBuffer replyBuffer = new StringBuffer();

    try {
      line = controlReader.readLine();

      // skip blank lines sent before the actual reply
      if ((line != null) && line.trim().equals(blankPrefix)) {
        do {
          line = controlReader.readLine();
        } while (line.equals(blankPrefix));
      }

      debugPrint(line);

      if (line != null) {
        replyBuffer.append(line).append(newline);
      }

      if (isMultilineStart(line)) {
        readMultilineReply(replyBuffer);
      }
    } catch (IOException ioe) {
      throw new FtpConnectionLostException(ioe.getMessage(), ioe);
    }

    response = replyBuffer.toString();

    fireEvent(new FtpResponseEvent(ftp, response));
  }

  private void openStreams() throws FtpException {
    try {
      InputStream inputStream = controlConnection.getInputStream();
      OutputStream outputStream = controlConnection.getOutputStream();

      if (encodingWire != null) {
        controlReader = new BufferedReader(new InputStreamReader(inputStream, encodingWire));
        controlWriter = new BufferedWriter(new OutputStreamWriter(outputStream,
          encodingWire));

      } else {
        controlReader = new BufferedReader(new InputStreamReader(inputStream));
        controlWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
      }
    } catch (UnsupportedEncodingException uee) {
      throw new FtpException(uee.getMessage(), uee);
    }
  }

  // direction: 0 for uploads, 1 for downloads
  private long transferStream(InputStream source, OutputStream destination,
                              int direction, long startLength, long total) throws FtpException {
    BufferedInputStream bis = new BufferedInputStream(source);
    BufferedOutputStream bos = new BufferedOutputStream(destination);

    try {
      return (transferMode == 2)
        ? copyBinary(bis, bos, direction, startLength, total)
        : copyAscii(bis, bos, direction, startLength, total);
    } catch (IOException e) {
      throw new FtpException(e.getMessage(), e);
    }
  }

  private long copyBinary(BufferedInputStream source, BufferedOutputStream dest,
                          int direction, long bytesTransferred, long total)
    throws IOException {
    byte[] buf = new byte[blockSize];
    int br = zeroValue;

    while (((br = source.read(buf)) != -1) && !interrupted) {
      dest.write(buf, zeroValue, br);
      dest.flush();

      bytesTransferred += br;

      if (hasListeners()) {
        fireEvent(new FtpProgressEvent(ftp, targetFile, targetPath, direction,
          bytesTransferred, br, total));
      }
    }

    return bytesTransferred;
  }

  /**
   * Copies the data converting line separators and character encodings
   * between disk and wire.
   */
  private long copyAscii(BufferedInputStream source, BufferedOutputStream dest,
                         int direction, long resumedLength, long total) throws IOException,
    FtpException {
    String systemLineSeparator = System.getProperties().getProperty(messages[63]);
    byte[] diskSepBytes = (byte[]) null;

    byte[] wireSepBytes = (byte[]) null;

    if (direction == 0) {
      diskSepBytes = systemLineSeparator.getBytes();
      wireSepBytes = newline.getBytes();
    } else {
      diskSepBytes = newline.getBytes();
      wireSepBytes = systemLineSeparator.getBytes();
    }

    long bytesTransferred = resumedLength;
    int result = -1;
    int count = zeroValue;

    long progressLimit = resumedLength + blockSize;
    byte[] transferBuffer = new byte[blockSize];
    ByteArrayOutputStream bos = new ByteArrayOutputStream();

    while (((result = source.read(transferBuffer)) != -1) && !interrupted) {
      for (int i = zeroValue; i < result; i++) {
        if (transferBuffer[i] == diskSepBytes[count]) {
          if (++count == diskSepBytes.length) {
            bos.write(wireSepBytes);
            bytesTransferred += wireSepBytes.length;
            count = zeroValue;
          }
        } else {
          if (count > zeroValue) {
            bos.write(diskSepBytes, zeroValue, count);
            bytesTransferred += count;
            count = zeroValue;
          } else {
            if (direction == 0) {
              transferBuffer[i] = (byte) convertByte(transferBuffer[i],
                getDiskEncoding(), getWireEncoding());
            } else {
              transferBuffer[i] = (byte) convertByte(transferBuffer[i],
                getWireEncoding(), getDiskEncoding());
            }
          }

          bos.write((int) transferBuffer[i]);
          ++bytesTransferred;
        }
      }

      if (bytesTransferred >= progressLimit) {
        byte[] progressBuffer = bos.toByteArray();
        dest.write(progressBuffer);
        dest.flush();
        bos.reset();

        if (hasListeners()) {
          fireEvent(new FtpProgressEvent(ftp, targetFile, targetPath, direction,
            bytesTransferred, progressBuffer.length, total));
          progressLimit = bytesTransferred + blockSize;
        }
      }
    }

    byte[] progressBuffer = bos.toByteArray();

    if ((progressBuffer != null) && (progressBuffer.length > zeroValue)) {
      dest.write(progressBuffer);
      bos.reset();
    }

    dest.flush();
    fireEvent(new FtpProgressEvent(ftp, targetFile, targetPath, direction,
      bytesTransferred, progressBuffer.length, total));

    return bytesTransferred;
  }

  /**
   * Create an InputStream that can be used to read from the remote server.
   *
   * @return An InputStream that reads from the remote server.
   */
  public InputStream getDataInputStream() throws FtpException {

    return dataConnection.getInputStream();

  }

  /**
   * Prepares the passive or active data socket and issues the given command.
   * Falls back to active mode if passive mode negotiation fails.
   *
   * @param command the command to issue over the control connection
   * @throws FtpException
   */
  public void openDataConnection(String command) throws FtpException {
    String[] transferParams;

    if (passive) {
      try {
        negotiatePassiveMode();
      } catch (FtpException safetyFtpException) {
        passive = false;
        openDataConnection(command);
      }

      if (passive) {
        transferParams = parsePasvReply(response);
        String destAddr = ((SocketConnection) controlConnection).getSocket().
          getInetAddress().getHostAddress();

        // data connections go to the control host unless a NAT address is configured
        String dataHost = overrideHost != null ? overrideHost : resolveDataHost(transferParams);
        if (!StringTools.isValidString(natAddress) && !dataHost.equals(destAddr)) {
          dataHost = destAddr;
        }

        if (!connectBeforeCommand) {
          sendCommandAndCheck(command);
        }

        try {
          if (proxyHostname == null) {
            dataConnection.openOutgoing(dataHost,
              parseDataPort(transferParams), timeout, linger, keepAlive);
          } else {
            dataConnection.openOutgoing(dataHost,
              parseDataPort(transferParams), timeout, keepAlive, linger, proxyHostname, proxyPort, proxyUsername, proxyPassword, proxyType);
          }

          if (connectBeforeCommand) {
            sendCommandAndCheck(command);
          }
        } catch (Exception e) {
          if (destAddr.equals(dataHost)) {
            throw new FtpException(messages[13] + dataHost,
              e);
          } else {
            overrideHost = destAddr;
            debugPrint(messages[13] + dataHost
              + messages[12] + destAddr);
            dataConnection.openOutgoing(destAddr, parseDataPort(transferParams), timeout, linger, keepAlive);
          }
        }
      }
    } else {
      dataConnection.prepareIncoming(dataPortStart, dataPortEnd, timeout);
      setupActiveMode();

      sendCommandAndCheck(command);
      dataConnection.openIncoming(timeout, linger);
    }
  }

  private void setupActiveMode() throws FtpException {
    ActiveModeData pData = buildActiveModeData();

    if (useEPRT || autoDetectIpv6) {
      final boolean isIPV6 = isIpv6Host(pData.getHostname());

      if (isIPV6) {
        debugPrint(messages[74] + pData.getHostname());
      }

      boolean eprt = isIPV6
        || isFeatureSupported(messages[73]);
      useEPRT = eprt && pData.isEPRTRequired();
    }

    if (useEPRT) {
      sendEprtCommand(pData.getCommandData());
    } else {
      sendPortCommand(pData.getCommandData());
    }
  }

  private void sendEprtCommand(String portData) throws FtpException {
    try {
      sendCommandAndCheck(messages[21] + portData);
    } catch (FtpException e) {
      throw e;
    }
  }

  private void sendPortCommand(String commandData) throws FtpException {
    try {
      sendCommandAndCheck(messages[43] + commandData);
    } catch (FtpException e) {
      throw e;
    }
  }

  private ActiveModeData buildActiveModeData() throws FtpException {
    ActiveModeData pData = null;
    byte[] addrBytes = getLocalAddressBytes();
    int addrLength = addrBytes.length;

    // IPV6 and useEPRT false: no way we can define the address for active mode
    if ((addrLength == ipv6AddressLength) && !useEPRT) {
      throw new FtpException(messages[45]);
    }

    if ((addrLength == ipv4AddressLength) && useEPRT) {
      pData = buildEprtIpv4Data(addrBytes);
    } else if ((addrLength == ipv6AddressLength) && useEPRT) {
      pData = buildEprtIpv6Data(addrBytes);
    } else if ((addrLength == ipv4AddressLength) && !useEPRT) {
      pData = buildPortIpv4Data(addrBytes);
    }

    return pData;
  }

  private ActiveModeData buildPortIpv4Data(byte[] addrBytes) {
    String hBytes = blankPrefix;

    for (int i = zeroValue; i < addrBytes.length; i++) {
      hBytes += (addrBytes[i] & 0xFF) + blankGlue;
    }

    int clientPort = ((SocketConnection) dataConnection).getServerSocket()
      .getLocalPort();

    String portArgument = hBytes + Integer.toString((clientPort >> 8) & 0xff)
      + blankGlue + Integer.toString(clientPort & 0xff);

    return new ActiveModeData(hBytes, portArgument);
  }

  private ActiveModeData buildEprtIpv4Data(byte[] addrBytes) {
    String hBytes = blankPrefix;

    for (int i = zeroValue; i < addrBytes.length; i++) {
      hBytes += (addrBytes[i] & 0xFF) + blankGlue;
    }

    String localhost = hBytes.substring(zeroValue, hBytes.length() - 1);
    String portArgument = messages[35] + localhost + blankGlue
      + computeLocalPortValue() + blankGlue;

    return new ActiveModeData(localhost, portArgument);
  }

  private ActiveModeData buildEprtIpv6Data(byte[] addrBytes) {
    String hBytes = blankPrefix;

    for (int i = zeroValue; i < addrBytes.length; i += 2) {
      String onebyte = Integer.toString((addrBytes[i] & 0xFF) + 0x100, 16)
        .substring(1);
      String twobyte = Integer.toString((addrBytes[i + 1] & 0xFF) + 0x100, 16)
        .substring(1);
      hBytes += onebyte + twobyte + blankGlue;
    }

    String hostname = hBytes.substring(zeroValue, hBytes.length() - 1);
    String portArgument = messages[10] + hBytes + blankGlue
      + computeLocalPortValue() + blankGlue;

    return new ActiveModeData(hostname, portArgument);
  }

  private int computeLocalPortValue() {
    int clientPort = ((SocketConnection) dataConnection).getServerSocket()
      .getLocalPort();

    String hby = Integer.toString((clientPort >> 8) & 0xff);
    String lby = Integer.toString((clientPort) & 0xff);

    return (Integer.parseInt(hby) * 256) + Integer.parseInt(lby);
  }

  private byte[] getLocalAddressBytes() throws FtpException {
    byte[] addrBytes = null;

    try {
      if (getPortAddress() != null) {
        addrBytes = InetAddress.getByName(getPortAddress()).getAddress();
      } else {
        addrBytes = ((SocketConnection) controlConnection).getSocket().
          getLocalAddress().getAddress();
      }
    } catch (Exception e) {
      throw new FtpException(e.getMessage(), e);
    }

    return addrBytes;
  }

  public void closeDataConnection() {
    dataConnection.close();
  }

  private class ActiveModeData {
    private String hostname = null;
    private String commandData = null;

    /**
     * @param hostname
     * @param commandData
     */
    public ActiveModeData(String hostname, String commandData) {
      this.hostname = hostname;
      this.commandData = commandData;
    }

    public String getHostname() {
      return hostname;
    }

    public String getCommandData() {
      return commandData;
    }

    public boolean isEPRTRequired() {
      if (getCommandData().startsWith(blankPrefix)) {
        return true;
      } else {
        return false;
      }
    }
  }

  private class AsyncReverseDNSLookup extends Thread {
    private String hostname = null;
    private boolean resolved = false;

    /**
     * @param toResolve
     */
    public AsyncReverseDNSLookup(String toResolve) {
      hostname = toResolve;
    }

    @Override
    public void run() {
      boolean error = false;

      try {
        hostname = InetAddress.getByName(hostname).getHostAddress();
      } catch (Exception e) {
        error = true;
        resolved = false;
      } finally {
        if (!error) {
          resolved = true;
        }
      }
    }
  }

  private String resolveDataHost(String[] transferParams) {
    if (isIpv6Host(host)) {
      return transferParams[zeroValue];
    } else {
      return transferParams[zeroValue] + blankGlue
        + transferParams[1] + blankGlue
        + transferParams[2] + blankGlue
        + transferParams[3];
    }
  }

  private boolean isIpv6Host(String host) {
    if (host.startsWith(messages[16])
      || host.startsWith(messages[17])
      || host.startsWith(messages[18])) {
      String _hname = host.substring((host.indexOf(blankGlue)) - 3);
      StringTokenizer st = new StringTokenizer(_hname
        .substring(zeroValue, _hname.length()), blankGlue, false);

      if (st.countTokens() == 4) {
        return true;
      }
    }

    Pattern pattern = Pattern.compile(messages[16]);
    java.util.regex.Matcher matcher = pattern.matcher(host);
    int matches = zeroValue;

    while (matcher.find()) {
      matches++;
    }

    if (matches > 1) {
      return false;
    }

    StringTokenizer st = new StringTokenizer(host, blankGlue, false);
    Vector v = new Vector();

    while (st.hasMoreElements()) {
      v.add(st.nextToken());
    }

    if ((matches == zeroValue) && (v.size() != 8)) {
      return false;
    }

    pattern = Pattern.compile(messages[15]);

    for (int i = zeroValue; i < v.size(); i++) {
      String value = (String) v.get(i);

      for (int j = zeroValue; j < value.length(); j++) {
        matcher = pattern.matcher(Character.toString(value.charAt(j)));

        if (!matcher.find()) {
          return false;
        }
      }
    }

    return true;
  }

  private int parseDataPort(String[] transferParams) {
    if (useEPSV) {
      return Integer.parseInt(transferParams[transferParams.length - 1]);
    }

    return ((Integer.parseInt(transferParams[4]) * 256) + Integer
      .parseInt(transferParams[5]));
  }

  private String[] tokensToArray(StringTokenizer st) {
    String[] _t = new String[st.countTokens()];
    int i = zeroValue;

    while (st.hasMoreTokens()) {
      _t[i++] = st.nextToken();
    }

    return _t;
  }

  private boolean isIpv4Address(String _hname) {
    boolean _ret = false;
    String _tmp = _hname.substring(zeroValue, _hname.length());
    StringTokenizer _st = new StringTokenizer(_tmp, blankGlue);

    if (_st.countTokens() == 4) {
      _ret = true;
    }

    return _ret;
  }

  private String[] parsePasvReply(String reply) throws FtpException {
    if (useEPSV) {
      return parseEpsvReply(reply);
    }

    if (!StringTools.isValidString(natAddress)) {
      int hostStart = -1;
      int hostEnd = -1;
      StringTokenizer st = null;

      if ((hostStart = reply.indexOf(blankPrefix)) == -1) {
        String data = extractReplyPayload(reply);
        st = new StringTokenizer(data, blankGlue);
      } else {
        hostEnd = reply.indexOf(blankPrefix, hostStart);
        st = new StringTokenizer(reply.substring(hostStart + 1, hostEnd), blankGlue);
      }

      int length = st.countTokens();

      if (length < 6) {
        throw new FtpException(messages[46]);
      }

      String[] transferParams = new String[length];

      for (int i = zeroValue; i < transferParams.length; i++) {
        transferParams[i] = st.nextToken();
      }

      return transferParams;
    } else {
      return parseNatReply(reply);
    }
  }

  private String[] parseNatReply(String reply) throws FtpException {
    if (isIpv4Address(natAddress)) {
      StringTokenizer _exip = new StringTokenizer(natAddress.
        substring(zeroValue, natAddress.length()), blankGlue);
      int hostStart = reply.indexOf(blankPrefix);
      int hostEnd = reply.indexOf(blankPrefix);
      String _tmp = reply.substring(hostStart + 1, hostEnd);
      String[] cmds = tokensToArray(new StringTokenizer(_tmp, blankGlue));
      int _exlen = _exip.countTokens();
      String[] cmdst = new String[_exlen + 2];
      int i = zeroValue;

      for (i = 0; i < _exlen; i++) {
        cmdst[i] = _exip.nextToken();
      }

      cmdst[i] = cmds[cmds.length - 2];
      cmdst[i + 1] = cmds[cmds.length - 1];

      return cmdst;
    } else {
      throw new FtpException(messages[58]);
    }
  }

  private String[] parseEpsvReply(String reply) throws FtpException {
    String temp;
    int hostStart = zeroValue;
    int hostEnd = zeroValue;

    if (reply.indexOf(blankPrefix) != -1) {
      hostStart = reply.indexOf(blankPrefix);
      hostEnd = reply.indexOf(blankPrefix);
    } else if (reply.indexOf(blankPrefix) != -1) {
      hostStart = reply.indexOf(blankPrefix);
      hostEnd = reply.length();
    } else {
      throw new FtpException(messages[44]);
    }

    temp = reply.substring(hostStart + 1, hostEnd);

    StringTokenizer portRange = new StringTokenizer(temp.substring(zeroValue,
      temp.length()), blankGlue);
    String port = portRange.nextToken();

    // the control connection's address is already resolved
    String localhost = ((SocketConnection) controlConnection).getSocket().getInetAddress()
      .getHostAddress();
    StringTokenizer _exip = new StringTokenizer(localhost.substring(zeroValue,
      localhost.length()), blankGlue);
    int _exlen = _exip.countTokens();
    String[] cmdst = new String[_exlen + 1];
    int i = zeroValue;

    for (i = 0; i < _exlen; i++) {
      cmdst[i] = _exip.nextToken();
    }

    cmdst[i] = port;

    return cmdst;
  }

  private String extractReplyPayload(String reply) throws FtpException {
    StringTokenizer st = new StringTokenizer(reply, " ");

    if (st.countTokens() == 2) {
      st.nextToken();

      return st.nextToken();
    } else {
      throw new FtpException(messages[22]);
    }
  }

  private void ensureOpen() throws FtpException {
    if (!controlConnection.isOpen()) {
      throw new FtpException(messages[70]);
    }
  }

  private boolean isMultilineStart(String line) {
    return ((line != null) && (line.length() > 3) && (line.charAt(3) == '-'));
  }

  private void readMultilineReply(StringBuffer buffer) throws IOException {
    String code = buffer.toString().substring(zeroValue, 3);
    String endMarker = code + " ";
    String line = null;

    while ((line = controlReader.readLine()) != null) {
      if (line == null) {
        continue;
      }

      debugPrint(line);
      buffer.append(line).append(newline);

      if (line.startsWith(endMarker)) {
        return;
      }
    }
  }

  private boolean isPreliminaryReply() {
    return response.startsWith(blankPrefix);
  }

  private void negotiatePassiveMode() throws FtpException {
    if (useEPSV || autoDetectIpv6) {
      boolean isIpv6Host = isIpv6Host(host);
      boolean isIpv4Host = isIpv4Address(host);

      if (!isIpv6Host && !isIpv4Host) {
        try {
          AsyncReverseDNSLookup dnsLookup = new AsyncReverseDNSLookup(host);
          Timeout timeout = new Timeout(1000);
          dnsLookup.start();

          while (!timeout.isExceeded()) {
            Thread.sleep(1);

            if (dnsLookup.resolved) {
              host = dnsLookup.hostname;
              debugPrint(messages[61]
                + (timeout.getValue() - timeout.remainedTime())
                + messages[60] + host + blankPrefix);

              break;
            }
          }

          if (!dnsLookup.resolved) {
            String debugLine = messages[62];

            if (timeout.isExceeded()) {
              debugLine += messages[59];
            }

            debugPrint(debugLine);
          }

          isIpv6Host = isIpv6Host(host);
        } catch (Exception e) {
        }
      }

      useEPSV = isIpv6Host || isFeatureSupported(messages[5]);
    }

    //use pasv command otherwise
    if (useEPSV) {
      tryEpsv();
    } else {
      usePasv();
    }
  }

  private void tryEpsv() throws FtpException {
    try {
      if (useEPSV) {
        sendCommandAndCheck(messages[5]);
      }
    } catch (FtpException e) {
      useEPSV = false;
      usePasv();
    }
  }

  private void usePasv() throws FtpException {
    sendCommandAndCheck(messages[49]);
  }

  private boolean isErrorReply() {
    return response.startsWith(blankPrefix)
      || response.startsWith(blankPrefix);
  }

  private int convertByte(int b, String srcEncoding, String destEncoding) throws IOException {
    if ((srcEncoding != null) && (destEncoding != null)) {
      if ((srcEncoding.length() == zeroValue) || (destEncoding.length() == zeroValue)) {
        return b;
      }

      if (srcEncoding.equalsIgnoreCase(destEncoding)) {
        return b;
      }

      byte[] arg = new byte[1];
      arg[zeroValue] = (byte) b;
      String str = new String(arg, srcEncoding);
      byte[] val = str.getBytes(destEncoding);

      return val[zeroValue];
    } else {
      return b;
    }
  }

  private Matcher createFilterMatcher(String filter)
    throws FtpException {
    try {
      return StringTools.isValidString(filter) ? matcherFactory.create(filter)
        : new PositiveMatcher();
    } catch (Exception e) {
      throw new FtpException(e.getMessage(), e);
    }
  }

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();

    if (chars.length == 1) {
      chars[0] = (char) (chars[0] ^ 0x36);
    }

    return chars;
  }

  private static String xorToString(char[] chars) {
    for (int i = 0, l = chars.length; i < l; i++) {
      chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 4 : i % 5 == 1 ? 67 : i % 5 == 2 ? 63 : i % 5 == 3 ? 123 : 54));
    }

    return new String(chars).intern();
  }

  private static final class DataConnectionOutputStream extends OutputStream {
    private final FtpBaseImplementation owner;
    private final FtpConnection connection;
    private final OutputStream outputStream;

    /**
     * Wraps the output stream of the given data connection. Closing this
     * stream closes the connection and reads the server's reply.
     *
     * @param owner      the implementation reading the reply on close
     * @param connection to write to
     * @throws FtpException if stream creation fails
     */
    public DataConnectionOutputStream(FtpBaseImplementation owner, FtpConnection connection) throws FtpException {
      this.owner = owner;
      this.connection = connection;
      this.outputStream = this.connection.getOutputStream();
    }

    /**
     * @throws IOException
     */
    @Override
    public void close() throws IOException {
      IOTools.close(outputStream);
      connection.close();
      try {
        // read the transfer's reply on the control connection
        this.owner.readResponse();
      } catch (FtpException fe) {
      }
    }

    /**
     * @throws IOException
     */
    @Override
    public void flush() throws IOException {
      outputStream.flush();
    }

    /**
     * @param b
     * @throws IOException
     */
    @Override
    public void write(int b) throws IOException {
      outputStream.write(b);
    }

    /**
     * @param b
     * @throws IOException
     */
    @Override
    public void write(byte[] b) throws IOException {
      outputStream.write(b);
    }

    /**
     * @param b
     * @param off
     * @param len
     * @throws IOException
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
      outputStream.write(b, off, len);
    }
  }

  private static class DataConnectionInputStream extends InputStream {
    private final FtpBaseImplementation owner;
    private final FtpConnection connection;
    private final InputStream inputStream;

    /**
     * Wraps the input stream of the given data connection. Closing this
     * stream closes the connection and reads the server's reply.
     *
     * @param owner      the implementation reading the reply on close
     * @param connection to read
     * @throws FtpException if stream creation fails
     */
    public DataConnectionInputStream(FtpBaseImplementation owner, FtpConnection connection) throws FtpException {
      this.owner = owner;
      this.connection = connection;
      this.inputStream = this.connection.getInputStream();
    }

    /**
     * @throws IOException
     */
    @Override
    public int available() throws IOException {
      return inputStream.available();
    }

    /**
     * @throws IOException
     */
    @Override
    public int read() throws IOException {
      return inputStream.read();
    }

    @Override
    public void close() {
      IOTools.close(inputStream);
      connection.close();
      try {
        // read the transfer's reply on the control connection
        this.owner.readResponse();
      } catch (FtpException fe) {
      }
    }

    /**
     * @throws IOException
     */
    @Override
    public void reset() throws IOException {
      inputStream.reset();
    }

    @Override
    public boolean markSupported() {
      return inputStream.markSupported();
    }

    @Override
    public void mark(int readlimit) {
      inputStream.mark(readlimit);
    }

    /**
     * @param n
     * @throws IOException
     */
    @Override
    public long skip(long n) throws IOException {
      return inputStream.skip(n);
    }

    /**
     * @param b
     * @throws IOException
     */
    @Override
    public int read(byte[] b) throws IOException {
      return inputStream.read(b);
    }

    /**
     * @param b
     * @param off
     * @param len
     * @throws IOException
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
      return inputStream.read(b, off, len);
    }

  }
}
