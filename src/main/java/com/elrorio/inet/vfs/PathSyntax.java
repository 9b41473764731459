package com.elrorio.inet.vfs;

/**
 *  Defines the syntax of pathnames (i.e., paths)
 */
public interface PathSyntax {

    /**
     *  Returns the empty path
     */
    String getEmpty();

    /**
     *  Indicates whether or not the given path represents the empty path
     */
    boolean isEmpty(String path);

    /**
     *  Returns the current directory path, '.'
     */
    String getCurrent();

    /**
     *  Indicates whether or not the given path represents the current directory path, '.'
     */
    boolean isCurrent(String path);

    /**
     *  Returns the parent directory path
     */
    String getParent();

    /**
     *  Indicates whether or not the given path represents the parent directory path
     */
    boolean isParent(String path);

    /**
     *  Returns the name element separator, '/'
     */
    String getSeparator();

    /**
     *  Indicates whether or not the given string is a valid path element name
     */
    boolean isValid(String element);

    /**
     *  Indicates whether or not the given string can be resolved as a valid path
     */
    boolean isResolvable(String path);

    /**
     *  Resolves the given path string against the given path
     *
     *  @throws InvalidPathException if the given path string can not be resolved against the given path
     */
    String resolve(String path, String subpath) throws InvalidPathException;

    /**
     *  Normalizes the given path, i.e., removes any directory elements that are '.'
     *  or a directory name followed by a parent directory name
     *
     *  @throws InvalidPathException if the given path is invalid
     */
    String normalize(String path) throws InvalidPathException;

    /**
     *  Returns the name of the file that is represented by the given path
     *
     *  @throws InvalidPathException if the given path is invalid
     */
    String getFileName(String path) throws InvalidPathException;

    /**
     *  Returns the parent of the given path
     *
     *  @throws InvalidPathException if the given path is invalid
     */
    String getParentPath(String path) throws InvalidPathException;

    /**
     * Indicates whether one path represents a child of the other
     */
    boolean isChildOf(String path, String parent) throws InvalidPathException;
}
