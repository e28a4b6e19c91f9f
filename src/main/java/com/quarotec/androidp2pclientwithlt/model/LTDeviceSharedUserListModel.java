package com.quarotec.androidp2pclientwithlt.model;

/** A list entry model: devno names the item (device number or file path), userid its label. */
public class LTDeviceSharedUserListModel {

    public static class DUserItem {
        public String devno;
        public String userid;
    }
}
