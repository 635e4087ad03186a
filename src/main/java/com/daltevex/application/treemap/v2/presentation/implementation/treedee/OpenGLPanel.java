/*
 * Draws a tree map as extruded prisms with JOGL on an AWT GLCanvas and maps the mouse back to the
 * node under it. reshape calls setup, which builds the projection; by default this is an
 * orthographic view with one unit per pixel, skewed by a 45-degree cavalier matrix. display calls
 * render, which draws each leaf as a coloured top with grey sides, labels branch nodes, and then
 * saves that frame's viewport and matrices. Arrow keys change xrot and yrot and repaint. Mouse
 * moves queue a GLRunnable that reads the depth under the cursor, unprojects it with the saved
 * matrices and sets the probed node, which the next frame draws in yellow.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treedee;

import com.jogamp.opengl.util.awt.TextRenderer;
import com.daltevex.treemap.NoTreeMapField;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.v2.model.MTreeMapModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.nio.FloatBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLRunnable;
import javax.media.opengl.awt.GLCanvas;
import javax.media.opengl.glu.GLU;

public class OpenGLPanel<N> extends GLCanvas implements TreeDeeView<N> {

    /**
     * When set, paint draws and prints how long each repaint took.
     */
    private boolean showTiming = true;
    private TextRenderer textRenderer;
    /**
     * Prism height for leaves when no height field is selected; at 0 such leaves are drawn flat.
     */
    private static double defaultHeight = 0.0d;
    /**
     * Rotations in degrees around X and Y, applied about the canvas centre; each arrow key press
     * changes one of them by 1.
     */
    public float xrot = 0.0f, yrot = 0.0f;
    /**
     * GL of the last rendered frame, which getMousePosition uses to read depth.
     */
    private GL2 gl;
    /**
     * The viewport and both matrices are captured at the end of render, so an unprojection matches
     * the frame that was drawn.
     */
    private int viewport[] = new int[4];
    private double modelViewMatrix[] = new double[16];
    private double projectionMatrix[] = new double[16];
    /**
     * The layout height of the last frame drawn, against which render mirrors the layout Y.
     */
    private float drawnHeight;
    private TreeDeeModel<N> model;
    private GLU glu = new GLU();
    /**
     * Point size of the label font; it is also the smallest label room and the drop from a node's
     * top edge to the label baseline.
     */
    private final int pixelBufferSize = 16;


    enum Projection {
        Perspective, Orthographic, PerspectiveCavalier, OrthographicCavalier
    }

    /**
     * Only setup reads this, so a change takes effect on the next reshape.
     */
    private Projection projection = Projection.OrthographicCavalier;

    public OpenGLPanel(GLCapabilities caps) {
        super(caps);
        addGLEventListener(new GLEventListener() {
            public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
                setup(drawable.getGL().getGL2(), width, height);
            }

            public void init(GLAutoDrawable drawable) {
                textRenderer = new TextRenderer(new Font("SansSerif", Font.PLAIN, pixelBufferSize));
                GL gl = drawable.getGL();

                /* Enables Depth Testing */
                gl.glEnable(GL2.GL_DEPTH_TEST);

                /* Enable Polygon Smoothing */
                gl.glEnable(GL2.GL_POLYGON_SMOOTH);

                /* Really Nice Perspective Calculations */
                gl.glHint(GL2.GL_PERSPECTIVE_CORRECTION_HINT, GL2.GL_NICEST);

                /* Really Nice Polygon Smoothing */
                gl.glHint(GL2.GL_POLYGON_SMOOTH_HINT, GL2.GL_NICEST);

                gl.glEnable(GL2.GL_DEPTH);

                // Multisampling has an effect only if the capabilities given to the constructor
                // include sample buffers.
                gl.glEnable(GL2.GL_MULTISAMPLE);
                gl.getGL2().glShadeModel(GL2.GL_SMOOTH);

                gl.glHint(GL2.GL_POINT_SMOOTH_HINT, GL2.GL_NICEST);
                gl.glHint(GL2.GL_LINE_SMOOTH_HINT, GL2.GL_NICEST);
                gl.glHint(GL2.GL_POLYGON_SMOOTH_HINT, GL2.GL_NICEST);
                gl.glHint(GL2.GL_PERSPECTIVE_CORRECTION_HINT, GL2.GL_NICEST);

                // The colour buffer is cleared to black, so anything not covered by a prism or
                // label stays black.
                gl.glClearColor(0f, 0f, 0f, 0f);
            }

            public void dispose(GLAutoDrawable drawable) {
            }

            public void display(GLAutoDrawable drawable) {
                render(drawable.getGL().getGL2(), drawable.getWidth(), drawable.getHeight());
            }
        });
        addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
                // Arrow keys turn the view by one degree; any key press repaints.
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_LEFT:
                        yrot -= 1;
                        break;
                    case KeyEvent.VK_RIGHT:
                        yrot += 1;
                        break;
                    case KeyEvent.VK_UP:
                        xrot += 1;
                        break;
                    case KeyEvent.VK_DOWN:
                        xrot -= 1;
                        break;
                }
                repaint();
            }

            public void keyReleased(KeyEvent e) {
            }
        });

        addMouseMotionListener(new MouseMotionListener() {
            public void mouseDragged(MouseEvent e) {
            }

            public void mouseMoved(final MouseEvent e) {
                // The pick runs right after the next frame, where the GL context is current and
                // the saved viewport and matrices are those of that frame. getMousePosition flips
                // Y from AWT coordinates to GL coordinates against the viewport.
                invoke(false, new GLRunnable() {
                    public boolean run(GLAutoDrawable drawable) {
                        // Without a tree map model nothing is drawn, and nothing is probed.
                        if (model.getTreeMapModel() != null) {
                            model.getTreeMapModel().setProbing(getMousePosition(e.getX(), e.getY()));
                        }
                        return true;
                    }
                });
                repaint();
            }
        });
        // Created here, so the listeners above, which run later on events, find a model object.
        model = new TreeDeeModel<N>();
    }

    public Component getComponent() {
        return this;
    }

    public N getMousePosition(int x, int y) {
        double position[] = new double[4];

        // This uses the viewport, matrices and GL saved by the last render, so it is called only
        // from a GLRunnable, which runs after a frame while the GL context is current.
        float wx = x, wy = viewport[3] - y;
        FloatBuffer buf = FloatBuffer.allocate(1);
        // Reads the depth value at that window pixel from the frame just drawn; with a viewport
        // height of 600, mouse y 100 is window row 500.
        gl.glReadPixels((int) wx, (int) wy, 1, 1, GL2.GL_DEPTH_COMPONENT, GL2.GL_FLOAT, buf);
        float wz = buf.get(0);
        // gluUnProject inverts the saved projection and modelview, giving the point in the
        // coordinates render drew in, where layout Y is still mirrored.
        boolean worked = glu.gluUnProject(wx, wy, wz, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, position, 0);
        // The world X and Y are truncated to ints and looked up in the treemap layout coordinates,
        // in which Y is mirrored back against the height that render drew. The depth result is
        // not used for the lookup.
        N node = (N) model.getTreeMapModel().getNode(new Point((int) position[0], (int) (drawnHeight - position[1])));
        System.out.println("x: " + position[0] + ", y: " + position[1] + ", z: " + position[2] + " worked? " + worked);
        return node;

    }

    @Override
    public void paint(Graphics g) {
        long start = System.currentTimeMillis();
        // The elapsed time covers the call to super.paint; the result is drawn over the frame with
        // AWT Graphics.
        super.paint(g);

        if (showTiming) {
            g.setColor(Color.RED);
            String str = (System.currentTimeMillis() - start) + " milliseconds";
            g.drawString(str, 5, getSize().height - 5);
            System.out.println(str);
        }
    }

    public void setModel(MTreeMapModel<N> model) {
        // Frames follow model changes only through this listener: each change repaints, and render
        // reads the model again.
        this.model.setTreeMapModel(model);
        this.model.addListener(new ThreeDeeListener() {
            public void modelChanged() {
                repaint();
            }
        });
    }

    /**
     * Sets the projection for a canvas of the given size, then leaves MODELVIEW as the current
     * mode with identity, which render relies on when it calls glLoadIdentity.
     */
    protected void setup(GL2 gl, int width, int height) {
        gl.glMatrixMode(GL2.GL_PROJECTION); // choose projection matrix
        gl.glLoadIdentity(); // reset matrix

        double value = 45d;
        // Given in row order, hence glMultTransposeMatrixd: x' = x - z cos 45 and y' = y + z sin
        // 45, so height is drawn at full length along a 45-degree diagonal; a top at height 100
        // moves about 70.7 left and 70.7 up.
        double[] matrix = {
                1,
                0,
                -1 * Math.cos(Math.toRadians(value)),
                0,
                0,
                1,
                Math.sin(Math.toRadians(value)),
                0,
                0,
                0,
                1,
                0,
                0,
                0,
                0,
                1
        };

        // The aspect ratio is used only by the perspective cases.
        float ratio = (float) getWidth() / (float) getHeight();

        switch (projection) {
            case Perspective:
                glu.gluPerspective(90.0f, ratio, 1.0f, 100000.0f);
                // The eye is 400 units in front of the canvas centre, looks straight at it and has
                // Y up.
                glu.gluLookAt(getWidth() / 2, getHeight() / 2, 400, getWidth() / 2, getHeight() / 2, 0.0f, 0.0f, 1.0f, 0.0f);
                break;
            case Orthographic:
                // One unit per pixel with the origin at the bottom left, which is why render
                // mirrors layout Y; the wide near and far range keeps tall or deep prisms from
                // being clipped.
                gl.glOrthof(0, width, 0, height, -10000000, 100000000);
                break;
            case PerspectiveCavalier:
                glu.gluPerspective(90.0f, ratio, 1.0f, 100000.0f);
                glu.gluLookAt(getWidth() / 2, getHeight() / 2, 400, getWidth() / 2, getHeight() / 2, 0.0f, 0.0f, 1.0f, 0.0f);
                gl.glMultTransposeMatrixd(matrix, 0);
                break;
            case OrthographicCavalier:
                gl.glOrthof(0, width, 0, height, -10000000, 100000000);
                gl.glMultTransposeMatrixd(matrix, 0);
                break;
        }

        gl.glMatrixMode(GL2.GL_MODELVIEW); // choose modelview matrix
        gl.glLoadIdentity(); // reset matrix

        gl.glViewport(0, 0, width, height); // reset viewport
        gl.glEnable(GL.GL_DEPTH_TEST);
    }

    /**
     * Draws one frame of the model and saves its matrices; setup must have run first, so that the
     * projection and matrix mode are in place.
     */
    protected void render(GL2 gl, int renderWidth, int renderHeight) {
        this.gl = gl;

        gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        // The rotations pivot on the canvas centre, not the bottom-left origin; because of the
        // product order, vertices get the Y rotation first and then the X rotation.
        gl.glTranslatef(getWidth() / 2, getHeight() / 2, 0.0f);
        gl.glRotatef(xrot, 1.0f, 0f, 0f);
        gl.glRotatef(yrot, 0f, 1.0f, 0f);
        gl.glTranslatef(-getWidth() / 2, -getHeight() / 2, 0.0f);

        MTreeMapModel treeMapModel = model.getTreeMapModel();
        if (treeMapModel != null) {
            N root = (N) treeMapModel.getRoot();
            if (root != null) {
                Rectangle2D bounds = treeMapModel.getBounds(root);
                if (bounds != null) {
                    float globalWidth = (float) bounds.getWidth();
                    float globalHeight = (float) bounds.getHeight();
                    // Saved for getMousePosition, which mirrors Y back using the height of the
                    // frame it picks in.
                    drawnHeight = globalHeight;

                    TreeMapField heightVariable = treeMapModel.getSettings().getHeightVariableSelection().getSelected();
                    double maximumHeight = 0.0;
                    // With no height field the maximum becomes defaultHeight, but then only
                    // defaultHeight is used, so nothing is divided by it.
                    if (heightVariable instanceof NoTreeMapField) {
                        maximumHeight = defaultHeight;
                    } else {
                        maximumHeight = treeMapModel.getNumericMax(heightVariable);
                    }

                    for (Object o : treeMapModel.preorderEnumeration(root)) {
                        Rectangle2D b = treeMapModel.getBounds(o);
                        // Nodes of size 0 are given no shape, so they get no prism and no label.
                        if (b == null) {
                            continue;
                        }
                        float width = (float) b.getWidth();
                        float height = (float) b.getHeight();
                        float x = (float) b.getX();
                        float y = (float) b.getY();

                        if (treeMapModel.isLeaf(o)) {

                            float localHeight = (float) defaultHeight;
                            if (!(heightVariable instanceof NoTreeMapField)) {
                                Object value = heightVariable.getValue(o);
                                if (value != null) {
                                    // Height is proportional to the value, and the maximum value
                                    // reaches maximumHeight * 2 * the shorter side of the settings
                                    // dimension; value 50 of maximum 200, maximumHeight 0.1 and
                                    // dimension 800 by 600 give 0.25 * 0.1 * 2 * 600 = 30 units.
                                    localHeight = (float) (((Number) value).floatValue() / (float) maximumHeight * treeMapModel.getSettings().getMaximumHeight() * 2.0 * Math.min(treeMapModel.getSettings().getDimension().getWidth(), treeMapModel.getSettings().getDimension().getHeight()));
                                }
                            }
                            Color color;
                            // Compared by reference, so only the exact probed object is
                            // highlighted.
                            if (treeMapModel.getProbing() == o) {
                                color = Color.yellow;
                            } else {
                                color = treeMapModel.getColor(o);
                            }

                            // Layout Y grows downward and GL Y grows upward, so each Y is mirrored
                            // against the root height; with a root height of 600, a leaf at y 0
                            // with height 50 spans GL y 600 down to 550.
                            float x1 = x;
                            float y1 = globalHeight - y;
                            float x2 = x + width;
                            float y2 = globalHeight - y;
                            float x3 = x + width;
                            float y3 = globalHeight - (y + height);
                            float x4 = x;
                            float y4 = globalHeight - (y + height);

                            // The top face sits at the leaf's height in its own colour; the five
                            // grey quads that follow are the left, right, upper and lower sides
                            // and the base at z = 0.
                            gl.glBegin(GL2.GL_QUADS); //Start drawing a quad primitive
                            gl.glColor3f(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f);
                            gl.glVertex3f(x1, y1, localHeight);
                            gl.glVertex3f(x2, y2, localHeight);
                            gl.glVertex3f(x3, y3, localHeight);
                            gl.glVertex3f(x4, y4, localHeight);
                            gl.glEnd(); //Done drawing the quad

                            Color sideColor = Color.gray;
                            gl.glBegin(GL2.GL_QUADS); //Start drawing a quad primitive
                            gl.glColor4f(sideColor.getRed() / 255f, sideColor.getGreen() / 255f, sideColor.getBlue() / 255f, 0.5f);
                            gl.glVertex3f(x1, y1, localHeight);
                            gl.glVertex3f(x1, y1, 0.0f);
                            gl.glVertex3f(x4, y4, 0.0f);
                            gl.glVertex3f(x4, y4, localHeight);
                            gl.glEnd(); //Done drawing the quad

                            gl.glBegin(GL2.GL_QUADS); //Start drawing a quad primitive
                            gl.glColor4f(sideColor.getRed() / 255f, sideColor.getGreen() / 255f, sideColor.getBlue() / 255f, 0.5f);
                            gl.glVertex3f(x2, y2, localHeight);
                            gl.glVertex3f(x2, y2, 0.0f);
                            gl.glVertex3f(x3, y3, 0.0f);
                            gl.glVertex3f(x3, y3, localHeight);
                            gl.glEnd(); //Done drawing the quad

                            gl.glBegin(GL2.GL_QUADS); //Start drawing a quad primitive
                            gl.glColor4f(sideColor.getRed() / 255f, sideColor.getGreen() / 255f, sideColor.getBlue() / 255f, 0.5f);
                            gl.glVertex3f(x1, y1, localHeight);
                            gl.glVertex3f(x1, y1, 0.0f);
                            gl.glVertex3f(x2, y2, 0.0f);
                            gl.glVertex3f(x2, y2, localHeight);
                            gl.glEnd(); //Done drawing the quad

                            gl.glBegin(GL2.GL_QUADS); //Start drawing a quad primitive
                            gl.glColor4f(sideColor.getRed() / 255f, sideColor.getGreen() / 255f, sideColor.getBlue() / 255f, 0.5f);
                            gl.glVertex3f(x4, y4, localHeight);
                            gl.glVertex3f(x4, y4, 0.0f);
                            gl.glVertex3f(x3, y3, 0.0f);
                            gl.glVertex3f(x3, y3, localHeight);
                            gl.glEnd(); //Done drawing the quad

                            gl.glBegin(GL2.GL_QUADS); //Start drawing a quad primitive
                            gl.glColor4f(sideColor.getRed() / 255f, sideColor.getGreen() / 255f, sideColor.getBlue() / 255f, 0.5f);
                            gl.glVertex3f(x1, y1, 0.0f);
                            gl.glVertex3f(x2, y2, 0.0f);
                            gl.glVertex3f(x3, y3, 0.0f);
                            gl.glVertex3f(x4, y4, 0.0f);
                            gl.glEnd(); //Done drawing the quad

                        } else {
                            if (!treeMapModel.isRoot(o)) {
                                // Branch nodes other than the root get their text as a label; a
                                // node whose text is null or empty gets none.
                                String text = o.toString();
                                if (text != null && text.length() > 0) {
                                    float leftOffset = 0.0f;
                                    double y2 = 0.2;
                                    // A label is drawn only where 16 is at most a fifth of the
                                    // node height, so the node must be at least 80 units tall; a
                                    // 100-tall node gets one and a 60-tall node does not.
                                    if (pixelBufferSize <= height * y2) {
                                        textRenderer.begin3DRendering();
                                        textRenderer.setColor(Color.lightGray);
                                        // The baseline is 16 units below the node's mirrored top
                                        // edge at its left side, at z = 0 and scale 1, so a
                                        // 16-point line fits just inside the top of the rectangle.
                                        textRenderer.draw3D(text, (int) (x + leftOffset), (int) (globalHeight - y - pixelBufferSize), 0.0f, 1.0f);
                                        textRenderer.end3DRendering();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Captured after drawing, when the modelview still holds the rotation because the loop
        // never changes it, so getMousePosition unprojects with this frame's transforms; fresh
        // arrays are allocated each frame.
        viewport = new int[4];
        projectionMatrix = new double[16];
        gl.glGetDoublev(GL2.GL_PROJECTION_MATRIX, projectionMatrix, 0);
        gl.glGetIntegerv(GL2.GL_VIEWPORT, viewport, 0);
        modelViewMatrix = new double[16];
        gl.glGetDoublev(GL2.GL_MODELVIEW_MATRIX, modelViewMatrix, 0);
    }
}
