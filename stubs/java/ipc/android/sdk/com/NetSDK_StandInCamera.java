// Stand-in for the camera at the other end of the device SDK's control channel (there is no real
// device here). One camera per device uid, kept in memory for the life of the process: it holds its
// mp3 files and answers the system-control commands the app sends (REQUEST_PARAM xml):
// 1021 lists the files, 1024 deletes FileName, 1083 plays FileName; uploadFile adds a file.
// Files under /opt are the read-only OEM sounds of the firmware.
package ipc.android.sdk.com;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class NetSDK_StandInCamera {
    public static final String UPLOAD_DIR = "/tmp/oem/mp3/";
    public static final int MAX_FILE_SIZE = 1024 * 1024;

    private static final Map<String, NetSDK_StandInCamera> sCameras = new HashMap<>();

    private final Map<String, byte[]> mFiles = new LinkedHashMap<>();
    private String mPlaying;

    private NetSDK_StandInCamera() {
        for (String path : new String[]{"/opt/ch/alarm.mp3", "/opt/ch/doorbell.mp3", "/opt/ch/welcome.mp3",
                "/tmp/oem/mp3/tts_welcome_home.mp3", "/mnt/sd/mp3/leave_now.mp3"}) {
            mFiles.put(path, ("ID3" + path).getBytes());
        }
    }

    /** The camera of that device; made (with its seeded files) on first use. */
    public static synchronized NetSDK_StandInCamera get(String uid) {
        NetSDK_StandInCamera cam = sCameras.get(uid);
        if (cam == null) {
            cam = new NetSDK_StandInCamera();
            sCameras.put(uid, cam);
        }
        return cam;
    }

    /** Forgets every camera: the next get() gives a freshly seeded one. */
    public static synchronized void resetAll() {
        sCameras.clear();
    }

    public synchronized List<String> getFilePaths() {
        return new ArrayList<>(mFiles.keySet());
    }

    public synchronized String getPlayingFile() {
        return mPlaying;
    }

    /** Answers one system-control command; the answer is xml. */
    public synchronized String systemControl(int cmd, String xml) {
        try {
            Element req = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            String fileName = req.getAttribute("FileName");
            switch (cmd) {
                case 1021:
                    return listFiles(req);
                case 1024:
                    if (!mFiles.containsKey(fileName) || fileName.startsWith("/opt/")) {
                        return result(cmd, -1);
                    }
                    mFiles.remove(fileName);
                    if (fileName.equals(mPlaying)) {
                        mPlaying = null;
                    }
                    return result(cmd, 0);
                case 1083:
                    if (!mFiles.containsKey(fileName)) {
                        return result(cmd, -1);
                    }
                    mPlaying = fileName;
                    return result(cmd, 0);
                default:
                    return result(cmd, -1);
            }
        } catch (Exception e) {
            return result(cmd, -1);
        }
    }

    /**
     * Stores an uploaded mp3 under UPLOAD_DIR by its name; a name already taken gets "_2", "_3"...
     * Gives the path on the camera, or null when the file is empty or too big.
     */
    public synchronized String uploadFile(String name, byte[] data) {
        if (data == null || data.length == 0 || data.length > MAX_FILE_SIZE || name == null || name.isEmpty()) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        String path = UPLOAD_DIR + name;
        for (int n = 2; mFiles.containsKey(path); n++) {
            path = UPLOAD_DIR + base + "_" + n + ext;
        }
        mFiles.put(path, data.clone());
        return path;
    }

    private String listFiles(Element req) throws Exception {
        Document doc = newDoc();
        Element root = doc.createElement("RESPONSE_PARAM");
        doc.appendChild(root);
        root.setAttribute("SearchMode", req.hasAttribute("SearchMode") ? req.getAttribute("SearchMode") : "0");
        for (String path : mFiles.keySet()) {
            Element e = doc.createElement("File");
            e.setAttribute("FilePath", path);
            root.appendChild(e);
        }
        return toXml(doc);
    }

    private static String result(int cmd, int ret) {
        try {
            Document doc = newDoc();
            Element root = doc.createElement("RESPONSE_PARAM");
            doc.appendChild(root);
            root.setAttribute("Cmd", String.valueOf(cmd));
            root.setAttribute("Ret", String.valueOf(ret));
            return toXml(doc);
        } catch (Exception e) {
            return "";
        }
    }

    private static Document newDoc() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    private static String toXml(Document doc) throws Exception {
        Transformer tf = TransformerFactory.newInstance().newTransformer();
        tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter sw = new StringWriter();
        tf.transform(new DOMSource(doc), new StreamResult(sw));
        return sw.toString();
    }
}
