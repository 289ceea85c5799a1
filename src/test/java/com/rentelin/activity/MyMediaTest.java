/*
 * Exercises the app's photo and video screens end to end under Robolectric. Each test empties the
 * file table, seeds rows with save, opens the list from the "me" tab, then clicks views and lets
 * the main looper run. The helpers read the screen back as plain values. days gives "day count"
 * strings, cell and marked reach a grid cell and its selection mark, and popup and confirm drive
 * the latest popup window and dialog. That way assertions compare lists, files on disk and table
 * rows. Later tests follow list, preview, details and player, passing FileTable extras along
 * intents and feeding results back with receiveResult.
 */
package com.rentelin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.rentelin.dao.DaoSession;
import com.rentelin.dao.table.FileTable;
import com.rentelin.domain.FileEntity;
import com.rentelin.domain.SipInfo;
import com.rentelin.util.DbOperatorUtil;
import com.rentelin.util.XTUtils;
import com.tj.telecom.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Photos and videos on the phone: the files the player saved, browsed, filtered, shared, previewed and renamed. */
public class MyMediaTest extends AppTest {

    /** Saves a file as the player does: a real file under the helmet's folder and its row through DbOperatorUtil. */
    private FileTable save(String deviceId, String name, int type, String start, String end) throws Exception {
        // Builds the entity the player would store, so DbOperatorUtil treats it like a real
        // capture.
        FileEntity entity = new FileEntity();
        entity.uuid = UUID.randomUUID().toString();
        // The path comes from XTUtils.getFilePath for the type, helmet and start time, with every
        // "bmp" replaced by "jpg" so the name matches the jpg format ImageIO writes next.
        entity.path = XTUtils.getFilePath(type, deviceId, start).replace("bmp", "jpg");
        // A real 8x8 image is needed: the list drops rows whose file is missing, and the ShowPic
        // test checks this width of 8.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(entity.path));
        entity.filename = name;
        entity.starttime = start;
        entity.endtime = end;
        entity.fileType = type;
        entity.synType = 1;
        entity.belong = new SipInfo();
        entity.belong.deviceId = deviceId;
        DbOperatorUtil.insertFileTable(app, entity);
        // Returns the row read back by uuid rather than the entity, so tests hold the stored path
        // and uuid; get(0) throws if the insert stored nothing.
        return DbOperatorUtil.uuidQueryFileTables(app, entity.uuid).get(0);
    }

