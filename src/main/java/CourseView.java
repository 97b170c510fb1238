/*
 * Draws a golf hole as a scrolling 2D hill panorama behind an M3G scene of terrain, hole objects
 * and the ball, framed by two 26-pixel bars; it also shows standalone previews of four golfer
 * meshes. loadLevel picks colors and the panorama for a theme, then builds the terrain, camera
 * map, ball and actors in order, polling MiniGolfCastles for cancellation between steps.
 * updateBall converts game units to world units (0.1171875 each, so 1024 units span one 120-unit
 * tile) and aim steps to radians. It passes both to the shared static HoleScene and GameCamera,
 * which render then draws. Worlds and preview meshes load lazily into static arrays, which release
 * and releaseWorldsExcept drop.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

public final class CourseView {
    private int screenWidth;
    /**
     * Static, yet each constructor call overwrites it; drawBackground and render read it for the
     * horizon, the bars and the clip.
     */
    public static int screenHeight;
    private Image hillImage;
    private int imageWidth;
    /**
     * Style of the held hill image; -1 means none yet, so the first loadLevel always loads one.
     */
    private int currentStyle = -1;
    public static HoleScene holeScene;
    public static GameCamera trackView;
    public static TerrainBuilder terrain;
    private int groundColor;
    private int skyColor;
    /**
     * Resolution of sineTable; atan2Fast scales a component by sineSteps / octantLimit to index
     * it.
     */
    private static int sineSteps = 128;
    private static float[] sineTable;
    /**
     * sin 45°, the largest component atan2Fast looks up for a unit vector.
     */
    public static float octantLimit = 0.70710677F;
    private static float twoPi = 6.2831855F;
    private static int cameraMode;
    private static int viewDistance = 20;
    /**
     * Truncated millisecond clock stamped when a preview starts; int subtraction still yields the
     * right elapsed time across the wrap.
     */
    private static int lastTickTime;
    private Background skyBackground;
    private Graphics3D graphics3D;
    /**
     * Six slots filled on demand by getWorld; releaseWorldsExcept never clears slots 0 and 5.
     */
    private static World[] worlds;
    /**
     * Preview meshes for ids 70 to 73, filled by loadFrameMesh.
     */
    private static Mesh[] meshes;
    private static Transform meshTransform;

    public CourseView(int width, int screenHeight) {
        this.screenWidth = width;
        this.screenHeight = screenHeight;
        initSineTable();
        holeScene = new HoleScene();
        terrain = new TerrainBuilder();
        // The viewport leaves out the two 26-pixel bars that render draws above and below the 3D
        // area.
        trackView = new GameCamera(width, screenHeight - 52);
        this.skyBackground = new Background();
        // Only depth is cleared, so the panorama that drawBackground paints first stays visible
        // behind the 3D scene.
        this.skyBackground.setColorClearEnable(false);
        this.skyBackground.setDepthClearEnable(true);
        this.skyBackground.setColor(-16751104);
        this.graphics3D = Graphics3D.getInstance();
    }

    public final void release() {
        holeScene.release();
        trackView.clearMap();
        this.hillImage = null;
        worlds = null;
        meshes = null;
        System.gc();
    }

    /**
     * Keeps only the golfer world in slot index + 1 and frees the other golfer slots. For example,
     * golfer 0 keeps worlds[1], where ball mesh 70 lives per HoleScene's table. Any index outside
     * 0..3 frees all four slots. Preview meshes are dropped too because they come from these
     * worlds.
     */
    private final void releaseWorldsExcept(int index) {
        meshes = null;
        if (worlds != null) {
            if (index != 0) {
                worlds[1] = null;
            }

            if (index != 1) {
                worlds[2] = null;
            }

            if (index != 2) {
                worlds[3] = null;
            }

            if (index != 3) {
                worlds[4] = null;
            }
        }

    }

    /**
     * Passes the progress step reached to MiniGolfCastles; loadLevel returns at once when the
     * answer is true.
     */
    private final boolean isCancelled(int step) {
        return MiniGolfCastles.isCancelled(step);
    }

    /**
     * Converts world coordinates to game units (8.533334 = 1024/120, the reciprocal of 0.1171875)
     * and negates z, since world z falls as rows grow. Example: x 180, z -60 gives units 1536,
     * 512.
     */
    public static final int getTileIndex(float x, float z) {
        return MiniGolfCastles.tileAt((int)(8.533334F * x), (int)(8.533334F * -z));
    }

    /**
     * Cancellation at any checkpoint leaves the scene partly built, and setBallFrame runs only if
     * no checkpoint cancels. When actorData or heightData is null, only the theme colors and image
     * change.
     */
    public final void loadLevel(byte[][] actorData, byte[][] heightData, byte[][] tileData, byte[][] cellData, int theme, int golfer) {
        this.releaseWorldsExcept(golfer);
        System.gc();
        if (this.isCancelled(35)) {
            return;
        }

        // Themes 1 to 3 have their own colors and image. Any other value reuses theme 2's colors
        // and image but records style 4, so moving between theme 2 and another value still reloads
        // the image.
        switch(theme) {
        case 1:
            this.groundColor = 6466867;
            this.skyColor = 5808338;
            // The old image is dropped and collected before the new one loads, so the two are
            // never held together.
            if (this.hillImage == null || this.currentStyle != 1) {
                this.hillImage = null;
                System.gc();
                this.hillImage = ResourceLoader.loadImage(19);
            }

            this.currentStyle = 1;
            break;
        case 2:
            this.groundColor = 10066278;
            this.skyColor = 2064835;
            if (this.hillImage == null || this.currentStyle != 2) {
                this.hillImage = null;
                System.gc();
                this.hillImage = ResourceLoader.loadImage(20);
            }

            this.currentStyle = 2;
            break;
        case 3:
            this.groundColor = 7777590;
            this.skyColor = 2068701;
            if (this.hillImage == null || this.currentStyle != 3) {
                this.hillImage = null;
                System.gc();
                this.hillImage = ResourceLoader.loadImage(21);
            }

            this.currentStyle = 3;
            break;
        default:
            this.groundColor = 10066278;
            this.skyColor = 2064835;
            if (this.hillImage == null || this.currentStyle != 4) {
                this.hillImage = null;
                System.gc();
                this.hillImage = ResourceLoader.loadImage(20);
            }

            this.currentStyle = 4;
        }

        // drawBackground tiles the panorama by this width.
        this.imageWidth = this.hillImage.getWidth();
        this.skyBackground.setColor(this.groundColor);
        if (this.isCancelled(40)) {
            return;
        }

        if (actorData != null && heightData != null) {
            terrain.clear();
            terrain.build(heightData, tileData, actorData, theme);
            if (this.isCancelled(50)) {
                return;
            }

            trackView.clearMap();
            if (this.isCancelled(60)) {
                return;
            }

            // Golfer 0..3 selects ball mesh 70..73, whose world is the slot that
            // releaseWorldsExcept kept.
            holeScene.loadBall(70 + golfer);
            if (this.isCancelled(70)) {
                return;
            }

            holeScene.loadActors(actorData);
            if (this.isCancelled(75)) {
                return;
            }

            trackView.setMap(cellData);
            if (this.isCancelled(80)) {
                return;
            }
        }

        this.setBallFrame(1000);
    }

    /**
     * Stores the time that renderBall passes to the ball mesh's animate call.
     */
    public final void setBallFrame(int value) {
        holeScene.setFrame(value);
    }

    /**
     * Scales position to world units and aim from 1024 steps per turn to radians. For example, x
     * 1024 becomes 120 (one tile) and aim 256 becomes π/2. Ball and camera get the same values,
     * and any exception is printed, not thrown.
     */
    public final void updateBall(int x, int y, int z, int smoothing, boolean idle, int id, int aim) {
        try {
            holeScene.setState(0.1171875F * x, 0.1171875F * y, 0.1171875F * z, smoothing, idle, id, aim * 3.1415927F * 2.0F / 1024.0F);
            trackView.update(0.1171875F * x, 0.1171875F * y, 0.1171875F * z, cameraMode, aim * 3.1415927F * 2.0F / 1024.0F, viewDistance, smoothing);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static final float getHeightAt(float x, float z) {
        // Terrain height in game units is shifted right by 3 before scaling. For example, 1024
        // becomes 128 × 0.1171875 = 15.
        return (MiniGolfCastles.heightAt((int)(x * 8.533334F), (int)(-z * 8.533334F)) >> 3) * 0.1171875F;
    }

    public static final float getAngle() {
        // 1024 units make one turn, so 512 gives 0.5.
        return MiniGolfCastles.getAngleUnits() / 1024.0F;
    }

    public static final void setViewDistance(int distance) {
        viewDistance = distance;
    }

    public static final void setCameraMode(int mode) {
        cameraMode = mode;
    }

    /**
     * kind is the Image2D format handed to the constructor.
     */
    public static final Image2D createImage2D(int id, int kind) {
        return new Image2D(kind, ResourceLoader.loadImage(id));
    }

    public static final Sprite3D createSprite(int id, Appearance appearance) {
        // Builds a scaled sprite, sized in world units, from an RGBA copy of the image.
        return new Sprite3D(true, new Image2D(Image2D.RGBA, ResourceLoader.loadImage(id)), appearance);
    }

    /**
     * Slot 0 loads from /69 and slots 1 to 5 from /70 to /74; out-of-range indices give null. The
     * last World among the loaded objects is kept. If the file holds none, the slot stays null and
     * the next call loads again. IOException is rethrown as RuntimeException.
     */
    public static final World getWorld(int index) {
        if ((index < 0) || (index >= 6)) {
            return null;
        }

        if (worlds == null) {
            worlds = new World[6];
        }

        if (worlds[index] == null) {
            Object3D[] loaded = null;

            try {
                switch(index) {
                case 1:
                    loaded = Loader.load("/70");
                    break;
                case 2:
                    loaded = Loader.load("/71");
                    break;
                case 3:
                    loaded = Loader.load("/72");
                    break;
                case 4:
                    loaded = Loader.load("/73");
                    break;
                case 5:
                    loaded = Loader.load("/74");
                    break;
                default:
                    loaded = Loader.load("/69");
                }
            } catch (IOException e) {
                throw new RuntimeException(e.toString());
            }

            for(int i = 0; i < loaded.length; ++i) {
                if (loaded[i] instanceof World) {
                    worlds[index] = (World)loaded[i];
                }
            }
        }

        return worlds[index];
    }

    public final void drawBackground(Graphics g) {
        float yaw = trackView.getYaw();

        // Drops whole turns so the offset stays within one image width; yaw at or below zero is
        // left unchanged.
        for(; yaw > 1.0F; yaw -= 1.0F) {
        }

        int offsetX = (int)(yaw * this.imageWidth);
        // The horizon sits half a screen down, moved by pitch times screen height, plus a fifth of
        // the screen. For example, height 320 and pitch 0 give 160 + 64 = 224.
        int horizonY = (screenHeight >> 1) + (int)(trackView.getPitch() * screenHeight) + screenHeight / 5;
        g.setColor(this.groundColor);
        g.fillRect(0, horizonY, this.screenWidth, screenHeight - horizonY);
        int skyHeight;
        // Sky fills only the area above the hill image's top edge, and only when that edge is
        // below the top of the screen.
        if ((skyHeight = horizonY - this.hillImage.getHeight()) > 0) {
            g.setColor(this.skyColor);
            g.fillRect(0, 0, this.screenWidth, skyHeight);
        }

        // Two copies side by side wrap the panorama: yaw 0.25 with a 400-pixel image draws at 100
        // and -300, covering -300 to 500. skyHeight equals this same top, and anchor 0 means
        // top-left.
        g.drawImage(this.hillImage, offsetX, horizonY - this.hillImage.getHeight(), 0);
        g.drawImage(this.hillImage, offsetX - this.imageWidth, skyHeight, 0);
    }

    public static final float getCameraX() {
        return 0.1171875F * MiniGolfCastles.getCameraXUnits();
    }

    public static final boolean isShotActive() {
        return MiniGolfCastles.isShotActive();
    }

    public static final boolean isSettled() {
        return MiniGolfCastles.isSettled();
    }

    /**
     * Caches the chosen mesh, resets its transform, puts the camera at the origin in mode 6 and
     * starts drawFrame's clock.
     */
    public final void playIntro(int index) {
        this.loadFrameMesh(index);
        trackView.update(0.0F, 0.0F, 0.0F, 6, 0.0F, 0, 0);
        lastTickTime = (int)System.currentTimeMillis();
    }

    /**
     * Loads all four preview meshes and reports progress 0, 25, 50, 75 and 100 without acting on
     * the answers. It then sets camera mode 4 and starts drawRotatingPreview's clock.
     */
    public final void playPreview() {
        int acc = 0;
        this.isCancelled(acc);

        for(int i = 0; i < 4; ++i) {
            this.loadFrameMesh(i);
            acc += 25;
            this.isCancelled(acc);
        }

        trackView.update(0.0F, 0.0F, 0.0F, 4, 0.0F, 0, 0);
        lastTickTime = (int)System.currentTimeMillis();
    }

    /**
     * index must be 0..3. The shared transform is reset on every call, which undoes any rotation
     * drawRotatingPreview applied.
     */
    private void loadFrameMesh(int index) {
        if (meshes == null) {
            meshes = new Mesh[4];
        }

        if (meshTransform == null) {
            meshTransform = new Transform();
        }

        meshTransform.setIdentity();
        if (meshes[index] == null) {
            meshes[index] = HoleScene.findMesh(70 + index);
        }

    }

    public final void drawFrame(Graphics g, int index) {
        int animTime;
        // During the first 3000 ms, animation time runs from 3400 to 6399; after that it loops
        // from 6600 to 12599. For example, elapsed 10000 gives 6600 + 7000 % 6000 = 7600.
        int elapsed = (int)System.currentTimeMillis() - lastTickTime;
        if (elapsed > 3000) {
            animTime = 6600 + (elapsed - 3000) % 6000;
        } else {
            animTime = elapsed + 3400;
        }

        this.renderMesh(g, index, animTime);
    }

    public final void drawRotatingPreview(Graphics g) {
        trackView.update(0.0F, 0.0F, 0.0F, 4, 0.0F, 0, 0);
        int elapsed = (int)System.currentTimeMillis() - lastTickTime;
        int animTime = 6600 + elapsed % 6000;
        meshTransform.setIdentity();
        // Turns 2.8125° (1/128 turn) every 80 ms, one full turn per 10240 ms; for example, elapsed
        // 1000 gives 35.15625°. playPreview must first create the transform and meshes.
        meshTransform.postRotate(elapsed * 2.8125F / 80.0F, 0.0F, 1.0F, 0.0F);
        // selection indexes the preview meshes, so it must be 0..3.
        this.renderMesh(g, SaveStore.selection, animTime);
    }

    /**
     * The camera is applied before binding, and the depth-only clear keeps what is already on g.
     * Any exception is swallowed, yet the target is always released so later 2D drawing on g
     * works.
     */
    private final void renderMesh(Graphics g, int meshIndex, int animTime) {
        try {
            trackView.render(this.graphics3D);
            this.graphics3D.bindTarget(g, true, 0);
            this.graphics3D.clear(this.skyBackground);
            this.graphics3D.resetLights();
            meshes[meshIndex].animate(animTime);
            this.graphics3D.render(meshes[meshIndex], meshTransform);
        } catch (Exception e) {
        } finally {
            this.graphics3D.releaseTarget();
        }

    }

    /**
     * Draws two 26-pixel bars with 20-pixel inner panels, then clips to the area between them. The
     * panorama is drawn there in 2D, with terrain and the hole scene drawn over it in 3D. The
     * finally block releases the target and restores the full clip even after an error.
     */
    public final void render(Graphics g, boolean showMarkers) {
        try {
            try {
                g.setColor(0);
                g.setColor(1642250);
                g.fillRect(0, 0, this.screenWidth, 26);
                g.fillRect(0, screenHeight - 26, this.screenWidth, 26);
                g.setColor(4922895);
                g.fillRect(3, 3, this.screenWidth - 6, 20);
                g.fillRect(3, screenHeight - 26 + 3, this.screenWidth - 6, 20);
                // The height screenHeight - 52 matches the camera viewport made in the
                // constructor.
                g.clipRect(0, 26, this.screenWidth, screenHeight - 52);
                trackView.render(this.graphics3D);
                this.drawBackground(g);
                this.graphics3D.bindTarget(g, true, 0);
                this.graphics3D.clear(this.skyBackground);
                this.graphics3D.resetLights();
                terrain.render(this.graphics3D);
                holeScene.render(this.graphics3D, showMarkers);
            } catch (Exception err) {
                err.printStackTrace();
            } finally {
                this.graphics3D.releaseTarget();
                g.setClip(0, 0, this.screenWidth, screenHeight);
            }
        } catch (Exception err) {
        }

    }

    public static final void resetTrack() {
        trackView.requestReset();
    }

    /**
     * Entry i holds asin(i × octantLimit / 128) in turns, running from 0 to just under 0.125
     * (45°).
     */
    public static final void initSineTable() {
        sineTable = new float[sineSteps];

        for(int index = 0; index < sineSteps; ++index) {
            sineTable[index] = arcSinApprox(index * octantLimit / sineSteps) / twoPi;
        }

    }

    // Returns the angle of the vector in turns (0..1), using the lookup table per quadrant.
    public static final float atan2Fast(float x, float y) {
        // Reads x and y as the sine and cosine of an angle measured from +y toward +x, so inputs
        // should be of unit length: (0,1) gives 0, (1,0) gives 0.25, (0,-1) gives 0.5, (-1,0)
        // gives 0.75. Each branch turns the vector by whole quarter turns into the first quadrant
        // and adds them to base.
        float base;
        if (x >= 0.0F) {
            if (y >= 0.0F) {
                base = 0.0F;
            } else {
                base = 0.25F;
                float swap = y;
                y = x;
                x = -swap;
            }
        } else if (y < 0.0F) {
            base = 0.5F;
            x = -x;
            y = -y;
        } else {
            base = 0.75F;
            float swap = x;
            x = y;
            y = -swap;
        }

        float fraction;
        int index;
        // The table only reaches sin 45°, so wider angles are a quarter turn minus the angle read
        // from y. For example, (0.8, 0.6) gives index 108 and about 0.25 - 0.102 = 0.148.
        if (x > octantLimit) {
            if ((index = (int)(y * (sineSteps / octantLimit))) < 0) {
                index = 0;
            }

            // Clamping keeps components that are not of unit length, or that grew through
            // rounding, inside the table.
            if (index >= sineSteps) {
                index = sineSteps - 1;
            }

            fraction = 0.25F - sineTable[index];
        } else {
            if ((index = (int)(x * (sineSteps / octantLimit))) < 0) {
                index = 0;
            }

            if (index >= sineSteps) {
                index = sineSteps - 1;
            }

            fraction = sineTable[index];
        }

        return base + fraction;
    }

    // Taylor series of asin up to the seventh power.
    public static final float arcSinApprox(float radians) {
        // From initSineTable the input lies between 0 and about 0.707. Every dropped term is
        // positive, so results run slightly low, most near the top of that range.
        float squared = radians * radians;
        float cubed = squared * radians;
        float fifth = cubed * squared;
        float seventh = fifth * squared;
        return radians + 0.16666667F * cubed + 0.075F * fifth + 0.04464286F * seventh;
    }
}
