/*
 * Counts replies to message 20 and calls the page's onRequestsComplete once the count reaches
 * target. Other message ids, sends and failures are ignored.
 */
package com.lenovo.homecloud.view;

import com.lenovo.homecloud.network.RequestListener;

public class RequestCompletionCounter implements RequestListener {

    final BasePageView view;

    private int count;
    private int target;

    public RequestCompletionCounter(BasePageView view, int target) {
        this.view = view;
        count = 0;
        this.target = target;
    }

    @Override
    public void onMessageSent(int what) {
    }

    @Override
    public void onMessageReply(int what, int resultCode, String data) {
        switch (what) {
        case 20:
            count++;
            // Equality, not ≥, so it fires once, on exactly the target-th reply; e.g. target 3
            // fires on the third reply only, and a target of 0 or less never fires.
            if (count == target)
                view.onRequestsComplete();
            break;
        }
    }

    @Override
    public void onMessageFailed(int what) {
    }
}
