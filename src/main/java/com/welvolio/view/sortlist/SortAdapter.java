/*
 * BaseAdapter over a list of SortModel rows that inflates item_team_admin_sort or reuses
 * convertView. For each row it shows the sort-letter header only on the first row with that
 * letter, loads the avatar, and sets the admin and service buttons through bind. bind picks each
 * button's text and handler from the member's "1" flag. A click calls the chosen ButtonClick with
 * the row position; updateListView swaps the list and redraws.
 */
package com.welvolio.view.sortlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvolio.R;
import com.welvolio.util.ImageLoader2;

import java.util.List;

/**
 * 团队成员字母列表: each row shows the member with an admin and a service button whose text and
 * handler follow the member's flags; the four handlers come in the order set admin, cancel admin,
 * set service, cancel service. A letter heads the first row of each letter.
 */
public class SortAdapter extends BaseAdapter {

    public interface ButtonClick {
        void click(int position);
    }

    private final Context context;
    /**
     * Held by reference, not copied; getCount calls size() on it directly, so it must not be null.
     */
    private List<SortModel> list;
    /**
     * None of them is null-checked; a click calls the chosen handler directly.
     */
    private final ButtonClick addAdmin, cancelAdmin, addKefu, cancelKefu;

    public SortAdapter(Context context, List<SortModel> list, ButtonClick addAdmin, ButtonClick cancelAdmin,
                       ButtonClick addKefu, ButtonClick cancelKefu) {
        this.context = context;
        this.list = list;
        this.addAdmin = addAdmin;
        this.cancelAdmin = cancelAdmin;
        this.addKefu = addKefu;
        this.cancelKefu = cancelKefu;
    }

    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The first row whose sort letter is the given character, or -1. */
    public int getPositionForSection(int section) {
        // Linear scan, so the header check in getView costs one pass of the list per row.
        for (int i = 0; i < getCount(); i++) {
            String letters = list.get(i).getSortLetters();
            // Compares the upper-cased first char with section as an int, so a row with "b"
            // matches section 'B' (66).
            if (letters != null && letters.length() > 0 && letters.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_team_admin_sort, parent, false);
        SortModel model = list.get(position);
        TextView letter = (TextView) view.findViewById(R.id.sort_letter);
        String section = model.getSortLetters();
        // A header appears only on the first row of each letter, so rows must be sorted with equal
        // letters together for every group to get one.
        boolean first = section != null && position == getPositionForSection(section.charAt(0));
        letter.setVisibility(first ? View.VISIBLE : View.GONE);
        letter.setText(section);
        ImageLoader2.loadThumbnail80(model.getAvatar(), (ImageView) view.findViewById(R.id.iv_avatar));
        ((TextView) view.findViewById(R.id.tv_name)).setText(model.getName());
        // Both buttons get their text and handler set on every bind, so a reused view never keeps
        // another row's state.
        bind(view.findViewById(R.id.btn_admin), "1".equals(model.getTeamAdmin()), "取消管理员", "设为管理员",
                cancelAdmin, addAdmin, position);
        bind(view.findViewById(R.id.btn_kefu), "1".equals(model.getTeamKefu()), "取消客服", "设为客服",
                cancelKefu, addKefu, position);
        return view;
    }

    private void bind(View button, boolean on, String onText, String offText, final ButtonClick whenOn,
                      final ButtonClick whenOff, final int position) {
        ((TextView) button).setText(on ? onText : offText);
        // Chosen at bind time. With teamAdmin "1" the button reads "取消管理员" and calls cancelAdmin;
        // with null or any other value it reads "设为管理员" and calls addAdmin.
        final ButtonClick click = on ? whenOn : whenOff;
        // Replaces any listener left on a reused button and captures this row's position.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click.click(position);
            }
        });
    }
}
