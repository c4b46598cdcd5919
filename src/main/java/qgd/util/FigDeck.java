/*
 * Stacks several figures in one place and shows one at a time: each addFigure call adds a name to
 * a combo box and the figure's panel as a card under that same name, so picking a name flips the
 * card layout to that figure.
 */
package qgd.util;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/** Allows you to put multiple Figures in the same place to choose among them with a CardLayout. */

public class FigDeck extends JPanel implements ActionListener {

  private static final long serialVersionUID = 42L;
  JComboBox plotChoice;
  JPanel plotPanel;
  Vector<Figure> plotlist;
  
  public FigDeck() {
    super();

    plotlist = new Vector<Figure>();
    plotPanel = new JPanel();
    plotPanel.setLayout(new CardLayout());

    plotChoice = new JComboBox();
    plotChoice.addActionListener(this);
    JPanel plots = new JPanel();
    plots.add(plotChoice);		

    setLayout(new BorderLayout());
    add("North", plots);
    add("South", plotPanel);
  }

  public void actionPerformed(ActionEvent ev) {
    Object obj = ev.getSource();
    // The chosen name is also the card name, since addFigure uses one string for both; nothing is
    // switched before any figure is added.
    if (obj == plotChoice && plotlist.size() > 0) {
      String choice = (String) plotChoice.getSelectedItem();
      CardLayout lay = (CardLayout) plotPanel.getLayout();
      lay.show(plotPanel, choice);
    }
  }

  public void addFigure(String s,Figure obj) {
    plotChoice.addItem(s);
    plotPanel.add(s,obj.getPanel());
    plotlist.add(obj);
  }
  
  public Figure getFigure(int index) {
    return plotlist.get(index);     
  }
}
