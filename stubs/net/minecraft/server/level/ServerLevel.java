// Stand-in for Minecraft 1.21.1.
package net.minecraft.server.level;

import java.util.ArrayList;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel() {
        super(false);
    }

    /** Vehicles tick first, then place their riders, as the game's entity ticking does. */
    public void tick() {
        for (Entity entity : new ArrayList<>(entities())) {
            if (entity.isRemoved()) {
                removeEntity(entity);
            } else if (entity.getVehicle() == null) {
                entity.setOldPosAndRot();
                entity.tick();
                for (Entity passenger : entity.getPassengers()) {
                    passenger.setOldPosAndRot();
                    entity.positionRider(passenger);
                }
            }
        }
    }
}
