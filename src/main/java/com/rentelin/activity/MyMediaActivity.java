/*
 * Lists the app's stored pictures or videos and groups them by the first ten characters of each
 * record's start time. A right-hand drawer filters them by device, a tap opens a preview, and a
 * long press enters a multi-select mode for deleting or sharing several at once. onCreate loads
 * the records from the database and drops those whose file is gone. It then builds the time groups
 * and, once only, the device groups that feed the drawer. The working list is mirrored into
 * ConstantsValues.FILE_TABLE_LIST so onActivityResult can regroup from it, and share results are
 * passed through the handler before any view is touched.
 */
package com.rentelin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.tj.telecom.R;
import com.rentelin.adapter.BaseAdapter;
import com.rentelin.adapter.FileDeviceAdapter;
import com.rentelin.adapter.MyFileAdapter;
import com.rentelin.adapter.decoration.DividerDecoration;
import com.rentelin.constants.ConstantsValues;
import com.rentelin.dao.table.FileTable;
import com.rentelin.domain.MediaDevice;
import com.rentelin.domain.SipInfo;
import com.rentelin.util.DbOperatorUtil;
import com.rentelin.util.DeviceUtil;
import com.rentelin.util.MyLogger;
import com.rentelin.view.CommonPopupWindow;
import com.rentelin.view.MyDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMediaActivity extends MyBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Media type codes read from the "mediaType" extra; any value other than VIDEO_TYPE gets the
     * picture title, the picture empty text and the share button.
     */
    public static final int VIDEO_TYPE = 2;
    public static final int PIC_TYPE = 1;

    /**
     * 排序方式，按时间分还是按设备
     */
    public static final int TIME_QUERY = 0;
    public static final int DEVICE_QUERY = 1;

    /**
     * Device id of the extra drawer entry that stands for all files; deviceidFilterData puts it at
     * position 0, ahead of the real devices.
     */
    public static final String ALL_FILE = "-100";

    private View noDataRl;

    //分享消息的常量
    public static final int MSG_SHARE_COMPLETE = 864;
    /**
     * What codes the share callback posts to mHandler so that handleMessage can act on the result.
     */
    public static final int MSG_SHARE_ERROR = 865;

    //文件所属的媒体类型
    private int mediaType;

    // 多个弹窗以及其控件
    private RelativeLayout mDeleteRl;
    private RelativeLayout mShareRl;
    private RelativeLayout mAllSelectRl;
    private RelativeLayout mCancelRl;
    private TextView mAllSelectTv;

    private RelativeLayout mWxRl;
    private RelativeLayout mQqRl;

    /**
     * Action popup for multi-select, inflated anew on each showHandlePicPop; it stays null until
     * the first long click, and the cancel, delete and share paths dismiss it.
     */
    private CommonPopupWindow popupWindow;

    /**
     * Share target popup; while it is showing, long clicks are ignored and the back key returns to
     * popupWindow.
     */
    private CommonPopupWindow sharePop;

    // 分享所需要的参数，关于qq分享和微信分享。
    private String errorMsg;
    /**
     * Last platform picked in the share popup; only its name is passed on to showShare.
     */
    private Platform plat;

    //最外层的控件
    private DrawerLayout drawerLayout;
    private ListView rightDrawerList;
    private TextView noDataTv;

    private RecyclerView mBigRecyclerView;
    private MyFileAdapter mFileAdapter;

    private FileDeviceAdapter mFileDeviceAdapter;


    /**
     * Records currently shown; replaced when a drawer entry is chosen or a preview returns, and
     * shrunk by deleteItems.
     */
    private List<FileTable> fileTableList;

    /**
     * Same map instance that MyFileAdapter holds, so callers clear it in place and refill it
     * through timeFilterData rather than replacing it.
     */
    Map<String, List<FileTable>> mTimeFileMap = new HashMap<>();
    /**
     * Filled only during the first timeFilterData call, so later drawer filtering, previews and
     * deletions never change it.
     */
    Map<String, List<FileTable>> mDeviceIdMap = new HashMap<>();

    /**
     * Drawer entries: the all-files entry at index 0, then one entry per device id found at start.
     */
    ArrayList<MediaDevice> mDeviceList = new ArrayList<>();

    /**
     * 是否为第一次进行数据过滤
     */
    private boolean isFirstFilterData = true;

    /**
     * 进行长按，并且进行的状态的改变设置
     */
    private boolean isLongClick;

    /**
     * Records picked in multi-select mode, kept in step with each record's isSelct flag; every
     * toggle adds or removes exactly one entry, so it holds no duplicates.
     */
    private ArrayList<FileTable> choosedFileTableList = new ArrayList<>();
    //选择的文件
    private FileTable choosedFileTable;

    /**
     * Drawer entry last tapped; null until the drawer is used, and deleteItems uses it to decide
     * which drawer entries to drop.
     */
    private MediaDevice choosedMediaDevice;

    private ArrayList<String> dataDeviceIdList;
    private ArrayList<SipInfo> fileterdataDeviceIdList;
    /**
     * Share button view that anchored the share popup; the back key re-shows the action popup at
     * this view.
     */
    View showView;

    /**
     * Created while the activity is being constructed on the main thread, so the handler delivers
     * its messages there.
     */
    private final MyHandler mHandler = new MyHandler(this);


    /**
     * Holds the activity weakly so a pending message does not keep a finished screen alive, and
     * drops messages once the activity is destroyed.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<MyMediaActivity> mActivity;

        public MyHandler(MyMediaActivity mActivity) {
            this.mActivity = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyMediaActivity myMediaActivity = mActivity.get();
            if (myMediaActivity != null) {
                if (!myMediaActivity.isDestroyed()) {
                    myMediaActivity.handleMessage(msg);
                }
            }
        }
    }

    /**
     * On success, clears the selection, leaves multi-select and closes both popups; on error, only
     * the QQ parameter message stored in errorMsg shows a toast, and any other error is silent.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHARE_COMPLETE:
                choosedFileTableList.clear();
                recoverLayout();
                popupWindow.dismiss();
                sharePop.dismiss();
                break;
            case MSG_SHARE_ERROR:
                if ("qq share must have one param at least".equals(errorMsg)) {
                    Toast.makeText(MyMediaActivity.this, "未安装QQ或版本太低，请检查后分享", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_media);
        initTop();
        // Order matters: initView must come first because initData writes to noDataTv and
        // noDataRl, and timeFilterData must precede deviceidFilterData, which reads mDeviceIdMap
        // that only the first timeFilterData call fills.
        initView();
        initData();
        timeFilterData();
        deviceidFilterData();
    }

    @Override
    protected void initTop() {
        super.initTop();
        setLeftImage(R.drawable.top_back);
        setRightText("筛选");
    }

    @Override
    protected void clickRight() {
        super.clickRight();
        //打开抽屉
        drawerLayout.openDrawer(rightDrawerList);
    }

    private void initView() {

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        rightDrawerList = (ListView) findViewById(R.id.right_drawer);
        noDataRl = findViewById(R.id.layout_no_data);
        noDataTv = (TextView) findViewById(R.id.tv_no_data);

        //监听抽屉里面的事件
        //处理数据的设置
        mFileDeviceAdapter = new FileDeviceAdapter(MyMediaActivity.this, mDeviceList);
        rightDrawerList.setAdapter(mFileDeviceAdapter);
        rightDrawerList.setOnItemClickListener(this);

        mBigRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // 添加分隔线
        DividerDecoration decoration = new DividerDecoration();
        decoration.setSpacing(DeviceUtil.dip2px(this, 2));
        decoration.setColor(getResources().getColor(R.color.line_color));
        mBigRecyclerView.addItemDecoration(decoration);

        // 添加 默认的 item 增删动画
        mBigRecyclerView.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mBigRecyclerView.setLayoutManager(linearLayoutManager);
        // The map is still empty here; timeFilterData fills it and hands it back through setData.
        mFileAdapter = new MyFileAdapter(MyMediaActivity.this, mTimeFileMap);
        mFileAdapter.setOnBeanItemClickListener(mOnBeanItemClickListener);
        mFileAdapter.setOnBeanItemLongClickListener(mOnBeanItemLongClickListener);
        mBigRecyclerView.setAdapter(mFileAdapter);

    }

    private void initData() {
        // A missing extra gives 0, which takes the picture branch.
        mediaType = getIntent().getIntExtra("mediaType", 0);
        if (mediaType == VIDEO_TYPE) {
            setTopTitle(R.string.media_my_video);
            noDataTv.setText(R.string.no_videos);
        } else {
            setTopTitle(R.string.media_my_pic);
            noDataTv.setText(R.string.no_photos);
        }
        noDataTv.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.no_pic_data), null,
                null);
        //先读取数据库中，所有的对应文件类型的数据结构
        fileTableList = DbOperatorUtil.fileTypeQuery(this, mediaType);

        // Published once with the raw query result, then replaced below by the filtered list.
        ConstantsValues.FILE_TABLE_LIST = fileTableList;

        //只保留文件仍然存在的记录，不存在的从数据库删除

        ArrayList<FileTable> fileEmptyTableList = new ArrayList<>();

        // Keeps only records whose file still exists on disk and deletes the rest from the
        // database; with five records and two missing files, three records remain and two
        // deletions run.
        for (int i = 0; i < fileTableList.size(); i++) {
            FileTable fileTable = fileTableList.get(i);
            String filePath = fileTable.getPath();
            File file = new File(filePath);
            if (file.exists()) {
                fileEmptyTableList.add(fileTable);
            } else {
                DbOperatorUtil.deleteFileTable(this, fileTable);
            }
        }
        fileTableList = fileEmptyTableList;
        ConstantsValues.FILE_TABLE_LIST = fileTableList;

        // Shows the empty placeholder when no record survives the existence check.
        if (fileTableList.size() == 0) {
            noDataRl.setVisibility(View.VISIBLE);
        } else {
            noDataRl.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 根据开始日期进行分组和过滤
     */

    private void timeFilterData() {
        if (fileTableList.size() != 0) {
            for (int i = 0; i < fileTableList.size(); i++) {
                FileTable fileTable = fileTableList.get(i);
                String fileTableTimeStr = fileTable.getStartTime();
                // The group key is the first ten characters of the start time, so records whose
                // start times share those characters land in one list in query order; a start time
                // shorter than ten characters makes subSequence throw.
                String fileTableTimeTry = (String) fileTableTimeStr.subSequence(0, 10);
                if (!mTimeFileMap.containsKey(fileTableTimeTry)) {
                    List<FileTable> chileList = new ArrayList<>();
                    chileList.add(fileTable);
                    mTimeFileMap.put(fileTableTimeTry, chileList);
                } else {
                    mTimeFileMap.get(fileTableTimeTry).add(fileTable);
                }
                //设备数据的分组

                if (isFirstFilterData) {
                    // Device grouping runs only during the first call, so this map reflects the
                    // records present at start.
                    String deviceId = fileTable.getDeviceId();
                    if (!mDeviceIdMap.containsKey(deviceId)) {
                        List<FileTable> chileList = new ArrayList<>();
                        chileList.add(fileTable);
                        mDeviceIdMap.put(deviceId, chileList);
                    } else {
                        mDeviceIdMap.get(deviceId).add(fileTable);
                    }
                }

            }
        }
        // The flag is cleared even when the list was empty, so a later call never builds device
        // groups.
        mFileAdapter.setData(mTimeFileMap);
        isFirstFilterData = false;
    }


    /**
     * 根据设备Id进行分组和过滤
     */
    private void deviceidFilterData() {
        // Device ids come in HashMap key order, so the drawer order does not follow the order of
        // the records.
        dataDeviceIdList = new ArrayList<>(mDeviceIdMap.keySet());
        for (int i = 0; i < dataDeviceIdList.size(); i++) {
            String deviceId = dataDeviceIdList.get(i);
            List<FileTable> fileTables = mDeviceIdMap.get(deviceId);
            // A device's display name is the part of its first file name before the first
            // underscore; "door_0001.jpg" gives "door", and a name without an underscore is used
            // whole.
            FileTable fileTable = fileTables.get(0);
            String fileName = fileTable.getFileName();
            String[] split = fileName.split("_");
            MediaDevice mediaDevice = new MediaDevice();
            mediaDevice.deviceId = deviceId;
            mediaDevice.deviceName = split[0];
            mDeviceList.add(mediaDevice);
        }
        // The all-files entry gets only its id; no deviceName is set on it.
        MediaDevice allFile = new MediaDevice();
        allFile.deviceId = ALL_FILE;
        mDeviceList.add(0, allFile);
        mFileDeviceAdapter.setData(mDeviceList);
    }

    /**
     * Hides the right text and the back icon during multi-select, so the popup's buttons are the
     * only actions on screen.
     */
    protected void setTopText() {
        if (isLongClick) {
            tvRight.setVisibility(View.GONE);
            ivBack.setVisibility(View.GONE);
        } else {
            tvRight.setVisibility(View.VISIBLE);
            ivBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves multi-select and clears the flag on every record in fileTableList, but leaves
     * choosedFileTableList alone, so each caller empties it separately.
     */
    protected void recoverLayout() {
        isLongClick = false;
        setTopText();
        for (int i = 0; i < fileTableList.size(); i++) {
            FileTable fileTable = fileTableList.get(i);
            fileTable.isSelct = false;
        }
        mFileAdapter.notifyDataSetChanged();
    }

    //条目点击：多选模式下切换选中状态，否则进入预览

    BaseAdapter.OnBeanItemClickListener mOnBeanItemClickListener = new BaseAdapter.OnBeanItemClickListener() {
        @Override
        public void onBeanItemClick(RecyclerView.ViewHolder holder, View view, int position, FileTable fileTable) {
            // In multi-select a tap toggles the record, and the all-select label follows the
            // count; with four records and all four selected, the label reads "取消全选".
            if (isLongClick) {
                fileTable.isSelct = !fileTable.isSelct;
                if (fileTable.isSelct) {
                    choosedFileTableList.add(fileTable);
                } else {
                    choosedFileTableList.remove(fileTable);
                }
                choosedFileTable = fileTable;
                mFileAdapter.notifyDataSetChanged();

                if (fileTableList.size() == choosedFileTableList.size()) {
                    mAllSelectTv.setText("取消全选");
                } else {
                    mAllSelectTv.setText("全选");
                }
            } else {
                // Outside multi-select, a tap opens the preview for that record.
                choosedFileTable = fileTable;
                goToPreviewActivity();
            }
        }
    };

    /**
     * Request code 1 brings the result back to onActivityResult, which regroups the list from the
     * shared constant.
     */
    private void goToPreviewActivity() {
        Intent mIntent = new Intent(this, PreviewActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("fileTable", choosedFileTable);
        mBundle.putInt("mediaType", mediaType);
        mIntent.putExtras(mBundle);
        startActivityForResult(mIntent, 1);
    }

    /**
     * Uses the same request code 1, so its result is handled like the preview's.
     */
    private void showPic(FileTable fileTable) {
        Intent intent = new Intent(this, ShowPicActivity.class);
        intent.putExtra("mediaInfo", fileTable);
        intent.putExtra("mediaType", mediaType);
        startActivityForResult(intent, 1);
    }

    BaseAdapter.OnBeanItemLongClickListener mOnBeanItemLongClickListener = new BaseAdapter.OnBeanItemLongClickListener() {
        @Override
        public boolean onBeanItemLongClick(RecyclerView.ViewHolder holder, View view, int position, FileTable fileTable) {
            MyLogger.hLog().i("onBeanItemLongClick");
            // Ignored while the share popup is showing; otherwise it enters multi-select and
            // toggles the pressed record, so a second long press on a selected item deselects it.
            if (sharePop == null || !sharePop.isShowing()) {
                isLongClick = true;
                setTopText();
                fileTable.isSelct = !fileTable.isSelct;
                if (fileTable.isSelct) {
                    choosedFileTableList.add(fileTable);
                } else {
                    choosedFileTableList.remove(fileTable);
                }
                choosedFileTable = fileTable;
                mFileAdapter.notifyDataSetChanged();
                // Builds the action popup only when none is showing, so repeated long presses do
                // not stack popups.
                if (popupWindow == null) {
                    showHandlePicPop(view);
                } else {
                    if (!popupWindow.isShowing()) {
                        showHandlePicPop(view);
                    }
                }
            }
            // Returns true to consume the long press, so no ordinary click follows it.
            return true;
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int result, Intent mIntent) {
        // Only RESULT_OK triggers a reload; any other result leaves the list as it was.
        if (result == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    MyLogger.hLog().i("MediaInfoActivity.REQUEST_CODE");
                    // Rereads the list that the opened screen may have changed; the time groups
                    // are rebuilt, but the device groups and the drawer are not.
                    fileTableList = ConstantsValues.FILE_TABLE_LIST;
                    MyLogger.hLog().i("fileTableList.size():" + fileTableList.size());
                    mTimeFileMap.clear();
                    timeFilterData();
                    if (fileTableList.size() == 0) {
                        noDataRl.setVisibility(View.VISIBLE);
                    } else {
                        noDataRl.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_right:
                drawerLayout.openDrawer(rightDrawerList);
                break;
            // rl_draw is the delete action of the popup; it asks for confirmation first, and "否"
            // closes the dialog without changes.
            case R.id.rl_draw:
                if (choosedFileTableList.size() == 0) {
                    Toast.makeText(this, "没有选中要删除的文件", Toast.LENGTH_SHORT).show();
                } else {
                    String deleteTitle;
                    if (mediaType == VIDEO_TYPE) {
                        deleteTitle = "是否删除所选视频";
                    } else {
                        deleteTitle = "是否删除所选图片";
                    }
                    new MyDialog(this).setMessage(deleteTitle).setNegativeButton("否", new MyDialog.ButtonClickListener() {
                        @Override
                        public void onClick(MyDialog dialog, int which) {
                        }
                    }).setPositiveButton("是", new MyDialog.ButtonClickListener() {
                        @Override
                        public void onClick(MyDialog dialog, int which) {
                            deleteItems();
                        }
                    }).show();
                }
                break;
            case R.id.rl_walk:
                // 取消全选和全选
                String mAllSelectText = (String) mAllSelectTv.getText();
                if (mAllSelectText.equals("全选")) {
                    mAllSelectTv.setText("取消全选");
                    selectAllItems(true);
                } else if (mAllSelectText.equals("取消全选")) {
                    mAllSelectTv.setText("全选");
                    selectAllItems(false);
                }
                break;
            // rl_delete acts as the cancel entry: it empties the selection, leaves multi-select
            // and closes the popup.
            case R.id.rl_delete:
                choosedFileTableList.clear();
                recoverLayout();
                popupWindow.dismiss();
                break;
            case R.id.rl_share:
                // The share entry exists only for pictures and needs at least one selected record.
                if (choosedFileTableList.size() == 0) {
                    Toast.makeText(this, "没有选择图片", Toast.LENGTH_SHORT).show();
                } else {
                    showSharePop(v);
                }
                break;
            case R.id.rl_wx:
                // Picks the platform, then shares the paths of all selected records through it.
                plat = ShareSDK.getPlatform(Wechat.NAME);
                showShare(plat.getName());
                break;
            case R.id.rl_qq:
                plat = ShareSDK.getPlatform(QQ.NAME);
                showShare(plat.getName());
                break;
            default:
                break;
        }
    }

    private void showHandlePicPop(View view) {
        // 弹出处理图片的popwind
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_handle_pic, null);
        popupWindow = new CommonPopupWindow(this, contentView);
        mDeleteRl = (RelativeLayout) contentView.findViewById(R.id.rl_draw);
        mShareRl = (RelativeLayout) contentView.findViewById(R.id.rl_share);
        mAllSelectRl = (RelativeLayout) contentView.findViewById(R.id.rl_walk);
        mAllSelectTv = (TextView) contentView.findViewById(R.id.tv_all_select);
        mCancelRl = (RelativeLayout) contentView.findViewById(R.id.rl_delete);

        // 根据类型决定是否显示分享
        if (mediaType == VIDEO_TYPE) {
            // Videos get no share entry; only pictures can reach showSharePop.
            mShareRl.setVisibility(View.GONE);
        } else {
            mShareRl.setVisibility(View.VISIBLE);
        }

        mDeleteRl.setOnClickListener(this);
        mShareRl.setOnClickListener(this);
        mAllSelectRl.setOnClickListener(this);
        mCancelRl.setOnClickListener(this);

        popupWindow.setOutsideNoDismiss();
        popupWindow.show(view, true);
    }

    private void showSharePop(View view) {
        // Closes the action popup and remembers its anchor so the back key can bring it back.
        popupWindow.dismiss();
        showView = view;

        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_share, null);
        sharePop = new CommonPopupWindow(this, contentView);
        mWxRl = (RelativeLayout) contentView.findViewById(R.id.rl_wx);
        mQqRl = (RelativeLayout) contentView.findViewById(R.id.rl_qq);

        mWxRl.setOnClickListener(this);
        mQqRl.setOnClickListener(this);
        sharePop.setOutsideNoDismiss();
        sharePop.show(view, true);
    }

    /**
     * 全选和取消全选
     *
     * @param isAllSelct 是否是全选
     */
    protected void selectAllItems(boolean isAllSelct) {
        //重设当前的文件选择
        choosedFileTableList.clear();
        //需要更改选中的数据的状态。
        for (int i = 0; i < fileTableList.size(); i++) {
            // The selection is rebuilt from scratch: true flags and lists every record, while
            // false clears every flag and leaves the list empty.
            FileTable fileTable = fileTableList.get(i);
            if (isAllSelct) {
                fileTable.isSelct = true;
                choosedFileTableList.add(fileTable);
            } else {
                fileTable.isSelct = false;
            }
        }
        mFileAdapter.notifyDataSetChanged();
    }

    private void deleteItems() {
        // Each selected record is removed from the shown list and from the database before the
        // groups are rebuilt below.
        for (int i = 0; i < choosedFileTableList.size(); i++) {
            // 先删除数据库，以及列表的数据项
            FileTable fileTable = choosedFileTableList.get(i);
            fileTableList.remove(fileTable);
            DbOperatorUtil.deleteFileTable(this, fileTable);
        }
        //如果为空，那么就需要改变当前的筛选栏目，
        if (fileTableList.size() == 0) {
            // When nothing is left, the last chosen drawer device is removed. If no device was
            // ever chosen, or the all-files entry was chosen, every real device is removed and the
            // all-files entry stays at position 0.
            if (choosedMediaDevice == null || ALL_FILE.equals(choosedMediaDevice.deviceId)) {
                mDeviceList.subList(1, mDeviceList.size()).clear();
            } else {
                mDeviceList.remove(choosedMediaDevice);
            }
            mFileDeviceAdapter.setData(mDeviceList);
            noDataRl.setVisibility(View.VISIBLE);
        } else {
            noDataRl.setVisibility(View.GONE);
        }

        // Republishes the shrunk list, regroups it by time, then empties the selection and leaves
        // multi-select.
        ConstantsValues.FILE_TABLE_LIST = fileTableList;
        mTimeFileMap.clear();
        timeFilterData();
        choosedFileTableList.clear();
        recoverLayout();
        popupWindow.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Marks the entry in the drawer, then reloads records from the database, either all of the
        // current type or only those of the chosen device.
        mFileDeviceAdapter.setSelect(position);
        choosedMediaDevice = mDeviceList.get(position);
        // The old list object is emptied before the reload, and ConstantsValues.FILE_TABLE_LIST
        // keeps pointing to it until it is republished below.
        fileTableList.clear();
        mTimeFileMap.clear();
        if (choosedMediaDevice.deviceId.equals(ALL_FILE)) {
            fileTableList = DbOperatorUtil.fileTypeQuery(this, mediaType);
        } else {
            fileTableList = DbOperatorUtil.deviceIdAndFileTypeQuery(getApplicationContext(), choosedMediaDevice.deviceId,
                    mediaType);
        }

        if (fileTableList.size() == 0) {
            noDataRl.setVisibility(View.VISIBLE);
        } else {
            noDataRl.setVisibility(View.GONE);
        }

        ConstantsValues.FILE_TABLE_LIST = fileTableList;
        timeFilterData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in layers: the share popup first, then the action popup, then the screen
        // itself; every other key goes to the superclass.
        boolean flag = true;
        switch (keyCode) {
            //返回键的keyCode为4
            case KeyEvent.KEYCODE_BACK:
                // Closing the share popup re-shows the action popup at the remembered share
                // button.
                if (sharePop != null && sharePop.isShowing()) {
                    sharePop.dismiss();
                    popupWindow.show(showView, true);
                } else if (popupWindow != null && popupWindow.isShowing()) {
                    // Closing the action popup also leaves multi-select and clears every
                    // selection.
                    isLongClick = false;
                    selectAllItems(false);
                    setTopText();
                    popupWindow.dismiss();
                } else {
                    finish();
                }
                break;
            default:
                //交给父类处理
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyLogger.hLog().i("onDestroy");
    }



    private void showShare(String platform) {

        // 根据所选的内容去分享。
        String[] imageArray = new String[choosedFileTableList.size()];

        for (int i = 0; i < choosedFileTableList.size(); i++) {
            FileTable fileTable = choosedFileTableList.get(i);
            imageArray[i] = fileTable.getPath();
        }


        OnekeyShare oks = new OnekeyShare();
        // A platform is set on the share only when a name is given.
        if (platform != null) {
            oks.setPlatform(platform);
        }

        // 禁用sso授权
        oks.disableSSOWhenAuthorize();

        // 执行图文分享
        oks.setImageArray(imageArray);

        // 设置分享事件回调
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // 回调信息，可以在这里获取详细的分享信息
                MyLogger.hLog().i("onComplete ---->  分享成功");
                MyLogger.hLog().i("Thread.currentThread().getName():" + Thread.currentThread().getName());
                // The result is posted to the handler so the list and the popups are updated on
                // the main thread.
                mHandler.sendEmptyMessage(MSG_SHARE_COMPLETE);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                MyLogger.hLog().i("onError ---->  分享失败" + throwable.getStackTrace().toString());
                MyLogger.hLog().i("onError ---->  分享失败" + throwable.getMessage());
                throwable.getMessage();
                throwable.printStackTrace();
                // Stored before posting, so handleMessage can compare the message text.
                errorMsg = throwable.getMessage();
                mHandler.sendEmptyMessage(MSG_SHARE_ERROR);

            }

            @Override
            public void onCancel(Platform platform, int i) {
                // A cancel is only logged; the selection and the popups stay as they are.
                MyLogger.hLog().i("onCancel ---->  分享取消");
            }
        });

        //显示分享菜单
        oks.show(this);
    }

}
