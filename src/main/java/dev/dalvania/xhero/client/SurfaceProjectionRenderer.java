/*
 * Captures entities into offscreen textures from a projector camera, together with the depth of
 * the terrain that camera sees, and then draws each capture over the screen as a projective decal.
 * The flow for each frame is as follows. beginFrame snapshots the camera and matrices. render
 * copies the scene depth into SCENE_DEPTH, promotes that snapshot to terrainFrame, builds one
 * CaptureTarget job per drawable player or mob, closes captures no longer used, and composites the
 * rest with a full-screen pass. captureTargetedMob and captureExitMob build exact projectors from
 * terrainFrame, so they only work after render has run at least once with a world present. All
 * captures live in CAPTURES, keyed by entity UUID, and PENDING_CAPTURES shields fresh ones from
 * removal for a few seconds.
 */
package dev.dalvania.xhero.client;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.buffers.Std140SizeCalculator;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.dalvania.xhero.XHeroMod;
import dev.dalvania.xhero.client.mixin.WorldRendererInvoker;
import dev.dalvania.xhero.network.MobSurfaceStatePayload;
import dev.dalvania.xhero.surface.SurfaceMath;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_10017;
import net.minecraft.class_10042;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_10366;
import net.minecraft.class_10789;
import net.minecraft.class_11286;
import net.minecraft.class_11515;
import net.minecraft.class_11531;
import net.minecraft.class_11532;
import net.minecraft.class_11684;
import net.minecraft.class_12075;
import net.minecraft.class_12137;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1508;
import net.minecraft.class_1510;
import net.minecraft.class_1657;
import net.minecraft.class_1675;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3966;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_898;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.system.MemoryStack;

@Environment(EnvType.CLIENT)
public final class SurfaceProjectionRenderer {
    /**
     * Square texture size used by every projector built through perspective, which covers both the
     * surface and the stored-origin projectors.
     */
    private static final int FALLBACK_CAPTURE_SIZE = 1024;
    /**
     * Lower clamp for the exact capture texture size, so even a tiny on-screen box gets at least a
     * 512 pixel texture.
     */
    private static final int MIN_EXACT_CAPTURE_SIZE = 512;
    /**
     * Upper clamp for exact capture textures, and also the ceiling at which nextPowerOfTwo stops
     * doubling.
     */
    private static final int MAX_EXACT_CAPTURE_SIZE = 2048;
    /**
     * Smallest screen span, in frame pixels, that an exact crop may cover, which limits how far a
     * small box is magnified.
     */
    private static final int MIN_EXACT_PROJECTION_SPAN = 256;
    /**
     * An exact capture texture is twice the padded screen span before it is rounded up to a power
     * of two.
     */
    private static final float EXACT_CAPTURE_SUPERSAMPLE = 2.0f;
    /**
     * Padding in frame pixels added on each side of the projected box, giving 128 in total per
     * axis.
     */
    private static final int CAPTURE_PADDING_PIXELS = 64;
    /**
     * Equal to 128 squared, so contacts more than 128 units from the camera are skipped.
     */
    private static final double MAX_RENDER_DISTANCE_SQUARED = 16_384.0;
    /**
     * Ray length for picking a mob; its square is also passed as the maximum hit distance.
     */
    private static final double SNAP_RANGE = 12.0;
    /**
     * A capture made before server confirmation is protected from removal for 3000 ms.
     */
    private static final long PENDING_CAPTURE_MILLIS = 3_000L;
    /**
     * Receiver depth is redrawn at most every 250 ms, unless the projector changes or the depth is
     * not yet ready.
     */
    private static final long RECEIVER_REFRESH_MILLIS = 250L;
    /**
     * Written to the x component of the second vec4 in the decal uniform block.
     */
    private static final float DEPTH_TOLERANCE = 0.075f;
    private static final float DECAL_ALPHA = 1.0f;
    /**
     * Byte size of the std140 block: three mat4 and two vec4. The order must stay identical to the
     * Std140Builder calls in composite, or the shader reads misaligned data.
     */
    private static final int DECAL_UNIFORM_SIZE = new Std140SizeCalculator()
            .putMat4f()
            .putMat4f()
            .putMat4f()
            .putVec4()
            .putVec4()
            .get();
    /**
     * Full-screen pass that samples scene depth, the captured entity color and the receiver depth.
     * It has translucent blending and no depth test or depth write, so the decal blends over
     * whatever is already in the target.
     */
    private static final RenderPipeline PROJECTIVE_DECAL_PIPELINE = RenderPipeline.builder()
            .withLocation(XHeroMod.id("pipeline/surface_projective_decal"))
            .withVertexShader(class_2960.method_60656("core/screenquad"))
            .withFragmentShader(XHeroMod.id("core/surface_projective_decal"))
            .withSampler("SceneDepth")
            .withSampler("DecalColor")
            .withSampler("ProjectorDepth")
            .withUniform("DecalData", class_10789.field_60031)
            .withBlend(BlendFunction.TRANSLUCENT)
            .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
            .withDepthWrite(false)
            .withCull(false)
            .withVertexFormat(class_290.field_60033, VertexFormat.class_5596.field_27379)
            .build();
    /**
     * Live captures keyed by entity UUID. Each one owns GPU buffers that must be closed when it is
     * removed from this map.
     */
    private static final Map<UUID, CaptureTarget> CAPTURES = new HashMap<>();
    /**
     * Expiry times in epoch milliseconds. removeUnusedCaptures keeps a capture whose entry has not
     * expired, even when no job used it this frame.
     */
    private static final Map<UUID, Long> PENDING_CAPTURES = new HashMap<>();
    /**
     * Copy of the scene depth from the last render call. It is sampled as SceneDepth and its
     * readiness gates captureTargetedMob.
     */
    private static final SceneDepthTexture SCENE_DEPTH = new SceneDepthTexture();

    /**
     * Created lazily by captureProjection() and closed and nulled in clearCaptures.
     */
    private static class_11286 captureProjection;
    /**
     * Set by beginFrame and cleared when render tears down.
     */
    private static FrameSnapshot currentFrame;
    /**
     * The snapshot whose depth is currently in SCENE_DEPTH, so exact projectors crop the same
     * frame the stored depth came from.
     */
    private static FrameSnapshot terrainFrame;
    /**
     * Nesting counter raised around renderEntity, so callers can tell capture drawing apart from
     * normal drawing.
     */
    private static int entityCaptureDepth;

    private SurfaceProjectionRenderer() {
    }

    /**
     * Stays true through nested renderEntity calls until the outermost one has decremented the
     * counter in its finally block.
     */
    public static boolean isEntityCaptureActive() {
        return entityCaptureDepth > 0;
    }

