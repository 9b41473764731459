/*
 * Buffered character reader for a tokenizer that records the line and column of every buffered
 * character in parallel arrays. The buffer is circular: beginToken marks tokenBegin, readChar
 * advances bufferPos, and backup steps back so backed-up characters are served again without
 * re-counting positions. getImage and the begin and end getters read the span from tokenBegin to
 * bufferPos. fillBuffer decides where new input may go without overwriting the open token,
 * wrapping to the start when there is room and otherwise calling expandBuffer to grow all three
 * arrays by 2048.
 */
package com.elrorio.ftcl;

import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * A character stream that tracks line and column positions, where the stream is assumed to
 * contain only ASCII characters (without unicode processing).
 */

public class CharStream {
    public static final boolean staticFlag = false;

    /**
     * Index of the last character handed out; -1 before the first read.
     */
    public int bufferPos = -1;

    int bufferSize;
    /**
     * End of the region fillBuffer may write into; set below bufferSize after wrapping so reads
     * stop before tokenBegin.
     */
    int readLimit;
    int tokenBegin;
    /**
     * One past the last valid buffered character.
     */
    protected int bufferFill = 0;
    /**
     * Number of characters pushed back by backup that readChar replays before reading new input.
     */
    protected int backupCount = 0;
    protected Reader inputReader;
    protected char[] buffer;
    /**
     * bufLine and bufColumn share indexes with buffer, giving each character's position.
     */
    protected int[] bufLine;
    protected int[] bufColumn;

    protected int line = 1;
    protected int column = 0;

    protected boolean prevCharIsLF = false;
    protected boolean prevCharIsCR = false;

    /**
     * isFirstHalfDirty means the token wraps: the tail from tokenBegin is copied first, then the
     * head from 0. Example with bufferSize 4096, tokenBegin 4000 and bufferPos 50: 96 chars and
     * then 50 are copied, bufferPos becomes 146 and bufferSize 6144.
     */
    protected void expandBuffer(boolean isFirstHalfDirty) {
        int nj_code = BaseNode.flag;
        char[] newBuffer = new char[bufferSize + 2048];
        int[] newLine = new int[bufferSize + 2048];
        int[] newColumn = new int[bufferSize + 2048];

        try {
            if (isFirstHalfDirty) {
                System.arraycopy(buffer, tokenBegin, newBuffer, 0, bufferSize - tokenBegin);
                System.arraycopy(buffer, 0, newBuffer, bufferSize - tokenBegin, bufferPos);
                buffer = newBuffer;

                System.arraycopy(bufLine, tokenBegin, newLine, 0, bufferSize - tokenBegin);
                System.arraycopy(bufLine, 0, newLine, bufferSize - tokenBegin, bufferPos);
                bufLine = newLine;

                System.arraycopy(bufColumn, tokenBegin, newColumn, 0, bufferSize - tokenBegin);
                System.arraycopy(bufColumn, 0, newColumn, bufferSize - tokenBegin, bufferPos);
                bufColumn = newColumn;

                // All buffered text moved to the front, so fill and position coincide.
                bufferFill = bufferPos += (bufferSize - tokenBegin);
                if (nj_code == 0) {
                    bufferSize += 2048;
                    readLimit = bufferSize;
                    tokenBegin = 0;
                    return;
                }
                AbstractEvent.flag = !AbstractEvent.flag;
            }
            // Non-wrapped case shifts the span starting at tokenBegin down to index 0, so
            // positions drop by tokenBegin.
            System.arraycopy(buffer, tokenBegin, newBuffer, 0, bufferSize - tokenBegin);
            buffer = newBuffer;

            System.arraycopy(bufLine, tokenBegin, newLine, 0, bufferSize - tokenBegin);
            bufLine = newLine;

            System.arraycopy(bufColumn, tokenBegin, newColumn, 0, bufferSize - tokenBegin);
            bufColumn = newColumn;

            bufferFill = bufferPos -= tokenBegin;
        } catch (Throwable t) {
            // Any copy failure surfaces as an unchecked Error carrying the original message.
            throw new Error(t.getMessage());
        }

        bufferSize += 2048;
        readLimit = bufferSize;
        tokenBegin = 0;
    }

