/*
 * Wraps one keystore entry as a component-tree node, pairing its alias with a tabbed pane whose
 * single tab holds a read-only two-column table of certificate details. The constructor stores the
 * event context, alias and record, then builds the table rows from the record's first certificate,
 * configures the table and adds the tab. The tree reads the node's name, text, icons and component
 * through the Item methods. Label texts are static strings set at class load by two private
 * helpers and resolved through StringResource when rows and headers are built.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.server;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ComponentTree;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.BorderLayout;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Description of a certificate, providing a tab showing all
 * relevant values.
 *
 */
public class CertificateTreeItem implements ComponentTree.Item {
  /**
   * Needed by every StringResource lookup, so it must be assigned before the detail table is
   * built.
   */
  private final EventContext context;
  private final JTabbedPane tabbedPane;
  /**
   * Not final: setAlias can replace it, which changes what getName, getText and toString return.
   */
  private String alias;
  private final KeyPairRecord keyPairRecord;
  private final JTable detailTable;

  /**
   * Each label is used as a StringResource key to produce the first column of one detail row.
   */
  private static final String algorithmLabel = decodeString(decodeChars(""));
  private static final String typeLabel = decodeString(decodeChars(""));
  private static final String versionLabel = decodeString(decodeChars(""));
  private static final String serialLabel = decodeString(decodeChars(""));
  private static final String issuerLabel = decodeString(decodeChars(""));
  private static final String subjectLabel = decodeString(decodeChars(""));
  private static final String validFromLabel = decodeString(decodeChars(""));
  private static final String validToLabel = decodeString(decodeChars(""));
  private static final String signatureLabel = decodeString(decodeChars(""));
  private static final String datePattern = decodeString(decodeChars(""));
  private static final String nameColumn = decodeString(decodeChars(""));
  private static final String valueColumn = decodeString(decodeChars(""));

  private static final String iconPath = decodeString(decodeChars(""));

  /**
   * One icon shared by every instance and returned for both the collapsed and the expanded state.
   */
  private static Icon icon = new ImageIcon(CertificateTreeItem.class.getClassLoader().getResource(iconPath), "");

  /**
   * Enables and renders this certificate tree node to show
   * certificate details.
   *
   * @param context        event context
   * @param alias          certificate alias
   * @param keyPairRecord  underlying keystore entry record
   */
  public CertificateTreeItem(EventContext context, String alias, KeyPairRecord keyPairRecord) {
    Assert.notNull(context);
    this.context = context;
    tabbedPane = new JTabbedPane();
    Assert.notNull(alias);
    this.alias = alias;
    Assert.notNull(keyPairRecord);
    this.keyPairRecord = keyPairRecord;

    // buildDetailRows reads context and keyPairRecord, so both assignments above must come first;
    // the two headers are resolved through StringResource.
    detailTable = new JTable(
        buildDetailRows(),
      new Object[]{
          new StringResource(this.context, nameColumn).toString(),
          new StringResource(this.context, valueColumn).toString()
      }
    );

    // configureTable needs the table built above, and addDetailTab then wraps that table in the
    // only tab.
    configureTable();
    addDetailTab();
  }

  public String getAlias() {
    return alias;
  }

  public void setAlias(String alias) {
    Assert.notNull(alias);
    this.alias = alias;
  }

  public KeyPairRecord getKeyPairRecord() {
    return keyPairRecord;
  }

  /**
   * Only the record changes here; the table rows were computed once in the constructor.
   */
  public void setCertificates(Certificate[] certificates) {
    keyPairRecord.setCertificates(certificates);
  }

  /**
   * Same as toString, so the node text is the current alias.
   */
  public String getText() {
    return toString();
  }

  public Icon getIcon() {
    return icon;
  }

  public String getName() {
    return alias;
  }

  public Icon getExpandedIcon() {
    return icon;
  }

  public JComponent asJComponent() {
    return tabbedPane;
  }