    /** Logs in, opens the "me" tab, taps one of its rows and gives the screen that the row starts. */
    private Intent tapMeRow(int row) throws Exception {
        MainActivity main = loginAsZhangsan();
        main.findViewById(R.id.rl_tab_my).performClick();
        // Idling lets the tab switch finish before the row, which sits on that tab's view, is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(row).performClick();
        // getNextStartedActivity only records the intent; callers build that screen themselves,
        // and a null here makes their getComponent call fail.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps the "me" tab's row of my photos or my videos. */
    private MyMediaActivity openFromMeTab(int row) throws Exception {
        Intent intent = tapMeRow(row);
        // Fails at once if the row opened any other screen.
        assertEquals(MyMediaActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume so the activity loads its files; draw then lets the
        // list lay out its rows.
        MyMediaActivity media = Robolectric.buildActivity(MyMediaActivity.class, intent).setup().get();
        draw();
        return media;
    }

    /** Lets the main looper run the frames that lay out the lists. */
    private static void draw() {
        // Advances the simulated clock by 200 ms and runs what falls due; the helpers read child
        // views, which exist only after layout frames run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** What the list shows: each day's title followed by the number of its cells. */
    private static List<String> days(MyMediaActivity media) {
        RecyclerView list = media.findViewById(R.id.recycler_view);
        List<String> days = new ArrayList<>();
        // Walks laid-out child views, not adapter items, so only rows that were actually laid out
        // are counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            RecyclerView cells = row.findViewById(R.id.small_recycler_view);
            // For example, two photos on a later day and one on an earlier day read as "<later
            // day> 2" then "<earlier day> 1".
            days.add(((TextView) row.findViewById(R.id.time_tv)).getText() + " " + cells.getChildCount());
        }
        return days;
    }

    /** The cover of a day's cell, as the list shows it. */
    private static View cell(MyMediaActivity media, int day, int index) {
        RecyclerView list = media.findViewById(R.id.recycler_view);
        // day and index are child positions in the outer and inner lists; a position that isn't
        // laid out gives null and a NullPointerException.
        RecyclerView cells = list.getChildAt(day).findViewById(R.id.small_recycler_view);
        return cells.getChildAt(index).findViewById(R.id.cover_iv);
    }

    private static boolean marked(MyMediaActivity media, int day, int index) {
        // A cell counts as selected when its parent holds a visible iv_select mark beside the
        // cover.
        return ((View) cell(media, day, index).getParent()).findViewById(R.id.iv_select).getVisibility() == View.VISIBLE;
    }

    private PopupWindow popup() {
        // The latest popup shown anywhere in the app; tests keep the returned object to check
        // later whether it is still showing.
        return shadowOf(app).getLatestPopupWindow();
    }

    private static Dialog confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the newest dialog carries exactly this message, then taps its positive
        // button and draws so the list reflects the result.
        assertEquals(message, ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        dialog.findViewById(R.id.bt_positive).performClick();
        draw();
        return dialog;
    }

    /** Types into the rename dialog (HatDialog, built in code) and taps one of its buttons. */
    private static void rename(String name, String button) {
        // Views are found by class from the decor view, and the first EditText found is taken as
        // the name field.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) views(root, EditText.class).get(0)).setText(name);
        // Every button whose label matches is clicked, so two buttons sharing a label would both
        // fire.
        for (View b : views(root, Button.class)) {
            if (((Button) b).getText().toString().equals(button)) {
                b.performClick();
            }
        }
        draw();
    }

    /**
     * Depth-first search that includes root itself when it matches and keeps child order.
     */
    private static List<View> views(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<String> names(List<FileTable> files) {
        // Keeps query order so tests can assert sorting.
        List<String> names = new ArrayList<>();
        for (FileTable file : files) {
            names.add(file.getFileName());
        }
        return names;
    }

    private void clearFiles() {
        // Empties the table so rows saved by earlier tests never show up in this one.
        DaoSession.getInstance(app).getFileTableDao().deleteAll();
    }

    @Test
    public void myPhotosAreGroupedByDayNewestFirstAndGoneFilesLeaveTheTable() throws Exception {
        clearFiles();
        save("hat01", "hat01_a", 1, "2026-12-14 09:00:00", null);
        save("hat01", "hat01_b", 1, "2026-12-15 08:00:00", null);
        save("hat02", "hat02_c", 1, "2026-12-15 10:00:00", null);
        save("hat02", "hat02_v", 2, "2026-12-16 10:00:00", "2026-12-16 10:01:00");
        // Saved and then deleted from disk, so its row must vanish once the list loads.
        FileTable gone = save("hat02", "hat02_gone", 1, "2026-12-16 11:00:00", null);
        assertTrue(new File(gone.getPath()).delete());

        // Opening "my photos" lists only type 1 rows.
        MyMediaActivity media = openFromMeTab(R.id.rl_my_pic);

        assertEquals("我的截图", ((TextView) media.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, media.findViewById(R.id.layout_no_data).getVisibility());
        // The video and the missing photo are absent; the later day holds two photos from two
        // helmets, and days run newest first.
        assertEquals(Arrays.asList("2026-12-15 2", "2026-12-14 1"), days(media));
        // Loading the list removed the row whose file no longer exists.
        assertTrue(DbOperatorUtil.uuidQueryFileTables(app, gone.getUuid()).isEmpty());
    }

    @Test
    public void noVideosShowsTheEmptyText() throws Exception {
        clearFiles();
        save("hat01", "hat01_a", 1, "2026-12-14 09:00:00", null);
        // the only video's file is gone: its row leaves the table and nothing is left to show
        FileTable gone = save("hat01", "hat01_v", 2, "2026-12-15 10:00:00", "2026-12-15 10:01:00");
        assertTrue(new File(gone.getPath()).delete());

        // Opens the videos row; its only saved video lost its file, so nothing remains.
        MyMediaActivity media = openFromMeTab(R.id.rl_my_video);

        assertEquals("我的录像", ((TextView) media.findViewById(R.id.tv_title)).getText().toString());
        // isShown also requires every ancestor to be visible, not just the layout itself.
        assertTrue(media.findViewById(R.id.layout_no_data).isShown());
        assertEquals("还没有录像", ((TextView) media.findViewById(R.id.tv_no_data)).getText().toString());
        // An empty list means no rows were laid out at all.
        assertEquals(Arrays.asList(), days(media));
    }

    @Test
    public void myShareRowOpensTheShareDescription() throws Exception {
        // The share row opens the message list screen instead of the media list.
        Intent intent = tapMeRow(R.id.rl_my_share);
        assertEquals(MyMsgListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("分享说明", text(Robolectric.buildActivity(MyMsgListActivity.class, intent).setup().get(), R.id.tv_title));
    }

    @Test
    public void fileQueriesKeepTypeAndHelmetNewestFirst() throws Exception {
        clearFiles();
        save("hat01", "hat01_a", 1, "2026-12-14 09:00:00", null);
        save("hat02", "hat02_b", 1, "2026-12-15 08:00:00", null);
        save("hat01", "hat01_c", 1, "2026-12-15 10:00:00", null);
        save("hat01", "hat01_v", 2, "2026-12-16 10:00:00", "2026-12-16 10:01:00");

        // Photos from all helmets come back newest first by start time, and the video is left out.
        assertEquals(Arrays.asList("hat01_c", "hat02_b", "hat01_a"), names(DbOperatorUtil.fileTypeQuery(app, 1)));
        // Filtering by device id keeps the same order; hat02's photo drops out.
        assertEquals(Arrays.asList("hat01_c", "hat01_a"), names(DbOperatorUtil.deviceIdAndFileTypeQuery(app, "hat01", 1)));
        // Type 2 returns only the video.
        assertEquals(Arrays.asList("hat01_v"), names(DbOperatorUtil.deviceIdAndFileTypeQuery(app, "hat01", 2)));
    }

    @Test
    public void drawerFiltersByHelmetAndAllFilesShowsAll() throws Exception {
        clearFiles();
        save("hat01", "hat01_a", 1, "2026-12-14 09:00:00", null);
        save("hat01", "hat01_b", 1, "2026-12-15 08:00:00", null);
        save("hat02", "hat02_c", 1, "2026-12-15 10:00:00", null);
        MyMediaActivity media = openFromMeTab(R.id.rl_my_pic);

        // tv_right opens the helmet filter drawer.
        media.findViewById(R.id.tv_right).performClick();
        ListView drawer = media.findViewById(R.id.right_drawer);
        DrawerLayout drawerLayout = media.findViewById(R.id.drawer_layout);
        // The drawer slides in as frames are drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // At most 100 steps of 20 ms, about two simulated seconds, drawing a frame each time and
        // stopping once the drawer is open.
        for (int i = 0; i < 100 && !drawerLayout.isDrawerOpen(drawer); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            media.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(drawerLayout.isDrawerOpen(drawer));
        // Maps each row label to its position so the test doesn't depend on helmet order.
        Map<String, Integer> rows = new HashMap<>();
        for (int i = 0; i < drawer.getChildCount(); i++) {
            rows.put(((TextView) drawer.getChildAt(i).findViewById(R.id.tv_device_name)).getText().toString(), i);
        }
        assertEquals(Integer.valueOf(0), rows.get("全部文件"));
        // The all-files row first, then one row per helmet: three rows for two helmets.
        assertEquals(3, rows.size());

        int hat02 = rows.get("hat02");
        // Position and id are both the row index, as the list reported it.
        drawer.performItemClick(drawer.getChildAt(hat02), hat02, hat02);
        draw();
        // hat02 has a single photo, on the later day.
        assertEquals(Arrays.asList("2026-12-15 1"), days(media));

        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        draw();
        // Row 0 brings every helmet back.
        assertEquals(Arrays.asList("2026-12-15 2", "2026-12-14 1"), days(media));
    }

    @Test
    public void selectedFilesAreDeletedAfterTheDialog() throws Exception {
        clearFiles();
        FileTable a = save("hat01", "hat01_a", 1, "2026-12-15 09:00:00", null);
        FileTable b = save("hat01", "hat01_b", 1, "2026-12-15 08:00:00", null);
        FileTable c = save("hat01", "hat01_c", 1, "2026-12-14 08:00:00", null);
        MyMediaActivity media = openFromMeTab(R.id.rl_my_pic);

        // A long press starts selection mode: it marks the pressed cell, shows the action popup
        // and hides tv_right.
        cell(media, 0, 0).performLongClick();
        draw();
        PopupWindow actions = popup();
        assertTrue(actions.isShowing());
        assertEquals(View.GONE, media.findViewById(R.id.tv_right).getVisibility());
        // In selection mode a tap toggles the mark instead of opening a preview.
        cell(media, 0, 1).performClick();
        draw();
        // Both cells of the newest day are marked and the older day's cell is not.
        assertTrue(marked(media, 0, 0) && marked(media, 0, 1) && !marked(media, 1, 0));
        actions.getContentView().findViewById(R.id.rl_draw).performClick();
        confirm("是否删除所选图片");

        // Both files and rows are gone, so the older day moves to position 0.
        assertEquals(Arrays.asList("2026-12-14 1"), days(media));
        assertFalse(new File(a.getPath()).exists() || new File(b.getPath()).exists());
        assertEquals(Arrays.asList("hat01_c"), names(DbOperatorUtil.fileTypeQuery(app, 1)));

        // Select all takes what is left.
        cell(media, 0, 0).performLongClick();
        draw();
        actions = popup();
        // rl_walk selects every remaining cell, and its label switches to the deselect-all text.
        actions.getContentView().findViewById(R.id.rl_walk).performClick();
        assertEquals("取消全选", ((TextView) actions.getContentView().findViewById(R.id.tv_all_select)).getText().toString());
        actions.getContentView().findViewById(R.id.rl_draw).performClick();
        confirm("是否删除所选图片");

        // Nothing is left, so the empty layout shows.
        assertTrue(media.findViewById(R.id.layout_no_data).isShown());
        assertFalse(new File(c.getPath()).exists());
        assertTrue(DbOperatorUtil.fileTypeQuery(app, 1).isEmpty());
    }

    @Test
    public void sharedPhotosReportSuccessAndTheSelectionClears() throws Exception {
        clearFiles();
        save("hat01", "hat01_a", 1, "2026-12-15 09:00:00", null);
        save("hat01", "hat01_b", 1, "2026-12-15 08:00:00", null);
        MyMediaActivity media = openFromMeTab(R.id.rl_my_pic);

        // The long press marks the first cell and the tap adds the second, so both are selected.
        cell(media, 0, 0).performLongClick();
        cell(media, 0, 1).performClick();
        draw();
        PopupWindow actions = popup();
        actions.getContentView().findViewById(R.id.rl_share).performClick();
        // Sharing swaps the action popup for the share popup.
        PopupWindow share = popup();
        assertTrue(share.isShowing() && !actions.isShowing());
        share.getContentView().findViewById(R.id.rl_wx).performClick();

        // waitFor polls until the share popup closes; the marks then clear, tv_right returns and
        // both rows are kept.
        waitFor(() -> !share.isShowing());
        draw();
        assertFalse(marked(media, 0, 0) || marked(media, 0, 1));
        assertEquals(View.VISIBLE, media.findViewById(R.id.tv_right).getVisibility());
        assertEquals(2, DbOperatorUtil.fileTypeQuery(app, 1).size());
    }

    @Test
    public void previewRenamesDeletesShowsTheNextAndOpensDetails() throws Exception {
        clearFiles();
        FileTable a = save("hat01", "hat01_a", 1, "2026-12-15 09:00:00", null);
        FileTable gone = save("hat01", "hat01_gone", 1, "2026-12-15 08:30:00", null);
        save("hat01", "hat01_b", 1, "2026-12-15 08:00:00", null);
        // The middle file is removed before the list opens, so after the first photo is deleted
        // the preview moves on to hat01_b.
        assertTrue(new File(gone.getPath()).delete());
        MyMediaActivity media = openFromMeTab(R.id.rl_my_pic);

        // Outside selection mode a tap opens the preview with the row under the "fileTable" extra.
        cell(media, 0, 0).performClick();
        Intent open = shadowOf(media).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(a.getUuid(), ((FileTable) open.getSerializableExtra("fileTable")).getUuid());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, open).setup().get();
        assertEquals("图片编辑", text(preview, R.id.tv_title));

        // Tapping the image shows the edit popup.
        preview.findViewById(R.id.iv_preview).performClick();
        PopupWindow edit = popup();
        assertTrue(edit.isShowing());
        edit.getContentView().findViewById(R.id.rl_rename).performClick();
        // Renaming writes the new name to the row and closes the popup.
        rename("大门", "确定");
        assertEquals("大门", DbOperatorUtil.uuidQueryFileTables(app, a.getUuid()).get(0).getFileName());
        assertFalse(edit.isShowing());

        preview.findViewById(R.id.iv_preview).performClick();
        // The preview reuses one PopupWindow, so the reference read earlier is clicked again.
        edit.getContentView().findViewById(R.id.rl_draw).performClick();
        confirm("是否删除图片");
        assertFalse(new File(a.getPath()).exists());
        assertTrue(DbOperatorUtil.uuidQueryFileTables(app, a.getUuid()).isEmpty());

        // The next file now shows: its details are the ones opened.
        preview.findViewById(R.id.iv_preview).performClick();
        // The details intent carries the shown file under "mediaInfo".
        edit.getContentView().findViewById(R.id.rl_detail).performClick();
        Intent details = shadowOf(preview).getNextStartedActivity();
        assertEquals(MediaInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("hat01_b", ((FileTable) details.getSerializableExtra("mediaInfo")).getFileName());

        preview.findViewById(R.id.iv_left).performClick();
        assertTrue(preview.isFinishing());
        // The preview's result is handed back by hand; the list reloads and only hat01_b remains
        // on that day.
        shadowOf(media).receiveResult(open, Activity.RESULT_OK, null);
        draw();
        assertEquals(Arrays.asList("2026-12-15 1"), days(media));
    }

    @Test
    public void aVideosPlayIconOpensThePlayerWithItsFile() throws Exception {
        clearFiles();
        FileTable video = save("hat01", "hat01_v", 2, "2026-12-16 10:00:00", "2026-12-16 10:01:30");
        // Registers a 5000 ms duration for this path so the shadow player can prepare it; the
        // player shows 00:05 from this, not the 90 s between start and end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MyMediaActivity media = openFromMeTab(R.id.rl_my_video);

        cell(media, 0, 0).performClick();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(media).getNextStartedActivity()).setup().get();
        assertEquals("视频编辑", text(preview, R.id.tv_title));
        // The play icon starts the player with the file path as "videoFilePath".
        preview.findViewById(R.id.iv_play).performClick();

        Intent play = shadowOf(preview).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getPath(), play.getStringExtra("videoFilePath"));
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        draw();
        assertEquals("00:05", text(player, R.id.tv_length));
    }

    @Test
    public void detailsShowTimesAndDurationAndRenameKeepsAGoodName() throws Exception {
        clearFiles();
        FileTable video = save("hat01", "hat01_v", 2, "2026-12-16 10:00:00", "2026-12-16 10:01:30");
        MyMediaActivity media = openFromMeTab(R.id.rl_my_video);
        cell(media, 0, 0).performClick();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(media).getNextStartedActivity()).setup().get();
        // Tapping the image shows the edit popup, whose details row opens MediaInfoActivity.
        preview.findViewById(R.id.iv_preview).performClick();
        popup().getContentView().findViewById(R.id.rl_detail).performClick();
        MediaInfoActivity info = Robolectric.buildActivity(MediaInfoActivity.class, shadowOf(preview).getNextStartedActivity()).setup().get();

        assertEquals("录像详情", text(info, R.id.tv_title));
        assertEquals("hat01_v", text(info, R.id.tv_media_name));
        assertEquals("2026-12-16 10:00:00", text(info, R.id.tv_my_record_time));
        // From start to end is 90 s, shown as 1 minute 30 seconds.
        assertEquals("1分30秒", text(info, R.id.tv_record_long_time));

        info.findViewById(R.id.rl_media_name).performClick();
        // An empty name is refused with a toast and the row keeps its name.
        rename("", "确定");
        assertEquals("文件名不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("hat01_v", DbOperatorUtil.uuidQueryFileTables(app, video.getUuid()).get(0).getFileName());
        // The dialog is reached again through the latest dialog, and a valid name updates both
        // screen and row.
        rename("巡检录像", "确定");
        assertEquals("巡检录像", text(info, R.id.tv_media_name));
        assertEquals("巡检录像", DbOperatorUtil.uuidQueryFileTables(app, video.getUuid()).get(0).getFileName());

        info.findViewById(R.id.iv_left).performClick();
        // Going back sets RESULT_OK with the renamed FileTable under "mediaInfo", the extra the
        // preview reads.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertEquals("巡检录像", ((FileTable) shadowOf(info).getResultIntent().getSerializableExtra("mediaInfo")).getFileName());
    }

    @Test
    public void showPicShowsThePictureAndItsDetails() throws Exception {
        clearFiles();
        FileTable photo = save("hat01", "hat01_a", 1, "2026-12-15 09:00:00", null);
        Intent open = new Intent(app, ShowPicActivity.class);
        // The row travels as a Serializable extra; mediaType 1 marks a photo.
        open.putExtra("mediaInfo", photo);
        open.putExtra("mediaType", 1);
        ShowPicActivity show = Robolectric.buildActivity(ShowPicActivity.class, open).setup().get();

        ImageView image = show.findViewById(R.id.iv_image_popup);
        // The picture fades in over the placeholder.
        waitFor(() -> {
            draw();
            return image.getDrawable() instanceof TransitionDrawable;
        });
        // Layer 1 of the TransitionDrawable is the loaded image, and its width 8 matches the saved
        // 8x8 JPEG.
        Drawable shown = ((TransitionDrawable) image.getDrawable()).getDrawable(1);
        assertEquals(8, ((GlideBitmapDrawable) shown).getBitmap().getWidth());

        // iv_right opens details for the same row.
        show.findViewById(R.id.iv_right).performClick();
        Intent details = shadowOf(show).getNextStartedActivity();
        assertEquals(MediaInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(photo.getUuid(), ((FileTable) details.getSerializableExtra("mediaInfo")).getUuid());
    }

    @Test
    public void anEmptySelectionIsRefusedAndVideosHaveNoShare() throws Exception {
        clearFiles();
        save("hat01", "hat01_a", 1, "2026-12-15 09:00:00", null);
        save("hat01", "hat01_v", 2, "2026-12-16 10:00:00", "2026-12-16 10:01:30");
        MyMediaActivity media = openFromMeTab(R.id.rl_my_pic);

        cell(media, 0, 0).performLongClick();
        // Tapping the cell the long press marked unmarks it, leaving an empty selection.
        cell(media, 0, 0).performClick();
        draw();
        assertFalse(marked(media, 0, 0));
        PopupWindow actions = popup();
        actions.getContentView().findViewById(R.id.rl_draw).performClick();
        // Delete with nothing selected only shows a toast.
        assertEquals("没有选中要删除的文件", ShadowToast.getTextOfLatestToast());
        actions.getContentView().findViewById(R.id.rl_share).performClick();
        assertEquals("没有选择图片", ShadowToast.getTextOfLatestToast());
        // The photo's row is still there.
        assertEquals(1, DbOperatorUtil.fileTypeQuery(app, 1).size());

        // Opens the video list directly with the VIDEO_TYPE extra instead of through the tab.
        Intent videos = new Intent(app, MyMediaActivity.class).putExtra("mediaType", MyMediaActivity.VIDEO_TYPE);
        MyMediaActivity myVideos = Robolectric.buildActivity(MyMediaActivity.class, videos).setup().get();
        draw();
        cell(myVideos, 0, 0).performLongClick();
        // For videos the action popup hides the share row.
        assertEquals(View.GONE, popup().getContentView().findViewById(R.id.rl_share).getVisibility());
    }
}
