// Stand-in for the QR scanner library (cn.bertsir.zbar): the options of a scan screen.
package cn.bertsir.zbar;

import java.io.Serializable;

public class QrConfig implements Serializable {
    private String titleText = "";
    private String desText = "";

    public String getTitleText() {
        return titleText;
    }

    public String getDesText() {
        return desText;
    }

    public static class Builder {
        private final QrConfig config = new QrConfig();

        public Builder setTitleText(String text) {
            config.titleText = text == null ? "" : text;
            return this;
        }

        public Builder setDesText(String text) {
            config.desText = text == null ? "" : text;
            return this;
        }

        /* the scan screen of this stand-in has no camera, so no torch and no album to show */
        public Builder setShowLight(boolean show) {
            return this;
        }

        public Builder setShowAlbum(boolean show) {
            return this;
        }

        public QrConfig create() {
            return config;
        }
    }
}
