/*
 * Fits pixel mass maps to a set of lensed image positions and plots them. setup reads the
 * statements, lays a disc of square pixels around the images and builds two linear lens equations
 * per image over the pixel densities (kappa) and the source position (beta). find_model calls
 * solve once for each model not yet held, on a thread pool, and appends the results to held in
 * seed order, calling draw after each one. draw averages the held models and shades four plots
 * through value. setup must run before find_model, because solve, draw and value all read the pix,
 * img, rows and a it sets.
 */
package dorlevik;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import qgd.util.ErrorMsg;
import qgd.util.Figure;

/** Scan for strong lens models: pixellated mass maps that put one source at all the images. */

public class Lenses {

  /**
   * Four 280×280 plots, in the order of value's p: pixel layout, kappa, potential and arrival
   * time.
   */
  Figure plotPix = new Figure(280, 280), plotMass = new Figure(280, 280);
  Figure plotPoten = new Figure(280, 280), plotArriv = new Figure(280, 280);
  Figure[] plots = {plotPix, plotMass, plotPoten, plotArriv};
  /**
   * models is the number of models wanted; setup sets it from the input.
   */
  int threads, models;
  double a, range;           // pixel side, plot range
  double[][] pix, img;       // pixel centres, image positions
  double[][] rows;           // lens equations over kappa and beta, the image coordinate last
  Vector<double[]> held = new Vector<double[]>();  // models found: kappa, then beta

  Lenses(int threads) {
    this.threads = threads;
  }

  /** Reads the input and drops earlier models. */

  void setup(String input) throws ErrorMsg {
    // Both counts start at 0, so a missing statement fails the checks below; a repeated statement
    // overrides the earlier one.
    int pixrad = 0;
    models = 0;
    List<double[]> images = new ArrayList<double[]>();
    for (String line : input.split("\n")) {
      // A blank or comment-only line leaves one empty word and is skipped.
      String[] w = line.replaceAll("#.*", "").trim().split("\\s+");
      if (w[0].isEmpty()) continue;
      if (!w[0].matches("pixrad|models|image")) throw new ErrorMsg("unknown statement: " + line);
      int n = w[0].equals("image") ? 2 : 1;
      if (w.length != n + 1) throw new ErrorMsg(w[0] + " takes " + n + " number(s): " + line);
      try {
        if (n == 2) images.add(new double[] {Double.parseDouble(w[1]), Double.parseDouble(w[2])});
        else if (w[0].equals("pixrad")) pixrad = Integer.parseInt(w[1]);
        else models = Integer.parseInt(w[1]);
      } catch (NumberFormatException e) {
        throw new ErrorMsg("bad number: " + line);
      }
    }
    if (pixrad < 1) throw new ErrorMsg("pixrad must be a whole number >= 1");
    if (models < 1) throw new ErrorMsg("models must be >= 1");
    if (images.size() < 2) throw new ErrorMsg("two or more images are needed");
    img = images.toArray(new double[0][]);
    double far = 0;
    for (double[] t : img) far = Math.max(far, Math.hypot(t[0], t[1]));
    // The pixel side makes the disc reach 1.5 times the farthest image: images at (1.1, 0.4) and
    // (-0.7, -0.5) with pixrad 6 give far 1.170, a 0.293 and range 2.05.
    a = 1.5 * far / pixrad;
    range = (pixrad + 1) * a;
    List<double[]> centres = new ArrayList<double[]>();
    // Centres are lattice points within pixrad pixels of the origin; pixrad 6 gives 113 pixels.
    for (int i = -pixrad; i <= pixrad; i++)
      for (int j = -pixrad; j <= pixrad; j++)
        if (i * i + j * j <= pixrad * pixrad) centres.add(new double[] {i * a, j * a});
    pix = centres.toArray(new double[0][]);
    // Row 2i is image i's x equation and row 2i+1 its y equation; the columns hold the pixel
    // coefficients, then beta x, beta y and the image coordinate.
    rows = new double[2 * img.length][pix.length + 3];
    for (int i = 0; i < rows.length; i++) {
      double[] t = img[i / 2];
      for (int n = 0; n < pix.length; n++) {
        double dx = t[0] - pix[n][0], dy = t[1] - pix[n][1];
        // This is the deflection at the image from a pixel of mass a²·kappa, with a²/4 added to
        // the squared distance so it stays finite. It is the gradient of the psi term in value.
        rows[i][n] = a * a / Math.PI * (i % 2 == 0 ? dx : dy) / (dx * dx + dy * dy + a * a / 4);
      }
      // The 1 picks beta x in x rows and beta y in y rows, so each row reads: sum of coefficients
      // × kappa + beta = image coordinate.
      rows[i][pix.length + i % 2] = 1;
      rows[i][pix.length + 2] = t[i % 2];
    }
    // Clearing held makes the next find_model start again from seed 0.
    held.clear();
    for (Figure f : plots) {
      f.erase();
      f.drawAxes(range);
      f.repaint();
    }
  }

  /** Finds models until all are held; pausing keeps those found, and a new call goes on. */

