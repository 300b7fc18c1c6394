/*
 * Shows a contact list where each row has a name, a phone, an action label chosen by status and a
 * checkbox, backed by string maps keyed "fdName", "fdPhone", "fdStatus" and "fdId". Checking a box
 * records the row position in selected and appends its phone to the static listPhone, which other
 * code can read; unchecking undoes both. Tapping the action label opens a chat with the contact,
 * shows a toast for an id of "0" or for the user's own id, or opens an SMS draft carrying the
 * user's invite code.
 */
package com.solsario.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solsario.R;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.utils.IMUIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("all")
public class ContactListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Rows are read straight from this list, so later changes the caller makes to it show up on
     * the next getView; each map needs a non-null "fdStatus", and the chat action also needs a
     * non-null "fdId".
     */
    private List<Map<String, String>> data;
    /**
     * Keys are the row positions of checked boxes, and each value is that same position; getView
     * reads it to restore checkbox state when a row view is reused for another position.
     */
    private Map<Integer, Integer> selected;
    /**
     * Holds the phones of checked rows in the order they were checked and is shared by all
     * instances; each new adapter replaces it with an empty list, which drops any earlier
     * selection.
     */
    static public List<String> listPhone;

    public ContactListAdapter(Context context, List<Map<String, String>> list, View.OnClickListener mListener) {
        this.mContext = context;
        this.data = list;
        selected = new HashMap<Integer, Integer>();
        listPhone = new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @description : 获取getView
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.tt_contact_item_list, null);
            holder = new ViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
            holder.phoneTv = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.fdRelation = (TextView) convertView.findViewById(R.id.tv_relation);
            holder.cb_check = (CheckBox) convertView.findViewById(R.id.cb_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Map<String, String> map = data.get(position);
        holder.nameTv.setText(map.get("fdName"));
        holder.phoneTv.setText(map.get("fdPhone"));
        // The tag carries the current position, so the checkbox listener keys selected by the row
        // now shown rather than by the row the view was first built for.
        holder.cb_check.setTag(position);
        // Status "0" sets the invite label, "2" the add-friend label and "5" the chat label; the
        // click handler below branches on this label text, not on the status value.
        if (map.get("fdStatus").equals("0")) {
            holder.fdRelation.setText("邀请使用");
        } else if (map.get("fdStatus").equals("2")) {
            holder.fdRelation.setText("加好友");
        } else if (map.get("fdStatus").equals("5")) {
            holder.fdRelation.setText("聊天");
        }

        //计算出checkbox应该要显示的明暗
        if (selected.containsKey(position)) {
            holder.cb_check.setChecked(true);
        } else {
            holder.cb_check.setChecked(false);
        }
        this.addListener(holder, position);
        final ViewHolder holder1 = holder;
        holder.fdRelation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The add-friend and chat labels both take the same path, which opens a chat
                // session.
                if (holder1.fdRelation.getText().toString().equals("加好友") || holder1.fdRelation.getText().toString().equals("聊天")) {
                    int userId = IMLoginManager.instance().getLoginId();//获取到当前用户的‘login_id’
                    String fdId = map.get("fdId");
                    // An id of "0" is treated as no valid id, so no chat is opened.
                    if (fdId.equals("0")) {
                        Toast.makeText(mContext, "服务器错误，请稍后再试", Toast.LENGTH_SHORT).show();
                    } else {
                        if (String.valueOf(userId).equals(fdId)) {
                            Toast.makeText(mContext, "当前用户为本人", Toast.LENGTH_SHORT).show();
                        } else {
                            // The session key is "1_" plus the contact id; for example, fdId "42"
                            // gives "1_42".
                            String sessionKey = "1_" + fdId;
                            IMUIHelper.openChatActivity(mContext, sessionKey);
                        }
                    }
                } else if (holder1.fdRelation.getText().toString().equals("邀请使用")) {
                    String code = IMLoginManager.instance().getLoginInfo().getInviteCode();
                    // ACTION_SENDTO with an smsto: URI opens an SMS composer addressed to the
                    // row's phone, with the invite text already filled in.
                    Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("smsto:" + map.get("fdPhone")));
                    intent.putExtra("sms_body", "圆梦大师，帮助你实现梦想！整合资源！注册时请填我的邀请码:" + code + "立即下载！http://www.download.example");
                    mContext.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    /**
     * Replaces the checkbox listener on every bind, so the captured position always matches the
     * current row.
     */
    private void addListener(final ViewHolder holder, final int position) {
        holder.cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The key check keeps a phone from being added twice when the box is set
                    // checked again on a rebind.
                    if (!selected.containsKey(buttonView.getTag())) {
                        selected.put((Integer) buttonView.getTag(), position);
                        listPhone.add(data.get(position).get("fdPhone"));
                    }
                } else {
                    if (selected.containsKey(buttonView.getTag())) {
                        // List.remove(Object) drops only the first equal phone, so if two checked
                        // rows share a number, unchecking one of them leaves one copy.
                        listPhone.remove(data.get(position).get("fdPhone"));
                    }
                    selected.remove((Integer) buttonView.getTag());
                }

            }
        });

    }

    class ViewHolder {
        TextView nameTv;
        TextView phoneTv;
        TextView fdRelation;
        CheckBox cb_check;
    }

}
