/*
 * Shows a cube-mapped panorama with tappable points of interest and back and next buttons, and
 * returns the chosen target through the activity result. f0 calls H1 until setup completes. H1
 * reads directory and json extras from the intent, loads the cube faces, azimuths, optional next
 * id, tag icons and points through loadConfig, and places the buttons. Later f0 calls rotate
 * graphics by pitch and yaw with decaying velocities, draw the six faces, composite graphics, then
 * overlay point icons and buttons. g1 tests r and s against next, back and the points in that
 * order and finishes with a result. t1 releases every loaded image and graphics.
 */
package com.briravio.android.immersivepano;

import android.content.Intent;
import android.os.Bundle;

import processing.core.PApplet;

public class immersivePano extends PApplet {
    /**
     * Number of valid entries in pois; loadConfig resets it to 0, so f0 and g1 skip their point
     * loops when the config has no PoI array.
     */
    public int poiCount;
    /**
     * q1(q) over 750, set in H1; every image size and hotspot offset is multiplied by it.
     */
    public float scale;
    public String baseDir;
    public String ncDir;
    public String lfDir;
    public x8.b_2 graphics;
    /**
     * Indexed back, left, front, right, up, down as loadConfig fills it; drawCube reads faces by
     * these indices.
     */
    public x8.d_2[] faceImages = new x8.d_2[6];
    public float fov;
    /**
     * Degrees; f0 clamps pitch to [-90, 90] on each call, while yaw is never bounded here and is
     * wrapped only per point in update.
     */
    public float pitch = 0.0F;
    public float yaw = 90.0F;
    /**
     * Added to pitch and yaw on each f0 call and then multiplied by 0.95, so after 10 calls about
     * 60% remains (0.95^10 ≈ 0.599).
     */
    public float pitchVelocity = 0.0F;
    public float yawVelocity = 0.0F;
    /**
     * The difference of these two is added to yaw only for the cube rotation; points receive yaw +
     * 270 without it.
     */
    public float referenceImageAzimuth;
    public float referenceAzimuth;
    /**
     * Per tag icon, the x and y anchor (before scale) that update subtracts from a point's center;
     * shares its index with tagIcons.
     */
    public int[][] tagHotspots;
    public x8.d_2[] tagIcons;
    public PointOfInterest[] pois;
    /**
     * Set after the first successful projection setup in f0, so those graphics calls run once.
     */
    public boolean projectionSet = false;
    public x8.d_2 backImage;
    /**
     * Top-left corner and scaled size of the back button, used both for drawing in f0 and for
     * hit-testing in g1.
     */
    public int[] backPos = new int[2];
    public int[] backSize = new int[2];
    public x8.d_2 nextImage;
    public int[] nextPos = new int[2];
    public int[] nextSize = new int[2];
    /**
     * True only when the config has a next id; gates loading, drawing and hit-testing of the next
     * button.
     */
    public boolean hasNext = false;
    public String nextId;
    /**
     * Set only at the end of a complete H1; until then f0 retries H1 and draws nothing.
     */
    public boolean ready = false;
    public int scaledHeight;
    public float aspect;
    public float tanHalfFov;
    public float tanHalfAspect;
    public float halfWidthScale;
    public float halfHeightScale;

