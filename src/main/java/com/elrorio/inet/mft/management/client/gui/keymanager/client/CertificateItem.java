/*
 * Shows one certificate entry of the key manager as a tree item whose component is a tabbed pane
 * holding a single read-only table of certificate properties. The constructor checks its arguments
 * and fills the table rows from the certificate record. It then configures the table and adds it,
 * inside a bordered panel, as a tab titled with the alias. The tree-facing accessors report the
 * alias as text and name, and one class-wide icon serves both tree states.
 */
package com.elrorio.inet.mft.management.client.gui.keymanager.client;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.keystore.CertificateRecord;

import java.awt.BorderLayout;
import java.security.PublicKey;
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

class CertificateItem implements KeyTreeItem {

  private static final String layoutConstraint;
  private static final String algorithmLabel;
  private static final String typeLabel;
  private static final String versionLabel;
  private static final String serialNumberLabel;
  private static final String issuerLabel;
  private static final String subjectLabel;
  private static final String validFromLabel;
  private static final String validToLabel;
  private static final String signatureLabel;

  private static final String datePattern;

  private static final String nameColumnTitle;
  private static final String valueColumnTitle;

  /**
   * Shared by every instance and returned for both the collapsed and expanded state; it is set
   * once in the static initializer.
   */
  private static Icon icon;
  private final EventContext context;
  private final JTabbedPane tabs;
  private final String alias;
  private final CertificateRecord certificateRecord;
  private final JTable table;

  public CertificateItem(EventContext context, String alias, CertificateRecord certificateRecord) {
    Assert.notNull(context);
    this.context = context;
    this.tabs = new JTabbedPane();
    Assert.notNull(alias);
    this.alias = alias;
    Assert.notNull(certificateRecord);
    this.certificateRecord = certificateRecord;
    // The JTable is built from the row array, and buildRows reads context and certificateRecord,
    // so those fields must be assigned before this line.
    this.table = new JTable(buildRows(), new Object[] {new StringResource(this.context, nameColumnTitle).toString(), new StringResource(this.context, valueColumnTitle).toString()});
    // buildTab runs configureTable first, so the table is fully set up before it is placed in the
    // tab.
    buildTab();
  }

  public String getAlias() {
    return alias;
  }

  public PublicKey getPublicKey() {
    return certificateRecord.getPublicKey();
  }

  public CertificateRecord getCertificateRecord() {
    return certificateRecord;
  }

  public String getText() {
    return alias;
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
    return tabs;
  }

  @Override
  public String toString() {
    return alias;
  }

  private void configureTable() {
    // Column 1 is the value column filled by buildRows, and only it gets the custom renderer.
    table.getColumnModel().getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.getTableHeader().setReorderingAllowed(false);
    table.setCellSelectionEnabled(false);
    // Disabling the table makes it display-only, so the property rows cannot be selected or
    // edited.
    table.setEnabled(false);
  }

  private void buildTab() {
    configureTable();
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(table), layoutConstraint);
    panel.setBorder(UITools.createRecommendedBorder());
    tabs.addTab(alias, panel);
  }

  /**
   * Always allocates nine rows. Rows 0 and 1 (key algorithm and certificate type) are filled for
   * any certificate. Rows 2 to 8 are filled only for an X509Certificate; otherwise both of their
   * columns stay null.
   */
  private Object[][] buildRows() {
    Object[][] data = new Object[9][2];
    Certificate certificate = certificateRecord.getCertificate();
    data[0][0] = new StringResource(context, algorithmLabel).toString();
    data[0][1] = certificateRecord.getPublicKey().getAlgorithm();
    data[1][0] = new StringResource(context, typeLabel).toString();
    data[1][1] = certificate.getType();
    if (certificate instanceof X509Certificate) {
      X509Certificate x509 = (X509Certificate)certificate;
      data[2][0] = new StringResource(context, versionLabel).toString();
      // getVersion returns the X.509 version number, for example 3 for a v3 certificate, which is
      // shown as the text "3".
      data[2][1] = Integer.toString(x509.getVersion());
      data[3][0] = new StringResource(context, serialNumberLabel).toString();
      data[3][1] = x509.getSerialNumber().toString();
      data[4][0] = new StringResource(context, issuerLabel).toString();
      data[4][1] = x509.getIssuerX500Principal().getName();
      data[5][0] = new StringResource(context, subjectLabel).toString();
      data[5][1] = x509.getSubjectX500Principal().getName();
      // One formatter is created per build and fixed to Locale.US, so locale-sensitive parts of
      // the pattern do not follow the user's default locale.
      DateFormat df = new SimpleDateFormat(datePattern, Locale.US);
      data[6][0] = new StringResource(context, validFromLabel).toString();
      data[6][1] = df.format(x509.getNotBefore());
      data[7][0] = new StringResource(context, validToLabel).toString();
      data[7][1] = df.format(x509.getNotAfter());
      data[8][0] = new StringResource(context, signatureLabel).toString();
      data[8][1] = HexFormat.formatData(x509.getSignature());
    }
    return data;
  }

  /**
   * Gives decode its own char array. For a one-character input, that single char is first XORed
   * with a fixed value.
   */
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 112);
    }
    return chars;
  }

  // XOR-decodes an encoded string constant with a repeating five-value key
  private static String decode(char[] chars) {
    // The array is changed in place, which is why callers pass a fresh copy from toChars.
    // Interning lets equal constants share one String instance.
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 91 : i % 5 == 1 ? 27 : i % 5 == 2 ? 45 : i % 5 == 3 ? 88 : 112));
    }
    return new String(chars).intern();
  }

  static {
    // Runs once at class load, before any constructor, so the labels, column titles and date
    // pattern are set by the time buildRows and buildTab read them.
    layoutConstraint = decode(toChars(""));
    algorithmLabel = decode(toChars(""));
    typeLabel = decode(toChars(""));
    versionLabel = decode(toChars(""));
    serialNumberLabel = decode(toChars(""));
    issuerLabel = decode(toChars(""));
    subjectLabel = decode(toChars(""));
    validFromLabel = decode(toChars(""));
    validToLabel = decode(toChars(""));
    signatureLabel = decode(toChars(""));
    nameColumnTitle = decode(toChars(""));
    valueColumnTitle = decode(toChars(""));
    datePattern = decode(toChars(""));
    // The icon resource is looked up relative to this class through Class.getResource.
    icon = new ImageIcon(CertificateItem.class.getResource(decode(toChars(""))), "");
  }

}
