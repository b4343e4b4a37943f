/*
 * Robolectric tests that drive the health-record screen, reached from the home screen, through its
 * basic-info tabs (profile, personal history, family history, living habits) and its
 * medical-record tab. Each saved form is checked in the fake server state held by AppHost and,
 * where the app also keeps it, in the local HealthControl database or in preferences. Setup logs
 * in and binds one watch. Each test then reaches the screen through openRecordTab, which starts at
 * WelcomeActivity so the app's own routing to HomeActivity runs first. The nested Driver clicks
 * views and answers activities started for a result, advancing host time after each step so
 * requests and callbacks finish before the asserts read the state. Picker and crop results are
 * injected through Robolectric's shadow of the calling activity instead of running those screens.
 */
package com.teldatix.guardiancloud.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.teldatix.guardiancloud.AppHost;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.activity.MedicalRecordActivity;
import com.teldatix.guardiancloud.HomeActivity;
import com.teldatix.guardiancloud.WelcomeActivity;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.location.BaiduMapPlace;
import com.teldatix.guardiancloud.model.EMedicalRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Health record (Home → 健康档案): the basic-info forms and the medical records. */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordJobsTest {
    /**
     * Fake app host with its server state and clock; a new one is built before each test, so no
     * state carries over between tests.
     */
    private AppHost host;
    private Driver drive;
    /**
     * Device id of the watch bound in setup; the server rows and local member row that the tests
     * read are keyed by it.
     */
    private int did;

    /**
     * Runs before each test: one logged-in account with one bound watch, whose wearer name 奶奶 is
     * what the profile form must show first.
     */
    @Before
    public void loggedInWithAWatch() {
        host = new AppHost();
        drive = new Driver(host);
        int uid = host.loggedIn("13800000000");
        did = host.boundWatch(uid, "860000000000007", "奶奶").getDid();
    }

    @After
    public void forgetMapPlaces() {
        // Places are registered through static GeoCoder calls, so they are cleared after each test
        // to keep one test's places out of another's lookups.
        GeoCoder.clearPlaces();
    }

    @Test
    public void profileEditIsSavedOnTheServerAndKeptLocally() {
        // The birthdate is set both on the server and in the local member row, so the end of the
        // test can check that saving the form keeps it on both sides.
        host.state.member(did).put("birthdate", "19450312");
        MemberBean mine = storedMember();
        mine.setBirthdate("19450312");
        HealthControl.getInstance().updateMember(mine);
        Activity screen = openRecordTab(R.id.radiobtn_tab_3);
        assertEquals("奶奶", text(screen, R.id.wearer_name_edit));

        ((EditText) screen.findViewById(R.id.wearer_name_edit)).setText("外婆");
        ((Spinner) screen.findViewById(R.id.wearer_age_sp)).setSelection(70 - 1);
        ((Spinner) screen.findViewById(R.id.wearer_bloodtype_sp)).setSelection(1);
        ((EditText) screen.findViewById(R.id.address_edit)).setText("8号楼");
        // Saving before an area is picked is refused with the please_complete_address toast, and
        // nothing reaches the server, as the unchanged name shows.
        drive.tap(screen, R.id.page_input_wearer_btn);
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.please_complete_address)));
        assertEquals("奶奶", host.state.member(did).getString("name"));

        // the area comes from the map picker, at the phone's position
        GeoCoder.registerPlace(new LatLng(30.5, 114.3), "武汉市", "洪山区", "珞喻路", "1号");
        // The picker starts from this phone fix, which matches the registered place, so reverse
        // geocoding finds an address there.
        LocationClient.setNextLocation(new BDLocation(30.5, 114.3, 10));
        drive.tap(screen, R.id.address_pca);
        Activity map = host.current();
        assertEquals(BaiduMapPlace.class, map.getClass());
        // Confirming finishes the picker, and returnResult then hands its result to the record
        // screen; only after that does the second save succeed.
        host.click(map.getString(R.string.ok)).run(300);
        drive.returnResult(screen, map);
        drive.tap(screen, R.id.page_input_wearer_btn);

        // Worked values: spinner position 69 saves age 70; blood-type position 1 saves "B型" on the
        // server and 1 locally; the address is the picked area text joined to the typed detail
        // with ';'; lat 30.5 comes from the picked point.
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.modify_success)));
        JSONObject sent = host.state.member(did);
        assertEquals("外婆", sent.getString("name"));
        assertEquals(70, sent.getIntValue("age"));
        assertEquals("B型", sent.getString("bloodgroup"));
        assertEquals(text(screen, R.id.address_pca) + ";8号楼", sent.getString("address"));
        assertEquals(30.5, sent.getDoubleValue("lat"), 1e-6);
        assertEquals("19450312", sent.getString("birthdate"));
        // The local member row is updated by the same save, with the birthdate still in place.
        MemberBean stored = storedMember();
        assertEquals("外婆", stored.getName());
        assertEquals(1, stored.getBloodType());
        assertEquals("19450312", stored.getBirthdate());
    }

    @Test
    public void headPictureFromTheGalleryIsUploadedAndRecorded() {
        Activity screen = openRecordTab(R.id.radiobtn_tab_3);
        // Tapping the head image opens a list dialog. The gallery item starts ACTION_PICK, and
        // answering it starts the crop activity, so the two answers must come in this order.
        drive.tap(screen, R.id.wearer_head_img);
        drive.pick("从相册选择");
        drive.answer(screen, Intent.ACTION_PICK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        drive.answer(screen, "com.android.camera.action.CROP", new Intent().putExtra("data", picture()));
        // 1500 ms of host time lets the upload and the member update finish before the toast and
        // server state are checked.
        host.run(1500);

        assertTrue(ShadowToast.showedToast(screen.getString(R.string.modify_success)));
        String head = host.state.member(did).getString("head");
        // The fake server stores the upload under the last path segment of the head URL; a head
        // ending in /abc.png needs a files entry "abc.png".
        assertTrue(head, host.state.files.containsKey(head.substring(head.lastIndexOf('/') + 1)));
        assertEquals(head, storedMember().getHead());
    }

    @Test
    public void personalHistoryIsSavedAndLoadedBack() {
        Activity screen = openRecordTab(R.id.radiobtn_tab_3);
        drive.tap(screen, R.id.radiobtn_tab_personal_history);
        drive.tap(screen, R.id.allergy_ck1);
        drive.tap(screen, R.id.allergy_ck3);
        ((EditText) screen.findViewById(R.id.allergy_edit)).setText("花粉");
        drive.tap(screen, R.id.operation_ck1);
        drive.tap(screen, R.id.disease_ck2);
        drive.tap(screen, R.id.save_btn);
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.set_success)));
        JSONObject sent = host.state.doc("history", did);
        // Checkboxes map to zero-based indices joined by commas, with the free text after "||":
        // ck1 and ck3 plus 花粉 give "0,2||花粉". operation_ck1 gives "0", disease_ck2 gives "1", and
        // an untouched group such as exposure is sent as "".
        assertEquals("0,2||花粉", sent.getString("allergy"));
        assertEquals("", sent.getString("exposure"));
        assertEquals("0", sent.getString("operation"));
        assertEquals("1", sent.getString("disease"));

        // Leaving the tab and coming back makes the form show the saved values again, and the
        // asserts below check them box by box.
        drive.tap(screen, R.id.radiobtn_tab_family_history);
        drive.tap(screen, R.id.radiobtn_tab_personal_history);
        assertTrue(checked(screen, R.id.allergy_ck1) && checked(screen, R.id.allergy_ck3));
        assertFalse(checked(screen, R.id.allergy_ck2));
        assertEquals("花粉", text(screen, R.id.allergy_edit));
        assertTrue(checked(screen, R.id.operation_ck1) && checked(screen, R.id.disease_ck2));
        assertFalse(checked(screen, R.id.disease_ck1));
    }

    @Test
    public void familyHistoryIsSavedAndLoadedBack() {
        Activity screen = openRecordTab(R.id.radiobtn_tab_3);
        drive.tap(screen, R.id.radiobtn_tab_family_history);
        PullToRefreshScrollView form = screen.findViewById(R.id.family_history_ptrsv);
        host.until(() -> !form.isRefreshing()); // the first load has come
        drive.tap(screen, R.id.chk_f2);
        drive.tap(screen, R.id.chk_f5);
        drive.tap(screen, R.id.chk_c8);
        ((EditText) screen.findViewById(R.id.family_history_desc_edit)).setText("父亲 60 岁确诊");
        drive.tap(screen, R.id.save_btn);
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.set_success)));
        JSONObject sent = host.state.doc("family", did);
        // chk_f2 and chk_f5 become father indices "1,4", chk_c8 becomes children "7", and the
        // untouched mother group is sent as "".
        assertEquals("1,4", sent.getString("father"));
        assertEquals("", sent.getString("mother"));
        assertEquals("7", sent.getString("children"));

        drive.tap(screen, R.id.radiobtn_tab_living_habits);
        drive.tap(screen, R.id.radiobtn_tab_family_history);
        assertTrue(checked(screen, R.id.chk_f2) && checked(screen, R.id.chk_f5) && checked(screen, R.id.chk_c8));
        assertFalse(checked(screen, R.id.chk_f1) || checked(screen, R.id.chk_m2));
        assertEquals("父亲 60 岁确诊", text(screen, R.id.family_history_desc_edit));

        ((EditText) screen.findViewById(R.id.family_history_desc_edit)).setText("见报告[]");
        // A remark containing brackets is saved and reloaded as well, and the three checked boxes
        // must survive this second save and reload.
        drive.tap(screen, R.id.save_btn);
        assertEquals("见报告[]", host.state.doc("family", did).getString("remark"));
        drive.tap(screen, R.id.radiobtn_tab_living_habits);
        drive.tap(screen, R.id.radiobtn_tab_family_history);
        assertTrue(checked(screen, R.id.chk_f2) && checked(screen, R.id.chk_f5) && checked(screen, R.id.chk_c8));
        assertEquals("见报告[]", text(screen, R.id.family_history_desc_edit));
    }

    @Test
    public void livingHabitsAndMealTimesAreSavedAndLoadedBack() {
        Activity screen = openRecordTab(R.id.radiobtn_tab_3);
        drive.tap(screen, R.id.radiobtn_tab_living_habits);
        ((Spinner) screen.findViewById(R.id.exercise_frequency_sp)).setSelection(2);
        ((Spinner) screen.findViewById(R.id.eating_habits_sp)).setSelection(1);
        // The meal-time field opens a dialog with start and end pickers. Confirming joins them as
        // zero-padded HH:mm with '~', so 7:00 and 8:30 give "07:00~08:30".
        drive.tap(screen, R.id.breakfasttime_sp);
        View times = AppHost.dialog().getWindow().getDecorView();
        setTime((TimePicker) times.findViewById(R.id.time_start_picker), 7, 0);
        setTime((TimePicker) times.findViewById(R.id.time_end_picker), 8, 30);
        host.click(screen.getString(R.string.ok)).run(300);
        assertEquals("07:00~08:30", text(screen, R.id.breakfasttime_sp));
        drive.tap(screen, R.id.save_btn);

        assertTrue(ShadowToast.showedToast(screen.getString(R.string.set_success)));
        JSONObject sent = host.state.doc("habits", did);
        assertEquals("2", sent.getString("exfr"));
        assertEquals("1", sent.getString("foodhabits"));
        assertEquals("07:00~08:30", sent.getString("breakfasttime"));
        // Saving also writes the breakfast time to the BREAKFAST_TIME preference.
        assertEquals("07:00~08:30", Util.getPrefKeyValue("BREAKFAST_TIME", ""));

        // The preference is cleared before reloading, so the last assert shows that loading the
        // tab writes it again from the loaded habits.
        Util.setPrefKeyValue("BREAKFAST_TIME", "");
        drive.tap(screen, R.id.radiobtn_tab_personal_history);
        drive.tap(screen, R.id.radiobtn_tab_living_habits);
        assertEquals(2, ((Spinner) screen.findViewById(R.id.exercise_frequency_sp)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) screen.findViewById(R.id.eating_habits_sp)).getSelectedItemPosition());
        assertEquals("07:00~08:30", text(screen, R.id.breakfasttime_sp));
        assertEquals("07:00~08:30", Util.getPrefKeyValue("BREAKFAST_TIME", ""));
    }

    @Test
    public void medicalRecordsAreListedNewestFirstAndDeleted() {
        // savedate is in seconds: one record is a day old and the other an hour old, so newest
        // first puts 血常规 above 高血压复诊.
        long now = System.currentTimeMillis() / 1000;
        host.state.add("medical", row("did", did, "id", 101, "url", "", "remark", "高血压复诊", "savedate", now - 86400));
        host.state.add("medical", row("did", did, "id", 102, "url", "", "remark", "血常规", "savedate", now - 3600));
        Activity screen = openRecordTab(R.id.radiobtn_tab_4);
        drive.settle(1500);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.medical_record_listview)).getRefreshableView();
        assertEquals(Arrays.asList("血常规", "高血压复诊"), remarks(list));

        // A long press asks for confirmation, and OK deletes the record both from the list and on
        // the server, leaving only id 102.
        drive.longPress(list, "高血压复诊");
        host.click(screen.getString(android.R.string.ok)).run(800);
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.delete_success)));
        assertEquals(Arrays.asList("血常规"), remarks(list));
        assertEquals(1, host.state.rows("medical").size());
        assertEquals(102, host.state.rows("medical").get(0).getIntValue("id"));
    }

    @Test
    public void newMedicalRecordCarriesTheUploadedPicture() {
        Activity screen = openRecordTab(R.id.radiobtn_tab_4);
        // The upload button opens MedicalRecordActivity, which runs the gallery pick and crop
        // itself, so the answers go to form and not to screen.
        drive.tap(screen, R.id.upload_medical_record_txt);
        Activity form = host.current();
        assertEquals(MedicalRecordActivity.class, form.getClass());
        drive.pick("从相册选择");
        drive.answer(form, Intent.ACTION_PICK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        drive.answer(form, "com.android.camera.action.CROP", new Intent().putExtra("data", picture()));
        host.run(1500);
        ((EditText) form.findViewById(R.id.wearer_name_edit)).setText("出院小结");
        // Saving finishes the form with add_success and stores a server row whose url names an
        // uploaded file.
        drive.tap(form, R.id.page_input_wearer_btn);

        assertTrue(form.isFinishing());
        assertTrue(ShadowToast.showedToast(form.getString(R.string.add_success)));
        JSONObject saved = host.state.rows("medical", "did", did).get(0);
        assertEquals("出院小结", saved.getString("remark"));
        String url = saved.getString("url");
        assertTrue(url, host.state.files.containsKey(url.substring(url.lastIndexOf('/') + 1)));

        // After the form closes, the record tab's list refreshes within this time and shows only
        // the new record.
        drive.settle(2000);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.medical_record_listview)).getRefreshableView();
        assertEquals(Arrays.asList("出院小结"), remarks(list));
    }

    @Test
    public void editingAMedicalRecordKeepsItsPicture() {
        // The server holds a picture file and a record whose url points at it, so the record opens
        // with a picture already in place.
        host.state.files.put("case.png", png());
        host.state.add("medical", row("did", did, "id", 103, "url", "http://127.0.0.1/files/case.png",
                "remark", "血常规", "savedate", System.currentTimeMillis() / 1000 - 3600));
        Activity screen = openRecordTab(R.id.radiobtn_tab_4);
        drive.settle(1500);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.medical_record_listview)).getRefreshableView();
        // Clicking the row through performItemClick opens MedicalRecordActivity filled with that
        // record's remark.
        View row = AppHost.withText(list, "血常规");
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        drive.settle(1000);
        Activity form = host.current();
        assertEquals(MedicalRecordActivity.class, form.getClass());
        assertEquals("血常规", text(form, R.id.wearer_name_edit));

        ((EditText) form.findViewById(R.id.wearer_name_edit)).setText("血常规（复查）");
        drive.tap(form, R.id.page_input_wearer_btn);
        assertTrue(form.isFinishing());
        assertTrue(ShadowToast.showedToast(form.getString(R.string.modify_success)));
        JSONObject saved = host.state.rows("medical").get(0);
        assertEquals("血常规（复查）", saved.getString("remark"));
        // Changing only the remark leaves the record's url exactly as it was.
        assertEquals("http://127.0.0.1/files/case.png", saved.getString("url"));
    }

    @Test
    public void habitsLoadRefusedForALoginElsewhereEndsTheSession() {
        Activity screen = openRecordTab(R.id.radiobtn_tab_3);
        // Changing the account's token on the server leaves the app's stored token stale, so the
        // next request is refused as a login elsewhere.
        host.state.account("13800000000").token = "elsewhere";
        drive.tap(screen, R.id.radiobtn_tab_living_habits);
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.login_in_other)));
        // The refusal shows login_in_other, finishes the screen and clears the use_token
        // preference.
        assertTrue(screen.isFinishing());
        assertEquals(null, Util.getPrefKeyValue("use_token", null));
    }

    @Test
    public void recordListRefusedForALoginElsewhereEndsTheSession() {
        // Same as the test above, but here the refused request is the one the medical-record tab
        // makes when it loads.
        Activity screen = openRecordTab(R.id.radiobtn_tab_3);
        host.state.account("13800000000").token = "elsewhere";
        drive.tap(screen, R.id.radiobtn_tab_4);
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.login_in_other)));
        assertTrue(screen.isFinishing());
        assertEquals(null, Util.getPrefKeyValue("use_token", null));
    }

    // ---- helpers

    /** Through the launcher to the home screen, then 健康档案 and the given record tab. */
    private Activity openRecordTab(int tab) {
        // Starting at WelcomeActivity lets the app route itself, and until() runs the host until
        // HomeActivity is current.
        host.launch(WelcomeActivity.class);
        host.until(() -> host.current() instanceof HomeActivity);
        drive.tap(host.current(), R.id.home_health_record);
        // The health-record screen stays current while the tab switches, so callers find every
        // tab's views through it.
        Activity screen = host.current();
        drive.tap(screen, tab);
        return screen;
    }

    /**
     * Reads the local member row for the test's did through HealthControl, fails if none is
     * stored, and closes the cursor before returning.
     */
    private MemberBean storedMember() {
        Cursor c = HealthControl.getInstance().getMembersByDid(did);
        assertTrue(c.moveToFirst());
        MemberBean stored = new MemberBean(c);
        c.close();
        return stored;
    }

    /** The remarks the medical-record list shows, top to bottom. */
    private static List<String> remarks(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items that are not EMedicalRecord are skipped. getView with no recycled view
            // builds each row, so rows outside the screen are read too.
            if (list.getAdapter().getItem(i) instanceof EMedicalRecord) {
                View v = list.getAdapter().getView(i, null, list);
                out.add(((TextView) v.findViewById(R.id.health_data_item_data)).getText().toString());
            }
        }
        return out;
    }

    private static boolean checked(Activity screen, int id) {
        return ((CheckBox) screen.findViewById(id)).isChecked();
    }

    private static void setTime(TimePicker picker, int hour, int minute) {
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static Bitmap picture() {
        // A 64×64 bitmap filled with one opaque colour, used as the crop result and, compressed,
        // as a stored file.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF18C0BC);
        return bitmap;
    }

    public static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect on the bytes.
        picture().compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static JSONObject row(Object... kv) {
        // Ordered JSONObject built from alternating key/value arguments: row("id", 101, "remark",
        // "x") gives {"id":101,"remark":"x"}, and the keys at even positions must be Strings.
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** Drives the app's screens, for these tests and HealthManagerJobsTest. */
    static final class Driver {
        final AppHost host;

        Driver(AppHost host) {
            this.host = host;
        }

        /**
         * Every tap advances host time by 1600 ms, so requests the click starts can finish before
         * the caller asserts.
         */
        void tap(Activity screen, int id) {
            screen.findViewById(id).performClick();
            settle(1600);
        }

        void settle(long ms) {
            host.run(ms);
        }

        /** Taps the item of the list dialog now showing. */
        void pick(String item) {
            // The matching text view must be a direct child of the dialog's ListView; its position
            // drives the item click the dialog listens for.
            View view = AppHost.withText(AppHost.dialog().getWindow().getDecorView(), item);
            ListView list = (ListView) view.getParent();
            int pos = list.getPositionForView(view);
            list.performItemClick(view, pos, list.getItemIdAtPosition(pos));
            host.run(300);
        }

        /** Long-presses the list row showing the text. */
        void longPress(ListView list, String text) {
            View row = AppHost.withText(list, text);
            // Climbs from the matching text view up to the list's own row, since the listener is
            // called with that row and its position.
            while (row.getParent() != list) {
                row = (View) row.getParent();
            }
            int pos = list.getPositionForView(row);
            // The long-click listener is called directly, without a touch gesture.
            list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
            host.run(300);
        }

        /** The picker or crop screen the caller started answers with this data. */
        void answer(Activity caller, String action, Intent data) {
            ShadowActivity.IntentForResult started;
            // Started intents are taken in order and skipped until one has the wanted action. If
            // the queue runs out first, the assert fails, so the intent must already be started
            // when this is called.
            do {
                started = shadowOf(caller).getNextStartedActivityForResult();
                assertTrue("nothing started " + action, started != null);
            } while (!action.equals(started.intent.getAction()));
            // receiveResult matches the intent to its recorded request, so the caller's
            // onActivityResult sees its own request code with RESULT_OK.
            shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, data);
            host.run(300);
        }

        /** The screen the caller started has closed: Android hands its result back to the caller. */
        void returnResult(Activity caller, Activity callee) {
            // The callee must already be finishing, for example after its OK button, before its
            // result code and intent are handed back.
            assertTrue(callee.isFinishing());
            ShadowActivity s = shadowOf(callee);
            // The callee's own starting intent identifies which request of the caller's this
            // result answers.
            shadowOf(caller).receiveResult(callee.getIntent(), s.getResultCode(), s.getResultIntent());
            host.run(300);
        }
    }
}