    @Override
    public void H1()
    {
        H(0);
        // Returns with nothing set up when p < q, leaving ready false so the next f0 call tries
        // again.
        if (p < q) {
            return;
        }
        graphics = V(p, q, "processing.opengl.PGraphics3D");
        scale = q1(q) / 750.0f;
        scaledHeight = s1(p / scale);
        String json = null;
        Intent intent = getIntent();
        // Each extra is optional; a missing dir leaves its field null, so the matching load helper
        // uses the name unprefixed.
        if ((intent != null) && intent.hasExtra("baseDir")) {
            Bundle extra = intent.getExtras();
            baseDir = extra.getString("baseDir");
        }
        if ((intent != null) && intent.hasExtra("ncDir")) {
            Bundle extra = intent.getExtras();
            ncDir = extra.getString("ncDir");
        }
        if ((intent != null) && intent.hasExtra("lfDir")) {
            Bundle extra = intent.getExtras();
            lfDir = extra.getString("lfDir");
        }
        if ((intent != null) && intent.hasExtra("json")) {
            Bundle extra = intent.getExtras();
            json = extra.getString("json");
        }
        // Without a json extra, H1 sets result 2005 and finishes, the same code the back button
        // and t1 use.
        if (json == null)   {
            setResult(2005);
            finish();
            return;
        }
        y8.b_2 config = y8.b_2.o(json);
        // loadConfig runs outside the try below, so an exception from it leaves H1 instead of
        // finishing with 2005.
        loadConfig(config);
        try {
            // pi/3 radians (60 degrees); f0 uses it for the projection and update uses it for the
            // tag visibility bound.
            fov = 1.0471976f;
            aspect = q1(p) * aspect / q1(q);
            tanHalfFov = Y1(fov);
            tanHalfAspect = Y1(aspect);
            halfWidthScale = q1(p >> 2) * tanHalfFov;
            halfHeightScale = q1(q >> 2) * tanHalfAspect;
            backImage = loadLfImage("Back.png");
            // The back button sits 10 pixels plus half its scaled size from the corner; e.g. a
            // 40x40 image at scale 2 gives 50 for each position coordinate and 80 for each size
            // before s1.
            backPos[0] = s1((backImage.k >> 1) * scale + 10f);
            backPos[1] = s1((backImage.l >> 1) * scale + 10f);
            backSize[0] = s1(backImage.k * scale);
            backSize[1] = s1(backImage.l * scale);
            if (hasNext) {
                nextImage = loadLfImage("Next.png");
                // The next button is placed leftward from p: p - 10 minus 1.5 scaled widths, so
                // its right edge ends half a scaled width short of p - 10.
                nextPos[0] = p - 10 - s1(nextImage.k * 1.5f * scale);
                nextPos[1] = s1((nextImage.l >> 1) * scale + 10.0f);
                nextSize[0] = s1(nextImage.k * scale);
                nextSize[1] = s1(nextImage.l * scale);
            }
        }
        catch (Throwable ex) {
            // Any failure while loading button images finishes with 2005 and leaves ready false.
            ex.printStackTrace();
            setResult(2005);
            finish();
            return;
        }
        ready = true;
    }

    @Override
    public int J1()
    {
        return k;
    }

    @Override
    public String L1()
    {
        // The same renderer string that H1 passes to V when creating graphics.
        return "processing.opengl.PGraphics3D";
    }

    @Override
    public int M1()
    {
        return j;
    }

    @Override
    public void f0()
    {
        // P is checked here and again before each draw step, so once it is set the call stops
        // adding output.
        if (P) {
            return;
        }
        H(0);
        if (!ready) {
            H1();
        }
        if (!ready) {
            return;
        }

        try {
            graphics.c0();
            if (!projectionSet) {
                // cameraZ is q / 2 divided by Y1 of half the fov; the near and far planes at
                // cameraZ / 10 and cameraZ * 10 bracket it by a factor of ten on each side.
                float cameraZ = (q / 2.0f) / Y1(fov / 2.0f);
                graphics.A2(1);
                graphics.R0(0);
                graphics.b2(N(44, 48, 32));
                graphics.l1(fov, q1(p) / q1(q), cameraZ / 10.0f, cameraZ * 10.0f);
                projectionSet = true;
            }
        }
        catch (Throwable ex) {
            ex.printStackTrace();
        }
        graphics.Y(0);
        graphics.m0(p / 2, q / 2, // eyeX, eyeY
                0, p / 2, q / 2, // eyeZ, centerX, centerY
                -100, 0, 1, 0); // centerZ, upX, upY, upZ
        graphics.i1();
        graphics.o1();
        graphics.F2(p / 2.0f, q / 2.0f, -100.0f); // translate to center
        // Pitch is clamped before the rotation is applied, so it cannot pass straight up or down;
        // yaw is left unclamped.
        if (pitch < -90.0f) {
            pitch = -90.0f;
        }
        if (pitch > 90.0f) {
            pitch = 90.0f;
        }
        graphics.D1(B1(pitch));
        // Example: yaw 90 with equal references passes 360 to B1.
        graphics.E1(B1(yaw + 270.0f + referenceImageAzimuth - referenceAzimuth));
        // Position advances by the current velocity, then velocity decays by 5%, so motion keeps
        // gliding and slows once z is false.
        pitch += pitchVelocity;
        yaw += yawVelocity;
        pitchVelocity *= 0.95f;
        yawVelocity *= 0.95f;
        // While z is set, pitchVelocity gains 1% of s - u and yawVelocity loses 1% of r - t; e.g.
        // s - u = 20 adds 0.2 to pitchVelocity on this call.
        if (z) {
            pitchVelocity += (s - u) * 0.010f;
            yawVelocity -= (r - t) * 0.010f;
        }
        graphics.F1(90.0f);
        if (!P) {
            drawCube();
        }
        graphics.m1();
        graphics.N0();
        if (!P) {
            // graphics is composited first so that the tag icons and buttons drawn afterward
            // appear over the cube.
            D0(graphics, 0, 0, p, q);
        }
        for (int i = 0; (i < poiCount) && !P; i++) {
            // Each point draws its icons and recomputes its hit rectangle here, which g1 tests
            // later.
            pois[i].update(pitch, yaw + 270.0f);
        }

        if (!P) {
            D0(backImage, backPos[0], backPos[1], backSize[0], backSize[1]);
        }
        if (hasNext && !P) {
            D0(nextImage, nextPos[0], nextPos[1], nextSize[0], nextSize[1]);
        }


    }

