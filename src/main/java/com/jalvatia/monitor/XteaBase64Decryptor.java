/*
 * Turns Base64 text into a plaintext string by decoding and then decrypting with a 128-bit key.
 * decrypt first asks decodedLength for a size estimate, allocates two zeroed buffers a little
 * larger than that, decodes into one, then decodeBlocks copies the bytes into the other and
 * decrypts them in place. The result is read up to its first zero byte. A null key argument makes
 * decodeBlocks use the key field, and an empty decode or a decoded length that is not a multiple
 * of 4 makes decrypt return null.
 */
package com.jalvatia.monitor;

public class XteaBase64Decryptor {

	/**
	 * Used only when decrypt receives a null key.
	 */
	private long[] key = { 0x00000000L, 0x00000000L, 0x00000000L, 0x00000000L };
	
	/**
	 * Each character's index in this string is its 6-bit value.
	 */
	private String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	
	/**
	 * Any byte outside the alphabet, '=' padding included, counts as 0.
	 */
	private byte base64Value(byte ch) {
		int index = alphabet.indexOf(ch);
		return index != -1 ? (byte) index : 0;
	}
	
	/**
	 * With a null output buffer it only estimates: every 4 input characters, a partial group
	 * counting as whole, give 3 bytes, so 10 characters give (2+1)*3 = 9. With both buffers it
	 * decodes and returns the real byte count; null input gives 0.
	 */
	private int decodedLength(byte[] bufcoded, byte[] bufplain) {
		int nbytesdecoded;
		if (null == bufcoded || null == bufplain ||
				bufcoded.length <= 0) {
			nbytesdecoded = 0;
			if (null != bufcoded) {
				int nbytesdecoded2 = bufcoded.length;
				if (nbytesdecoded2 == 0) {
					nbytesdecoded = nbytesdecoded2;
				} else {
					nbytesdecoded = (nbytesdecoded2 / 4
							+ (nbytesdecoded2 % 4 != 0 ? 1 : 0)) * 3;
				}
			}
		} else {
			nbytesdecoded = base64Decode(bufplain, bufcoded, bufcoded.length);
		}
		return nbytesdecoded;
	}

	/**
	 * Decodes 4 characters into 3 bytes per pass and stops at the first group whose second, third
	 * or fourth character is not Base64, trimming the output to the bytes that group really holds;
	 * nbytes counts input characters down and a return at exactly zero ends the loop.
	 */
	private int base64Decode(byte[] bufplain, byte[] bufcoded, int nbytesdecoded) {
		byte[] inputBuffer = bufcoded;
		byte[] outputBuffer = bufplain;
		
		int input = 0;
		int output = 0;
		int nbytes = nbytesdecoded;
		int charIndex = 0;
		int localBytesDecoded = 0;
		outputBuffer[localBytesDecoded] = 0;
		if (inputBuffer[0] != 0) {
			while (true) {
				charIndex = input + 1;
				byte inch0 = base64Value(inputBuffer[input]);
				input = charIndex + 1;
				byte inch1 = base64Value(inputBuffer[charIndex]);
				charIndex = input + 1;
				byte inch2 = base64Value(inputBuffer[input]);
				input = charIndex + 1;
				byte inch3 = base64Value(inputBuffer[charIndex]);
				charIndex = output + 1;
				outputBuffer[output] = (byte) ((inch0 << 2) | (inch1 >> 4));
				output = charIndex + 1;
				outputBuffer[charIndex] = (byte) ((inch1 << 4) | (inch2 >> 2));
				charIndex = output + 1;
				outputBuffer[output] = (byte) ((inch2 << 6) | inch3);
				output = charIndex;
				// For example "TWE=" has a valid second and third character but '=' fourth, so
				// only 2 of the 3 bytes are kept.
				if (!isBase64Char(inputBuffer[input - 3])) {
					output -= 2;
					break;
				}
				if (!isBase64Char(inputBuffer[input - 2])) {
					output -= 2;
					break;
				} else if (!isBase64Char(inputBuffer[input - 1])) {
					output -= 1;
					break;
				}
				
				// Skips CR (13) and LF (10) between groups and stops at a zero or at any other
				// byte.
				while (input < inputBuffer.length) {
					if (inputBuffer[input] == 0 ||
							inputBuffer[input] != 13 && inputBuffer[input] != 10) {
						break;
					}
					input++;
				}
				
				nbytes -= 4;
				if (nbytes == 0) {
					return charIndex;
				}
				output = charIndex;
			}
			return output;
		} else {
			return input;
		}
	}

	/**
	 * Mixes the two neighbouring words, the running sum and the key word chosen by (p & 3) ^ e.
	 */
	private long mix(long sum, long y, long z, int p, long[] key, int e) {
		return (((z >> 5) ^ (y << 2)) + ((y >> 3) ^ (z << 4))) ^ ((sum ^ y) + (key[(p & 3) ^ e] ^ z));
	}

	/**
	 * Reads four bytes, lowest first, into one word; callers mask the result with 0xffffffffL to
	 * keep it unsigned.
	 */
	private long readWord(byte[] bytes, int index) {
		return (((bytes[index * 4 + 3] & 255) << 24)
				| ((bytes[index * 4 + 2] & 255) << 16)
				| ((bytes[index * 4 + 1] & 255) << 8) | (bytes[index * 4 + 0] & 255));
	}
	
