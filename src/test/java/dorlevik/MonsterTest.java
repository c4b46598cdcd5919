/*
 * End-to-end tests that drive a freshly shown Monster window through its buttons, dialogs and
 * mouse. Components are found by walking the component tree, buttons by their text and dialogs by
 * their title among all windows. Clicks are queued on the event thread, and each is followed by an
 * empty invokeAndWait so its handler has run before the test goes on. Work that runs off the event
 * thread is awaited by polling.
 */
package dorlevik;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import qgd.util.ErrorMsg;
import qgd.util.Figure;

/** The jobs of the window, done as a person would, under Xvfb. */

public class MonsterTest {

  /**
   * JUnit 4 makes a new instance for each test, so each test gets its own Monster.
   */
  Monster m = new Monster();
  Frame frame;

  @Before public void start() {
    m.main();
    // The frame is found as the window holding err, so main must already have shown it.
    frame = (Frame) SwingUtilities.getWindowAncestor(m.err);
  }

  @After public void close() { frame.dispose(); }

  /**
   * Depth-first: returns the first component in child order that matches, and searches inside a
   * child only when the child itself does not match; returns null when nothing matches.
   */
  static Component find(Container c, Predicate<Component> p) {
    for (Component k : c.getComponents()) {
      Component in = p.test(k) ? k : k instanceof Container ? find((Container) k, p) : null;
      if (in != null) return in;
    }
    return null;
  }

  static JButton button(Container c, String text) {
    return (JButton) find(c, k -> k instanceof JButton && text.equals(((JButton) k).getText()));
  }

  static void edt(Runnable r) throws Exception { SwingUtilities.invokeAndWait(r); }

  /**
   * Polls every 50 ms and fails after 1200 polls, about one minute.
   */
  static void waitFor(BooleanSupplier done) throws Exception {
    for (int i = 0; !done.getAsBoolean(); i++) {
      assertTrue("timed out", i < 1200);
      Thread.sleep(50);
    }
  }

  void click(String text) throws Exception {
    // invokeLater is used because a click that opens a modal dialog does not return until the
    // dialog closes. The empty invokeAndWait that follows is still served by the dialog's own
    // event loop.
    SwingUtilities.invokeLater(() -> button(frame, text).doClick());
    edt(() -> { });
  }

  /** Presses option in the dialog titled title. */

  void answer(String title, String option) throws Exception {
    // A one-element array lets the lambda store the dialog it finds.
    Dialog[] d = {null};
    waitFor(() -> {
      for (Window w : Window.getWindows())
        if (w.isShowing() && w instanceof Dialog && ((Dialog) w).getTitle().equals(title)) d[0] = (Dialog) w;
      return d[0] != null;
    });
    edt(() -> button(d[0], option).doClick());
    edt(() -> { });
  }

  void runToEnd() throws Exception {
    click("run");
    // The run button is disabled during a run and enabled again when the run ends.
    waitFor(() -> button(frame, "run").isEnabled());
  }

  void mouse(int id, int x, int y) throws Exception {
    // The event has time 0, no modifiers and a click count of 1, and it is dispatched straight to
    // unicorn on the event thread.
    edt(() -> m.unicorn.dispatchEvent(new MouseEvent(m.unicorn, id, 0, 0, x, y, 1, false)));
  }

  @Test public void startsIdle() {
    assertEquals("Lens model applet version 0.1", frame.getTitle());
    assertTrue(frame.isShowing() && button(frame, "run").isEnabled());
    assertFalse(button(frame, "pause").isEnabled() || m.bresume.isEnabled());
  }

  @Test public void exampleRunHoldsModelsThatFit() throws Exception {
    runToEnd();
    assertTrue(m.completed && m.inp.isEnabled() && !m.bresume.isEnabled());
    Lenses l = m.lenses;
    int np = l.pix.length;
    assertEquals(10, l.held.size());
    // Checks each model independently of solve: kappa ≥ 0, and beta plus the deflections from
    // every pixel, using setup's coefficient, lands on each image within 1e-6.
    for (double[] x : l.held)
      for (double[] t : l.img) {
        double[] s = {x[np], x[np + 1]};
        for (int n = 0; n < np; n++) {
          assertTrue(x[n] >= 0);
          double dx = t[0] - l.pix[n][0], dy = t[1] - l.pix[n][1];
          double k = x[n] * l.a * l.a / Math.PI / (dx * dx + dy * dy + l.a * l.a / 4);
          s[0] += k * dx;
          s[1] += k * dy;
        }
        assertArrayEquals(t, s, 1e-6);
      }
    // The shaded greys never reach white, so a white corner means a plot was not drawn.
    for (Figure f : l.plots) assertNotEquals(Color.white.getRGB(), f.image.getRGB(3, 3));
  }

