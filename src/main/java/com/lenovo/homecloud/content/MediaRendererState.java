/*
 * Holds a snapshot of one media renderer's playback: its bookmark, device name, status, connect
 * IP, and whether it is playing an image, video or audio. The three playing flags are set
 * independently, so nothing here stops more than one from being true at once. The class is
 * Serializable, so the whole state can be written with Java serialization as one object.
 */
package com.lenovo.homecloud.content;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.RendererStatus;

import java.io.Serializable;

public class MediaRendererState implements Serializable {

        /**
         * bookmark and connectIp start null. The strings start empty, status starts UNKNOWN,
         * and all flags start false.
         */
        private Bookmark bookmark = null;
        private String source = "";
        private String currentTitle = "";
        private String deviceName = "";
        private RendererStatus status = RendererStatus.UNKNOWN;
        private boolean playingImage = false;
        private boolean playingVideo = false;
        private boolean playingAudio = false;
        private String connectIp;

        /**
         * The Bookmark reference is stored as given, so later changes to that object show through
         * getBookmark.
         */
        public void setBookmark(Bookmark bookmark) {
            this.bookmark = bookmark;
        }

        /**
         * There is no null check here. Passing null makes getStatus return null afterwards in
         * place of the UNKNOWN default.
         */
        public void setStatus(RendererStatus status) {
            this.status = status;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setPlayingImage(boolean playingImage) {
            this.playingImage = playingImage;
        }

        public boolean isPlayingImage() {
            return playingImage;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setPlayingVideo(boolean playingVideo) {
            this.playingVideo = playingVideo;
        }

        public boolean isPlayingVideo() {
            return playingVideo;
        }

        public void setConnectIp(String connectIp) {
            this.connectIp = connectIp;
        }

        public void setPlayingAudio(boolean playingAudio) {
            this.playingAudio = playingAudio;
        }

        public boolean isPlayingAudio() {
            return playingAudio;
        }

        public Bookmark getBookmark() {
            return bookmark;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public RendererStatus getStatus() {
            return status;
        }

        public String getConnectIp() {
            return connectIp;
        }
}
