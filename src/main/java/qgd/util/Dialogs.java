package qgd.util;

import java.awt.Component;

import javax.swing.JOptionPane;

/** Questions put to the user. */

public class Dialogs {

  /** A modal choice among options; returns the index chosen, or -1 when the dialog is closed. */

  public static int getUserChoice(Component parent, String message, String title, Object[] options) {
    // options[0] is the default choice, so options must hold at least one.
    return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION,
        JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
  }
}
