// Stand-in for Minecraft 1.21.1 net.minecraft.world.entity.ai.navigation.PathNavigation: walks its mob toward a target
// along the ground, one block a tick; it cannot climb, and a solid block in its way stops it.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 target;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        // The y and speed arguments are ignored and the result is always true, whereas Minecraft's
        // moveTo returns false when no path is found.
        target = new Vec3(x, mob.getY(), z);
        return true;
    }

    public void stop() {
        target = null;
    }

    private boolean blocked(BlockPos pos) {
        return !mob.level().getBlockState(pos).getCollisionShape(mob.level(), pos).isEmpty();
    }

    public void tick() {
        if (target == null) {
            return;
        }
        Vec3 step = target.subtract(mob.position());
        Vec3 next = step.length() <= 1.0 ? target : mob.position().add(step.normalize());
        BlockPos feet = BlockPos.containing(next.x, next.y, next.z);
        if (blocked(feet) || blocked(feet.above())) {
            target = null;
            return;
        }
        mob.setPos(next.x, next.y, next.z);
        if (next == target) {
            target = null;
        }
    }
}
