// Stand-in for the Tencent ad SDK, which no registry serves: only what the provider calls.
package com.qq.e.ads.cfg;

/** How an ad's video plays; the stand-in's ads have no video, so nothing is kept. */
public class VideoOption {

    public static class Builder {
        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setDetailPageMuted(boolean muted) {
            return this;
        }

        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
