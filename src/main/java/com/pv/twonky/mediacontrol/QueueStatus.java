/*
 * Queue states decoded from raw integer status codes by toQueueStatus.
 */
package com.pv.twonky.mediacontrol;

public enum QueueStatus
{
    UNKNOWN,
    CLEARED,
    ITEM_ADDED,
    ITEM_MOVED,
    ITEM_REMOVED,
    PLAYING,
    SHUFFLED,
    STOPPED,
    OUT_OF_SYNC,
    THIRD_PARTY_STOP
    ;

    /**
     * 0 maps to STOPPED and 1 to PLAYING. 1001 to 1007 map in turn to CLEARED, SHUFFLED,
     * ITEM_REMOVED, ITEM_ADDED, ITEM_MOVED, OUT_OF_SYNC and THIRD_PARTY_STOP. Any other value,
     * such as 2 or 1008, gives UNKNOWN.
     */
    static QueueStatus toQueueStatus(int status) {
        QueueStatus queueStatus;

        switch (status) {
            case 0:
                queueStatus = STOPPED;
                break;
            case 1:
                queueStatus = PLAYING;
                break;
            case 1001:
                queueStatus = CLEARED;
                break;
            case 1002:
                queueStatus = SHUFFLED;
                break;
            case 1003:
                queueStatus = ITEM_REMOVED;
                break;
            case 1004:
                queueStatus = ITEM_ADDED;
                break;
            case 1005:
                queueStatus = ITEM_MOVED;
                break;
            case 1006:
                queueStatus = OUT_OF_SYNC;
                break;
            case 1007:
                queueStatus = THIRD_PARTY_STOP;
                break;
            default:
                queueStatus = UNKNOWN;
        }

        return queueStatus;
    }
}