    /**
     * Copies the orientation and both matrices, so later changes to the caller's objects do not
     * alter the stored snapshot. Width and height are read from the same object whose depth
     * texture render copies.
     */
    public static void beginFrame(
            class_4184 camera,
            Matrix4f viewMatrix,
            Matrix4f projectionMatrix
    ) {
        class_310 client = class_310.method_1551();
        currentFrame = new FrameSnapshot(
                camera.method_71156(),
                new Quaternionf(camera.method_23767()),
                new Matrix4f(viewMatrix),
                new Matrix4f(projectionMatrix),
                client.method_1522().field_1482,
                client.method_1522().field_1481
        );
    }

    /**
     * Picks the first eligible mob along a ray of SNAP_RANGE length and makes an exact capture of
     * it. It returns without effect when the player or world is null, when a local surface state
     * exists, when no terrain frame has been stored, or when the scene depth copy is missing.
     */
    public static void captureTargetedMob(class_310 client) {
        if (client.field_1724 == null
                || client.field_1687 == null
                || ClientSurfaceRegistry.local() != null
                || terrainFrame == null
                || !SCENE_DEPTH.isReady()) {
            return;
        }

        class_243 start = client.field_1724.method_33571();
        class_243 direction = client.field_1724.method_5828(1.0f);
        class_243 end = start.method_1019(direction.method_1021(SNAP_RANGE));
        // The candidate volume covers the whole ray plus a margin of 1.0, so entities beside the
        // ray end are considered too.
        class_238 search = new class_238(start, start)
                .method_18804(direction.method_1021(SNAP_RANGE))
                .method_1014(1.0);
        class_3966 hit = class_1675.method_18075(
                client.field_1724,
                start,
                end,
                search,
                entity -> entity instanceof class_1308 mob
                        && mob.method_5805()
                        && ClientMobSurfaceRegistry.get(mob.method_5667()) == null,
                SNAP_RANGE * SNAP_RANGE
        );
        // The second check also narrows the hit entity to class_1308 for the code below.
        if (hit == null || !(hit.method_17782() instanceof class_1308 mob)) {
            return;
        }

        float tickDelta = client.method_61966().method_60637(false);
        class_10017 state = client.method_1561().method_72977(mob, tickDelta);
        // No surface state exists yet, so only the generic flag resets are applied.
        prepareCapturedMobState(state);

        class_238 box = mob.method_5829();
        // For class_1510, each part's box is merged in, so the projector frames the whole body and
        // not only the main box.
        if (mob instanceof class_1510 dragon) {
            for (class_1508 part : dragon.method_5690()) {
                box = box.method_991(part.method_5829());
            }
        }
        // Worked example: for a 0.6 by 0.6 by 1.8 box with state values 0.6 and 1.8, the xy
        // padding is max(0.75, max(0.6, 0.12)) = 0.75 and the height padding is max(0.40, 1.8 *
        // 0.35) = 0.63.
        double xyPadding = Math.max(
                0.75,
                Math.max(state.field_53329, Math.max(box.method_17939(), box.method_17941()) * 0.20)
        );
        double heightPadding = Math.max(0.40, Math.max(state.field_53330, box.method_17940()) * 0.35);
        // Returns null when every corner of the padded box is behind the terrain frame camera. In
        // that case nothing is captured and no pending entry is added.
        Projector projector = Projector.exact(terrainFrame, box.method_1009(xyPadding, heightPadding, xyPadding));
        if (projector == null) {
            return;
        }
        // Revision 0 means the later render call locks onto the first fallback key it sees,
        // instead of comparing server revisions.
        CaptureTarget target = CAPTURES.computeIfAbsent(mob.method_5667(), CaptureTarget::new);
        target.captureExact(
                client,
                state,
                new class_243(state.field_53325, state.field_53326, state.field_53327),
                projector,
                0L
        );
        // Keep the capture alive until the server confirms the mob's surface state.
        PENDING_CAPTURES.put(mob.method_5667(), System.currentTimeMillis() + PENDING_CAPTURE_MILLIS);
    }

