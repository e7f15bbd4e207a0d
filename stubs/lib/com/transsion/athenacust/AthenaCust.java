// Stand-in for the Athena custom event: the event, its tid and its values go to the log on submit.
package com.transsion.athenacust;

import android.os.Bundle;
import android.util.Log;

public class AthenaCust {
    public final String event;
    public final int tid;
    public Bundle values;

    public AthenaCust(String event, int tid) {
        this.event = event;
        this.tid = tid;
    }

    public AthenaCust trackCommon(Bundle values, Object extra) {
        this.values = values;
        return this;
    }

    @SuppressWarnings("deprecation")
    public void submit() {
        StringBuilder text = new StringBuilder("athena ").append(event).append(" tid=").append(tid);
        if (values != null) {
            for (String key : values.keySet()) {
                text.append(' ').append(key).append('=').append(values.get(key));
            }
        }
        Log.d("com.palm.id.log", text.toString());
    }
}
