/* Stand-in for the Tencent push SDK's XGLocalMessage: a local notification for a date
   (yyyyMMdd), hour and minute. */
package com.tencent.android.tpush;

public class XGLocalMessage {
    String title = "";
    String content = "";
    String date;
    String hour = "00";
    String min = "00";

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setMin(String min) {
        this.min = min;
    }
}
