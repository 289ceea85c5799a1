package com.rentelin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rentelin.dao.DaoSession;
import com.rentelin.dao.table.FileTable;
import com.rentelin.domain.FileEntity;
import com.rentelin.domain.SipInfo;
import com.rentelin.util.DbOperatorUtil;
import com.rentelin.util.XTUtils;
import com.tj.telecom.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** Photos and videos on the phone: the files the player saved, browsed, filtered, shared, previewed and renamed. */
public class MyMediaTest extends AppTest {

    /** Saves a file as the player does: a real file under the helmet's folder and its row through DbOperatorUtil. */
    private FileTable save(String deviceId, String name, int type, String start, String end) throws Exception {
        FileEntity entity = new FileEntity();
        entity.uuid = UUID.randomUUID().toString();
        entity.path = XTUtils.getFilePath(type, deviceId, start).replace("bmp", "jpg");
        try (FileOutputStream out = new FileOutputStream(entity.path)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        entity.filename = name;
        entity.starttime = start;
        entity.endtime = end;
        entity.fileType = type;
        entity.synType = 1;
        entity.belong = new SipInfo();
        entity.belong.deviceId = deviceId;
        DbOperatorUtil.insertFileTable(app, entity);
        return DbOperatorUtil.uuidQueryFileTables(app, entity.uuid).get(0);
    }

    /** Logs in, opens the "me" tab and taps the row of my photos or my videos. */
    private MyMediaActivity openFromMeTab(int row) throws Exception {
        MainActivity main = loginAsZhangsan();
        main.findViewById(R.id.rl_tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(row).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyMediaActivity.class.getName(), intent.getComponent().getClassName());
        MyMediaActivity media = Robolectric.buildActivity(MyMediaActivity.class, intent).setup().get();
        draw();
        return media;
    }

    /** Lets the main looper run the frames that lay out the lists. */
    private static void draw() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** What the list shows: each day's title followed by the number of its cells. */
    private static List<String> days(MyMediaActivity media) {
        RecyclerView list = media.findViewById(R.id.recycler_view);
        List<String> days = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            RecyclerView cells = row.findViewById(R.id.small_recycler_view);
            days.add(((TextView) row.findViewById(R.id.time_tv)).getText() + " " + cells.getChildCount());
        }
        return days;
    }

    private void clearFiles() {
        DaoSession.getInstance(app).getFileTableDao().deleteAll();
    }

    @Test
    public void myPhotosAreGroupedByDayNewestFirstAndGoneFilesLeaveTheTable() throws Exception {
        clearFiles();
        save("hat01", "hat01_a", 1, "2026-12-14 09:00:00", null);
        save("hat01", "hat01_b", 1, "2026-12-15 08:00:00", null);
        save("hat02", "hat02_c", 1, "2026-12-15 10:00:00", null);
        save("hat02", "hat02_v", 2, "2026-12-16 10:00:00", "2026-12-16 10:01:00");
        FileTable gone = save("hat02", "hat02_gone", 1, "2026-12-16 11:00:00", null);
        assertTrue(new File(gone.getPath()).delete());

        MyMediaActivity media = openFromMeTab(R.id.rl_my_pic);

        assertEquals("我的截图", ((TextView) media.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, media.findViewById(R.id.layout_no_data).getVisibility());
        assertEquals(Arrays.asList("2026-12-15 2", "2026-12-14 1"), days(media));
        assertTrue(DbOperatorUtil.uuidQueryFileTables(app, gone.getUuid()).isEmpty());
    }

    @Test
    public void noVideosShowsTheEmptyText() throws Exception {
        clearFiles();
        save("hat01", "hat01_a", 1, "2026-12-14 09:00:00", null);

        MyMediaActivity media = openFromMeTab(R.id.rl_my_video);

        assertEquals("我的录像", ((TextView) media.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(media.findViewById(R.id.layout_no_data).isShown());
        assertEquals("还没有录像", ((TextView) media.findViewById(R.id.tv_no_data)).getText().toString());
        assertEquals(Arrays.asList(), days(media));
    }
}
