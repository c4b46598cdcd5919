package dorlevik;

import javax.swing.JTextArea;

/** The input box; it opens with an illustration of the input. */

public class Illus extends JTextArea {

  String saved;

  public Illus(int rows, int cols) {
    // The opening text is a complete input: two images, as setup requires.
    super("# a double image\npixrad 6\nmodels 10\nimage 1.1 0.4\nimage -0.7 -0.5\n", rows, cols);
  }

  /** Keeps the text, for restore. */

  public void save() { saved = getText(); }

  public void restore() { setText(saved); }
}
