/*
 * Shows a device's white list of contacts and lets the user add one from a member list or delete
 * one by long press, while a second flow picks, crops and uploads a head image. Each request is a
 * JSON object from HealthDayApplication.getBaseJson with a "body" holding "did", posted to
 * Util.URI_APP_SERVER. onResume refills the picker list into mMemberList and the white list into
 * mContactList. resetSelectMemberList then marks members whose name matches a listed contact as
 * already added. Add and delete queue a delayed handler message before posting, and the reply
 * posts a status message. The image flow runs gallery or camera, then crop into imageUri, then
 * decode, then JPEG compression to a file and a multipart upload whose url lands in the headUrl
 * field of the clicked view.
 */
package com.teldatix.guardiancloud.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mContactList and mMemberList are created once in the constructors and never replaced. The
 * adapters hold these same instances, so the fetches clear and refill them in place and then only
 * notify the adapters.
 */
public class WhiteListSettingsFragment extends BaseFragment {
    private static final String TAG = "DataFragment";
    /**
     * Set by HeadImageClickListener before the image chooser opens. The upload callback compares
     * it by reference with iv_head1 to iv_head4 to pick the headUrl field to fill, and then draws
     * the uploaded bitmap into it.
     */
    private ImageView currentHead;
    private EditText et_name1;
    private EditText et_name2;
    private EditText et_name3;
    private EditText et_name4;
    private EditText et_phone1;
    private EditText et_phone2;
    private EditText et_phone3;
    private EditText et_phone4;
    /**
     * Each headUrl field receives the "url" from a successful upload when currentHead is the
     * matching iv_head view.
     */
    private String headUrl1;
    private String headUrl2;
    private String headUrl3;
    private String headUrl4;
    private ImageView iv_head1;
    private ImageView iv_head2;
    private ImageView iv_head3;
    private ImageView iv_head4;

    String accountId;
    
    /**
     * Stays 0 unless the int constructor or the "DEV_DID" argument sets it. Every request body
     * sends it as "did".
     */
    int mDid = 0;

    /**
     * Set from android_id in onCreateView. camera() writes its photo under this name, and
     * onActivityResult reads the photo back under the same name. uploadFile deletes that file and
     * switches the field to a new timestamped name.
     */
    private String phone_file_name = "";
    /**
     * After an upload this holds the whole response text on success, "" on a failed reply and null
     * when the compressed file is missing or empty.
     */
    String mTempUploadPath = "";
    String android_id = "";

    private AlertDialog mDelDialog;
    private ListView mContactlistView;
    /**
     * mContactAdapter and mAdapter are two instances of MemberListAdapter, over mContactList and
     * mMemberList respectively.
     */
    private MemberListAdapter mContactAdapter;
    private ArrayList<SelectUser> mContactList;
    private MemberListAdapter mAdapter;
    private ListView mMemberlistView;
    /**
     * Built lazily by showMemberPicker and reset to null in onCreateView, so each fragment view
     * gets a dialog around its own list view.
     */
    private AlertDialog mMemberListDialog;
    private ArrayList<SelectUser> mMemberList;
    private Button btn_add;

    /**
     * Used when the framework recreates the fragment; mDid is then filled from the saved arguments
     * in onCreate.
     */
    public WhiteListSettingsFragment() {
        mMemberList = new ArrayList();
        mContactList = new ArrayList();
    }

