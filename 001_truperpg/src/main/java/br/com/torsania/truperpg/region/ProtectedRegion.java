/*
 * Holds one named region: an inclusive block box, a priority, an optional parent id, its owner and
 * member sets, and the flags set on it. The global id switches the box off, so that region
 * contains every position and reports the largest volume. Commands change these fields in place
 * through the setters and then ask the service to save the region.
 */
package br.com.torsania.truperpg.region;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;

public final class ProtectedRegion {
   public static final String GLOBAL_ID = "__global__";
   private final String id;
   private BlockPos min;
   private BlockPos max;
   private int priority;
   private String parentId;
   private final RegionMembership membership = new RegionMembership();
   /**
    * Holds only ALLOW or DENY entries, because setFlag removes the key for NONE or null, and
    * flag() maps a missing key back to NONE.
    */
   private final Map<RegionFlag, RegionFlagState> flags = new EnumMap<>(RegionFlag.class);

   public ProtectedRegion(String id, BlockPos min, BlockPos max) {
      this.id = id;
      this.min = min;
      this.max = max;
   }

   public String id() {
      return this.id;
   }

   public boolean isGlobal() {
      // Compares the same literal as GLOBAL_ID, ignoring case, so "__GLOBAL__" also counts as
      // global.
      return "__global__".equalsIgnoreCase(this.id);
   }

   public BlockPos min() {
      return this.min;
   }

   public BlockPos max() {
      return this.max;
   }

   public void setBounds(BlockPos min, BlockPos max) {
      this.min = min;
      this.max = max;
   }

   public int priority() {
      return this.priority;
   }

   public void setPriority(int priority) {
      this.priority = priority;
   }

   public String parentId() {
      return this.parentId;
   }

   public void setParentId(String parentId) {
      // Null or blank ids are stored as null, meaning the region has no parent.
      this.parentId = parentId != null && !parentId.isBlank() ? parentId : null;
   }

   public RegionMembership membership() {
      return this.membership;
   }

   public Map<RegionFlag, RegionFlagState> flags() {
      // Returns the map itself, not a copy.
      return this.flags;
   }

   public RegionFlagState flag(RegionFlag flag) {
      return this.flags.getOrDefault(flag, RegionFlagState.NONE);
   }

   public void setFlag(RegionFlag flag, RegionFlagState state) {
      if (state == null || state == RegionFlagState.NONE) {
         this.flags.remove(flag);
      } else {
         this.flags.put(flag, state);
      }
   }

   public boolean contains(BlockPos pos) {
      if (this.isGlobal()) {
         return true;
      } else {
         // Both ends are inclusive on each axis, and the bounds are compared as given, so a box
         // whose min exceeds its max on any axis contains nothing.
         return pos.getX() >= this.min.getX()
            && pos.getX() <= this.max.getX()
            && pos.getY() >= this.min.getY()
            && pos.getY() <= this.max.getY()
            && pos.getZ() >= this.min.getZ()
            && pos.getZ() <= this.max.getZ();
      }
   }

   public int volume() {
      if (this.isGlobal()) {
         return Integer.MAX_VALUE;
      } else {
         // Widening to long before multiplying keeps large boxes from overflowing int, and each
         // side counts both end blocks; for example min (0,0,0) and max (9,4,9) give 10*5*10 =
         // 500, and any product above Integer.MAX_VALUE is capped there.
         long volume = ((long) this.max.getX() - this.min.getX() + 1) * ((long) this.max.getY() - this.min.getY() + 1) * ((long) this.max.getZ() - this.min.getZ() + 1);
         return (int) Math.min(volume, Integer.MAX_VALUE);
      }
   }

   /**
    * Decides from membership alone: a null player id and owners give true, members give false, and
    * every other player gives true.
    */
   public boolean affectsPlayer(UUID playerId, RegionFlag flag) {
      if (playerId == null) {
         return true;
      } else if (this.membership.isOwner(playerId)) {
         return true;
      } else {
         RegionFlagState build = this.flag(RegionFlag.BUILD);
         if (build == RegionFlagState.DENY && this.membership.isMember(playerId)) {
            return false;
         } else {
            return !this.membership.isMember(playerId);
         }
      }
   }
}
