// Stand-in for Minecraft's Options (net.minecraft.client): the client settings the mod reads.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.server.level.ParticleStatus;

/**
 * Unlike the game's Options, nothing is loaded from options.txt: every setting starts at its
 * default.
 */
public class Options {
    public boolean hideGui;
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, 340, KeyMapping.Category.MOVEMENT);
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public OptionInstance<ParticleStatus> particles() {
        return particles;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
