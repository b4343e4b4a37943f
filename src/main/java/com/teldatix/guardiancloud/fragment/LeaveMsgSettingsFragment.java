/*
 * Manages up to four contact slots for one device, identified by mDid, and a picker of members to
 * fill them. Each resume sends two JSON POSTs to the app server. One fills the slots from
 * mContactList and the other fills mMemberList, which backs the picker's adapter. Tapping a slot
 * records its index in selectLocatIndex and opens the picker; confirming a row sends an add
 * request for that slot. Long-pressing a filled slot asks to delete it. Add and delete both post
 * numbered messages to the inherited mHandler around their request. A separate image path picks or
 * captures a photo, crops it, writes it as a JPEG and uploads it as a multipart form.
 */
package com.teldatix.guardiancloud.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.util.CheckUtil;
import com.teldatix.guardiancloud.util.FileUtil;
import com.teldatix.guardiancloud.util.ImageUtil;
import com.teldatix.guardiancloud.util.PermissionUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as the tap and long-press listener for all four slot layouts. mHandler and showToast are
 * used here without being declared in this class, so they come from the base class chain.
 */
public class LeaveMsgSettingsFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {


    private static final String TAG = "LeaveMsgSettingsFragment";

    private static final int MAX_SECELT = 4;

    private AlertDialog mDelDialog;

    /**
     * Device id sent as "did" in every request body this fragment builds; it stays 0 when the
     * fragment is created with no arguments.
     */
    int mDid = 0;

    /**
     * Slot views come in four groups; slot n matches a contact's friendid n and a selectLocatIndex
     * of n.
     */
    LinearLayout chat_one_layout;
    TextView chat_one_text;
    ImageView chat_one_image;

    LinearLayout chat_two_layout;
    ImageView chat_two_image;
    TextView chat_two_text;

    LinearLayout chat_three_layout;
    TextView chat_three_text;
    ImageView chat_three_image;

    LinearLayout chat_four_layout;
    TextView chat_four_text;
    ImageView chat_four_image;
    String accountId;
    /**
     * Request codes chain the image path: a gallery pick or a camera capture both lead to a crop
     * started with PHOTO_CROP_DONE, and that crop's result leads to uploadFile.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_CROP_DONE = 3;
    /**
     * uploadFile deletes the file with this name before writing a new file under a freshly
     * generated name, which it then stores here.
     */
    private String phone_file_name = "";

    /**
     * Holds the full reply text of the last successful upload and is reset to "" after a failed
     * one.
     */
    String mTempUploadPath = "";

    /**
     * Subdirectory appended both to the cache dir in camera() and to the external files dir in
     * uploadFile.
     */
    private static final String FILEDIR = "/Watch/";

    /**
     * The Android framework recreates fragments through the no-argument constructor, so the device
     * id is also kept in the arguments, which it restores; onCreate reads it back from there.
     */
    public LeaveMsgSettingsFragment(int did) {
        this.mDid = did;
        Bundle args = new Bundle();
        args.putInt("DEV_DID", did);
        setArguments(args);
    }


    /**
     * Used when the framework recreates the fragment; mDid is then restored from the arguments in
     * onCreate.
     */
    public LeaveMsgSettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every slot layout gets this fragment as its click and long-click listener, so onClick
        // and onLongClick tell the slots apart by view id and by tag.
        View rootView = inflater.inflate(R.layout.fragment_leave_msg, container, false);
        chat_one_layout = rootView.findViewById(R.id.chat_one_layout);
        chat_one_layout.setOnClickListener(this);
        chat_one_layout.setOnLongClickListener(this);
        chat_one_image = rootView.findViewById(R.id.chat_one_image);
        chat_one_text = rootView.findViewById(R.id.chat_one_text);

        chat_two_layout = rootView.findViewById(R.id.chat_two_layout);
        chat_two_layout.setOnClickListener(this);
        chat_two_layout.setOnLongClickListener(this);
        chat_two_image = rootView.findViewById(R.id.chat_two_image);
        chat_two_text = rootView.findViewById(R.id.chat_two_text);

        chat_three_layout = rootView.findViewById(R.id.chat_three_layout);
        chat_three_layout.setOnClickListener(this);
        chat_three_layout.setOnLongClickListener(this);
        chat_three_image = rootView.findViewById(R.id.chat_three_image);
        chat_three_text = rootView.findViewById(R.id.chat_three_text);

