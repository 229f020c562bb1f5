package uni.bc.planner.db.model;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * Dated period of an item, holding its events. The object info is saved before the period
 * (PeriodService.addPeriod) and removed with it.
 */
@Entity
@Getter
@Setter
public class Period extends PlannerObject implements Cloneable {

    @OneToOne(cascade = CascadeType.REMOVE)
    private ObjectInfo objectInfo;

    private LocalDateTime fromDate;

    private LocalDateTime toDate;

    @OneToMany(fetch = FetchType.EAGER)
    @JoinColumn(name = "period_id")
    @Fetch(FetchMode.SUBSELECT)
    private List<Event> events = new ArrayList<>();

    /**
     * The copy has its own event list, so filtering the copy's events leaves this period's alone.
     */
    @Override
    public Period clone() throws CloneNotSupportedException {
        Period copy = (Period) super.clone();
        copy.events = new ArrayList<>(events);
        return copy;
    }
}
