/*
 * Turns server replies to batched delete, copy and move requests into updates of the activity's
 * shared counters, the pending list selectedTasks, toasts and the two wait dialogs.
 * onMessageReplyExtended does the work. A null result is handled before any id dispatch; otherwise
 * the request id picks a branch that matches the result against fixed code strings. The copy/move
 * branches read the launching intent's flags and treat 3 or 5 as a move, in which a "0000" reply
 * issues a delete request for the source. Branches that complete a batch request a fresh listing
 * of currentPath. The callback keeps no state of its own.
 */
package com.lenovo.homecloud;

import android.widget.Toast;

import com.lenovo.homecloud.network.ExtendedMessageListener;
import com.lenovo.homecloud.network.ServiceRequestFactory;
import com.lenovo.homecloud.display.FileTools;

/**
 * Receives replies for batched file requests and keeps the activity's counters and dialogs in
 * step. Request ids 20 and 25 feed deleteFailCount/deleteSuccessCount against totalCount; 21 and 27
 * feed failCount/successCount against selectedTasks; 101 counts on its own and refreshes the
 * listing.
 */
class FileOperationCallback implements ExtendedMessageListener {
    /**
     * All state changed here lives on this activity; the callback copies none of it.
     */
    final FileManageActivity activity;

    FileOperationCallback(final FileManageActivity fileManageActivity) {
        this.activity = fileManageActivity;
    }

    /**
     * Pops the last entry of selectedTasks and does nothing when the list is null or empty. The
     * copy/move completion tests compare against selectedTasks.size(), so each pop made by a
     * delete reply lowers their target by one. The entry removed is whichever is last, since
     * replies carry no index into the list.
     */
    private void removeLastPending() {
        if (activity.selectedTasks != null && activity.selectedTasks.size() > 0) {
            activity.selectedTasks.remove(activity.selectedTasks.size() - 1);
        }
    }

    /**
     * Sends are not tracked; only replies and failures change state.
     */
    @Override
    public void onMessageSent(int requestId) {
    }

    /**
     * Replies without a request id and source path are ignored; all reply handling is in
     * onMessageReplyExtended.
     */
    @Override
    public void onMessageReply(int code, int status, String text) {
    }

