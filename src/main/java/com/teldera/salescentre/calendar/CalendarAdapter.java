/*
 * Turns a prebuilt list of cells into month titles and clickable day cells, and holds the selected
 * start and end dates. A day tap goes through onDayClicked, which updates the selection and
 * rebinds every cell. onBindViewHolder then colours the start and end cells and shades the days
 * between them. Callers read the final choice through the two getters.
 */
package com.teldera.salescentre.calendar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldera.salescentre.R;

import java.util.List;

/**
 * Months of day cells for a 7-column GridLayoutManager: a full-span month title, blank cells up to
 * the first day's weekday, then the days. Dates are "yyyy-MM-dd" strings, which sort by day.
 * Type 1 selects one day; type 2 a range (first tap start, second end, a tap before the start or
 * after a full range starts again).
 */
public class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_MONTH = 0;
    public static final int TYPE_DAY = 1;

    /** One grid cell: a month title, a blank (date null) or a day. */
    public static class Cell {
        /**
         * Either TYPE_MONTH or TYPE_DAY, and used directly as the view type.
         */
        public final int type;
        public final String text;
        /**
         * Null for month titles and blanks. For days it is a "yyyy-MM-dd" string, compared as
         * text.
         */
        public final String date;

        public Cell(int type, String text, String date) {
            this.type = type;
            this.text = text;
            this.date = date;
        }
    }

    private Context mContext;
    private List<Cell> mCells;
    private int mSelectType;
    private String mStartTip;
    private String mEndTip;
    private String mStartDate;
    private String mEndDate;

    public CalendarAdapter(Context context, List<Cell> cells, int selectType, String startTip, String endTip) {
        mContext = context;
        mCells = cells;
        mSelectType = selectType;
        mStartTip = startTip;
        mEndTip = endTip;
    }

    public void setSelection(String startDate, String endDate) {
        mStartDate = startDate;
        mEndDate = endDate;
        // Rebinds every cell, because one change can move highlights anywhere in the list.
        notifyDataSetChanged();
    }

    public String getStartDate() {
        return mStartDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    /**
     * Type 1 stores the tapped day as both start and end. For type 2, with a start on the 10th and
     * no end, tapping the 15th sets the end, and tapping the 5th restarts at the 5th. Once an end
     * exists, any tap restarts. Tapping the start again makes it both start and end.
     */
    private void onDayClicked(String date) {
        if (mSelectType != 2) {
            setSelection(date, date);
        } else if (mStartDate == null || mEndDate != null || date.compareTo(mStartDate) < 0) {
            setSelection(date, null);
        } else {
            setSelection(mStartDate, date);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mCells.get(position).type;
    }

    @Override
    public int getItemCount() {
        return mCells.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_MONTH) {
            return new MonthHolder(inflater.inflate(R.layout.item_calendar_month, parent, false));
        }
        return new DayHolder(inflater.inflate(R.layout.item_calendar_day, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Cell cell = mCells.get(position);
        if (holder instanceof MonthHolder) {
            ((MonthHolder) holder).title.setText(cell.text);
            // Month rows show only their title, with no click or selection state.
            return;
        }
        DayHolder dayHolder = (DayHolder) holder;
        dayHolder.number.setText(cell.text);
        // Holders are recycled, so the tip, background, colour and click listener are reset first.
        // Otherwise a reused cell would keep the previous day's highlight.
        dayHolder.tip.setVisibility(View.GONE);
        dayHolder.itemView.setBackgroundColor(0);
        dayHolder.number.setTextColor(mContext.getResources().getColor(R.color.print_calendar_text));
        // Blank cells before a month's first day show empty text and take no clicks.
        if (cell.date == null) {
            dayHolder.itemView.setOnClickListener(null);
            return;
        }
        // cell is final, so each listener captures its own cell's date.
        dayHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDayClicked(cell.date);
            }
        });

        // Start and end are checked first. When start and end are the same day in range mode, that
        // cell shows the end tip.
        boolean isStart = cell.date.equals(mStartDate);
        boolean isEnd = cell.date.equals(mEndDate);
        if (isStart || isEnd) {
            dayHolder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.calendar_selected_bg));
            dayHolder.number.setTextColor(mContext.getResources().getColor(R.color.calendar_selected_text));
            if (mSelectType == 2) {
                dayHolder.tip.setText(isEnd ? mEndTip : mStartTip);
                dayHolder.tip.setVisibility(View.VISIBLE);
            }
        } else if (mStartDate != null && mEndDate != null
                && cell.date.compareTo(mStartDate) > 0 && cell.date.compareTo(mEndDate) < 0) {
            // Reached only for days strictly between a complete start and end. With only a start
            // picked, no days are shaded.
            dayHolder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.calendar_range_bg));
        }
    }

    static class MonthHolder extends RecyclerView.ViewHolder {
        TextView title;

        MonthHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.calendar_month_title);
        }
    }

    static class DayHolder extends RecyclerView.ViewHolder {
        TextView number;
        TextView tip;

        DayHolder(View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.calendar_day_number);
            tip = itemView.findViewById(R.id.calendar_day_tip);
        }
    }
}
