package com.daltevex.cartogram;

import com.daltevex.geo.model.GeoModel;
import com.daltevex.geo.model.SimpleGeoModel;
import com.daltevex.selection.MutableSingleSelection;
import com.vividsolutions.jts.algorithm.locate.IndexedPointInAreaLocator;
import com.vividsolutions.jts.densify.Densifier;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Location;
import com.vividsolutions.jts.geom.Polygonal;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.function.IntToDoubleFunction;

/**
 * Diffusion cartogram after Gastner and Newman (2004). The map is laid on a grid with a margin of
 * sea. A cell in a region gets the region's value divided by its area as density, the sea the
 * mean density, normalised to 1. Letting the density diffuse until it is uniform, every point
 * moves with the flow v = -grad(rho) / rho, so each region ends up with an area in proportion to
 * its value while neighbours stay neighbours. The density at any time is exact through a cosine
 * transform (no flow across the grid border); the grid points are carried along the flow with
 * midpoint steps of at most a quarter cell, and the map's vertices follow by bilinear
 * interpolation of the grid they started in.
 * <p>
 * The variable selection holds the size variable, an {@link IntToDoubleFunction} from row to
 * value (see {@link SimpleGeoModel#getColumn}). A region without a positive value gets a
 * hundredth of the mean density, so it shrinks strongly but keeps a valid shape.
 */
public class Engine {
    /**
     * Cancellation hook polled by the engine between steps.
     */
    public interface Worker {
        /**
         * Returning true stops the run at the next step, and the output map stays null.
         */
        boolean isCancelled();
    }

    /**
     * Cells along the longer side of the grid.
     */
    private static final int GRID = 96;
    /**
     * The run ends when the flow could move a point by at most this many cells more.
     */
    private static final double TOLERANCE = 0.01;
    /**
     * Caps the integration when the tolerance is never met; the grid is then used as it stands
     * after the last step.
     */
    private static final int MAXIMUM_STEPS = 5000;
    /**
     * Each pass starts from the previous pass's output, so the grid is laid out again on the new
     * bounds.
     */
    private static final int PASSES = 3;

    private final GeoModel inputMap;
    private final MutableSingleSelection variableSelection;
    private final Worker worker;
    private double sigma;
    private GeoModel outputMap;

    /**
     * Cell counts of the current pass. Cell arrays are indexed [i * ly + j] and grid point arrays
     * [i * (ly + 1) + j].
     */
    private int lx, ly;
    private double[] coefficients, cosX, cosY, rho, vx, vy;

    /**
     * @param unused not read; callers pass null
     */
    public Engine(GeoModel inputMap, MutableSingleSelection variableSelection, Object unused, Worker worker) {
        this.inputMap = inputMap;
        this.variableSelection = variableSelection;
        this.worker = worker;
    }

    /**
     * Width (standard deviation, in grid cells) of a Gaussian blur applied to the initial
     * density, which smooths the flow at region borders. 0 by default.
     */
    public void setSigma(double sigma) {
        this.sigma = sigma;
    }

    /**
     * Computes the cartogram in a few passes, each on the result of the one before, which evens
     * out the error of a single pass at strong contrasts. Polls the worker and leaves the output
     * map null when cancelled.
     */
    public void run() {
        // The selected item must be an IntToDoubleFunction, or this throws a ClassCastException.
        final IntToDoubleFunction variable = (IntToDoubleFunction) variableSelection.getSelected();
        GeoModel map = inputMap;
        // A null map means a cancelled pass, which ends the loop.
        for (int pass = 0; pass < PASSES && map != null; pass++) {
            map = pass(map, variable);
        }
        outputMap = map;
    }

