// Stand-in for the Tencent ad SDK, which no registry serves: only what the provider calls.
package com.qq.e.ads.nativ.express2;

/** How an ad's video plays; the stand-in's ads have no video, so nothing is kept. */
public class VideoOption2 {

    public enum AutoPlayPolicy {
        ALWAYS
    }

    public static class Builder {
        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setDetailPageMuted(boolean muted) {
            return this;
        }

        public Builder setAutoPlayPolicy(AutoPlayPolicy policy) {
            return this;
        }

        public VideoOption2 build() {
            return new VideoOption2();
        }
    }
}
