// Stand-in for the device SDK's NetSDK_Record_File_List: one file of a device's file list.
package ipc.android.sdk.com;

public class NetSDK_Record_File_List {
    public static class FileInfo {
        /* the file's full path on the device */
        public String FilePath;
    }
}