    /**
     * result is the server's code string, where "0000" is treated as success and the "999x" codes
     * below as failures, or null. sourcePath is read only to build the follow-up delete under a
     * move.
     */
    @Override
    public void onMessageReplyExtended(int requestId, int responseCode, String result, String sourcePath) {
        // A null result is treated as a timeout: count the request, toast file_list_timeout
        // and close both dialogs. No completion check runs here, so the batch summary below is not
        // shown for it.
        if (result == null) {
            // Ids 20 and 25 count a delete failure and pop a pending entry. Ids 21 and 27 count a
            // copy/move failure without popping. Any other id counts nothing but still gets the
            // toast and the dialog dismissal.
            switch (requestId) {
                case 20:
                case 25:
                    activity.deleteFailCount++;
                    removeLastPending();
                    break;
                case 21:
                case 27:
                    activity.failCount++;
                    break;
            }
            Toast.makeText(activity, R.string.file_list_timeout, Toast.LENGTH_SHORT).show();
            if ((activity.fileAdapter.getWaitDialog() != null) && (activity.fileAdapter.getWaitDialog().isShowing())) {
                activity.fileAdapter.getWaitDialog().dismiss();
            }
            if ((activity.progressDialog != null) && (activity.progressDialog.isShowing())) {
                activity.progressDialog.dismiss();
            }
        } else {
            // From here on, ids 20 and 25 break out of the switch into the shared delete tally
            // that follows it. Ids 21, 27, 101 and any other id return from inside their case.
            switch (requestId) {
                case 20:
                    // Request 20 counts its own "9997" here, and the tally below skips "9997" for
                    // id 20, so it is counted once. A 20/"9997" reply raises deleteFailCount by 1,
                    // matches no later branch, then runs the totalCount test.
                    if ("9997".equals(result)) {
                        activity.deleteFailCount++;
                        activity.dismissDialogs();
                        removeLastPending();
                        break;
                    }
                    break;
                // Copy/move of a file. Each known failure code raises failCount, toasts its own
                // message and closes dialogs. "0000" counts a success or, under a move, deletes
                // the source. Any other non-null result is toasted as is and counted nowhere, so
                // that reply cannot complete the batch.
                case 21:
                    if ("9996".equals(result)) {
                        activity.failCount++;
                        Toast.makeText(activity, R.string.file_list_fileexist, Toast.LENGTH_SHORT).show();
                        // Dismiss progress dialog if showing
                        if ((activity.progressDialog != null) && (activity.progressDialog.isShowing())) {
                            activity.progressDialog.dismiss();
                        }
                        // Dismiss loading dialog if showing
                        if ((activity.fileAdapter.getWaitDialog() != null) && (activity.fileAdapter.getWaitDialog().isShowing())) {
                            activity.fileAdapter.getWaitDialog().dismiss();
                        }
                    } else if ("9997".equals(result)) {
                        activity.failCount++;
                        Toast.makeText(activity, R.string.file_list_not_dir, Toast.LENGTH_SHORT).show();
                        // Dismiss progress dialog if showing
                        if ((activity.progressDialog != null) && (activity.progressDialog.isShowing())) {
                            // For "9997" only one dialog is closed: the wait dialog is dismissed
                            // only when the progress dialog is not showing.
                            activity.progressDialog.dismiss();
                        } else if ((activity.fileAdapter.getWaitDialog() != null) && (activity.fileAdapter.getWaitDialog().isShowing())) {
                            // Dismiss loading dialog if showing
                            activity.fileAdapter.getWaitDialog().dismiss();
                        }
                    } else if ("9998".equals(result)) {
                        activity.failCount++;
                        Toast.makeText(activity, R.string.file_list_nofile, Toast.LENGTH_SHORT).show();
                        // Dismiss progress dialog if showing
                        if ((activity.progressDialog != null) && (activity.progressDialog.isShowing())) {
                            activity.progressDialog.dismiss();
                        }
                        // Dismiss loading dialog if showing
                        if ((activity.fileAdapter.getWaitDialog() != null) && (activity.fileAdapter.getWaitDialog().isShowing())) {
                            activity.fileAdapter.getWaitDialog().dismiss();
                        }

                    } else if ("9999".equals(result)) {
                        activity.failCount++;
                        Toast.makeText(activity, R.string.odm_error_access_deny, Toast.LENGTH_SHORT).show();
                        // Dismiss progress dialog if showing
                        if ((activity.progressDialog != null) && (activity.progressDialog.isShowing())) {
                            activity.progressDialog.dismiss();
                        }
                        // Dismiss loading dialog if showing
                        if ((activity.fileAdapter.getWaitDialog() != null) && (activity.fileAdapter.getWaitDialog().isShowing())) {
                            activity.fileAdapter.getWaitDialog().dismiss();
                        }
                    } else if ("0000".equals(result)) {
                        // Under intent flags 3 or 5 a "0000" reply does not raise successCount. It
                        // issues a delete of sourcePath instead and replaces currentTask with that
                        // request.
                        if (activity.getIntent().getFlags() == 3
                                || activity.getIntent().getFlags() == 5) {
                            // No counter moves on this path. Under flags 3 or 5 the completion
                            // test below can therefore pass only through failures or through
                            // selectedTasks shrinking as delete replies pop entries.
                            activity.currentTask = ServiceRequestFactory.getInstance().fileDelete(
                                    FileTools.stripPrefixMarker(sourcePath),
                                    activity);
                        } else {
                            activity.successCount++;
                        }
                    } else {
                        // An unrecognised code is shown verbatim and leaves both failCount and
                        // successCount unchanged.
                        Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
                    }
                    // Every non-null reply to 21 runs the batch test; flags 3 or 5 select the move
                    // messages, anything else the copy messages. Example: a copy of 3 items from
                    // zero counters with replies "0000", "9998", "0000" gives successCount 2 plus
                    // failCount 1, which equals 3, so the listing is refetched and
                    // file_list_copyfail is shown.
                    if ((activity.getIntent().getFlags() == 3)
                            || (activity.getIntent().getFlags() == 5)) {
                        // The test uses ==, so it fires only on the reply that makes the sum
                        // exactly equal the current size of selectedTasks.
                        if (activity.failCount + activity.successCount == activity.selectedTasks.size()) {
                            activity.currentTask = ServiceRequestFactory.getInstance().fileListGet(
                                    FileTools.stripPrefixMarker(activity.currentPath),
                                    activity);
                            if (activity.failCount > 0) {
                                Toast.makeText(
                                        activity,
                                        activity.getResources().getString(R.string.file_list_movefail),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, R.string.file_list_movesuc, Toast.LENGTH_SHORT).show();
                                // finishWithResult runs only when the whole batch succeeded; with
                                // any failure, only the refreshed listing and the failure toast
                                // happen.
                                activity.finishWithResult();
                            }
                        }
                    } else {
                        if (activity.failCount + activity.successCount == activity.selectedTasks.size()) {
                            activity.currentTask = ServiceRequestFactory.getInstance().fileListGet(
                                    FileTools.stripPrefixMarker(activity.currentPath),
                                    activity);
                            if (activity.failCount > 0) {
                                Toast.makeText(
                                        activity,
                                        activity.getResources().getString(R.string.file_list_copyfail),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, R.string.file_list_copysuc, Toast.LENGTH_SHORT).show();
                                activity.finishWithResult();
                            }
                        }
                    }
                    // Returning here keeps request 21 out of the deleteFailCount/deleteSuccessCount
                    // tally below.
                    return;
                // Request 25 goes straight to the shared tally; unlike 20, its "9997" is counted
                // there.
                case 25:
                    break;
                // Copy/move of a directory, shaped like 21 with two differences. Under flags 3 or
                // 5 a failure code only raises failCount, with no toast and no dialog change.
                // "0000" issues dirDelete instead of fileDelete.
                case 27:
                    if ("9996".equals(result)) {
                        if (activity.getIntent().getFlags() == 3
                                || activity.getIntent().getFlags() == 5) {
                            activity.failCount++;
                        } else {
                            activity.failCount++;
                            Toast.makeText(activity, R.string.file_list_fileexist, Toast.LENGTH_SHORT).show();
                            // Dismiss progress dialog if showing
                            if ((activity.progressDialog != null) && (activity.progressDialog.isShowing())) {
                                activity.progressDialog.dismiss();
                            }
                            // Dismiss loading dialog if showing
                            if ((activity.fileAdapter.getWaitDialog() != null) && (activity.fileAdapter.getWaitDialog().isShowing())) {
                                activity.fileAdapter.getWaitDialog().dismiss();
                            }
                        }
                    } else if ("9997".equals(result)) {
                        if (activity.getIntent().getFlags() == 3
                                || activity.getIntent().getFlags() == 5) {
                            activity.failCount++;
                        } else {
                            activity.failCount++;
                            // Directory requests report "9997" as file_list_not_file, where
                            // request 21 uses file_list_not_dir.
                            Toast.makeText(activity, R.string.file_list_not_file, Toast.LENGTH_SHORT).show();
                            // Dismiss progress dialog if showing
                            if ((activity.progressDialog != null) && (activity.progressDialog.isShowing())) {
                                activity.progressDialog.dismiss();
                            }
                            // Dismiss loading dialog if showing
                            if ((activity.fileAdapter.getWaitDialog() != null) && (activity.fileAdapter.getWaitDialog().isShowing())) {
                                activity.fileAdapter.getWaitDialog().dismiss();
                            }
                        }
                    } else if ("9998".equals(result)) {
                        if (activity.getIntent().getFlags() == 3
                                || activity.getIntent().getFlags() == 5) {
                            activity.failCount++;
                        } else {
                            activity.failCount++;
                            Toast.makeText(activity, R.string.file_list_nofile, Toast.LENGTH_SHORT).show();
                            // Dismiss progress dialog if showing
                            if ((activity.progressDialog != null) && (activity.progressDialog.isShowing())) {
                                // As with 21's "9997", a "9998" here closes the wait dialog only
                                // when the progress dialog is not showing.
                                activity.progressDialog.dismiss();
                            } else if ((activity.fileAdapter.getWaitDialog() != null) && (activity.fileAdapter.getWaitDialog().isShowing())) {
                                // Dismiss loading dialog if showing
                                activity.fileAdapter.getWaitDialog().dismiss();
                            }
                        }
                    } else if ("9999".equals(result)) {
                        if (activity.getIntent().getFlags() == 3
                                || activity.getIntent().getFlags() == 5) {
                            activity.failCount++;
                        } else {
                            activity.failCount++;
                            Toast.makeText(activity, R.string.odm_error_access_deny, Toast.LENGTH_SHORT).show();
                            // Dismiss progress dialog if showing
                            if ((activity.progressDialog != null) && (activity.progressDialog.isShowing())) {
                                activity.progressDialog.dismiss();
                            }
                            // Dismiss loading dialog if showing
                            if ((activity.fileAdapter.getWaitDialog() != null) && (activity.fileAdapter.getWaitDialog().isShowing())) {
                                activity.fileAdapter.getWaitDialog().dismiss();
                            }
                        }
                    } else if ("0000".equals(result)) {
                        if (activity.getIntent().getFlags() == 3
                                || activity.getIntent().getFlags() == 5) {
                            activity.currentTask = ServiceRequestFactory.getInstance().dirDelete(
                                    FileTools.stripPrefixMarker(sourcePath),
                                    activity);
                        } else {
                            activity.successCount++;
                        }
                    } else {
                        Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
                    }
                    if ((activity.getIntent().getFlags() == 3)
                            || (activity.getIntent().getFlags() == 5)) {
                        if (activity.failCount + activity.successCount == activity.selectedTasks.size()) {
                            activity.currentTask = ServiceRequestFactory.getInstance().fileListGet(
                                    FileTools.stripPrefixMarker(activity.currentPath),
                                    activity);
                            if (activity.failCount > 0) {
                                Toast.makeText(
                                        activity,
                                        activity.getResources().getString(R.string.file_list_movefail),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, R.string.file_list_movesuc, Toast.LENGTH_SHORT).show();
                                activity.finishWithResult();
                            }
                        }
                    } else {
                        if (activity.failCount + activity.successCount == activity.selectedTasks.size()) {
                            activity.currentTask = ServiceRequestFactory.getInstance().fileListGet(
                                    FileTools.stripPrefixMarker(activity.currentPath),
                                    activity);
                            if (activity.failCount > 0) {
                                Toast.makeText(
                                        activity,
                                        activity.getResources().getString(R.string.file_list_copyfail),
                                        Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(activity, R.string.file_list_copysuc, Toast.LENGTH_SHORT).show();
                                activity.finishWithResult();
                            }
                        }
                    }
                    // Returning keeps 27 out of the delete tally, as with 21.
                    return;
                // Every known failure code counts in deleteFailCount, closes the dialogs, shows its
                // own message and pops one pending entry. An unknown code does nothing.
                case 101:
                    if ("9994".equals(result)) {
                        activity.deleteFailCount++;
                        activity.dismissDialogs();
                        Toast.makeText(
                                activity,
                                activity.getResources().getString(
                                        R.string.odm_error_filedeletev2_can_not_del_9994),
                                Toast.LENGTH_SHORT).show();
                        removeLastPending();
                    } else if ("9995".equals(result)) {
                        activity.deleteFailCount++;
                        activity.dismissDialogs();
                        Toast.makeText(
                                activity,
                                activity.getResources().getString(
                                        R.string.odm_error_filedeletev2_can_not_del_9995),
                                Toast.LENGTH_SHORT).show();
                        removeLastPending();
                    } else if ("9996".equals(result)) {
                        activity.deleteFailCount++;
                        activity.dismissDialogs();
                        Toast.makeText(
                                activity,
                                activity.getResources().getString(
                                        R.string.odm_error_filedeletev2_can_not_del_9996),
                                Toast.LENGTH_SHORT).show();
                        removeLastPending();
                    } else if ("9997".equals(result)) {
                        activity.deleteFailCount++;
                        activity.dismissDialogs();
                        Toast.makeText(
                                activity,
                                activity.getResources().getString(
                                        R.string.odm_error_filedeletev2_can_not_del_9997),
                                Toast.LENGTH_SHORT).show();
                        removeLastPending();
                    } else if ("9998".equals(result)) {
                        activity.deleteFailCount++;
                        activity.dismissDialogs();
                        Toast.makeText(
                                activity,
                                activity.getResources().getString(
                                        R.string.odm_error_filedeletev2_can_not_del_9998),
                                Toast.LENGTH_SHORT).show();
                        removeLastPending();
                    } else if ("9999".equals(result)) {
                        activity.deleteFailCount++;
                        activity.dismissDialogs();
                        Toast.makeText(
                                activity,
                                activity.getResources().getString(
                                        R.string.odm_error_filedeletev2_can_not_del_9999),
                                Toast.LENGTH_SHORT).show();
                        removeLastPending();
                    } else if ("0000".equals(result)) {
                        // Success refreshes the listing at once, without the totalCount test that
                        // the 20/25 tally uses.
                        activity.deleteSuccessCount++;
                        activity.dismissDialogs();
                        removeLastPending();
                        activity.currentTask = ServiceRequestFactory.getInstance().fileListGet(
                                FileTools.stripPrefixMarker(activity.currentPath),
                                activity);
                    }
                    // Request 101 never reaches the totalCount test. deleteFailCount and
                    // deleteSuccessCount are the same fields that test reads, though, so 101's
                    // counts take part when a later 20 or 25 reply runs it.
                    return;
                // Non-null replies to any other id are ignored, with no counter, list or dialog
                // change.
                default:
                    return;
            }
            // Results of requests 20 and 25 count towards the batch total
            if ("9997".equals(result) && requestId != 20) {
                // Each failure code raises deleteFailCount, pops one pending entry and closes the
                // dialogs.
                activity.deleteFailCount++;
                activity.dismissDialogs();
                removeLastPending();
            } else if ("9998".equals(result)) {
                activity.deleteFailCount++;
                removeLastPending();
                activity.dismissDialogs();
            } else if ("9999".equals(result)) {
                activity.deleteFailCount++;
                removeLastPending();
                activity.dismissDialogs();
            } else if ("0000".equals(result)) {
                // A success pops an entry but closes no dialog and shows no toast; the summary
                // below is the only feedback. Other codes, such as "9996", change nothing yet
                // still reach the totalCount test.
                activity.deleteSuccessCount++;
                removeLastPending();
            }
            // Example: totalCount 3 with replies "0000", "9999", "0000" gives deleteSuccessCount 2
            // and deleteFailCount 1. The third reply makes the sum 3, so the listing is refetched
            // and file_list_deletefail is shown.
            if (activity.deleteFailCount + activity.deleteSuccessCount == activity.totalCount) {
                activity.currentTask = ServiceRequestFactory.getInstance().fileListGet(
                        FileTools.stripPrefixMarker(activity.currentPath),
                        activity);
                // Unlike copy/move, a fully successful delete does not call finishWithResult;
                // either outcome ends with a toast only.
                if (activity.deleteFailCount > 0) {
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.file_list_deletefail),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.file_list_deletesuc),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Send failures for 20, 21, 25 and 27 only close the two dialogs. No counter or pending entry
     * changes, so the failed request adds nothing toward any completion test. Other ids, including
     * 101, are ignored.
     */
    @Override
    public void onMessageFailed(int requestId) {
        switch (requestId) {
            case 20:
            case 21:
            case 25:
            case 27:
                // Dismiss progress dialog if showing
                if ((activity.progressDialog != null) && (activity.progressDialog.isShowing())) {
                    activity.progressDialog.dismiss();
                }
                // Dismiss loading dialog if showing
                if ((activity.fileAdapter.getWaitDialog() != null) && (activity.fileAdapter.getWaitDialog().isShowing())) {
                    activity.fileAdapter.getWaitDialog().dismiss();
                }
                break;
        }

    }
}
