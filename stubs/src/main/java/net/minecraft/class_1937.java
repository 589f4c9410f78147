// Stand-in for the game's world: blocks by position, entities, block raycasts, collision queries and sounds.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 {
    public static final class_5321<class_1937> OVERWORLD = new class_5321<>(class_2960.method_60656("overworld"));

    private final Map<class_2338, class_2680> blocks;
    private final Map<Integer, class_1297> entities = new LinkedHashMap<>();

    protected class_1937(Map<class_2338, class_2680> blocks) {
        this.blocks = blocks;
    }

    /**
     * This is always the overworld key here, whatever world this is, while the game gives each
     * world its own key.
     */
    public class_5321<class_1937> method_27983() {
        return OVERWORLD;
    }

    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, class_2680.AIR);
    }

    public void setBlock(int x, int y, int z, class_2680 state) {
        class_2338 pos = new class_2338(x, y, z);
        if (state == class_2680.AIR) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
    }

    /** Fills every block of the inclusive range with the state. */
    public void fill(int x1, int y1, int z1, int x2, int y2, int z2, class_2680 state) {
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    setBlock(x, y, z, state);
                }
            }
        }
    }

    public Map<class_2338, class_2680> blocks() {
        return blocks;
    }

    /** Collision boxes of the blocks that touch the area. */
    public List<class_238> blockCollisions(class_238 area) {
        List<class_238> boxes = new ArrayList<>();
        for (Map.Entry<class_2338, class_2680> entry : blocks.entrySet()) {
            class_2680.Shape shape = entry.getValue().method_26220(this, entry.getKey());
            if (!shape.method_1110()) {
                class_238 box = shape.box(entry.getKey());
                if (box.field_1323 <= area.field_1320 && box.field_1320 >= area.field_1323
                        && box.field_1322 <= area.field_1325 && box.field_1325 >= area.field_1322
                        && box.field_1321 <= area.field_1324 && box.field_1324 >= area.field_1321) {
                    boxes.add(box);
                }
            }
        }
        return boxes;
    }

    /** True when no block's collision box overlaps the box. */
    public boolean method_52569(class_1297 entity, class_238 box) {
        // Only block boxes count here and the entity is ignored, while the game's check also fails
        // on colliding entities and the world border.
        for (class_238 block : blockCollisions(box)) {
            if (block.intersects(box)) {
                return false;
            }
        }
        return true;
    }

    /** Nearest block along the segment whose outline or collision shape the ray enters. */
    public class_3965 method_17742(class_3959 context) {
        class_243 start = context.start();
        class_243 end = context.end();
        class_238 sweep = new class_238(start, end);
        double best = Double.POSITIVE_INFINITY;
        class_3965 result = null;
        for (Map.Entry<class_2338, class_2680> entry : blocks.entrySet()) {
            class_2680.Shape shape = context.shapeType() == class_3959.class_3960.field_17558
                    ? entry.getValue().method_26220(this, entry.getKey())
                    : entry.getValue().outlineShape();
            if (shape.method_1110()) {
                continue;
            }
            class_238 box = shape.box(entry.getKey());
            if (box.field_1323 > sweep.field_1320 || box.field_1320 < sweep.field_1323
                    || box.field_1322 > sweep.field_1325 || box.field_1325 < sweep.field_1322
                    || box.field_1321 > sweep.field_1324 || box.field_1324 < sweep.field_1321) {
                continue;
            }
            // In the game a block holding the start counts as a hit flagged as inside, while here
            // it is skipped.
            double[] hit = box.clip(start, end);
            // A block that already holds the start is not hit from outside.
            if (hit == null || hit[1] < 0 || hit[0] >= best) {
                continue;
            }
            class_2350.class_2351 axis = class_2350.class_2351.values()[(int) hit[1]];
            double along = axis == class_2350.class_2351.field_11048 ? end.field_1352 - start.field_1352
                    : axis == class_2350.class_2351.field_11052 ? end.field_1351 - start.field_1351 : end.field_1350 - start.field_1350;
            best = hit[0];
            result = new class_3965(start.method_35590(end, hit[0]), class_2350.from(axis, along < 0), entry.getKey(), false);
        }
        if (result != null) {
            return result;
        }
        // On a miss the side here points along the ray, while the game's missed result faces back
        // toward the start.
        class_243 delta = end.method_1020(start);
        class_2350 facing = class_2350.field_11036;
        double largest = -1.0D;
        for (class_2350 direction : class_2350.values()) {
            double along = delta.method_1026(new class_243(direction.method_10148(), direction.method_10164(), direction.method_10165()));
            if (along > largest) {
                largest = along;
                facing = direction;
            }
        }
        return new class_3965(end, facing, class_2338.method_49638(end), true);
    }

    public void addEntity(class_1297 entity) {
        entities.put(entity.method_5628(), entity);
    }

    public void removeEntity(class_1297 entity) {
        entities.remove(entity.method_5628());
    }

    public Collection<class_1297> entities() {
        return entities.values();
    }

    public List<class_1297> entitiesIn(class_238 area, Predicate<class_1297> predicate) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            if (entity.method_5829().intersects(area) && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public class_1297 method_8469(int id) {
        return entities.get(id);
    }

    public class_1297 method_66347(UUID uuid) {
        for (class_1297 entity : entities.values()) {
            if (entity.method_5667().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public class_1657 method_18470(UUID uuid) {
        return method_66347(uuid) instanceof class_1657 player ? player : null;
    }

    public MinecraftServer method_8503() {
        // This is always null here, though the game's server world returns its server.
        return null;
    }

    /** Plays a sound here, for everyone who hears it. */
    public abstract void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch);
}
