/*
 * Two display helpers for an event's details screen. ScanLogRecyclerAdapter binds a list of Scan
 * records into rows of scan_item_layout, and setLog replaces its whole list at once. The nested
 * EventStatisticsAdapter is not a RecyclerView adapter. It wraps an already inflated statistics
 * view and looks up its text fields, a sales summary list and a transactions bar chart once, in
 * its constructor. Callers then fill those views by pushing earnings, chart entries and sales
 * summaries. The sales list is shown through a TicketSalesRecyclerAdapter that starts empty and is
 * fed through setSalesSummaryData.
 */
package brimedex.tech.thryll_organiser.event_details.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import brimedex.tech.thryll_organiser.R;
import brimedex.tech.thryll_organiser.data.Scan;
import brimedex.tech.thryll_organiser.data.models.transactions_revenues.Earnings;
import brimedex.tech.thryll_organiser.data.models.transactions_revenues.SalesSummary;
import brimedex.tech.thryll_organiser.event_details.data.CurrencyAxisValueFormatter;
import brimedex.tech.thryll_organiser.event_details.data.DayAxisValueFormatter;
import brimedex.tech.thryll_organiser.event_details.stats.MarkerView;
import brimedex.tech.thryll_organiser.utils.DateUtils;
import brimedex.tech.thryll_organiser.utils.StringUtils;

public class ScanLogRecyclerAdapter extends RecyclerView.Adapter<ScanLogRecyclerAdapter.TicketViewHolder> {
    private final String TAG = ScanLogRecyclerAdapter.class.getSimpleName();
    private Context context;
    /**
     * Starts as an empty list so getItemCount returns 0 before setLog is first called; after that
     * it is the caller's own list, not a copy.
     */
    private List<Scan> scanList;

    public ScanLogRecyclerAdapter(Context context) {
        this.context = context;
        scanList = new ArrayList<>();
    }

    /**
     * Holds the four text views of one scan row, looked up once per inflated row so binding does
     * not search the view tree again.
     */
    public static class TicketViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView date, quantity, ticketName, user;

