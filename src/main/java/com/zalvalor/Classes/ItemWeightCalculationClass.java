/*
 * Builds a table of a truck's total, loaded and remaining weight and cubic volume and keeps its
 * values filled in. createItemView chooses one of three layouts from isSmall and activityName,
 * binds the cells, and styles them through one of two setup methods. It then fills the values with
 * updateItemWeightCubic and attaches the table to a container. The totals come as strings from the
 * shared Request instance. The loaded amounts come from static MyHelper fields, so
 * updateItemWeightCubic can be called again to refresh the table, but only after createItemView
 * has bound the views. A deck volume of exactly "0" hides the cubic cells.
 */
package com.zalvalor.Classes;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalvalor.ExternalFiles.Request.Request;
import com.zalvalor.helper.MyHelper;
import com.zalvalor.trackn.R;

import java.util.Locale;

public class ItemWeightCalculationClass {

    public TextView tvLoadedWeight, tvLoadedCubic;
    private TextView tvTotalTruckWeight, tvTotalTruckCubic;
    private TextView tvRemainingWeight, tvRemainingCubic;
    private Context context;
    /**
     * Chooses the compact layout, and decides which cubic views exist: the cubic row and cubic
     * titles are bound only for that layout or for DoJob.
     */
    private boolean isSmall;
    private TableRow tableRowCubic;
    private TextView tvRemainingWeightTitle, tvLoadedWeightTitle, tvTotalTruckWeightTitle;
    private TextView tvRemainingCubicTitle, tvLoadedCubicTitle, tvTotalTruckCubicTitle, tvCubicTitle;
    /**
     * Compared by exact regex match against "DoJob", which picks a layout, and "jobList", which
     * picks the styling; any other value gets the standard layout and DoJob styling.
     */
    private String activityName;
    /**
     * Shared Request instance whose capacity and cubicMeterDeck strings give the totals and decide
     * whether the cubic cells are shown.
     */
    private Request request;

    public ItemWeightCalculationClass(Context context, boolean isSmall, String activityName) {
        this.context = context;
        this.isSmall = isSmall;
        this.activityName = activityName;
        request = Request.getInstance(context);
    }

    public void createItemView(LinearLayout linLay) {

        // With no container given, the context must be an Activity holding weight_lay; any other
        // Context makes this cast throw.
        if (linLay == null)
            linLay = (LinearLayout) ((Activity) context).findViewById(R.id.weight_lay);

        LayoutInflater linflater = (LayoutInflater) linLay.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view;
        // The layout is chosen by size first, then by name: isSmall true gives the small layout,
        // "DoJob" gives the DoJob layout, and anything else, such as "jobList", gives the standard
        // one.
        if (isSmall)
            view = linflater.inflate(R.layout.layout_truck_weight_small, null);
        else {
            if (activityName.matches("DoJob"))
                view = linflater.inflate(R.layout.layout_truck_weight_do_job, null);
            else
                view = linflater.inflate(R.layout.layout_truck_weight, null);
        }

        tvLoadedWeight = (TextView) view.findViewById(R.id.tv_loaded_weight);
        tvTotalTruckWeight = (TextView) view.findViewById(R.id.tv_total_truck_weight);
        tvRemainingWeight = (TextView) view.findViewById(R.id.tv_remaining_weight);

        tvLoadedCubic = (TextView) view.findViewById(R.id.tv_loaded_cubic);
        tvTotalTruckCubic = (TextView) view.findViewById(R.id.tv_total_truck_cubic);
        tvRemainingCubic = (TextView) view.findViewById(R.id.tv_remaining_cubic);
        // The cubic row is looked up only in the small layout, so tableRowCubic stays null
        // otherwise; the setup methods touch it only in their isSmall branches.
        if (isSmall)
            tableRowCubic = view.findViewById(R.id.cubic_row);

        tvRemainingWeightTitle = view.findViewById(R.id.tv_remaining_weight_label);
        tvLoadedWeightTitle = view.findViewById(R.id.tv_loaded_weight_label);
        tvTotalTruckWeightTitle = view.findViewById(R.id.tv_total_weight_label);
        // Cubic title views exist only in the small and DoJob layouts and stay null otherwise, so
        // later code touches them only under the same conditions.
        if (isSmall || activityName.matches("DoJob")) {
            tvRemainingCubicTitle = view.findViewById(R.id.tv_remaining_cubic_label);
            tvLoadedCubicTitle = view.findViewById(R.id.tv_loaded_cubic_label);
            tvTotalTruckCubicTitle = view.findViewById(R.id.tv_total_cubic_label);
            tvCubicTitle = view.findViewById(R.id.tv_Cubic_title);
        }

        // Only an exact "jobList" gets the white-on-jobList styling; every other name, including
        // "DoJob", gets the DoJob styling.
        if (activityName.matches("jobList")) {
            setupViewForJobList();
        } else {
            setupViewForDoJob();
        }

        // Values are filled before the view is attached, so the table first appears with current
        // numbers.
        updateItemWeightCubic();

        linLay.addView(view);
    }

