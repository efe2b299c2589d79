/*
 * Bottom sheet showing a grid of time-arrangement titles to pick from. Each entry map supplies
 * "title" and "comment"; the list is padded with blank entries so the grid fills complete rows of
 * three. Tapping a non-blank cell, or the delete button, reports through CallBack.select and
 * closes the sheet, while the close button only dismisses it.
 */
package com.welvolio.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlannerOrderTimeArrangeAddDialog extends BottomPushPopupWindow<List<Map<String,String>>> {
    /**
     * Held but not read by this class; generateCustomView uses the base class's context.
     */
    private Context mContext;

    private CallBack callBack;

    /**
     * Backing list shared by setTitles and the grid adapter; it holds the caller's maps plus blank
     * padding maps.
     */
    List<Map<String, String>> listDatas = new ArrayList<>();

    public PlannerOrderTimeArrangeAddDialog(Context context,CallBack callBack,List<Map<String,String>> titles) {
        super(context,titles);
        this.mContext = context;
        this.callBack = callBack;

        // Appends titles to listDatas and pads the result to a multiple of three.
        setTitles(titles);
    }

    @Override
    protected View generateCustomView(List<Map<String, String>> arg) {
        // generateCustomView receives the titles list passed to the base constructor.
        View view = View.inflate(context, R.layout.planner_order_time_arrange_add_item_dialog, null);

        GridView gridView = (GridView) view.findViewById(R.id.grid_view);

        //初始化
        listDatas = new ArrayList<>();

        // listDatas is replaced with a new list just before this call, so rebuilding the view
        // starts from empty and the titles are not duplicated.
        setTitles(arg);

        // The adapter binds each map to the first TextView of the item layout and installs that
        // cell's click handler.
        gridView.setAdapter(new MapListAdapter(context, listDatas,
                new MapListAdapter.ItemBinder() {
                    @Override
                    public void handle(MapListAdapter.ViewHolder vh, Map<String, String> i, int index) {
                        String title=i.get("title");

                        vh.textViews.get(0).setText(title);

                        vh.textViews.get(0).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The title is read again at click time from the same map, and
                                // blank padding cells fail the emptiness check, so tapping them
                                // does nothing and the sheet stays open.
                                String title=i.get("title");
                                if(!TextUtils.isEmpty(title)){
                                    // The second argument passed is the entry's "comment" value.
                                    callBack.select(title,i.get("comment"));

                                    dismiss();
                                }
                            }
                        });

                    }
                },R.layout.planner_order_time_arrange_add_item_dialog_item1));

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two empty strings are reported, and the sheet then closes.
                callBack.select("","");

                dismiss();
            }
        });

        return view;
    }

    /**
     * Appends every map from arg to listDatas, then pads with blank maps; a null arg throws in the
     * loop. Example: 7 entries give 7 % 3 = 1, so 3 - 1 = 2 blanks are added, giving 9; 6 entries
     * give 0 and nothing is added; an empty list stays empty.
     */
    public void setTitles(List<Map<String, String>> arg) {
        for (Map<String,String> map:arg){
            listDatas.add(map);
        }

        // 补齐空项，使条目数为3的倍数
        int mod2=listDatas.size()%3;
        if(mod2!=0){
            for(int i=0;i<3-mod2;i++){
                Map<String,String> map=new HashMap<>();
                // Padding maps carry empty "title" and "comment", which the click check treats as
                // not selectable.
                map.put("title","");
                map.put("comment","");

                listDatas.add(map);
            }
        }
    }

    public interface CallBack{
        /**
         * Called with a title and that entry's comment when a cell is picked, or with two empty
         * strings from the delete button.
         */
        void select(String title,String time);
    }
}
