package dorlevik;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JApplet;
import javax.swing.JComboBox;

import qgd.util.Figure;

public class Unicorn extends Figure implements ActionListener, MouseListener, MouseMotionListener { 

  JComboBox choice, shapeChoice; //list of pictures to process
  Monster home;
  Graphics g;

  public Unicorn(Monster home) {
    super(280,280);
    this.home = home;
    choice = new JComboBox();
    shapeChoice = new JComboBox();
    choice.addActionListener(this);
    shapeChoice.addActionListener(this);
    hook.add(choice);
    hook.add(shapeChoice);
    addMouseListener(this);
    addMouseMotionListener(this);

    choice.addItem("PG1115V.gif");
    choice.addItem("Q0047V.gif");
    shapeChoice.addItem("Line");
    shapeChoice.addItem("Rectangle");

  }

  /**
   * Both combo boxes share this listener, so either change reloads the picture and drops shapes
   * drawn on it.
   */
  public void actionPerformed(ActionEvent ev) {
    showImage((String)choice.getSelectedItem());
    shape = (String)shapeChoice.getSelectedItem();
    repaint();
  }

  BufferedImage imgrect = null;
  double x1, y1, x2, y2;

  void showImage(String picture) {
    
    String path = "images/" + picture;
    // The applet is used only for its toolkit.
    JApplet applet = new JApplet();   
    
    image = toBufferedImage(
        applet.getToolkit().getImage(getClass().getResource(path)),
        wd, ht);
    
    g = image.getGraphics();
    
    g.setColor(Color.blue);
    drawAxes(1.0);
  
    // Fills the top-left 50x50 pixels red.
    for(int i = 0; i < 50; i++) {
      for(int j = 0; j < 50; j++) {
        image.setRGB(i, j, Color.red.getRGB());
      }
    }
  }

  public void mouseEntered(MouseEvent e) { }

  public void mouseExited(MouseEvent e) { } 

  public void mouseClicked(MouseEvent e) {}

  public void mouseReleased(MouseEvent e) { }

  public void mouseMoved(MouseEvent e) {}

  public void mousePressed( MouseEvent e ) {

    drawAxes(1.0);
    x1 = x(e.getX());
    System.out.println(x1);
    y1 = y(e.getY());
    System.out.println(y1);
    // Converts figure coordinates back to pixels, with y flipped: x1 = 0 gives 140, y1 = 0.5 gives
    // 70. The point is kept 24 pixels from each edge, so the 48x48 patch lies inside the image.
    x1N = Math.min(Math.max((1.0 + x1)*wd/2.0, 24), wd - 24);
    System.out.println(x1N);
    y1N = Math.min(Math.max((1.0 - y1)*ht/2.0, 24), ht - 24);

    if(shape.equals("Rectangle")) {
      // Draws a 50x50 outline centred on that point; the 48x48 patch below lies just inside it.
      g.drawRect((int)(x1N-25), (int)(y1N-25), 50, 50);
    }
    
    imgrect = image.getSubimage((int)(x1N-24), (int)(y1N-24), 48,  48);
    repaint();
  }

  public void mouseDragged(MouseEvent e) {
    // Erases and redraws on every drag event, so only the latest line stays.
    erase();
    drawAxes(1.0);
    setColor(Color.green.getRGB());
    x2 = x(e.getX());
    y2 = y(e.getY());
       
    if(shape.equals("Line")) {  
      drawLine(x1, y1, x2, y2);      
    }
    repaint();    
  }

  public BufferedImage getImage() { return imgrect; }

  /**
   * The patch's top-left corner; Synth draws the patch there, where it was taken from.
   */
  public int getXpos() { return (int)(x1N-24); }

  public int getYpos() { return (int)(y1N-24); }

  String shape = "Line";
  double x1N, y1N;
}
