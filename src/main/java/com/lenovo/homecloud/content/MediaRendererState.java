package com.lenovo.homecloud.content;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.RendererStatus;

import java.io.Serializable;

/**
 * Serializable snapshot of a renderer's playback. Serialization fails at runtime if the bookmark
 * or status object held at that moment is not serializable.
 */
public class MediaRendererState implements Serializable {

        /**
         * bookmark and rendererName start null. The strings start empty, status starts UNKNOWN,
         * and all flags start false.
         */
        private Bookmark bookmark = null;
        private String currentUri = "";
        private String currentTitle = "";
        private String currentAlbum = "";
        private RendererStatus status = RendererStatus.UNKNOWN;
        private boolean playing = false;
        private boolean muted = false;
        private boolean repeating = false;
        private String rendererName;

        public void setBookmark(Bookmark bookmark) {
            this.bookmark = bookmark;
        }

        public void setStatus(RendererStatus status) {
            this.status = status;
        }

        public void setCurrentUri(String currentUri) {
            this.currentUri = currentUri;
        }

        public void setPlaying(boolean playing) {
            this.playing = playing;
        }

        public boolean isPlaying() {
            return playing;
        }

        public void setCurrentAlbum(String currentAlbum) {
            this.currentAlbum = currentAlbum;
        }

        public void setMuted(boolean muted) {
            this.muted = muted;
        }

        public boolean isMuted() {
            return muted;
        }

        public void setRendererName(String rendererName) {
            this.rendererName = rendererName;
        }

        public void setRepeating(boolean repeating) {
            this.repeating = repeating;
        }

        public boolean isRepeating() {
            return repeating;
        }

        public Bookmark getBookmark() {
            return bookmark;
        }

        public String getCurrentAlbum() {
            return currentAlbum;
        }

        public RendererStatus getStatus() {
            return status;
        }

        public String getRendererName() {
            return rendererName;
        }
}
