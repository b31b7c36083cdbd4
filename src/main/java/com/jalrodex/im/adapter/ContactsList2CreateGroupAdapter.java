/*
 * Backs a contact list where each row has a checkbox, an avatar, a name and an optional letter
 * header. A set of checked users outlives row recycling, and the whole set goes to the listener
 * after every change. Rows are expected to arrive grouped by initial, and a header appears on the
 * first row of each run of equal initials. getSections builds the SectionIndexer tables, while
 * initHashMap builds the letter-to-first-position map that getPositionForSection(String) reads for
 * sidebar jumps.
 */
package com.jalrodex.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalrodex.im.R;
import com.jalrodex.im.bean.IMUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 联系人list
 */
public class ContactsList2CreateGroupAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Starts as a no-op so onCheckedChanged can call it without a null check before setListener
     * runs.
     */
    private IdCheckChangedListener listener = new IdCheckChangedListener() {
        @Override
        public void onChange(HashSet<IMUserInfo> checkedUsers) {
        }
    };

    public void setListener(IdCheckChangedListener listener) {
        this.listener = listener;
    }

    public interface IdCheckChangedListener {
        void onChange(HashSet<IMUserInfo> checkedUsers);
    }

    private List<IMUserInfo> listContacts = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Initial letter to adapter position of the first row with that letter; filled by initHashMap
     * and getSections, never for position 0.
     */
    private HashMap<String, Integer> hashMap;
    /**
     * Membership depends on IMUserInfo's equals and hashCode, and it is not cleared by updateData,
     * so picks carry over a reload when the users compare equal.
     */
    private HashSet<IMUserInfo> checkedUsers;

    public ContactsList2CreateGroupAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        hashMap = new HashMap<>();
        checkedUsers = new HashSet<>();
    }

    /**
     * Returns the live set, so a caller that keeps it sees later changes.
     */
    public HashSet<IMUserInfo> getCheckedUsers() {
        return checkedUsers;
    }

    @Override
    public int getCount() {
        return listContacts.size();
    }

    @Override
    public Object getItem(int position) {
        return listContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the row layout's own root layout params are not applied.
            convertView = inflater.inflate(R.layout.contacts2create_groupitem, null);
            holder = new ViewHolder();
            holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
            holder.userName = (TextView) convertView.findViewById(R.id.friend_name);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.head = (TextView) convertView.findViewById(R.id.tv_header);
            holder.divider = convertView.findViewById(R.id.v_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final IMUserInfo entity = listContacts.get(position);
        // A new listener is bound on every call so that it captures this row's user rather than
        // the one the recycled row showed before.
        holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkedUsers.add(entity);
                } else {
                    checkedUsers.remove(entity);
                }
                listener.onChange(checkedUsers);
            }
        });
        // Set after the new listener, so the box shows this row's user and the previous user's pick
        // is left as it was.
        holder.cb.setChecked(checkedUsers.contains(entity));

        if (!TextUtils.isEmpty(entity.getAvatar())) {
            Picasso.with(context).load(entity.getAvatar()).fit().into(holder.avatar);
        } else {
            // A load still running for the row's previous user would land on this row.
            Picasso.with(context).cancelRequest(holder.avatar);
            holder.avatar.setImageResource(R.drawable.chat_default_avatar);
        }
        holder.userName.setTextColor(context.getResources().getColor(R.color.color_black_item_text));
        String strHeader = entity.getInitial();
        // A header shows on row 0 or when the initial differs from the row above, unless the
        // initial is empty; a null initial never gets a header. Initials A, A, B put headers on
        // rows 0 and 2.
        if (strHeader != null && (position == 0 || !strHeader.equals(((IMUserInfo) getItem(position - 1)).getInitial()))) {
            if ("".equals(strHeader)) {
                holder.head.setVisibility(View.GONE);
            } else {
                holder.head.setVisibility(View.VISIBLE);
                holder.head.setText(strHeader);
            }
        } else {
            holder.head.setVisibility(View.GONE);
        }
        // Header rows hide the divider, and all other rows show it.
        holder.divider.setVisibility(holder.head.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        // Falls back to the user id when the name is null or only whitespace.
        if (entity.getName() != null && !entity.getName().trim().equals("")) { //UserName
            holder.userName.setText(entity.getName());
        } else {
            holder.userName.setText(entity.getUserId());
        }
        return convertView;
    }

    SparseIntArray positionOfSection, sectionOfPosition;
    List<String> list;

    @Override
    public int getPositionForSection(int section) {
        // Reads the table built by the most recent getSections call; SparseIntArray returns 0 for
        // a missing key.
        return positionOfSection.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionOfPosition.get(position);
    }

    @Override
    public Object[] getSections() {
        hashMap.clear();
        positionOfSection = new SparseIntArray();
        sectionOfPosition = new SparseIntArray();
        int count = getCount();
        list = new ArrayList<>();

        // Position 0 always opens section 0.
        positionOfSection.put(0, 0);
        sectionOfPosition.put(0, 0);
        int section = 0;
        for (int i = 1; i < count; i++) {
            String letter = ((IMUserInfo) getItem(i)).getInitial();
            IMUserInfo entity = listContacts.get(i - 1);
            // Rows with a null or empty initial stay in the current section and open no new one.
            if (letter == null || "".equals(letter) || entity == null) {
                sectionOfPosition.put(i, section);
                continue;
            }
            String header = entity.getInitial();
            // A new section starts where the initial differs from the row above. Initials A, A, B,
            // B, C give sections at positions 0, 2 and 4.
            if (!letter.equals(header)) {
                list.add(letter);
                section++;
                positionOfSection.put(section, i);
                hashMap.put(letter, i);
            }
            sectionOfPosition.put(i, section);
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Replaces the contents only, without redrawing; callers notify and then call initHashMap.
     */
    public void updateData(List<IMUserInfo> list) {
        listContacts.clear();
        listContacts.addAll(list);
    }

    /**
     * Runs the same scan as getSections but fills only the letter map. The first row's letter is
     * never stored, so a jump to it falls back to position 0, which is that row anyway.
     */
    public void initHashMap() {
        hashMap.clear();
        int count = getCount();
        for (int i = 1; i < count; i++) {
            String letter = ((IMUserInfo) getItem(i)).getInitial();
            IMUserInfo entity = listContacts.get(i - 1);
            if (letter == null || "".equals(letter) || entity == null) {
                continue;
            }
            String header = entity.getInitial();
            if (!letter.equals(header)) {
                hashMap.put(letter, i);
            }
        }
    }

    /**
     * When the letter is not in the map, it steps forward from that character up to 'Z' and uses
     * the first letter that is present, or 0 if none is. With {B: 3, D: 7}, "C" tries C and then D
     * and returns 7. Letters past 'Z' return 0 at once.
     */
    public int getPositionForSection(String s) {
        int position;
        if (hashMap.get(s) == null) {
            position = 0;
            char c = s.charAt(0);
            while (c <= 'Z') {
                if (hashMap.get(String.valueOf(c)) != null) {
                    position = hashMap.get(String.valueOf(c));
                    break;
                } else {
                    c++;
                }
            }
        } else {
            position = hashMap.get(s);
        }
        return position;
    }

    private static class ViewHolder {
        private CheckBox cb;
        private TextView head;
        private ImageView avatar;
        private View divider;
        private TextView userName;
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<IMUserInfo> getListContacts() {
        return listContacts;
    }
}
