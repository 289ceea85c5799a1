package com.rentelin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rentelin.domain.SipInfo;
import com.rentelin.sip.SipManager;
import com.rentelin.util.SipInfoManager;
import com.tj.telecom.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServers;

/** Live video (PlayActivity): watching a helmet and the player's controls, against the stand-in SIP center and helmets. */
public class PlayActivityTest extends AppTest {
    static final String HAT1 = "34020000001320000001";

    /** Logs in and opens the player as a row of the helmet list does (projectId, sipId, sipInfo). */
    private ActivityController<PlayActivity> watch(String projectId, String sipId) throws Exception {
        loginAsZhangsan();
        waitFor(() -> SipInfoManager.getSipInfoById(sipId) != null && SipInfoManager.getOnlineStatus(sipId) != null
                && SipInfoManager.getOnlineStatus(sipId).status != 0);
        Intent intent = new Intent(app, PlayActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("sipId", sipId);
        intent.putExtra("sipInfo", SipInfoManager.getSipInfoById(sipId));
        return Robolectric.buildActivity(PlayActivity.class, intent).setup();
    }

    private static String text(PlayActivity play, int id) {
        return ((TextView) play.findViewById(id)).getText().toString();
    }

    @Test
    public void watchInvitesTheHelmetAndLeavingSendsBye() throws Exception {
        ActivityController<PlayActivity> controller = watch("117", HAT1);
        PlayActivity play = controller.get();
        waitFor(() -> StubServers.helmetCalls(HAT1) == 1);
        waitFor(() -> play.findViewById(R.id.rl_wait).getVisibility() != View.VISIBLE);
        // the helmet's bit rate (1024) gives the label
        waitFor(() -> "超清".equals(text(play, R.id.tv_frame_select)));
        assertEquals(1, SipManager.sessionList.size());
        controller.pause().stop().destroy();
        waitFor(() -> StubServers.helmetCalls(HAT1) == 0 && SipManager.sessionList.isEmpty());
    }
}
