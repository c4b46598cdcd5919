/*
 * Builds the lens-model window and drives its run cycle: the input text is handed to the lens
 * models, a run searches for a model, and buttons start, pause, resume or copy. Messages go to a
 * read-only console. Calls to setGUI switch the resume button, the input area and the completed
 * flag to mark running, waiting, stopped or completed, and a completed run asks before a new one
 * replaces it. A pick panel lets the user mark a patch of a chosen image, and Copy pastes it into
 * a second panel.
 */
package dorlevik;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

import qgd.util.Console;
import qgd.util.Dialogs;
import qgd.util.Dual;
import qgd.util.ErrorMsg;
import qgd.util.FigDeck;

/** Scan for strong lens models. */

public class Monster extends Dual {   // applications and applets are similar

  int threads = 8;
  static boolean quiet = false;
  Illus inp;
  Console err;
  boolean completed;
  JButton bresume;
  Unicorn unicorn;  
  Synth synth;

  public static void main(String[] args) {
    new Monster().main();
  } 

  /** inherits from Dual **/

  public void main() {
    // The lens object is made first because the plot figures added to the deck below are its
    // fields.
    lenses = new Lenses(threads);

    bresume = new JButton("resume");
    bresume.addActionListener(this);

    JPanel buttons = new JPanel();
    buttons.add(runButton);
    buttons.add(pauseButton);
    buttons.add(bresume);

    mainPane.add("North", buttons);  

    inp = new Illus(12,30);
    err = new Console(16,30);
    err.setEditable(false);

    JPanel center = new JPanel();
    center.setLayout(new BorderLayout());
    center.add("North", inp);
    center.add("South", err.getPanel());	

    mainPane.add("West", center);

    FigDeck plotx = new FigDeck();
    plotx.addFigure("pixellation", lenses.plotPix);
    plotx.addFigure("mass", lenses.plotMass);
    plotx.addFigure("potential", lenses.plotPoten);
    plotx.addFigure("arrival time", lenses.plotArriv);
    mainPane.add("East", plotx);

    unicorn = new Unicorn(this);
    synth = new Synth();


    // Add the "Copy" button
    JButton copy = new JButton("Copy");
    // A button's action command defaults to its label, so actionPerformed recognises this one by
    // the text Copy.
    copy.addActionListener(this);

    //Add the "Copy" button on the panel
    JPanel center2 = new JPanel();
    center2.setLayout(new BorderLayout());
    center2.add("North", unicorn.getPanel());
    center2.add("South", synth.getPanel());
    center2.add("Center", copy);
    
    mainPane.add("Center", center2);

    unicorn.repaint();

    // Starts in the waiting state: resume off, input editable, not completed.
    setWaiting();
    show("Lens model applet version 0.1", "Show window");
  }

  /** Override to limit the writing. */

  protected void printMessage(String s) {
    // When quiet is set every message is dropped; an empty string clears the console instead of
    // appending.
    if (quiet) return;
    // Locking the console keeps a clear, or an append with its scroll to the end, from
    // interleaving with another thread's message.
    synchronized (err) {
      if (s.length() == 0)
        err.setText("");
      else {
        err.append(s + "\n");
        err.setCaretPosition(err.getDocument().getLength());
      }
    }
  }

  /** A button was pressed. */

  public void actionPerformed(ActionEvent ev) {
    // The parent handles its own buttons first; resume and Copy are the labels of the buttons made
    // in main.
    super.actionPerformed(ev);
    unicorn.repaint();
    String arg = ev.getActionCommand();
    if (arg.equals("resume")) resumeRun();
    if (arg.equals("Copy")) copyImg();
  }

  /** Quit. */

  @Override
  protected void quit() {
    int resp = Dialogs.getUserChoice(this,
        "Are you sure?", "Really quit?",
        new Object[] {"quit","cancel"}
        );			
    System.out.println("resp = " + resp);
    if (resp == 0) System.exit(0);
  }

  Lenses lenses = null;
  
  /** New runs only. */
  
  @Override
  protected void startRun() {
    // After a completed run, a new run goes ahead only if the user picks the first option, new
    // run.
    if (completed) {
      int resp = Dialogs.getUserChoice(this,
          "Are you sure?", "Really new run?",
          new Object[] {"new run","no"}
          );			
      if (resp != 0) return;
    }
    
    err.setText("");
    
    try {
      
      // A setup failure throws before the input is saved and the run starts, so the catch reports
      // it and returns to waiting.
      lenses.setup(inp.getText());
      inp.save();
      
      // Running state: resume and input are both off, so the input cannot change mid-run.
      setGUI(false, false, false);
      super.startRun();
      
    } catch (ErrorMsg e) {
      message(e.getMessage());
      setWaiting();
    }
  }

  /** When stopped */
  
  @Override
  protected void stopRun() {
    super.stopRun();
    // Stopping enables resume and input and marks the run completed, so a later new run asks
    // first.
    setGUI(true, true, true);
  }

  /** To continue an existing run. */

  void resumeRun() {
    // Resuming reloads the input saved at the last start and skips setup, continuing with the
    // existing lens state.
    inp.restore();
    setGUI(false, false, false);
    super.startRun();
  }

  // ===========================================

  protected void setWaiting() {
    super.run();
    setGUI(false, true, false);
  }
  
  protected void setCompleted() {
    super.run();
    setGUI(false, true, true);
  }
  
  /** Run loop. */

  public void run() {
    try {

      // On success the GUI moves to completed; an interruption or model error is reported and the
      // GUI returns to waiting.
      lenses.find_model();
      setCompleted();

    } catch (InterruptedException e) {
      message(e.getMessage());
      setWaiting();
    } catch (ErrorMsg e) {
      message(e.getMessage());
      setWaiting();
    }
    super.run();
  }
  
  // ========================================================
  
  void setGUI(boolean resume, boolean input, boolean completed) {
    bresume.setEnabled(resume);  
    inp.setEnabled(input);
    this.completed = completed;
  }
  
  // ===========================================

  void copyImg() {
    // Copies the patch last taken from the pick panel to the same top-left position in the second
    // panel.
    synth.setPic(unicorn.getImage(), unicorn.getXpos(), unicorn.getYpos());   
    synth.repaint();
  }
  
  // ===========================================

}  // end of class
