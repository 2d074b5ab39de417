/*
 * Holds the results of one revenue calculation in public mutable fields: bar chart entries,
 * per-item ticket sales, a revenue total and the summarized transactions. It only stores the lists
 * it is given and does no computation or copying of its own.
 */
package brimedex.tech.thryll_organiser.event_details.data;

import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

import brimedex.tech.thryll_organiser.data.models.transactions_revenues.Item;
import brimedex.tech.thryll_organiser.data.models.transactions_revenues.SummarizedTicket;

public class RevenueData {
    public ArrayList<BarEntry> barChartData;
    public ArrayList<Item> ticketSales;
    public double totalRevenue;
    public List<SummarizedTicket> transactions;

    /**
     * The parameter order (transactions, bar data, sales, total) is not the order the fields are
     * declared in. Callers must match the constructor order, not the field layout.
     */
    public RevenueData(List<SummarizedTicket> transactions, ArrayList<BarEntry> barChartData, ArrayList<Item> ticketSales, double totalRevenue){
        this.barChartData = barChartData;
        this.ticketSales =ticketSales;
        this.totalRevenue = totalRevenue;
        this.transactions = transactions;
    }
}
