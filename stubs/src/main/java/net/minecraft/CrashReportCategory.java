package net.minecraft;

public class CrashReportCategory {
}
