/*
 * Converts between sets of playback modes and an int bit mask. The getFlags overloads OR the flags
 * together, and getModes splits a mask back into a set.
 */
package com.pv.twonky.mediacontrol;

import java.util.EnumSet;
import java.util.Set;

public enum PlayMode
{
    NORMAL          (0x0000),
    SHUFFLE         (0x0001),
    RANDOM          (0x0002),
    CONSUME         (0X0100),
    REPEAT_ALL      (0x0200),
    REPEAT_ONE      (0x0400),
    KEEP_SETUP      (0x0800),
    ;

    final int mFlag;

    private PlayMode(int flag) {
        mFlag = flag;
    }

    static int getFlags(Set<PlayMode> modes) {
        int flags = 0;

        for (PlayMode mode : modes) {
            flags |= mode.mFlag;
        }

        return flags;
    }

    static int getFlags(PlayMode... modes) {
        int flags = 0;

        for (PlayMode mode : modes ) {
            flags |= mode.mFlag;
        }

        return flags;
    }

    static EnumSet<PlayMode> getModes(int flags) {
        EnumSet<PlayMode> modes = EnumSet.noneOf(PlayMode.class);

        for (PlayMode mode : values()) {
            // A mode is included when all of its bits are set. NORMAL has no bits, so it passes
            // that test and is added only when neither SHUFFLE nor RANDOM is set. For example,
            // 0x0201 gives SHUFFLE and REPEAT_ALL, while 0x0200 gives NORMAL and REPEAT_ALL.
            if (((mode.mFlag & flags) == mode.mFlag) && (mode != NORMAL || (flags & (SHUFFLE.mFlag | RANDOM.mFlag)) == 0)) {
                modes.add(mode);
            }
        }

        return modes;
    }
}
