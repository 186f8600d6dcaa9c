// MD5 digest of a string, returned as lowercase hex.
public final class Md5Hasher {
  public String hexDigits = "0123456789abcdef";

  // Writes the four bytes of a word low byte first, two hex digits each.
  private String toHex(int value) {
    String hex = "";

    for(int i = 0; i <= 3; ++i) {
      hex = hex + this.hexDigits.charAt(value >> i * 8 + 4 & 15) + this.hexDigits.charAt(value >> i * 8 & 15);
    }

    return hex;
  }

  // Packs the characters into little-endian words and appends the MD5 padding and bit length.
  private static int[] padMessage(String text) {
    // The array holds ((length + 8) >> 6) + 1 blocks of 16 words (64 bytes each), which leaves
    // room for the text, one marker byte and the length field. A length of 55 gives 1 block (55 +
    // 1 + 8 = 64 bytes), while 56 needs 2.
    int[] words = new int[((text.length() + 8 >> 6) + 1) * 16];

    int i;
    for(i = 0; i < 16 * ((text.length() + 8 >> 6) + 1); ++i) {
      words[i] = 0;
    }

    int pos;
    for(pos = 0; pos < text.length(); ++pos) {
      // Character pos goes into word pos / 4, shifted to byte pos % 4, so "abc" fills word 0 with
      // 'a' in its low byte, 'b' next and 'c' above that.
      words[pos >> 2] |= text.charAt(pos) << pos % 4 * 8;
    }

    // After the loop pos equals the text length, so the 0x80 marker byte lands right after the
    // last character; the size formula above guarantees that word exists.
    words[pos >> 2] |= 128 << pos % 4 * 8;
    // The bit count goes into the second-to-last word of the last block and the final word stays
    // 0, so only the low 32 bits of the length are stored.
    words[16 * ((text.length() + 8 >> 6) + 1) - 2] = text.length() * 8;
    return words;
  }

  // 32-bit addition: the low 31 bits are summed and both sign bits are xored in.
  private static int addUnsigned(int x, int y) {
    // Summing the low 31 bits cannot carry past bit 31, and xoring both sign bits into that bit
    // gives the same result as ordinary wrapping int addition: for x = y = 0x80000000 both masked
    // halves are 0 and the sign bits cancel, giving 0.
    return (x & 0x7fffffff) + (y & 0x7fffffff) ^ x & 0x80000000 ^ y & 0x80000000;
  }

  private static int rotateLeft(int value, int bits) {
    // The unsigned shift brings the bits pushed out on the left back in on the right without sign
    // fill, so rotateLeft(0x80000001, 1) is 3. Callers pass shifts from 4 to 23.
    return value << bits | value >>> 32 - bits;
  }

  private int md5Step(int q, int a, int b, int x, int s, int t) {
    // Computes b + rotateLeft(a + q + x + t, s), where q is the round function of the registers, x
    // a message word and t the step constant; the caller stores the result in the register passed
    // as a.
    return addUnsigned(rotateLeft(addUnsigned(addUnsigned(a, q), addUnsigned(x, t)), s), b);
  }

  private int roundF(int a, int b, int c, int d, int x, int s, int t) {
    // Takes the bits of c where b has a bit set and the bits of d elsewhere.
    return md5Step(b & c | ~b & d, a, b, x, s, t);
  }

  private int roundG(int a, int b, int c, int d, int x, int s, int t) {
    // Takes the bits of b where d has a bit set and the bits of c elsewhere.
    return md5Step(b & d | c & ~d, a, b, x, s, t);
  }

  private int roundH(int a, int b, int c, int d, int x, int s, int t) {
    // Bitwise parity of the three registers.
    return md5Step(b ^ c ^ d, a, b, x, s, t);
  }

  private int roundI(int a, int b, int c, int d, int x, int s, int t) {
    // c xor (b or not d), bit by bit.
    return md5Step(c ^ (b | ~d), a, b, x, s, t);
  }