        public TicketViewHolder(View v) {
            super(v);
            view = v;
            user = view.findViewById(R.id.buyer_name_or_number);
            ticketName = view.findViewById(R.id.ticket_name);
            date = view.findViewById(R.id.purchase_date);
            quantity = view.findViewById(R.id.ticket_quantity);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ScanLogRecyclerAdapter.TicketViewHolder onCreateViewHolder(ViewGroup parent,
                                                                      int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scan_item_layout, parent, false);
        return new ScanLogRecyclerAdapter.TicketViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(TicketViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        Scan scan = scanList.get(position);
        holder.date.setText(scan.getTimestamp());
        holder.quantity.setText(String.valueOf(scan.getQuantity()));
        // The username is shown when present, and the user number is used only when the username
        // is null; an empty username is still shown as it is.
        holder.user.setText(scan.getUsername() == null? scan.getUserNumber() : scan.getUsername());
        // For example, a ticket name of "VIP" is displayed as "VIP ticket".
        holder.ticketName.setText(scan.getTicketName() + " ticket");
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return scanList.size();
    }

    /**
     * A null list is ignored and the current rows stay on screen; any other list, an empty one
     * included, replaces the data and redraws every row.
     */
    public void setLog(List<Scan> list) {
        if(list != null) {
            scanList = list;
            notifyDataSetChanged();
        }
    }

    public static class EventStatisticsAdapter {
        private final String TAG = "Event Statistics";
        private BarChart subsChart, transactionsChart;
        private RecyclerView ticketsSummaryRecyclerView;
        private TicketSalesRecyclerAdapter ticketSalesRecyclerAdapter;
        private TextView total, momoWallet, cardWallet, salesSummaryError;
        private View holder;
        private Context mContext;


        /**
         * Must be given the root statistics view that contains every id looked up here; days is
         * used only to set up the transactions chart axis. The sales list gets its layout manager
         * and an empty adapter first, so setSalesSummaryData can later swap in items without
         * further setup, and the chart is configured before any data arrives.
         */
        public EventStatisticsAdapter(View vertLayout, int days) {
            holder = vertLayout;
            mContext = holder.getContext();
            total = holder.findViewById(R.id.text_total_sales);
            momoWallet = holder.findViewById(R.id.text_momo_balance);
            cardWallet = holder.findViewById(R.id.text_visa_balance);

            salesSummaryError = holder.findViewById(R.id.txt_error_sales_summary);
            ticketsSummaryRecyclerView = holder.findViewById(R.id.rv_sales_summary);

            ticketSalesRecyclerAdapter = new TicketSalesRecyclerAdapter(getContext(), new ArrayList<>());

            ticketsSummaryRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            ticketsSummaryRecyclerView.setAdapter(ticketSalesRecyclerAdapter);

            transactionsChart = holder.findViewById(R.id.chart_transactions);
            prepareTransactionsChart(transactionsChart, days);
        }

        private Context getContext() {
            return mContext;
        }

        /**
         * Configures interaction, axes, marker and legend on a chart that has no data yet;
         * setTransactionsChartValues supplies the bars later.
         */
        private void prepareTransactionsChart(BarChart chart, int numberOfDays) {
            // scaling can now only be done on x- and y-axis separately
            chart.setPinchZoom(false);
            chart.setScaleYEnabled(false);

            chart.setDrawGridBackground(false);
            // MPAndroidChart stops drawing value labels once more than 40 entries are visible.
            chart.setMaxVisibleValueCount(40);

            // set the range of days that can be viewed
            chart.setVisibleXRangeMaximum(10);

            XAxis xAxis = chart.getXAxis();
            // The x-axis labels come from DayAxisValueFormatter, which is handed the result of
            // DateUtils.SubstractDaysFrom applied to the current time in milliseconds and
            // numberOfDays.
            xAxis.setValueFormatter(new DayAxisValueFormatter(
                    DateUtils.SubstractDaysFrom((new Date()).getTime(), numberOfDays)));
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setGranularity(1f); // only intervals of 1 day

            // One formatter instance is shared by the left axis labels and the marker, so both
            // show amounts the same way.
            CurrencyAxisValueFormatter custom = new CurrencyAxisValueFormatter();


            YAxis rightAxis = chart.getAxisRight();
            rightAxis.setEnabled(false);

            YAxis leftAxis = chart.getAxisLeft();
            leftAxis.setDrawGridLines(false);
            leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            leftAxis.setValueFormatter(custom);
            // The left axis is pinned at 0 so every bar is measured from a zero baseline.
            leftAxis.setAxisMinimum(0f);

            MarkerView mv = new MarkerView(getContext(), custom);
            mv.setChartView(chart); // For bounds control
            chart.setMarker(mv); // Set the marker to the chart

            // dont forget to refresh the drawing
            chart.animateY(2000);

            Legend l = chart.getLegend();
            l.setEnabled(false);
        }

        public void showContent() {
            holder.setVisibility(View.VISIBLE);
        }

        public void hideContent() {
            // GONE rather than INVISIBLE, so the hidden statistics view takes no layout space.
            holder.setVisibility(View.GONE);
        }


        public void setSubsData(ArrayList<BarEntry> dateSubsList) {
            BarDataSet set1;
            if (subsChart.getData() != null &&
                    subsChart.getData().getDataSetCount() > 0) {
                set1 = (BarDataSet) subsChart.getData().getDataSetByIndex(0);
                set1.setValues(dateSubsList);
                subsChart.getData().notifyDataChanged();
                subsChart.notifyDataSetChanged();
            } else {
                set1 = new BarDataSet(dateSubsList, "Subscriptions per day");

                set1.setDrawValues(false);
                set1.setColors(new int[]{R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryLight}, mContext);

                ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
                dataSets.add(set1);

                BarData data = new BarData(dataSets);

                subsChart.setData(data);
                subsChart.setFitBars(true);
            }

            subsChart.invalidate();
        }

        /**
         * A null list shows "Gh₵ _" placeholders in all three fields, while an empty list shows
         * zeros. The total adds getAmountForOrganiser for every entry, but the wallets count only
         * entries not yet paid to the organiser, split by type. Example: an unpaid Credit_Card
         * entry of 50, an unpaid other entry of 30 and a paid Credit_Card entry of 20 give a total
         * of 100, card 50 and momo 30.
         */
        public void setEarningsData(List<Earnings> earningsList) {
            if(earningsList == null) {
                total.setText("Gh₵ _");
                momoWallet.setText("Gh₵ _");
                cardWallet.setText("Gh₵ _");
            } else {

                double totalRev = 0, momoEarnings = 0, cardEarnings = 0;
                for (Earnings entry : earningsList) {
                    totalRev += entry.getAmountForOrganiser();

                    if (!entry.getPaidToOrganiser()) {
                        // String.matches tests the whole string as a regex, and "Credit_Card" has
                        // no special characters, so only that exact type counts as card; every
                        // other type, case variants included, goes to the momo figure.
                        if (entry.getType().matches("Credit_Card")) {
                            cardEarnings += entry.getAmountForOrganiser();
                        } else {
                            momoEarnings += entry.getAmountForOrganiser();
                        }
                    }
                }
                setTotalRevenue(totalRev);
                setWalletAmounts(momoEarnings, cardEarnings);
            }
        }

        /**
         * The first call builds the single dataset and zooms the x axis by a factor of 3 about
         * point (1, 1). Later calls only replace the values of dataset 0, so the zoom is applied
         * once and does not compound across updates.
         */
        public void setTransactionsChartValues(List<BarEntry> values) {
            BarDataSet set1;

            /** Only supports one dataset **/
            BarData data = transactionsChart.getData();

            if(data == null || data.getDataSetCount() <= 0) {
                set1 = new BarDataSet(values, "Revenue per day");

                set1.setDrawValues(false);
                set1.setColors(new int[]{R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimaryLight}, mContext);

                BarData barData = new BarData(set1);

                transactionsChart.setData(barData);
                transactionsChart.zoom(3f, 1, 1, 1);
            } else {
                set1 = (BarDataSet)data.getDataSetByIndex(0);
                set1.setValues(values);
                data.notifyDataChanged();
            }
            // Both branches end here so the chart recomputes its ranges and redraws with the new
            // entries.
            transactionsChart.notifyDataSetChanged();
            transactionsChart.invalidate();
        }

        /**
         * A null or empty list only shows the error text; the sales adapter keeps whatever items
         * it last had.
         */
        public void setSalesSummaryData(List<SalesSummary> list) {
            if(list == null || list.isEmpty()) {
                salesSummaryError.setText("No data available");
                salesSummaryError.setVisibility(View.VISIBLE);
            } else {
                salesSummaryError.setVisibility(View.GONE);
                ticketSalesRecyclerAdapter.setSoldItems(list);
            }
        }

        /**
         * Amounts are shown as "Gh₵ " followed by StringUtils.formatDecimalPlaces of the value,
         * the same format setWalletAmounts uses.
         */
        private void setTotalRevenue(double revenue) {
            total.setText("Gh₵ " + StringUtils.formatDecimalPlaces(revenue));
        }

        private void setWalletAmounts(double momoEarnings, double cardEarnings) {
            momoWallet.setText("Gh₵ " + StringUtils.formatDecimalPlaces(momoEarnings));
            cardWallet.setText("Gh₵ " + StringUtils.formatDecimalPlaces(cardEarnings));
        }
    }
}
