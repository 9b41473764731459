/*
 * Checked exception without members; FtpDataConnectionHandler answers it with reply 530.
 */
package com.elrorio.inet.ftp;

public class TransferException extends Exception { }
