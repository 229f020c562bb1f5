/*
 * Maps an indexed planner item that owns its display settings and a list of periods. Saving or
 * removing an item cascades to its object info, and its periods are loaded along with it.
 */
package uni.bc.planner.db.model;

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
import org.hibernate.search.annotations.Indexed;

/**
 * Item of a category, holding its periods. The object info is saved with the item.
 */
@Entity
@Indexed
@Getter
@Setter
public class Item extends PlannerObject {

    @OneToOne(cascade = CascadeType.ALL)
    private ObjectInfo objectInfo;

    /**
     * The item_id foreign key sits in the period table. EAGER with SUBSELECT loads the periods of
     * every item fetched by one query in a single second query.
     */
    @OneToMany(fetch = FetchType.EAGER)
    @JoinColumn(name = "item_id")
    @Fetch(FetchMode.SUBSELECT)
    private List<Period> periodList = new ArrayList<>();
}
