/*
 * Tests how the mod presents surfaces in a running client: the painted-world post effect and the
 * floats in its uniform block, projective decal passes and the offscreen captures behind them, a
 * snap sprite in the GUI, the saved shader preset, and a skin read from the game directory. Frame
 * and record isolate one piece of work by noting the sizes of the device's pass list and the
 * dispatcher's drawn list first, then copying only what was added. Several tests sleep in real
 * time because the code under test times its transitions by the clock, not by ticks. nextStart
 * launches a second JVM so a fresh start's reading of config and game directory can be checked.
 */
package dev.dalvania.xhero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;

import dev.dalvania.xhero.client.ClientMobSurfaceRegistry;
import dev.dalvania.xhero.network.ToggleSurfacePayload;
import dev.dalvania.xhero.server.ServerSurfaceManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricLauncher;
import net.minecraft.AbstractTexture;
import net.minecraft.RemoteClient;
import net.minecraft.class_11684;
import net.minecraft.class_1308;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_7920;
import net.minecraft.class_8685;

import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientPresentationTest extends GameHarness {
    /**
     * Post effect the X key installs on a snap.
     */
    private static final class_2960 PAINTED = XHeroMod.id("painted_world");
    /**
     * Effect installed before painting; leaving a surface must bring it back.
     */
    private static final class_2960 EARLIER = class_2960.method_60656("spider");
    /**
     * Skin texture id expected while a dev skin file is loaded.
     */
    private static final class_2960 DEV_SKIN = XHeroMod.id("dev_player_skin");
    /**
     * Skin id expected when no dev skin applies, both in this JVM and in a started game with
     * development off.
     */
    private static final String STEVE = "minecraft:textures/entity/player/wide/steve.png";

    /** What one frame recorded: its render passes and the models drawn. */
    private record Frame(List<RenderPass> passes, List<class_11684.Drawn> drawn) {
        /**
         * Keeps only models whose render state carries this UUID; entity must not be null, since
         * equals is called on it.
         */
        Stream<class_11684.Drawn> drawnOf(UUID entity) {
            return drawn.stream().filter(drawn -> entity.equals(drawn.model().state().entityUuid));
        }

        /**
         * Exact label match, so a prefix such as "X Hero" finds nothing here.
         */
        Stream<RenderPass> labelled(String label) {
            return passes.stream().filter(pass -> pass.label().equals(label));
        }

        /**
         * Reads the named uniform block of the first draw in the first pass with that label; no
         * such pass fails the test, and a pass with no draws throws from get(0).
         */
        float[] uniform(String label, String block) {
            RenderPass pass = labelled(label).findFirst().orElseThrow(() -> new AssertionError("no pass " + label));
            // Floats are read in the platform's native byte order, so the block must have been
            // packed that way; capacity / 4 drops any trailing bytes that do not make a whole
            // float.
            ByteBuffer bytes = ByteBuffer.wrap(pass.draws().get(0).uniforms().get(block)).order(ByteOrder.nativeOrder());
            float[] floats = new float[bytes.capacity() / 4];
            bytes.asFloatBuffer().get(floats);
            return floats;
        }

        float[] painted() {
            return uniform("Post pass xhero:painted_world/0", "XHeroData");
        }
    }

    /**
     * Both device lists must only grow while work runs: the sizes taken first are the start of the
     * new tail, and a list that shrank would make subList throw.
     */
    private Frame record(Runnable work) {
        int passes = RenderSystem.getDevice().passes().size();
        // The dispatcher's list is held live, so its size after the work counts the models it
        // added.
        List<class_11684.Drawn> drawn = client.field_1773.method_72911().drawn();
        int models = drawn.size();
        work.run();
        // Copies are taken so that later frames appending to the same lists cannot change this
        // snapshot.
        return new Frame(List.copyOf(RenderSystem.getDevice().passes().subList(passes, RenderSystem.getDevice().passes().size())),
                List.copyOf(drawn.subList(models, drawn.size())));
    }

    private Frame frame() {
        return record(client::renderFrame);
    }

    /**
     * Id of the installed post effect, which reads null once a prediction is dropped with no
     * earlier effect.
     */
    private class_2960 effect() {
        return client.field_1773.method_62906();
    }

    /**
     * Label of the main target's color texture, used to tell a model drawn on screen from one
     * drawn into an offscreen capture.
     */
    private String mainColor() {
        return client.method_1522().method_71639().texture().getLabel();
    }

    private static String target(class_11684.Drawn drawn) {
        return drawn.target().texture().getLabel();
    }

    @Test
    void paintedWorldRunsFromThePredictedSnapToRestoringTheEarlierEffect() throws InterruptedException {
        // An earlier effect is installed first so painting can be seen to replace it and leaving
        // to restore it; the finally block runs even when an assertion fails.
        client.field_1773.installPostEffect(EARLIER);
        try {
            paintAndLeave();
        } finally {
            client.field_1773.method_62905();
        }
    }

    private void paintAndLeave() throws InterruptedException {
        buildWall();
        place(0.5D, 0.0D, 0.5D, 180.0F, 0.0F);
        // One game tick after X the effect is already PAINTED, before the server's answer arrives.
        client.pressKey(KEY_X);
        client.tickGame();
        client.releaseKey(KEY_X);
        assertEquals(PAINTED, effect());
        client.renderFrame();
        Thread.sleep(300);
        // After 300 ms index 19 is still 0: it does not start while the snap is unconfirmed.
        assertEquals(0.0F, frame().painted()[19], "held until confirmed");

        // Two more ticks deliver the confirmation, and index 19 only starts from there, so it
        // still reads 0.
        tick(2);
        assertEquals(0.0F, frame().painted()[19], "starts at the confirmation");
        // 1900 ms after confirmation index 19 has reached 1.0.
        Thread.sleep(1900);
        float[] data = frame().painted();
        assertEquals(1.0F, data[19]);
        assertVector(new class_243(0.0D, 0.0D, -1.62D), new class_243(data[16], data[17], data[18]));
        // With the default preset index 23 is 0; the shader command test sees 1.0 there after
        // choosing Neon.
        assertEquals(List.of(1.0F, 0.0F), List.of(data[22], data[23]));
        assertEquals(List.of(1280.0F / 720.0F, 1.0F, 32.0F), List.of(data[24], data[26], data[27]));
        // The first 16 floats load as a 4x4 matrix; the point (0,0,0,1) is transformed, divided by
        // w and normalized, and must point along the camera's forward within 1e-4.
        Vector4f near = new Matrix4f().set(data).transform(new Vector4f(0.0F, 0.0F, 0.0F, 1.0F));
        Vector3f forward = new Vector3f(near.x, near.y, near.z).div(near.w).normalize();
        assertTrue(forward.distance(client.field_1773.method_19418().forward()) < 1.0E-4F, forward::toString);
        GpuBuffer buffer = client.field_1773.loadedPostEffect(PAINTED).passes().get(0).uniformBuffers().get("XHeroData");
        // The XHeroData buffer must be created with copy-destination usage so its contents can be
        // replaced by a copy.
        assertTrue((buffer.usage() & GpuBuffer.USAGE_COPY_DST) != 0);
        tick(1);
        // One tick later index 26 is back to 0, where it read 1.0 during the transition.
        assertEquals(0.0F, frame().painted()[26], "transition over");

        // Pressing X again leaves the surface; index 22 drops to 0 and indices 16 to 18 hold the
        // contact point (0.5, 1.62, -1.985) relative to the camera.
        press(KEY_X);
        data = frame().painted();
        class_243 camera = client.field_1773.method_19418().method_71156();
        assertEquals(0.0F, data[22]);
        assertVector(new class_243(0.5D, 1.62D, -1.985D).method_1020(camera), new class_243(data[16], data[17], data[18]));
        Thread.sleep(1900);
        client.renderFrame();
        // After 1900 ms and a frame the effect is still PAINTED; only the following tick swaps
        // EARLIER back in.
        assertEquals(PAINTED, effect());
        tick(1);
        assertEquals(EARLIER, effect());
    }

    @Test
    void anUnconfirmedPredictionIsDroppedAfterTwoSeconds() throws InterruptedException {
        buildWall();
        place(0.5D, 0.0D, 0.5D, 180.0F, 0.0F);
        // Client ticks only: the server never answers.
        client.pressKey(KEY_X);
        // client.tick, unlike tickGame, runs only the client, so the prediction is made and never
        // confirmed.
        client.tick();
        client.releaseKey(KEY_X);
        client.tick();
        assertEquals(PAINTED, effect());
        // 2100 ms is just past the two-second limit; the next client tick drops the effect,
        // leaving null since nothing was installed before.
        Thread.sleep(2100);
        client.tick();
        assertNull(effect());
    }

    @Test
    void shaderCommandShowsAndSavesThePresetReadAtTheNextStart() throws Exception {
        Path config = FabricLoader.getInstance().getConfigDir().resolve("xhero-client.json");
        try {
            // With no argument the command reports the current preset; with one it sets it, and
            // the two chat lines must come in that order.
            client.typeCommand("/xhero shader");
            client.typeCommand("/xhero shader neon");
            assertEquals(List.of("Surface shader: Comic", "Surface shader set to Neon"), client.chat());
            // The choice is written to xhero-client.json in the config directory under
            // surfaceShader, in lower case.
            assertEquals("neon", JsonParser.parseString(Files.readString(config)).getAsJsonObject().get("surfaceShader").getAsString());
            snapOntoWall();
            assertEquals(1.0F, frame().painted()[23]);
            // A second JVM in the same game directory must read the saved Neon preset at start.
            assertTrue(nextStart(FabricLoader.getInstance().getGameDir()).contains("[Surface shader: Neon]"));
        } finally {
            // Resets the preset and deletes the file so later tests and starts begin with Comic.
            client.typeCommand("/xhero shader comic");
            Files.deleteIfExists(config);
        }
    }

    /** Each start is a new JVM outside development, with a 64 by 64 skin ready in its game directory. */
    @Test
    void anUnknownOrMalformedConfigStartsWithComicAndNoDevSkinOutsideDevelopment(@TempDir Path gameDir) throws Exception {
        Path config = Files.createDirectories(gameDir.resolve("config")).resolve("xhero-client.json");
        // A valid 64 by 64 dev skin sits in the directory, yet the started game must still show
        // STEVE because development is off.
        writeSkin(gameDir.resolve("dev-skin.png"), 64, 0);
        // A well-formed file with an unknown value falls back to Comic and logs no read error.
        Files.writeString(config, "{\"surfaceShader\": \"sepia\"}");
        String unknown = nextStart(gameDir);
        assertTrue(unknown.contains("[Surface shader: Comic] " + STEVE), unknown);
        assertFalse(unknown.contains("Could not read"), unknown);

        // Truncated JSON is logged as unreadable and also falls back to Comic.
        Files.writeString(config, "{\"surfaceShader\": ");
        String malformed = nextStart(gameDir);
        assertTrue(malformed.contains("Could not read") && malformed.contains("[Surface shader: Comic]"), malformed);
    }

    private static String nextStart(Path gameDir) throws IOException, InterruptedException {
        // Runs the same java binary with the stubs agent and this classpath, pointing the game
        // directory at gameDir and turning development off.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-javaagent:" + System.getProperty("stubs.agent"), "-cp", System.getProperty("java.class.path"),
                "-Dfabric.gameDir=" + gameDir, "-Dfabric.development=false", NextStart.class.getName())
                .redirectErrorStream(true).start();
        // stderr is merged into stdout so logged errors appear in the returned text; all output is
        // read before waitFor so the child cannot block on a full pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A nonzero exit fails with the child's output as the message.
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    /** A second game: starts, opens a world, ticks, asks for the shader and prints it with the skin. */
    static final class NextStart {
        public static void main(String[] args) {
            class_310 client = FabricLauncher.start();
            client.openWorld();
            client.tickGame();
            client.typeCommand("/xhero shader");
            // The chat list prints through List.toString, which gives the "[Surface shader: ...]"
            // form the callers search for, followed by the skin id.
            System.out.println(client.chat() + " " + client.field_1724.method_52814().comp_1626().id());
        }
    }

    @Test
    void aConfirmedSnapShowsASnapSpriteInTheTopRightCornerFor1050Ms() throws InterruptedException {
        snapOntoWall();
        client.renderFrame();
        // Exactly one GUI draw may use a snap sprite in the frame after a confirmed snap.
        List<class_332.GuiDraw> draws = client.guiDraws().stream().filter(draw -> draw.texture().path().startsWith("textures/gui/snap_")).toList();
        assertEquals(1, draws.size());
        class_332.GuiDraw draw = draws.get(0);
        // Candidate sprites are snap_0 to snap_4; whichever is drawn must be one of them.
        List<class_2960> sprites = IntStream.range(0, 5).mapToObj(sprite -> XHeroMod.id("textures/gui/snap_" + sprite + ".png")).toList();
        assertTrue(sprites.contains(draw.texture()), draw.texture()::toString);
        // The draw's center is taken through its transform, so its final position is checked, not
        // its raw coordinates.
        Vector2f center = draw.transform().transformPosition(draw.x() + draw.width() / 2.0F, draw.y() + draw.height() / 2.0F, new Vector2f());
        assertTrue(center.x > 320.0F && center.x < 640.0F && center.y > 0.0F && center.y < 180.0F, center::toString);
        for (class_2960 sprite : sprites) {
            AbstractTexture texture = client.method_1531().getTexture(sprite);
            // Each sprite must load as a real texture of 1536 by 1024, not the missing
            // placeholder.
            assertEquals(List.of(false, 1536, 1024), List.of(texture.missing(), texture.width(), texture.height()));
        }
        // 1100 ms is just past the 1050 ms display time; the next frame draws no snap sprite.
        Thread.sleep(1100);
        client.renderFrame();
        assertTrue(client.guiDraws().stream().noneMatch(gui -> gui.texture().path().startsWith("textures/gui/snap_")));
    }

    /** Another player snaps onto the wall 3 blocks east of the local player, who faces it from 4 blocks out. */
    @Test
    void surfacePlayersAreDecalsOffASurfaceOrInPreviewElseDrawnInFullAlongTheirNormal() {
        buildWall();
        class_1308 mob = world.spawn(new class_1308(world, 0.6F, 1.8F, false), -4.5D, 0.0D, 3.5D);
        RemoteClient remote = client.joinOtherPlayer(3.5D, 0.0D, 0.5D);
        remote.player().field_13987.method_14363(3.5D, 0.0D, 0.5D, 180.0F, 0.0F);
        remote.send(new ToggleSurfacePayload(true));
        place(0.5D, 0.0D, 3.5D, 180.0F, 0.0F);
        tick(2);
        UUID other = remote.player().method_5667();
        UUID self = serverPlayer().method_5667();

        Frame frame = frame();
        assertCaptured(frame, other);
        // While only the other player is on a surface, it is captured and drawn as a decal rather
        // than as a model on screen.
        float[] decal = assertDecal(frame, other);
        // Indices 52 to 54 of DecalData read 0.075, 1 and 0 here; index 54 reads 1 for the
        // targeted mob in the next test.
        assertEquals(List.of(0.075F, 1.0F, 0.0F), List.of(decal[52], decal[53], decal[54]));
        class_243 camera = client.field_1773.method_19418().method_71156();
        class_243 relative = ServerSurfaceManager.getState(other).contactPoint().method_1020(camera);
        // The matrix starts at float 16; the contact point relative to the camera, plus the offset
        // in floats 48 to 50, must land in front of the camera (w > 0) and inside the screen on x
        // and y.
        Vector4f clip = new Matrix4f().set(decal, 16).transform(new Vector4f((float) relative.field_1352 + decal[48],
                (float) relative.field_1351 + decal[49], (float) relative.field_1350 + decal[50], 1.0F));
        assertTrue(clip.w > 0.0F && Math.abs(clip.x / clip.w) < 1.0F && Math.abs(clip.y / clip.w) < 1.0F, clip::toString);
        // A mob with no surface is still drawn, straight into the main target.
        assertEquals(List.of(mainColor()), frame.drawnOf(mob.method_5667()).map(ClientPresentationTest::target).toList());

        snapOntoWall();
        frame = frame();
        // Once the local player is on a surface too, no "X Hero" pass runs at all.
        assertTrue(frame.passes().stream().noneMatch(pass -> pass.label().startsWith("X Hero")));
        class_11684.Drawn full = frame.drawnOf(other).findFirst().orElseThrow();
        assertEquals(mainColor(), target(full));
        // The other player's model is drawn in full, its pose turning model up (0,1,0) into +z,
        // out of the wall face at z = -2.
        assertTrue(full.model().pose().transformDirection(new Vector3f(0.0F, 1.0F, 0.0F)).distance(0.0F, 0.0F, 1.0F) < 1.0E-5F);
        assertEquals(0L, frame.drawnOf(mob.method_5667()).count(), "a mob with no surface hidden");

        // V turns on the preview, where both players are drawn as decals again.
        press(KEY_V);
        frame = frame();
        assertDecal(frame, self);
        assertDecal(frame, other);

        client.disconnectOtherPlayer(remote);
        tick(1);
        frame();
        // After the other player leaves, every capture texture labelled with its UUID is closed,
        // while the local player's stay open.
        assertTrue(captures(other).allMatch(texture -> texture.isClosed()));
        assertTrue(captures(self).noneMatch(texture -> texture.isClosed()));
    }

    /** The mob stands between the player and the wall, in the crosshair. */
    @Test
    void xOnAMobOffASurfacePaintsItFromAnExactCaptureOfTheLastFrame() {
        buildWall();
        class_1308 mob = world.spawn(new class_1308(world, 0.6F, 1.8F, false), 0.5D, 0.0D, -1.0D);
        UUID id = mob.method_5667();
        place(0.5D, 0.0D, 1.5D, 180.0F, 10.0F);
        class_11684.Drawn targeted = frame().drawnOf(id).findFirst().orElseThrow();
        // Before X the mob is drawn on screen with light 0xF000F0 and outline color 0xFFFFB347.
        assertEquals(List.of(mainColor(), 0xF000F0, 0xFFFFB347),
                List.of(target(targeted), targeted.model().light(), targeted.model().outlineColor()));

        // The tick that presses X is recorded, so the capture must be made within that very tick.
        Frame tick = record(() -> {
            client.pressKey(KEY_X);
            client.tickGame();
            client.releaseKey(KEY_X);
        });
        assertCaptured(tick, id);
        tick(2);
        assertNotNull(ClientMobSurfaceRegistry.get(id));

        Frame frame = frame();
        // Later frames run no projector depth pass: the capture taken at the press is reused.
        assertTrue(frame.passes().stream().noneMatch(pass -> pass.label().equals("X Hero projector depth")));
        assertEquals(0L, frame.drawnOf(id).count());
        // Index 54 of DecalData reads 1.0 for the targeted mob, against 0.0 for the other player
        // in the previous test.
        assertEquals(1.0F, assertDecal(frame, id)[54], "targeted");
    }

    private void assertCaptured(Frame frame, UUID entity) {
        // Exactly one projector depth pass must render into this entity's receiver depth texture,
        // and the entity's models must go only to its own color target.
        assertEquals(1L, frame.labelled("X Hero projector depth")
                .filter(pass -> pass.depthTarget().texture().getLabel().equals("X Hero receiver depth " + entity)).count());
        assertEquals(List.of("X Hero entity color " + entity), frame.drawnOf(entity).map(ClientPresentationTest::target).toList());
    }

    private float[] assertDecal(Frame frame, UUID entity) {
        // Checks that the entity's decal pass draws into the main color target with the decal
        // pipeline, sampling that entity's color and depth captures, then returns its DecalData
        // floats.
        RenderPass pass = frame.labelled("X Hero projective decal " + entity).findFirst().orElseThrow();
        assertEquals(mainColor(), pass.colorTarget().texture().getLabel());
        RenderPass.Draw draw = pass.draws().get(0);
        assertEquals(XHeroMod.id("pipeline/surface_projective_decal"), draw.pipeline().getLocation());
        assertEquals("X Hero entity color " + entity, draw.textures().get("DecalColor").texture().getLabel());
        assertEquals("X Hero receiver depth " + entity, draw.textures().get("ProjectorDepth").texture().getLabel());
        return frame.uniform(pass.label(), "DecalData");
    }

    private static Stream<GpuTexture> captures(UUID entity) {
        // Matches capture textures by the "X Hero" prefix and the UUID suffix after a space,
        // whatever kind they are.
        return RenderSystem.getDevice().textures().stream().filter(texture -> texture.getLabel().startsWith("X Hero")
                && texture.getLabel().endsWith(" " + entity));
    }

    @Test
    void theLocalSurfacePlayerKeepsItsPlaceAndBobAndSeesTheWallAroundItsCamera() {
        snapOntoWall();
        // A block at (0, 3, -2) is not reported as in the wall, while one at (0, 1, -1) is; both
        // are removed before walking.
        world.setBlock(0, 3, -2, class_2680.STONE);
        client.renderFrame();
        assertNull(client.inWallBlock(), "a block at the upright eyes");
        world.setBlock(0, 1, -1, class_2680.STONE);
        client.renderFrame();
        assertEquals(class_2680.STONE, client.inWallBlock());
        world.setBlock(0, 1, -1, class_2680.AIR);
        world.setBlock(0, 3, -2, class_2680.AIR);

        tick(3);
        // After three ticks the player still stands at z = -1.985, 0.015 off the wall face.
        assertEquals(-1.985D, client.field_1724.method_73189().field_1350, EPSILON);
        float bob = client.field_1724.method_74192().distanceMoved();
        double x = client.field_1724.method_73189().field_1352;
        // Key 68 is held for eight ticks, then one more tick lets movement settle.
        client.pressKey(68);
        tick(8);
        client.releaseKey(68);
        tick(1);
        double walked = Math.abs(client.field_1724.method_73189().field_1352 - x);
        assertTrue(walked > 0.5D);
        // The bob distance grows by 0.6 times the distance walked, within 1e-4.
        assertEquals(0.6D * walked, client.field_1724.method_74192().distanceMoved() - bob, 1.0E-4D);
    }

    @Test
    void aDevSkinInTheGameDirectoryReplacesTheLocalSkinUntilRemoved() throws Exception {
        Path wide = FabricLoader.getInstance().getGameDir().resolve("dev-skin.png");
        Path slim = wide.resolveSibling("dev-skin-slim.png");
        try {
            writeSkin(wide, 64, 0);
            // A wide file alone gives the dev skin with model field_41123.
            assertSkin(DEV_SKIN, class_7920.field_41123);
            writeSkin(slim, 64, 0xFF0000);
            // Adding a slim file switches the model to field_41122.
            assertSkin(DEV_SKIN, class_7920.field_41122);
            AbstractTexture first = client.method_1531().getTexture(DEV_SKIN);
            // New pixel content in the slim file must load as a new texture object.
            writeSkin(slim, 64, 0x00FF00);
            assertSkin(DEV_SKIN, class_7920.field_41122);
            AbstractTexture reloaded = client.method_1531().getTexture(DEV_SKIN);
            assertNotSame(first, reloaded);

            // A 32 by 32 file is rejected with a logged error, captured from stderr, and the last
            // good texture stays.
            writeSkin(slim, 32, 0);
            PrintStream err = System.err;
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
            try {
                // stderr is swapped and restored in a finally block so a failed assertion cannot
                // leave the capture installed.
                assertSkin(DEV_SKIN, class_7920.field_41122);
            } finally {
                System.setErr(err);
            }
            assertTrue(log.toString(StandardCharsets.UTF_8).contains("must be 64x64, but is 32x32"), log::toString);
            assertSame(reloaded, client.method_1531().getTexture(DEV_SKIN));

            Files.delete(wide);
            Files.delete(slim);
            // With both files gone the skin falls back to STEVE with model field_41123.
            assertSkin(class_2960.parse(STEVE), class_7920.field_41123);
        } finally {
            Files.deleteIfExists(wide);
            Files.deleteIfExists(slim);
        }
    }

    /** Waits past the once-a-second check, ticks, and checks the local player's skin. */
    private void assertSkin(class_2960 body, class_7920 model) throws InterruptedException {
        // 1050 ms is just past the one-second check, so the tick that follows sees the file
        // changes.
        Thread.sleep(1050);
        tick(1);
        class_8685 skin = client.field_1724.method_52814();
        assertEquals(List.of(body, model), List.of(skin.comp_1626().id(), skin.comp_1629()));
    }

    private static void writeSkin(Path file, int size, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        // Only pixel (0,0) is set opaque with the given color, so different colors give files with
        // different content.
        image.setRGB(0, 0, 0xFF000000 | rgb);
        // Creates the parent first, since a temporary game directory has none.
        Files.createDirectories(file.getParent());
        ImageIO.write(image, "png", file.toFile());
    }
}
