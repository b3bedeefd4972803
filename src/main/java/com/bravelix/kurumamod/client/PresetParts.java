/*
 * Asks the server to fit a preset fitment onto the car being ridden. apply compares each slot of
 * the wanted fitment with the car's current one and sends one CarPartRequestPacket per differing
 * slot. A wanted part that is not in the catalogue, belongs to another slot or does not fit this
 * car's id is counted and not sent. The count comes only from this client-side check.
 */
package com.bravelix.kurumamod.client;

import com.bravelix.kurumamod.entity.CarEntity;
import com.bravelix.kurumamod.network.CarPartRequestPacket;
import com.bravelix.kurumamod.part.CarPart;
import com.bravelix.kurumamod.part.CarParts;
import com.bravelix.kurumamod.part.PartFitment;
import com.bravelix.kurumamod.part.PartSlot;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * プリセットの部品を、乗っている車へつけるようサーバーに頼む。
 *
 * カタログを引き直し、枠と車種に合う部品だけを送る。
 */
public final class PresetParts {

    private PresetParts() {
    }

    /** いま乗っている車の部品。乗っていなければ null。 */
    @Nullable
    public static PartFitment current() {
        CarEntity car = CarClientDriver.ridingCar(Minecraft.getInstance());
        // Reads the fitment straight from the client's copy of the ridden car.
        return car == null ? null : car.getFitment();
    }

    /**
     * いまの部品と違う枠だけ、つけるよう頼む。
     *
     * @return つけられなかった枠の数。運転席にいなければ -1
     */
    public static int apply(PartFitment parts) {
        Minecraft minecraft = Minecraft.getInstance();
        // Only the driver may request changes; anyone else gets -1 and nothing is sent.
        if (!CarClientDriver.isDriver(minecraft)) {
            return -1;
        }
        CarEntity car = CarClientDriver.ridingCar(minecraft);
        int skipped = 0;
        for (PartSlot slot : PartSlot.VALUES) {
            PartFitment.Setting wanted = parts.get(slot);
            // Slots that already match send nothing, so reapplying the same preset sends no
            // packets.
            if (wanted.equals(car.getFitment().get(slot))) {
                continue; // 同じなら触らない
            }
            // A setting with no part id skips the catalogue check and is sent as is.
            if (wanted.partId() != null) {
                // カタログに無い・枠が違う・車種に合わない部品は送らない。
                CarPart part = CarParts.get(wanted.partId());
                if (part == null || part.slot() != slot || !part.fits(car.getCarId())) {
                    skipped++;
                    continue;
                }
            }
            // One packet per slot, addressed by the car's entity id; if three slots differ and one
            // holds an unknown part, two packets go out and apply returns 1.
            PacketDistributor.sendToServer(
                    new CarPartRequestPacket(car.getId(), slot, wanted));
        }
        return skipped;
    }
}