	// XXTEA over little-endian words: a positive word count encrypts, a negative one decrypts
	private void xteaProcess(byte[] bytes, int nwords, long[] kk) {
		int n = Math.abs(nwords);
        long[] v = new long[n];
        for (int i = 0; i < v.length; i++) {
			v[i] = readWord(bytes, i) & 0xffffffffL;
		}
     
        long z;
        long y;
        final long delta = 0x9e3779b9L;
        long sum0;
        int rounds;
        if (nwords > 1) {
        	// Fewer words get more rounds: 2 words give 6 + 26 = 32 rounds and 4 words give 19.
        	rounds = 6 + 52/n;
            sum0 = 0L;
            z = v[n - 1];
            do {
                sum0 += delta;
                long e = (sum0 >> 2) & 3;
                int p;
                for (p = 0; p < n - 1; p++) {
                    y = v[p + 1];
                    v[p] += mix(sum0, y, z, p, kk, (int) e);
                    z = v[p];
                }
                y = v[0];
                z = v[n - 1] += mix(sum0, y, z, p, kk, (int) e);
            } while (--rounds != 0);
        } else if (nwords < -1) {
        	rounds = 6 + 52/n;
            // Decryption starts from the last encryption sum, rounds times delta cut to 32 bits,
            // and subtracts delta after each round.
            sum0 = rounds * delta & 0xffffffffL;
             y = v[0];
            do {
                long e = (sum0 >> 2) & 3;
                int p;
                for (p = n - 1; p > 0; p--) {
                    z = v[p - 1];
                    // Negative intermediates are masked back to 32 bits because a long does not
                    // wrap at 32 bits.
                    if (z < 0L) {
						z &= 0xffffffffL;
					}
                    long temp = mix(sum0, y, z, p, kk, (int) e);
                    if (temp < 0) {
						temp &= 0xffffffffL;
					}
                    v[p] -= temp;
                    if (v[p] < 0L) {
						v[p] &= 0xffffffffL;
					}
                    y = v[p];
                }
                z = v[n - 1];
                long temp = mix(sum0, y, z, p, kk, (int)e);
                if (temp < 0L) {
					temp &= 0xffffffffL;
				}
                v[0] -= temp;
                if (v[0] < 0L) {
					v[0] &= 0xffffffffL;
				}
                y = v[0];
                sum0 = sum0 - delta;
                if (sum0 < 0L) {
					sum0 += 0x100000000L;
				}
            } while (--rounds != 0);
        }
        // Words are written back in place, so bytes past n*4 keep their copied values.
        for (int i = 0; i < v.length; i++) {
			writeWord(bytes, v[i], i);
		}
	}

	/**
	 * Stores the low 32 bits, lowest byte first, the reverse of readWord.
	 */
	private void writeWord(byte[] bytes, long word, int index) {
	      bytes[index * 4 + 3] = (byte) (((int) word) >> 24);
	      bytes[index * 4 + 2] = (byte) ((((int) word) >> 16) & 255);
	      bytes[index * 4 + 1] = (byte) ((((int) word) >> 8) & 255);
	      bytes[index * 4 + 0] = (byte) (((int) word) & 255);
	}

	/**
	 * n must be a positive multiple of 4. All n bytes are copied, but only whole 8-byte pairs are
	 * decrypted: n = 20 gives 4 words and leaves the last 4 bytes as they were, and n = 4 gives 0
	 * words, so nothing is decrypted.
	 */
	private boolean decodeBlocks(byte[] from, byte[] to, int n, long[] kk) {
	   boolean ok = true;
	   if (n % 4 != 0) {
		   ok = false;
	   } else if (from == null || to == null || n <= 0) {
		   ok = false;
	   }

	   if(!ok) {
		   return false;
	   }
	   	int nwords = (n / 8) * 2;
	    System.arraycopy(from, 0, to, 0, n);
	     
		if (null == kk) {
			// Copies the key field into a fresh array; a key passed in by the caller is used
			// directly.
			kk = new long[key.length];
			for (int i = 0; i < key.length; i++) {
				kk[i] = key[i];
			}
		}
		// A negative word count selects the decrypting branch of xteaProcess.
		xteaProcess(to, -nwords, kk);
		return true;
	}

	/**
	 * Unlike base64Value this rejects a zero byte as well as any byte outside the alphabet.
	 */
	private boolean isBase64Char(byte ch) {
		return ch != 0 && alphabet.indexOf(ch) != -1;
	}
	
	public String decrypt(byte[] data, long[] key) {
		byte[] result = null;
		int nbytesdecoded = 0;
		int i = 0;
		nbytesdecoded = decodedLength(data, null);
		// Both buffers are 4 bytes longer than the estimate and filled with zeros, so the result
		// keeps a zero after the decoded data for the final scan.
		byte[] buffer = new byte[nbytesdecoded + 4];
		for (i = 0; i < buffer.length; i++) {
			buffer[i] = 0;
		}
		result = new byte[nbytesdecoded + 4];
		for (i = 0; i < result.length; i++) {
			result[i] = 0;
		}
		nbytesdecoded = decodedLength(data, buffer);
		boolean ok = nbytesdecoded != 0;
		ok = ok && decodeBlocks(buffer, result, nbytesdecoded, key);
		if (ok) {
			// The scan stops at the first zero byte; with none, i equals the array length and the
			// whole array is used, decoded with the platform default charset.
			for (i = 0; i < result.length; i++) {
				if (result[i] == 0) {
					break;
				}
			}
			return new String(result, 0, i);
		} else {
			return null;
		}
	}
}
