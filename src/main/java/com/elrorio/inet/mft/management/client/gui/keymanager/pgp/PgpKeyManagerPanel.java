package com.elrorio.inet.mft.management.client.gui.keymanager.pgp;

import com.elrorio.inet.mft.subsystems.keys.gui.KeyDecryptionHandler;
import com.elrorio.inet.mft.subsystems.keys.gui.KeyManagerListener;
import com.elrorio.inet.mft.subsystems.keys.gui.KeySelectionListener;
import com.elrorio.inet.mft.subsystems.keys.gui.KeySigningHandler;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ComponentTreePanel;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import net.miginfocom.swing.MigLayout;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * GUI for interacting with public and private OpenPGP keys.
 *
 */
public class PgpKeyManagerPanel extends ContextPanel
  implements KeyManagerListener, KeySelectionListener, TreeSelectionListener {
  private final KeySigningHandler signHandler;
  private final KeyDecryptionHandler decryptHandler;
  private final ComponentTreePanel keyTree;
  private final Map<String, PublicKeyItem> publicRings;
  private final Map<String, SecretKeyItem> secretRings;
  private final Action createAction;
  private final JButton createButton;
  private final Action exportAction;
  private final JButton exportButton;
  private final Action deleteAction;
  private final JButton deleteButton;
  private final Action propertiesAction;
  private final JButton propertiesButton;
  private final JButton signButton;
  private final JButton decryptButton;

  /**
   * Creates the panel and lays out its components.
   *
   * @param context    event context
   * @param signer     signing handler
   * @param decryptor  decryption handler
   */
  public PgpKeyManagerPanel(EventContext context, KeySigningHandler signer, KeyDecryptionHandler decryptor) {
    super(context);

    signHandler = signer;
    decryptHandler = decryptor;
    keyTree = new ComponentTreePanel();
    publicRings = CollectionTools.newMap();
    secretRings = CollectionTools.newMap();
    createAction = new ImportKeyAction(this.context, this);
    createButton = new JButton(createAction);
    exportAction = new ExportKeyAction(this.context, this);
    exportButton = new JButton(exportAction);
    deleteAction = new GenerateKeyAction(this.context, this);
    deleteButton = new JButton(deleteAction);
    propertiesAction = new DeleteKeyAction(this.context, this);
    propertiesButton = new JButton(propertiesAction);
    signButton = new JButton();
    decryptButton = new JButton();

    initLayout();
  }

  /**
   * Checks whether the key tree contains an entry for a given alias.
   *
   * @param id  key alias
   * @return {@code true} if the tree contains an entry for the
   *         specified alias
   */
  public boolean containsNode(String id) {
    boolean containsPublic = publicRings.containsKey(id);
    boolean containsSecret = secretRings.containsKey(id);

    return containsPublic || containsSecret;
  }

  /**
   * Builds a keystore from all key rings in the tree.
   *
   * @return new keystore instance
   */
  public PgpKeystore toKeystore() {
    PgpKeystore keystore = new PgpKeystore();

    for (PublicKeyItem entry : publicRings.values()) {
      keystore.add(entry.getUserId(), entry.getKeyRing());
    }
    for (SecretKeyItem entry : secretRings.values()) {
      keystore.add(entry.getUserId(), entry.getKeyRing());
    }

    return keystore;
  }

  /**
   * Returns a key tree item for the key that is currently
   * selected.
   *
   * @return currently selected key tree item, {@code null}
   *         if none is selected
   */
  public KeyItem getSelectedEntry() {
    String currentSelection = keyTree.getSelectedNodeName();

    return publicRings.containsKey(currentSelection)
        ? publicRings.get(currentSelection)
        : secretRings.get(currentSelection);
  }

  /**
   * Adds a new key tree item for a given public key ring.
   *
   * @param alias    key alias
   * @param keyRing  public key ring
   */
  public void addPublicRing(String alias, PGPPublicKeyRing keyRing) {
    PublicKeyItem item = new PublicKeyItem(context, alias, keyRing);

    keyTree.addNode(item);
    publicRings.put(alias, item);
  }

  /**
   * Adds a new key tree item for a given secret key ring.
   *
   * @param alias    key alias
   * @param keyRing  secret key ring
   */
  public void addSecretRing(String alias, PGPSecretKeyRing keyRing) {
    SecretKeyItem item = new SecretKeyItem(context, alias, keyRing);

    keyTree.addNode(item);
    secretRings.put(alias, item);
  }

  /**
   * Removes a key tree entry.
   *
   * @param item  key tree item to remove
   */
  public void removeEntry(KeyItem item) {
    String id = item.getUserId();

    publicRings.remove(id);
    secretRings.remove(id);
    keyTree.removeNode(item);
  }

  /**
   * Signing handler callback; does nothing.
   *
   * @param handler  signing handler
   */
  public void onSignerSet(KeySigningHandler handler) {
    // nothing to do
  }

  /**
   * Replaces the key ring of the currently selected public key item.
   *
   * @param handler  decryption handler
   * @param keyRing  new public key ring
   */
  public void onRingReceived(KeyDecryptionHandler handler, PGPPublicKeyRing keyRing) {
    PublicKeyItem item = (PublicKeyItem) getSelectedEntry();

    item.setKeyRing(keyRing);
  }

  /**
   * Decryption handler callback; does nothing.
   *
   * @param handler  decryption  handler
   */
  public void onRingSelected(KeyDecryptionHandler handler) {
    // nothing to do
  }

  /**
   * Shows the corresponding properties component when
   * a different key is selected, also changing the state
   * of GUI buttons that do not apply to the current
   * selection.
   *
   * @param e  tree selection event
   */
  public void valueChanged(TreeSelectionEvent e) {
    keyTree.showComponent(keyTree.getSelectedNodeName());

    KeyItem item = getSelectedEntry();
    boolean isPublic = item instanceof PublicKeyItem;
    boolean isSecret = item instanceof SecretKeyItem;
    boolean keyChosen = isPublic || isSecret;

    signButton.setEnabled(keyChosen);
    decryptButton.setEnabled(isPublic);
    exportButton.setEnabled(keyChosen);
    propertiesButton.setEnabled(keyChosen);
  }

  /**
   * Calls the signing handler to sign the currently selected key.
   */
  public void signSelectedKey() {
    PGPPublicKey publicKey = selectedPublicKey(true);

    if (publicKey == null) {
      return;
    }

    Collection<PGPSecretKeyRing> secretKeys = collectSecretRings();

    signHandler.sign(this, publicKey, secretKeys);
  }

  /**
   * Calls the decryption handler with the selected public key.
   */
  public void decryptSelectedKey() {
    PGPPublicKey publicKey = selectedPublicKey(false);

    if (publicKey == null) {
      return;
    }

    Collection<PGPSecretKeyRing> secretKeys = collectSecretRings();
    char[] password = resourceKeys[5].toCharArray();

    decryptHandler.decrypt(this, publicKey, secretKeys, password);
  }

  /**
   * Returns the localized panel name.
   *
   * @return panel name
   */
  @Override
  public String toString() {
    return new StringResource(context, resourceKeys[0]).toString();
  }

  /**
   * Loads a keystore into this instance, replacing the current tree contents.
   *
   * @param keystore  opened keystore
   */
  public void loadKeystore(PgpKeystore keystore) {
    publicRings.clear();
    secretRings.clear();
    keyTree.clear();

    for (Map.Entry<String, PGPPublicKeyRing> e : keystore.getPublicKeys().entrySet()) {
      addPublicRing(e.getKey(), e.getValue());
    }
    for (Map.Entry<String, PGPSecretKeyRing> entry : keystore.getSecretKeys().entrySet()) {
      addSecretRing(entry.getKey(), entry.getValue());
    }
  }

  private void initLayout() {
    setLayout(new BorderLayout(0, 12));

    keyTree.addTreeSelectionListener(this);

    add(keyTree, resourceKeys[3]);
    add(createButtonPanel(), resourceKeys[4]);
    setBorder(UITools.createRecommendedBorder());

    configureButtons();
  }

  private JPanel createButtonPanel() {
    JPanel buttonPanel = new JPanel(new MigLayout(resourceKeys[6], resourceKeys[8], ""));

    buttonPanel.add(createButton);

    signButton.setEnabled(false);
    signButton.addActionListener(new ExportKeyListener(this));
    buttonPanel.add(signButton);

    exportButton.setEnabled(false);
    buttonPanel.add(exportButton, resourceKeys[7]);

    buttonPanel.add(deleteButton);

    decryptButton.setEnabled(false);
    decryptButton.addActionListener(new ViewKeyListener(this));
    buttonPanel.add(decryptButton);

    propertiesButton.setEnabled(false);
    buttonPanel.add(propertiesButton);

    return buttonPanel;
  }

  private void configureButtons() {
    signButton.setText(resourceKeys[2]);
    signButton.setMnemonic('V');
    decryptButton.setText(resourceKeys[1]);
    decryptButton.setMnemonic('S');

    UITools.makeSameWidth(
        createButton,
      deleteButton,
      signButton,
      decryptButton,
      exportButton,
      propertiesButton
    );
  }

  private PGPPublicKey selectedPublicKey(boolean secretAllowed) {
    KeyItem item = getSelectedEntry();

    if (item instanceof PublicKeyItem) {
      PublicKeyItem publicItem = (PublicKeyItem) item;
      PGPPublicKeyRing keyRing = publicItem.getKeyRing();

      return keyRing.getPublicKey();
    }

    if (secretAllowed && item instanceof SecretKeyItem) {
      SecretKeyItem secretItem = (SecretKeyItem) item;
      PGPSecretKeyRing keyRing = secretItem.getKeyRing();

      return keyRing.getPublicKey();
    }

    return null;
  }

  private Collection<PGPSecretKeyRing> collectSecretRings() {
    Collection<PGPSecretKeyRing> keys = CollectionTools.newLinkedList();

    for (SecretKeyItem item : secretRings.values()) {
      keys.add(item.getKeyRing());
    }

    return keys;
  }

  /**
   * Encoded strings used by this panel.
   */
  private static final String[] resourceKeys = {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
  };

  private static char[] decodeChars(String xored) {
    char[] chars = xored.toCharArray();

    if (chars.length == 1) {
      chars[0] ^= 0x7a;
    }
    return chars;
  }

  private static String decodeString(char[] chars) {
    for (int i = 0, l = chars.length; i < l; i++) {
      chars[i] ^= //noinspection MagicNumber
        switch (i % 5) {
          case 0: yield 104;
          case 1: yield 3;
          case 2: yield 93;
          case 3: yield 1;
          default: yield 122;
        };
    }

    return new String(chars).intern();
  }
}
