// Stand-in for the device SDK's NetSDK_SysControlString: the names of the capabilities a device
// reports (Device.capFuncs holds them).
package ipc.android.sdk.com;

public class NetSDK_SysControlString {
    /* a device with two lenses whose pictures are stitched into one */
    public static final String FUNCTION_TWOLENS_STICH = "TwoLensStitch";
}
