/*
 * Lists contacts sorted by their sort letters, showing name, phone, a selected or unselected check
 * icon and, on the first row of each letter group, a letter header. The SectionIndexer methods key
 * sections by character code: getSectionForPosition reads a row's first sort character,
 * getPositionForSection scans for the first row whose uppercased first character matches it, and
 * getView compares the two to decide whether a row opens its group. setContacts swaps the backing
 * list and refreshes the list view.
 */
package com.welvolio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.domain.Contract;

import java.util.List;

public class ContactAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;
    private List<Contract> contacts = null;

    /**
     * View references cached on each inflated row through setTag, so recycled rows skip the
     * findViewById lookups.
     */
    static final class ContactHolder {
        TextView nameView;
        TextView phoneView;
        TextView sectionLabel;
        ImageView flagIcon;
    }

    public ContactAdapter(Context context, List<Contract> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    public void setContacts(List<Contract> contacts) {
        this.contacts = contacts;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Linear scan from the top, so the first matching row wins; with sort letters "A", "A",
        // "B", section 66 ('B') returns 2.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = contacts.get(i).getSortLetters();
            // An empty sort string is skipped so that later rows can still match.
            if (TextUtils.isEmpty(sortStr)) {
                continue;
            }
            //判断当前项是否 是首字母
            if (sortStr.toUpperCase().charAt(0) == sectionIndex) {
                return i;
            }
        }
        // -1 never equals a real position, so getView hides the header when no row matches.
        return -1;
    }

    //根据ListView的当前位置获取分类的首字母的Char ascii值
    @Override
    public int getSectionForPosition(int position) {
        // Rows with empty sort letters get section 0; because getPositionForSection skips empty
        // strings, it never returns such a row, so these rows never show a header.
        if (TextUtils.isEmpty(contacts.get(position).getSortLetters())) {
            return 0;
        } else {
            return contacts.get(position).getSortLetters().charAt(0);
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View newView;
        final Contract contact = contacts.get(position);
        ContactHolder holder;

        if (convertView == null) {
            holder = new ContactHolder();
            newView = LayoutInflater.from(context).inflate(R.layout.item_contact, null);
            newView.findViewById(2131231794);
            holder.sectionLabel = (TextView) newView.findViewById(R.id.section_label);
            holder.nameView = newView.findViewById(R.id.txt_name);
            holder.phoneView = newView.findViewById(R.id.txt_phone);
            holder.flagIcon = newView.findViewById(R.id.imgView);
            newView.setTag(holder);
        } else {
            newView = convertView;
            holder = (ContactHolder) newView.getTag();
        }

        //根据position获取分类的首字母首次出现的位置
        int section = this.getSectionForPosition(position);
        // Example with sort letters "A", "A", "B": rows 0 and 1 both give section 65,
        // getPositionForSection(65) returns 0, so row 0 shows "A" and row 1 hides its label.
        if (position == this.getPositionForSection(section)) {
            //如果当前位置等于该分类首字母的位置，头部显示这个首字母
            holder.sectionLabel.setVisibility(View.VISIBLE);
            holder.sectionLabel.setText(contact.getSortLetters());
        } else {
            holder.sectionLabel.setVisibility(View.GONE);
        }
        holder.nameView.setText(contact.getContactName());
        holder.phoneView.setText(contact.getPhoneNumber());
        // The icon is set in both branches because a recycled row still holds the previous
        // contact's image.
        if (contact.isFlag()) {
            holder.flagIcon.setImageResource(R.drawable.ic_font_selected);
        } else {
            holder.flagIcon.setImageResource(R.drawable.ic_font_unselect);
        }
        return newView;
    }
}
