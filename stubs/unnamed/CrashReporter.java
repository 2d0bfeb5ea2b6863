// Stand-in for the crash-reporting SDK's kit: plain (no crash service here).
package unnamed;

public class CrashReporter {
}
