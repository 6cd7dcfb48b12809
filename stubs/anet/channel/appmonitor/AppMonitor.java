// Stand-in for the anet network library's AppMonitor: statistics are kept on this device only.
package anet.channel.appmonitor;

import java.util.ArrayList;
import java.util.List;

public class AppMonitor {
    private static final AppMonitor instance = new AppMonitor();
    private final List<Object> stats = new ArrayList<>();

    public static AppMonitor getInstance() {
        return instance;
    }

    public synchronized void commitStat(Object stat) {
        stats.add(stat);
    }
}
