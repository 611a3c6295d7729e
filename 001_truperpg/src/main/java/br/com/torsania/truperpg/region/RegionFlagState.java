/*
 * Holds the three-way state of a region flag and parses it leniently from command text.
 */
package br.com.torsania.truperpg.region;

public enum RegionFlagState {
   ALLOW,
   DENY,
   NONE;

   public static RegionFlagState parse(String raw) {
      if (raw == null) {
         return NONE;
      } else {
         // Accepts allow/true/yes and deny/false/no after trimming and lowering; any other text,
         // like null, gives NONE.
         return switch (raw.trim().toLowerCase()) {
            case "allow", "true", "yes" -> ALLOW;
            case "deny", "false", "no" -> DENY;
            default -> NONE;
         };
      }
   }

   public String id() {
      return this.name().toLowerCase();
   }
}