  public final String digest(String text) {
    int[] words = padMessage(text);
    // The four chaining words start from fixed values and are carried from one 64-byte block to
    // the next.
    int a = 1732584193;
    int b = -271733879;
    int c = -1732584194;
    int d = 271733878;

    for(int offset = 0; offset < words.length; offset += 16) {
      // The block's starting state is saved so it can be added back once the 64 steps below have
      // run.
      int oldA = a;
      int oldB = b;
      int oldC = c;
      int oldD = d;
      // Round 1 reads words 0 to 15 in order with shifts 7, 12, 17 and 22. The updated register
      // cycles a, d, c, b, and each call passes the other three in rotated order.
      a = this.roundF(a, b, c, d, words[offset + 0], 7, -680876936);
      d = this.roundF(d, a, b, c, words[offset + 1], 12, -389564586);
      c = this.roundF(c, d, a, b, words[offset + 2], 17, 606105819);
      b = this.roundF(b, c, d, a, words[offset + 3], 22, -1044525330);
      a = this.roundF(a, b, c, d, words[offset + 4], 7, -176418897);
      d = this.roundF(d, a, b, c, words[offset + 5], 12, 1200080426);
      c = this.roundF(c, d, a, b, words[offset + 6], 17, -1473231341);
      b = this.roundF(b, c, d, a, words[offset + 7], 22, -45705983);
      a = this.roundF(a, b, c, d, words[offset + 8], 7, 1770035416);
      d = this.roundF(d, a, b, c, words[offset + 9], 12, -1958414417);
      c = this.roundF(c, d, a, b, words[offset + 10], 17, -42063);
      b = this.roundF(b, c, d, a, words[offset + 11], 22, -1990404162);
      a = this.roundF(a, b, c, d, words[offset + 12], 7, 1804603682);
      d = this.roundF(d, a, b, c, words[offset + 13], 12, -40341101);
      c = this.roundF(c, d, a, b, words[offset + 14], 17, -1502002290);
      b = this.roundF(b, c, d, a, words[offset + 15], 22, 1236535329);
      // Round 2 reads word (1 + 5k) mod 16 for step k, with shifts 5, 9, 14 and 20.
      a = this.roundG(a, b, c, d, words[offset + 1], 5, -165796510);
      d = this.roundG(d, a, b, c, words[offset + 6], 9, -1069501632);
      c = this.roundG(c, d, a, b, words[offset + 11], 14, 643717713);
      b = this.roundG(b, c, d, a, words[offset + 0], 20, -373897302);
      a = this.roundG(a, b, c, d, words[offset + 5], 5, -701558691);
      d = this.roundG(d, a, b, c, words[offset + 10], 9, 38016083);
      c = this.roundG(c, d, a, b, words[offset + 15], 14, -660478335);
      b = this.roundG(b, c, d, a, words[offset + 4], 20, -405537848);
      a = this.roundG(a, b, c, d, words[offset + 9], 5, 568446438);
      d = this.roundG(d, a, b, c, words[offset + 14], 9, -1019803690);
      c = this.roundG(c, d, a, b, words[offset + 3], 14, -187363961);
      b = this.roundG(b, c, d, a, words[offset + 8], 20, 1163531501);
      a = this.roundG(a, b, c, d, words[offset + 13], 5, -1444681467);
      d = this.roundG(d, a, b, c, words[offset + 2], 9, -51403784);
      c = this.roundG(c, d, a, b, words[offset + 7], 14, 1735328473);
      b = this.roundG(b, c, d, a, words[offset + 12], 20, -1926607734);
      // Round 3 reads word (5 + 3k) mod 16, with shifts 4, 11, 16 and 23.
      a = this.roundH(a, b, c, d, words[offset + 5], 4, -378558);
      d = this.roundH(d, a, b, c, words[offset + 8], 11, -2022574463);
      c = this.roundH(c, d, a, b, words[offset + 11], 16, 1839030562);
      b = this.roundH(b, c, d, a, words[offset + 14], 23, -35309556);
      a = this.roundH(a, b, c, d, words[offset + 1], 4, -1530992060);
      d = this.roundH(d, a, b, c, words[offset + 4], 11, 1272893353);
      c = this.roundH(c, d, a, b, words[offset + 7], 16, -155497632);
      b = this.roundH(b, c, d, a, words[offset + 10], 23, -1094730640);
      a = this.roundH(a, b, c, d, words[offset + 13], 4, 681279174);
      d = this.roundH(d, a, b, c, words[offset + 0], 11, -358537222);
      c = this.roundH(c, d, a, b, words[offset + 3], 16, -722521979);
      b = this.roundH(b, c, d, a, words[offset + 6], 23, 76029189);
      a = this.roundH(a, b, c, d, words[offset + 9], 4, -640364487);
      d = this.roundH(d, a, b, c, words[offset + 12], 11, -421815835);
      c = this.roundH(c, d, a, b, words[offset + 15], 16, 530742520);
      b = this.roundH(b, c, d, a, words[offset + 2], 23, -995338651);
      // Round 4 reads word 7k mod 16, with shifts 6, 10, 15 and 21.
      a = this.roundI(a, b, c, d, words[offset + 0], 6, -198630844);
      d = this.roundI(d, a, b, c, words[offset + 7], 10, 1126891415);
      c = this.roundI(c, d, a, b, words[offset + 14], 15, -1416354905);
      b = this.roundI(b, c, d, a, words[offset + 5], 21, -57434055);
      a = this.roundI(a, b, c, d, words[offset + 12], 6, 1700485571);
      d = this.roundI(d, a, b, c, words[offset + 3], 10, -1894986606);
      c = this.roundI(c, d, a, b, words[offset + 10], 15, -1051523);
      b = this.roundI(b, c, d, a, words[offset + 1], 21, -2054922799);
      a = this.roundI(a, b, c, d, words[offset + 8], 6, 1873313359);
      d = this.roundI(d, a, b, c, words[offset + 15], 10, -30611744);
      c = this.roundI(c, d, a, b, words[offset + 6], 15, -1560198380);
      b = this.roundI(b, c, d, a, words[offset + 13], 21, 1309151649);
      a = this.roundI(a, b, c, d, words[offset + 4], 6, -145523070);
      d = this.roundI(d, a, b, c, words[offset + 11], 10, -1120210379);
      c = this.roundI(c, d, a, b, words[offset + 2], 15, 718787259);
      b = this.roundI(b, c, d, a, words[offset + 9], 21, -343485551);
      // Adding the saved state back makes each block's output depend on every earlier block.
      a = addUnsigned(a, oldA);
      b = addUnsigned(b, oldB);
      c = addUnsigned(c, oldC);
      d = addUnsigned(d, oldD);
    }

    // a comes first and each word is printed low byte first, giving 32 lowercase hex characters.
    return this.toHex(a) + this.toHex(b) + this.toHex(c) + this.toHex(d);
  }
}