    /**
     * One diffusion of the given map: the distorted map, the map itself when there is nothing to
     * distort, null when cancelled.
     */
    private GeoModel pass(GeoModel map, IntToDoubleFunction variable) {
        final Rectangle2D bounds = map.getBounds();
        final int rows = map.getRowCount();
        // A map without bounds has nothing to lay on the grid.
        if (bounds == null) {
            return map;
        }
        // A quarter of the longer side is added as sea on each side. For bounds of 100 x 50: pad
        // 25, cell 150 / 96 = 1.5625, lx = 96, ly = 64.
        final double pad = Math.max(bounds.getWidth(), bounds.getHeight()) / 4;
        final double cell = (Math.max(bounds.getWidth(), bounds.getHeight()) + 2 * pad) / GRID;
        // At least 4 cells in each direction, even for a degenerate extent.
        lx = Math.max(4, (int) Math.ceil((bounds.getWidth() + 2 * pad) / cell));
        ly = Math.max(4, (int) Math.ceil((bounds.getHeight() + 2 * pad) / cell));
        // The grid is centred on the map, so the padding also keeps every region envelope at
        // non-negative cell indices.
        final double x0 = bounds.getCenterX() - lx * cell / 2;
        final double y0 = bounds.getCenterY() - ly * cell / 2;

        // Region densities, normalised so the mean density of the land (and the sea) is 1
        final double[] density = new double[rows];
        double totalValue = 0, totalArea = 0;
        for (int row = 0; row < rows; row++) {
            final Geometry geometry = map.getGeometry(row);
            // Only polygonal geometries with area count; all others stay sea and are merely moved
            // with the grid.
            if (geometry instanceof Polygonal && geometry.getArea() > 0) {
                final double value = variable.applyAsDouble(row);
                // A region without a positive value still adds its area, which lowers the mean.
                density[row] = value > 0 ? value / geometry.getArea() : 0;
                totalValue += value > 0 ? value : 0;
                totalArea += geometry.getArea();
            }
        }
        // With no positive value at all there is nothing to scale by, and the map is returned
        // unchanged.
        if (totalValue <= 0) {
            return map;
        }
        final double mean = totalValue / totalArea;
        rho = new double[lx * ly];
        // Sea cells keep the mean density.
        Arrays.fill(rho, 1);
        final Coordinate center = new Coordinate();
        for (int row = 0; row < rows; row++) {
            final Geometry geometry = map.getGeometry(row);
            if (geometry instanceof Polygonal && geometry.getArea() > 0) {
                final double value = Math.max(density[row] / mean, 0.01);
                final IndexedPointInAreaLocator locator = new IndexedPointInAreaLocator(geometry);
                final Envelope envelope = geometry.getEnvelopeInternal();
                // Only cells in the region's envelope are tested; indices past the grid are cut
                // off. Where regions overlap, the later row wins a cell.
                for (int i = (int) ((envelope.getMinX() - x0) / cell); i <= (int) ((envelope.getMaxX() - x0) / cell) && i < lx; i++) {
                    for (int j = (int) ((envelope.getMinY() - y0) / cell); j <= (int) ((envelope.getMaxY() - y0) / cell) && j < ly; j++) {
                        center.x = x0 + (i + 0.5) * cell;
                        center.y = y0 + (j + 0.5) * cell;
                        if (locator.locate(center) == Location.INTERIOR) {
                            rho[i * ly + j] = value;
                        }
                    }
                }
            }
        }
        // Must follow the fill of rho, which it reads; velocities overwrites rho afterwards.
        transform();

        // Grid points (lx + 1) x (ly + 1), in cell units, carried along the flow
        final int nodes = (lx + 1) * (ly + 1);
        final double[] position = new double[2 * nodes];
        final double[] middle = new double[2 * nodes];
        for (int i = 0; i <= lx; i++) {
            for (int j = 0; j <= ly; j++) {
                // Grid point (i, j) starts at the cell corner (i, j).
                position[2 * (i * (ly + 1) + j)] = i;
                position[2 * (i * (ly + 1) + j) + 1] = j;
            }
        }
        // The decay rate of the slowest mode. Speed divided by it bounds how far a point can still
        // move. For lx = 96 the rate is about 0.00107.
        final double slowestRate = Math.PI * Math.PI / Math.max(lx * lx, ly * ly);
        // Diffusing for time t blurs like a Gaussian of variance 2t, so starting here applies the
        // sigma blur at no cost.
        double t = sigma * sigma / 2;
        for (int step = 0; step < MAXIMUM_STEPS; step++) {
            if (worker.isCancelled()) {
                return null;
            }
            final double speed = velocities(t);
            if (speed / slowestRate < TOLERANCE) {
                break;
            }
            // The fastest point moves a quarter cell per step.
            final double dt = 0.25 / speed;
            for (int n = 0; n < nodes; n++) {
                // Half step to the midpoint; the full step below uses the flow at the midpoint and
                // at half time.
                middle[2 * n] = position[2 * n] + dt / 2 * interpolate(vx, position[2 * n], position[2 * n + 1]);
                middle[2 * n + 1] = position[2 * n + 1] + dt / 2 * interpolate(vy, position[2 * n], position[2 * n + 1]);
            }
            // Overwrites vx and vy with the flow at the midpoint time; the returned speed is not
            // needed.
            velocities(t + dt / 2);
            for (int n = 0; n < nodes; n++) {
                position[2 * n] += dt * interpolate(vx, middle[2 * n], middle[2 * n + 1]);
                position[2 * n + 1] += dt * interpolate(vy, middle[2 * n], middle[2 * n + 1]);
            }
            t += dt;
        }
        // Also reached when the step limit is hit.
        return distort(map, position, x0, y0, cell);
    }

