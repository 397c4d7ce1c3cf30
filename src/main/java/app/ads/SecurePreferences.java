/*
 * Stores string preferences encrypted in a private SharedPreferences file named after the package,
 * with the cipher bytes Base64-encoded. putString packs the value's bytes big-endian into 32-bit
 * words after a leading length word, then encrypts each pair of words with 32 rounds keyed by four
 * ints taken from the constructor key, and unpacks the words back to bytes. getString and decrypt
 * reverse these steps, so reading needs the same key as writing.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

public class SecurePreferences
    {
        private final SharedPreferences prefs;

        private final int [] key = new int[4];

        public SecurePreferences(final Context context, final byte [] key)
        {
            if (key == null)
                throw new RuntimeException("Invalid key: Key was null");

            if (key.length < 16)
                throw new RuntimeException("Invalid key: Length was less than 16 bytes");

            // Takes the first 16 bytes as four little-endian ints and ignores any bytes after
            // them; bytes 01 00 00 00 give key[0] = 1.
            for (int off=0, i=0; i<4; i++)
            {
                this.key[i] =
                        ((key[off++] & 0xFF)      ) |
                                ((key[off++] & 0xFF) <<  8) |
                                ((key[off++] & 0xFF) << 16) |
                                ((key[off++] & 0xFF) << 24);
            }

            prefs = context.getSharedPreferences(context.getPackageName() + "_striker_pref", Context.MODE_PRIVATE);
        }

        /**
         * Word 0 holds the length and is left unencrypted so decrypt can read it. Pairs start at
         * index 1, so vec needs an odd length, which encrypt's sizing gives. sum grows by delta
         * each round, and int overflow wraps.
         */
        void encryptBlocks(int vec[])
        {
            for (int i=1; i<vec.length; i+=2)
            {
                int y=vec[i], z=vec[i+1], sum=0;

                for(int n = 32, delta = 0x9E3779B9; n-->0; )
                {
                    sum += delta;
                    y += ((z << 4) + key[0] ^ z) + (z >>> 5 ^ sum) + key[1];
                    z += ((y << 4) + key[2] ^ y) + (y >>> 5 ^ sum) + key[3];
                }

                vec[i]   = y;
                vec[i+1] = z;
            }
        }

        public byte [] decrypt(byte [] cipherText)
        {
            // cipherText must be a multiple of 4 bytes with an odd word count, as encrypt
            // produces; v[0] then says how many plain bytes to unpack, which drops the zero
            // padding.
            int [] v = new int[cipherText.length/4];
            packBytes(cipherText, v, 0);
            decryptBlocks(v);
            return unpackBytes(v, 1, v[0]);
        }

        public byte [] encrypt(byte [] plainText)
        {
            // Rounds up to whole 8-byte blocks of two words each, plus one length word: 10 bytes
            // give (1 + 1) * 2 + 1 = 5 words and 20 output bytes, and 0 bytes give a single word.
            int [] v = new int[(plainText.length/8+(plainText.length%8==0?0:1))*2+1];
            v[0] = plainText.length;
            packBytes(plainText, v, 1);
            encryptBlocks(v);
            return unpackBytes(v, 0, v.length*4);
        }

        public String getString(String key, String defValue)
        {
            // A missing or empty stored value returns defValue without decrypting.
            final String temp = prefs.getString(key, "");
            if(temp.equals(""))
                return defValue;

            final byte[] dec = decrypt(Base64.decode(temp, Base64.NO_WRAP));
            return new String(dec);
        }

        /**
         * Fills each word from its high byte down, and zeroes each word when starting it. Bytes 41
         * 42 43 packed at index 1 give out[1] = 0x41424300.
         */
        void packBytes(byte [] in, int [] out, int index)
        {
            out[index] = 0;
            int shift = 24;

            for (int i = 0; i < in.length; i++)
            {
                out[index] |= (in[i] & 0xFF) << shift;

                if (shift == 0)
                {
                    if (++index < out.length)
                        out[index] = 0;

                    shift = 24;
                }
                else shift -= 8;
            }
        }

        public void putString(String key, String value)
        {
            final byte[] enc = encrypt(value.getBytes());
            final String temp = Base64.encodeToString(enc, Base64.NO_WRAP);
            // commit writes synchronously and blocks the calling thread until the value is stored.
            prefs.edit().putString(key, temp).commit();
        }

        void decryptBlocks(int vec[])
        {
            for (int i=1; i<vec.length; i+=2)
            {
                // 0xC6EF3720 is delta added 32 times with wraparound, the sum that encryption ends
                // with, so these rounds undo the encryption rounds in reverse order.
                int y=vec[i], z=vec[i+1], sum=0xC6EF3720;

                for(int n = 32, delta = 0x9E3779B9; n-->0; )
                {
                    z -= ((y << 4) + key[2] ^ y) + (y >>> 5 ^ sum) + key[3];
                    y -= ((z << 4) + key[0] ^ z) + (z >>> 5 ^ sum) + key[1];
                    sum -= delta;
                }

                vec[i]   = y;
                vec[i+1] = z;
            }
        }

        /**
         * Reads each word from its high byte down, matching packBytes; size may end partway
         * through a word, which is how decrypt drops the padding.
         */
        byte [] unpackBytes(int [] in, int index, int size)
        {
            byte [] out = new byte[size];
            int shift = 0;

            for (int i = 0; i < out.length; i++)
            {
                out[i] = (byte)((in[index] >> (24-shift*8)) & 0xFF);

                if (++shift == 4)
                {
                    index++;
                    shift = 0;
                }
            }

            return out;
    }
}
