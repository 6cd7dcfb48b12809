// Stand-in for the anet network library's DefaultFinishEvent: how a request ended.
package anetwork.channel.aidl;

import anet.channel.statist.RequestStatistic;

public class DefaultFinishEvent {
    private final int code;
    private final String desc;
    private final RequestStatistic statistic;

    public DefaultFinishEvent(int code, String desc, RequestStatistic statistic) {
        this.code = code;
        this.desc = desc;
        this.statistic = statistic;
    }
}
