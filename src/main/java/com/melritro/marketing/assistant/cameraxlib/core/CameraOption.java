/*
 * Carries camera settings as a Serializable value, so it can travel in a Bundle. It is built
 * through the nested Builder, which takes the ratio in its constructor and the other values
 * through chained setters. build copies every field into a new CameraOption, so changing the
 * Builder afterwards leaves options already built unchanged.
 */
package com.melritro.marketing.assistant.cameraxlib.core;

import java.io.Serializable;

/**
 * 相机参数, 以 "key_camera_option" 放入 CameraX2NewFragment 的参数
 */
public class CameraOption implements Serializable {
    // 1: 16:9, 其他: 4:3
    private int ratio;
    private String outPath;
    private boolean analysisImg;
    private boolean faceFront;

    private CameraOption(Builder builder) {
        ratio = builder.ratio;
        outPath = builder.outPath;
        analysisImg = builder.analysisImg;
        faceFront = builder.faceFront;
    }

    public int getRatio() {
        return ratio;
    }

    public String getOutPath() {
        return outPath;
    }

    public boolean isFaceFront() {
        return faceFront;
    }

    public static class Builder {
        private int ratio;
        private String outPath;
        private boolean analysisImg;
        private boolean faceFront;

        /**
         * ratio is the only required value; outPath stays null and both flags stay false unless
         * set.
         */
        public Builder(int ratio) {
            this.ratio = ratio;
        }

        public Builder outPath(String outPath) {
            this.outPath = outPath;
            return this;
        }

        public Builder analysisImg(boolean analysisImg) {
            this.analysisImg = analysisImg;
            return this;
        }

        public Builder faceFront(boolean faceFront) {
            this.faceFront = faceFront;
            return this;
        }

        public CameraOption build() {
            return new CameraOption(this);
        }
    }
}
