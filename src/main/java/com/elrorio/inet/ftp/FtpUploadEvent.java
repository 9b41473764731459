package com.elrorio.inet.ftp;

/**
 * Event fired when a file is uploaded.
 *
 */
public class FtpUploadEvent extends com.elrorio.inet.ftp.FtpEvent {

	private final String filename;

	private final String path;

	private final String localPath;

	private final long size;

	private final long time;

	private static final String[] strings = new String[]{decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars(""))};

	/**
	 * @param source the event source
	 * @param filename populates the {@link #getFilename()} property
	 * @param path populates the {@link #getPath} property
	 * @param localPath populates the {@link #getLocalPath} property
	 * @param size populates the {@link #getSize} property
	 * @param time populates the {@link #getTime} property
	 */
	public FtpUploadEvent(Object source, String filename, String path,
			String localPath, long size, long time) {
		super(source);
		this.filename = filename;
		this.path = path;
		this.localPath = localPath;
		this.size = size;
		this.time = time;
	}

	/**
	 * Returns the name of the uploaded file
	 * 
	 * @return filename of uploaded file
	 */
	public String getFilename() {
		return this.filename;
	}

	/**
	 * Returns the server path of the uploaded file
	 * 
	 * @return server path of uploaded file
	 */
	public String getPath() {
		return this.path;
	}

	/**
	 * Returns the local path of the uploaded file
	 * 
	 * @return local path of uploaded file
	 */
	public String getLocalPath() {
		return this.localPath;
	}

	/**
	 * Returns the total size of the uploaded file in bytes
	 * 
	 * @return total size of uploaded file in bytes
	 */
	public long getSize() {
		return this.size;
	}

	/**
	 * Returns the time spent by the upload procedure
	 * 
	 * @return time spent by upload
	 */
	public long getTime() {
		return this.time;
	}

	/**
	 * Accepts this instance and passes it to the given listener
	 * 
	 * @see FtpEvent#accept
	 */
	@Override
	public void accept(FtpListener listener) {
		if (listener != null) {
			listener.upload(this);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public String toString() {
		return strings[2] + this.filename + strings[1]
				+ this.size + strings[3] + this.time + strings[0] + this.path;
	}

	// Decoding of the obfuscated string constants
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x2d;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 21;
					break;
				case 1:
					key = 76;
					break;
				case 2:
					key = 113;
					break;
				case 3:
					key = 39;
					break;
				default:
					key = 45;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
