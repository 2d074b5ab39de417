package brimedex.tech.thryll_organiser.data.models.tickets;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A kind of ticket an event sells. In getTicketQuantities replies, identifier names one ticket
 * for one date and time and quantity is how many are left.
 */
public class TicketOption implements Serializable {
    @SerializedName("_id")
    private String id;
    private String name;
    private double price;
    private int quantity;
    /**
     * 1 paid, 3 free (as BuildTicketActivity sets it).
     */
    private int type;
    private boolean free;
    /**
     * Position in the event's ticket list; TicketOptionsRecyclerAdapter sets it.
     */
    private int index;
    private String identifier;
    private List<Perk> perks;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getIdentifier() {
        return identifier;
    }

    public List<Perk> getPerks() {
        return perks;
    }

    public void setPerks(List<Perk> perks) {
        this.perks = perks;
    }
}
