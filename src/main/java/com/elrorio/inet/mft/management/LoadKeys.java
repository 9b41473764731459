/*
 * Retrieves the key material known to the Manager in the Registry and splits it into four parts:
 * certificates, public keys, key pairs and a PGP keystore. execute() fetches one Keys object and
 * copies each of its four references into a field, and the getters then return those references.
 * It also reads, and may advance, the static counter ManagementTask.flowState, which all task
 * subclasses share.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.mft.Keys;
import com.elrorio.inet.mft.Registry;
import com.elrorio.inet.mft.subsystems.management.service.Manager;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public final class LoadKeys
  extends ManagementTask
{
  private CertificateMap certificates;
  private PublicKeyMap publicKeys;
  private KeyPairMap keyPairs;
  private PgpKeystore pgpKeys;
  /**
   * Registry key for the Manager, built once at class load.
   */
  private static final String MANAGER_KEY = decode(toCharArray(""));
  
  public LoadKeys(EventContext context)
  {
    super(context);
  }
  
  public CertificateMap getCertificates()
  {
    // Each getter returns null until execute() has assigned its field.
    return this.certificates;
  }
  
  public PublicKeyMap getPublicKeys()
  {
    return this.publicKeys;
  }
  
  public KeyPairMap getKeyPairs()
  {
    return this.keyPairs;
  }
  
  public PgpKeystore getPgpKeys()
  {
    return this.pgpKeys;
  }
  
  @Override
  protected void execute()
    throws Exception
  {
    // The counter is read before the keys are loaded. The incremented value is written back only
    // if AbstractEvent.flowFlag is set.
    int state = ManagementTask.flowState;
    Keys keys = ((Manager)Registry.get(MANAGER_KEY)).getKeys();
    // All four fields come from the same Keys instance, returned by a single getKeys() call.
    this.certificates = keys.getCertificates();
    this.publicKeys = keys.getPublicKeys();
    this.keyPairs = keys.getKeyPairs();
    this.pgpKeys = keys.getPgpKeys();
    // If the flag is set and flowState is 4 on entry, it becomes 5. If the flag is clear,
    // flowState is left as it was.
    if (AbstractEvent.flowFlag)
    {
      state++;
      ManagementTask.flowState = state;
    }
  }
  
  private static char[] toCharArray(String value)
  {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      // Exactly one character is XORed, with 0x2A, the same value decode uses at index 4.
      chars[0] = ((char)(chars[0] ^ 0x2A));
    }
    return chars;
  }
  
  // Restores an XOR-masked string constant using a five-value rotating key.
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0: 
        key = 53;
        break;
      case 1: 
        key = 70;
        break;
      case 2: 
        key = 88;
        break;
      case 3: 
        key = 98;
        break;
      default: 
        key = 42;
      }
      chars[i] = ((char)(chars[i] ^ key));
    }
    return new String(chars).intern();
  }
}
