/*
 * Holds the field values a user submitted for one file on a named upload form, keyed by field
 * name, and turns them into a map of view attributes. setValue joins the several values of one
 * field into a single string. The inner Formatter builds the attribute map by copying the raw
 * entries and then adding an entry for the form name and templated entries whose keys combine the
 * form name with a field name.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FileUploadData {

    public static int breakAfterFirst = 0;

    private final String form;
    /**
     * Maps field name to its combined value. It starts empty and is filled only through setValue,
     * and a later setValue for the same name replaces the earlier value.
     */
    private final Map<String, String> data;

    /**
     * Separator that StringTools.combine puts between the values of one field when a field has
     * several values.
     */
    private static final String VALUES_DELIM = "";

    public FileUploadData(String form) {
        // The form name is checked by Assert.isValidString before anything is stored.
        Assert.isValidString(form);
        this.form = form;
        this.data = CollectionTools.newMap();
    }

    public String getForm() {
        return form;
    }

    public Set<String> getNames() {
        // Returns the backing map's key set view rather than a copy, so it reflects later setValue
        // calls.
        return data.keySet();
    }

    public String getValue(String name) {
        return data.get(name);
    }

    /**
     * All values of one request parameter are stored as a single string, so getValue cannot return
     * them separately afterwards.
     */
    public void setValue(String name, String... values) {
        data.put(name, StringTools.combine(VALUES_DELIM, values));
    }

    /**
     * Returns the form data as a map of view attributes.
     *
     * @return view-level representation of form data
     */
    public Map<String, Object> asAttributes() {
        return new Formatter().format(this);
    }

    public class Formatter {

        /**
         * templates[1] is the attribute key for the form name itself, and templates[0] is a format
         * pattern that is filled with the form name and a field name.
         */
        private static final String[] templates = {
                decode(prepare("")),
                decode(prepare(""))
        };

        public Map<String, Object> format(FileUploadData data) {
            final int flip = breakAfterFirst;

            // The map starts as a copy of the raw field map, so a field appears under its plain
            // name as well as under its templated key, and the source object is left unchanged.
            Map<String, Object> map = new HashMap<>(data.data);
            String form = data.getForm();
            map.put(templates[1], form);
            for (String name : data.getNames()) {
                // String.format receives the form first and the name second, so the template's
                // placeholders are filled in that order.
                map.put(String.format(templates[0], form, name), data.getValue(name));
                if (flip != 0) {
                    break;
                }
            }
            return map;
        }

        /**
         * Only a one-character input is changed here, by an XOR on its single char. Longer inputs
         * reach decode unchanged.
         */
        private static char[] prepare(String value) {
            char[] chars = value.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x58;
            }
            return chars;
        }

        // Restores a string constant stored in masked form.
        private static String decode(char[] chars) {
            // Each char is XORed with one of five keys chosen by its index mod 5, so indexes 0 and
            // 5 share a key. Applying the same XOR again reverses it.
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 125;
                        break;
                    case 1:
                        key = 99;
                        break;
                    case 2:
                        key = 20;
                        break;
                    case 3:
                        key = 34;
                        break;
                    default:
                        key = 88;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // The result is interned so that equal constants share one instance.
            return new String(chars).intern();
        }
    }

}
