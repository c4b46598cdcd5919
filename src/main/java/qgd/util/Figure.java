package qgd.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JPanel;

/** A picture with figure coordinates, [-r, r] on both axes, and a panel for controls above it. */

public class Figure extends JComponent {

  public int wd, ht;
  public BufferedImage image;
  public JPanel hook = new JPanel();
  double r = 1;
  Color color = Color.black;

  public Figure(int wd, int ht) {
    this.wd = wd;
    this.ht = ht;
    // An RGB image starts all zero, which is black, so erase fills it white.
    image = new BufferedImage(wd, ht, BufferedImage.TYPE_INT_RGB);
    erase();
    setPreferredSize(new Dimension(wd, ht));
  }

  /** The controls above the figure. */

  public JPanel getPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add("North", hook);
    panel.add("Center", this);
    return panel;
  }

  protected void paintComponent(Graphics g) {
    g.drawImage(image, 0, 0, this);
  }

  /** Figure coordinates of a pixel, y up. */

  public double x(int px) { return r * (2.0 * px / wd - 1); }

  public double y(int py) { return r * (1 - 2.0 * py / ht); }

  public void setColor(int rgb) { color = new Color(rgb); }

  /** Sets the range to [-r, r] and draws the axes through the origin. */

  public void drawAxes(double r) {
    this.r = r;
    drawLine(-r, 0, r, 0);
    drawLine(0, -r, 0, r);
  }

  public void drawLine(double x1, double y1, double x2, double y2) {
    Graphics g = image.getGraphics();
    g.setColor(color);
    // y is negated because image rows count downward.
    g.drawLine(pixel(x1, wd), pixel(-y1, ht), pixel(x2, wd), pixel(-y2, ht));
  }

  /**
   * Inverse of x(): with r 2 and size 280, v = 0 gives 140, and v = r gives 280, one past the last
   * pixel.
   */
  int pixel(double v, int size) { return (int) Math.round((v / r + 1) * size / 2); }

  /** Clears the image in place. */

  public void erase() {
    Graphics g = image.getGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, wd, ht);
  }

  /** Waits until img has loaded and returns it drawn at w x h. */

  public BufferedImage toBufferedImage(Image img, int w, int h) {
    MediaTracker tracker = new MediaTracker(this);
    tracker.addImage(img, 0);
    try {
      tracker.waitForID(0);
    } catch (InterruptedException e) {
      // The interrupt is kept, and the image is drawn as far as it has loaded.
      Thread.currentThread().interrupt();
    }
    BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    b.getGraphics().drawImage(img, 0, 0, w, h, this);
    return b;
  }
}
