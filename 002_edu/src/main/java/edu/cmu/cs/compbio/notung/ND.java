/*
 * Prints debug messages tagged with the calling file, method and line, but only when the static
 * report flag is set. It is false here, so every overload returns at once. The non-String
 * overloads turn their argument into a string and pass it to debug(String).
 */
package edu.cmu.cs.compbio.notung;

public class ND {

  private static boolean report = false;
  
  public static void debug(String message) {
    if (!report) return;
    try {
      Exception e = new Exception();
      int i = 1;
      while (e.getStackTrace().length > i && (e.getStackTrace()[i].getFileName().equals("ND.java"))) i++;
      System.out.println(">> " + e.getStackTrace()[i].getFileName().replaceAll(".java","") + "." + e.getStackTrace()[i].getMethodName() + ", " + 
                         e.getStackTrace()[i].getLineNumber() + " >>" + "\n   " + message + "\n");
    } catch (Exception t) {
      System.out.println("  Error when debugging on this message: " + message);
    }
  }

  public static void debug(Object object) {
    if (!report) return;
    debug("" + object);
  }

  public static void debug(int n) {
    if (!report) return;
    debug("" + n);
  }

  public static void debug(Object[] arr) {
    if (!report) return;
    System.out.println("[ ");
    for (int i = 0; i < arr.length; i++) {
      debug(arr[i]);
      System.out.println(", ");
    }
    System.out.println("]");
  }

  public static void debug(double d) {
    if (!report) return;
    debug("" + d);
  }
}
