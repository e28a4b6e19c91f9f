// Stand-in for the QR scanner library (cn.bertsir.zbar): the options of a scan screen.
package cn.bertsir.zbar;

import java.io.Serializable;

public class QrConfig implements Serializable {
    private String titleText = "";
    private String desText = "";
    private boolean showLight = true;
    private boolean showAlbum = true;

    public String getTitleText() {
        return titleText;
    }

    public String getDesText() {
        return desText;
    }

    public boolean isShowLight() {
        return showLight;
    }

    public boolean isShowAlbum() {
        return showAlbum;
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

        public Builder setShowLight(boolean show) {
            config.showLight = show;
            return this;
        }

        public Builder setShowAlbum(boolean show) {
            config.showAlbum = show;
            return this;
        }

        public QrConfig create() {
            return config;
        }
    }
}
