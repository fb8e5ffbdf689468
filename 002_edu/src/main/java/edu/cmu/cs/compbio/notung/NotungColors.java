/*
 * Holds a public static palette of nine java.awt.Color values decoded from hex strings. The array
 * is shared and can be changed by any user.
 */
package edu.cmu.cs.compbio.notung;

import java.awt.Color;

public class NotungColors {
  public static Color[] TEN_COLORBLIND_COLORS = { 
    Color.decode("0x66ff33"),
    Color.decode("0xff9933"),
    Color.decode("0xff3333"),
    Color.decode("0x336600"),
    Color.decode("0xcc9999"),
    Color.decode("0xcccccc"),
    Color.decode("0x00ccff"),
    Color.decode("0x9900cc"),
    Color.decode("0x009999")
  };
}
