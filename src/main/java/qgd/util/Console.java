package qgd.util;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** A text area for messages, shown in a scroll pane. */

public class Console extends JTextArea {

  public Console(int rows, int cols) {
    super(rows, cols);
  }

  public JScrollPane getPanel() {
    // Each call makes a new pane; the area moves into the latest one.
    return new JScrollPane(this);
  }
}