  @Test public void badInputIsNamedAndNothingRuns() throws Exception {
    m.inp.setText("pixrad 4\nimage 1.0\n");
    click("run");
    assertEquals("image takes 2 number(s): image 1.0\n", m.err.getText());
    assertTrue(button(frame, "run").isEnabled() && !m.bresume.isEnabled() && m.lenses.held.isEmpty());
  }

  @Test public void setupNamesEachFault() {
    // Each fault follows a valid prefix that includes a comment and a blank line. An empty fault
    // leaves one image; "pixrad 1.5" fails parseInt; "pixrad 0" overrides the earlier pixrad 4.
    String[][] faults = {{"", "two or more images"}, {"fit 2", "unknown statement"},
        {"models", "models takes 1"}, {"pixrad 1.5", "bad number"}, {"pixrad 0", "pixrad must"}, {"models 0", "models must"}};
    for (String[] f : faults)
      try {
        m.lenses.setup("pixrad 4\nmodels 3 # one image\n\nimage 1 0.2\n" + f[0]);
        fail(f[0]);
      } catch (ErrorMsg e) {
        assertTrue(e.getMessage(), e.getMessage().startsWith(f[1]));
      }
  }

  @Test public void pauseKeepsModelsAndResumeFinishes() throws Exception {
    // With 200 models on pixrad 8, the run lasts long enough to pause it midway.
    String many = "pixrad 8\nmodels 200\nimage 1 0.2\nimage -0.9 -0.1\n";
    m.inp.setText(many);
    click("run");
    waitFor(() -> m.lenses.held.size() > 2);
    click("pause");
    // The test relies on pause having ended the run by the time click returns, so this count stays
    // fixed.
    int held = m.lenses.held.size();
    assertTrue(held < 200 && m.bresume.isEnabled());
    assertEquals("paused: " + held + " of 200 models held\n", m.err.getText());
    // Resume must go on with the paused run's input, not this text, and the box must show the
    // run's input again.
    m.inp.setText("changed");
    click("resume");
    waitFor(() -> button(frame, "run").isEnabled());
    assertEquals(200, m.lenses.held.size());
    assertEquals(many, m.inp.getText());
  }

  @Test public void newRunAsksFirst() throws Exception {
    runToEnd();
    Object model = m.lenses.held.get(0);
    click("run");
    answer("Really new run?", "no");
    assertSame(model, m.lenses.held.get(0));
    click("run");
    answer("Really new run?", "new run");
    waitFor(() -> button(frame, "run").isEnabled());
    // Seed 0 yields equal values again, so only identity shows that a new run replaced the model.
    assertNotSame(model, m.lenses.held.get(0));
  }

  @Test public void deckShowsEachPlot() throws Exception {
    // The combo box with exactly four items is taken to be the plot selector.
    JComboBox<?> box = (JComboBox<?>) find(frame, k -> k instanceof JComboBox && ((JComboBox<?>) k).getItemCount() == 4);
    for (int i = 0; i < 4; i++) {
      int k = i;
      edt(() -> box.setSelectedIndex(k));
      assertTrue(m.lenses.plots[i].isShowing());
    }
  }

  @Test public void pictureLoadsAndTakesPatchOrLine() throws Exception {
    Unicorn u = m.unicorn;
    int first = u.image.getRGB(200, 60);
    edt(() -> {
      u.choice.setSelectedItem("Q0047V.gif");
      u.shapeChoice.setSelectedItem("Rectangle");
    });
    assertEquals(Color.red.getRGB(), u.image.getRGB(0, 0));
    assertNotEquals(first, u.image.getRGB(200, 60));
    mouse(MouseEvent.MOUSE_PRESSED, 140, 140);
    assertEquals(Color.blue.getRGB(), u.image.getRGB(115, 130));
    assertEquals(48, u.getImage().getWidth());
    mouse(MouseEvent.MOUSE_PRESSED, 275, 3);
    assertEquals(Color.blue.getRGB(), u.image.getRGB(231, 30));
    edt(() -> u.shapeChoice.setSelectedItem("Line"));
    mouse(MouseEvent.MOUSE_PRESSED, 140, 140);
    mouse(MouseEvent.MOUSE_DRAGGED, 200, 200);
    // The line is dragged from (140, 140) to (200, 200), so (170, 170) lies on it.
    assertEquals(Color.green.getRGB(), u.image.getRGB(170, 170));
  }

  @Test public void copyPastesPatchInPlace() throws Exception {
    mouse(MouseEvent.MOUSE_PRESSED, 100, 180);
    click("Copy");
    // The copied pixel must appear at the same coordinates in synth.
    assertEquals(m.unicorn.image.getRGB(86, 186), m.synth.image.getRGB(86, 186));
  }

  @Test public void closingAsksAndCancelKeepsWindow() throws Exception {
    // invokeLater, because the close handler opens a modal dialog that answer then closes.
    SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
    answer("Really quit?", "cancel");
    assertTrue(frame.isShowing());
  }
}
