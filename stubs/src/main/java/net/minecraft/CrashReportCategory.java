// Stand-in for Minecraft's CrashReportCategory (net.minecraft): a titled list of details for a crash report.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class CrashReportCategory {
    private final String title;
    private final Map<String, String> details = new LinkedHashMap<>();

    public CrashReportCategory(String title) {
        this.title = title;
    }

    public CrashReportCategory setDetail(String name, Object value) {
        details.put(name, String.valueOf(value));
        return this;
    }
}
