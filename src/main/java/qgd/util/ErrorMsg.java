package qgd.util;

/** An error whose message is shown to the user. */

public class ErrorMsg extends Exception {

  /**
   * Checked, so each throw must be caught or declared on the way up.
   */
  public ErrorMsg(String s) {
    super(s);
  }
}
