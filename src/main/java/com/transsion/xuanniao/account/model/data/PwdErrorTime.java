/*
 * Records password failure times. Old entries are pruned only when a new one is added, so
 * recentErrors counts whatever survived the last add.
 */
package com.transsion.xuanniao.account.model.data;

import java.util.ArrayList;
import java.util.Iterator;

public class PwdErrorTime {
    private ArrayList<Long> times;

    public ArrayList<Long> getTimes() {
        return times;
    }

    public void setTimes(ArrayList<Long> times) {
        this.times = times;
    }

    /**
     * Drops every stored time more than diffTime away from now in either direction, then appends
     * time without checking it. With diffTime 60000 and now 100000, an entry at 30000 is removed
     * and one at 50000 is kept.
     */
    public void addErrorTime(Long time, long diffTime) {
        if (times == null) {
            times = new ArrayList<>();
        }

        Iterator<Long> iterator = times.iterator();
        while (iterator.hasNext()) {
            Long item = iterator.next();
            if (item != null && (System.currentTimeMillis() - item > diffTime
                    || item - System.currentTimeMillis() > diffTime)) {
                iterator.remove();
            }
        }
        times.add(time);//添加新的错误时间
    }

    public int recentErrors() {
        if (times != null) {
            return times.size();
        }
        return 0;
    }

}