    /**
     * did is sent as "did" in every request. It is also kept in the arguments, which the framework
     * restores when it recreates the fragment through the no-argument constructor; onCreate reads
     * it back from there.
     */
    public WhiteListSettingsFragment(int did) {
        mMemberList = new ArrayList();
        mContactList = new ArrayList();
        this.mDid = did;
        Bundle args = new Bundle();
        // The key must match the one onCreate reads, or a recreated fragment falls back to did 0.
        args.putInt("DEV_DID", did);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View v = inflater.inflate(R.layout.fragment_white_list, container, false);
        mContactlistView = (ListView) v.findViewById(R.id.lv_contacts);
        mContactAdapter = new MemberListAdapter(mContactList);
        mContactlistView.setAdapter(mContactAdapter);

        // Returning false leaves the long click unconsumed. The contact at the pressed position is
        // passed to the delete dialog.
        mContactlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDelContactDialog(mContactList.get(position));
                return false;
            }
        });

        // Its visibility is driven by the white-list fetch, which hides it once four or more
        // contacts are listed.
        btn_add = (Button) v.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMemberPicker();
            }
        });

        // Add and delete post their status messages here, so neither may run before onCreateView
        // has created it.
        mHandler = new MyHandler(getActivity());
        // Runs on every new view, so a timestamped name left by an earlier upload is replaced by
        // the base name again.
        phone_file_name = android_id + ".JPEG";

        // Inflated with no parent for each new fragment view and used as the content of the cached
        // picker dialog. A view can have only one parent, so the dialog built around an earlier
        // list is dropped here and built again around this one.
        mMemberlistView = (ListView) View.inflate(getActivity(), R.layout.dialog_select_member_list, null);
        mMemberListDialog = null;
        // Must exist before onResume calls getMemberSelectList, which notifies mAdapter.
        // onCreateView always runs before onResume, which guarantees this.
        mAdapter = new MemberListAdapter(mMemberList);
        mMemberlistView.setAdapter(mAdapter);
        // Single selection: a tap on a member that is not yet added clears every check, checks
        // that row and records its index. For example, tapping row 2 and then row 0 leaves only
        // row 0 checked and mLastSelected at 0. Taps on added rows change nothing.
        mMemberlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mMemberList.get(position).isAdded) {
                    for (SelectUser usr : mMemberList) {
                        usr.isChecked = false;
                    }
                    mMemberList.get(position).isChecked = true;
                    mAdapter.notifyDataSetChanged();
                    mLastSelected = position;
                }
            }
        });

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the device id kept by the int constructor. A missing key gives 0.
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
        // Both lists are fetched again every time the page resumes, including on the return from
        // the gallery, camera or crop activity.
        super.onResume();
        updateSdSummary();
        getPhoneContactList();
    }

    /**
     * Refreshes the picker's member list; the white list itself is fetched by getPhoneContactList.
     * The fetch clears its list before the request.
     */
    public void updateSdSummary() {
        getMemberSelectList();
    }
    
    /**
     * The dialog shows the contact's head, name and account with confirm and cancel. Confirm sends
     * the delete request; mContactList is not edited here.
     */
    private void showDelContactDialog(SelectUser user) {
        final SelectUser selectUser = user;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("是否删除该联系人");
        View dialog = View.inflate(getActivity(), R.layout.item_contact_view, null);
        ImageView iv_head = (ImageView) dialog.findViewById(R.id.iv_head);
        TextView tv_name = (TextView) dialog.findViewById(R.id.tv_name);
        TextView tv_phone = (TextView) dialog.findViewById(R.id.tv_phone);
        // A null or empty head URL skips Picasso and leaves the layout's default image.
        if (user.head != null && user.head.length() > 0) {
            Picasso.get().load(user.head).into(iv_head);
        }

        tv_name.setText(user.name);
        // For white-list entries, user holds the "phone" value of the reply.
        tv_phone.setText(user.user);
        builder.setView(dialog);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delChatContact(selectUser);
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

    /**
     * Clears every check and sets isAdded on each member whose name equals some contact's name.
     * isAdded is only ever set here, never cleared, so a member stays marked until a refetch
     * builds new objects. Example: contacts [A] and members [A, B] leave A grey and labelled
     * added, and B selectable.
     */
    private void resetSelectMemberList() {
        for (SelectUser sl : mMemberList) {
            sl.isChecked = false;
            for (SelectUser tl : mContactList) {
                if (tl.name.equals(sl.name)) {
                    sl.isAdded = true;
                }
            }
        }
        // With -1, pressing confirm before any new tap adds nothing.
        mLastSelected = -1;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * resetSelectMemberList runs first so no earlier selection survives. The dialog and its
     * listeners are built once per fragment view and reused on later calls.
     */
    private void showMemberPicker() {
        resetSelectMemberList();
        // Building the dialog only once keeps mMemberlistView from being given a second parent.
        if (mMemberListDialog == null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("请选择联系人");
            builder.setView(mMemberlistView);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // -1 means nothing was tapped since the last reset, so confirm only closes the
                    // dialog.
                    if (mLastSelected>-1) {
                        // The member object itself is passed on; addPhoneContact overwrites its
                        // friendid with a free slot id.
                        addPhoneContact(mMemberList.get(mLastSelected));
                    }
                    // Dismisses through the cached field, which refers to the same dialog as the
                    // callback argument.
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

    /**
     * Clears the picker list before posting, so it stays empty when the reply fails, has a
     * non-zero status or carries no "list". On success, resetSelectMemberList both marks added
     * members and notifies the adapter.
     */
    private void getMemberSelectList(){
        mMemberList.clear();
        mAdapter.notifyDataSetChanged();

        String jsonData = null;
        StringEntity stringentity = null;
        try {
        	JSONObject main = HealthDayApplication.getBaseJson(203);
            JSONObject obj = new JSONObject();
            obj.put("did", this.mDid);
            main.put("body", obj);
            jsonData = main.toString();
            HealthDayLog.i(TAG, "=getMemberList=jsonData="+jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, "=getMemberList=e="+e.toString());
            return;
        }
        try {
            stringentity = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "=getMemberList=e="+e.toString());
            return;
        }
        // The response handler is created on the main thread, so loopj delivers these callbacks
        // there, where the lists and adapters can be changed directly.
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, stringentity,
                "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // An empty body is ignored silently. A non-empty one is decoded with the
                        // platform default charset.
                        if (responseBody.length > 0) {
                            String result = new String(responseBody);
                            HealthDayLog.i(TAG, "=getMemberList=onSuccess====" + result);
                            try {
                                JSONObject obj = new JSONObject(result);
                                int status = obj.getInt("status");
                                if (status==0) {
                                    JSONObject body = obj.getJSONObject("body");
                                    if (body.has("list") && !body.isNull("list")) {
                                        JSONArray items = body.getJSONArray("list");
                                        for (int i = 0; i < items.length(); i++) {
                                            // A missing key in any item throws JSONException out
                                            // of the loop. Items before it stay in the list,
                                            // resetSelectMemberList is skipped and a parsing toast
                                            // is shown.
                                            JSONObject u = items.getJSONObject(i);
                                            SelectUser usr = new SelectUser();
                                            usr.user = u.getString("useraccount");
                                            usr.uid = u.getInt("uid");
                                            usr.type = u.getInt("type");
                                            usr.name = u.getString("name");
                                            // Member entries carry their image under "head", while
                                            // the contact replies in getContactList use "headurl".
                                            usr.head = u.getString("head");
                                            mMemberList.add(usr);
                                        }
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
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        HealthDayLog.i(TAG, "=getMemberList=onFailure====");
                        showToast(R.string.network_connect_error_txt);
                    }
                });
    }

    /**
     * Fills mContactList like getPhoneContactList, but reads "useraccount", "uid", "friendid" and
     * "headurl" from each item.
     */
    private void getContactList(){
        mContactList.clear();
        mContactAdapter.notifyDataSetChanged();

        String jsonData = null;
        StringEntity stringentity = null;
        try {
            JSONObject main = HealthDayApplication.getBaseJson(209);
            JSONObject obj = new JSONObject();
            obj.put("did", this.mDid);
            main.put("body", obj);
            jsonData = main.toString();
            HealthDayLog.i(TAG, "getContactList jsonData="+jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        try {
            stringentity = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, stringentity,
                "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (responseBody.length > 0) {
                            String result = new String(responseBody);
                            HealthDayLog.i(TAG, "=getContactList=onSuccess====" + result);
                            try {
                                JSONObject obj = new JSONObject(result);
                                int status = obj.getInt("status");
                                if (status==0) {
                                    JSONObject body = obj.getJSONObject("body");
                                    if (body.has("list") && !body.isNull("list")) {
                                        JSONArray items = body.getJSONArray("list");
                                        for (int i = 0; i < items.length(); i++) {
                                            JSONObject u = items.getJSONObject(i);
                                            SelectUser usr = new SelectUser();
                                            usr.user = u.getString("useraccount");
                                            usr.uid = u.getInt("uid");
                                            usr.type = u.getInt("type");
                                            usr.friendid = u.getInt("friendid");
                                            usr.name = u.getString("name");
                                            usr.head = u.getString("headurl");
                                            mContactList.add(usr);
                                        }
                                        mContactAdapter.notifyDataSetChanged();
                                    }
                                    // Four is the cap on the add button: three contacts keep it
                                    // visible, four or more hide it. A non-zero status shows it,
                                    // and a failed request leaves it as it was.
                                    if (mContactList.size() <4 ) {
                                        btn_add.setVisibility(View.VISIBLE);
                                    }else {
                                        btn_add.setVisibility(View.GONE);
                                    }
                                }else{
                                    btn_add.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                showToast(R.string.data_parsing_exception);
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        HealthDayLog.i(TAG, "=getContactList=onFailure====");
                        showToast(R.string.network_connect_error_txt);
                    }
                });
    }

    /**
     * Called from onResume to fill the white list. The request body holds only did.
     */
    private void getPhoneContactList(){
        mContactList.clear();
        mContactAdapter.notifyDataSetChanged();

        String jsonData = null;
        StringEntity stringentity = null;
        try {
            JSONObject main = HealthDayApplication.getBaseJson(152);
            JSONObject obj = new JSONObject();
            obj.put("did", this.mDid);
            main.put("body", obj);
            jsonData = main.toString();
            HealthDayLog.i(TAG, "getPhoneContactList jsonData="+jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        try {
            stringentity = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, stringentity,
                "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (responseBody.length > 0) {
                            String result = new String(responseBody);
                            HealthDayLog.i(TAG, "=getPhoneContactList=onSuccess====" + result);
                            try {
                                JSONObject obj = new JSONObject(result);
                                int status = obj.getInt("status");
                                if (status==0) {
                                    JSONObject body = obj.getJSONObject("body");
                                    if (body.has("list") && !body.isNull("list")) {
                                        JSONArray items = body.getJSONArray("list");
                                        for (int i = 0; i < items.length(); i++) {
                                            JSONObject u = items.getJSONObject(i);
                                            SelectUser usr = new SelectUser();
                                            // The account shown for a white-list entry is its
                                            // "phone" value.
                                            usr.user = u.getString("phone");
                                            // The reply has no uid field, so every entry gets 0.
                                            usr.uid = 0;
                                            usr.type = u.getInt("type");
                                            // The server's "userid" becomes friendid.
                                            // delChatContact sends it back as "userid", and
                                            // addPhoneContact scans these ids for a free slot.
                                            usr.friendid = u.getInt("userid");
                                            usr.name = u.getString("name");
                                            usr.head = u.getString("head");
                                            mContactList.add(usr);
                                        }
                                        mContactAdapter.notifyDataSetChanged();
                                    }
                                    if (mContactList.size() <4 ) {
                                        btn_add.setVisibility(View.VISIBLE);
                                    }else {
                                        btn_add.setVisibility(View.GONE);
                                    }
                                }else{
                                    btn_add.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                showToast(R.string.data_parsing_exception);
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        HealthDayLog.i(TAG, "=getPhoneContactList=onFailure====");
                        showToast(R.string.network_connect_error_txt);
                    }
                });
    }

    /*
    103 (删除指定联系人）
     */
    private void delChatContact(SelectUser user){
        final SelectUser userInfo = user;
        String jsonData = null;
        StringEntity stringentity = null;
        try {
            JSONObject main = HealthDayApplication.getBaseJson(103);
            JSONObject obj = new JSONObject();
            // The server identifies the entry to remove by did, userid (the contact's friendid)
            // and type.
            obj.put("did", this.mDid);
            obj.put("userid", userInfo.friendid);
            obj.put("type", userInfo.type);
            main.put("body", obj);
            jsonData = main.toString();
            HealthDayLog.i(TAG, "=delChatContact=jsonData="+jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, "=delChatContact=e="+e.toString());
            return;
        }
        try {
            stringentity = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "=delChatContact=e="+e.toString());
            return;
        }
        // Message 1 is queued 800 ms ahead, while the response posts 2 or 3 with no delay. A reply
        // faster than 800 ms is therefore handled before message 1. A reply that comes after the
        // page was left posts nothing.
        mHandler.sendEmptyMessageDelayed(1, 800L);
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, stringentity,
                "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (getActivity() == null) {
                            return; // the page was left before the reply came
                        }
                        if (responseBody.length > 0) {
                            String result = new String(responseBody);
                            HealthDayLog.i(TAG, "=delChatContact=onSuccess====" + result);
                            try {
                                JSONObject obj = new JSONObject(result);
                                int status = obj.getInt("status");
                                // Status 0 posts message 3 carrying the sending_to_watch text
                                // under "MSG_CONTENT". Status 12 posts message 2 with the
                                // watch_not_online toast, and any other status posts message 2
                                // with set_fail.
                                if (status==0) {
                                    Message msg = mHandler.obtainMessage(3);
                                    Bundle bundle = new Bundle();
                                    // getActivity was checked for null at the top of this
                                    // callback, so the string lookup has a context.
                                    bundle.putString("MSG_CONTENT", getActivity().getString(R.string.sending_to_watch));
                                    msg.setData(bundle);
                                    mHandler.sendMessage(msg);
                                } else if(status==12) {
                                    mHandler.sendEmptyMessage(2);
                                    showToast(R.string.watch_not_online);
                                } else {
                                    mHandler.sendEmptyMessage(2);
                                    showToast(R.string.set_fail);
                                }
                            } catch (JSONException e) {
                                showToast(R.string.data_parsing_exception);
                                mHandler.sendEmptyMessage(2);
                                e.printStackTrace();
                            }
                        }else {
                            mHandler.sendEmptyMessage(2);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        // The failure path posts message 2 and shows set_fail, with no check for a
                        // detached page.
                        HealthDayLog.i(TAG, "=delChatContact=onFailure====");
                        mHandler.sendEmptyMessage(2);
                        showToast(R.string.set_fail);
                    }
                });

    }

    /*
    102 (添加联系人）
    */
    private void addPhoneContact(SelectUser user){
        // The caller's member object is changed here: its friendid becomes the slot id sent to the
        // server.
        final SelectUser userInfo = user;
        String jsonData = null;
        StringEntity stringentity = null;
        try {
            JSONObject main = HealthDayApplication.getBaseJson(102);
            JSONObject obj = new JSONObject();
            obj.put("did", this.mDid);
            // The lowest id from 1 up that no listed contact holds, so a gap left by a deleted
            // contact is reused and no other contact's id is taken.
            userInfo.friendid = 1;
            for (int i = 0; i < mContactList.size(); i++) {
                if (mContactList.get(i).friendid == userInfo.friendid) {
                    userInfo.friendid++;
                    // Setting i to -1 restarts the scan at index 0 after the increment, since an
                    // earlier entry may hold the new id. Example with ids [2, 1, 4]: 1 matches at
                    // index 1 and becomes 2, the rescan matches index 0 and gives 3, the next
                    // rescan finds nothing, so 3 is sent. At most size + 1 candidates are tried.
                    i = -1;
                }
            }
            obj.put("userid", userInfo.friendid);
            // The picked member's account, type, name and head URL are sent under the keys the
            // contact list reads back.
            obj.put("useraccount", userInfo.user);
            obj.put("type", userInfo.type);
            obj.put("name", userInfo.name);
            obj.put("headurl", userInfo.head);
            main.put("body", obj);
            jsonData = main.toString();
            HealthDayLog.i(TAG, "addPhoneContact jsonData="+jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, "=addPhoneContact=e="+e.toString());
            return;
        }
        try {
            stringentity = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "=addPhoneContact=e="+e.toString());
            return;
        }
        // Message 1 is queued 800 ms ahead, as in delChatContact. A reply faster than that posts 2
        // or 3 first; one after the page was left posts nothing.
        mHandler.sendEmptyMessageDelayed(1, 800L);
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, stringentity,
                "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (getActivity() == null) {
                            return; // the page was left before the reply came
                        }
                        if (responseBody.length > 0) {
                            String result = new String(responseBody);
                            HealthDayLog.i(TAG, "=addPhoneContact=onSuccess====" + result);
                            try {
                                JSONObject obj = new JSONObject(result);
                                int status = obj.getInt("status");
                                // The status handling is the same as in delChatContact: 0 posts
                                // message 3 with the sending text, 12 and any other value post
                                // message 2 with their own toasts.
                                if (status==0) {
                                    Message msg = mHandler.obtainMessage(3);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("MSG_CONTENT", getActivity().getString(R.string.sending_to_watch));
                                    msg.setData(bundle);
                                    mHandler.sendMessage(msg);
                                } else if(status==12) {
                                    mHandler.sendEmptyMessage(2);
                                    showToast(R.string.watch_not_online);
                                } else {
                                    mHandler.sendEmptyMessage(2);
                                    showToast(R.string.set_fail);
                                }
                            } catch (JSONException e) {
                                mHandler.sendEmptyMessage(2);
                                showToast(R.string.data_parsing_exception);
                                e.printStackTrace();
                            }
                        }else {
                            mHandler.sendEmptyMessage(2);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        HealthDayLog.i(TAG, "=addChatContact=onFailure====");
                        mHandler.sendEmptyMessage(2);
                        showToast(R.string.set_fail);
                    }
                });
    }

    /**
     * Records the clicked view as currentHead and offers the choices from
     * R.array.wearer_head_img_from. Index 0 opens the gallery and any other index opens the
     * camera.
     */
    private class HeadImageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            currentHead = (ImageView) v;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(R.array.wearer_head_img_from, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        gallery();
                    } else {
                        camera();
                    }
                }
            });
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        }

    }

    /**
     * Index into mMemberList of the checked member, or -1 when none is checked. Item taps set it,
     * and resetSelectMemberList clears it.
     */
    private int mLastSelected = -1;

    /**
     * Holds the caller's list by reference, so changes made through the fragment's field show
     * after notifyDataSetChanged with no copying.
     */
    class MemberListAdapter extends BaseAdapter {

        private ArrayList<SelectUser> selectUserList;

        public MemberListAdapter(ArrayList<SelectUser> sl) {
            this.selectUserList = sl;
        }

        @Override
        public int getCount() {
            return selectUserList.size();
        }

        @Override
        public SelectUser getItem(int position) {
            return selectUserList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids; the ids are not stable across refills.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // Recycled rows reuse their ViewHolder from the view tag, which avoids repeated
            // findViewById calls. For that reason, the bind below sets visibility and background
            // in both branches.
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(getActivity(), R.layout.item_contact_view, null);
                holder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.tv_phone = (TextView) view.findViewById(R.id.tv_phone);
                holder.iv_checked = (ImageView) view.findViewById(R.id.iv_checked);
                holder.tv_added = (TextView) view.findViewById(R.id.tv_added);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            SelectUser cur = selectUserList.get(position);
            // Already added members are drawn grey with the added label. The checked row shows
            // iv_checked.
            if (cur.isAdded) {
                holder.tv_added.setVisibility(View.VISIBLE);
                view.setBackgroundColor(Color.GRAY);
            }else {
                holder.tv_added.setVisibility(View.GONE);
                view.setBackgroundColor(Color.WHITE);
            }
            if (cur.head!=null && cur.head.length()>0) {
                Picasso.get().load(cur.head).into(holder.iv_head);
            }
            holder.tv_name.setText(cur.name);
            holder.tv_phone.setText(cur.user);
            if (cur.isChecked) {
                holder.iv_checked.setVisibility(View.VISIBLE);
            }else {
                holder.iv_checked.setVisibility(View.GONE);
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

    private static final int MAX_SECELT=4;

    /**
     * One row of either list. The fetch that creates it decides which reply keys fill user, uid,
     * friendid and head. isChecked and isAdded are picker state only.
     */
    class SelectUser {
        int uid;
        String user;
        int type;
        /**
         * Slot id of a white-list entry. It is sent as "userid" when deleting, and computed as the
         * lowest free id when adding.
         */
        int friendid;
        String name;
        String head;

        boolean isChecked = false;
        boolean isAdded = false;
    }


    /**
     * Last cropped image, decoded from imageUri.
     */
    private Bitmap bitmap;
    /**
     * Request codes that onActivityResult branches on.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    private static final String FILEDIR = "/Watch/";

    private File tempFile;

    /**
     * The folder is chosen once, when the fragment is created: API 30 (R) and above use the app's
     * files directory, and lower levels use the external storage root. The crop activity writes
     * its output to this file.
     */
    Uri imageUri = Uri.fromFile(new File(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R?(HealthDayApplication.getContext().getFilesDir().getAbsolutePath()+FILEDIR):(Environment.getExternalStorageDirectory().getAbsolutePath()+FILEDIR), "tmp.jep")); // 裁剪后输出图片的同路径
    // 从相册中选择
    public void gallery() {
        // The picked image's URI comes back to onActivityResult under PHOTO_REQUEST_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");// 相片类型
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    // 调用照相机
    public void camera() {
        // When external storage is mounted, the camera is told to write the full photo to
        // phone_file_name in the folder. Otherwise no output is set, and onActivityResult shows a
        // no-storage toast.
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (hasSdcard()) {
            File dir = new File(Environment.getExternalStorageDirectory()
                    + FILEDIR);
            if (!dir.exists()) {
                // mkdir creates only the last level, which is enough because its parent is the
                // storage root.
                dir.mkdir();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(dir.getPath(), phone_file_name)));
        }
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    /**
     * A gallery cancel gives null data and does nothing, and a cancelled camera or crop does
     * nothing either. A crop result is decoded from imageUri; a null bitmap gets a toast instead of
     * an upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This branch does not check resultCode; only a null intent skips the crop.
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            if (data != null) {
                crop(data.getData());
            }
        } else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            if (hasSdcard()) {
                // Rebuilds the exact path camera() wrote to, which relies on phone_file_name not
                // changing between the two calls.
                tempFile = new File(
                        Environment.getExternalStorageDirectory()+ FILEDIR, phone_file_name);
                crop(Uri.fromFile(tempFile));
            } else {
                Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！",
                        Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == PHOTO_REQUEST_CUT && resultCode == Activity.RESULT_OK) {
            // Exceptions from writing or uploading the file are caught here and only printed.
            try {
                if (imageUri!=null){
                    bitmap = decodeUriAsBitmap(imageUri);
                    if (bitmap != null) {
                        uploadFile(bitmap);
                    } else {
                        Toast.makeText(getActivity(), "图片剪切失败",
                                Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Forwarded to the superclass after the fragment's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Deletes the file under the current phone_file_name and writes the bitmap as JPEG quality 100
     * under a new name. The file is then posted as multipart form data under the key "uploadfile".
     * FileOutputStream throws FileNotFoundException if the folder cannot be created, and
     * onActivityResult catches it.
     */
    public void uploadFile(final Bitmap bmp) throws Exception {
        HealthDayLog.i("uploadFile", " ====call==="+ Environment.getExternalStorageDirectory());
        File dir = new File(Environment.getExternalStorageDirectory()
                + FILEDIR);
        if (!dir.exists()) {
            dir.mkdir();
        }

        File oldphone = new File(dir.getPath(),
                phone_file_name);
        HealthDayLog.i("uploadFile", " ====call==="+ oldphone.getPath());
        if (oldphone.exists()) {
            oldphone.delete();
        }

        // Appending the millisecond time gives each upload its own file name.
        phone_file_name = android_id + "_" + new Date().getTime() + ".JPEG";
        File file = new File(dir.getPath(), phone_file_name);
        HealthDayLog.i("uploadFile", " ====call==="+ file.getPath());
        FileOutputStream out = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.flush();
            out.close();
            HealthDayLog.i("uploadFile", " compress>>>>> OK");
        } catch (IOException e) {
            e.printStackTrace();
        }
        HealthDayLog.i("uploadFile", " compress>>>>> OK");
        // Only a file that exists and is non-empty is posted. Otherwise a toast is shown and
        // mTempUploadPath is set to null.
        if (file.exists() && file.length() > 0) {
            RequestParams params = new RequestParams();
            params.put("uploadfile", file);
            HealthDayLog.i("uploadFile", " ====post====");
            HttpUtil.post("https://upload.example/apk/v1.9/speedupload.php",
                    params, new AsyncHttpResponseHandler() {

                        @Override
                        public void onRetry(int retryNo) {
                            super.onRetry(retryNo);
                        }

                        @Override
                        public void onProgress(int bytesWritten, int totalSize) {
                            super.onProgress(bytesWritten, totalSize);
                            HealthDayLog.i("上传 Progress>>>>>", bytesWritten + " / "+ totalSize);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            // This server reports success as the string "1", unlike the app
                            // server's integer status 0. The image URL is read from data.url.
                            if (responseBody.length > 0) {
                                String result = new String(responseBody);
                                HealthDayLog.i("uploadFile", " ==onSuccess====="+ result);
                                try {
                                    JSONObject obj = new JSONObject(result);
                                    String status = obj.getString("status");
                                    if ("1".equals(status)) {
                                        JSONObject dataobj = obj
                                                .getJSONObject("data");
                                        String url = dataobj.getString("url");
                                        // Each check compares references, so the url goes only to
                                        // the field of the head view that was clicked.
                                        if (currentHead == iv_head1) {
                                            headUrl1 = url;
                                        }
                                        if (currentHead == iv_head2) {
                                            headUrl2 = url;
                                        }
                                        if (currentHead == iv_head3) {
                                            headUrl3 = url;
                                        }
                                        if (currentHead == iv_head4) {
                                            headUrl4 = url;
                                        }
                                        Toast.makeText(getActivity(), "上传成功",
                                                Toast.LENGTH_LONG).show();
                                        // Stores the whole response text, not only the url.
                                        mTempUploadPath = result;
                                        // The new image is shown only after the server accepts it.
                                        currentHead.setImageBitmap(bmp);
                                    } else {
                                        Toast.makeText(getActivity(), "上传失败",
                                                Toast.LENGTH_LONG).show();
                                        mTempUploadPath = "";
                                    }
                                } catch (JSONException e) {
                                    // A malformed reply is only printed: no toast is shown and
                                    // mTempUploadPath keeps its old value.
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(getActivity(), "上传失败",
                                        Toast.LENGTH_LONG).show();
                                mTempUploadPath = "";
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            Toast.makeText(getActivity(), "上传失败",
                                    Toast.LENGTH_LONG).show();
                            mTempUploadPath = "";
                        }
                    });

        } else {
            Toast.makeText(getActivity(), "文件不存在", Toast.LENGTH_LONG).show();
            mTempUploadPath = null;
        }
    }

    /**
     * 开资源浏览器夹裁剪
     */
    private void crop(Uri uri) {
        // Asks the crop activity for a 1:1 crop at 180 by 180 pixels in JPEG, written to imageUri.
        // return-data is false, so the result comes back through the file rather than the intent,
        // and onActivityResult decodes it under PHOTO_REQUEST_CUT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        intent.putExtra("outputFormat", "JPEG");// 返回格式
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                imageUri);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            // Returns null when the URI cannot be opened, and decodeStream also gives null for
            // data it cannot decode. onActivityResult handles both with the crop-failed toast.
            bitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * 检查设备是否存在SDCard的工具方法
     */
    private boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts; a read-only mount or no storage returns false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // 有存储的SDCard
            return true;
        } else {
            return false;
        }
    }
}
