/*
 * Renders the drop-zone page through a JSTL view. render reads the web state that the filter bound
 * to the request, then fills the model with the logo URL, the drop-zone ID, the upload forms and
 * three fixed entries. It loads localized texts and then delegates to JstlView.render. Forms and
 * texts are fetched by posting events to the application's event context. render and loadResources
 * also toggle the static AbstractEvent.flipped and DropZoneRequest.testMode flags, which the
 * filter and the dialog read.
 */
package com.elrorio.inet.mft.subsystems.dropzone.web;

import com.elrorio.inet.mft.LocalizedPropertiesEvent;
import com.elrorio.inet.mft.subsystems.dropzone.DropZoneRequestState;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DropZoneView extends JstlView {
    private static final String[] encodedStrings;

    static {
        // Model keys and formats, decoded once during class initialization; entry 7 is the value
        // passed to the JstlView constructor.
        String[] temp = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
        };
        encodedStrings = temp;
    }

    public DropZoneView() {
        super(encodedStrings[7]);
    }

    /**
     * Depends on DropZoneFilter having already bound a DropZoneWebContext to the request.
     */
    @Override
    public void render(HttpServletRequest req, HttpServletResponse resp) {
        boolean dropZoneFound = DropZoneRequest.testMode;
        DropZoneWebContext session = DropZoneRequestState.getWebState(req);
        String logoUrl = "";
        // Without a logo file the logo URL stays empty; otherwise entry 2 is a format filled with
        // the servlet path and the drop-zone ID.
        if (session.getLogoFile() != null) {
            logoUrl = String.format(encodedStrings[2], req.getServletPath(), session.getDropZoneId());
        }

        addObject(encodedStrings[1], logoUrl);
        addObject(encodedStrings[3], session.getDropZoneId());
        addObject(encodedStrings[0], loadForms(req));
        addObject(encodedStrings[5], null);
        addObject(encodedStrings[4], false);
        addObject(encodedStrings[6], false);

        // Stored in the inherited resources field before super.render, so the texts are in place
        // when the superclass renders.
        this.resources = loadResources(req);

        super.render(req, resp);

        // When the testMode copy taken at the start is set, flipped is toggled after rendering.
        if (dropZoneFound) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    /**
     * Posts a DropZoneRequest built from the stored web name and path. Any RequestException,
     * including the not-handled case, yields an empty list instead of failing the page; a handler
     * that never calls setForms leaves the result null.
     */
    private List<Form> loadForms(HttpServletRequest req) {
        try {
            String dropZoneName = DropZoneRequestState.getWebName(req);
            String dropZonePath = DropZoneRequestState.getWebPath(req);
            DropZoneRequest event = new DropZoneRequest(dropZoneName, dropZonePath);
            return WebTools.getWebAppContext(req).getApplicationContext().post(event).getForms();
        } catch (Request.RequestException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Fires a LocalizedPropertiesEvent for the web name and the request locale, with false as the
     * last argument, and returns its properties. If flipped is set, testMode becomes the inverse
     * of the value read on entry.
     */
    TaggedProperties loadResources(HttpServletRequest request) {
        boolean testMode = DropZoneRequest.testMode;

        String dropZoneName = DropZoneRequestState.getWebName(request);
        EventContext context = WebTools.getWebAppContext(request).getApplicationContext();
        LocalizedPropertiesEvent localizedProperties =
            new LocalizedPropertiesEvent(context, dropZoneName, request.getLocale(), false);
        TaggedProperties properties = localizedProperties.fire().getProperties();

        if (AbstractEvent.flipped) {
            DropZoneRequest.testMode = !testMode;
        }

        return properties;
    }

    /**
     * Only a one-character input is XORed with 0x22 here; other inputs come back unchanged.
     */
    private static char[] toXorChars(String encodedString) {
        char[] s = encodedString.toCharArray();
        if (s.length == 1) {
            s[0] ^= 0x22;
        }
        return s;
    }

    /**
     * Same five-key scheme as the other decoders, with keys 0xD, 0x7, 0xB, 0x47 and 0x22 for
     * remainders 0 to 4; for example, index 5 uses 0xD again. The result is interned.
     */
    private static String xorDecode(char[] encoded) {
        for (int i = 0, length = encoded.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    encoded[i] ^= 0xD;
                    break;
                case 1:
                    encoded[i] ^= 0x7;
                    break;
                case 2:
                    encoded[i] ^= 0xB;
                    break;
                case 3:
                    encoded[i] ^= 0x47;
                    break;
                default:
                    encoded[i] ^= 0x22;
            }
        }

        return new String(encoded).intern();
    }
}
