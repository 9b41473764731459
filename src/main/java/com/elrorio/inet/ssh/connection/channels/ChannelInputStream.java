/*
 * Buffers incoming channel data as a list of received byte arrays and hands it to readers,
 * blocking until data arrives or the stream closes. putData appends a chunk, grows available and
 * reports the bytes to the IncomingWindow through decrease. Each read consumes from the head
 * chunk, drops it once used up and reports the remaining buffered count through adjust. All state
 * is guarded by this stream's monitor, and notifyAll wakes readers. After close, readers still
 * drain buffered chunks before getting -1.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.util.Assert;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class ChannelInputStream extends InputStream {

   private final IncomingWindow window;
   private final List chunks;
   /**
    * Position inside the head chunk; reset to 0 whenever that chunk is removed.
    */
   private int readOffset;
   private boolean closed;
   /**
    * Total unread bytes across all chunks.
    */
   private int available;
   private static final String[] messages=new String[]{xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars(""))};

   public ChannelInputStream(IncomingWindow window) {
      Assert.notNull(window);
      this.window = window;
      this.chunks = new LinkedList();
   }

   public synchronized void putData(byte[] b) throws Exception {
      Assert.notNull(b);
      // Data arriving after close, and empty arrays, are ignored without touching the window.
      if (!this.closed && b.length != 0) {
         // The limit is checked against what is already buffered, before the new chunk is counted.
         // The array is stored as given, without a copy.
         this.checkBufferLimit();
         this.chunks.add(b);
         this.available += b.length;
         this.window.decrease(b.length);
         this.notifyAll();
      }
   }

   @Override
   public synchronized int available() {
      return this.available;
   }

   @Override
   public synchronized int read() {
      if (!this.awaitData()) {
         return -1;
      } else {
         // Masking with 255 returns 0 to 255, keeping -1 free to mean end of stream.
         int result = ((byte[])this.chunks.get(0))[this.readOffset++] & 255;
         this.removeConsumedChunk();
         --this.available;
         this.window.adjust(this.available);
         return result;
      }
   }

   @Override
   public synchronized int read(byte[] b, int off, int len) {
      Assert.isValidArray(b, off, len);
      if (!this.awaitData()) {
         return -1;
      } else {
         byte[] chunk = (byte[])this.chunks.get(0);
         int left = chunk.length - this.readOffset;
         // Reads at most the rest of the head chunk, even when more chunks are buffered. For
         // example, with chunks of 10 and 20 bytes, readOffset 4 and len 50, the result is 6.
         int amount = len > left ? left : len;
         System.arraycopy(chunk, this.readOffset, b, off, amount);
         this.readOffset += amount;
         this.removeConsumedChunk();
         this.available -= amount;
         this.window.adjust(this.available);
         return amount;
      }
   }

   @Override
   public synchronized void close() {
      this.closed = true;
      this.notifyAll();
   }

   @Override
   public String toString() {
      return messages[4] + this.window + messages[3] + this.readOffset + messages[2] + this.closed + messages[5] + this.available + messages[1] + super.toString();
   }

   private void checkBufferLimit() throws Exception {
      // Example: with a max window of 1000, putData throws once more than 2000 bytes are already
      // buffered.
      if (this.available > this.window.getMaxWindowSize() * 2L) {
         throw new Exception(messages[0]);
      }
   }

   private void removeConsumedChunk() {
      byte[] first = (byte[])this.chunks.get(0);
      if (this.readOffset >= first.length) {
         this.chunks.remove(0);
         this.readOffset = 0;
      }

   }

   private boolean awaitData() {
      while(!this.closed && this.chunks.size() == 0) {
         try {
            this.wait();
         } catch (Exception e) {
            ;
         }
      }

      // True whenever chunks remain, even after close, so buffered data is still delivered.
      return this.chunks.size() > 0;
   }

   // Reverses the obfuscation applied to string literals.
   private static char[] toXorChars(String str){
      char[] c = str.toCharArray();
      if (c.length == 1) c[0] ^= 34;
      return c;
   }

   private static String xorDecode(char[] str){
      final int len=str.length;
      for(int i=0;i<len;i++){
         switch(i%5){
            case 0:str[i]^=62;
               break;
            case 1:str[i]^=37;
               break;
            case 2:str[i]^=64;
               break;
            case 3:str[i]^=111;
               break;
            case 4:str[i]^=34;
               break;
         }
      }
      final String toStringRet=new String(str);
      String intern=toStringRet.intern();
      return intern;
   }
}