    /**
     * Runs when bufferPos reaches bufferFill.
     */
    protected void fillBuffer() throws IOException {
        int nj_code = BaseNode.flag;
        limits:
        if (bufferFill == readLimit) {
            if (readLimit == bufferSize) {
                // At the array's end with more than 2048 free chars before the token: wrap to 0
                // and read only up to tokenBegin.
                if (tokenBegin > 2048) {
                    bufferFill = 0;
                    bufferPos = 0;
                    readLimit = tokenBegin;
                    if (nj_code == 0) {
                        break limits;
                    }
                }
                // tokenBegin is -1 while beginToken reads, so no token text needs keeping and the
                // whole buffer can be refilled.
                if (tokenBegin < 0) {
                    bufferFill = 0;
                    bufferPos = 0;
                    if (nj_code == 0) {
                        break limits;
                    }
                }
                // Token sits too near the front to wrap, so grow instead.
                expandBuffer(false);
                if (nj_code == 0) {
                    break limits;
                }
            }
            // Already wrapped and the limit lies beyond the token start, so the span up to the
            // array's end is free.
            if (readLimit > tokenBegin) {
                readLimit = bufferSize;
                if (nj_code == 0) {
                    break limits;
                }
            }
            // Less than 2048 chars remain between the wrapped fill and the token, so the buffer
            // grows, unwrapping the token.
            if ((tokenBegin - readLimit) < 2048) {
                expandBuffer(true);
                if (nj_code != 0) {
                    readLimit = tokenBegin;
                }
            } else {
                readLimit = tokenBegin;
            }
        }

        int i;
        try {
            // A -1 from the reader means end of input: the reader is closed and an IOException
            // reports it.
            if ((i = inputReader.read(buffer, bufferFill, readLimit - bufferFill)) == -1) {
                inputReader.close();
                throw new IOException();
            }
            bufferFill += i;
        } catch (IOException e) {
            // Undo the advance from readChar; backup(0) turns a -1 into bufferSize - 1, and
            // tokenBegin gets a valid index for the begin getters.
            --bufferPos;
            backup(0);
            if (tokenBegin == -1) {
                tokenBegin = bufferPos;
            }
            throw e;
        }
    }

    /**
     * Clearing tokenBegin first lets fillBuffer reuse the whole buffer for the token's first
     * character.
     */
    public char beginToken() throws IOException {
        tokenBegin = -1;
        char c = readChar();
        tokenBegin = bufferPos;
        return c;
    }

    /**
     * A line break takes effect on the character after it, and CR followed by LF counts as one
     * break: the CR sets prevCharIsCR, the LF turns it into prevCharIsLF without counting, and the
     * next character increments the line.
     */
    protected void updateLineColumn(char c) {
        int nj_code = BaseNode.flag;
        column++;

        lines:
        {
            if (prevCharIsLF) {
                prevCharIsLF = false;
                // Resets column to 1 and adds that 1 to the line.
                line += (column = 1);
                if (nj_code == 0) {
                    break lines;
                }
            }

            if (prevCharIsCR) {
                prevCharIsCR = false;
                if (c == '\n') {
                    prevCharIsLF = true;
                    if (nj_code != 0) {
                        line += (column = 1);
                    }
                } else {
                    line += (column = 1);
                }
            }
        }

        tab:
        {
            switch (c) {
                case '\t':
                    break tab;
                case '\n':
                    break;
                case '\r':
                    prevCharIsCR = true;
                    if (nj_code != 0) {
                        break;
                    }
                    bufLine[bufferPos] = line;
                    bufColumn[bufferPos] = column;
                    return;
                default:
                    bufLine[bufferPos] = line;
                    bufColumn[bufferPos] = column;
                    return;
            }
            prevCharIsLF = true;
            if (nj_code == 0) {
                bufLine[bufferPos] = line;
                bufColumn[bufferPos] = column;
                return;
            }
        }
        // Advance the column to the next tab stop (multiple of 8)
        column--;
        // Tab stops are multiples of 8: a tab read after column 3 becomes column 8, so the next
        // character lands at 9.
        column += (8 - (column & 07));
        bufLine[bufferPos] = line;
        bufColumn[bufferPos] = column;
    }

