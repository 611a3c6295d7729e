// Stand-in for Minecraft's PermissionSet (net.minecraft.server.permissions): the permissions held at one operator level (0 to 4).
package net.minecraft.server.permissions;

public record PermissionSet(int level) {
    public static final PermissionSet NONE = new PermissionSet(0);

    public boolean hasPermission(Permission permission) {
        return level >= permission.level();
    }
}
