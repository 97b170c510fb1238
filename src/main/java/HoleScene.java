/*
 * Holds the 3D content of one hole: actors built from level object rows, the golfer's ball mesh, a
 * slope mesh and marker at the ball, and a sliding trail of sprites along the aim. Two static
 * tables map object ids to flags, world slots and radii, and sprite ids to sprite data. findMesh
 * and getSprite resolve ids through these tables, taking meshes from CourseView.getWorld.
 * CourseView calls loadBall and loadActors while loading a level, setState on each ball update and
 * render every frame.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;

public final class HoleScene {
    private GameObject[] actors;
    /**
     * True only when the last setState had zero smoothing and a non-idle ball; it gates the ball
     * transform refresh and the trail.
     */
    private boolean useFollowCam;
    /**
     * Flips on each updateBallTransform call, alternating the extra turn added to rotationAngle.
     */
    private boolean toggle;
    /**
     * Aim in radians; the trail direction and ball rotation derive from it.
     */
    private float heading;
    private int frame;
    private float posX;
    private float posY;
    private float posZ;
    /**
     * Position copied at the last ball transform refresh.
     */
    public float lastX;
    public float lastY;
    public float lastZ;
    /**
     * Heading plus 240° or 300°, alternating between calls.
     */
    public float rotationAngle;
    private ScaledSprite marker;
    private ScaledSprite trail;
    /**
     * One slot per spriteTable entry; the constructor creates it and release clears it.
     */
    private static ScaledSprite[] spriteCache;
    private Appearance midAppearance;
    private Appearance lowAppearance;
    /**
     * Alpha-blended appearance on layer 2, drawn after layers 0 and 1.
     */
    public static Appearance overlayAppearance;
    private Transform trailTransform;
    private Transform markerTransform;
    /**
     * Places the slope mesh on the terrain under the ball, tilted to match the tile.
     */
    private Transform meshTransform;
    private Mesh slopeMesh;
    private Transform ballTransform;
    private Mesh ballMesh;
    /**
     * Actor chosen through setState when its id is not -1.
     */
    private TimedObject linkedActor;
    // Entries of four: object id, flags, world index, radius.
    public static final int[] mappingTable = new int[]{25, 1, 0, 300, 26, 3, 0, 300, 31, 1, 0, 300, 32, 3, 0, 300, 33, 1, 0, 300, 34, 1, 0, 300, 35, 1, 0, 300, 27, 3, 0, 300, 28, 3, 0, 300, 29, 3, 0, 300, 30, 3, 0, 300, 38, 3, 0, 300, 41, 1, 0, 300, 42, 3, 0, 300, 43, 3, 0, 300, 44, 3, 5, 300, 47, 3, 0, 300, 48, 0, 0, 300, 49, 3, 0, 850, 50, 3, 0, 300, 51, 3, 0, 300, 52, 3, 0, 300, 53, 1, 0, 300, 56, 3, 0, 300, 57, 1, 0, 300, 58, 1, 0, 300, 59, 1, 0, 300, 55, 1, 0, 300, 70, 3, 1, 300, 71, 3, 2, 300, 72, 3, 3, 300, 73, 3, 4, 300};
    public static final int mappingCount = mappingTable.length / 4;
    // Entries of nine, the first being the sprite id and the last its radius.
    public static final int[] spriteTable = new int[]{40, 1, -1, 2000, 0, 128, 96, 255, 300, 39, 3, 23, 60, 128, 144, 160, 176, 200, 37, 3, 22, 60, 96, 144, 128, 176, 200, 36, 3, -1, 100, 224, 144, 232, 152, 200};
    public static final int spriteCount = spriteTable.length / 9;

    public HoleScene() {
        this.toggle = false;
        this.useFollowCam = false;
        this.trailTransform = new Transform();
        this.markerTransform = new Transform();
        this.meshTransform = new Transform();
        this.createAppearances();
        spriteCache = new ScaledSprite[spriteCount];
    }

    /**
     * After this, getSprite has no cache until a new HoleScene is constructed.
     */
    public final void release() {
        this.actors = null;
        spriteCache = null;
        this.ballMesh = null;
        this.slopeMesh = null;
    }

    /**
     * The ball starts at the position from the last setState. The sprite lookups run even when
     * mesh loading throws, so marker 37 and trail 39 are set either way.
     */
    public final void loadBall(int id) {
        try {
            this.ballMesh = findMesh(id);
            this.ballTransform = new Transform();
            this.ballTransform.postTranslate(this.posX, this.posY, this.posZ);
            this.slopeMesh = findMesh(38);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.marker = getSprite(37);
        this.trail = getSprite(39);
    }

    public final void setFrame(int newFrame) {
        this.frame = newFrame;
    }

    public final void setState(float x, float y, float z, int smoothing, boolean idle, int id, float heading) {
        this.useFollowCam = smoothing == 0 && !idle;
        this.heading = heading;
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        this.markerTransform.setIdentity();
        // The marker floats 30 units above the ball.
        this.markerTransform.postTranslate(x, y + 30.0F, z);
        this.meshTransform.setIdentity();
        // The slope mesh sits 10 above the terrain height at the ball, not at the ball's own y.
        this.meshTransform.postTranslate(x, CourseView.getHeightAt(x, z) + 10.0F, z);
        // Tiles 2 to 5 tilt by 26.565°, the angle whose tangent is 1/2, about z or x with a
        // per-tile sign; other tiles stay level.
        switch(CourseView.getTileIndex(this.posX, this.posZ)) {
        case 2:
            this.meshTransform.postRotate(26.565F, 0.0F, 0.0F, 1.0F);
            break;
        case 3:
            this.meshTransform.postRotate(26.565F, 1.0F, 0.0F, 0.0F);
            break;
        case 4:
            this.meshTransform.postRotate(-26.565F, 1.0F, 0.0F, 0.0F);
            break;
        case 5:
            this.meshTransform.postRotate(-26.565F, 0.0F, 0.0F, 1.0F);
        }

        // -1 keeps the previous link. Otherwise id indexes the actors built by loadActors, and
        // that actor must be a TimedObject for the cast.
        if (id != -1) {
            this.linkedActor = (TimedObject)this.actors[id];
        }

    }

    /**
     * Opaque appearances replace color and write depth, while the overlay blends by alpha. Layers
     * 0, 1 and 2 order drawing, lowest first.
     */
    private final void createAppearances() {
        this.midAppearance = new Appearance();
        this.lowAppearance = new Appearance();
        overlayAppearance = new Appearance();
        CompositingMode opaqueMode = new CompositingMode();
        opaqueMode.setBlending(CompositingMode.REPLACE);
        opaqueMode.setDepthTestEnable(true);
        opaqueMode.setDepthWriteEnable(true);
        CompositingMode alphaMode = new CompositingMode();
        alphaMode.setBlending(CompositingMode.ALPHA);
        alphaMode.setDepthTestEnable(true);
        alphaMode.setDepthWriteEnable(true);
        PolygonMode polygonMode = new PolygonMode();
        polygonMode.setShading(PolygonMode.SHADE_SMOOTH);
        polygonMode.setCulling(PolygonMode.CULL_BACK);
        overlayAppearance.setCompositingMode(alphaMode);
        overlayAppearance.setLayer(2);
        this.midAppearance.setCompositingMode(opaqueMode);
        this.midAppearance.setPolygonMode(polygonMode);
        this.midAppearance.setLayer(1);
        this.lowAppearance.setCompositingMode(opaqueMode);
        this.lowAppearance.setPolygonMode(polygonMode);
        this.lowAppearance.setLayer(0);
    }

    /**
     * Entries without flag bit 2 give null. Otherwise the mesh comes from the entry's world, which
     * is loaded if needed, and its materials are stripped each time it is found. A hit that is not
     * a Mesh continues the scan, and unknown ids give null.
     */
    public static final Mesh findMesh(int id) {
        for(int index = 0; index < mappingCount; ++index) {
            if (id == mappingTable[index * 4 + 0]) {
                if ((mappingTable[index * 4 + 1] & 2) == 0) {
                    return null;
                }

                Object3D mesh;
                if ((mesh = CourseView.getWorld(mappingTable[index * 4 + 2]).find(id)) != null && mesh instanceof Mesh) {
                    applyMaterials((Mesh)mesh, index);
                    return (Mesh)mesh;
                }
            }
        }

        return null;
    }

    /**
     * Hands out one shared ScaledSprite per table entry, creating it on first use; unknown ids
     * give null.
     */
    public static final ScaledSprite getSprite(int id) {
        for(int index = 0; index < spriteCount; ++index) {
            if (id == spriteTable[index * 9 + 0]) {
                if (spriteCache[index] == null) {
                    spriteCache[index] = new ScaledSprite(id);
                }

                return spriteCache[index];
            }
        }

        return null;
    }

    /**
     * The mapping radius wins over the sprite radius. For example, 49 gives 850, 39 gives 200 and
     * any unlisted id gives 100.
     */
    public final float getRadius(int id) {
        for(int index = 0; index < mappingCount; ++index) {
            if (id == mappingTable[index * 4 + 0]) {
                return mappingTable[index * 4 + 3];
            }
        }

        for(int index = 0; index < spriteCount; ++index) {
            if (id == spriteTable[index * 9 + 0]) {
                return spriteTable[index * 9 + 8];
            }
        }

        return 100.0F;
    }

    /**
     * With no Material, lighting is off for each submesh, so color comes from vertex data or
     * textures. Textured submeshes also use texture color unchanged, sampled nearest from the base
     * level.
     */
    private static final void applyMaterials(Mesh mesh, int index) {
        for(int submesh = 0; submesh < mesh.getSubmeshCount(); ++submesh) {
            if (mesh.getAppearance(submesh).getTexture(0) != null) {
                mesh.getAppearance(submesh).setMaterial(null);
                mesh.getAppearance(submesh).getTexture(0).setBlending(Texture2D.FUNC_REPLACE);
                mesh.getAppearance(submesh).getTexture(0).setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
            } else {
                mesh.getAppearance(submesh).setMaterial(null);
            }
        }

    }

    /**
     * Each row holds id, column, row, height and rotation. Placement centres the actor in its
     * 120-unit tile, converts height by >>3 then ×120, negates z by row, and scales rotation by
     * 2.8125 (360/128). Example: column 2, row 3, height 16, rotation 32 gives (300, 240, -420) at
     * 90.
     */
    public final void loadActors(byte[][] holeObjects) {
        this.actors = new GameObject[holeObjects.length];

        for(int index = 0; index < holeObjects.length; ++index) {
            switch(holeObjects[index][0]) {
            // Id 27 sets the camera focus to its cell, then falls through to become a plain
            // GameObject.
            case 27:
                GameCamera.setFocus(holeObjects[index][1], holeObjects[index][2]);
            default:
                this.actors[index] = new GameObject(holeObjects[index][0], this.getRadius(holeObjects[index][0]));
                break;
            case 48:
                this.actors[index] = new SolidActor(holeObjects[index][0], this.getRadius(holeObjects[index][0]));
                break;
            case 49:
                this.actors[index] = new TimedObject(holeObjects[index][0], this.getRadius(holeObjects[index][0]));
                break;
            case 57:
                this.actors[index] = new SpriteNode(holeObjects[index][0], this.getRadius(holeObjects[index][0]));
            }

            // Each row needs at least five bytes.
            this.actors[index].setPlacement(holeObjects[index][1] * 120.0F + 60.0F, (holeObjects[index][3] >> 3) * 120.0F, -(holeObjects[index][2] * 120.0F) - 60.0F, holeObjects[index][4] * 2.8125F);
        }

    }

    /**
     * The ball transform is refreshed before the ball is drawn, and the trail and markers come
     * last. An exception skips the rest of the scene drawing for that frame and is printed.
     */
    public final void render(Graphics3D g3d, boolean showMarkers) {
        try {
            for(int index = 0; index < this.actors.length; ++index) {
                this.actors[index].render(g3d);
            }

            if (this.useFollowCam) {
                this.updateBallTransform();
            }

            this.renderBall(g3d);
            if (this.useFollowCam) {
                this.renderTrail(g3d);
            }

            if (showMarkers) {
                this.renderMarkers(g3d);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Exceptions here are discarded.
     */
    private final void renderMarkers(Graphics3D g3d) {
        try {
            if (this.slopeMesh != null) {
                g3d.render(this.slopeMesh, this.meshTransform);
            }

            if (this.marker != null) {
                this.marker.render(g3d, this.markerTransform);
            }
        } catch (Exception e) {
        }

    }

    private final void updateBallTransform() {
        this.ballTransform.setIdentity();
        this.lastX = this.posX;
        this.lastY = this.posY;
        this.lastZ = this.posZ;
        // 4.1887903 is 240° in radians and 1.0471976 is 60°, so successive calls alternate between
        // heading + 240° and heading + 300°.
        this.rotationAngle = this.heading + 4.1887903F;
        this.toggle = !this.toggle;
        if (this.toggle) {
            this.rotationAngle += 1.0471976F;
        }

        // Translate, rotate, translate: the (-50, 0, -150) offset applies in the rotated frame, so
        // it stays fixed relative to heading. 57.295776 converts radians to the degrees that
        // postRotate takes.
        this.ballTransform.postTranslate(this.posX, this.posY, this.posZ);
        this.ballTransform.postRotate(this.heading * 57.295776F, 0.0F, 1.0F, 0.0F);
        this.ballTransform.postTranslate(-50.0F, 0.0F, -150.0F);
    }

    private final void renderBall(Graphics3D g3d) {
        if (this.ballMesh != null) {
            // The frame comes from setFrame, which CourseView.setBallFrame calls.
            this.ballMesh.animate(this.frame);
            g3d.render(this.ballMesh, this.ballTransform);
        }

    }

    // Draws the moving markers along the aiming line until it leaves raised ground.
    private final void renderTrail(Graphics3D g3d) {
        try {
            // z is negated because world z falls as rows grow, as in loadActors.
            float dirX = (float)Math.cos(this.heading);
            float dirZ = -((float)Math.sin(this.heading));

            for(int step = 1; step < 9; ++step) {
                // The offset grows one unit every 10 ms and wraps at the 75-unit spacing, so the
                // markers slide outward. For example, with offset 40, step 3 sits 265 units out.
                int offset = (int)(System.currentTimeMillis() / 10L) % 75;
                float x = this.posX + dirX * (step * 75 + offset);
                float z = this.posZ + dirZ * (step * 75 + offset);
                float y;
                // Stops at the first point whose terrain height is 0.1 or less.
                if (!((y = CourseView.getHeightAt(x, z) + 30.0F) > 30.1F)) {
                    break;
                }

                this.trailTransform.setIdentity();
                this.trailTransform.postTranslate(x, y, z);
                this.trail.render(g3d, this.trailTransform);
            }
        } catch (Exception e) {
        }

    }
}