    public char readChar() throws IOException {
        // Replayed characters keep the positions already stored for them.
        if (backupCount > 0) {
            backupCount--;
            // Wraps around the circular buffer.
            if (++bufferPos == bufferSize) {
                bufferPos = 0;
            }
            return buffer[bufferPos];
        }

        if (++bufferPos >= bufferFill) {
            fillBuffer();
        }

        char c;

        updateLineColumn(c = buffer[bufferPos]);
        return c;
    }

    /**
     * Returns the same value as getColumn.
     */
    public int getEndColumn() {
        return bufColumn[bufferPos];
    }

    public int getEndLine() {
        return bufLine[bufferPos];
    }

    public int getColumn() {
        return bufColumn[bufferPos];
    }

    public int getLine() {
        return bufLine[bufferPos];
    }

    /**
     * Valid only after beginToken has set tokenBegin.
     */
    public int getBeginColumn() {
        return bufColumn[tokenBegin];
    }

    public int getBeginLine() {
        return bufLine[tokenBegin];
    }

    /**
     * Negative positions wrap to the array's end; amount must not exceed the characters still
     * buffered.
     */
    public void backup(int amount) {
        backupCount += amount;
        if ((bufferPos -= amount) < 0) {
            bufferPos += bufferSize;
        }
    }

    public CharStream(Reader dstream, int startline, int startcolumn, int buffersize) {
        inputReader = dstream;
        line = startline;
        // Stored one less because updateLineColumn increments before recording, so startcolumn 1
        // gives the first character column 1.
        column = startcolumn - 1;

        bufferSize = buffersize;
        readLimit = bufferSize;
        buffer = new char[buffersize];
        bufLine = new int[buffersize];
        bufColumn = new int[buffersize];
    }

    public CharStream(Reader dstream, int startline, int startcolumn) {
        this(dstream, startline, startcolumn, 4096);
    }

    public CharStream(Reader dstream) {
        this(dstream, 1, 1, 4096);
    }

    /**
     * Reuses the arrays when the requested size matches, then resets all read state to an empty
     * buffer.
     */
    public void reInit(Reader dstream, int startline, int startcolumn, int buffersize) {
        inputReader = dstream;
        line = startline;
        column = startcolumn - 1;

        if (buffer == null || buffersize != buffer.length) {
            bufferSize = buffersize;
            readLimit = buffersize;
            buffer = new char[buffersize];
            bufLine = new int[buffersize];
            bufColumn = new int[buffersize];
        }
        prevCharIsLF = prevCharIsCR = false;
        bufferFill = tokenBegin = backupCount = 0;
        bufferPos = -1;
    }

    public void reInit(Reader dstream, int startline, int startcolumn) {
        reInit(dstream, startline, startcolumn, 4096);
    }

    public void reInit(Reader dstream) {
        reInit(dstream, 1, 1, 4096);
    }

    public CharStream(InputStream dstream, int startline, int startcolumn, int buffersize) {
        this(new InputStreamReader(dstream), startline, startcolumn, 4096);
    }

    public CharStream(InputStream dstream, int startline, int startcolumn) {
        this(dstream, startline, startcolumn, 4096);
    }

    public CharStream(InputStream dstream) {
        this(dstream, 1, 1, 4096);
    }

