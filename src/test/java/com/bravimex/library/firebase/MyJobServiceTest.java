package com.bravimex.library.firebase;

import static com.bravimex.library.PushServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bravimex.library.PushServer;
import com.bravimex.library.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import push.lib.core.data.PayloadStore;
import push.lib.core.data.PushNotification;
import push.lib.core.data.PushUtils;
import push.lib.core.data.SelectionState;

/** Each push type as MyJobService renders it into its RemoteViews layouts, and the carousel's buttons. */
@RunWith(RobolectricTestRunner.class)
public class MyJobServiceTest {

    private Application app;
    private NotificationManager notifications;
    private PushServer server;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        server = new PushServer().answer("/push/recordHit", "");
        for (int i = 0; i < 6; i++) server.answer("/img/" + i + ".png", PushServer.IMAGE);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** A push whose messages have a picture on the push server and a download link. */
    private PushNotification push(int id, int type, int subType, String... packages) {
        PushNotification push = PushNotification.fromJson(JSON.parseObject(PushServer.push(id, type, subType, "yes", packages)));
        for (int i = 0; i < packages.length; i++) {
            push.messages.get(i).setPic(server.url("/img/" + i + ".png"));
            push.messages.get(i).setDownloadConfigure("https://store.example/" + packages[i]);
        }
        return push;
    }

    /** A saved push shown as the trigger's handler shows it: read back from the store, its images through NotificationImageTask. */
    private MyJobService showStored(PushNotification push) {
        PayloadStore.getInstance(app).savePush(push);
        MyJobService service = Robolectric.buildService(MyJobService.class).create().get();
        android.os.Message message = android.os.Message.obtain();
        message.what = 0;
        message.arg1 = push.id;
        service.messageHandler.handleMessage(message);
        return service;
    }

    private Notification shown(PushNotification push) {
        showStored(push);
        waitFor(() -> shadowOf(notifications).getNotification(push.id) != null);
        return shadowOf(notifications).getNotification(push.id);
    }

