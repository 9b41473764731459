/*
 * Parses an RTF stream into a fresh Swing styled document with RTFEditorKit and returns the
 * document's whole plain text; any parse failure is rethrown as TextExtractionException.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.event.AbstractEvent;

import java.io.InputStream;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

public class RtfTextExtractor implements ContentExtractor {

    public String extract(InputStream inputStream) throws TextExtractionException {
        boolean flag = ExtractionFlags.enabled;
        DefaultStyledDocument doc = new DefaultStyledDocument();
        String text;

        try {
            RTFEditorKit rtf = new RTFEditorKit();
            // Reads at offset 0 into a new empty document, so the text holds only this stream.
            rtf.read(inputStream, doc, 0);

            text = doc.getText(0,doc.getLength());
        } catch (Throwable e) {
            throw new TextExtractionException(e);
        }
        if (AbstractEvent.flag) {
            ExtractionFlags.enabled = !flag;
        }
        return text;
    }
}