    public void reInit(InputStream dstream, int startline, int startcolumn, int buffersize) {
        reInit(new InputStreamReader(dstream), startline, startcolumn, 4096);
    }

    public void reInit(InputStream dstream) {
        reInit(dstream, 1, 1, 4096);
    }

    public void reInit(InputStream dstream, int startline, int startcolumn) {
        reInit(dstream, startline, startcolumn, 4096);
    }

    /**
     * A wrapped token joins the tail and the head: bufferSize 4096, tokenBegin 4094, bufferPos 1
     * gives 2 plus 2 characters.
     */
    public String getImage() {
        if (bufferPos >= tokenBegin) {
            return new String(buffer, tokenBegin, bufferPos - tokenBegin + 1);
        } else {
            return new String(buffer, tokenBegin, bufferSize - tokenBegin) +
                    new String(buffer, 0, bufferPos + 1);
        }
    }

    /**
     * Returns the last len characters ending at bufferPos, wrapping like getImage; bufferPos 1 and
     * len 4 copy two from the array's end, then indexes 0 and 1.
     */
    public char[] getSuffix(int len) {
        int nj_code = BaseNode.flag;
        char[] suffix = new char[len];
        if (bufferPos + 1 >= len) {
            System.arraycopy(buffer, bufferPos - len + 1, suffix, 0, len);
            if (nj_code == 0) {
                return suffix;
            }
        }
        System.arraycopy(buffer, bufferSize - (len - bufferPos - 1), suffix, 0, len - bufferPos - 1);
        System.arraycopy(buffer, 0, suffix, len - bufferPos - 1, bufferPos + 1);
        return suffix;
    }

    /**
     * Drops the arrays; any later read or getter throws.
     */
    public void done() {
        buffer = null;
        bufLine = null;
        bufColumn = null;
    }

    /**
     * Rewrites the positions of the current token and any backed-up characters so the token starts
     * at newLine and newCol. Characters on the token's first line keep their column spacing, so
     * columns 5, 6, 7 with newCol 1 become 1, 2, 3.
     */
    public void adjustBeginLineColumns(int newLine, int newCol) {
        int nj_code = BaseNode.flag;
        int start = tokenBegin;
        int len;

        if (bufferPos >= tokenBegin) {
            // Counts from tokenBegin through bufferPos plus characters waiting in backup.
            len = bufferPos - tokenBegin + backupCount + 1;
            if (nj_code != 0) {
                len = bufferSize - tokenBegin + bufferPos + 1 + backupCount;
            }
        } else {
            len = bufferSize - tokenBegin + bufferPos + 1 + backupCount;
        }

        int i = 0, j = 0, k = 0;
        int nextColDiff = 0, columnDiff = 0;

        // Advances while consecutive entries share a stored line, shifting columns by the
        // accumulated difference.
        while (i < len &&
                bufLine[j = start % bufferSize] == bufLine[++start % bufferSize]) {
            bufLine[j] = newLine;
            nextColDiff = columnDiff + bufColumn[start % bufferSize] - bufColumn[j];
            bufColumn[j] = newCol + columnDiff;
            columnDiff = nextColDiff;
            i++;
            if (nj_code != 0) {
                break;
            }
        }

        // Entry j is the last one on the first line; each later line change bumps newLine by one,
        // and columns there are left unchanged.
        if (i < len) {
            bufLine[j] = newLine++;
            bufColumn[j] = newCol + columnDiff;

            while (i++ < len) {
                if (bufLine[j = start % bufferSize] != bufLine[++start % bufferSize]) {
                    bufLine[j] = newLine++;
                    if (nj_code == 0) {
                        continue;
                    }
                }
                bufLine[j] = newLine;
                if (nj_code != 0) {
                    break;
                }
            }
        }

        // Reading resumes from the last rewritten position.
        line = bufLine[j];
        column = bufColumn[j];
    }
}