    private View collapsed(Notification notification) {
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private View expanded(Notification notification) {
        return notification.bigContentView.apply(app, new FrameLayout(app));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean visible(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean hasImage(View root, int id) {
        return ((ImageView) root.findViewById(id)).getDrawable() != null;
    }

    private static int imageResource(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void textPush() {
        Notification notification = shown(push(200, 1, 3, "org.example.t0"));
        assertEquals(R.layout.notification_text_collpose, notification.contentView.getLayoutId());
        assertEquals(R.layout.notification_text_expand, notification.bigContentView.getLayoutId());
        View collapsed = collapsed(notification);
        assertEquals("Push 200", text(collapsed, R.id.collpose_title_tv));
        assertEquals("Message 0", text(collapsed, R.id.collpose_msg_tv));
        assertTrue(visible(collapsed, R.id.detail_btn));
        assertEquals("Message 0", text(expanded(notification), R.id.expand_desc_content_tv));
        assertNotNull(notification.contentIntent);
        assertNotNull(PayloadStore.getInstance(app).getNotification(200));
    }

    @Test
    public void switchImagesPush() {
        Notification notification = shown(push(201, 2, 2, "org.example.s0", "org.example.s1", "org.example.s2"));
        assertEquals(R.layout.notification_switch_images_collpose, notification.contentView.getLayoutId());
        assertEquals(R.layout.notification_switch_images_expand, notification.bigContentView.getLayoutId());
        View collapsed = collapsed(notification);
        assertTrue(hasImage(collapsed, R.id.collpose_switch_iv));
        assertTrue(visible(collapsed, R.id.install_btn));
        View expanded = expanded(notification);
        assertTrue(hasImage(expanded, R.id.expand_switch_iv));
        assertTrue(visible(expanded, R.id.prev_layout) && visible(expanded, R.id.next_layout));
        assertEquals(app.getString(R.string.notification_default_title), text(expanded, R.id.sign_text));
    }

    @Test
    public void dropdownImagesPush() {
        Notification notification = shown(push(202, 3, 3, "org.example.d0", "org.example.d1", "org.example.d2", "org.example.d3"));
        assertEquals(R.layout.notification_switch_images_collpose, notification.contentView.getLayoutId());
        assertEquals(R.layout.notification_dropdown_images_expand, notification.bigContentView.getLayoutId());
        View expanded = expanded(notification);
        // Four pictures: two in each row.
        assertTrue(visible(expanded, R.id.first_content_rl) && visible(expanded, R.id.second_content_rl));
        assertFalse(visible(expanded, R.id.third_content_rl));
        assertTrue(visible(expanded, R.id.second_content_ll) && visible(expanded, R.id.fourth_content_rl) && visible(expanded, R.id.fifth_content_rl));
        assertTrue(hasImage(expanded, R.id.fifth_image));
        assertTrue(visible(expanded, R.id.first_downloaded_linear));
        assertTrue(visible(expanded, R.id.detail_btn));
    }

    @Test
    public void gridDownloadPushLeavesOutInstalledApps() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "org.example.g0";
        shadowOf(app.getPackageManager()).installPackage(installed);
        Notification notification = shown(push(203, 4, 4, "org.example.g0", "org.example.g1", "org.example.g2"));
        assertEquals(R.layout.notification_switch_images_collpose, notification.contentView.getLayoutId());
        assertEquals(R.layout.notification_dropdown_images_expand, notification.bigContentView.getLayoutId());
        View expanded = expanded(notification);
        assertTrue(visible(expanded, R.id.first_content_rl) && visible(expanded, R.id.second_content_rl));
        assertFalse(visible(expanded, R.id.third_content_rl));
        assertTrue(visible(expanded, R.id.first_download_iv) && visible(expanded, R.id.second_download_iv));
        assertTrue(visible(expanded, R.id.detail_btn));
    }

    @Test
    public void surveyPush() {
        Notification notification = shown(push(204, 8, 5, "org.example.q0", "org.example.q1", "org.example.q2"));
        assertEquals(R.layout.notification_switch_images_collpose, notification.contentView.getLayoutId());
        assertEquals(R.layout.notification_dropdown_images_expand_three, notification.bigContentView.getLayoutId());
        View expanded = expanded(notification);
        assertTrue(visible(expanded, R.id.survery_tv));
        assertFalse(visible(expanded, R.id.button));
        assertTrue(hasImage(expanded, R.id.third_image));
        assertEquals(R.mipmap.notification_survey_unselectd, imageResource(expanded, R.id.first_download_iv));
        assertEquals("Message 0", text(expanded, R.id.expand_desc_content_tv));
    }

    @Test
    public void pictureAndTextPush() {
        Notification notification = shown(push(205, 5, 3, "org.example.p0"));
        assertEquals(R.layout.notification_title_pic_and_text, notification.contentView.getLayoutId());
        assertEquals(R.layout.notification_dropdown_images_expand, notification.bigContentView.getLayoutId());
        View collapsed = collapsed(notification);
        assertTrue(hasImage(collapsed, R.id.collpose_switch_iv));
        assertEquals("Push 205", text(collapsed, R.id.collpose_title_tv));
        assertTrue(visible(collapsed, R.id.dissmiss_btn) && visible(collapsed, R.id.detail_btn));
        assertTrue(hasImage(expanded(notification), R.id.first_image));
    }

    @Test
    public void singleProductPush() {
        Notification notification = shown(push(206, 6, 2, "org.example.o0", "org.example.o1", "org.example.o2"));
        assertEquals(R.layout.notification_title_single_product, notification.contentView.getLayoutId());
        assertEquals(R.layout.notification_dropdown_images_expand_three, notification.bigContentView.getLayoutId());
        View collapsed = collapsed(notification);
        assertTrue(hasImage(collapsed, R.id.first_image) && hasImage(collapsed, R.id.third_image));
        assertTrue(visible(collapsed, R.id.install_btn));
        View expanded = expanded(notification);
        assertEquals("Push 206", text(expanded, R.id.expand_title_tv));
        assertFalse(visible(expanded, R.id.expand_desc_content_tv));
    }

    @Test
    public void mixedProductsPush() {
        Notification notification = shown(push(207, 7, 4, "org.example.m0", "org.example.m1", "org.example.m2"));
        assertEquals(R.layout.notification_title_mult_products, notification.contentView.getLayoutId());
        assertEquals(R.layout.notification_dropdown_images_expand_three, notification.bigContentView.getLayoutId());
        View collapsed = collapsed(notification);
        assertEquals("Push 207", text(collapsed, R.id.collpose_title_tv));
        assertEquals("Message 0", text(collapsed, R.id.collpose_msg_tv));
        assertTrue(hasImage(collapsed, R.id.second_image) && visible(collapsed, R.id.second_download_iv));
        assertTrue(visible(collapsed, R.id.detail_btn));
    }

    @Test
    public void pushWithAnImageThatFailsIsNotShownAndStaysSaved() {
        PushNotification push = push(208, 2, 3, "org.example.f0", "org.example.f1");
        push.messages.get(1).setPic(server.url("/img/missing.png"));
        MyJobService service = showStored(push);
        waitFor(() -> shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        assertNull(shadowOf(notifications).getNotification(208));
        assertEquals(1, server.requestsTo("/img/missing.png").size());
        assertTrue(PayloadStore.getInstance(app).getNotificationAppTypes("org.example.f1").contains("type208"));
    }

    @Test
    public void pushFromFcmIsFetchedWholeThenShownOrKept() {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        MyJobService[] jobs = new MyJobService[2];
        for (String autoDownload : new String[]{"no", "yes"}) {
            int id = "no".equals(autoDownload) ? 209 : 210;
            server.answer("/push/findNotification", PushServer.push(id, 1, 3, "yes", "org.example.w" + id)
                    .replace("\"auto_download\":\"no\"", "\"auto_download\":\"" + autoDownload + "\"")
                    .replace("\"openConfigure\"", "\"pic\":\"" + server.url("/img/0.png") + "\",\"openConfigure\""));
            PersistableBundle extras = new PersistableBundle();
            extras.putString("content", "{\"id_notif\":\"" + id + "\",\"channel_id\":\"recommend\",\"notification_type\":\"1\"}");
            PushUtils.scheduleJob(app, extras, 4);
            jobs[id - 209] = PushServer.runJob(scheduler.getPendingJob(4));
            waitFor(() -> server.requestsTo("/push/findNotification").toString().contains("id_notif=" + id));
        }
        // Each job ends only once its push, with its picture, is shown or kept.
        waitFor(() -> shadowOf(jobs[0]).getIsJobFinished() && shadowOf(jobs[1]).getIsJobFinished());
        assertNotNull(shadowOf(notifications).getNotification(209));
        assertTrue(PayloadStore.getInstance(app).getNotificationAppTypes("org.example.w210").contains("type210"));
        assertNull(shadowOf(notifications).getNotification(210));

        // An empty answer (200, no body) only ends the job.
        server.answer("/push/findNotification", "");
        PersistableBundle extras = new PersistableBundle();
        extras.putString("content", "{\"id_notif\":\"211\",\"channel_id\":\"recommend\",\"notification_type\":\"1\"}");
        PushUtils.scheduleJob(app, extras, 4);
        MyJobService empty = PushServer.runJob(scheduler.getPendingJob(4));
        waitFor(() -> shadowOf(empty).getIsJobFinished());
        assertTrue(server.requestsTo("/push/findNotification").toString().contains("id_notif=211"));
        assertNull(shadowOf(notifications).getNotification(211));
    }

    /** A button of the shown push, as its job handles it (the receiver's part is PushJobsTest's). */
    private void press(String action, int id, int index) throws InterruptedException {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("action", action);
        extras.putInt("notification_id_param", id);
        extras.putInt("current_index_param", index);
        MyJobService service = Robolectric.buildService(MyJobService.class).create().get();
        Thread job = new Thread(() -> MyJobService.handleAction(service, extras));
        job.start();
        job.join(30_000);
    }

    @Test
    public void carouselSelectionRules() throws InterruptedException {
        // Previous on the first picture shows the last; selecting a picture of the dropdown marks it as current.
        PushServer.show(push(220, 2, 3, "org.example.c0", "org.example.c1", "org.example.c2"), 0, false);
        press("PREV_ACTION", 220, 0);
        assertEquals("Message 2", text(expanded(shadowOf(notifications).getNotification(220)), R.id.expand_desc_content_tv));
        PushServer.show(push(221, 3, 3, "org.example.c0", "org.example.c1", "org.example.c2"), 0, false);
        press("SELECTED_ACTION", 221, 1);
        View dropdown = expanded(shadowOf(notifications).getNotification(221));
        assertTrue(visible(dropdown, R.id.second_downloaded_linear));
        assertFalse(visible(dropdown, R.id.first_downloaded_linear));
        assertEquals("Message 1", text(dropdown, R.id.expand_desc_content_tv));

        // A single-choice survey (mode 2) keeps only the last answer picked.
        PushNotification single = push(222, 8, 5, "org.example.c0", "org.example.c1", "org.example.c2");
        single.surveyMode = "2";
        PushServer.show(single, 0, false);
        press("SELECTED_ACTION", 222, 0);
        press("SELECTED_ACTION", 222, 2);
        View survey = expanded(shadowOf(notifications).getNotification(222));
        assertEquals(R.mipmap.notification_survey_unselectd, imageResource(survey, R.id.first_download_iv));
        assertEquals(R.mipmap.notification_survey_selected, imageResource(survey, R.id.third_download_iv));

        // Any other survey keeps every answer picked; picking one again takes it back.
        PushServer.show(push(223, 8, 5, "org.example.c0", "org.example.c1", "org.example.c2"), 0, false);
        press("SELECTED_ACTION", 223, 0);
        press("SELECTED_ACTION", 223, 2);
        assertTrue(SelectionState.getInstance().getSelection(223).get(0) && SelectionState.getInstance().getSelection(223).get(2));
        press("SELECTED_ACTION", 223, 0);
        assertFalse(SelectionState.getInstance().getSelection(223).get(0));
        assertEquals(R.mipmap.notification_survey_selected, imageResource(expanded(shadowOf(notifications).getNotification(223)), R.id.third_download_iv));
    }
}