    /**
     * The distorted map: same rows, null where the input has no geometry.
     */
    public GeoModel getOutputMap() {
        return outputMap;
    }

    /**
     * Cosine transform of the density, with the inverse transform's weights folded in.
     */
    private void transform() {
        cosX = cosines(lx);
        cosY = cosines(ly);
        coefficients = new double[lx * ly];
        final double[] partial = new double[lx * ly];
        for (int k = 0; k < lx; k++) {
            for (int j = 0; j < ly; j++) {
                double sum = 0;
                for (int i = 0; i < lx; i++) {
                    sum += rho[i * ly + j] * cosX[i * lx + k];
                }
                // With the weight 1/n for k = 0 and 2/n otherwise, the inverse transform in
                // velocities is a plain sum.
                partial[k * ly + j] = sum * (k == 0 ? 1.0 : 2.0) / lx;
            }
        }
        for (int k = 0; k < lx; k++) {
            for (int l = 0; l < ly; l++) {
                double sum = 0;
                for (int j = 0; j < ly; j++) {
                    sum += partial[k * ly + j] * cosY[j * ly + l];
                }
                coefficients[k * ly + l] = sum * (l == 0 ? 1.0 : 2.0) / ly;
            }
        }
        // Sized for grid points, one more in each direction than cells.
        vx = new double[(lx + 1) * (ly + 1)];
        vy = new double[(lx + 1) * (ly + 1)];
    }

    /**
     * cos(pi k (i + 1/2) / n) at [i * n + k]: the basis sampled at the cell centres.
     */
    private static double[] cosines(int n) {
        final double[] result = new double[n * n];
        for (int i = 0; i < n; i++) {
            for (int k = 0; k < n; k++) {
                result[i * n + k] = Math.cos(Math.PI * k * (i + 0.5) / n);
            }
        }
        return result;
    }

