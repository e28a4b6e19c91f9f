// Stand-in for the QR scanner library (cn.bertsir.zbar): the result type of a scan.
package cn.bertsir.zbar;

public class Qr {
    public static class ScanResult {
        private final String content;

        public ScanResult(String content) {
            this.content = content == null ? "" : content;
        }

        public String getContent() {
            return content;
        }
    }
}
