/*
 * Reads the intent options, with a fallback for each, and builds every cell for the requested
 * months up front through addMonth. It then gives the cells and the cleaned-up initial selection
 * to CalendarAdapter, in a seven-column grid scrolled to the start month. From then on the adapter
 * owns the selection, and confirm reads it back into the result JSON.
 */
package com.teldera.salescentre.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldera.salescentre.R;
import com.teldera.salescentre.utils.DateUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Date picker started by WTMReactModule.selectDate. Shows the months from backward_range before to
 * future_range after the month of start_date (or today). Confirm returns RESULT_OK with "data":
 * {"start_date":"yyyy-MM-dd","end_date":"yyyy-MM-dd"} (end equals start for one day); back returns
 * RESULT_CANCELED without data.
 */
public class CalendarListActivity extends AppCompatActivity {

    private CalendarAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_list);

        Intent intent = getIntent();
        int selectType = intent.getIntExtra("select_date_type", 1);
        String title = intent.getStringExtra("title");
        String startTip = intent.getStringExtra("start_tip");
        String endTip = intent.getStringExtra("end_tip");
        int firstDay = intent.getIntExtra("first_day", Calendar.MONDAY);
        // Calendar.SUNDAY is 1 and SATURDAY is 7; any value outside that range falls back to
        // Monday.
        if (firstDay < Calendar.SUNDAY || firstDay > Calendar.SATURDAY) {
            firstDay = Calendar.MONDAY;
        }
        // Normalising zero-pads both dates, so the text comparisons here and in the adapter order
        // them by day.
        String startDate = normalize(intent.getStringExtra("start_date"));
        String endDate = normalize(intent.getStringExtra("end_date"));
        // Negative values clamp to zero. With the defaults of 0 and 3, four months are built,
        // starting with the start month.
        int backwardRange = Math.max(0, intent.getIntExtra("backward_range", 0));
        int futureRange = Math.max(0, intent.getIntExtra("future_range", 3));

        TextView titleView = findViewById(R.id.calendar_title);
        titleView.setText(TextUtils.isEmpty(title) ? getString(R.string.calendar_title) : title);
        findViewById(R.id.calendar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.calendar_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        initWeekBar(firstDay);

        // The start month is the month of start_date, or this month
        Calendar month = Calendar.getInstance();
        if (startDate != null) {
            month.setTime(DateUtil.parseDate(startDate, DateUtil.DAY_PATTERN));
        }
        // addMonth counts leading blanks from this day's weekday, so the calendar must be on the
        // 1st.
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, -backwardRange);
        List<CalendarAdapter.Cell> cells = new ArrayList<>();
        int startMonthPosition = 0;
        // Runs backwardRange + futureRange + 1 times. startMonthPosition records the list index of
        // the start month's title; with backward 2, it is the cell count after two months.
        for (int i = 0; i <= backwardRange + futureRange; i++) {
            if (i == backwardRange) {
                startMonthPosition = cells.size();
            }
            // addMonth works on a clone, so month is still on the 1st when it is advanced.
            addMonth(cells, month, firstDay);
            month.add(Calendar.MONTH, 1);
        }

        // Single-day mode forces end to equal start. Range mode drops the end when there is no
        // start or when the end falls before the start.
        if (selectType != 2) {
            endDate = startDate;
        } else if (startDate == null || (endDate != null && endDate.compareTo(startDate) < 0)) {
            endDate = null;
        }
        mAdapter = new CalendarAdapter(this, cells, selectType,
                TextUtils.isEmpty(startTip) ? getString(R.string.calendar_start_tip) : startTip,
                TextUtils.isEmpty(endTip) ? getString(R.string.calendar_end_tip) : endTip);
        mAdapter.setSelection(startDate, endDate);

        // Month titles span all seven columns, so each month starts on a new row; each day takes
        // one column.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 7);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getItemViewType(position) == CalendarAdapter.TYPE_MONTH ? 7 : 1;
            }
        });
        RecyclerView list = findViewById(R.id.calendar_list);
        list.setLayoutManager(layoutManager);
        list.setAdapter(mAdapter);
        // Offset 0 puts the start month's title at the top of the list.
        layoutManager.scrollToPositionWithOffset(startMonthPosition, 0);
    }

    /** Weekday names, starting on firstDay. */
    private void initWeekBar(int firstDay) {
        String[] weekDays = getResources().getStringArray(R.array.calendar_week_days);
        LinearLayout weekBar = findViewById(R.id.calendar_week_bar);
        for (int i = 0; i < 7; i++) {
            TextView day = new TextView(this);
            day.setGravity(Gravity.CENTER);
            day.setTextColor(getResources().getColor(R.color.print_calendar_text_light));
            // Index 0 comes first when firstDay is Sunday (1). With Monday (2), indexes 1 to 6 are
            // shown, then 0.
            day.setText(weekDays[(firstDay - 1 + i) % 7]);
            // A width of 0 with weight 1 splits the bar into seven equal columns.
            weekBar.addView(day, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    /** A month's title, blank cells up to its first day's weekday, then its days. */
    private void addMonth(List<CalendarAdapter.Cell> cells, Calendar firstOfMonth, int firstDay) {
        // Works on a copy, so the caller's calendar stays on the 1st.
        Calendar day = (Calendar) firstOfMonth.clone();
        cells.add(new CalendarAdapter.Cell(CalendarAdapter.TYPE_MONTH, getString(R.string.calendar_month_title,
                day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1), null));
        // Counts the blank cells before day 1. For a month starting on Wednesday (4) with Monday
        // (2) first, (4 - 2 + 7) % 7 = 2.
        int blanks = (day.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;
        for (int i = 0; i < blanks; i++) {
            cells.add(new CalendarAdapter.Cell(CalendarAdapter.TYPE_DAY, "", null));
        }
        // getActualMaximum gives the month's real length, for example 28 or 29 for February.
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            cells.add(new CalendarAdapter.Cell(CalendarAdapter.TYPE_DAY, String.valueOf(d),
                    DateUtil.getDateStr(day, DateUtil.DAY_PATTERN)));
        }
    }

    private void confirm() {
        String startDate = mAdapter.getStartDate();
        // When nothing is picked, the activity stays open and shows a prompt instead of returning
        // a result.
        if (startDate == null) {
            Toast.makeText(this, R.string.calendar_select_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        // A range with only its start picked is that one day
        String endDate = mAdapter.getEndDate() == null ? startDate : mAdapter.getEndDate();
        try {
            JSONObject data = new JSONObject();
            data.put("start_date", startDate);
            data.put("end_date", endDate);
            Intent intent = new Intent();
            intent.putExtra("data", data.toString());
            setResult(RESULT_OK, intent);
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /** "yyyy-MM-dd" (also "2026-1-5") → "2026-01-05"; null when missing or not a date. */
    private static String normalize(String date) {
        // Parses with the day pattern and formats back with the same pattern, so any accepted
        // spelling comes out in one zero-padded form.
        return DateUtil.getDateStr(DateUtil.parseDate(date, DateUtil.DAY_PATTERN), DateUtil.DAY_PATTERN);
    }
}
