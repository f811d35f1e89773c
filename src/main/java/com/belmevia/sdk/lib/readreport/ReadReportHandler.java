/*
 * Decides whether a board event should get a read report and sends it, either on the caller's
 * thread or through a shared pool of eight threads. handleReadReport rejects null data, outgoing
 * messages and calls, events without an id, and statuses other than 2, 0 and -1. An event that
 * passes is wrapped in SendReadReport, which asks the service mediator to send the report to the
 * event's friend id. On success it sets the status to 4 and writes it to the status column. Only
 * the synchronous path returns the real outcome.
 */
package com.belmevia.sdk.lib.readreport;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.pub.common.SCBoardEventType;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReadReportHandler {

    /**
     * Each call builds a new handler, but every handler submits to the same static executor.
     */
    public static ReadReportHandler getInstance() {
        return new ReadReportHandler();
    }

    /**
     * Returns false for a rejected event or a failed synchronous send. With async set, it returns
     * true once the task is handed off, before anyone knows whether the report went out.
     */
    public boolean handleReadReport(SCBoardEventData data, boolean async) {
        boolean sent = true;
        if (data == null) {
            Ln.w("fc_tmp", "* * * Warning: ReadReportHandler.onHandleReadReport() - data is null!");
            sent = false;
        } else {
            Ln.d("fc_tmp", "ReadReportHandler.onHandleReadReport()");
            // Read reports go only to incoming events that carry an id, because the id is what the
            // report names.
            if (data != null
                    && data.getManager().getEventType() != SCBoardEventType.MessageOut
                    && data.getManager().getEventType() != SCBoardEventType.CallOut
                    && !StringExtra2.isEmpty(data.getId())) {
                int status = data.getManager().getStatus();
                Ln.d("fc_tmp", "ReadReportHandler.onHandleReadReport() - status: %d", status);

                // only messages with status 2, 0 or -1 get a read report
                if (status == 2
                        || status == 0
                        || status == -1) {
                    Ln.d("fc_tmp",
                            "ReadReportHandler.onHandleReadReport() - sendReadReport: %d / %s / %s",
                            status, data.getDescription(), data.getId());

                    SendReadReport sendReport = new SendReadReport(data);
                    if (async) {
                        // The extra thread only passes the task to the pool and ends; sent stays
                        // true whatever the task later does.
                        new Thread() {
                            public void run() {
                                executor.execute(sendReport);
                            }
                        }.start();
                    } else {
                        // Running on the caller's thread means isSent already holds the result on
                        // the next line.
                        sendReport.run();
                        sent = sendReport.isSent();
                    }
                } else {
                    sent = false;
                }
            } else {
                Ln.d("fc_tmp",
                        "ReadReportHandler.onHandleReadReport() - not for this message: %s",
                        (data == null ? "null" : data.getDescription()));
                sent = false;
            }
        }
        return sent;
    }

    /**
     * An inner class that sends one report for one event and records whether the mediator accepted
     * it.
     */
    private class SendReadReport implements Runnable {
        public SendReadReport(SCBoardEventData data) {
            this.data = data;
        }

        @Override
        public void run() {
            boolean success =false;
            if (data == null) {
                Ln.w("fc_tmp", "* * * Warning: ReadReportHandler.SendReadReport() - data is null!");
            } else {
                // The friend id is the recipient of the report; an empty one leaves sent false
                // without calling the mediator.
                String userid = data.getManager().getFriendId();
                if (StringExtra2.isEmpty(userid)) {
                    Ln.w("fc_tmp",
                            "* * * Warning: ReadReportHandler.SendReadReport() - userid is null!");
                } else {
                    success = C2CallServiceMediator.getInstance().sendReadReport(userid,
                            data.getId());
                    if (success) {
                        // Status 4 is not among 2, 0 and -1, so a later handleReadReport call for
                        // the same event is rejected. Writing the column keeps the stored row in
                        // step with the in-memory value.
                        data.setStatus(4);
                        data.getManager().updateColumn("status",
                                data.getStatus());
                        Ln.d("fc_tmp",
                                "ReadReportHandler.SendReadReport: %d -----> %d; %s",
                                data.getStatus(),
                                4,
                                data.getDescription());
                    } else {
                        Ln.d("fc_tmp",
                                "* * * ReadReportHandler.SendReadReport: sending read report faild for message: %s",
                                data.getId());

                    }
                    sent = success;
                }
            }
        }

        private final SCBoardEventData data;
        /**
         * Read only by the synchronous path, after run has finished on that same thread.
         */
        boolean sent = false;

        public boolean isSent() {
            return sent;
        }
    }

    /**
     * Static, so all handler instances share these eight threads.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(8);
    private static ReadReportHandler instance = new ReadReportHandler();

}