    @Override
    public void g1()
    {
        Intent intent;
        // Test order sets priority: next, then back, then points in array order; the first hit
        // finishes with its result and nothing after it is checked.
        if (hasNext) {
            if (nextPos[0] <= r && r <= nextPos[0] + nextSize[0] && nextPos[1] <= s && s <= nextPos[1] + nextSize[1]) {
                intent = new Intent();
                // nextId is returned under the same targetIFOI key that point selection uses.
                intent.putExtra("targetIFOI", nextId);
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
        }
        if (backPos[0] <= r && r <= backPos[0] + backSize[0] && backPos[1] <= s && s <= backPos[1] + backSize[1]) {
            setResult(2005);
            finish();
            return;
        }
        for (int i = 0; (i < poiCount); i++) {
            // contains uses the rectangle from the latest update, so a point never updated still
            // has its zero-sized rectangle at 0,0, and a disabled point never matches.
            if (pois[i].contains(r, s)) {
                intent = new Intent();
                intent.putExtra("targetIFOI", pois[i].getId());
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
        }

    }

    public x8.d_2 loadBaseImage(String name)
    {
        // The prefix is concatenated without a separator, so baseDir must already end with one; a
        // null baseDir uses the name as given.
        if (baseDir != null) {
            name = baseDir + name;
        }
        return M0(name);
    }

    public x8.d_2 loadLfImage(String name)
    {
        // Prefixes with lfDir in the same way; used for the Back and Next button images.
        if (lfDir != null) {
            name = lfDir + name;
        }
        return M0(name);
    }

    public void loadConfig(y8.b_2 config)
    {
        // The order of these assignments fixes the index that each drawCube face reads.
        faceImages[0] = loadNcImage(config.i("back"));
        faceImages[1] = loadNcImage(config.i("left"));
        faceImages[2] = loadNcImage(config.i("front"));
        faceImages[3] = loadNcImage(config.i("right"));
        faceImages[4] = loadNcImage(config.i("up"));
        faceImages[5] = loadNcImage(config.i("down"));
        referenceImageAzimuth = (float) config.d("reference image azimuth");
        referenceAzimuth = (float) config.d("reference azimuth");
        // Each optional block is read only when config.j returns true for its key; next id, tag
        // icon and PoI are handled independently.
        if (config.j("next id")) {
            nextId = config.i("next id");
            hasNext = true;
        }
        if (config.j("tag icon")) {
            y8.a_2 tagIcon = config.g("tag icon");
            int count = tagIcon.j();
            // tagHotspots and tagIcons share index i, and each point's tag icon index must be
            // below count for the array access in update to succeed.
            tagHotspots = new int[count][2];
            tagIcons = new x8.d_2[count];
            for (int i = 0; i < count; i++) {
                y8.b_2 jObj = tagIcon.g(i);
                y8.a_2 icon = jObj.g("tag icon hotspot");
                tagHotspots[i][0] = icon.f(0);
                tagHotspots[i][1] = icon.f(1);
                tagIcons[i] = loadBaseImage(jObj.i("tag icon"));
            }
        }
        // Reset before the PoI check, so a config without PoI leaves poiCount 0 while pois stays
        // null.
        poiCount = 0;
        if (config.j("PoI")) {
            y8.a_2 PoI = config.g("PoI");
            pois = new PointOfInterest[PoI.j()];
            poiCount = PoI.j();
            for (int i = 0; i < PoI.j(); i++) {
                y8.b_2 jObj = PoI.g(i);
                y8.a_2 data = jObj.g("title icon hotspot");
                // a point is clickable only when the "clickable" key is absent
                boolean clickable = true;
                if (jObj.j("clickable")){
                    clickable = false;
                }
                // tag icon index selects from the tag arrays; the title icon hotspot gives the
                // title icon's offset from the point's center, before scale.
                pois[i] = new PointOfInterest(jObj.i("id"), jObj.d("azimuth"), jObj.d("site"), jObj.f("tag icon index"), jObj.i("title icon"), data.f(0), data.f(1), clickable);
            }
        }
    }

    /**
     * Draws six quads of a 40-unit cube centered on the origin; each is four K2 calls between
     * e0(17) and O0. The faces are z = +20 back, z = -20 front, y = +20 down, y = -20 up, x = +20
     * right and x = -20 left.
     */
    public void drawCube()
    {
        graphics.e0(17);
        if (!P) {
            graphics.z2(faceImages[0]);
        }
        graphics.K2(20, -20, 20, 0, 0);
        graphics.K2(20, 20, 20, 0, 1);
        graphics.K2(-20, 20, 20, 1, 1);
        graphics.K2(-20, -20, 20, 1, 0);
        graphics.O0();
        graphics.e0(17);
        if (!P) {
            graphics.z2(faceImages[2]);
        }
        graphics.K2(-20, -20, -20, 0, 0);
        graphics.K2(-20, 20, -20, 0, 1);
        graphics.K2(20, 20, -20, 1, 1);
        graphics.K2(20, -20, -20, 1, 0);
        graphics.O0();
        graphics.e0(17);
        if (!P) {
            graphics.z2(faceImages[5]);
        }
        graphics.K2(-20, 20, -20, 0, 0);
        graphics.K2(-20, 20, 20, 0, 1);
        graphics.K2(20, 20, 20, 1, 1);
        graphics.K2(20, 20, -20, 1, 0);
        graphics.O0();
        graphics.e0(17);
        if (!P) {
            graphics.z2(faceImages[4]);
        }
        // Unlike the other faces, which run (0,0), (0,1), (1,1), (1,0), this quad runs (1,0),
        // (0,0), (0,1), (1,1), so reordering it changes how the up image is oriented.
        graphics.K2(20, -20, 20, 1, 0);
        graphics.K2(-20, -20, 20, 0, 0);
        graphics.K2(-20, -20, -20, 0, 1);
        graphics.K2(20, -20, -20, 1, 1);
        graphics.O0();
        graphics.e0(17);
        if (!P) {
            graphics.z2(faceImages[3]);
        }
        graphics.K2(20, -20, -20, 0, 0);
        graphics.K2(20, 20, -20, 0, 1);
        graphics.K2(20, 20, 20, 1, 1);
        graphics.K2(20, -20, 20, 1, 0);
        graphics.O0();
        graphics.e0(17);
        if (!P) {
            graphics.z2(faceImages[1]);
        }
        graphics.K2(-20, -20, 20, 0, 0);
        graphics.K2(-20, 20, 20, 0, 1);
        graphics.K2(-20, 20, -20, 1, 1);
        graphics.K2(-20, -20, -20, 1, 0);
        graphics.O0();
    }

    public x8.d_2 loadNcImage(String name)
    {
        // Prefixes with ncDir in the same way; used for the cube faces and the point title icons.
        if (ncDir != null) {
            name = ncDir + name;
        }
        return M0(name);
    }

    @Override
    public void t1()
    {
        // super.t1 runs before any release; each held image is then passed to i.z1 and has r
        // called on it.
        super.t1();
        // The null checks let t1 run after a partial H1; nulling the fields makes a second call
        // skip them.
        if (faceImages != null) {
            for (int i = 0; i < faceImages.length; i++) {
                if (faceImages[i] != null) {
                    this.i.z1(faceImages[i]);
                    faceImages[i].r();
                }
            }
            faceImages = null;
        }
        if (backImage != null) {
            i.z1(backImage);
            backImage.r();
            backImage = null;
        }
        if (nextImage != null) {
            i.z1(nextImage);
            nextImage.r();
            nextImage = null;
        }
        if (tagIcons != null) {
            for (int i = 0; i < tagIcons.length; i++) {
                this.i.z1(tagIcons[i]);
                tagIcons[i].r();
                tagIcons[i] = null;
            }
            tagIcons = null;
        }
        if (pois != null) {
            for (int i = 0; (i < pois.length); i++) {

                pois[i].dispose();

            }
            pois = null;
        }

        if (graphics != null) {
            graphics.r();
        }
        graphics = null;
        // O is read before it is set to true; only when it was false does t1 also set 2005 and
        // finish.
        boolean resultSet = O;
        O = true;
        d0();
        if (resultSet) {
        } else {
            setResult(2005);
            finish();
        }
    }

    /**
     * One configured point: its direction in degrees, its tag and title icons, and the screen
     * rectangle that update computes and contains tests.
     */
    public class PointOfInterest
    {
        public x8.d_2 icon;
        public int iconOffsetX;
        public int iconOffsetY;
        public String id;
        public int offsetX;
        public int offsetY;
        public int tagIndex;
        public float azimuth;
        public float site;
        public float[] normal = new float[3];
        /**
         * Degrees on both axes within which the title icon is shown and replaces the tag
         * rectangle.
         */
        public float angleLimit = 20;
        public float tagSize = 12;
        public boolean hovered;
        public int centerX;
        public int centerY;
        /**
         * Rewritten by each update, covering the tag icon or, when hovered, the title icon.
         */
        public int hitLeft = 0;
        public int hitTop = 0;
        public int hitWidth = 0;
        public int hitHeight = 0;
        /**
         * Taken from the clickable flag; when false, contains returns false for every input.
         */
        public boolean enabled = true;

        public PointOfInterest(String id, double azimuth, double site, int tagIndex, String filename, int iconOffsetX, int iconOffsetY, boolean clickable)
        {
            this.id = id;
            this.azimuth = (float) azimuth;
            this.site = (float) site;
            this.tagIndex = tagIndex;
            // The title icon is loaded during construction from ncDir, so H1 must read the dir
            // extras before loadConfig runs.
            this.icon = loadNcImage(filename);
            this.hovered = false;
            this.iconOffsetX = iconOffsetX;
            this.iconOffsetY = iconOffsetY;
            this.enabled = clickable;
            float r = Y1(this.site * 3.1415927f / 180.0f);
            if ((z(r) <= z(P(this.azimuth * 3.1415927f / 180.0f))) || (z(r) <= z(I1(this.azimuth * 3.1415927f / 180.0f)))) {
                if (z(this.azimuth) <= 45.0f) {
                    float k = Y1(this.azimuth * 3.1415927f / 180.0f);
                    this.normal[0] = 1.0f;
                    this.normal[1] = -k;
                    this.normal[2] = r / P(this.azimuth * 3.1415927f / 180.0f);
                }
                if ((z(this.azimuth + 180.0f) <= 45.0f) || (z(this.azimuth - 180.0f) <= 45.0f)) {
                    float k = Y1(this.azimuth * 3.1415927f / 180.0f);
                    float kp = P(this.azimuth * 3.1415927f / 180.0f);
                    this.normal[0] = -1.0f;
                    this.normal[1] = k;
                    this.normal[2] = -r / kp;
                }
                if (z(this.azimuth - 90.0f) < 45.0f) {
                    float kp = Y1((this.azimuth - 90.0f) * 3.1415927f / 180.0f);
                    this.normal[0] = kp;
                    this.normal[1] = -1.0f;
                    this.normal[2] = r / I1(this.azimuth * 3.1415927f / 180.0f);
                }
                if (z(this.azimuth + 90.0f) < 45.0f) {
                    float kp = Y1((this.azimuth + 90.0f) * 3.1415927f / 180.0f);
                    float k = I1(this.azimuth * 3.1415927f / 180.0f);
                    this.normal[0] = -kp;
                    this.normal[1] = 1.0f;
                    this.normal[2] = -r / k;
                }
            } else {
                if (r > 0.0f) {
                    float k = P(this.azimuth * 3.1415927f / 180.0f);
                    float kp = I1(this.azimuth * 3.1415927f / 180.0f);
                    this.normal[0] = k / r;
                    this.normal[1] = -kp / r;
                    this.normal[2] = 1.0f;
                }
                if (r < 0.0f) {
                    float k = P(this.azimuth * 3.1415927f / 180.0f);
                    float kp = I1(this.azimuth * 3.1415927f / 180.0f);
                    this.normal[0] = -k / r;
                    this.normal[1] = kp / r;
                    this.normal[2] = 1.0f;
                }
            }

        }

        /**
         * Releases only the title icon; the shared tag icons are released by t1.
         */
        public void dispose()
        {

            i.z1(icon);
            icon.r();
            icon = null;

        }

        public void update(float pitch, float yaw)
        {

            // yaw relative to this point, wrapped into [-180, 180]
            yaw = (yaw - azimuth - s1((yaw - azimuth) / 360.0f) * 360.0f);
            // Example: a wrapped result of 200 becomes -160.
            if (yaw > 180.0f) {
                yaw -= 360.0f;
            } else if (yaw < -180.0f) {
                yaw += 360.0f;
            }
            // Reset to p >> 1 and q >> 1 on each call; without this the offsets added below would
            // accumulate across calls.
            centerX = p >> 1;
            centerY = q >> 1;
            computeOffset(pitch, yaw);
            centerX += offsetX;
            centerY += offsetY;
            // The rectangle first covers the tag icon, anchored so its hotspot lands on the
            // center; e.g. hotspot (16, 32) at scale 2 puts the top-left 32 to the left and 64
            // above, before s1.
            hitLeft = centerX - s1(tagHotspots[tagIndex][0] * scale);
            hitTop = centerY - s1(tagHotspots[tagIndex][1] * scale);
            hitWidth = s1(tagIcons[tagIndex].k * scale);
            hitHeight = s1(tagIcons[tagIndex].l * scale);
            // The tag icon is drawn only within the fov * 1.2 bound, but the hit rectangle above
            // is set either way.
            if (z(B1(yaw)) < fov * 1.2f) {
                D0(tagIcons[tagIndex], hitLeft, hitTop, hitWidth, hitHeight);
            }
            // Near the view direction on both axes, the title icon is drawn and its rectangle
            // replaces the tag's, so contains then tests the title icon area.
            if (z(yaw) < angleLimit && z(site - pitch) < angleLimit) {
                hovered = true;
                hitLeft = centerX - s1(iconOffsetX * scale);
                hitTop = centerY - s1(iconOffsetY * scale);
                hitWidth = s1(icon.k * scale);
                hitHeight = s1(icon.l * scale);
                D0(icon, hitLeft, hitTop, hitWidth, hitHeight);
            } else {
                hovered = false;
            }

        }

        public String getId()
        {
            return id;
        }

        public boolean contains(int x, int y)
        {

            // All four edges are inclusive.
            return enabled ? (hitLeft <= x && x <= hitLeft + hitWidth && hitTop <= y && y <= hitTop + hitHeight) : false;

        }

        public void computeOffset(float pitch, float yaw)
        {
            float sx = I1(-B1(yaw));
            float sy = I1(-B1(site - pitch));
            // Both offsets share the same q-based divisor, so offsetX does not depend on p; update
            // adds them to the center.
            offsetX = s1(q * sx / (2.0f * I1(fov / 2)));
            offsetY = s1(q * sy / (2.0f * I1(fov / 2)));
        }
    }
}
