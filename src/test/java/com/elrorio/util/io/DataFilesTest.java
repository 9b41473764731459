package com.elrorio.util.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.util.io.primitive.BooleanCodec;
import com.elrorio.util.io.primitive.IntByteArrayCodec;
import com.elrorio.util.io.primitive.IntCodec;
import com.elrorio.util.io.primitive.LongCodec;
import com.elrorio.util.io.primitive.ShortStringCodec;
import com.elrorio.util.io.xml.XMLDataReader;
import com.elrorio.util.io.xml.XMLDataWriter;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.ExpressionContext;
import com.elrorio.util.workflow.VariableExpression;
import com.elrorio.util.workflow.operators.NumberGreaterOperator;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataFilesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void propertiesFileInMemoryKeepsWhatIsWritten() throws IOException {
        MemorySource source = new MemorySource();
        Properties settings = new Properties();
        settings.setProperty("port", "2121");
        settings.setProperty("root", "/srv/ftp");
        new PropertiesFile(source).write(settings);

        // The file's bytes are decoded as ISO-8859-1; the check is only that the last line ends
        // with a newline.
        assertTrue(new String(source.getBuffer(), "ISO-8859-1").endsWith("\n"));
        // Properties equality compares entries, so this is a full round trip through the same
        // buffer.
        assertEquals(settings, new PropertiesFile(source).read());
    }

    @Test
    public void xmlBeanFileKeepsATriggerCondition() throws IOException {
        File file = folder.newFile("condition.xml");
        DataFile<BinaryExpression> data = new ComponentFile<BinaryExpression>(new FileSource(file),
                new ComponentCodec<BinaryExpression>(new XMLDataReader<BinaryExpression>(), new XMLDataWriter<BinaryExpression>()));
        data.write(new BinaryExpression(new VariableExpression("size"), new NumberGreaterOperator(), new ConstantExpression(100L)));

        BinaryExpression condition = data.read();
        assertEquals("size", ((VariableExpression) condition.getLeftExpression()).getVariableName());
        // The condition is size > 100, strict: 101 is true, 100 is false.
        assertEquals(Boolean.TRUE, condition.evaluate(new ExpressionContext().setVariable("size", 101L)));
        assertEquals(Boolean.FALSE, condition.evaluate(new ExpressionContext().setVariable("size", 100L)));
    }

    @Test(expected = IOException.class)
    public void xmlBeanReaderRejectsOtherText() throws IOException {
        // Text that is not XML must surface as IOException, not as a parser exception.
        new XMLDataReader<Object>().read(new ByteArrayInputStream("not xml".getBytes()));
    }

    @Test
    public void primitiveCodecsReadBackWhatTheyWrite() throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        ShortStringCodec.writeBigEndianValue("h\u00e9llo", "UTF-8", out);
        IntCodec.writeBigEndianValue(-2, out);
        // 1L << 40 is 1099511627776, which needs the upper 32 bits of the long.
        LongCodec.writeBigEndianValue(1L << 40, out);
        BooleanCodec.writeValue(true, out);
        IntByteArrayCodec.writeBigEndianValue(new byte[]{1, 2, 3}, out);
        byte[] bytes = out.toByteArray();
        assertArrayEquals(new byte[]{0, 6, 'h'}, new byte[]{bytes[0], bytes[1], bytes[2]});

        InputStream in = new ByteArrayInputStream(bytes);
        assertEquals("h\u00e9llo", ShortStringCodec.readBigEndianValue("UTF-8", in));
        assertEquals(-2, IntCodec.readBigEndianValue(in));
        assertEquals(1L << 40, LongCodec.readBigEndianValue(in));
        assertTrue(BooleanCodec.readValue(in));
        assertArrayEquals(new byte[]{1, 2, 3}, IntByteArrayCodec.readBigEndianValue(in));
        // -1 shows the reads consumed exactly what was written, with nothing left over.
        assertEquals(-1, in.read());
    }

    @Test
    public void truncatedDataFailsWithEndOfFile() throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        ShortStringCodec.writeBigEndianValue("abcdef", "UTF-8", out);
        // "abcdef" is written as 2 + 6 = 8 bytes; keeping 5 leaves 3 of its 6 bytes.
        byte[] cut = java.util.Arrays.copyOf(out.toByteArray(), 5);
        try {
            ShortStringCodec.readBigEndianValue("UTF-8", new ByteArrayInputStream(cut));
            fail();
        } catch (EOFException expected) {
        }
        try {
            // A long needs 8 bytes; 7 is one short and must not be read as a value.
            LongCodec.readBigEndianValue(new ByteArrayInputStream(new byte[7]));
            fail();
        } catch (EOFException expected) {
        }
    }
}
