/*
 * Lets the user pick a phone contact and returns its number to the caller. Contacts are read on a
 * background thread and passed to the UI thread through a handler that holds only a weak reference
 * to the activity. They are copied with a pinyin initial, sorted and shown; each text change then
 * filters them by phone digits or by name and pinyin. showDateList always holds the list the
 * adapter shows, so a row position maps to the right contact.
 */
package com.rentelin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tj.telecom.R;
import com.rentelin.adapter.ContactAdapter;
import com.rentelin.domain.ContactInfo;
import com.rentelin.engine.ContactsEngine;
import com.rentelin.help.CharacterParser;
import com.rentelin.help.PinyinComparator;
import com.rentelin.util.MyLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChooseContactsActivity extends BaseActivity {

	private ListView sortListView;
	private EditText mClearEditText;
	private List<ContactInfo> sourceDateList = new ArrayList<ContactInfo>();
	// 当前列表中显示的数据
	private List<ContactInfo> showDateList = new ArrayList<ContactInfo>();
	private ContactAdapter adapter;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private TextView tvNoFriends;
	private String searchHintStr;
	private View ll_loading;

	/**
	 * The weak reference lets a finished activity be collected while a load is still running;
	 * messages that arrive after it is destroyed are dropped.
	 */
	private static class MyHandler extends Handler {
		WeakReference<ChooseContactsActivity> wr;

		public MyHandler(ChooseContactsActivity activity) {
			wr = new WeakReference<ChooseContactsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChooseContactsActivity activity = wr.get();
			if (activity != null && !activity.isDestroyed()) {
				activity.handlerMessage(msg);
			}
		}
	}

	private void handlerMessage(Message msg) {
		switch (msg.what) {
		// what -1 carries the loaded contact list; the hint counts the raw list, so with 10
		// contacts of which 2 have no name the hint says 10 while the list shows 8.
		case -1:
			List<ContactInfo> list = (List<ContactInfo>) msg.obj;
			sourceDateList = filledData(list);
			Collections.sort(sourceDateList, pinyinComparator);
			adapter.setDatas(sourceDateList);
			showDateList = sourceDateList;
			ll_loading.setVisibility(View.GONE);
			searchHintStr = getResources().getString(R.string.contact_search_hint);
			mClearEditText.setHint(String.format(searchHintStr,list.size()));
			break;
		}
	}

	/**
	 * Created while the activity is being built on the UI thread, so handlerMessage runs there.
	 */
	public MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friends);
		initViews();
		initData();
	}

	private void initViews() {
		initTop();

		setTitle("添加通信录好友");
		setLeftImage(R.drawable.top_back);

		tvNoFriends = (TextView) findViewById(R.id.title_layout_no_friends);
		ll_loading = findViewById(R.id.ll_loading);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		adapter = new ContactAdapter(this, new ArrayList<ContactInfo>());
		adapter.setOnItemClickListener(new ContactAdapter.OnItemClickListener() {

			@Override
			public void onClick(View v, int position) {
				switch (v.getId()) {
				case R.id.add_btn:
					Intent intent = new Intent();
					// position indexes showDateList, which filterData sets to the same list it
					// gives the adapter.
					intent.putExtra("phoneNum", showDateList.get(position).getPhone());
					setResult(RESULT_OK, intent);
					finish();
					break;

				default:
					break;
				}
			}
		});
		sortListView.setAdapter(adapter);
		mClearEditText = (EditText) findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filtering runs on every edit; clearing the box restores the full sorted list.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initData() {
		loadContactData();
	}

	private void loadContactData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The contacts query runs off the UI thread, and the result is posted with what
				// -1.
				List<ContactInfo> contactsList = ContactsEngine.getContactsList(ChooseContactsActivity.this);
				mHandler.obtainMessage(-1, contactsList).sendToTarget();
			}
		}).start();
	}

	/**
	 * 为ListView填充数据
	 */
	private List<ContactInfo> filledData(List<ContactInfo> date) {
		// Each contact is copied into a new ContactInfo, and contacts with an empty name are
		// dropped. The sort letter is the first letter of the pinyin form in upper case, such as
		// "Z" for a name whose pinyin starts with "zh", or "#" when that character is not A to Z.
		List<ContactInfo> mSortList = new ArrayList<ContactInfo>();

		for (int i = 0; i < date.size(); i++) {
			ContactInfo sortModel = new ContactInfo();
			sortModel.setName(date.get(i).getName());
			sortModel.setPhone(date.get(i).getPhone());
			System.out.println("date.get(i):" + date.get(i));
			// 汉字转换成拼音
			String name = date.get(i).getName();
			if (!TextUtils.isEmpty(name)) {
				String sortString = characterParser.getSelling(date.get(i).getName()).substring(0, 1).toUpperCase(Locale.getDefault());
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					sortModel.setSortLetters(sortString.toUpperCase(Locale.getDefault()));
				} else {
					sortModel.setSortLetters("#");
				}
				mSortList.add(sortModel);
				MyLogger.hLog().i("sortModel:" + sortModel);
			}
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		List<ContactInfo> filterDateList = new ArrayList<ContactInfo>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = sourceDateList;
			tvNoFriends.setVisibility(View.GONE);
		} else {
			filterDateList.clear();
			// Input made only of digits is matched against phone numbers anywhere in the number,
			// so "13" matches "0138…". Any other input matches a name that contains it, a pinyin
			// form that starts with it ignoring case, or characterParser.contains.
			Pattern p = Pattern.compile("[0-9]*");
			Matcher m = p.matcher(filterStr);
			if(m.matches()){
				for (ContactInfo sortModel : sourceDateList) {
					String phoneNum = sortModel.getPhone();
					if (phoneNum != null && (phoneNum.startsWith(filterStr) || phoneNum.contains(filterStr))) {
						filterDateList.add(sortModel);
					}
				}
			} else {
				for (ContactInfo sortModel : sourceDateList) {
					String name = sortModel.getName();
					if(name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).toUpperCase().startsWith(filterStr.toString().toUpperCase())
							|| characterParser.contains(name, filterStr.toString().toUpperCase(),false)){
						filterDateList.add(sortModel);
					}
				}
			}

		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.setDatas(filterDateList);
		showDateList = filterDateList;

		// The no-friends label is shown only when the filter leaves no contacts.
		if (filterDateList.size() == 0) {
			tvNoFriends.setVisibility(View.VISIBLE);
		} else {
			tvNoFriends.setVisibility(View.GONE);
		}
	}
}
