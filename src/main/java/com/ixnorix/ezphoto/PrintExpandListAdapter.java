/*
 * Feeds an ExpandableListView with header strings as groups and, for each header, the list of
 * sizes stored under it in the map. Each child row shows a size's icon and text lines. Each row
 * also carries a click listener that writes the size into the PrintActivity given as context,
 * updates its size label and asks it to recount the photos per sheet. Every header in the list
 * must have a list in the map, or the count and child lookups fail.
 */
package com.ixnorix.ezphoto;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnorix.ezphoto.tools.VisaPassData;

import java.util.HashMap;
import java.util.List;

/**
 * The visa, passport and social sizes of PrintActivity. Tapping a row makes it the photo size.
 */
public class PrintExpandListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> listDataHeader;
    /**
     * Keyed by the header text, so two equal headers share one list.
     */
    private HashMap<String, List<VisaPassData>> listDataChild;

    public PrintExpandListAdapter(Context context, List<String> listDataHeader, HashMap<String, List<VisaPassData>> listDataChild) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public VisaPassData getChild(int groupPosition, int childPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only positions and repeat across groups, which is why hasStableIds answers
        // false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = View.inflate(context, R.layout.list_group, null);
        ((TextView) convertView.findViewById(R.id.tvHeader)).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final VisaPassData data = getChild(groupPosition, childPosition);
        // Rows are recycled, so every text, visibility and listener below is set on each bind, or
        // a row would keep another size's values.
        if (convertView == null)
            convertView = View.inflate(context, R.layout.list_item, null);

        ImageView ivIcon = convertView.findViewById(R.id.ivIcon);
        // A Drawable wins over a resource id; with neither, the icon is hidden.
        if (data.getIcon() != null)
            ivIcon.setImageDrawable(data.getIcon());
        else
            ivIcon.setImageResource(data.getIconResId());
        ivIcon.setVisibility(data.getIcon() != null || data.getIconResId() != 0 ? View.VISIBLE : View.GONE);
        setText(convertView, R.id.tvName, data.getName());
        setText(convertView, R.id.tvPassport, data.getPassport());
        setText(convertView, R.id.tvVisa, data.getVisa());
        setText(convertView, R.id.tvDetail, data.getDetail());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be the PrintActivity itself, or this cast fails. Option 5 marks
                // a size from this list; a 413 by 531 row, for example, shows as 413x531px.
                PrintActivity activity = (PrintActivity) context;
                activity.currentOption = 5;
                activity.currentPhotoWidth = data.getWidth();
                activity.currentPhotoHeight = data.getHeight();
                activity.tvPhotoSize.setText(String.valueOf(data.getWidth()) + "x" + String.valueOf(data.getHeight()) + "px");
                // Called last, so the count uses the size just set.
                activity.calculateCount();
            }
        });
        return convertView;
    }

    private void setText(View row, int id, String text) {
        TextView tv = row.findViewById(id);
        tv.setText(text);
        // A null text hides its line, so a row of one type shows no empty lines of the other.
        tv.setVisibility(text != null ? View.VISIBLE : View.GONE);
    }
}
