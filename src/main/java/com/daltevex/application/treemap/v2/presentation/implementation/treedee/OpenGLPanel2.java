/*
 * Renders a tree map model as a 3D scene on a JOGL canvas: each leaf becomes a box whose base is
 * its rectangle and whose height comes from the selected height field, and branches that are tall
 * enough get a flat text label. A TreeDeeModel wraps the tree map model, and each change to it
 * rebuilds two maps between nodes and their preorder index. The leaf drawing pushes those indexes
 * as GL selection names, and picking maps them back to nodes. Key, drag and wheel input change
 * yaw, pitch and view distance and then repaint. Mouse moves and clicks set a pending pick, which
 * display resolves in GL selection mode before drawing and then sets as the probed node.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treedee;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.util.awt.TextRenderer;
import com.daltevex.treemap.NoTreeMapField;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.v2.model.MTreeMapModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLProfile;
import javax.media.opengl.awt.GLCanvas;
import javax.media.opengl.glu.GLU;

public class OpenGLPanel2<N> extends GLCanvas implements TreeDeeView<N> {
    /**
     * When set, paint writes the time each repaint took in red at the bottom-left of the canvas
     * and prints it to standard output.
     */
    private boolean showTiming = false;

    /**
     * Modes handled by updateProjection; pickNode always builds a perspective pick projection,
     * whatever mode is set here.
     */
    enum Projection {
        Perspective,
        Orthographic,
        PerspectiveCavalier,
        OrthographicCavalier
    }

    /* Base size and zoom factor of the model. */
    private static float baseSize = 10.0f;
    /**
     * The wheel keeps the view distance between baseSize and baseSize * zoomFactor, which is 10 to
     * 20 with these values, and the distance starts at the far end.
     */
    private static float zoomFactor = 2.0f;

    /* Parameters for view field, near clipping plane, and far clipping plane (for perspective projection). */
    private static float fieldOfView = 50.0f;
    /**
     * Used by both updateProjection and pickNode, so the pick frustum matches the Perspective
     * view.
     */
    private static float nearPlane = 1.0f;
    private static float farPlane = 100.0f;

    /* Parameters for the height of nodes. */
    private static float defaultLeafHeight = 1.0f;
    /**
     * The tallest leaf is scaled to baseSize * heightScale = 5 units; defaultLeafHeight applies
     * when no height field is selected or a value is null, and with no field the z scale is 0, so
     * the map lies flat.
     */
    private static float heightScale = 0.5f;

    /* Initial pitch. */
    private static float initialPitch = -60.0f;

    /* Rotation step size. */
    private static float yawStep = 1.0f;
    /**
     * Degrees per arrow key press, and per pixel of mouse drag.
     */
    private static float pitchStep = 1.0f;

    /* Internal settings. */
    private float pitch = initialPitch;
    private float yaw = 0.0f;
    private float viewDistance = baseSize * zoomFactor;
    /**
     * Set by the wheel handler on the AWT thread; the next drawScene or pickNode rebuilds the
     * projection on the GL thread and then clears the flag.
     */
    private boolean projectionDirty = false;
    /**
     * Last pointer position seen by a press or drag, so that each drag event rotates only by the
     * pixels moved since the previous event.
     */
    private int lastMouseX, lastMouseY;
    
    private GLU glu = new GLU();
    /**
     * Cached in initGL so that pickNode can issue GL calls; it is only usable while the context is
     * current, as it is inside display.
     */
    private GL2 gl;

    private TreeDeeModel<N> model;

    /*
     * Node picking
     */

    private Map<Integer, N> indexToNode;
    /**
     * Both maps are rebuilt together on every model change from a preorder walk, so a node's index
     * is its preorder position counted from 0; leaves push this index as their GL name.
     */
    private Map<N, Integer> nodeToIndex;

    private int pickX, pickY;
    /**
     * Window coordinates of the last mouse move or click, with y flipped to GL's bottom-left
     * origin; pickPending asks the next display call to resolve them.
     */
    private boolean pickPending = false;

    private TextRenderer textRenderer;
    /**
     * A branch label is drawn only when its rectangle is at least five times this height in tree
     * map units, which is 80 here.
     */
    private final int fontSize = 16;

    /*
     * Projection
     */

    private Projection projection = Projection.Perspective;


    public OpenGLPanel2() {
        this(createCapabilities());
    }

    /**
     * Requests an alpha channel, 4-sample multisampling and 16-bit accumulation channels from the
     * default profile; GL_MULTISAMPLE in initGL works on the multisample buffer requested here.
     */
    private static GLCapabilities createCapabilities() {
        GLProfile profile = GLProfile.getDefault();
        GLCapabilities capabilities = new GLCapabilities(profile);
        capabilities.setAlphaBits(8);
        capabilities.setSampleBuffers(true);
        capabilities.setNumSamples(4); // 4, 8, 12, 16
        capabilities.setAccumAlphaBits(16);
        capabilities.setAccumBlueBits(16);
        capabilities.setAccumGreenBits(16);
        capabilities.setAccumRedBits(16);

        return capabilities;
    }

    /**
     * Wires up the GL callbacks, the input listeners and the model listener; until setModel is
     * called, drawScene draws nothing and the node maps stay null.
     */
    public OpenGLPanel2(GLCapabilities capabilities) {
        super(capabilities);

        addGLEventListener(new GLEventListener() {
            @Override
            public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
                // Rebuilds the projection on every resize, because the aspect ratio comes from the
                // current width and height.
                updateProjection(drawable.getGL().getGL2());
            }

            @Override
            public void init(GLAutoDrawable drawable) {
                initGL(drawable.getGL().getGL2());
            }

            @Override public void dispose(GLAutoDrawable glAutoDrawable) {}

            @Override
            public void display(GLAutoDrawable drawable) {
                // Picking runs before the visible draw so the probed node is already highlighted
                // in yellow in this same frame. It waits for a tree map model, whose change builds
                // the node maps it reads.
                if (pickPending && model.getTreeMapModel() != null) {
                    N node = pickNode(pickX, pickY);
                    // findNearestHit returns null when nothing is under the pointer, so null is
                    // passed as the selection in that case.
                    model.getTreeMapModel().getProbingSelection().setSelected(node);

                    pickPending = false;
                }

                drawScene(drawable.getGL().getGL2());
            }

        });

        addInputListeners();

        model = new TreeDeeModel<N>();
        model.addListener(new ThreeDeeListener() {
            @Override
            public void modelChanged() {
                indexToNode = new HashMap<Integer, N>();
                nodeToIndex = new HashMap<N, Integer>();

                final MTreeMapModel<N> treeMapModel = model.getTreeMapModel();
                if (treeMapModel != null) {
                    N root = treeMapModel.getRoot();
                    if (root != null) {
                        // The root gets 0, its first child 1, that child's first child 2, and so
                        // on, so every node, root and branches included, has exactly one index.
                        int index = 0;
                        for (N node : treeMapModel.preorderEnumeration(root)) {
                            indexToNode.put(index, node);
                            nodeToIndex.put(node, index);
                            index++;
                        }
                    }
                }

                repaint();
            }
        });
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public void setModel(MTreeMapModel<N> treeMapModel) {
        model.setTreeMapModel(treeMapModel);
    }

    /**
     * Loads a fresh projection matrix for the current mode and leaves GL in projection matrix
     * mode; drawScene switches back to the model view before drawing.
     */
    private void updateProjection(GL2 gl) {
        double angle = 45;
        // Shears x and y by depth: at 45 degrees a point at depth z moves about -0.707z in x and
        // +0.707z in y, which gives the oblique cavalier look. It is written row by row because
        // glMultTransposeMatrixd takes row-major order.
        double[] cavalierMatrix = {
                1, 0, -1 * Math.cos(Math.toRadians(angle)), 0,
                0, 1, Math.sin(Math.toRadians(angle)), 0,
                0, 0, 1, 0,
                0, 0, 0, 1
        };

        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glLoadIdentity();

        float aspectRatio = (float) getWidth() / (float) getHeight();

        // Half-extents for the orthographic modes: 10 * 1.5 / 2 = 7.5 wide, and on an 800 x 600
        // canvas 7.5 / 1.333 * 1.5 = 8.44 high.
        float visibleWidth = baseSize * 1.5f / 2;
        float visibleHeight = visibleWidth / aspectRatio * 1.5f;

        switch (projection) {
            case Perspective:
                // The camera is folded into the projection matrix, so the model view only holds
                // the model's rotation, scale and centring; viewDistance moves the eye along z.
                glu.gluPerspective(fieldOfView, aspectRatio, nearPlane, farPlane);

                glu.gluLookAt(
                        0, 0, viewDistance,
                        0, 0, 0,
                        0, 1, 0
                );
                break;
            case Orthographic:
                gl.glOrthof(-visibleWidth, visibleWidth, -visibleHeight, visibleHeight, -100, 100);
                break;
            case PerspectiveCavalier:
                // Uses a 90 degree frustum with the eye 400 units in front of the canvas centre,
                // measured in pixel-sized units rather than the baseSize units of the other modes.
                glu.gluPerspective(90, aspectRatio, 1, 100000);

                glu.gluLookAt(
                        (getWidth()/2), (getHeight()/2), 400,
                        (getWidth()/2), (getHeight()/2), 0,
                        0, 1, 0
                );

                gl.glMultTransposeMatrixd(cavalierMatrix, 0);
                break;
            case OrthographicCavalier:
                gl.glOrthof(-visibleWidth, visibleWidth, -visibleHeight, visibleHeight, -100, 100);

                gl.glMultTransposeMatrixd(cavalierMatrix, 0);
                break;
        }
    }

    /**
     * Runs from init once per GL context: it caches the GL object, creates the text renderer and
     * sets the fixed render state that every frame relies on.
     */
    private void initGL(GL2 gl) {
        this.gl = gl;

        textRenderer = new TextRenderer(new Font("SansSerif", Font.PLAIN, fontSize));

        /* Depth test. */
        gl.glEnable(GL2.GL_DEPTH_TEST);

        /* Counter-clockwise front faces, face culling enabled. */
        gl.glFrontFace(GL2.GL_CCW);
        // Culling removes faces that appear clockwise on screen, so each box quad is listed
        // counter-clockwise as seen from outside, as the top quad v3, v2, v1, v0 is when seen from
        // above.
        gl.glEnable(GL2.GL_CULL_FACE);

        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        float[] vValues = new float[4];

        vValues[0] = -1.0f;
        vValues[1] = 0.0f;
        vValues[2] = 1.0f;
        vValues[3] = 0.0f;
        // A w of 0 makes both lights directional; light 0 comes from the left front at full
        // strength and light 1 from the right front at 0.3, so opposite walls get different
        // shading.
        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_POSITION, vValues, 0);

        vValues[0] = 1.0f;
        vValues[1] = 1.0f;
        vValues[2] = 1.0f;
        vValues[3] = 1.0f;
        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_DIFFUSE, vValues, 0);
        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_SPECULAR, vValues, 0);
        gl.glEnable(GL2.GL_LIGHT0);

        vValues[0] = 1.0f;
        vValues[1] = 0.0f;
        vValues[2] = 1.0f;
        vValues[3] = 0.0f;
        gl.glLightfv(GL2.GL_LIGHT1, GL2.GL_POSITION, vValues, 0);

        vValues[0] = 0.3f;
        vValues[1] = 0.3f;
        vValues[2] = 0.3f;
        vValues[3] = 0.3f;
        gl.glLightfv(GL2.GL_LIGHT1, GL2.GL_DIFFUSE, vValues, 0);
        gl.glLightfv(GL2.GL_LIGHT1, GL2.GL_SPECULAR, vValues, 0);
        gl.glEnable(GL2.GL_LIGHT1);


        gl.glEnable(GL2.GL_LIGHTING);
        gl.glEnable(GL2.GL_COLOR_MATERIAL);
        // The glColor calls in drawTreeMap then set the ambient and diffuse material, so lit boxes
        // keep their node colours.
        gl.glColorMaterial(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE);

        // drawScene scales x, y and z by different amounts, which would otherwise stretch the unit
        // normals set for each face and distort the lighting.
        gl.glEnable(GL2.GL_NORMALIZE);
        gl.glEnable(GL2.GL_MULTISAMPLE);

        gl.glShadeModel(GL2.GL_SMOOTH);

        gl.glHint(GL2.GL_POINT_SMOOTH_HINT, GL2.GL_NICEST);
        gl.glHint(GL2.GL_LINE_SMOOTH_HINT, GL2.GL_NICEST);
        gl.glHint(GL2.GL_POLYGON_SMOOTH_HINT, GL2.GL_NICEST);
        gl.glHint(GL2.GL_PERSPECTIVE_CORRECTION_HINT, GL2.GL_NICEST);
    }

    /**
     * Sets the model view to rotate, scale and centre the tree map, then draws it. It runs for
     * display and also inside pickNode in selection mode, where the same calls produce hits
     * instead of pixels.
     */
    private void drawScene(GL2 gl) {
        /* Update the projection matrix if necessary. */
        if (projectionDirty) {
            updateProjection(gl);
            projectionDirty = false;
        }

        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glLoadIdentity();

        MTreeMapModel<N> treeMapModel = this.model.getTreeMapModel();
        // With no model, root or root bounds, the buffers are not cleared and nothing is drawn.
        if (treeMapModel != null) {
            N root = treeMapModel.getRoot();
            if (root != null) {
                Rectangle2D treeMapBounds = treeMapModel.getBounds(root);

                if (treeMapBounds != null) {
                    gl.glClear(GL2.GL_COLOR_BUFFER_BIT | GL2.GL_DEPTH_BUFFER_BIT);
                    gl.glLoadIdentity();

                    float treeMapWidth = (float) treeMapBounds.getWidth();
                    float treeMapHeight = (float) treeMapBounds.getHeight();

                    /* Size of the model. */
                    float size = baseSize / Math.max(treeMapWidth, treeMapHeight);

                    TreeMapField heightField = treeMapModel.getSettings().getHeightVariableSelection().getSelected();

                    /* Scale Z. */
                    float heightScalingFactor = 1;
                    if (heightField instanceof NoTreeMapField) {
                        heightScalingFactor = 0;
                    } else {
                        // The field's maximum becomes 5 units high: with a maximum of 200 each
                        // unit scales by 1 / 200 * 10 * 0.5 = 0.025.
                        heightScalingFactor = 1.0f / treeMapModel.getNumericMax(heightField).floatValue() * baseSize * heightScale;
                    }

                    /* Rotate. */
                    gl.glRotatef(yaw, 0, 1, 0);
                    // Vertices go through these steps in reverse order of the calls: they are
                    // centred, scaled, tilted by pitch about x, and then turned by yaw about the
                    // view's vertical axis.
                    gl.glRotatef(pitch, 1, 0, 0);

                    gl.glScalef(size, size, heightScalingFactor);

                    /* Move to origin. */
                    gl.glTranslatef(-treeMapWidth / 2.0f, -treeMapHeight / 2.0f, 0);

                    /* Draw. */
                    drawTreeMap(gl, treeMapModel);
                }
            }
        }
    }

    /**
     * Walks every node in preorder. Leaves become closed boxes from z 0 up to their height, and
     * non-root branches may get a label at z 0. Bounds y grows downward, so y is flipped against
     * the map height to put the first row at the top.
     */
    private void drawTreeMap(GL2 gl, MTreeMapModel<N> model) {
        final N root = model.getRoot();
        final Rectangle2D bounds = model.getBounds(root);
        final float treeMapWidth = (float) bounds.getWidth();
        final float treeMapHeight = (float) bounds.getHeight();

        final TreeMapField heightField = model.getSettings().getHeightVariableSelection().getSelected();

        for (N user : model.preorderEnumeration(root)) {
            Rectangle2D r = model.getBounds(user);
            // Nodes of size 0 are given no shape, so they get no box and no label.
            if (r == null) {
                continue;
            }
            float w = (float) r.getWidth();
            float h = (float) r.getHeight();
            float x = (float) r.getX();
            float y = (float) r.getY();

            if (model.isLeaf(user)) {
                // Draw
                gl.glPushName(nodeToIndex.get(user));

                // Get the height
                float z = defaultLeafHeight;
                if (!(heightField instanceof NoTreeMapField)) {
                    final Object value = heightField.getValue(user);
                    if (value != null) {
                        // The value must be a Number; the raw value is used here, and drawScene's
                        // z scale makes it relative to the field maximum.
                        z = ((Number)value).floatValue();
                    }
                }

                /*
                 * Vertices
                 */
                float v0x = x;
                // Seen from above, v0 is top-left, v1 top-right, v2 bottom-right and v3
                // bottom-left: a rectangle at x 10, y 20, 30 wide and 40 high in a 100-high map
                // gives v0 (10, 80) and v2 (40, 40).
                float v0y = treeMapHeight - y;
                float v1x = x + w;
                float v1y = treeMapHeight - y;
                float v2x = x + w;
                float v2y = treeMapHeight - (y + h);
                float v3x = x;
                float v3y = treeMapHeight - (y + h);

                final Color fillColor;
                final Color wallColor;
                // The probed node is matched by identity and drawn all in yellow; other leaves use
                // the model colour with gray walls.
                if (model.getProbing() == user) {
                    fillColor = Color.yellow;
                    wallColor = Color.yellow;
                } else {
                    fillColor = model.getColor(user);
                    wallColor = Color.gray;
                }

                /*
                 * Top
                 */
                gl.glNormal3f(0, 0, 1f);
                gl.glColor3f(fillColor.getRed() / 255.0f, fillColor.getGreen() / 255.0f, fillColor.getBlue() / 255.0f);
                gl.glBegin(GL2.GL_QUADS);
                gl.glVertex3f(v3x, v3y, z);
                gl.glVertex3f(v2x, v2y, z);
                gl.glVertex3f(v1x, v1y, z);
                gl.glVertex3f(v0x, v0y, z);
                gl.glEnd();

                // The five faces below share this colour; the one named front lies at z 0 facing
                // -z and closes the box from underneath.
                gl.glColor3f(wallColor.getRed() / 255.0f, wallColor.getGreen() / 255.0f, wallColor.getBlue() / 255.0f);

                /*
                 * Left side
                 */
                gl.glNormal3f(-1, 0, 0);
                gl.glBegin(GL2.GL_QUADS);
                gl.glVertex3f(v0x, v0y, 0);
                gl.glVertex3f(v3x, v3y, 0);
                gl.glVertex3f(v3x, v3y, z);
                gl.glVertex3f(v0x, v0y, z);
                gl.glEnd();

                /*
                 * Right side
                 */
                gl.glNormal3f(1, 0, 0);
                gl.glBegin(GL2.GL_QUADS);
                gl.glVertex3f(v2x, v2y, 0);
                gl.glVertex3f(v1x, v1y, 0);
                gl.glVertex3f(v1x, v1y, z);
                gl.glVertex3f(v2x, v2y, z);
                gl.glEnd();

                /*
                 * Top side
                 */
                gl.glNormal3f(0, 1, 0);
                gl.glBegin(GL2.GL_QUADS);
                gl.glVertex3f(v1x, v1y, 0);
                gl.glVertex3f(v0x, v0y, 0);
                gl.glVertex3f(v0x, v0y, z);
                gl.glVertex3f(v1x, v1y, z);
                gl.glEnd();

                /*
                 * Bottom side
                 */
                gl.glNormal3f(0, -1, 0);
                gl.glBegin(GL2.GL_QUADS);
                gl.glVertex3f(v3x, v3y, 0);
                gl.glVertex3f(v2x, v2y, 0);
                gl.glVertex3f(v2x, v2y, z);
                gl.glVertex3f(v3x, v3y, z);
                gl.glEnd();

                /*
                 * Front side
                 */
                gl.glNormal3f(0, 0, -1f);
                gl.glBegin(GL2.GL_QUADS);
                gl.glVertex3f(v0x, v0y, 0);
                gl.glVertex3f(v1x, v1y, 0);
                gl.glVertex3f(v2x, v2y, 0);
                gl.glVertex3f(v3x, v3y, 0);
                gl.glEnd();

                // Pops the name pushed above, so the stack is empty between leaves and each hit
                // record holds exactly one name.
                gl.glPopName();
            } else {
                // The root is never labelled; a branch needs a non-empty string and a rectangle at
                // least 80 tall (16 / 0.2).
                if (!model.isRoot(user)) {
                    // Draw label
                    String label = user.toString();
                    if ((label != null) && (label.length() > 0)) {
                        if (fontSize <= h * 0.2) {
                            textRenderer.begin3DRendering();
                            textRenderer.setColor(Color.lightGray);
                            // The label sits at the branch's top-left corner, one font size below
                            // the top edge, in tree map units on the z 0 plane.
                            textRenderer.draw3D(label, (int) (x), (int) (treeMapHeight - y - fontSize), 0, 1.0f);
                            textRenderer.end3DRendering();
                        }
                    }
                }
            }
        }
    }

    /**
     * The handlers run on the AWT thread and only change fields and call repaint; GL work happens
     * later in display, which reads those fields.
     */
    private void addInputListeners() {
        addKeyListener(new KeyListener() {
            @Override public void keyTyped(KeyEvent keyEvent) {}

            @Override
            public void keyPressed(KeyEvent keyEvent) {
                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.VK_LEFT:
                        yaw -= yawStep;
                        break;
                    case KeyEvent.VK_RIGHT:
                        yaw += yawStep;
                        break;
                    case KeyEvent.VK_UP:
                        // Unlike dragging, arrow keys do not keep pitch inside -90 to 0.
                        pitch -= pitchStep;
                        break;
                    case KeyEvent.VK_DOWN:
                        pitch += pitchStep;
                        break;
                }

                repaint();
            }

            @Override public void keyReleased(KeyEvent keyEvent) {}
        });

        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                lastMouseX = e.getX();
                lastMouseY = e.getY();
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                pickX = e.getX();
                // AWT measures y from the top and GL window coordinates from the bottom: a click
                // at y 100 on a 600-high canvas picks at y 500.
                pickY = getHeight() - e.getY();
                pickPending = true;

                repaint();
            }
        });

        addMouseMotionListener(new MouseMotionListener() {
            @Override
            public void mouseDragged(MouseEvent e) {
                int diffX = e.getX() - lastMouseX;
                int diffY = e.getY() - lastMouseY;

                float yaw2 = diffX * yawStep;
                float pitch2 = diffY * pitchStep;

                yaw += yaw2;
                pitch += pitch2;

                // Keeps pitch between -90, where the map is seen edge-on, and 0, where it is seen
                // straight from above; a 10-pixel vertical drag turns it 10 degrees.
                pitch = Math.max(pitch, -90);
                pitch = Math.min(pitch, 0);

                lastMouseX = e.getX();
                lastMouseY = e.getY();

                repaint();
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                // Hovering also picks, so the probed node follows the pointer.
                pickX = e.getX();
                pickY = getHeight() - e.getY();
                pickPending = true;

                repaint();
            }
        });

        addMouseWheelListener(new MouseWheelListener() {
            @Override public void mouseWheelMoved(MouseWheelEvent e) {
                // Each wheel notch changes the distance by 1 percent: a rotation of 2 at distance
                // 20 gives 20.4, which the clamp below brings back to 20. Only the Perspective
                // mode uses viewDistance.
                double scale = 1 + e.getWheelRotation() * 0.01;

                viewDistance *= scale;
                viewDistance = Math.min(viewDistance, baseSize * zoomFactor);
                viewDistance = Math.max(viewDistance, baseSize);
                projectionDirty = true;

                repaint();
            }
        });
    }

    /**
     * Redraws the scene in selection mode through a one-pixel pick region at (x, y) and returns
     * the nearest leaf there, or null. It needs the GL context to be current and the node maps to
     * be built, which display's guard on the tree map model provides.
     */
    private N pickNode(int x, int y) {
        // A hit takes at most four ints (name count, min depth, max depth, one name), as each leaf
        // pushes exactly one name onto an empty stack and a branch label is drawn with none.
        final int[] selectBuffer = new int[nodeToIndex.size() * 4];
        // GL fills the buffer after this call returns, so JOGL takes only a direct buffer; the
        // hits are copied into the array once selection ends.
        final IntBuffer directSelectBuffer = Buffers.newDirectIntBuffer(selectBuffer.length);
        gl.glSelectBuffer(selectBuffer.length, directSelectBuffer);

        int[] viewport = new int[4];
        gl.glGetIntegerv(GL2.GL_VIEWPORT, viewport, 0);

        // A pending wheel zoom is applied here, so that drawScene below leaves the pick matrix and
        // the restored projection alone.
        if (projectionDirty) {
            updateProjection(gl);
            projectionDirty = false;
        }

        // Selection mode has to start before the names are initialised; the hit count only comes
        // back when render mode is restored below.
        gl.glRenderMode(GL2.GL_SELECT);
        gl.glInitNames();

        // Setup the projection
        gl.glMatrixMode(GL2.GL_PROJECTION);
        // Saves the current projection so the visible frame drawn after the pick keeps it.
        gl.glPushMatrix();
        gl.glLoadIdentity();

        // Pick matrix
        glu.gluPickMatrix(x, y, 1.0f, 1.0f, viewport, 0);

        float aspectRatio = ((float)getWidth()) / (float) getHeight();
        glu.gluPerspective(fieldOfView, aspectRatio, nearPlane, farPlane);

        glu.gluLookAt(
                0, 0, viewDistance,
                0, 0, 0,
                0, 1, 0
        );

        // Switch to model view
        gl.glMatrixMode(GL2.GL_MODELVIEW);

        // Draw the scene
        drawScene(gl);

        // Restore the projection
        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glPopMatrix();

        // Force drawing and switch back to model view
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glFlush();

        // Returns the number of hit records, or a negative value if the buffer overflowed; in that
        // case findNearestHit's loop runs zero times and null is returned.
        final int hits = gl.glRenderMode(GL2.GL_RENDER);
        directSelectBuffer.get(selectBuffer);
        return findNearestHit(hits, selectBuffer);
    }

    /**
     * Returns the node with the smallest minimum depth among records that carry a name. When there
     * is none it returns null, because the lookup uses -1 and indexes start at 0.
     */
    private N findNearestHit(int hits, int[] selectBuffer) {
        int name;
        int nearestName = -1;
        long nearestDepth = Long.MAX_VALUE;
        long depth;
        // Each record holds its name count, then the depths and its names; a label's has no name.
        int offset = 0;

        for (int hit = 0; hit < hits; hit++) {
            // Depths are unsigned 32-bit values, so they are widened and masked: a raw -1 reads as
            // 4294967295, not as smaller than every other depth.
            depth = ((long)selectBuffer[offset+1]) & 0xffffffffl;
            name = selectBuffer[offset] > 0 ? selectBuffer[offset+3] : -1;
            // Steps past the count, both depths and the names, so a leaf record is 4 ints long and
            // a nameless label record 3.
            offset += 3 + selectBuffer[offset];

            if (name != -1 && depth < nearestDepth) {
                nearestDepth = depth;
                nearestName = name;
            }
        }

        return indexToNode.get(nearestName);
    }


    /*
     * Performance
     */

    @Override
    public void paint(Graphics g) {
        // Measures super.paint in milliseconds for the optional timing output.
        long t = System.currentTimeMillis();

        super.paint(g);

        if (showTiming) {
            g.setColor(Color.red);

            final String message = (System.currentTimeMillis()-t) + " milliseconds";
            final int x = 5;
            final int y = getSize().height - 5;
            g.drawString(message, x, y);
            System.out.println(message);
        }
    }
}
