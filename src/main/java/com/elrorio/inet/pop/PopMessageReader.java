package com.elrorio.inet.pop;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PopMessageReader extends InputStreamReader
{

   private int     matchIdx    = 0;
   private int     lastByte = -1;
   private int     previousByte = -1;
   private int     priorByte = -1;
   private boolean afterCrLf = false;

   private static final byte  CR         = 13;
   private static final byte  LF         = 10;
   private static final byte  DOT        = '.';
   private static final byte[] terminatorBytes = new byte[] {};

   public PopMessageReader(InputStream in)
   {
      super(in);
   }

   @Override
   public int read(char[] cbuf, int off, int len) throws IOException
   {
      int count = 0;

      for(int i=0;i<len;i++)
      {
         lastByte = read();

         if (lastByte == -1)
         {
            return (count == 0) ? -1 : count;
         }
         else
         {
            count++;
            cbuf[off++] = (char)lastByte;
         }
      }

      return count;
   }

   @Override
   public int read() throws IOException
   {
      if (matchIdx == terminatorBytes.length)
      {
         return -1;
      }

      lastByte = super.read();

      // Check termination conditions
      if(terminatorBytes[matchIdx] == lastByte)
      {
         matchIdx++;
      }
      else
      {
         // Set the match to the beginning, as we have a failed match
         if(matchIdx != 0)
         {
            matchIdx = 0;
         }

         // However, if this byte is NOW a valid match, consume
         if(terminatorBytes[matchIdx] == lastByte)
         {
            matchIdx++;
         }
      }

      // Perform dot de-stuffing
      if(lastByte == DOT)
      {
         // A dot at the beginning of a line
         if(previousByte == LF && priorByte == CR)
         {
            afterCrLf = true;

            priorByte = previousByte;
            previousByte = lastByte;

            return lastByte;
         }

         // are we checking for stuffed dots?
         if(previousByte == DOT)
         {
            // Stuffed dot: skip it and return the next byte
            if(afterCrLf)
            {
               afterCrLf = false;
               lastByte = read();

               priorByte = previousByte;
               previousByte = lastByte;

               return lastByte;
            }

            afterCrLf = false;

            priorByte = previousByte;
            previousByte = lastByte;

            return lastByte;
         }

         afterCrLf = false;
      }
      else
      {
         afterCrLf = false;
      }

      priorByte = previousByte;
      previousByte = lastByte;

      return lastByte;
   }

}
