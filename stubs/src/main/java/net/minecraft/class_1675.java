// Stand-in for the game's projectile helpers: the nearest entity a segment hits.
package net.minecraft;

import java.util.Optional;
import java.util.function.Predicate;

public final class class_1675 {
    private class_1675() {
    }

    /** The closest entity in the area, other than the shooter, whose box the segment enters within the distance. */
    public static class_3966 method_18075(class_1297 shooter, class_243 start, class_243 end, class_238 area,
                                         Predicate<class_1297> predicate, double maxDistanceSquared) {
        class_3966 best = null;
        double bestDistance = maxDistanceSquared;
        for (class_1297 entity : shooter.method_73183().entitiesIn(area, entity -> entity != shooter && predicate.test(entity))) {
            Optional<class_243> hit = entity.method_5829().method_992(start, end);
            if (hit.isPresent() && start.method_1025(hit.get()) < bestDistance) {
                bestDistance = start.method_1025(hit.get());
                best = new class_3966(entity, hit.get());
            }
        }
        return best;
    }
}
