/*
 * Shows a tree map as a Java 3D scene in a Swing panel. Each leaf that has a layout rectangle
 * becomes a box whose footprint is that rectangle and whose height comes from the selected height
 * field. The constructor builds a canvas on the first screen device, then a universe whose camera
 * sits on the +Z axis, then a scene of background, three lights and a rotatable group. createScene
 * must run before rebuildModel, because rebuildModel hangs its branch under rotationGroup. A model
 * change rebuilds all boxes, while a change of the probed node only recolours the existing boxes
 * through updateColors.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treedee;

import com.daltevex.selection.SingleSelectionListener;
import com.daltevex.selection.implementation.SingleSelectionEvent;
import com.daltevex.treemap.NoTreeMapField;
import com.daltevex.treemap.TreeMapField;
import com.daltevex.treemap.v2.model.MTreeMapModel;
import com.sun.j3d.utils.geometry.Box;
import com.sun.j3d.utils.geometry.Primitive;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Geometry;
import javax.media.j3d.GraphicsConfigTemplate3D;
import javax.media.j3d.Group;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.View;
import javax.swing.JPanel;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

public class Java3DTreeDeeView<N> extends JPanel {

    private TreeDeeModel<N> model;
    /**
     * The branch holding the current boxes; it is kept so the next rebuild can detach it before
     * attaching a new one.
     */
    private BranchGroup modelGroup;
    /**
     * Holds one TransformGroup per drawn leaf, each with the Box as its only child and the leaf
     * node as user data; updateColors walks it in exactly that shape.
     */
    private Group leafGroup;
    /**
     * rebuildModel registers this on the probing selection, so a change of the probed node
     * recolours boxes without rebuilding them.
     */
    private SingleSelectionListener<N> selectionListener = new SingleSelectionListener<N>() {
        @Override
        public void selectionChanged(SingleSelectionEvent<N> event) {
            updateColors();
        }
    };

    public Java3DTreeDeeView(TreeDeeModel<N> model) {
        this.model = model;
        // Any model change rebuilds every box; rebuildModel relies on rotationGroup, which
        // createScene below sets.
        model.addListener(new ThreeDeeListener() {
            public void modelChanged() {
                rebuildModel();
            }
        });

        final Canvas3D canvas = createCanvas();
        SimpleUniverse universe = createUniverse(canvas);
        // createScene compiles its branch before it is attached, so every capability that later
        // rebuilds and recolouring need is set when each node is created.
        universe.addBranchGraph(createScene(canvas));
        // Turns on the scene antialiasing that createCanvas asked for only as preferred.
        universe.getViewer().getView().setSceneAntialiasingEnable(true);


        setLayout(new BorderLayout());
        add(canvas);
    }

    public Component getComponent() {
        return this;
    }

    public void setModel(MTreeMapModel<N> model) {
    }

    private Canvas3D createCanvas() {
        GraphicsConfigTemplate3D template = new GraphicsConfigTemplate3D();
        template.setDepthSize(32);
        template.setSceneAntialiasing(GraphicsConfigTemplate3D.PREFERRED);
        GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] devices = environment.getScreenDevices();
        // Only the first screen device is used. The template asks for a 32-bit depth buffer and
        // scene antialiasing. A device without such a depth buffer gives no configuration, and
        // then the 16-bit depth buffer that the template asks for by default is taken.
        GraphicsConfiguration configuration = devices[0].getBestConfiguration(template);
        if (configuration == null) {
            template.setDepthSize(16);
            configuration = devices[0].getBestConfiguration(template);
        }
        return new Canvas3D(configuration);
    }

    private SimpleUniverse createUniverse(final Canvas3D canvas) {
        SimpleUniverse universe = new SimpleUniverse(canvas);
        configureViewPlatform(universe);
        return universe;
    }

    private void configureViewPlatform(SimpleUniverse universe) {
        // The back clip distance is measured from the eye in virtual units, so boxes up to 10000
        // units away stay visible.
        universe.getViewer().getView().setBackClipPolicy(View.VIRTUAL_EYE);
        universe.getViewer().getView().setBackClipDistance(10000.0);
        TransformGroup viewPlatformTransform = universe.getViewingPlatform().getViewPlatformTransform();
        Transform3D transform = new Transform3D();
        // The camera stands on the +Z axis at size * distanceFactor = 10 * 2.5 = 25 units, which
        // is two and a half times the scaled length of the layout's longer side.
        transform.setTranslation(new Vector3f(0, 0, size * distanceFactor));
        viewPlatformTransform.setTransform(transform);
    }

    private BranchGroup createScene(Canvas3D canvas) {
        BranchGroup group = new BranchGroup();

        // Black background; its application bounds of radius 100000 around the origin enclose the
        // camera at 25 units.
        Background background = new Background(new Color3f(0.0f, 0.0f, 0.0f));
        background.setApplicationBounds(new BoundingSphere(new Point3d(0.0d, 0.0d, 0.0d), 100000.0d));
        group.addChild(background);

        // The white ambient light and the two directional lights below have unbounded influencing
        // bounds, so they light each box wherever it ends up.
        AmbientLight ambientLight = new AmbientLight(new Color3f(1.0f, 1.0f, 1.0f));
        ambientLight.setInfluencingBounds(new BoundingSphere(new Point3d(0.0d, 0.0d, 0.0d), Double.MAX_VALUE));
        group.addChild(ambientLight);

        DirectionalLight directionalLight = new DirectionalLight();
        // The key light shines toward +X and -Z, and the fill light below shines toward -X and -Z
        // at 0.3 grey, so both side faces of a box get some light.
        directionalLight.setDirection(1.0f, 0.0f, -1.0f);
        directionalLight.setInfluencingBounds(new BoundingSphere(new Point3d(0.0d, 0.0d, 0.0d), Double.MAX_VALUE));
        group.addChild(directionalLight);

        DirectionalLight fillLight = new DirectionalLight();
        fillLight.setColor(new Color3f(0.3f, 0.3f, 0.3f));
        fillLight.setDirection(-1.0f, 0.0f, -1.0f);
        fillLight.setInfluencingBounds(new BoundingSphere(new Point3d(0.0d, 0.0d, 0.0d), Double.MAX_VALUE));
        group.addChild(fillLight);

        rotationGroup = new TransformGroup();
        // Transform read and write are set for the behaviour given this group below; the children
        // capabilities let rebuildModel attach a new model branch to this group once it is live.
        rotationGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        rotationGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        rotationGroup.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
        rotationGroup.setCapability(TransformGroup.ALLOW_CHILDREN_EXTEND);

        Transform3D t3d = new Transform3D();
        // Tilts the model by 0.5 radians, about 29 degrees, around X; this turns +Y toward the
        // camera, so box tops are partly visible.
        t3d.rotX(rotationAngle);
        rotationGroup.setTransform(t3d);

        // The behaviour gets the same starting angle that this transform is set to.
        EyeMouseRotate eyeMouseRotate = new EyeMouseRotate(rotationAngle);
        eyeMouseRotate.setTransformGroup(rotationGroup);
        eyeMouseRotate.setSchedulingBounds(new BoundingSphere(new Point3d(0.0d, 0.0d, 0.0d), Double.MAX_VALUE));
        rotationGroup.addChild(eyeMouseRotate);

        PickBehavior pickBehavior = new PickBehavior(canvas, group, model);
        pickBehavior.setSchedulingBounds(new BoundingSphere(new Point3d(0.0d, 0.0d, 0.0d), Double.MAX_VALUE));
        group.addChild(pickBehavior);

        // Builds the first model branch before compile, so the initial boxes are part of the
        // compiled scene.
        rebuildModel();

        group.addChild(rotationGroup);
        group.compile();
        return group;
    }

    private void rebuildModel() {
        System.err.println("create");
        // The previous branch is removed first; ALLOW_DETACH, set on each modelGroup, is what
        // permits this on a live graph.
        if (modelGroup != null) {
            modelGroup.detach();
        }
        modelGroup = new BranchGroup();
        modelGroup.setCapability(BranchGroup.ALLOW_DETACH);

        // Without a model, a root or root bounds, an empty branch is still attached below, so the
        // view shows only background and lights.
        MTreeMapModel treeMapModel = model.getTreeMapModel();
        if (treeMapModel != null) {
            N root = (N) treeMapModel.getRoot();
            if (root != null) {
                System.err.println("root");
                // Removing before adding keeps the listener registered once, however many times
                // the model is rebuilt.
                treeMapModel.getProbingSelection().removeSingleSelectionListener(selectionListener);
                treeMapModel.getProbingSelection().addSingleSelectionListener(selectionListener);
                Rectangle2D bounds = treeMapModel.getBounds(root);
                if (bounds != null) {
                    Transform3D locationTransform = new Transform3D();

                    leafGroup = new BranchGroup();
                    leafGroup.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
                    PolygonAttributes polygonAttributes = new PolygonAttributes();
                    polygonAttributes.setPolygonMode(PolygonAttributes.POLYGON_FILL);

                    // The root rectangle's size is used below to scale and centre the whole
                    // layout.
                    float globalWidth = (float) bounds.getWidth();
                    float globalHeight = (float) bounds.getHeight();

                    TreeMapField heightVariable = treeMapModel.getSettings().getHeightVariableSelection().getSelected();
                    double maximumHeight = 0.0;
                    // With no height field, each box gets defaultHeight and the maximum is that
                    // same value, so every box scales to the full height.
                    if (heightVariable instanceof NoTreeMapField) {
                        maximumHeight = defaultHeight;
                    } else {
                        maximumHeight = treeMapModel.getNumericMax(heightVariable);
                    }

                    // Boxes lie in the X-Z plane: layout X maps to X, layout Y to Z, and box
                    // height rises along Y.
                    for (Object o : treeMapModel.preorderEnumeration(root)) {
                        // Leaves of size 0 are given no shape, so they get no box.
                        if (treeMapModel.isLeaf(o) && treeMapModel.getBounds(o) != null) {
                            Rectangle2D b = treeMapModel.getBounds(o);
                            float width = (float) b.getWidth();
                            float height = (float) b.getHeight();
                            float x = (float) b.getX();
                            float y = (float) b.getY();
                            float localHeight = (float) defaultHeight;
                            Object value = heightVariable.getValue(o);
                            if (!(heightVariable instanceof NoTreeMapField) && value != null) {
                                // The raw value is used here, and it is scaled later by
                                // heightFactor. A missing value keeps the default height.
                                localHeight = ((Number) value).floatValue();
                            }
                            Appearance appearance = new Appearance();
                            appearance.setPolygonAttributes(polygonAttributes);
                            appearance.setCapability(Appearance.ALLOW_MATERIAL_READ);
                            appearance.setCapability(Appearance.ALLOW_MATERIAL_WRITE);
                            Material material = new Material();
                            Color c = treeMapModel.getColor(o);
                            // getRGBComponents returns red, green, blue and alpha; Color3f takes
                            // only the first three, so alpha is dropped.
                            material.setDiffuseColor(new Color3f(c.getRGBComponents(null)));
                            material.setCapability(Material.ALLOW_COMPONENT_READ);
                            material.setCapability(Material.ALLOW_COMPONENT_WRITE);
                            appearance.setMaterial(material);

                            // Box takes half extents and is centred on its origin, so the
                            // translation below sets its base on Y = 0 with its corner at the
                            // layout point; a 40 by 20 leaf at (100, 50) with height 6 is centred
                            // at (120, 3, 60).
                            Box box = new Box(width / 2.0f, localHeight / 2.0f, height / 2.0f, appearance);
                            box.setCapability(Primitive.ENABLE_GEOMETRY_PICKING);
                            // Each face's geometry must allow intersection, and the box must
                            // enable geometry picking, for picks to hit the faces.
                            box.getShape(Box.BACK).getGeometry().setCapability(Geometry.ALLOW_INTERSECT);
                            box.getShape(Box.FRONT).getGeometry().setCapability(Geometry.ALLOW_INTERSECT);
                            box.getShape(Box.LEFT).getGeometry().setCapability(Geometry.ALLOW_INTERSECT);
                            box.getShape(Box.RIGHT).getGeometry().setCapability(Geometry.ALLOW_INTERSECT);
                            box.getShape(Box.TOP).getGeometry().setCapability(Geometry.ALLOW_INTERSECT);
                            box.getShape(Box.BOTTOM).getGeometry().setCapability(Geometry.ALLOW_INTERSECT);

                            // Appearance read on each face, with material read and write above,
                            // lets updateColors change a live box's colour.
                            box.getShape(Box.BACK).setCapability(Shape3D.ALLOW_APPEARANCE_READ);
                            box.getShape(Box.FRONT).setCapability(Shape3D.ALLOW_APPEARANCE_READ);
                            box.getShape(Box.LEFT).setCapability(Shape3D.ALLOW_APPEARANCE_READ);
                            box.getShape(Box.RIGHT).setCapability(Shape3D.ALLOW_APPEARANCE_READ);
                            box.getShape(Box.TOP).setCapability(Shape3D.ALLOW_APPEARANCE_READ);
                            box.getShape(Box.BOTTOM).setCapability(Shape3D.ALLOW_APPEARANCE_READ);

                            locationTransform.set(new Vector3f(x + width / 2, localHeight / 2.0f, y + height / 2.0f));
                            TransformGroup transformGroup = new TransformGroup(locationTransform);
                            transformGroup.addChild(box);
                            // The leaf node is stored here so updateColors can map the group back
                            // to its node; pick reporting keeps this group in pick paths.
                            transformGroup.setUserData(o);
                            transformGroup.setCapability(TransformGroup.ENABLE_PICK_REPORTING);
                            transformGroup.setCapability(TransformGroup.ALLOW_CHILDREN_READ);
                            leafGroup.addChild(transformGroup);
                        }
                    }

                    Transform3D modelTransform = new Transform3D();
                    // The longer side of the root rectangle is scaled to size units; bounds of 800
                    // by 600 give 10 / 800 = 0.0125, so the layout spans 10 by 7.5 units.
                    double factor = size / Math.max(globalWidth, globalHeight);
                    // The largest value is scaled to size * heightScale = 5 units; a maximum of
                    // 200 gives 0.025, so a value of 80 becomes a 2-unit box, and with no height
                    // field the maximum is 1 and each box is 5 units tall.
                    double heightFactor = 1 / (maximumHeight) * size * heightScale;
                    modelTransform.setScale(new Vector3d(factor, heightFactor, factor));
                    Transform3D translate = new Transform3D();
                    translate.set(new Vector3f((float) -globalWidth / 2, 0.0f, (float) -globalHeight / 2));
                    // The product applies translate first, so the layout is centred on the origin
                    // before scaling; bounds of 800 by 600 shift by (-400, 0, -300).
                    modelTransform.mul(translate);
                    TransformGroup modelScaleGroup = new TransformGroup(modelTransform);
                    modelScaleGroup.addChild(leafGroup);
                    modelGroup.addChild(modelScaleGroup);
                }
            }
        }

        // Attaching to the live rotationGroup needs ALLOW_CHILDREN_EXTEND, which createScene sets.
        rotationGroup.addChild(modelGroup);
    }

    /**
     * Recolours every face of every box: the probed leaf turns yellow and the rest get their model
     * colour again, which clears an earlier highlight; it walks leafGroup as the last rebuild
     * built it.
     */
    private void updateColors() {
        MTreeMapModel treeMapModel = model.getTreeMapModel();
        for (Enumeration children = leafGroup.getAllChildren(); children.hasMoreElements(); ) {
            Group child = (Group) children.nextElement();
            N leaf = (N) child.getUserData();
            // Each leaf group's first child is its Box, whose children are the six face shapes.
            Group boxes = (Group) child.getChild(0);
            for (Enumeration shapes = boxes.getAllChildren(); shapes.hasMoreElements(); ) {
                Shape3D shape3D = (Shape3D) shapes.nextElement();
                N probing = (N) treeMapModel.getProbing();
                // The probed node is matched with equals against the stored leaf.
                if (probing != null && probing.equals(leaf)) {
                    shape3D.getAppearance().getMaterial().setDiffuseColor(1.0f, 1.0f, 0.0f);
                } else {
                    Color color = treeMapModel.getColor(leaf);
                    shape3D.getAppearance().getMaterial().setDiffuseColor(new Color3f(color.getRGBComponents(null)));
                }
            }
        }
    }

    /**
     * Length, in scene units, of the scaled layout's longer side.
     */
    private static int size = 10;
    /**
     * Camera distance as a multiple of size.
     */
    private static float distanceFactor = 2.5f;
    /**
     * Height used for each leaf when no height field is selected.
     */
    private static double defaultHeight = 1.0d;
    /**
     * Fraction of size that the tallest box reaches.
     */
    private static double heightScale = 0.5d;
    /**
     * Tilt around X in radians, used both for the group transform and for the rotate behaviour.
     */
    private static double rotationAngle = 0.5d;
    /**
     * Set by createScene; rebuildModel attaches each new model branch under it.
     */
    private TransformGroup rotationGroup;
}
