/*
 * Keeps a 280 by 280 RGB picture; setPic paints an image onto it at a given corner, over earlier
 * content, and the caller repaints.
 */
package dorlevik;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import qgd.util.Figure;

public class Synth extends Figure {
  Graphics g;

  public Synth() {
    super(280,280);
    
    image = new BufferedImage(wd, ht, BufferedImage.TYPE_INT_RGB);
    g = image.getGraphics();
  }
  
  public void setPic(Image clone, int x1N, int y1N) {
   
    g.drawImage(clone, x1N, y1N, this);

  }
}
