// Stand-in for FTB Teams' FTBTeamsAPI (dev.ftb.mods.ftbteams.api): entry point to the team manager.
package dev.ftb.mods.ftbteams.api;

public final class FTBTeamsAPI {
    public static final class API {
        private final TeamManager manager = new TeamManager();

        public boolean isManagerLoaded() { return true; }
        public TeamManager getManager() { return manager; }
    }

    private static final API INSTANCE = new API();

    private FTBTeamsAPI() {
    }

    public static API api() {
        return INSTANCE;
    }
}
