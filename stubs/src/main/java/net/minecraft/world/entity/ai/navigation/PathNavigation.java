// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.ai.navigation.PathNavigation: walks its mob toward a target
// along the ground, one block a tick; it cannot climb, so targets above the ground stay out of reach.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 target;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        target = new Vec3(x, mob.getY(), z);
        return true;
    }

    public void stop() {
        target = null;
    }

    public boolean isDone() {
        return target == null;
    }

    public void tick() {
        if (target == null) {
            return;
        }
        Vec3 step = target.subtract(mob.position());
        if (step.length() <= 1.0) {
            mob.setPos(target.x, target.y, target.z);
            target = null;
        } else {
            Vec3 next = mob.position().add(step.normalize());
            mob.setPos(next.x, next.y, next.z);
        }
    }
}