        chat_four_layout = rootView.findViewById(R.id.chat_four_layout);
        chat_four_layout.setOnClickListener(this);
        chat_four_layout.setOnLongClickListener(this);
        chat_four_image = rootView.findViewById(R.id.chat_four_image);
        chat_four_text = rootView.findViewById(R.id.chat_four_text);
        // A new handler is made for each created view, bound to the current activity.
        mHandler = new MyHandler(getActivity());

        // Read with a null default, so accountId is null when no "userid" preference is stored.
        accountId = Util.getPrefKeyValue("userid", null);
        // Resets the tracked name each time the view is built, so uploadFile's first delete
        // targets this fixed name.
        phone_file_name = "phone_file_name" + ".JPEG";


        // The root of the inflated layout is cast straight to ListView, so that layout's root
        // element must itself be the list.
        View view = View.inflate(this.getActivity(), R.layout.dialog_select_member_list, null);
        mMemberlistView = (ListView) view;
        // A picker dialog built around the list of an earlier view of this fragment is dropped, so
        // showMemberPicker builds it again around this list and its adapter.
        mMemberListDialog = null;
        // The adapter holds the same ArrayList instance as mMemberList, so clearing or filling
        // mMemberList and then calling notifyDataSetChanged is how the picker rows are updated.
        mMemberlistView.setAdapter(mAdapter = new MemberListAdapter(mMemberList));
        mMemberlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows already shown as added ignore taps. Any other tap makes the choice single:
                // every entry is unchecked, then only the tapped one is checked. For example,
                // tapping row 2 after row 0 leaves only row 2 checked and sets mLastSelected to 2.
                if (mMemberList.get(i).isAdded) {
                    return;
                }
                Iterator<SelectUser> iterator = mMemberList.iterator();
                while (iterator.hasNext()) {
                    iterator.next().isChecked = false;
                }
                mMemberList.get(i).isChecked = true;
                mAdapter.notifyDataSetChanged();
                mLastSelected = i;
            }
        });


        return rootView;
    }

    /**
     * Slot 1 to 4 that was tapped last, and 0 before any tap. It is set before the picker opens,
     * and the picker's confirm button reads it as the friendid sent by addChatContact.
     */
    int selectLocatIndex = 0;

    @Override
    public void onClick(View view) {
        // A view id other than the four slots leaves the previous index in place and still opens
        // the picker.
        int vId = view.getId();
        if (vId == R.id.chat_one_layout) {
            selectLocatIndex = 1;
        } else if (vId == R.id.chat_two_layout) {
            selectLocatIndex = 2;
        } else if (vId == R.id.chat_three_layout) {
            selectLocatIndex = 3;
        } else if (vId == R.id.chat_four_layout) {
            selectLocatIndex = 4;
        }
        showMemberPicker();
    }

    @Override
    public boolean onLongClick(View view) {
        // The tag is set only by updateLeaveChatView and is cleared by clearALLLeaveChatView, so a
        // long press on an empty slot does nothing. The long press is consumed, so it never also
        // counts as a tap that opens the picker.
        SelectUser selectUser = (SelectUser) view.getTag();
        if (selectUser != null) {
            showDelContactDialog(selectUser);
        }
        return true;
    }

    /**
     * Puts every slot back to the default picture and an empty name, and clears each tag so that
     * onLongClick finds nothing to delete.
     */
    public void clearALLLeaveChatView() {
        chat_one_image.setImageResource(R.drawable.default_man_img);
        chat_one_text.setText("");
        chat_one_layout.setTag(null);

        chat_two_image.setImageResource(R.drawable.default_man_img);
        chat_two_text.setText("");
        chat_two_layout.setTag(null);

        chat_three_image.setImageResource(R.drawable.default_man_img);
        chat_three_text.setText("");
        chat_three_layout.setTag(null);

        chat_four_image.setImageResource(R.drawable.default_man_img);
        chat_four_text.setText("");
        chat_four_layout.setTag(null);
    }

    /**
     * friendid chooses the slot, and a value outside 1 to 4 changes nothing. A head image is
     * loaded only for a non-empty URL; otherwise the slot keeps its current picture, which is the
     * default one after clearALLLeaveChatView. For example, friendid 3 with an empty head sets
     * only the third slot's name and tag.
     */
    public void updateLeaveChatView(SelectUser userInfo) {
        if (userInfo.friendid == 1) {
            if (userInfo.head != null && userInfo.head.length() > 0) {
                Picasso.get().load(userInfo.head).into(chat_one_image);
            }
            chat_one_text.setText(userInfo.name);
            chat_one_layout.setTag(userInfo);
        } else if (userInfo.friendid == 2) {
            if (userInfo.head != null && userInfo.head.length() > 0) {
                Picasso.get().load(userInfo.head).into(chat_two_image);
            }
            chat_two_text.setText(userInfo.name);
            chat_two_layout.setTag(userInfo);
        } else if (userInfo.friendid == 3) {
            if (userInfo.head != null && userInfo.head.length() > 0) {
                Picasso.get().load(userInfo.head).into(chat_three_image);
            }
            chat_three_text.setText(userInfo.name);
            chat_three_layout.setTag(userInfo);
        } else if (userInfo.friendid == 4) {
            if (userInfo.head != null && userInfo.head.length() > 0) {
                Picasso.get().load(userInfo.head).into(chat_four_image);
            }
            chat_four_text.setText(userInfo.name);
            chat_four_layout.setTag(userInfo);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the device id from the arguments, so both constructors end with the same mDid
        // when "DEV_DID" was set.
        if (getArguments() != null) {
            mDid = getArguments().getInt("DEV_DID", 0);
        }

        HealthDayLog.i(TAG, "onCreate ======>");
    }

    @Override
    public void onDestroy() {
        HealthDayLog.d(TAG, "-->onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        HealthDayLog.d(TAG, "-->onResume");
        super.onResume();
        // Refreshing on every resume reloads both the slots and the picker list each time the page
        // comes back into view.
        updateSdSummary();

    }

    /**
     * 更新相关界面信息
     */
    public void updateSdSummary() {
        // The two requests run side by side, and their replies can arrive in either order. The
        // added marks set when the member list arrives use whatever mContactList holds at that
        // moment, and showMemberPicker recomputes them each time the picker opens.
        getLeaveContactList();
        getMemberSelectList();
    }

    /**
     * Builds a new dialog on each call that shows the contact's head, name and account. The
     * confirm button sends the delete request for that contact's slot, and the neutral button only
     * dismisses.
     */
    private void showDelContactDialog(final SelectUser userInfo) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle("是否删除该联系人");

        View view = View.inflate(getActivity(), R.layout.item_contact_view, null);
        ImageView iconView = view.findViewById(R.id.iv_head);
        TextView nameView = view.findViewById(R.id.tv_name);
        TextView phoneView = view.findViewById(R.id.tv_phone);

        if (userInfo.head != null && userInfo.head.length() > 0) {
            Picasso.get().load(userInfo.head).into(iconView);
        }
        nameView.setText(userInfo.name);
        phoneView.setText(userInfo.user);

        builder.setView(view);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delChatContact(userInfo);
                dialog.dismiss();
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    private ArrayList<SelectUser> mMemberList = new ArrayList<>();
    private ListView mMemberlistView;
    private AlertDialog mMemberListDialog;
    private MemberListAdapter mAdapter;
    private int mLastSelected = -1;


    /**
     * 重置选择列表
     */
    private void resetSelectMemberList() {
        // For each member, clears its check and marks it added when any slot contact has the same
        // uid. For example, a member with uid 17 is greyed out while some slot holds uid 17.
        // isAdded is only ever set to true here; entries rebuilt by getMemberSelectList start out
        // false.
        for (SelectUser selectUser : mMemberList) {
            selectUser.isChecked = false;
            for (SelectUser user : mContactList) {
                if (user.uid == selectUser.uid) {
                    selectUser.isAdded = true;
                }
            }
        }
        // With no row chosen, pressing confirm without a fresh tap adds nothing.
        mLastSelected = -1;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 联系人选择列表
     */
    private void showMemberPicker() {
        resetSelectMemberList();
        // The dialog is built only once per fragment view and reused, because mMemberlistView is
        // one View instance that can only be attached to one parent; building a second dialog
        // around it would try to attach it again.
        if (mMemberListDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("请选择联系人");
            builder.setView(mMemberlistView);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Adds only when a row was tapped after the picker opened, using the slot
                    // index recorded by onClick.
                    if (mLastSelected > -1) {
                        HealthDayLog.i(TAG, "=showMemberPicker==locateIndex=====" + selectLocatIndex);
                        addChatContact(mMemberList.get(mLastSelected), selectLocatIndex);
                    }
                    mMemberListDialog.dismiss();
                }
            });
            builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mMemberListDialog.dismiss();
                }
            });
            mMemberListDialog = builder.create();
        }
        mMemberListDialog.show();
    }


    //---------------------------------------------
    //---------         网络请求数据                ---------
    //---------------------------------------------

    /**
     * 获取家人亲友 chat成员列表
     */
    private void getMemberSelectList() {
        // Empties the list and tells the adapter at once, so the picker never shows a row count
        // that no longer matches the list while the request is pending.
        mMemberList.clear();
        mAdapter.notifyDataSetChanged();

        String jsonData;
        JSONObject body;
        try {
            // The base envelope comes from HealthDayApplication with code 203, and only "did" is
            // added under "body".
            JSONObject info = HealthDayApplication.getBaseJson(203);

            body = new JSONObject();
            body.put("did", mDid);
            info.put("body", body);

            jsonData = info.toString();
            HealthDayLog.i(TAG, "=getMemberList=jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, "=getMemberList=e=" + e.toString());
            return;
        }
        StringEntity mStringEntity;
        try {
            mStringEntity = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "=getMemberList=e=" + e.toString());
            return;
        }

        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, mStringEntity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                String result;
                // An empty reply leaves the picker list empty without any message.
                if (responseBytes.length > 0) {
                    result = new String(responseBytes);
                    HealthDayLog.i(TAG, "=getMemberList=onSuccess====" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        // Only status 0 with a non-null "list" fills the picker. Every entry needs
                        // all six keys; a missing one throws, shows the parsing toast, and keeps
                        // the entries parsed before it.
                        if (status == 0) {
                            JSONObject box = jsonObject.getJSONObject("body");
                            if (box.has("list") && !box.isNull("list")) {
                                JSONArray jsonArray = box.getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);

                                    SelectUser selectUser = new SelectUser();
                                    selectUser.user = object.getString("useraccount");
                                    selectUser.uid = object.getInt("uid");
                                    selectUser.type = object.getInt("type");
                                    selectUser.name = object.getString("name");
                                    selectUser.fullname = object.getString("fullname");
                                    selectUser.head = object.getString("head");

                                    mMemberList.add(selectUser);
                                }
                                // Marks added members against the current slot contacts and
                                // notifies the adapter, which is the only place the new rows are
                                // shown.
                                resetSelectMemberList();
                            }
                        }
                    } catch (JSONException e) {
                        showToast(R.string.data_parsing_exception);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                HealthDayLog.i(TAG, "=getMemberList=onFailure====");
                showToast(R.string.network_connect_error_txt);
            }
        });
    }

    /**
     * One record serves both lists. friendid is filled only for slot contacts and fullname only
     * for picker members, while isChecked and isAdded matter only to the picker.
     */
    class SelectUser {
        String user;
        int uid;
        int type;
        int friendid;
        String name;
        String fullname;
        String head;
        boolean isChecked = false;
        boolean isAdded = false;

        @Override
        public String toString() {
            return "SelectUser{" +
                    "user='" + user + '\'' +
                    ", uid=" + uid +
                    ", type=" + type +
                    ", friendid=" + friendid +
                    ", name='" + name + '\'' +
                    ", fullname='" + fullname + '\'' +
                    ", head='" + head + '\'' +
                    ", isChecked=" + isChecked +
                    ", isAdded=" + isAdded +
                    '}';
        }
    }

    /**
     * Current slot occupants as last received; resetSelectMemberList checks members against them
     * by uid.
     */
    private ArrayList<SelectUser> mContactList = new ArrayList<>();

    private void getLeaveContactList() {
        // Cleared before the request, so until the reply arrives no member counts as added.
        mContactList.clear();

        String jsonData;
        JSONObject body;
        try {
            JSONObject info = HealthDayApplication.getBaseJson(209);

            body = new JSONObject();
            body.put("did", mDid);
            info.put("body", body);

            jsonData = info.toString();
            HealthDayLog.i(TAG, "getLeaveContactList jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        StringEntity mStringEntity;
        try {
            mStringEntity = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        // Slots are blanked before the request, so they stay empty until a reply fills them entry
        // by entry.
        clearALLLeaveChatView();
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, mStringEntity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                String result;
                if (responseBytes.length > 0) {
                    result = new String(responseBytes);
                    HealthDayLog.i(TAG, "=getLeaveContactList=onSuccess====" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        // A non-zero status clears every slot. On a parse error the slots are
                        // cleared too, but mContactList keeps the entries parsed before the error.
                        if (status == 0) {
                            JSONObject box = jsonObject.getJSONObject("body");
                            if (box.has("list") && !box.isNull("list")) {
                                JSONArray jsonArray = box.getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);

                                    SelectUser userInfo = new SelectUser();
                                    userInfo.user = object.getString("useraccount");
                                    userInfo.uid = object.getInt("uid");
                                    userInfo.type = object.getInt("type");
                                    userInfo.friendid = object.getInt("friendid");
                                    userInfo.name = object.getString("name");
                                    userInfo.head = object.getString("headurl");
                                    mContactList.add(userInfo);

                                    // Each parsed entry goes straight into its slot, so a later
                                    // entry with the same friendid overwrites an earlier one in
                                    // the view.
                                    updateLeaveChatView(userInfo);
                                }
                            }
                        } else {
                            //删除所有联系人
                            clearALLLeaveChatView();
                        }
                    } catch (JSONException e) {
                        showToast(R.string.data_parsing_exception);
                        clearALLLeaveChatView();
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                // Any failure shows the network toast and leaves all four slots blank.
                HealthDayLog.i(TAG, "=getLeaveContactList=onFailure====" + error.toString());
                showToast(R.string.network_connect_error_txt);
                clearALLLeaveChatView();
            }
        });
    }

    /**
     * 添加 联系人
     */
    private void addChatContact(final SelectUser userInfo, final int locateIndex) {
        // The body carries the slot index as friendid together with the member's uid, account,
        // type and head URL. For type 3 the member's fullname is sent as the name, and for other
        // types its name. For example, a type 3 member with name "A" and fullname "B" is sent with
        // "name":"B".
        String jsonData;
        JSONObject body;
        try {
            /**
             * 发送消息到设备端
             */
            JSONObject info = HealthDayApplication.getBaseJson(207);
            body = new JSONObject();
            body.put("did", mDid);
            HealthDayLog.i(TAG, "addChatContact locateIndex=" + locateIndex);
            body.put("friendid", locateIndex);
            body.put("uid", userInfo.uid);
            body.put("useraccount", userInfo.user);
            body.put("type", userInfo.type);
            if (userInfo.type == 3) {
                body.put("name", userInfo.fullname);
            } else {
                body.put("name", userInfo.name);
            }
            body.put("headurl", userInfo.head);
            info.put("body", body);
            jsonData = info.toString();
            HealthDayLog.i(TAG, "addChatContact jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        StringEntity mStringEntity;
        try {
            mStringEntity = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        final String progress = getActivity().getString(R.string.sending_to_watch);
        // Message 1 is queued 800 ms ahead of the request. Each outcome below then posts either 3
        // (status 0) or 2 (any other result, an empty reply, or a failure). A reply that comes
        // after the page was left posts nothing.
        mHandler.sendEmptyMessageDelayed(1, 800L);
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, mStringEntity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                if (getActivity() == null) {
                    return; // the page was left before the reply came
                }
                String result;
                if (responseBytes.length > 0) {
                    result = new String(responseBytes);
                    HealthDayLog.i(TAG, "=addChatContact=onSuccess====" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        if (status == 0) {
                            // Status 0 posts message 3 with a "MSG_CONTENT" string. Status 12
                            // posts 2 with the watch-not-online toast, and any other status posts
                            // 2 with the set-failed toast.
                            Message message = mHandler.obtainMessage(3);
                            Bundle bundle = new Bundle();
                            bundle.putString("MSG_CONTENT", getActivity().getString(R.string.sending_to_watch));
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        } else if (status == 12) {
                            mHandler.sendEmptyMessage(2);
                            showToast(R.string.watch_not_online);
                        } else {
                            mHandler.sendEmptyMessage(2);
                            showToast(R.string.set_fail);
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON, or that lacks an int "status", also ends
                        // in message 2.
                        mHandler.sendEmptyMessage(2);
                        showToast(R.string.data_parsing_exception);
                        e.printStackTrace();
                    }
                } else {
                    mHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                HealthDayLog.i(TAG, "=addChatContact=onFailure====");
                mHandler.sendEmptyMessage(2);
                showToast(R.string.set_fail);
            }
        });
    }

    /**
     * A delete names the slot by friendid and type together with the device; it does not send the
     * contact's uid.
     */
    private void delChatContact(final SelectUser userInfo) {
        String jsonData;
        JSONObject body;
        try {
            JSONObject info = HealthDayApplication.getBaseJson(208);

            body = new JSONObject();
            body.put("did", mDid);
            body.put("friendid", userInfo.friendid);
            body.put("type", userInfo.type);
            info.put("body", body);
            jsonData = info.toString();
            HealthDayLog.i(TAG, "=delChatContact=jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, "=delChatContact=e=" + e.toString());
            return;
        }
        StringEntity mStringEntity;
        try {
            mStringEntity = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "=delChatContact=e=" + e.toString());
            return;
        }

        final String progress = getActivity().getString(R.string.sending_to_watch);
        // Uses the same pattern as addChatContact: message 1 delayed by 800 ms, then 3 on status 0
        // or 2 on any other outcome while the page is still shown.
        mHandler.sendEmptyMessageDelayed(1, 800L);
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, mStringEntity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                if (getActivity() == null) {
                    return; // the page was left before the reply came
                }
                String result;
                if (responseBytes.length > 0) {
                    result = new String(responseBytes);
                    HealthDayLog.i(TAG, "=delChatContact=onSuccess====" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        if (status == 0) {
                            Message message = mHandler.obtainMessage(3);
                            Bundle bundle = new Bundle();
                            bundle.putString("MSG_CONTENT", getActivity().getString(R.string.sending_to_watch));
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        } else if (status == 12) {
                            mHandler.sendEmptyMessage(2);
                            showToast(R.string.watch_not_online);
                        } else {
                            mHandler.sendEmptyMessage(2);
                            showToast(R.string.set_fail);
                        }
                    } catch (JSONException e) {
                        // The parsing toast comes before message 2 here, which is the reverse of
                        // addChatContact; both end in message 2.
                        showToast(R.string.data_parsing_exception);
                        mHandler.sendEmptyMessage(2);
                        e.printStackTrace();
                    }
                } else {
                    mHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                HealthDayLog.i(TAG, "=delChatContact=onFailure====");
                mHandler.sendEmptyMessage(2);
                showToast(R.string.set_fail);
            }
        });
    }


    /**
     * Reads directly from the shared member list, so its row count always equals
     * mMemberList.size(), and each item id is the row position.
     */
    class MemberListAdapter extends BaseAdapter {

        private ArrayList<SelectUser> selectUserList;

        public MemberListAdapter(ArrayList<SelectUser> selectUserList) {
            this.selectUserList = selectUserList;
        }

        @Override
        public int getCount() {
            return selectUserList.size();
        }

        @Override
        public SelectUser getItem(int i) {
            return selectUserList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View view;
            ViewHolder viewHolder;
            // Row views are reused through the holder kept in their tag. Every branch below sets
            // both the visibility and the background, so a reused row never keeps another member's
            // checked or added look.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(getActivity(), R.layout.item_contact_view, null);

                viewHolder.iv_head = view.findViewById(R.id.iv_head);
                viewHolder.tv_name = view.findViewById(R.id.tv_name);
                viewHolder.tv_phone = view.findViewById(R.id.tv_phone);
                viewHolder.iv_checked = view.findViewById(R.id.iv_checked);
                viewHolder.tv_added = view.findViewById(R.id.tv_added);

                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            SelectUser user = selectUserList.get(position);
            // Added members get a grey background and the added label, matching the tap guard in
            // the item listener.
            if (user.isAdded) {
                viewHolder.tv_added.setVisibility(View.VISIBLE);
                view.setBackgroundColor(Color.GRAY);
            } else {
                viewHolder.tv_added.setVisibility(View.GONE);
                view.setBackgroundColor(Color.WHITE);
            }

            // The head image is loaded only for a non-empty URL.
            if (user.head != null && user.head.length() > 0) {
                Picasso.get().load(user.head).into(viewHolder.iv_head);
            }
            viewHolder.tv_name.setText(user.name);
            viewHolder.tv_phone.setText(user.user);
            if (user.isChecked) {
                viewHolder.iv_checked.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_checked.setVisibility(View.GONE);
            }
            return view;
        }

        class ViewHolder {
            ImageView iv_head;
            TextView tv_name;
            TextView tv_phone;
            ImageView iv_checked;
            TextView tv_added;
        }
    }

    private Bitmap bitmap;
    private Uri tmpFileUri;
    private File tempFile;


    /**
     * Picks any image type; the result comes back to onActivityResult as PHOTO_REQUEST_GALLERY.
     */
    public void gallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * Asks for camera permission under request code 100 and returns while it is not granted.
     * onRequestPermissionsResult then calls camera() again once the user grants it.
     */
    public void camera() {
        String[] perms = {Manifest.permission.CAMERA};
        PermissionUtil.requestPermissions(getContext(), perms, 100);
        if (!EasyPermissions.hasPermissions(getContext(), perms)) {
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储

        if (CheckUtil.hasSdcard()) {

            File cateDir = new File(getContext().getCacheDir() + FILEDIR);
            if (!cateDir.exists()) {
                cateDir.mkdirs();
            }
            // The capture is written to a new MediaStore image entry. Its uri is kept in
            // tmpFileUri for the crop step, and the write-grant flag lets the camera app write to
            // it.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "cropped_image.jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            tmpFileUri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpFileUri);
        }
        this.getActivity().setResult(Activity.RESULT_OK);
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A gallery result is sent to cropping whenever it carries an intent, using the picked
        // image's uri.
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            if (intent != null) {
                startActivityForResult(ImageUtil.cropProfilePic(intent.getData()), PHOTO_CROP_DONE);
            }
        } else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // tmpFileUri is set only when hasSdcard() was true in camera(), so the crop uses it
            // under the same check. A cancelled camera or crop does nothing.
            if (CheckUtil.hasSdcard()) {
                startActivityForResult(ImageUtil.cropProfilePic(tmpFileUri), PHOTO_CROP_DONE);
            } else {
                showToast(R.string.sdcard_not_exist_or_space_available);
            }
        } else if (requestCode == PHOTO_CROP_DONE && resultCode == Activity.RESULT_OK) {
            try {
                bitmap = null;
                // On devices whose manufacturer string equals this value, the cropped image is
                // read back from FileUtil's public temp uri. Elsewhere it is read from the "data"
                // extra of the crop result.
                if (Build.MANUFACTURER.equals("Xiaomi")) {
                    // 高清剪切处理
                    bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), FileUtil.getLocalPublicTmpPicUri());
                } else {
                    Bundle extras = intent.getExtras();
                    if (extras != null)
                        bitmap = extras.getParcelable("data");
                }
                // A missing bitmap shows the crop-failed toast instead of uploading.
                if (bitmap != null) {
                    uploadFile(bitmap);
                } else {
                    showToast(R.string.pic_cut_failed);
                }
            } catch (Exception e) {
                // Failures while reading the bitmap or starting the upload, including exceptions
                // thrown by uploadFile, are only printed.
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 100 belongs to camera(): a grant restarts the capture and a denial shows a toast.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100) {
            if (EasyPermissions.hasPermissions(getContext(), permissions)) {
                camera();
            } else {
                showToast(R.string.permission_denied);
            }
        }
    }

    /**
     * Remembers the tapped image view in currentHead so the upload reply can show the new picture
     * there. Choice 0 opens the gallery and any other choice opens the camera.
     */
    private class HeadImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            currentHead = (ImageView) view;

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(R.array.wearer_head_img_from, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int indexOfChoice) {
                    if (indexOfChoice == 0) {
                        gallery();
                    } else {
                        camera();
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }

            });
            builder.create().show();
        }
    }

    private ImageView currentHead;
    private ImageView iv_head1, iv_head2, iv_head3, iv_head4;
    private EditText et_name1, et_name2, et_name3, et_name4;
    private EditText et_phone1, et_phone2, et_phone3, et_phone4;
    /**
     * Each URL receives the uploaded image's address when currentHead is the matching image view.
     */
    private String headUrl1, headUrl2, headUrl3, headUrl4;

    /**
     * Writes the bitmap as a quality-100 JPEG into the external files dir plus FILEDIR, then posts
     * it as the multipart field "uploadfile". The name is Math.random()*1000 followed by "_" and
     * the current time in milliseconds, for example "437.218..._<millis>.JPEG". The random part is
     * a double, so the name contains a dot before the underscore.
     */
    public void uploadFile(final Bitmap bitmap) throws Exception {
        HealthDayLog.i("uploadFile", " ====call===" + getContext().getExternalFilesDir(null));
        final File savePath = new File(getContext().getExternalFilesDir(null) + FILEDIR);
        if (!savePath.exists()) {
            // mkdir creates only the last level, which works because getExternalFilesDir returns a
            // directory it has already created.
            savePath.mkdir();
        }
        // Removes the previously written JPEG by its stored name, so a single upload file is kept
        // in this directory at a time.
        File oldFile = new File(savePath.getPath(), phone_file_name);
        HealthDayLog.i("uploadFile", " ====call===" + oldFile.getPath());
        if (oldFile.exists()) {
            oldFile.delete();
        }

        phone_file_name = Math.random() * 1000 + "_" + new Date().getTime() + ".JPEG";
        final File temp = new File(savePath.getPath(), phone_file_name);
        HealthDayLog.i("uploadFile", " ====call===" + temp.getPath());
        FileOutputStream fos = new FileOutputStream(temp);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);// 转换完成
        try {
            fos.flush();
            fos.close();
            HealthDayLog.i("uploadFile", " compress>>>>> OK");
        } catch (IOException e) {
            e.printStackTrace();
        }
        HealthDayLog.i("uploadFile", " compress>>>>> OK");
        // Uploads only when the file exists and is non-empty; otherwise it shows a toast and sets
        // mTempUploadPath to null.
        if (temp.exists() && temp.length() > 0) {
            RequestParams params = new RequestParams();
            params.put("uploadfile", temp);
            HealthDayLog.i("uploadFile", " ====post====");
            HttpUtil.post("https://upload.example/apk/v1.9/speedupload.php", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                    if (responseBytes.length > 0) {
                        String result = new String(responseBytes);
                        HealthDayLog.i("uploadFile", " ==onSuccess=====" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // This server reports success as the string "1", unlike the app
                            // server's integer status 0.
                            String status = jsonObject.getString("status");
                            if ("1".equals(status)) {
                                JSONObject object = jsonObject.getJSONObject("data");
                                String imageUrl = object.getString("url");
                                if (currentHead == iv_head1) {
                                    headUrl1 = imageUrl;
                                }
                                if (currentHead == iv_head2) {
                                    headUrl2 = imageUrl;
                                }
                                if (currentHead == iv_head3) {
                                    headUrl3 = imageUrl;
                                }
                                if (currentHead == iv_head4) {
                                    headUrl4 = imageUrl;
                                }
                                Toast.makeText(getActivity(), "上传成功", Toast.LENGTH_LONG).show();
                                // Stores the whole reply text, not only the URL.
                                mTempUploadPath = result;
                                // Shows the local bitmap in the tapped view instead of loading the
                                // returned URL.
                                currentHead.setImageBitmap(bitmap);
                            } else {
                                Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_LONG).show();
                                mTempUploadPath = "";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_LONG).show();
                        mTempUploadPath = "";
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
                    Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_LONG).show();
                    mTempUploadPath = "";
                }

                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    super.onProgress(bytesWritten, totalSize);

                    // Logs bytes sent against the total size for each progress callback.
                    HealthDayLog.i("上传 Progress>>>>>", bytesWritten + " / " + totalSize);
                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                    super.onRetry(retryNo);
                }
            });
        } else {
            Toast.makeText(getActivity(), "文件不存在", Toast.LENGTH_LONG).show();
            mTempUploadPath = null;
        }

    }
}
