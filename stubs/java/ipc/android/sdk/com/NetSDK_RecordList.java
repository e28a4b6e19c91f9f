// Stand-in for the device SDK's NetSDK_RecordList: a device's answer to a file search (command
// 1021), as NetSDK_StandInCamera writes it:
// <RESPONSE_PARAM SearchMode="0"><File FilePath="..."/>...</RESPONSE_PARAM>
package ipc.android.sdk.com;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class NetSDK_RecordList {
    public int searchMode = -1;
    private final List<NetSDK_Record_File_List.FileInfo> recordFileList = new ArrayList<>();

    public List<NetSDK_Record_File_List.FileInfo> getRecordFileList() {
        return recordFileList;
    }

    public static NetSDK_RecordList fromXML(String xml) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        Element root = doc.getDocumentElement();
        NetSDK_RecordList list = new NetSDK_RecordList();
        if (root.hasAttribute("SearchMode")) {
            list.searchMode = Integer.parseInt(root.getAttribute("SearchMode").trim());
        }
        NodeList files = root.getElementsByTagName("File");
        for (int i = 0; i < files.getLength(); i++) {
            NetSDK_Record_File_List.FileInfo info = new NetSDK_Record_File_List.FileInfo();
            info.FilePath = ((Element) files.item(i)).getAttribute("FilePath");
            list.recordFileList.add(info);
        }
        return list;
    }
}
