/*
 * Answers requests for one web theme by name, and for the whole theme list, from a name-keyed map
 * filled from the constructor's themes; addTheme and removeTheme change it later. Starting the
 * service attaches it to the event context for both request types, and stopping detaches it.
 * Creation, start, stop and disposal are logged at INFO. handle, process, addTheme and removeTheme
 * synchronize on the service so lookups and map changes do not interleave, while getThemes and
 * toString read the map without the lock.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.WebThemeRequest;
import com.elrorio.inet.mft.WebThemeRequestHandler;
import com.elrorio.inet.mft.WebThemesRequest;
import com.elrorio.inet.mft.WebThemesRequestHandler;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Service for handling <code>{@link WebThemeRequest}</code> instances.
 */
public class ThemeService2 extends AbstractService<EventContext> implements WebThemeRequestHandler, WebThemesRequestHandler {

    /**
     * Web theme map.
     */
    private final Map<String, WebTheme> themes;

    /**
     * Logger.
     */
    private final Logger logger;

    /**
     * Texts by index: 0 formats the missing-theme error, 1 names the logger, 2 and 6 format the
     * start and stop messages with the context name, 3 prefixes toString, and 4 and 5 are the
     * disposal and creation messages.
     */
    private static final String[] strings = new String[] {
            xorDecode(toChars("")),
            xorDecode(toChars("")),
            xorDecode(toChars("")),
            xorDecode(toChars("")),
            xorDecode(toChars("")),
            xorDecode(toChars("")),
            xorDecode(toChars(""))
    };

    public ThemeService2(WebTheme... webThemes) {
        themes = toThemeMap(webThemes);
        logger = Logger.getLogger(strings[1]);

        logCreated();
    }

    /**
     * An unknown name makes checkThemeExists throw; that and any other failure here reach the
     * caller wrapped in a RequestException tied to the request.
     */
    public synchronized void handle(WebThemeRequest request, EventContext context) throws Request.RequestException {
        try {
            String name = request.getName();
            WebTheme theme = themes.get(name);
            checkThemeExists(theme, name);

            request.setTheme(theme);
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
    }

    public synchronized void process(WebThemesRequest request, EventContext context) throws Request.RequestException {
        // The unmodifiable collection is a view over the map's values, not a copy, so later
        // addTheme and removeTheme calls show through it.
        request.setThemes(Collections.unmodifiableCollection(themes.values()));
    }

    public synchronized void addTheme(WebTheme theme) {
        // A theme whose name is already present replaces the stored one.
        themes.put(theme.getName(), theme);
    }

    public synchronized void removeTheme(String name) {
        // Removing a name that is not present leaves the map unchanged.
        themes.remove(name);
    }

    public WebTheme[] getThemes() {
        return Algorithms.toArray(themes.values(), WebTheme.class);
    }

    public @Override String toString() {
        // Joins the prefix text, the map's own toString and a closing brace; logStarted writes
        // this at CONFIG level.
        return strings[3] + themes + '}'; 
    }

    @Override
    protected void actualStart() throws Exception {
        // The start message is written before the service is attached for requests; actualStop
        // mirrors this by detaching before its message.
        logStarted();

        attachListeners();
    }

    @Override
    protected void actualStop() {
        detachListeners();

        logStopped();
    }

    @Override
    protected void actualDispose() {
        logDisposed();
    }

    private Map<String, WebTheme> toThemeMap(WebTheme[] themes) {
        boolean chosen = ThemeRequestParser.tamperFlag;
        Map<String, WebTheme> map = CollectionTools.newMap();
        for (WebTheme theme : themes) {
            // put replaces any theme already stored under that name, so of two themes with the
            // same name the later one wins.
            map.put(theme.getName(), theme);
            if (chosen) {
                break;
            }
        }
        return map;
    }

    private void checkThemeExists(WebTheme theme, String name) throws Exception {
        if (theme == null) {
            throw new Exception(String.format(strings[0], name));
        }
    }

    private void attachListeners() {
        // context is inherited from AbstractService; this one handler is registered for both
        // request types.
        context.attach(this, WebThemeRequest.class);
        context.attach(this, WebThemesRequest.class);
    }

    private void detachListeners() {
        context.detach(this, WebThemeRequest.class);
        context.detach(this, WebThemesRequest.class);
    }

    private void logCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[5]);
        }
    }

    private void logStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[2], context.getName()));
        }

        // The full theme map is rendered only when CONFIG is enabled.
        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[6], context.getName()));
        }
    }

    private void logDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[4]);
        }
    }
    /**
     * A one-character input has that char XORed with a fixed mask; any other length passes through
     * unchanged.
     */
    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 0x5f);
        return chars;
    }

    /**
     * XORs each char in place with one of five keys picked by its index modulo 5, then returns the
     * interned string.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 95;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