  void find_model() throws InterruptedException, ErrorMsg {
    ExecutorService pool = Executors.newFixedThreadPool(threads);
    try {
      try {
        List<Future<double[]>> todo = new ArrayList<Future<double[]>>();
        for (int m = held.size(); m < models; m++) {
          // The seed is the model's index, so model m gets the same start whether it is found in
          // one call or after a pause.
          int seed = m;
          todo.add(pool.submit(() -> solve(seed)));
        }
        // Futures are read in submission order, so held keeps seed order even when threads finish
        // out of order; get also throws InterruptedException if this thread is interrupted while
        // waiting.
        for (Future<double[]> f : todo) {
          if (Thread.interrupted()) throw new InterruptedException();
          held.add(f.get());
          draw();
        }
      } finally {
        // shutdownNow interrupts any solve still running, and solve stops at its next sweep check.
        pool.shutdownNow();
        pool.awaitTermination(1, TimeUnit.MINUTES);
      }
    } catch (InterruptedException e) {
      throw new InterruptedException("paused: " + held.size() + " of " + models + " models held");
    } catch (ExecutionException e) {
      // solve throws only ErrorMsg or InterruptedException, and an interrupted task is never read
      // here.
      throw (ErrorMsg) e.getCause();
    }
  }

  /** One model from random kappa: projects onto each equation, then onto kappa >= 0. */

  double[] solve(int seed) throws InterruptedException, ErrorMsg {
    // kappa starts random in [0, 1) and beta at 0, so different seeds reach different fits.
    Random random = new Random(seed);
    int last = pix.length + 2;
    double[] x = new double[last];
    for (int n = 0; n < pix.length; n++) x[n] = random.nextDouble();
    // The residual check comes first, so a start that already fits returns without a step.
    for (int sweep = 0; sweep < 100000; sweep++) {
      if (Thread.interrupted()) throw new InterruptedException();
      double worst = 0;
      for (double[] row : rows) worst = Math.max(worst, Math.abs(row[last] - dot(row, x)));
      if (worst < 1e-6) return x;
      for (double[] row : rows) {
        // Shifts x along this row by the residual over dot(row, row); later rows start from the x
        // that earlier rows moved.
        double step = (row[last] - dot(row, x)) / dot(row, row);
        for (int k = 0; k < last; k++) x[k] += step * row[k];
      }
      // Only kappa is clipped to 0; beta may take any sign.
      for (int n = 0; n < pix.length; n++) x[n] = Math.max(x[n], 0);
    }
    throw new ErrorMsg("no model fits the images");
  }

  /**
   * Sums over the length of x, so a call with a model leaves out the row's image-coordinate
   * column.
   */
  static double dot(double[] row, double[] x) {
    double s = 0;
    for (int k = 0; k < x.length; k++) s += row[k] * x[k];
    return s;
  }

  /** Redraws the plots from the average of the models held, shaded in ten bands. */

  void draw() {
    double[] mean = new double[pix.length + 2];
    for (double[] x : held)
      for (int k = 0; k < mean.length; k++) mean[k] += x[k] / held.size();
    for (int p = 0; p < 4; p++) {
      Figure f = plots[p];
      // One sample per 4×4 block, taken at the block centre: 70×70 samples for a 280-pixel plot.
      double[][] v = new double[f.wd / 4][f.ht / 4];
      double lo = Double.MAX_VALUE, hi = -lo;
      for (int i = 0; i < v.length; i++)
        for (int j = 0; j < v[i].length; j++) {
          v[i][j] = value(p, mean, f.x(4 * i + 2), f.y(4 * j + 2));
          lo = Math.min(lo, v[i][j]);
          hi = Math.max(hi, v[i][j]);
        }
      // Arrival time is banded up to twice the images' height, so bands ring them.
      if (p == 3) {
        hi = lo;
        for (double[] t : img) hi = Math.max(hi, 2 * value(p, mean, t[0], t[1]) - lo);
      }
      for (int px = 0; px < f.wd; px++)
        for (int py = 0; py < f.ht; py++)
          f.image.setRGB(px, py, 0x101010 * (15 - Math.min(9, (int) (9.99 * (v[px / 4][py / 4] - lo) / (hi - lo)))));
      // Shading covered the axes, so they are drawn again.
      f.setColor(Color.black.getRGB());
      f.drawAxes(range);
      f.setColor(Color.red.getRGB());
      for (double[] t : img) {
        f.drawLine(t[0] - range / 20, t[1], t[0] + range / 20, t[1]);
        f.drawLine(t[0], t[1] - range / 20, t[0], t[1] + range / 20);
      }
      f.repaint();
    }
  }

  /** At (x, y): pixel parity, kappa, psi or tau, for plot p. */

  double value(int p, double[] m, double x, double y) {
    // in stays 0 at points outside every pixel.
    double psi = 0, in = 0;
    for (int n = 0; n < pix.length; n++) {
      double dx = x - pix[n][0], dy = y - pix[n][1];
      if (p < 2 && Math.abs(dx) < 0.51 * a && Math.abs(dy) < 0.51 * a)
        in = p == 0 ? 1 + (Math.round((pix[n][0] + pix[n][1]) / a) & 1) : m[n];
      if (p > 1) psi += m[n] * a * a / (2 * Math.PI) * Math.log(dx * dx + dy * dy + a * a / 4);
    }
    if (p < 2) return in;
    double bx = x - m[pix.length], by = y - m[pix.length + 1];
    // The gradient of tau is (x, y) − beta − deflection, which the lens equations make zero at
    // each image.
    return p == 2 ? psi : (bx * bx + by * by) / 2 - psi;
  }
}
