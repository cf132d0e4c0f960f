package oracle.jbo.common;

/**
 * Converts bytes to and from their hexadecimal text form.
 */
public class RepConversion
{
  private static final char[] HEX = "0123456789ABCDEF".toCharArray();

  /** Two hex digits per byte, e.g. {1, -1} gives "01FF". */
  public static String bArray2String(byte[] data)
  {
    // Null gives null, and an empty array gives an empty string.
    if (data == null)
      return null;
    char[] out = new char[data.length * 2];
    for (int i = 0; i < data.length; i++)
    {
      // >> sign-extends a negative byte, and & 0xF keeps only the high four bits: -1 (0xFF) gives
      // index 15, 'F'.
      out[2 * i] = HEX[(data[i] >> 4) & 0xF];
      out[2 * i + 1] = HEX[data[i] & 0xF];
    }
    return new String(out);
  }

  /** Reverses bArray2String; either letter case is read. */
  public static byte[] convertHexStringToByte(String hex)
  {
    if (hex == null)
      return null;
    // Surrounding whitespace is dropped; whitespace inside the string is a bad digit.
    hex = hex.trim();
    if (hex.length() % 2 != 0)
      throw new IllegalArgumentException("Odd length hex string");
    byte[] out = new byte[hex.length() / 2];
    for (int i = 0; i < out.length; i++)
    {
      int hi = Character.digit(hex.charAt(2 * i), 16);
      int lo = Character.digit(hex.charAt(2 * i + 1), 16);
      if (hi < 0 || lo < 0)
        throw new IllegalArgumentException("Bad hex digit in " + hex.substring(2 * i, 2 * i + 2));
      // The cast keeps the low 8 bits: "FF" is 255, stored as -1.
      out[i] = (byte) ((hi << 4) | lo);
    }
    return out;
  }
}
