package qgd.util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/** Base of programs that run as an application or as an applet, with a run thread. */

public class Dual extends JApplet implements ActionListener, Runnable {

  protected JButton runButton = new JButton("run");
  protected JButton pauseButton = new JButton("pause");
  protected JPanel mainPane = new JPanel(new BorderLayout());
  /**
   * Set only by init, so a standalone start leaves it false and shows the frame directly.
   */
  boolean applet;
  Thread runner;

  public Dual() {
    runButton.addActionListener(this);
    pauseButton.addActionListener(this);
  }

  /** Filled by subclasses: builds the GUI and shows it. */

  public void main() { }

  public void init() {
    applet = true;
    main();
  }

  public void actionPerformed(ActionEvent ev) {
    if (ev.getSource() == runButton) startRun();
    if (ev.getSource() == pauseButton) stopRun();
  }

  /** Starts run() on a new thread. */

  protected void startRun() {
    // Run is disabled before the thread starts, so a second click cannot start a second runner.
    runButton.setEnabled(false);
    pauseButton.setEnabled(true);
    runner = new Thread(this);
    runner.start();
  }

  /** Interrupts the run thread and waits for it to end. */

  protected void stopRun() {
    runner.interrupt();
    try {
      // Called from actionPerformed, this blocks the event thread until run() sees the interrupt
      // and returns.
      runner.join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /** Ends a run's state; subclasses do the work. */

  public void run() {
    runButton.setEnabled(true);
    pauseButton.setEnabled(false);
  }

  protected void message(String s) {
    printMessage(s);
  }

  protected void printMessage(String s) {
    System.out.println(s);
  }

  /** Shows mainPane in a window; an applet shows a button that opens it. */

  public void show(String title, String label) {
    JFrame frame = new JFrame(title);
    // Closing goes only through quit(), which a subclass can override.
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        quit();
      }
    });
    frame.add(mainPane);
    frame.pack();
    if (!applet) frame.setVisible(true);
    else {
      JButton open = new JButton(label);
      open.addActionListener(e -> frame.setVisible(true));
      add(open);
    }
  }

  protected void quit() {
    System.exit(0);
  }
}
