// Stand-in for Minecraft's CameraType (net.minecraft.client): first or third person view.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON,
    THIRD_PERSON_BACK,
    THIRD_PERSON_FRONT;

    public boolean isFirstPerson() {
        return this == FIRST_PERSON;
    }
}