    /**
     * Gives each cell the jobList background and white text. When there is no deck volume, the
     * full layout hides only its three cubic value cells, while the small layout hides its whole
     * cubic row.
     */
    private void setupViewForJobList() {

        if (!isSmall) {
            tvRemainingWeightTitle.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row_joblist));
            tvLoadedWeightTitle.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row_joblist));
            tvTotalTruckWeightTitle.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row_joblist));
            tvLoadedWeight.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row_joblist));
            tvTotalTruckWeight.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row_joblist));
            tvRemainingWeight.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row_joblist));

            // Only the exact string "0" counts as no deck volume; "0.0" or "" would still show the
            // cubic cells.
            if (!request.cubicMeterDeck.matches("0")) {
                tvLoadedCubic.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row_joblist));
                tvTotalTruckCubic.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row_joblist));
                tvRemainingCubic.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row_joblist));
            } else {
                tvLoadedCubic.setVisibility(View.GONE);
                tvTotalTruckCubic.setVisibility(View.GONE);
                tvRemainingCubic.setVisibility(View.GONE);
            }
        } else {
            tvRemainingWeightTitle.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row_joblist_small));
            tvLoadedWeightTitle.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row_joblist_small));
            tvTotalTruckWeightTitle.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row_joblist_small));
            tvLoadedWeight.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row_joblist_small));
            tvTotalTruckWeight.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row_joblist_small));
            tvRemainingWeight.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row_joblist_small));

            if (!request.cubicMeterDeck.matches("0")) {
                tvRemainingCubicTitle.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row_joblist_small));
                tvLoadedCubicTitle.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row_joblist_small));
                tvTotalTruckCubicTitle.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row_joblist_small));
                tvLoadedCubic.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row_joblist_small));
                tvTotalTruckCubic.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row_joblist_small));
                tvRemainingCubic.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row_joblist_small));
            } else {
                tableRowCubic.setVisibility(View.GONE);
            }
        }


        // Text colours are set even on cells hidden above, and cubic title colours only when
        // isSmall, because those titles are bound for small layouts here.
        tvRemainingWeightTitle.setTextColor(context.getResources().getColor(R.color.white));
        tvLoadedWeightTitle.setTextColor(context.getResources().getColor(R.color.white));
        tvTotalTruckWeightTitle.setTextColor(context.getResources().getColor(R.color.white));
        tvLoadedWeight.setTextColor(context.getResources().getColor(R.color.white));
        tvTotalTruckWeight.setTextColor(context.getResources().getColor(R.color.white));
        tvRemainingWeight.setTextColor(context.getResources().getColor(R.color.white));
        if (isSmall) {
            tvRemainingCubicTitle.setTextColor(context.getResources().getColor(R.color.white));
            tvLoadedCubicTitle.setTextColor(context.getResources().getColor(R.color.white));
            tvTotalTruckCubicTitle.setTextColor(context.getResources().getColor(R.color.white));
        }
        tvLoadedCubic.setTextColor(context.getResources().getColor(R.color.white));
        tvTotalTruckCubic.setTextColor(context.getResources().getColor(R.color.white));
        tvRemainingCubic.setTextColor(context.getResources().getColor(R.color.white));
    }

    /**
     * Uses the same weight_cell_table_row drawable for both sizes, with black titles and dimmer
     * black_dim values, and the same hiding rules as the jobList setup.
     */
    private void setupViewForDoJob() {
        if (!isSmall) {
            tvRemainingWeightTitle.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row));
            tvLoadedWeightTitle.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row));
            tvTotalTruckWeightTitle.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row));
            tvLoadedWeight.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row));
            tvTotalTruckWeight.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row));
            tvRemainingWeight.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row));

            if (!request.cubicMeterDeck.matches("0")) {
                tvLoadedCubic.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row));
                tvTotalTruckCubic.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row));
                tvRemainingCubic.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row));
            } else {
                // The DoJob layout keeps cubic titles apart from the value cells, so there all
                // seven views are hidden; other layouts hide only the value cells.
                if (activityName.matches("DoJob")) {
                    tvRemainingCubicTitle.setVisibility(View.GONE);
                    tvLoadedCubicTitle.setVisibility(View.GONE);
                    tvTotalTruckCubicTitle.setVisibility(View.GONE);
                    tvCubicTitle.setVisibility(View.GONE);
                }
                tvLoadedCubic.setVisibility(View.GONE);
                tvTotalTruckCubic.setVisibility(View.GONE);
                tvRemainingCubic.setVisibility(View.GONE);
            }
        } else {
            tvRemainingWeightTitle.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row));
            tvLoadedWeightTitle.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row));
            tvTotalTruckWeightTitle.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row));
            tvLoadedWeight.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row));
            tvTotalTruckWeight.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row));
            tvRemainingWeight.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row));

            if (!request.cubicMeterDeck.matches("0")) {
                tvRemainingCubicTitle.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row));
                tvLoadedCubicTitle.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row));
                tvTotalTruckCubicTitle.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row));
                tvLoadedCubic.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row));
                tvTotalTruckCubic.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row));
                tvRemainingCubic.setBackground(context.getResources().getDrawable(R.drawable.weight_cell_table_row));
            } else {
                tableRowCubic.setVisibility(View.GONE);
            }
        }


        // Titles use black and values use black_dim so the two stand apart.
        tvRemainingWeightTitle.setTextColor(context.getResources().getColor(R.color.black));
        tvLoadedWeightTitle.setTextColor(context.getResources().getColor(R.color.black));
        tvTotalTruckWeightTitle.setTextColor(context.getResources().getColor(R.color.black));
        tvLoadedWeight.setTextColor(context.getResources().getColor(R.color.black_dim));
        tvTotalTruckWeight.setTextColor(context.getResources().getColor(R.color.black_dim));
        tvRemainingWeight.setTextColor(context.getResources().getColor(R.color.black_dim));
        if (isSmall) {
            tvRemainingCubicTitle.setTextColor(context.getResources().getColor(R.color.black));
            tvLoadedCubicTitle.setTextColor(context.getResources().getColor(R.color.black));
            tvTotalTruckCubicTitle.setTextColor(context.getResources().getColor(R.color.black));
        }
        tvLoadedCubic.setTextColor(context.getResources().getColor(R.color.black_dim));
        tvTotalTruckCubic.setTextColor(context.getResources().getColor(R.color.black_dim));
        tvRemainingCubic.setTextColor(context.getResources().getColor(R.color.black_dim));
    }

    public void updateItemWeightCubic() {

        try {
            String remainingWeight;
            String remainingCubic;
            String loadedWeight;
            String loadedCubic;
            // These start as the raw total strings with no unit and stay that way when the loaded
            // amount is negative or the total is empty; for example, capacity "" leaves the
            // remaining cell empty.
            remainingWeight = request.capacity;
            remainingCubic = request.cubicMeterDeck;

            // Round to three decimals; a fixed locale keeps the text parseable as a double
            MyHelper.truckLoadedWeight = Double.parseDouble(String.format(Locale.US, "%.3f", MyHelper.truckLoadedWeight));
            // Both rounded values are written back into the shared static fields, so every later
            // reader sees the three-decimal figures.
            MyHelper.truckWeightCubic = Double.parseDouble(String.format(Locale.US, "%.3f", MyHelper.truckWeightCubic));

            // With capacity "20" and a loaded weight of 5.25, the loaded cell reads "5.25T" and
            // the remaining cell reads "14.750T"; a negative loaded weight or an empty capacity
            // shows "0.00" without a unit.
            if (!(MyHelper.truckLoadedWeight < 0) && !request.capacity.matches("")) {
                // Concatenating a double uses Double.toString, so the loaded text has no fixed
                // decimals: 5.0 shows as "5.0T".
                loadedWeight = MyHelper.truckLoadedWeight + "T";
                // String.format without a Locale uses the device default, so the remaining value's
                // decimal separator follows the device locale; a non-numeric capacity throws here,
                // before any cell has been updated.
                remainingWeight = String.format("%.3f", Double.parseDouble(request.capacity) - MyHelper.truckLoadedWeight) + "T";
            } else
                loadedWeight = "0.00";

            // Follows the same rules as the weight branch, with "m3" as the unit and
            // cubicMeterDeck as the total.
            if (!(MyHelper.truckWeightCubic < 0) && !request.cubicMeterDeck.matches("")) {
                loadedCubic = MyHelper.truckWeightCubic + "m3";
                remainingCubic = String.format("%.3f", Double.parseDouble(request.cubicMeterDeck) - MyHelper.truckWeightCubic) + "m3";
            } else
                loadedCubic = "0.00";


            tvLoadedWeight.setText(loadedWeight);
            // The total cells show the raw strings with a unit appended, so "20" shows as "20T"
            // whatever its decimals.
            tvTotalTruckWeight.setText(String.format("%sT", request.capacity));
            tvRemainingWeight.setText(remainingWeight);

            tvLoadedCubic.setText(loadedCubic);
            tvTotalTruckCubic.setText(String.format("%sm3", request.cubicMeterDeck));
            tvRemainingCubic.setText(remainingCubic);

        } catch (Exception e) {
            // Any failure, such as an unparseable total or views not yet bound by createItemView,
            // is reported to Crashlytics and printed, then swallowed, so callers never see it and
            // the cells keep their earlier text.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

}
