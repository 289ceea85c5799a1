/*
 * Holds the friend list for the whole process in one static list and derives SipInfo records from
 * it, copying each friend's fname into name and fid into devid. setFriends swaps in the caller's
 * list object. A list fetched earlier through getAllFriends then stops reflecting later changes,
 * and the add, remove and update calls act on the new list.
 */
package com.rentelin.util;

import com.rentelin.domain.FriendInfo;
import com.rentelin.domain.SipInfo;

import java.util.ArrayList;

/**
 * @ClassName: MemoryManager
 * @Description: 管理好友信息
 */
public class MemoryManager {
    private static ArrayList<FriendInfo> allFriends = new ArrayList<>();

    public static ArrayList<FriendInfo> getAllFriends() {
        return allFriends;
    }

    /**
     * @function 作用: 获取所有好友的云眼信息
     */
    public static ArrayList<SipInfo> getAllFriendsSipInfo() {
        ArrayList<SipInfo> sipinfos = new ArrayList<>();
        SipInfo mSipInfo;
        for (FriendInfo friend : allFriends) {
            mSipInfo = new SipInfo();
            //辅助显示手机名称
            mSipInfo.name = friend.fname;
            mSipInfo.devid = friend.fid;
            sipinfos.add(mSipInfo);
        }
        return sipinfos;
    }

    /**
     * @function 作用:根据fid 获取好友的云眼信息
     */
    public static SipInfo getFriendById(String fid) {
        // Stays null when no friend's fid matches, so callers must check the result.
        SipInfo mSipInfo = null;
        for (FriendInfo friend : allFriends) {
            if (friend.fid.equals(fid)) {
                mSipInfo = new SipInfo();
                //辅助显示手机名称
                mSipInfo.name = friend.fname;
                mSipInfo.devid = friend.fid;
                break;
            }
        }
        return mSipInfo;
    }

    public static void setFriends(ArrayList<FriendInfo> allNewFriends) {
        allFriends = allNewFriends;
    }

    public static void addFriend(FriendInfo friendInfo) {
        allFriends.add(friendInfo);
    }

    public static boolean removeFriend(FriendInfo friendInfo) {
        return allFriends.remove(friendInfo);
    }

    public static void updateFriend(int id, String newRemark) {
        // There is no break, so every entry sharing this id gets the new remark.
        for (FriendInfo friendInfo : allFriends) {
            if (friendInfo.id == id) {
                //只更新备注信息
                friendInfo.remark = newRemark;
            }
        }
    }
}
