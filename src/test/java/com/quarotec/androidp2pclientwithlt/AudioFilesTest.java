/*
 * Exercises the audio file screen reached from device settings, with NetSDK_StandInCamera holding
 * a file list that seeds five rows. Each test opens DeviceSettingsActivity for he-ipc-0001, taps
 * its audio row and builds IPCAudioFilesManageActivity from the intent that tap started. It then
 * checks how files are labelled, chosen, deleted, added by text to speech and refetched. Camera
 * answers arrive as EventMsg posts, so answer() can inject them directly. Every started activity
 * is kept in controllers and destroyed newest first after the test.
 */
package com.quarotec.androidp2pclientwithlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quarotec.androidp2pclientwithlt.deviceSettings.CurrentCtrl;
import com.quarotec.androidp2pclientwithlt.deviceSettings.DeviceSettingsActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.IPCAudioFilesManageActivity;
import com.quarotec.androidp2pclientwithlt.deviceSettings.LanSettingCtrl;
import com.quarotec.androidp2pclientwithlt.utils.ExtraFunc;

import ipc.android.sdk.com.NetSDK_StandInCamera;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class AudioFilesTest extends AppTestBase {
    private static final String UID = "he-ipc-0001";
    /**
     * TTS_FILE is the path behind the user_record_audio 1 row that deletion removes; USER_FILE is
     * the path the user_audio 1 row returns when chosen.
     */
    private static final String TTS_FILE = "/tmp/oem/mp3/tts_welcome_home.mp3";
    private static final String USER_FILE = "/mnt/sd/mp3/leave_now.mp3";

    /**
     * Newest first, since start() inserts at index 0, so closeScreens tears down the audio screen
     * before the settings screen that launched it.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private DeviceSettingsActivity settings;

    @After
    public void closeScreens() {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(0, c);
        return c.get();
    }

    /**
     * lanOrP2p 0 and 1 give the two connection modes; the add button shows only with 0, as
     * recordingOpensRecordAudioAndAddIsLanOnly checks.
     */
    private void openSettings(int lanOrP2p) {
        settings = start(DeviceSettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(), DeviceSettingsActivity.class)
                .putExtra(DeviceSettingsActivity.ARG_SERIAL_ID, UID)
                .putExtra(DeviceSettingsActivity.ARG_PLAY_USERNAME, "admin")
                .putExtra(DeviceSettingsActivity.ARG_PLAY_PASSWORD, "")
                .putExtra(DeviceSettingsActivity.ARG_PLAY_TITLE, "Cam")
                .putExtra(DeviceSettingsActivity.ARG_LAN_OR_P2P, lanOrP2p));
    }

    /** Taps the settings row and builds the audio screen from the intent it started. */
    private IPCAudioFilesManageActivity openAudio() {
        settings.findViewById(R.id.device_settings_audio_files).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(IPCAudioFilesManageActivity.class.getName(), started.getComponent().getClassName());
        // Built from the started intent, the audio screen sees the choice the settings screen
        // passed in it.
        return start(IPCAudioFilesManageActivity.class, started);
    }

    private IPCAudioFilesManageActivity openListed(int lanOrP2p, int rows) {
        openSettings(lanOrP2p);
        IPCAudioFilesManageActivity a = openAudio();
        // The listing arrives asynchronously; waiting for the exact row count also rules out a
        // half-built list.
        waitFor(rows + " rows", () -> rows(a).size() == rows);
        return a;
    }

    private static List<View> rows(Activity a) {
        // Rows are the container's direct children in display order, and labels() returns their
        // texts at the same indices.
        ViewGroup box = a.findViewById(R.id.id_rooms_list_container);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < box.getChildCount(); i++) {
            rows.add(box.getChildAt(i));
        }
        return rows;
    }

    private static List<String> labels(Activity a) {
        List<String> out = new ArrayList<>();
        for (View r : rows(a)) {
            out.add(((TextView) r.findViewById(R.id.si_text)).getText().toString());
        }
        return out;
    }

    private static View row(Activity a, String label) {
        // Throws IndexOutOfBoundsException for a label that is not listed, since indexOf gives -1.
        return rows(a).get(labels(a).indexOf(label));
    }

    private static int icon(View row) {
        // The drawable resource the row's right icon was created from: select on the chosen file,
        // empty on undeletable default files, delete_red otherwise.
        return shadowOf(((android.widget.ImageView) row.findViewById(R.id.si_right_icon)).getDrawable()).getCreatedFromResId();
    }

    private static void answer(int cmd, String xml) {
        // Posts a reply shaped like a camera answer: message type 12289 carrying a
        // LanSettingExchangeResult with the command number and response XML.
        EventBus.getDefault().post(EventMsg.NewMsg(12289, new EventMsg.LanSettingExchangeResult(cmd, xml)));
    }

    private static String s(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    private static NetSDK_StandInCamera cam() {
        return NetSDK_StandInCamera.get(UID);
    }

    @Test
    public void listShowsTheCameraFilesLabelledAndEmptyViewWhenNone() {
        // The seed listing gives three default files, one recording and one user file, each kind
        // numbered from 1.
        IPCAudioFilesManageActivity a = openListed(0, 5);
        assertEquals(Arrays.asList(s(R.string.def_audio) + 1, s(R.string.def_audio) + 2, s(R.string.def_audio) + 3,
                s(R.string.user_record_audio) + 1, s(R.string.user_audio) + 1), labels(a));
        assertEquals(View.GONE, a.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.wait_spin_view).getVisibility());

        // An empty 1021 answer with SearchMode 0 clears all rows and shows the empty view.
        answer(1021, "<RESPONSE_PARAM SearchMode=\"0\" FileNum=\"0\"/>");
        assertTrue(rows(a).isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void choosingRowReturnsItAndCloses() {
        IPCAudioFilesManageActivity a = openListed(0, 5);
        // Tapping the row body, not its icon, chooses the file.
        row(a, s(R.string.user_audio) + 1).performClick();

        assertEquals(1, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(USER_FILE, result.getStringExtra("FILE_NAME"));
        assertTrue(a.isFinishing());

        // handed back, the settings screen shows it and passes it on next time
        shadowOf(settings).receiveResult(a.getIntent(), 1, result);
        assertTrue(((TextView) settings.findViewById(R.id.device_settings_audio_files)).getText().toString().contains(USER_FILE));
        IPCAudioFilesManageActivity again = openAudio();
        assertEquals(USER_FILE, again.getIntent().getStringExtra(IPCAudioFilesManageActivity.ARG_SELECT_AUDIO_FILE));
    }

    @Test
    public void deleteRemovesRowThenCameraFileThenRefetches() {
        // A second tts_ file on the camera makes two recordings, numbered 1 and 2.
        cam().uploadFile("tts_second.mp3", new byte[]{1, 2, 3});
        IPCAudioFilesManageActivity a = openListed(0, 6);
        String second = s(R.string.user_record_audio) + 2;
        assertTrue(labels(a).contains(second));

        // Deleting recording 1 drops its row at once, before the camera answers, so the label for
        // recording 2 stays until the refetch renumbers it.
        row(a, s(R.string.user_record_audio) + 1).findViewById(R.id.si_right_icon).performClick();
        assertEquals(5, rows(a).size());
        assertTrue(labels(a).contains(second));

        // the refetched list numbers the remaining recording 1
        waitFor("refetched list", () -> labels(a).contains(s(R.string.user_record_audio) + 1));
        assertFalse(cam().getFilePaths().contains(TTS_FILE));
        assertEquals(5, rows(a).size());
    }

    @Test
    public void textToSpeechUploadsRefetchesChoosesAndPreviews() {
        IPCAudioFilesManageActivity a = openListed(0, 5);
        // The add button opens a choice dialog, whose text-to-audio entry opens the TTS
        // AlertDialog.
        a.findViewById(R.id.main_toolbar_iv_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_text_to_audio).performClick();
        AlertDialog tts = (AlertDialog) ShadowDialog.getLatestDialog();

        // With empty input the positive button only toasts speech_text and leaves the dialog open.
        tts.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(s(R.string.speech_text), ShadowToast.getTextOfLatestToast());
        assertTrue(tts.isShowing());

        ViewGroup input = tts.findViewById(R.id.text_input);
        ((EditText) input.getChildAt(1)).setText("welcome home");
        // With text, the dialog closes; tts.mp3 is written under ExtraFunc.SAVE_PATH, uploaded to
        // the camera's UPLOAD_DIR and then played as a preview.
        tts.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(tts.isShowing());

        String uploaded = NetSDK_StandInCamera.UPLOAD_DIR + "tts.mp3";
        waitFor("preview of the new file", () -> uploaded.equals(cam().getPlayingFile()));
        assertTrue(new File(ExtraFunc.SAVE_PATH + "tts.mp3").length() > 44);
        assertTrue(cam().getFilePaths().contains(uploaded));
        // After the upload the list is refetched and the new file becomes the result and gets the
        // select icon, yet the screen stays open, unlike after a tap on a row.
        waitFor("6 rows", () -> rows(a).size() == 6);
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals(uploaded, shadowOf(a).getResultIntent().getStringExtra("FILE_NAME"));
        assertFalse(a.isFinishing());
        assertEquals(R.drawable.select, icon(row(a, s(R.string.user_record_audio) + 2)));
    }

    @Test
    public void failedUploadToastsAndStillRefetches() {
        IPCAudioFilesManageActivity a = openListed(0, 5);
        // The camera gains a file before the failure post, so the refetch that still follows shows
        // six rows.
        cam().uploadFile("other.mp3", new byte[]{1});
        // Type 65808 with FALSE reports the upload as failed.
        EventBus.getDefault().post(EventMsg.NewMsg(65808, Boolean.FALSE));
        assertEquals(s(R.string.tts_upload_fail), ShadowToast.getTextOfLatestToast());
        waitFor("refetched 6 rows", () -> rows(a).size() == 6);
    }

    @Test
    public void failedSynthesisHidesSpinnerToastsAndLeavesNextListingUnchosen() {
        IPCAudioFilesManageActivity a = openListed(0, 5);
        // A directory at the output path stops tts.mp3 from being written, so synthesis fails.
        File blocked = new File(ExtraFunc.SAVE_PATH + "tts.mp3");
        assertTrue(blocked.mkdirs());
        a.findViewById(R.id.main_toolbar_iv_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_text_to_audio).performClick();
        AlertDialog tts = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) tts.findViewById(R.id.text_input)).getChildAt(1)).setText("hello");
        tts.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The failure is reported from another thread, so the toast is polled rather than checked
        // at once.
        waitFor("tts_fail", () -> s(R.string.tts_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.wait_spin_view).getVisibility());
        // A later success post still refetches, but because the failed synthesis chose nothing,
        // nothing plays and the result stays RESULT_CANCELED.
        cam().uploadFile("other.mp3", new byte[]{1});
        EventBus.getDefault().post(EventMsg.NewMsg(65808, Boolean.TRUE));
        waitFor("6 rows", () -> rows(a).size() == 6);
        assertEquals(null, cam().getPlayingFile());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void recordingOpensRecordAudioAndAddIsLanOnly() {
        IPCAudioFilesManageActivity a = openListed(0, 5);
        View add = a.findViewById(R.id.main_toolbar_iv_right);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.tv_record_audio).performClick();
        // Choosing to record closes the choice dialog and starts RecordAudioActivity.
        assertFalse(choice.isShowing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RecordAudioActivity.class.getName(), next.getComponent().getClassName());

        // The same listing opened in mode 1 hides the add button.
        IPCAudioFilesManageActivity p2p = openListed(1, 5);
        assertEquals(View.GONE, p2p.findViewById(R.id.main_toolbar_iv_right).getVisibility());
    }

    @Test
    public void requestXmlAsksForOemMp3ListAndNamesTheFileToDelete() throws Exception {
        // A name holding & and non-ASCII letters checks that the delete request's XML keeps the
        // path intact through escaping and parsing.
        cam().uploadFile("a&b \u4f60\u597d.mp3", new byte[]{1});
        openSettings(0);
        final List<String> sent = new ArrayList<>();
        // Records each command and its XML, then passes them on so the camera still answers.
        LanSettingCtrl recording = new LanSettingCtrl(UID) {
            @Override
            public void P2PSystemControl(int cmd, String xml) {
                synchronized (sent) {
                    sent.add(cmd + "|" + xml);
                }
                super.P2PSystemControl(cmd, xml);
            }
        };
        settings.findViewById(R.id.device_settings_audio_files).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        // Installed after the settings tap and before the audio screen is built, so the audio
        // screen's requests go through this recording control.
        CurrentCtrl.getInstance().setCurrentCtrl(recording);
        IPCAudioFilesManageActivity a = start(IPCAudioFilesManageActivity.class, started);
        waitFor("6 rows", () -> rows(a).size() == 6);

        // The first command is the listing request; substring(5) cuts the five-character prefix
        // "1021|" before parsing.
        String list = sent.get(0);
        assertTrue(list.startsWith("1021|<REQUEST_PARAM"));
        Element req = parse(list.substring(5));
        assertEquals("0", req.getAttribute("SearchMode"));
        assertEquals("SCHEDULE", req.getAttribute("RecordMode"));
        assertEquals("OEMMP3", req.getAttribute("MediaType"));
        assertEquals("0", req.getAttribute("StreamIndex"));
        assertEquals("0", req.getAttribute("Page"));

        // user_audio 2 is the uploaded file; deleting it sends 1024 with its full camera path,
        // then repeats the exact listing request.
        row(a, s(R.string.user_audio) + 2).findViewById(R.id.si_right_icon).performClick();
        waitFor("refetch after delete", () -> sent.size() == 3);
        assertEquals("/tmp/oem/mp3/a&b \u4f60\u597d.mp3", parse(sent.get(1).substring(5)).getAttribute("FileName"));
        assertTrue(sent.get(1).startsWith("1024|"));
        assertEquals(list, sent.get(2));
        assertEquals(5, cam().getFilePaths().size());
    }

    @Test
    public void labelsNumberEachKindAndOnlyNewerSearchModeZeroAnswersCount() {
        IPCAudioFilesManageActivity a = openListed(0, 5);
        // The kind follows the path: /opt/ch/ files are default, /tmp/oem/mp3/ files named tts*
        // are recordings, and every other path, other /opt and /tmp/oem ones included, is a user
        // file; each kind is numbered in order of appearance.
        answer(1021, "<RESPONSE_PARAM SearchMode=\"0\"><File FilePath=\"/opt/ch/a.mp3\"/>"
                + "<File FilePath=\"/tmp/oem/mp3/tts1.mp3\"/><File FilePath=\"/opt/ch/b.mp3\"/>"
                + "<File FilePath=\"/mnt/x.mp3\"/><File FilePath=\"/opt/other/c.mp3\"/>"
                + "<File FilePath=\"/tmp/oem/mp3/ttsx.mp3\"/><File FilePath=\"/tmp/oem/x.mp3\"/></RESPONSE_PARAM>");
        String def = s(R.string.def_audio), rec = s(R.string.user_record_audio), user = s(R.string.user_audio);
        List<String> expected = Arrays.asList(def + 1, rec + 1, def + 2, user + 1, user + 2, rec + 2, user + 3);
        assertEquals(expected, labels(a));

        // An answer with SearchMode 1, or one for another command number, leaves the list
        // untouched.
        answer(1021, "<RESPONSE_PARAM SearchMode=\"1\"><File FilePath=\"/mnt/y.mp3\"/></RESPONSE_PARAM>");
        answer(1083, "<RESPONSE_PARAM SearchMode=\"0\"/>");
        assertEquals(expected, labels(a));

        // /opt files outside /opt/ch are not deletable either
        row(a, user + 2).findViewById(R.id.si_right_icon).performClick();
        assertEquals(expected, labels(a));
    }

    @Test
    public void optFilesAndTheChosenFileCannotBeDeleted() {
        // The first pass chooses USER_FILE and hands it back, so the second audio screen opens
        // with it chosen.
        IPCAudioFilesManageActivity first = openListed(0, 5);
        row(first, s(R.string.user_audio) + 1).performClick();
        shadowOf(settings).receiveResult(first.getIntent(), 1, shadowOf(first).getResultIntent());
        IPCAudioFilesManageActivity a = openAudio();
        waitFor("5 rows", () -> rows(a).size() == 5);

        View chosen = row(a, s(R.string.user_audio) + 1);
        View opt = row(a, s(R.string.def_audio) + 1);
        assertEquals(R.drawable.select, icon(chosen));
        assertEquals(R.drawable.empty, icon(opt));
        assertEquals(R.drawable.delete_red, icon(row(a, s(R.string.user_record_audio) + 1)));

        // Icon taps on the chosen row and on a default row delete nothing, neither on screen nor
        // on the camera.
        chosen.findViewById(R.id.si_right_icon).performClick();
        opt.findViewById(R.id.si_right_icon).performClick();
        assertEquals(5, rows(a).size());
        assertEquals(5, cam().getFilePaths().size());
        assertTrue(cam().getFilePaths().containsAll(Arrays.asList(USER_FILE, "/opt/ch/alarm.mp3")));
    }

    private static Element parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }
}