    /**
     * Fills vx and vy at the grid points with the flow at time t and returns its largest speed.
     */
    private double velocities(double t) {
        // Each mode decays as exp(-(pi k / lx)^2 t - (pi l / ly)^2 t)
        final double[] partial = new double[lx * ly];
        for (int k = 0; k < lx; k++) {
            for (int l = 0; l < ly; l++) {
                // Uses the same rate as the mode decay; k = l = 0 never decays, which keeps the
                // total mass.
                final double rate = Math.PI * Math.PI * ((double) k * k / (lx * lx) + (double) l * l / (ly * ly));
                partial[k * ly + l] = coefficients[k * ly + l] * Math.exp(-rate * t);
            }
        }
        final double[] half = new double[lx * ly];
        for (int i = 0; i < lx; i++) {
            for (int l = 0; l < ly; l++) {
                double sum = 0;
                for (int k = 0; k < lx; k++) {
                    sum += cosX[i * lx + k] * partial[k * ly + l];
                }
                half[i * ly + l] = sum;
            }
        }
        for (int i = 0; i < lx; i++) {
            for (int j = 0; j < ly; j++) {
                double sum = 0;
                for (int l = 0; l < ly; l++) {
                    sum += half[i * ly + l] * cosY[j * ly + l];
                }
                // Replaces the initial density. From here on only the coefficients hold it.
                rho[i * ly + j] = sum;
            }
        }
        // A grid point's gradient and density come from its four cells; there is no flow across
        // the border, where the missing cells repeat the border cells.
        double speed = 0;
        for (int i = 0; i <= lx; i++) {
            // Border grid points reuse the border cells, which makes the normal gradient zero
            // there.
            final int left = Math.max(i - 1, 0) * ly;
            final int right = Math.min(i, lx - 1) * ly;
            for (int j = 0; j <= ly; j++) {
                final int below = Math.max(j - 1, 0);
                final int above = Math.min(j, ly - 1);
                final double r00 = rho[left + below], r10 = rho[right + below];
                final double r01 = rho[left + above], r11 = rho[right + above];
                // The cosine series can ring slightly below zero near sharp edges; the floor keeps
                // the division finite.
                final double r = Math.max((r00 + r10 + r01 + r11) / 4, 1e-3);
                final int n = i * (ly + 1) + j;
                // Central differences over the 2 x 2 cells, in cell units.
                vx[n] = -(r10 + r11 - r00 - r01) / 2 / r;
                vy[n] = -(r01 + r11 - r00 - r10) / 2 / r;
                speed = Math.max(speed, Math.hypot(vx[n], vy[n]));
            }
        }
        return speed;
    }

    /**
     * Bilinear interpolation of a grid point field at (x, y) in cell units.
     */
    private double interpolate(double[] field, double x, double y) {
        // Points are held inside the grid. Beyond it the border values apply.
        x = Math.max(0, Math.min(lx, x));
        y = Math.max(0, Math.min(ly, y));
        // Capped so x = lx uses the last cell with fx = 1, which keeps n + ly + 2 in range.
        final int i = Math.min((int) x, lx - 1);
        final int j = Math.min((int) y, ly - 1);
        final double fx = x - i;
        final double fy = y - j;
        final int n = i * (ly + 1) + j;
        return (1 - fx) * ((1 - fy) * field[n] + fy * field[n + 1])
                + fx * ((1 - fy) * field[n + ly + 1] + fy * field[n + ly + 2]);
    }

    /**
     * Moves the map's vertices with the grid.
     */
    private GeoModel distort(GeoModel map, double[] position, double x0, double y0, double cell) {
        final int rows = map.getRowCount();
        final Geometry[] geometries = new Geometry[rows];
        final double[] px = new double[position.length / 2];
        final double[] py = new double[position.length / 2];
        for (int n = 0; n < px.length; n++) {
            px[n] = position[2 * n];
            py[n] = position[2 * n + 1];
        }
        for (int row = 0; row < rows; row++) {
            final Geometry input = map.getGeometry(row);
            if (input != null) {
                // Densified to a cell, so edges bend with the flow rather than only their ends move
                geometries[row] = Densifier.densify(input, cell);
                geometries[row].apply((Coordinate c) -> {
                    // Map coordinates to cell units, to look up where that point of the grid has
                    // moved.
                    final double gx = (c.x - x0) / cell;
                    final double gy = (c.y - y0) / cell;
                    c.x = x0 + interpolate(px, gx, gy) * cell;
                    c.y = y0 + interpolate(py, gx, gy) * cell;
                });
                // Coordinates were changed in place, so cached data such as the envelope must be
                // dropped.
                geometries[row].geometryChanged();
            }
        }
        return new GeoModel() {
            public int getRowCount() {
                return rows;
            }

            public Geometry getGeometry(int row) {
                return geometries[row];
            }

            public Rectangle2D getBounds() {
                // The next pass lays out its grid on these bounds.
                return SimpleGeoModel.getBounds(this);
            }
        };
    }
}
