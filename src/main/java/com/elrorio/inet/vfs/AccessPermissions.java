package com.elrorio.inet.vfs;

import java.io.Serializable;

/**
 * This class contain list of permissions (allowances) for file system operations.
 */
public class AccessPermissions
implements Serializable
{
	private boolean fileDownloadingAllowed;
    private boolean fileUploadingAllowed;
    private boolean fileDeletionAllowed;
    private boolean fileAppendingAllowed;
    private boolean fileListingAllowed;
    private boolean fileRenamingAllowed;
    private boolean directoriesListingAllowed;
    private boolean directoryMakingAllowed;
    private boolean directoryDeletionAllowed;
    private boolean subdirectoriesBrowsingAllowed;

	private static final String[] labels = new String[] {
		/*  0 */ decodeString(prepareKey("")),
		/*  1 */ decodeString(prepareKey("")),
		/*  2 */ decodeString(prepareKey("")),
		/*  3 */ decodeString(prepareKey("")),
		/*  4 */ decodeString(prepareKey("")),
		/*  5 */ decodeString(prepareKey("")),
		/*  6 */ decodeString(prepareKey("")),
		/*  7 */ decodeString(prepareKey("")),
		/*  8 */ decodeString(prepareKey("")),
		/*  9 */ decodeString(prepareKey("")),
	};

	/**
	 * Construct AccessPermissions object with specified file system access permissions.
	 * @param fileDownloadingAllowed true if file downloading operation is allowed, false otherwise
	 * @param fileUploadingAllowed true if file uploading operation is allowed, false otherwise
	 * @param fileDeletionAllowed true if file deleting operation is allowed, false otherwise
	 * @param fileAppendingAllowed true if file appending operation is allowed, false otherwise
	 * @param fileListingAllowed true if file listing operation is allowed, false otherwise
	 * @param fileRenamingAllowed true if file renaming operation is allowed, false otherwise
	 * @param directoriesListingAllowed true if directories listing operation is allowed, false otherwise
	 * @param directoryMakingAllowed true if directory making operation is allowed, false otherwise
	 * @param directoryDeletionAllowed true if directory deleting operation is allowed, false otherwise
	 * @param subdirectoriesBrowsingAllowed true if subdirectories traversing operation is allowed, false otherwise
	 */
	public AccessPermissions(
		boolean fileDownloadingAllowed, 
		boolean fileUploadingAllowed, 
		boolean fileDeletionAllowed, 
		boolean fileAppendingAllowed, 
		boolean fileListingAllowed, 
		boolean fileRenamingAllowed,
		boolean directoriesListingAllowed, 
		boolean directoryMakingAllowed, 
		boolean directoryDeletionAllowed, 
		boolean subdirectoriesBrowsingAllowed)
	{
		this.fileDownloadingAllowed = fileDownloadingAllowed;
		this.fileUploadingAllowed = fileUploadingAllowed;
		this.fileDeletionAllowed = fileDeletionAllowed;
		this.fileAppendingAllowed = fileAppendingAllowed;
		this.fileListingAllowed = fileListingAllowed;
		this.fileRenamingAllowed = fileRenamingAllowed;
		this.directoriesListingAllowed = directoriesListingAllowed;
		this.directoryMakingAllowed = directoryMakingAllowed;
		this.directoryDeletionAllowed = directoryDeletionAllowed;
		this.subdirectoriesBrowsingAllowed = subdirectoriesBrowsingAllowed;
	}

	/**
	 * Construct AccessPermissions object with all file system access permissions allowed.
	 */
	public AccessPermissions() {
		super();
		fileDownloadingAllowed = true;
		fileUploadingAllowed = true;
		fileDeletionAllowed = true;
		fileAppendingAllowed = true;
		fileListingAllowed = true;
		fileRenamingAllowed = true;
		directoriesListingAllowed = true;
		directoryMakingAllowed = true;
		directoryDeletionAllowed = true;
		subdirectoriesBrowsingAllowed = true;
	}

	/**
	 * Construct a copy of the specified permissions.
	 * @param permissions permissions to copy
	 */
	public AccessPermissions(AccessPermissions permissions) {
		this(
			permissions.fileDownloadingAllowed,
			permissions.fileUploadingAllowed,
			permissions.fileDeletionAllowed,
			permissions.fileAppendingAllowed,
			permissions.fileListingAllowed,
			permissions.fileRenamingAllowed,
			permissions.directoriesListingAllowed,
			permissions.directoryMakingAllowed,
			permissions.directoryDeletionAllowed,
			permissions.subdirectoriesBrowsingAllowed
		);
	}

	/**
	 * Getter for file downloading allowance.
	 * @return true if file downloading operation is allowed, false otherwise
	 */
	public boolean isFileDownloadingAllowed() {
		return fileDownloadingAllowed;
	}

	/**
	 * Setter for file downloading allowance.
	 * @param fileDownloadingAllowed true if file downloading operation is allowed, false otherwise
	 */
	public void setFileDownloadingAllowed(boolean fileDownloadingAllowed) {
		this.fileDownloadingAllowed = fileDownloadingAllowed;
	}

    /**
	 * Getter for file uploading allowance.
	 * @return true if file uploading operation is allowed, false otherwise
	 */
	public boolean isFileUploadingAllowed() {
		return fileUploadingAllowed;
	}

	/**
	 * Setter for file uploading allowance.
	 * @param fileUploadingAllowed true if file uploading operation is allowed, false otherwise
	 */
	public void setFileUploadingAllowed(boolean fileUploadingAllowed) {
		this.fileUploadingAllowed = fileUploadingAllowed;
	}

    /**
	 * Getter for file deletion allowance.
	 * @return true if file deleting operation is allowed, false otherwise
	 */
	public boolean isFileDeletionAllowed() {
		return fileDeletionAllowed;
	}

    /**
	 * Setter for file deletion allowance.
	 * @param fileDeletionAllowed true if file deleting operation is allowed, false otherwise
	 */
	public void setFileDeletionAllowed(boolean fileDeletionAllowed) {
		this.fileDeletionAllowed = fileDeletionAllowed;
	}

    /**
	 * Getter for file appending allowance.
	 * @return true if file appending operation is allowed, false otherwise
	 */
	public boolean isFileAppendingAllowed() {
		return fileAppendingAllowed;
	}

    /**
	 * Setter for file appending allowance.
	 * @param fileAppendingAllowed true if file appending operation is allowed,
	 * false otherwise
	 */
	public void setFileAppendingAllowed(boolean fileAppendingAllowed) {
		this.fileAppendingAllowed = fileAppendingAllowed;
	}

    /**
	 * Getter for file listing allowance.
	 * @return true if file listing operation is allowed, false otherwise
	 */
	public boolean isFileListingAllowed() {
		return fileListingAllowed;
	}

    /**
	 * Setter for file listing allowance.
	 * @param fileListingAllowed true if file listing operation is allowed,
	 * false otherwise
	 */
	public void setFileListingAllowed(boolean fileListingAllowed) {
		this.fileListingAllowed = fileListingAllowed;
	}

    /**
	 * Getter for file renaming allowance.
	 * @return true if file renaming operation is allowed, false otherwise
	 */
	public boolean isFileRenamingAllowed() {
		return fileRenamingAllowed;
	}

    /**
	 * Setter for file renaming allowance.
	 * @param fileRenamingAllowed true if file renaming operation is allowed,
	 * false otherwise
	 */
	public void setFileRenamingAllowed(boolean fileRenamingAllowed) {
		this.fileRenamingAllowed = fileRenamingAllowed;
	}

    /**
	 * Getter for directories listing allowance.
	 * @return true if directories listing operation is allowed,
	 * false otherwise
	 */
	public boolean isDirectoriesListingAllowed() {
		return directoriesListingAllowed;
	}

    /**
	 * Setter for directory listing allowance.
	 * @param directoriesListingAllowed true if directory listing
	 * operation is allowed, false otherwise
	 */
	public void setDirectoriesListingAllowed(boolean directoriesListingAllowed) {
		this.directoriesListingAllowed = directoriesListingAllowed;
	}

    /**
	 * Getter for directory making allowance.
	 * @return true if directory making operation is allowed, false otherwise
	 */
	public boolean isDirectoryMakingAllowed() {
		return directoryMakingAllowed;
	}

    /**
	 * Setter for directory making allowance.
	 * @param directoryMakingAllowed true if directory making
	 * operation is allowed, false otherwise
	 */
	public void setDirectoryMakingAllowed(boolean directoryMakingAllowed) {
		this.directoryMakingAllowed = directoryMakingAllowed;
	}

    /**
	 * Getter for directory deletion allowance.
	 * @return true if directory deleting operation is allowed, false otherwise
	 */
	public boolean isDirectoryDeletionAllowed() {
		return directoryDeletionAllowed;
	}

    /**
	 * Setter directory deletion allowance.
	 * @param directoryDeletionAllowed true if directory deleting
	 * operation is allowed, false otherwise
	 */
	public void setDirectoryDeletionAllowed(boolean directoryDeletionAllowed) {
		this.directoryDeletionAllowed = directoryDeletionAllowed;
	}

    /**
	 * Getter for subdirectories traversing allowance.
	 * @return true if subdirectories traversing operation is allowed,
	 * false otherwise
	 */
	public boolean isSubdirectoriesBrowsingAllowed() {
		return subdirectoriesBrowsingAllowed;
	}

    /**
	 * Setter for subdirectories traversing allowance.
	 * @param subdirectoriesBrowsingAllowed true if subdirectories
	 * traversing operation is allowed, false otherwise
	 */
	public void setSubdirectoriesBrowsingAllowed(boolean subdirectoriesBrowsingAllowed) {
		this.subdirectoriesBrowsingAllowed = subdirectoriesBrowsingAllowed;
	}

	/* #############################################################################################
	 *  Implementation of Object methods.
	 * ############################################################################################# */

    /**
	 * Retrieve current object string representation.
	 * @return Returned string contain information about all permissions.
	 */
	@Override
	public String toString() {
		return 
			labels[1] + fileDownloadingAllowed + labels[2] + fileUploadingAllowed + labels[3] + fileDeletionAllowed +
			labels[0] + fileAppendingAllowed + labels[7] + fileListingAllowed + labels[9] + fileRenamingAllowed +
			labels[5] + directoriesListingAllowed + labels[6] + directoryMakingAllowed + labels[4] + directoryDeletionAllowed +
			labels[8] + subdirectoriesBrowsingAllowed + '}';
	}


	private static char[] prepareKey(String key) {
		final var result = key.toCharArray();

		if (result.length == 1) {
			result[0] ^= '=';
		}

		return result;
	}

	private static java.lang.String decodeString(char[] seed) {
		int n = seed.length;
		int c = 0;

		while (n > c) {
			seed[c] = (char)(seed[c] ^ switch (c % 5) {
				case 0 -> 29;
				case 1 -> 'b';
				case 2 -> '$';
				case 3 -> '9';
				default -> '=';
			});
			c = c + 1;
		}

		return new java.lang.String(seed).intern();
	}

}