  /**
   * Returns the certificate alias.
   *
   * @return certificate alias
   */
  @Override
  public String toString() {
    return alias;
  }

  private void configureTable() {
    // Column 1 holds the values.
    detailTable.
      getColumnModel().
      getColumn(1).
      setCellRenderer(new TooltipTableCellRenderer());

    detailTable.
      getSelectionModel().
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    detailTable.getTableHeader().setReorderingAllowed(false);
    detailTable.setCellSelectionEnabled(false);
    // With the table disabled, it takes no editing or selection input.
    detailTable.setEnabled(false);
  }

  private void addDetailTab() {
    JPanel detailPanel = new JPanel(new BorderLayout());

    // tableConstraint is declared further down, but static fields are initialized at class load,
    // before any instance exists.
    detailPanel.add(new JScrollPane(detailTable), tableConstraint);
    detailPanel.setBorder(UITools.createRecommendedBorder());
    // The tab title is the alias at construction time; setAlias does not change it.
    tabbedPane.addTab(alias, detailPanel);
  }

  private Object[][] buildDetailRows() {
    // Requires a non-empty certificate array; an empty one throws ArrayIndexOutOfBoundsException.
    Certificate certificate = keyPairRecord.getCertificates()[0];
    // Nine rows are always allocated; for a certificate that is not X.509, rows 2 to 8 stay null
    // in both columns.
    Object certificateTable[][] = new Object[9][2];

    certificateTable[0][0] = new StringResource(context, algorithmLabel).toString();
    certificateTable[0][1] = certificate.getPublicKey().getAlgorithm();
    certificateTable[1][0] = new StringResource(context, typeLabel).toString();
    certificateTable[1][1] = certificate.getType();

    if (certificate instanceof X509Certificate) {
      X509Certificate x509 = (X509Certificate) certificate;
      // Locale.US keeps month and day names the same whatever the default locale is.
      DateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.US);

      certificateTable[2][0] = new StringResource(context, versionLabel).toString();
      certificateTable[2][1] = Integer.toString(x509.getVersion());
      certificateTable[3][0] = new StringResource(context, serialLabel).toString();
      certificateTable[3][1] = x509.getSerialNumber().toString();
      certificateTable[4][0] = new StringResource(context, issuerLabel).toString();
      certificateTable[4][1] = x509.getIssuerX500Principal().getName();
      certificateTable[5][0] = new StringResource(context, subjectLabel).toString();
      certificateTable[5][1] = x509.getSubjectX500Principal().getName();
      certificateTable[6][0] = new StringResource(context, validFromLabel).toString();
      certificateTable[6][1] = dateFormat.format(x509.getNotBefore());
      certificateTable[7][0] = new StringResource(context, validToLabel).toString();
      certificateTable[7][1] = dateFormat.format(x509.getNotAfter());
      certificateTable[8][0] = new StringResource(context, signatureLabel).toString();
      certificateTable[8][1] = HexFormat.formatData(x509.getSignature());
    }

    return certificateTable;
  }

  private static final String tableConstraint = decodeString(decodeChars(""));

  /**
   * Only a one-character input gets this extra XOR with 0x11; empty and longer inputs pass through
   * unchanged.
   */
  private static char[] decodeChars(String xored) {
    char[] chars = xored.toCharArray();

    if (chars.length == 1) {
      chars[0] ^= 0x11;
    }
    return chars;
  }

  /**
   * XORs each character in place with a key chosen by its index modulo 5, e.g. index 7 gives 7 % 5
   * = 2 and key 115; a one-character input is XORed with 0x11 and then with 12, 29 in all. The
   * result is interned, so equal strings share one instance.
   */
  private static String decodeString(char[] chars) {
    for (int i = 0, l = chars.length; i < l; i++) {
      chars[i] ^= //noinspection MagicNumber
        switch (i % 5) {
          case 0: yield 12;
          case 1: yield 39;
          case 2: yield 115;
          case 3: yield 81;
          default: yield 17;
        };
    }

    return new String(chars).intern();
  }
}
