package torvito.backend.model;

/**
 * What checkAppUsage hands to a page: usage access, foreground time and install time (ms).
 */
public class AppUsageResponse {
    public boolean enabled;
    public long appUsageTime;
    public long appInstalledTime;
}