    /**
     * Captures a mob at the snapshot position the server sent, using that payload's revision. It
     * needs a stored terrain frame, and the entity found by numeric id must carry the same UUID,
     * otherwise the payload is ignored.
     */
    public static void captureExitMob(MobSurfaceStatePayload exit) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || terrainFrame == null) {
            return;
        }
        class_1297 entity = client.field_1687.method_8469(exit.entityId());
        if (!(entity instanceof class_1308 mob) || !mob.method_5667().equals(exit.mobId())) {
            return;
        }

        float tickDelta = client.method_61966().method_60637(false);
        class_10017 state = client.method_1561().method_72977(mob, tickDelta);
        prepareMobState(state, new ClientMobSurfaceState(exit));
        // The offset moves the mob's box from where the entity is now to the snapshot position, so
        // the crop frames the pose being captured.
        class_243 offset = exit.snapshotPosition().method_1020(mob.method_73189());
        class_238 box = mob.method_5829().method_997(offset);
        if (mob instanceof class_1510 dragon) {
            for (class_1508 part : dragon.method_5690()) {
                box = box.method_991(part.method_5829().method_997(offset));
            }
        }
        double xyPadding = Math.max(
                0.75,
                Math.max(state.field_53329, Math.max(box.method_17939(), box.method_17941()) * 0.20)
        );
        double heightPadding = Math.max(0.40, Math.max(state.field_53330, box.method_17940()) * 0.35);
        Projector projector = Projector.exact(terrainFrame, box.method_1009(xyPadding, heightPadding, xyPadding));
        if (projector == null) {
            return;
        }
        CaptureTarget target = CAPTURES.computeIfAbsent(exit.mobId(), CaptureTarget::new);
        // No pending entry is added here, so this capture survives only if collectMobs includes
        // the mob in the next render.
        target.captureExact(client, state, exit.snapshotPosition(), projector, exit.revision());
    }

    /**
     * Runs once per frame after beginFrame. A missing world, snapshot or world-state field tears
     * down every capture, the depth copy and both snapshots.
     */
    public static void render(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || currentFrame == null || context.worldState().field_63082 == null) {
            clearCaptures();
            SCENE_DEPTH.close();
            currentFrame = null;
            terrainFrame = null;
            return;
        }

        // Copying before any compositing makes SceneDepth match the frame being drawn over.
        // Setting terrainFrame afterwards pairs it with that same depth.
        SCENE_DEPTH.copyFrom(client.method_1522().method_30278(), currentFrame);
        terrainFrame = currentFrame;

        boolean renderSurfaceActors = ClientSurfaceRegistry.renderSurfaceActorsAsDecals();
        if (!renderSurfaceActors && !ClientMobSurfaceRegistry.hasDecals()) {
            // Nothing to draw uses no capture, so every capture not waiting for server
            // confirmation is closed.
            removeUnusedCaptures(Set.of());
            return;
        }

        // Jobs are collected before removal, so any capture that a job touched this frame is kept.
        class_243 camera = currentFrame.cameraPosition();
        List<CaptureTarget> targets = new ArrayList<>();
        Set<UUID> frameCaptures = new HashSet<>();
        float tickDelta = client.method_61966().method_60637(false);
        if (renderSurfaceActors) {
            collectPlayers(client, camera, tickDelta, targets, frameCaptures);
        }
        collectMobs(client, camera, tickDelta, targets, frameCaptures);
        removeUnusedCaptures(frameCaptures);

        // Inverse of the current projection times view, written first into every target's uniform
        // block.
        Matrix4f currentInverse = new Matrix4f(currentFrame.projectionMatrix())
                .mul(currentFrame.viewMatrix())
                .invert();
        for (CaptureTarget target : targets) {
            target.composite(
                    client,
                    SCENE_DEPTH,
                    currentFrame,
                    currentInverse,
                    ClientSurfaceTargeting.isTargeted(target.entityId)
            );
        }
    }

    /**
     * Adds one job per surface player within range. The local player is skipped unless preview is
     * on, and so is any entity that is not a class_742.
     */
    private static void collectPlayers(
            class_310 client,
            class_243 camera,
            float tickDelta,
            List<CaptureTarget> targets,
            Set<UUID> frameCaptures
    ) {
        for (ClientSurfaceState state : ClientSurfaceRegistry.all()) {
            boolean local = client.field_1724 != null && state.playerId().equals(client.field_1724.method_5667());
            if (local && !ClientSurfaceController.isPreviewEnabled()) {
                continue;
            }
            class_1657 entity = client.field_1687.method_18470(state.playerId());
            if (!(entity instanceof class_742 player)) {
                continue;
            }

            class_243 target = state.renderContactPoint();
            if (target.method_1025(camera) > MAX_RENDER_DISTANCE_SQUARED) {
                continue;
            }

            class_898 dispatcher = client.method_1561();
            class_1007<class_742> renderer = dispatcher.method_74405(player);
            class_10055 playerState = renderer.method_62425(player, tickDelta);
            preparePlayerState(playerState, state);

            class_243 faceNormal = SurfaceMath.vector(state.normalDirection());
            // The local player's yaw comes from the controller; remote players use the yaw stored
            // in their state.
            float facingYaw = local ? ClientSurfaceController.localYaw() : state.localYaw();
            class_243 up = SurfaceMath.heading(state.baseForward(), faceNormal, facingYaw);
            // Players are always live and pass no stored projector vectors, so addJob always
            // builds a surface projector for them and refreshes their pose.
            addJob(
                    client,
                    player.method_5667(),
                    playerState,
                    captureSpan(playerState, player),
                    target,
                    faceNormal,
                    up,
                    state.normalDirection(),
                    true,
                    state.revision(),
                    null,
                    null,
                    null,
                    null,
                    targets,
                    frameCaptures
            );
        }
    }

    /**
     * Adds one job per mob state marked for decal rendering, when the entity id still maps to a
     * class_1308 with the same UUID and the contact is within range.
     */
    private static void collectMobs(
            class_310 client,
            class_243 camera,
            float tickDelta,
            List<CaptureTarget> targets,
            Set<UUID> frameCaptures
    ) {
        for (ClientMobSurfaceState state : ClientMobSurfaceRegistry.all()) {
            if (!ClientMobSurfaceRegistry.shouldRenderAsDecal(state)) {
                continue;
            }
            class_1297 entity = client.field_1687.method_8469(state.entityId());
            if (!(entity instanceof class_1308 mob) || !mob.method_5667().equals(state.mobId())) {
                continue;
            }
            class_243 target = state.renderContactPoint();
            if (target.method_1025(camera) > MAX_RENDER_DISTANCE_SQUARED) {
                continue;
            }
            class_10017 mobState = client.method_1561().method_72977(mob, tickDelta);
            prepareMobState(mobState, state);
            // Awake mobs count as live. Sleeping mobs pass the snapshot position and the stored
            // projector vectors, so they are drawn frozen from the recorded viewpoint.
            addJob(
                    client,
                    mob.method_5667(),
                    mobState,
                    captureSpan(mobState, mob),
                    target,
                    SurfaceMath.vector(state.normalDirection()),
                    state.up(),
                    state.normalDirection(),
                    state.awake(),
                    state.revision(),
                    state.projectorOrigin(),
                    state.projectorForward(),
                    state.projectorUp(),
                    state.awake() ? null : state.snapshotPosition(),
                    targets,
                    frameCaptures
            );
            // A mob reaching this point has a confirmed server state, so its protection against
            // removal is no longer needed.
            PENDING_CAPTURES.remove(mob.method_5667());
        }
    }

    /**
     * Builds the fallback projector for one entity, lets its CaptureTarget decide what to redraw,
     * and queues it for compositing only once it is ready. The id is recorded in frameCaptures
     * even when the target is not ready, so its buffers survive to the next frame.
     */
    private static void addJob(
            class_310 client,
            UUID entityId,
            class_10017 state,
            float captureSpan,
            class_243 contact,
            class_243 receiverNormal,
            class_243 up,
            class_2350 capturedFace,
            boolean live,
            long revision,
            class_243 projectorOrigin,
            class_243 projectorForward,
            class_243 projectorUp,
            class_243 modelPosition,
            List<CaptureTarget> targets,
            Set<UUID> frameCaptures
    ) {
        // Removes the normal component from up. If that leaves a degenerate vector, the default
        // forward of the captured face is used instead.
        class_243 safeUp = SurfaceMath.safeNormalize(
                SurfaceMath.projectOnPlane(up, receiverNormal),
                SurfaceMath.defaultForward(capturedFace)
        );
        class_243 capturedModelPosition = modelPosition != null
                ? modelPosition
                : new class_243(state.field_53325, state.field_53326, state.field_53327);
        // Centers the projector on the body lying along the surface. Example: contact (10, 64, 5),
        // up (0, 0, -1) and height 1.8 give the origin (10, 64, 4.1).
        class_243 captureOrigin = contact.method_1019(
                safeUp.method_1021(state.field_53330 * 0.5)
        );
        // Frozen mobs reuse the stored projector; live ones get a camera facing the surface.
        Projector fallbackProjector = live || projectorOrigin == null || projectorForward == null || projectorUp == null
                ? Projector.surface(captureOrigin, receiverNormal, safeUp, captureSpan)
                : Projector.fromOrigin(projectorOrigin, projectorForward, projectorUp, captureOrigin, captureSpan);
        CaptureTarget target = CAPTURES.computeIfAbsent(entityId, CaptureTarget::new);
        target.render(client, state, capturedModelPosition, fallbackProjector, live, revision);
        if (target.ready()) {
            targets.add(target);
        }
        frameCaptures.add(entityId);
    }

    /**
     * Applies the living-state resets, then carries the walking animation from the surface state.
     * The amplitude is only raised, never lowered, and only when it is above 0.01.
     */
    private static void preparePlayerState(class_10055 playerState, ClientSurfaceState state) {
        prepareLivingState(playerState);
        playerState.field_53542 = false;
        playerState.field_53525 = null;

        float walkAnimation = state.walkAnimationAmount();
        if (walkAnimation > 0.01f) {
            playerState.field_53450 = state.walkAnimationProgress();
            playerState.field_53451 = Math.max(playerState.field_53451, walkAnimation);
        }
    }

    /**
     * Replaces the animation age with the stored one. For asleep living mobs it also overrides
     * limb progress and amplitude, head yaw, pitch and body yaw; each accessor receives the
     * current value as an argument.
     */
    private static void prepareMobState(class_10017 renderState, ClientMobSurfaceState state) {
        prepareEntityState(renderState);
        renderState.field_53328 = state.animationAge(renderState.field_53328);

        if (renderState instanceof class_10042 livingState) {
            prepareLivingState(livingState);
            if (!state.awake()) {
                livingState.field_53450 = state.limbProgress(livingState.field_53450);
                livingState.field_53451 = state.limbAmplitude(livingState.field_53451);
                livingState.field_53447 = state.relativeHeadYaw(livingState.field_53447);
                livingState.field_53448 = state.pitch(livingState.field_53448);
                livingState.field_53446 = state.bodyYaw(livingState.field_53446);
            }
        }
    }

    /**
     * Used for a mob captured before any surface state exists, so no stored animation values are
     * applied.
     */
    private static void prepareCapturedMobState(class_10017 renderState) {
        prepareEntityState(renderState);
        if (renderState instanceof class_10042 livingState) {
            prepareLivingState(livingState);
        }
    }

    /**
     * Also applies the generic entity resets, so this method works on its own.
     */
    private static void prepareLivingState(class_10042 livingState) {
        prepareEntityState(livingState);
        livingState.field_53461 = false;
        livingState.field_53463 = null;
        livingState.field_53455 = false;
    }

    /**
     * Clears overlay flags, lists and attachments on the render state, so the captured image shows
     * the bare model.
     */
    private static void prepareEntityState(class_10017 renderState) {
        renderState.field_53333 = false;
        renderState.field_53335 = false;
        // Full brightness so the decal is not affected by world lighting.
        renderState.field_61820 = 15_728_880;
        renderState.field_61821 = 0;
        renderState.field_61823.clear();
        renderState.field_60160 = null;
        renderState.field_53337 = null;
        renderState.field_53338 = null;
        renderState.field_53336 = class_243.field_1353;
    }

    /**
     * Span of the capture view in world units, taken from the larger of the height and horizontal
     * extents. Example: a 0.6 by 1.8 box with matching state values gives max(1.8 * 1.8, 0.6 *
     * 2.4) = 3.24, and the result never drops below 1.4.
     */
    private static float captureSpan(class_10017 state, class_1297 entity) {
        class_238 bounds = entity.method_5829();
        if (entity instanceof class_1510 dragon) {
            for (class_1508 part : dragon.method_5690()) {
                bounds = bounds.method_991(part.method_5829());
            }
        }
        double horizontalSpan = Math.max(bounds.method_17939(), bounds.method_17941());
        return Math.max(
                1.4f,
                Math.max(
                        Math.max(state.field_53330, (float) bounds.method_17940()) * 1.8f,
                        Math.max(state.field_53329, (float) horizontalSpan) * 2.4f
                )
        );
    }

    /**
     * Draws every non-empty block layer of the section state into the receiver buffers, in the
     * order that class_11531.field_61022 lists them, with each layer's own pipeline. The pass
     * clears color to 0 and depth to 1.0. Only the depth is sampled later, as ProjectorDepth.
     */
    private static void renderOpaqueSections(
            class_310 client,
            class_11532 sectionRenderState,
            CaptureBuffers buffers
    ) {
        RenderSystem.class_5590 sequentialIndices = RenderSystem.getSequentialBuffer(VertexFormat.class_5596.field_27382);
        // Index buffer and index type are both null when the section state reports a count of
        // zero, and both are set together otherwise.
        GpuBuffer indexBuffer = sectionRenderState.comp_4403() == 0
                ? null
                : sequentialIndices.method_68274(sectionRenderState.comp_4403());
        VertexFormat.class_5595 indexType = sectionRenderState.comp_4403() == 0
                ? null
                : sequentialIndices.method_31924();
        class_12137 atlasSampler = RenderSystem.getSamplerCache().method_75293(
                AddressMode.CLAMP_TO_EDGE,
                AddressMode.CLAMP_TO_EDGE,
                FilterMode.LINEAR,
                FilterMode.LINEAR,
                false
        );
        class_12137 lightSampler = RenderSystem.getSamplerCache().method_75294(
                FilterMode.LINEAR
        );

        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> "X Hero projector depth",
                buffers.receiverColorView,
                OptionalInt.of(0),
                buffers.receiverDepthView,
                OptionalDouble.of(1.0)
        )) {
            RenderSystem.bindDefaultUniforms(pass);
            // Bound once for the whole pass; Sampler0 is rebound for each layer after its pipeline
            // is set.
            pass.bindTexture("Sampler2", client.field_1773.method_22974().method_71650(), lightSampler);
            for (class_11515 layer : class_11531.field_61022.method_72167()) {
                List<RenderPass.class_10884<GpuBufferSlice[]>> draws = sectionRenderState.comp_4402().get(layer);
                if (draws == null || draws.isEmpty()) {
                    continue;
                }
                pass.setPipeline(layer.method_72020());
                pass.bindTexture("Sampler0", sectionRenderState.comp_5192(), atlasSampler);
                pass.drawMultipleIndexed(
                        draws,
                        indexBuffer,
                        indexType,
                        List.of("ChunkSection"),
                        sectionRenderState.comp_5193()
                );
            }
        }
    }

    /**
     * Lazily creates the shared projection buffer that both capture renders load their projector
     * matrix into.
     */
    private static class_11286 captureProjection() {
        return captureProjection == null
                ? captureProjection = new class_11286("xhero projector")
                : captureProjection;
    }
    /**
     * Drops entries whose deadline is already in the past.
     */
    private static void removeExpiredPendingCaptures() {
        long now = System.currentTimeMillis();
        PENDING_CAPTURES.entrySet().removeIf(entry -> entry.getValue() < now);
    }

    /**
     * IDs are first gathered into a list, so the map is not modified while its key stream is being
     * read.
     */
    private static void removeUnusedCaptures(Set<UUID> frameCaptures) {
        removeExpiredPendingCaptures();
        List<UUID> removed = CAPTURES.keySet().stream()
                .filter(id -> !frameCaptures.contains(id) && !PENDING_CAPTURES.containsKey(id))
                .toList();
        for (UUID id : removed) {
            CaptureTarget target = CAPTURES.remove(id);
            if (target != null) {
                target.close();
            }
        }
    }

    /**
     * Closes every capture, forgets all pending entries and releases the shared projection buffer,
     * so the next capture starts from nothing.
     */
    private static void clearCaptures() {
        for (CaptureTarget target : CAPTURES.values()) {
            target.close();
        }
        CAPTURES.clear();
        PENDING_CAPTURES.clear();
        if (captureProjection != null) {
            captureProjection.close();
            captureProjection = null;
        }
    }

    /**
     * Per-frame camera state taken in beginFrame; terrainFrame also points to the one whose depth
     * was copied.
     */
    @Environment(EnvType.CLIENT)
    private record FrameSnapshot(
            class_243 cameraPosition,
            Quaternionf cameraOrientation,
            Matrix4f viewMatrix,
            Matrix4f projectionMatrix,
            int width,
            int height
    ) {
    }

    /**
     * Camera used to render a capture. The view matrix holds rotation only, so geometry must be
     * given relative to cameraPosition, and width and height set the capture texture size.
     */
    @Environment(EnvType.CLIENT)
    private record Projector(
            class_243 cameraPosition,
            Quaternionf cameraOrientation,
            Matrix4f viewMatrix,
            Matrix4f projectionMatrix,
            int width,
            int height
    ) {
        /**
         * Projects the eight corners of the bounds with the frame's view-projection. Corners whose
         * w is at most 0.0001 are skipped, and null is returned when all of them are skipped. The
         * crop then zooms the frame projection so the padded screen rectangle fills the whole
         * capture.
         */
        private static Projector exact(FrameSnapshot frame, class_238 bounds) {
            Matrix4f viewProjection = new Matrix4f(frame.projectionMatrix()).mul(frame.viewMatrix());
            float minX = Float.POSITIVE_INFINITY;
            float minY = Float.POSITIVE_INFINITY;
            float maxX = Float.NEGATIVE_INFINITY;
            float maxY = Float.NEGATIVE_INFINITY;
            boolean visible = false;

            for (int xIndex = 0; xIndex < 2; xIndex++) {
                for (int yIndex = 0; yIndex < 2; yIndex++) {
                    for (int zIndex = 0; zIndex < 2; zIndex++) {
                        double x = xIndex == 0 ? bounds.field_1323 : bounds.field_1320;
                        double y = yIndex == 0 ? bounds.field_1322 : bounds.field_1325;
                        double z = zIndex == 0 ? bounds.field_1321 : bounds.field_1324;
                        Vector4f clip = new Vector4f(
                                (float) (x - frame.cameraPosition().field_1352),
                                (float) (y - frame.cameraPosition().field_1351),
                                (float) (z - frame.cameraPosition().field_1350),
                                1.0f
                        );
                        viewProjection.transform(clip);
                        if (clip.w <= 0.0001f) {
                            continue;
                        }
                        visible = true;
                        float ndcX = clip.x / clip.w;
                        float ndcY = clip.y / clip.w;
                        float screenX = (ndcX * 0.5f + 0.5f) * frame.width();
                        float screenY = (ndcY * 0.5f + 0.5f) * frame.height();
                        minX = Math.min(minX, screenX);
                        minY = Math.min(minY, screenY);
                        maxX = Math.max(maxX, screenX);
                        maxY = Math.max(maxY, screenY);
                    }
                }
            }
            if (!visible) {
                return null;
            }

            // Example: a box covering 100 by 300 frame pixels gives ceil(300 + 128) = 428, then
            // nextPowerOfTwo(856) = 1024, which lies inside the 512 to 2048 clamp.
            int projectedSpan = Math.max(1, class_3532.method_15386(Math.max(maxX - minX, maxY - minY) + CAPTURE_PADDING_PIXELS * 2.0f));
            int requestedSize = nextPowerOfTwo(class_3532.method_15386(projectedSpan * EXACT_CAPTURE_SUPERSAMPLE));
            int captureSize = class_3532.method_15340(requestedSize, MIN_EXACT_CAPTURE_SIZE, MAX_EXACT_CAPTURE_SIZE);
            float centerX = (minX + maxX) * 0.5f;
            float centerY = (minY + maxY) * 0.5f;
            // The same span in pixels is used on both axes, so the cropped region is square on
            // screen, matching the square texture.
            float visibleSpan = Math.max(projectedSpan, MIN_EXACT_PROJECTION_SPAN);
            // Crop the frame projection to the screen rectangle around the bounds.
            Matrix4f crop = new Matrix4f()
                    .identity()
                    .m00(frame.width() / visibleSpan)
                    .m11(frame.height() / visibleSpan)
                    .m30((frame.width() - 2.0f * centerX) / visibleSpan)
                    .m31((frame.height() - 2.0f * centerY) / visibleSpan);
            Matrix4f projection = crop.mul(frame.projectionMatrix(), new Matrix4f());
            return new Projector(
                    frame.cameraPosition(),
                    new Quaternionf(frame.cameraOrientation()),
                    new Matrix4f(frame.viewMatrix()),
                    projection,
                    captureSize,
                    captureSize
            );
        }

        /**
         * Perspective camera at the stored origin looking along the stored forward, which falls
         * back to -Z when degenerate. The field of view is sized from the forward distance to the
         * capture origin, at least 0.25, and clamped to 14 to 82 degrees. Example: span 3.24 at
         * distance 5 gives 2 * atan(2.0088 / 5), about 43.8 degrees.
         */
        private static Projector fromOrigin(
                class_243 origin,
                class_243 storedForward,
                class_243 storedUp,
                class_243 captureOrigin,
                float captureSpan
        ) {
            class_243 forward = SurfaceMath.safeNormalize(storedForward, new class_243(0.0, 0.0, -1.0));
            class_243 desiredUp = SurfaceMath.safeNormalize(
                    SurfaceMath.projectOnPlane(storedUp, forward),
                    new class_243(0.0, 1.0, 0.0)
            );
            double distance = Math.max(0.25, captureOrigin.method_1020(origin).method_1026(forward));
            float fov = class_3532.method_15363(
                    (float) (2.0 * Math.atan(captureSpan * 0.62 / distance)),
                    (float) Math.toRadians(14.0),
                    (float) Math.toRadians(82.0)
            );
            return perspective(origin, forward, desiredUp, fov);
        }

        /**
         * Places the camera along the normal from the origin at a distance of max(4, 2.6 * span).
         * For any span of at least about 1.54, the ratio 0.62 / 2.6 is fixed, so the field of view
         * stays near 26.8 degrees; the minimum span of 1.4 gives about 24.5 degrees.
         */
        private static Projector surface(class_243 origin, class_243 normal, class_243 desiredUp, float captureSpan) {
            double distance = Math.max(4.0, captureSpan * 2.6);
            class_243 position = origin.method_1019(normal.method_1021(distance));
            class_243 forward = normal.method_22882();
            float fov = class_3532.method_15363(
                    (float) (2.0 * Math.atan(captureSpan * 0.62 / distance)),
                    (float) Math.toRadians(14.0),
                    (float) Math.toRadians(70.0)
            );
            return perspective(position, forward, desiredUp, fov);
        }

        /**
         * Builds an orthonormal basis from forward and up, using world -Z instead of +Y as the
         * fallback up when forward is nearly vertical. Columns right, up and minus forward form
         * the orientation; its conjugate is the view rotation. The projection is square with near
         * plane 0.05 and far plane 192.
         */
        private static Projector perspective(
                class_243 position,
                class_243 forward,
                class_243 desiredUp,
                float fov
        ) {
            class_243 up = SurfaceMath.safeNormalize(
                    SurfaceMath.projectOnPlane(desiredUp, forward),
                    Math.abs(forward.field_1351) < 0.95 ? new class_243(0.0, 1.0, 0.0) : new class_243(0.0, 0.0, -1.0)
            );
            class_243 right = forward.method_1036(up).method_1029();
            // Recomputing up from right and forward keeps the basis exactly orthogonal, which
            // setFromNormalized requires.
            up = right.method_1036(forward).method_1029();

            Quaternionf orientation = new Quaternionf().setFromNormalized(new Matrix3f()
                    .setColumn(0, new Vector3f((float) right.field_1352, (float) right.field_1351, (float) right.field_1350))
                    .setColumn(1, new Vector3f((float) up.field_1352, (float) up.field_1351, (float) up.field_1350))
                    .setColumn(2, new Vector3f(
                            (float) -forward.field_1352,
                            (float) -forward.field_1351,
                            (float) -forward.field_1350
                    )));
            Matrix4f view = new Matrix4f().rotation(new Quaternionf(orientation).conjugate());
            Matrix4f projection = new Matrix4f().perspective(fov, 1.0f, 0.05f, 192.0f);
            return new Projector(position, orientation, view, projection, FALLBACK_CAPTURE_SIZE, FALLBACK_CAPTURE_SIZE);
        }

        private Matrix4f viewProjection() {
            return new Matrix4f(projectionMatrix).mul(viewMatrix);
        }

        /**
         * Position is quantized and the matrices are hashed from their raw float bits, so any bit
         * change in either matrix yields a new key unless the hashes collide.
         */
        private ProjectorKey key() {
            return new ProjectorKey(
                    quantize(cameraPosition.field_1352),
                    quantize(cameraPosition.field_1351),
                    quantize(cameraPosition.field_1350),
                    matrixHash(viewMatrix),
                    matrixHash(projectionMatrix),
                    width,
                    height
            );
        }

        /**
         * Doubles from 1 until the value is reached or 2048 is hit. Example: 856 gives 1024, 5000
         * stops at 2048, and any value of 1 or less returns 1.
         */
        private static int nextPowerOfTwo(int value) {
            int power = 1;
            while (power < value && power < MAX_EXACT_CAPTURE_SIZE) {
                power <<= 1;
            }
            return power;
        }

        /**
         * Rounds to steps of 1/4096; for example, 1.5 becomes 6144.
         */
        private static long quantize(double value) {
            return Math.round(value * 4096.0);
        }

        /**
         * Thirty-one based hash over all sixteen entries in column then row order. Because raw
         * bits are used, 0.0 and -0.0 hash differently.
         */
        private static int matrixHash(Matrix4f matrix) {
            int hash = 1;
            for (int column = 0; column < 4; column++) {
                for (int row = 0; row < 4; row++) {
                    hash = 31 * hash + Float.floatToIntBits(matrix.get(column, row));
                }
            }
            return hash;
        }
    }

    /**
     * Compared by record equality in CaptureTarget.render to decide whether the projector has
     * changed since the last draw.
     */
    @Environment(EnvType.CLIENT)
    private record ProjectorKey(
            long x,
            long y,
            long z,
            int viewHash,
            int projectionHash,
            int width,
            int height
    ) {
    }

    /**
     * Per-entity capture state. captureExact sets exactLocked; render then keeps that exact image
     * until the lock rules release it, and afterwards redraws from fallback projectors. The
     * uniform buffer is allocated once, here, and lives until close.
     */
    @Environment(EnvType.CLIENT)
    private static final class CaptureTarget {
        private final UUID entityId;
        private final GpuBuffer uniforms;
        private CaptureBuffers buffers;
        private Projector projector;
        private ProjectorKey projectorKey;
        private ProjectorKey lockedFallbackProjectorKey;
        private long lockedProjectorRevision;
        private boolean entityReady;
        private boolean receiverReady;
        private boolean exactLocked;
        private long receiverUpdatedMillis;

        private CaptureTarget(UUID entityId) {
            this.entityId = entityId;
            this.uniforms = RenderSystem.getDevice().createBuffer(
                    () -> "X Hero decal uniform " + entityId,
                    GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST,
                    DECAL_UNIFORM_SIZE
            );
        }

        /**
         * All four conditions are required; ensureBuffers clears both flags whenever the buffer
         * size changes.
         */
        private boolean ready() {
            return entityReady && receiverReady && buffers != null && projector != null;
        }

        /**
         * Draws receiver depth before the entity, both into buffers sized to the exact projector.
         * The stored revision drives the lock checks in render.
         */
        private void captureExact(
                class_310 client,
                class_10017 state,
                class_243 entityPosition,
                Projector exactProjector,
                long revision
        ) {
            ensureBuffers(exactProjector.width(), exactProjector.height());
            projector = exactProjector;
            projectorKey = exactProjector.key();
            lockedFallbackProjectorKey = null;
            lockedProjectorRevision = revision;
            renderReceiverDepth(client, exactProjector);
            receiverUpdatedMillis = System.currentTimeMillis();
            renderEntity(client, state, entityPosition, exactProjector);
            exactLocked = true;
        }

        /**
         * Example: after a revision 0 exact capture, the first non-refreshing call stores its
         * fallback key and returns, and later calls return while that key and revision hold. A
         * positive revision skips work until a different revision arrives, and refreshPose always
         * drops the lock. Once unlocked, receiver depth is redrawn on a key change, when not
         * ready, or after 250 ms, and the entity is redrawn on refreshPose, when not ready, or on
         * a key change.
         */
        private void render(
                class_310 client,
                class_10017 state,
                class_243 entityPosition,
                Projector fallbackProjector,
                boolean refreshPose,
                long projectorRevision
        ) {
            ProjectorKey nextKey = fallbackProjector.key();
            // An exact capture stays in place until the projector revision or fallback key changes.
            if (exactLocked && !refreshPose) {
                if (lockedProjectorRevision > 0L && lockedProjectorRevision == projectorRevision) {
                    return;
                }
                if (lockedFallbackProjectorKey == null && lockedProjectorRevision == 0L) {
                    lockedFallbackProjectorKey = nextKey;
                    lockedProjectorRevision = projectorRevision;
                    return;
                }
                if (lockedFallbackProjectorKey != null
                        && lockedProjectorRevision == projectorRevision
                        && lockedFallbackProjectorKey.equals(nextKey)) {
                    return;
                }
            }
            if (exactLocked) {
                exactLocked = false;
                lockedFallbackProjectorKey = null;
            }
            // Switching from an exact projector to a fallback usually changes the size, which
            // reallocates the buffers and forces both redraws.
            ensureBuffers(fallbackProjector.width(), fallbackProjector.height());
            long now = System.currentTimeMillis();
            boolean frameChanged = !nextKey.equals(projectorKey);
            projector = fallbackProjector;
            projectorKey = nextKey;

            if (frameChanged || !receiverReady || now - receiverUpdatedMillis >= RECEIVER_REFRESH_MILLIS) {
                renderReceiverDepth(client, fallbackProjector);
                receiverUpdatedMillis = now;
            }
            if (refreshPose || !entityReady || frameChanged) {
                renderEntity(client, state, entityPosition, fallbackProjector);
            }
        }

        /**
         * The projection is restored in finally, so a failure during section rendering cannot
         * leave the capture projection active. receiverReady is set only after the draw completes.
         */
        private void renderReceiverDepth(class_310 client, Projector target) {
            RenderSystem.backupProjectionMatrix();
            try {
                RenderSystem.setProjectionMatrix(
                        SurfaceProjectionRenderer.captureProjection().method_71123(target.projectionMatrix()),
                        class_10366.field_54953
                );
                class_11532 sectionRenderState = ((WorldRendererInvoker) client.field_1769).xhero$renderBlockLayers(
                        target.viewMatrix(),
                        target.cameraPosition().field_1352,
                        target.cameraPosition().field_1351,
                        target.cameraPosition().field_1350
                );
                SurfaceProjectionRenderer.renderOpaqueSections(client, sectionRenderState, buffers);
                receiverReady = true;
            } finally {
                RenderSystem.restoreProjectionMatrix();
            }
        }

        /**
         * Redirects the output color and depth to the entity buffers after clearing them to 0 and
         * 1.0, then draws the state relative to the projector camera. Everything changed here is
         * restored in finally, and the counter is decremented there too, so isEntityCaptureActive
         * returns to its earlier value even on failure.
         */
        private void renderEntity(
                class_310 client,
                class_10017 state,
                class_243 entityPosition,
                Projector target
        ) {
            GpuTextureView previousColor = RenderSystem.outputColorTextureOverride;
            GpuTextureView previousDepth = RenderSystem.outputDepthTextureOverride;
            RenderSystem.backupProjectionMatrix();
            entityCaptureDepth++;
            try {
                RenderSystem.getDevice().createCommandEncoder().clearColorAndDepthTextures(
                        buffers.entityColor,
                        0,
                        buffers.entityDepth,
                        1.0
                );
                RenderSystem.outputColorTextureOverride = buffers.entityColorView;
                RenderSystem.outputDepthTextureOverride = buffers.entityDepthView;
                RenderSystem.setProjectionMatrix(
                        SurfaceProjectionRenderer.captureProjection().method_71123(target.projectionMatrix()),
                        class_10366.field_54953
                );
                client.field_1773.method_71114().method_71034(class_308.class_11274.field_60025);

                class_4587 matrices = new class_4587();
                matrices.method_34425(target.viewMatrix());
                class_12075 cameraState = new class_12075();
                cameraState.field_63079 = true;
                cameraState.field_63078 = target.cameraPosition();
                cameraState.field_63080 = target.cameraPosition();
                cameraState.field_63081 = new Quaternionf(target.cameraOrientation());

                class_11684 commandQueue = client.field_1773.method_72911();
                class_243 relative = entityPosition.method_1020(target.cameraPosition());
                client.method_1561().method_72976(
                        state,
                        cameraState,
                        relative.field_1352,
                        relative.field_1351,
                        relative.field_1350,
                        matrices,
                        commandQueue.method_73003()
                );
                // Called after submitting to the queue taken from method_72911; entityReady is set
                // only once that call has returned.
                commandQueue.method_73002();
                entityReady = true;
            } finally {
                entityCaptureDepth--;
                client.field_1773.method_71114().method_71034(class_308.class_11274.field_60025);
                RenderSystem.outputColorTextureOverride = previousColor;
                RenderSystem.outputDepthTextureOverride = previousDepth;
                RenderSystem.restoreProjectionMatrix();
            }
        }

        /**
         * Writes the uniform block and then draws the decal onto the color view from method_71639
         * without clearing it. It does nothing until both captures exist.
         */
        private void composite(
                class_310 client,
                SceneDepthTexture sceneDepth,
                FrameSnapshot frame,
                Matrix4f currentInverse,
                boolean targeted
        ) {
            if (!ready()) {
                return;
            }
            Matrix4f projectorMatrix = projector.viewProjection();
            Matrix4f projectorInverse = new Matrix4f(projector.projectionMatrix()).invert();
            // Offset from the projector camera to the current camera, sent because both views use
            // camera-relative coordinates.
            class_243 cameraDelta = frame.cameraPosition().method_1020(projector.cameraPosition());

            try (MemoryStack stack = MemoryStack.stackPush()) {
                // Layout order must match DECAL_UNIFORM_SIZE. The last vec4 holds the tolerance,
                // the alpha, and 1 or 0 for targeted.
                ByteBuffer uniformData = Std140Builder.onStack(stack, DECAL_UNIFORM_SIZE)
                        .putMat4f(currentInverse)
                        .putMat4f(projectorMatrix)
                        .putMat4f(projectorInverse)
                        .putVec4(
                                (float) cameraDelta.field_1352,
                                (float) cameraDelta.field_1351,
                                (float) cameraDelta.field_1350,
                                0.0f
                        )
                        .putVec4(DEPTH_TOLERANCE, DECAL_ALPHA, targeted ? 1.0f : 0.0f, 0.0f)
                        .get();
                RenderSystem.getDevice().createCommandEncoder().writeToBuffer(uniforms.slice(), uniformData);
            }

            // Scene depth and decal color are sampled with nearest filtering, while receiver depth
            // uses linear filtering.
            class_12137 nearestSampler = RenderSystem.getSamplerCache().method_75294(FilterMode.NEAREST);
            class_12137 linearSampler = RenderSystem.getSamplerCache().method_75294(FilterMode.LINEAR);
            try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                    () -> "X Hero projective decal " + entityId,
                    client.method_1522().method_71639(),
                    OptionalInt.empty()
            )) {
                pass.setPipeline(PROJECTIVE_DECAL_PIPELINE);
                pass.setUniform("DecalData", uniforms);
                pass.bindTexture("SceneDepth", sceneDepth.view, nearestSampler);
                pass.bindTexture("DecalColor", buffers.entityColorView, nearestSampler);
                pass.bindTexture("ProjectorDepth", buffers.receiverDepthView, linearSampler);
                // Full-screen triangle.
                pass.draw(0, 3);
            }
        }

        /**
         * Keeps the current buffers when the size is unchanged. Otherwise it replaces them and
         * marks both images as not ready, so the next render redraws them.
         */
        private void ensureBuffers(int width, int height) {
            if (buffers != null && buffers.width == width && buffers.height == height) {
                return;
            }
            if (buffers != null) {
                buffers.close();
            }
            buffers = new CaptureBuffers(entityId.toString(), width, height);
            entityReady = false;
            receiverReady = false;
        }

        /**
         * Closes the uniform buffer as well, so the target must not be used afterwards; removal
         * from CAPTURES always happens first.
         */
        private void close() {
            if (buffers != null) {
                buffers.close();
                buffers = null;
            }
            uniforms.close();
        }
    }

    /**
     * Four textures of one size. Entity color is sampled as DecalColor, receiver depth is sampled
     * as ProjectorDepth and also accepts copies, and entity depth and receiver color are only
     * attachments for their passes.
     */
    @Environment(EnvType.CLIENT)
    private static final class CaptureBuffers {
        private final int width;
        private final int height;
        private final GpuTexture entityColor;
        private final GpuTextureView entityColorView;
        private final GpuTexture entityDepth;
        private final GpuTextureView entityDepthView;
        private final GpuTexture receiverColor;
        private final GpuTextureView receiverColorView;
        private final GpuTexture receiverDepth;
        private final GpuTextureView receiverDepthView;

        private CaptureBuffers(String id, int width, int height) {
            this.width = width;
            this.height = height;
            GpuDevice device = RenderSystem.getDevice();
            entityColor = device.createTexture(
                    "X Hero entity color " + id,
                    GpuTexture.USAGE_RENDER_ATTACHMENT | GpuTexture.USAGE_TEXTURE_BINDING,
                    TextureFormat.RGBA8,
                    width,
                    height,
                    1,
                    1
            );
            entityColorView = device.createTextureView(entityColor);
            entityDepth = device.createTexture(
                    "X Hero entity depth " + id,
                    GpuTexture.USAGE_RENDER_ATTACHMENT,
                    TextureFormat.DEPTH32,
                    width,
                    height,
                    1,
                    1
            );
            entityDepthView = device.createTextureView(entityDepth);
            receiverColor = device.createTexture(
                    "X Hero receiver color " + id,
                    GpuTexture.USAGE_RENDER_ATTACHMENT,
                    TextureFormat.RGBA8,
                    width,
                    height,
                    1,
                    1
            );
            receiverColorView = device.createTextureView(receiverColor);
            receiverDepth = device.createTexture(
                    "X Hero receiver depth " + id,
                    GpuTexture.USAGE_RENDER_ATTACHMENT | GpuTexture.USAGE_TEXTURE_BINDING | GpuTexture.USAGE_COPY_DST,
                    TextureFormat.DEPTH32,
                    width,
                    height,
                    1,
                    1
            );
            receiverDepthView = device.createTextureView(receiverDepth);
        }

        /**
         * Views are closed before the textures they were created from.
         */
        private void close() {
            entityColorView.close();
            entityDepthView.close();
            receiverColorView.close();
            receiverDepthView.close();
            entityColor.close();
            entityDepth.close();
            receiverColor.close();
            receiverDepth.close();
        }
    }

    /**
     * Holds a resizable copy of the scene depth, recreated only when the frame size changes.
     */
    @Environment(EnvType.CLIENT)
    private static final class SceneDepthTexture {
        private GpuTexture texture;
        private GpuTextureView view;
        private int width;
        private int height;

        private boolean isReady() {
            return texture != null && view != null;
        }

        /**
         * When the source is null or the size is zero, the previous contents and readiness are
         * kept unchanged. Otherwise the whole frame is copied from the origin of level 0.
         */
        private void copyFrom(GpuTexture source, FrameSnapshot frame) {
            if (source == null || frame.width() <= 0 || frame.height() <= 0) {
                return;
            }
            ensureSize(frame.width(), frame.height());
            RenderSystem.getDevice().createCommandEncoder().copyTextureToTexture(
                    source,
                    texture,
                    0,
                    0,
                    0,
                    0,
                    0,
                    frame.width(),
                    frame.height()
            );
        }

        /**
         * Any size change closes the old texture and view before creating new ones at the new
         * dimensions.
         */
        private void ensureSize(int newWidth, int newHeight) {
            if (texture != null && width == newWidth && height == newHeight) {
                return;
            }
            close();
            width = newWidth;
            height = newHeight;
            GpuDevice device = RenderSystem.getDevice();
            texture = device.createTexture(
                    "X Hero current terrain depth",
                    GpuTexture.USAGE_COPY_DST | GpuTexture.USAGE_COPY_SRC | GpuTexture.USAGE_TEXTURE_BINDING,
                    TextureFormat.DEPTH32,
                    width,
                    height,
                    1,
                    1
            );
            view = device.createTextureView(texture);
        }

        /**
         * Resetting the size to zero, together with a null texture, makes the next ensureSize
         * always allocate.
         */
        private void close() {
            if (view != null) {
                view.close();
                view = null;
            }
            if (texture != null) {
                texture.close();
                texture = null;
            }
            width = 0;
            height = 0;
        }
    }
}
