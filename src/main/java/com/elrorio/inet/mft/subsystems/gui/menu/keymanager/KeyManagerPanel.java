/*
 * Builds a read-only text pane that lists key pairs, certificates, public keys and PGP keys, along
 * with one button whose action asks the handler to print the pane. Texts come from a Resources
 * bundle; populate fills a template by replacing three placeholders with sorted listings. Each
 * listing collects alias and expiry pairs into a TreeSet ordered by AliasDateComparator, then
 * renders them in describeEntries. The static KeyManagerDialog.flag is read by every listing loop
 * and may be flipped by populate.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.keymanager;

import com.elrorio.inet.mft.Keys;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.gui.containers.PrintableComponent;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.print.Printable;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import net.miginfocom.swing.MigLayout;

import org.bouncycastle.openpgp.PGPPublicKey;

public class KeyManagerPanel
{

    private final PrintRequestHandler handler;
    private final Resources resources;
    private final JPanel panel;
    private final JTextPane textPane;
    private final JButton closeButton;
    // Masked string table, unmasked once on class load
    private static final String strings[] = {
        unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")),
        unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")),
        unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars("")), unscramble(toChars(""))
    };

    public KeyManagerPanel(PrintRequestHandler handler)
    {
        Assert.notNull(handler);
        this.handler = handler;
        // Resources must be created before initComponents, which reads button text from it.
        resources = new Resources(strings[6]);
        panel = new JPanel();
        textPane = new JTextPane();
        closeButton = new JButton();
        // All components already exist here, so layout and listener wiring can refer to them.
        initComponents();
    }

    private void initComponents()
    {
        configureTextPane();
        layoutPanels();
        initButtonText();
    }

    private void configureTextPane()
    {
        textPane.setContentType(strings[0]);
        textPane.setEditable(false);
    }

    private void layoutPanels()
    {
        panel.setLayout(new BorderLayout(0, 0));
        // BorderLayout constraints come from the string table: the text section goes under the
        // first key and the button row under the second.
        panel.add(createTextSection(), strings[5]);
        panel.add(createButtonSection(), strings[4]);
    }

    private Component createTextSection()
    {
        JPanel textSection = new JPanel(new BorderLayout(0, 0));
        JScrollPane scrollPane = new JScrollPane(textPane);
        textSection.add(scrollPane, strings[5]);
        textSection.setBorder(UITools.createRecommendedBorder());
        return textSection;
    }

    private JPanel createButtonSection()
    {
        // Constraints are given as MigLayout layout, column and empty row strings.
        JPanel buttonSection = new JPanel(new MigLayout(strings[2], strings[1], ""));
        // Adds a new CloseButtonListener on each call, so this method must run only once per
        // panel.
        closeButton.addActionListener(new CloseButtonListener(this));
        buttonSection.add(closeButton);
        buttonSection.setBorder(UITools.createButtonsBorder());
        return buttonSection;
    }

    /**
     * Protected rather than private so that CloseButtonListener, in the same package, can call it.
     */
    protected void requestPrint()
    {
        handler.print(this);
    }

    private void initButtonText()
    {
        closeButton.setText(resources.getString(strings[11]));
        closeButton.setMnemonic(resources.getChar(strings[12]));
    }

    public JComponent getComponent()
    {
        return panel;
    }

    public Printable getPrintable()
    {
        // Wraps the text pane in a new PrintableComponent on each call, so it prints whatever text
        // the pane holds at that moment.
        return new PrintableComponent(textPane);
    }

    public String getTitle()
    {
        return resources.getString(strings[3]);
    }

    public void populate(Keys keys)
    {
        boolean flag = KeyManagerDialog.flag;
        try
        {
            // Each placeholder is replaced by its listing; String.replace swaps every occurrence,
            // and a missing placeholder leaves the text unchanged.
            String text = resources.getString(strings[8]);
            String keyPairsPart = describeKeyPairs(keys.getKeyPairs());
            text = text.replace(strings[9], keyPairsPart);
            String certificatesPart = describeCertificates(keys.getCertificates(), keys.getPublicKeys());
            text = text.replace(strings[10], certificatesPart);
            String pgpKeysPart = describePgpKeys(keys.getPgpKeys());
            text = text.replace(strings[7], pgpKeysPart);
            textPane.setText(text);
        }
        catch(Exception cause)
        {
            // Any failure, including a missing resource, is rethrown unchecked with the original
            // cause, and the pane keeps its earlier text.
            throw new RuntimeException(cause);
        }
        // Toggles the dialog flag relative to the value read on entry, only while
        // AbstractEvent.flag is true.
        if(AbstractEvent.flag)
            KeyManagerDialog.flag = !flag;
    }

    private String describeKeyPairs(KeyPairMap keyPairs)
    {
        boolean flag = KeyManagerDialog.flag;
        // A TreeSet with AliasDateComparator keeps the listing sorted and removes pairs that
        // compare equal.
        Set sortedEntries = new TreeSet(new AliasDateComparator(null));
        String aliases[] = keyPairs.getAliases();
        for(int i = 0; i < aliases.length; i++)
        {
            String alias = aliases[i];
            // Uses the first certificate in each key pair's chain; an empty chain or a non-X.509
            // certificate throws, and populate wraps that.
            X509Certificate certificate = (X509Certificate)keyPairs.get(alias).getCertificates()[0];
            Date notAfter = certificate.getNotAfter();
            sortedEntries.add(Pair.pair(alias, notAfter));
            // When the flag is true, only the first alias is added.
            if(flag)
                break;
        }

        return describeEntries(sortedEntries);
    }

    private String describeEntries(Set<Pair<String, Date>> sortedEntries)
    {
        boolean flag = KeyManagerDialog.flag;
        StringBuilder result = new StringBuilder();
        for(Pair<String, Date> e : sortedEntries)
        {
            // Dated entries use the message under key 13 with alias and date, and undated ones the
            // message under key 14 with alias only.
            result.append(e.second != null ? resources.getString(strings[13], e.first, e.second)
                    : resources.getString(strings[14], e.first));
            if(flag)
                break;
        }

        return result.toString();
    }

    private String describeCertificates(CertificateMap certificates, PublicKeyMap publicKeys)
    {
        boolean flag = KeyManagerDialog.flag;
        Set sortedEntries = new TreeSet(new AliasDateComparator(null));
        String aliases[] = certificates.getAliases();
        for(int i = 0; i < aliases.length; i++)
        {
            String alias = aliases[i];
            X509Certificate certificate = (X509Certificate)certificates.get(alias).getCertificate();
            Date notAfter = certificate.getNotAfter();
            sortedEntries.add(Pair.pair(alias, notAfter));
            if(flag)
                break;
        }

        // Public keys have no certificate date, so they are added with null and sort ahead of
        // every dated certificate.
        String publicAliases[] = publicKeys.getAliases();
        for(int i = 0; i < publicAliases.length; i++)
        {
            sortedEntries.add(Pair.pair(publicAliases[i], (Date)null));
            if(flag)
                break;
        }

        return describeEntries(sortedEntries);
    }

    private String describePgpKeys(PgpKeystore pgpKeys)
    {
        boolean flag = KeyManagerDialog.flag;
        Set sortedEntries = new TreeSet(new AliasDateComparator(null));
        String publicAliases[] = pgpKeys.getPublicAliases();
        for(int i = 0; i < publicAliases.length; i++)
        {
            String alias = publicAliases[i];
            PGPPublicKey publicKey = pgpKeys.findPublicKey(alias).getPublicKey();
            // A validity of zero seconds leaves expiry null. Otherwise, for example, a key created
            // at T ms with 86400 s valid expires at T + 86,400,000 ms.
            long validityPeriod = publicKey.getValidSeconds();
            Date expiry = null;
            if(validityPeriod != 0L)
            {
                long time = publicKey.getCreationTime().getTime();
                time += validityPeriod * 1000L;
                expiry = new Date(time);
            }
            sortedEntries.add(Pair.pair(alias, expiry));
            if(flag)
                break;
        }

        // Secret keys are listed through their public part. An alias that also appears in the
        // public list with the same expiry compares equal and is stored once.
        String secretAliases[] = pgpKeys.getSecretAliases();
        for(int i = 0; i < secretAliases.length; i++)
        {
            String alias = secretAliases[i];
            PGPPublicKey publicKey = pgpKeys.findSecretKey(alias).getPublicKey();
            long validityPeriod = publicKey.getValidSeconds();
            Date expiry = null;
            if(validityPeriod != 0L)
            {
                long time = publicKey.getCreationTime().getTime();
                time += validityPeriod * 1000L;
                expiry = new Date(time);
            }
            sortedEntries.add(Pair.pair(alias, expiry));
            if(flag)
                break;
        }

        return describeEntries(sortedEntries);
    }

    /**
     * A one-character input is XORed with 'U' before unscramble applies its own key.
     */
    private static char[] toChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 'U';
        return ac;
    }

    /**
     * Cycles keys 'x', '=', 's', '\f', 'U' by j % 5 and interns the result, so all fifteen table
     * entries are shared instances.
     */
    private static String unscramble(char ac[])
    {
        int i = ac.length;
        for(int j = 0; i > j; j++)
        {
            char c = ac[j];
            char c1;
            switch(j % 5)
            {
            case 0:
                c1 = 'x';
                break;

            case 1:
                c1 = '=';
                break;

            case 2:
                c1 = 's';
                break;

            case 3:
                c1 = '\f';
                break;

            default:
                c1 = 'U';
                break;
            }
            ac[j] = (char)(c ^ c1);
        }

        return (new String(ac)).intern();
    }
}
